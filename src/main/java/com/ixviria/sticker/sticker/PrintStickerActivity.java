/*
 * Lets the user pick a Bluetooth printer for a sticker job, then hands the job to a printing
 * screen. onCreate reads the job details from the launching intent, shows them, and wires up the
 * Bluetooth switch, the search icon and the generate button. Turning the switch on loads saved
 * printers from the database. Tapping the icon runs BlueToothDeviceTask, which starts discovery
 * and, ten seconds later, shows a picker of whatever myReceiver has added. Picking a row sets
 * deviceName and macAddress and stores the pair if it is new; the generate button needs both
 * before it starts a print activity.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.sticker.R;
import com.ixviria.sticker.bluetooth.SatoBluetoothActivity;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.BlueToothData;
import com.ixviria.sticker.daodto.DeviceDetails;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.zebra.SendFileDemoNew;

import java.util.ArrayList;
import java.util.Iterator;

public class PrintStickerActivity extends Activity  {

	private static final int REQUEST_ENABLE_BT = 0;
	private static final int REQUEST_DISCOVERABLE_BT = 0;

	private Switch btOnOff;
	private ImageView iv;
	private Button deviceBtn;
	private TextView tvDataVarify;
	private Button generateBtn;
	/**
	 * Source of the MAC address for a picked row. loadSavedBluetoothDevice and myReceiver fill it,
	 * and only loadSavedBluetoothDevice clears it.
	 */
	private ArrayList<DeviceDetails> list = new ArrayList<DeviceDetails>();
	/**
	 * Display names for the picker dialog, one row for each device in list, at the same index.
	 */
	private ArrayList<String> deviceNames = new ArrayList<String>();

	final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Snapshot of deviceNames taken by refreshAdapter. The picker's click handler indexes both
	 * this array and list with the same position.
	 */
	private String data[] = null;
	private AlertDialog.Builder builder = null;

	/**
	 * Stays empty until a picker row is chosen, and the generate button treats empty as no printer
	 * selected.
	 */
	private String deviceName = "";
	private String macAddress = "";
	/**
	 * Stops myReceiver from being registered twice across repeated searches, and tells onDestroy
	 * whether to unregister it.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Job details copied from the launching intent; the generate button forwards all of them
	 * unchanged to the print activity.
	 */
	private String from = ""; 
	private String to = "";
	private String via = "";
	private String wb = "";
	private String fromRange = "";
	private String toRange = "";
	private String stickerType = "";
	private String total = "";

	private CommonFunctions cf = null;
	private DbSelectFunctions dbfs = null;
	private ArrayList<BlueToothData> btdList = new ArrayList<BlueToothData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_sticker);
		try
		{
			dbfs = new DbSelectFunctions(PrintStickerActivity.this);
			cf = new CommonFunctions(PrintStickerActivity.this);
			ImageView backbtn = (ImageView) findViewById(R.id.back);
			backbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			ImageView logout = (ImageView) findViewById(R.id.logout);
			logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cf.logout();
				}
			});
			// getStringExtra returns null for an absent extra, so such a field becomes null and
			// shows as "null" in the summary text.
			Intent intent = getIntent();
			from = intent.getStringExtra("from");
			to = intent.getStringExtra("to");
			via = intent.getStringExtra("via");
			wb = intent.getStringExtra("wb");
			fromRange = intent.getStringExtra("fromrange");
			toRange = intent.getStringExtra("torange");
			stickerType = intent.getStringExtra("stickertype");
			total = intent.getStringExtra("totalpkt");

			if(mBluetoothAdapter == null)
			{
				Toast.makeText(PrintStickerActivity.this, "Device Not Supported", Toast.LENGTH_SHORT).show();
			}
			btOnOff = (Switch) findViewById(R.id.switchBlueTooth);
			Toast.makeText(PrintStickerActivity.this, mBluetoothAdapter.isEnabled()+"", Toast.LENGTH_SHORT).show();
			// The switch is set before its listener is attached, so the initial state does not
			// trigger an enable or disable call.
			if(mBluetoothAdapter.isEnabled())
			{
				
				btOnOff.setChecked(true);
			}
			else
			{
				btOnOff.setChecked(false);
	
			}

			btOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{
						// Enabling is asynchronous, but the saved list comes from the database, so
						// loading it does not depend on the adapter being on yet.
						makeBluetooth_On();
						loadSavedBluetoothDevice();
					}
					else
					{
						makeBluetooth_Off();
					}
				}
			});

			iv = (ImageView) findViewById(R.id.btiv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Discovery needs an enabled adapter, so the search runs only when the adapter
					// is on.
					if(mBluetoothAdapter.isEnabled())
					{
						BlueToothDeviceTask btsearch = new BlueToothDeviceTask();
						btsearch.execute();
					}
					else
					{
						cf.showCommonPopup("Bluetooth is off", " The device bluetooth is off, Please turn on,", "OK");
					}
				}
			});

			deviceBtn = (Button)findViewById(R.id.selectBlueTooth);

			tvDataVarify  = (TextView)findViewById(R.id.tvDataVarify);

			generateBtn = (Button)findViewById(R.id.generateStickerBtn);
			generateBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(mBluetoothAdapter.isEnabled())
					{
						if(deviceName.equalsIgnoreCase(""))
						{
							cf.showCommonPopup("Alert!", "Printer not selected, Please click on bluetooth icon to search printer", "Back");
						}
						else
						{
							Intent intent = null;
							// A printer named SATO WS4, in any letter case, goes to the SATO
							// screen; every other name goes to SendFileDemoNew.
							if(deviceName.equalsIgnoreCase("SATO WS4"))
							{
								intent  = new Intent(PrintStickerActivity.this, SatoBluetoothActivity.class);
								
							}
							else
							{
								intent = new Intent(PrintStickerActivity.this, SendFileDemoNew.class);
							}
							// The print activity gets the job details under the same keys this
							// activity read them with, plus mac and device for the chosen printer.
							intent.putExtra("mac", macAddress);
							intent.putExtra("from", from);
							intent.putExtra("to", to);
							intent.putExtra("via", via);
							intent.putExtra("wb", wb);
							intent.putExtra("fromrange", fromRange);
							intent.putExtra("torange", toRange);
							intent.putExtra("device", deviceName);
							intent.putExtra("stickertype", stickerType);
							intent.putExtra("totalpkt", total);
							startActivity(intent);
					
						}
					}
					else
					{
						cf.showCommonPopup("Alert!", "Please turn on mobile bluetooth", "Back");
					}
				}
			});
			tvDataVarify.setText("From\t:\t"+ from + "\nTo\t:\t"+ to+ "\nVia\t:\t"+ via +"\nWaybill\t:\t"+ wb+"\nPKT Starts\t:" +"\t"+  fromRange +"\nPKT Ends\t:" +"\t"+ toRange+"\n\nSticker Type : " + stickerType);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}


	}

	private void makeBluetooth_On()
	{
		try
		{
			if(!mBluetoothAdapter.enable())
			{
				mBluetoothAdapter.enable();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void makeBluetooth_Off()
	{
		try
		{
			if(mBluetoothAdapter.isEnabled())
			{
				mBluetoothAdapter.disable();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	// Registers the receiver for found Bluetooth devices and starts discovery
	private void getAvailableDevices()
	{
		try
		{
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// Registered on the first search only; onDestroy unregisters it.
			if(!isReceiverRegistered)
			{
				registerReceiver(myReceiver, filter);
				isReceiverRegistered = true;
			}
			// startDiscovery returns at once; found devices then arrive one by one on the main
			// thread through myReceiver while BlueToothDeviceTask waits.
			mBluetoothAdapter.startDiscovery();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void makeDeviceDiscoverable()
	{
		try
		{
			Intent discoverableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			startActivityForResult(discoverableBtIntent, REQUEST_DISCOVERABLE_BT);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
				Message msg = Message.obtain();
				String action = intent.getAction();

				if (BluetoothDevice.ACTION_FOUND.equals(action))
				{
					Toast.makeText(context, "ACTION_FOUND", Toast.LENGTH_SHORT).show();
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					Toast.makeText(PrintStickerActivity.this, device.getName()+"\n"+device.getAddress(), Toast.LENGTH_SHORT).show();
					String name = device.getName();
					String Address  = device.getAddress();

					DeviceDetails devicesDetails = new DeviceDetails(name, Address);
					// Duplicates are judged by DeviceDetails.equals, so a device found twice, or
					// already loaded from the database, is added only once when equals matches.
					boolean isAlreadyExist  = isAlreadyAdded(devicesDetails);
					// A device that reports no name is not offered.
					if(!isAlreadyExist && name != null)
					{
						list.add(devicesDetails);
						deviceNames.add(name);
					}

				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};


	/**
	 * Linear scan of list. It returns false for an empty list, and also returns false if a
	 * comparison throws before any match.
	 */
	private boolean isAlreadyAdded(DeviceDetails devicedetails)
	{
		boolean isAlreadyExist = false;
		try
		{
			if(list.size() > 0)
			{
				for(DeviceDetails dd : list)
				{
					if(dd.equals(devicedetails))
					{
						isAlreadyExist = true;
						break;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return isAlreadyExist;
	}

	private void refreshAdapter()
	{
		try
		{
			// Copies the names into a fresh array, so the dialog and its click handler share one
			// fixed set of rows even if myReceiver keeps adding to deviceNames.
			data = new String[deviceNames.size()];
			data = deviceNames.toArray(data);
			Log.i("error", "popup data"+data);
			showPopupWithDevice();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void showPopupWithDevice() 
	{
		try {
			// A new builder and dialog are made on each call, so each search or load shows a fresh
			// picker.
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.selectbtdevice)
			.setItems(data, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The 'which' argument contains the index position
					// of the selected item
					Toast.makeText(PrintStickerActivity.this, " "+ data[which], Toast.LENGTH_SHORT).show();
					deviceName = data[which];
					// The row's own device, so printers of the same name each have theirs.
					macAddress = list.get(which).getMacAddress();
					deviceBtn.setText(deviceName + " \n" + macAddress);

					// The pair is saved only if the database does not already hold it, looked up
					// by name and MAC address.
					if(!isAlreadySaved(deviceName, macAddress))
					{
						saveBluetoothDeviceInfo(deviceName, macAddress, deviceName);
					}
					// Re-reads the job details from the activity's original intent and redraws the
					// summary text.
					Intent intent = getIntent();
					getDetailsFromIntent(intent);
				}
			});



			// Create the AlertDialog
			builder.create();
			builder.show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void getDetailsFromIntent(Intent intent)
	{
		try
		{
			this.from = intent.getStringExtra("from");
			this.to = intent.getStringExtra("to");
			this.via = intent.getStringExtra("via");
			this.wb = intent.getStringExtra("wb");
			this.fromRange = intent.getStringExtra("fromrange");
			this.toRange = intent.getStringExtra("torange");
			this.stickerType = intent.getStringExtra("stickertype");
			this.total = intent.getStringExtra("totalpkt");
			
			tvDataVarify.setText("From\t:\t"+ from + "\nTo\t:\t"+ to+ "\nVia\t:\t"+ via +"\nWaybill\t:\t"+ wb+"\nPKT Starts\t:" +"\t"+  fromRange +"\nPKT Ends\t:" +"\t"+ toRange+ "\n" + stickerType);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Runs a fixed ten-second search. onPreExecute shows a progress dialog that cannot be
	 * cancelled, doInBackground starts discovery and sleeps, and onPostExecute closes the dialog
	 * and opens the picker on the main thread.
	 */
	public class BlueToothDeviceTask extends AsyncTask
	{
		ProgressDialog pdig = null;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pdig = new ProgressDialog(PrintStickerActivity.this);
			pdig.setTitle("Searching...");
			pdig.setCancelable(false);
			pdig.show();
		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			
			getAvailableDevices();
			try
			{
				// This sleep is the only thing that gives devices time to be found before the
				// picker opens.
				Thread.sleep(10000);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			if(pdig.isShowing())
			{
				pdig.dismiss();
			}
			// The picker lists both saved and discovered devices, because list is not cleared
			// before a search.
			refreshAdapter();
		}


	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(isReceiverRegistered)
		{
			// Runs only after a search has registered the receiver, so discovery is cancelled only
			// in that case.
			mBluetoothAdapter.cancelDiscovery();
			unregisterReceiver(myReceiver);
		}
	}

	public void loadSavedBluetoothDevice()
	{
		try
		{
			dbfs.openDb();

			// Both parallel lists are cleared together so their indexes stay aligned, and the
			// loaded rows replace any devices found earlier.
			deviceNames.clear();
			list.clear();

			Cursor cur = dbfs.getSavedBluetoothDevice();

			if(cur != null && cur.getCount() > 0)
			{

				cur.moveToFirst();
				do
				{
					// Column 1 is the device name and column 2 its MAC address. Column 0 is read
					// as an int, and columns 3 and 4 go only into btdList.
					BlueToothData btd = new BlueToothData(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4));
					btdList.add(btd);
					DeviceDetails details = new DeviceDetails(cur.getString(1), cur.getString(2));
					list.add(details);
					deviceNames.add(cur.getString(1));

				}while(cur.moveToNext());

				// The picker opens only when at least one saved device exists.
				refreshAdapter();
			
			}

			dbfs.closeDb();

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	public void saveBluetoothDeviceInfo(String deviceName, String macAddress, String aliasName)
	{


		try
		{
			DbInsertFunctions dbInsertFun = new DbInsertFunctions(PrintStickerActivity.this);
			String result  = "";
			dbInsertFun.openDb();	

			result = dbInsertFun.saveSelectedDevice(deviceName, macAddress, deviceName);

			Toast.makeText(PrintStickerActivity.this, "Save :" + result, Toast.LENGTH_SHORT).show();

			dbInsertFun.closeDb();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public boolean isAlreadySaved(String deviceName, String macAddress )
	{
		boolean isAlreadySaved = false;
		String mac = "";

		try
		{
			DbSelectFunctions dbSelectFun = new DbSelectFunctions(PrintStickerActivity.this);

			dbSelectFun.openDb();

			// A non-null cursor with a first row counts as saved. If the cursor has no row,
			// getString throws before the flag is set, so the method returns false and the pair is
			// treated as new.
			Cursor cur = dbSelectFun.isAlreadySaved(deviceName, macAddress);

			if(cur != null)
			{
				cur.moveToFirst();
				mac = cur.getString(1);
				isAlreadySaved = true;
			}
			dbSelectFun.closeDb();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return isAlreadySaved;

	}
}
