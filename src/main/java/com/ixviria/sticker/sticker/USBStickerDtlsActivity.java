/*
 * Drives a form that prints numbered package stickers for one waybill on a USB label printer,
 * filling the form either from a server search or from a local pincode table. The generate button
 * validates the form, finds the first USB printer on a worker thread and asks for permission to
 * use it. The permission broadcast then splits the range into slots and prints each sticker:
 * online from the last search result, offline from the form fields. Shared fields such as wb,
 * listGateWay, list, stickerType and hasPermissionToCommunicate carry state between these steps,
 * so an online print needs a search first. A connectivity receiver sets netStatus and resets the
 * form, and several AsyncTasks load pincodes and gateways and exchange waybill and packet details
 * with the server.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.sticker.PrnCodePropel_i;
import com.ixviria.sticker.R;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.bean.PropelIGateWayDeatilResponseBean;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.GatewayData;
import com.ixviria.sticker.daodto.SlotData;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.http.HttpWebService;
import com.ixviria.sticker.http.UrlDetails;
import com.ixviria.sticker.orm_room_config.DatabaseClient;
import com.ixviria.sticker.orm_room_config.StickerDatabase;
import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_entity.PincodeEntity;
import com.ixviria.sticker.retrofit.DataCallback;
import com.ixviria.sticker.retrofit.DataGeneric;
import com.ixviria.sticker.retrofit.HttpServiceCaller;
import com.ixviria.sticker.utils.CheckNetworkState;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class USBStickerDtlsActivity extends Activity implements AdapterView.OnItemClickListener{
	 /**
	  * Shared by the search and the pincode update; each call replaces it with a new dialog, and
	  * that call's callback dismisses it.
	  */
	 ProgressDialog pd;
	 /**
	  * Custom action carried by the PendingIntent that UsbManager broadcasts after the permission
	  * prompt; mUsbReceiver is filtered on the same string, so the two must match.
	  */
	 private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
   private UsbManager mUsbManager;
   private PendingIntent mPermissionIntent;
	 private EditText edt_custRef;
	 private EditText etReference;
	 private TextView textreference;
	 private EditText etTotal;
	 private EditText etWb;
	 private EditText etStart;
	 private EditText etEnd;
	 ImageView imgWb_search;
	 AlertDialog printAgainDialog;
	 /**
	  * Holds the records returned by the last successful Propel-I search; the online print path
	  * reads only the first one.
	  */
	 List<PropelIGateWayDeatilResponseBean.OutputData> listGateWay;
	 private DatePickerDialog.OnDateSetListener datePicker;
   /**
    * First printer found by the last discovery; permission is requested for its device, and both
    * print methods open its connection.
    */
   private DiscoveredPrinterUsb discoveredPrinterUsb;
	 /**
	  * Registered in onStart and unregistered in onStop, so connectivity changes only reach the
	  * form while the activity is visible.
	  */
	 InterNetReceiver interNetReceiver = new InterNetReceiver();
	 private AutoCompleteTextView etPin;
   private Spinner spin;
   private Button buttonRequestPermission;
   private String[] stickerTypeArr={"Surface","AIR"};
   private Button generateBtn;
   ImageView logout;
   private String conType ="";
   private DbSelectFunctions dsf =null;
   private DbInsertFunctions dif=null;
   private ArrayList<GatewayData> gtwaList=new ArrayList<GatewayData>();
   private String[] gtwyArr=null;
   private CommonFunctions cf=null;
   /**
    * Slots of at most 10 sticker numbers each, rebuilt by createSlotData just before every print.
    */
   private ArrayList<SlotData> list = new ArrayList<SlotData>();
   private String[] pincodeArr =null;
   private List<PincodeEntity> pincodeList = null;
   /**
    * Set only by mUsbReceiver when a grant for a device arrives; nothing in this class sets it
    * back to false, and both print methods check it before opening the printer.
    */
   boolean hasPermissionToCommunicate = false;
   private String from="";
   private String to="";
   private String gty="";
   private String wb="";
   private String fromRange="";
   private String loginid="";
   private String p_print="";
   private String waybl_detail_id="";
   private String cr_by="";
   private String PkgNo="";
   private String PkgCount="";
   ImageView back;
   private String toRange="";
   /**
    * Set by the spinner's selection and by GetWaybillDetailTask; offLineMethod matches it
    * case-insensitively against Surface and Air to choose the sticker layout.
    */
   private String stickerType="";
   private String totalPkt="";
   private String custRefNo="";
   private String toBranch="";
   private String gateway="";
   private  String brId="";
   private String brName="";
   private String userName="";
   private String formBranch="";
   private String referenceNo="";
   private String gtyBranch="";
   private CommonMethods cm=null;
   private Context ctx = null;
   String pinCode = "";
   String brid = "";
   int flagPincode=0;
   String strCancel="";
   String strStatus="";

   private TextView tvt_BookingDate;
   private TextView tvFrom;
   private TextView tvTo;
   private TextView tvGty;
   ArrayList<String> mode = null;
   private TextView tvt_mode;
   private TextView tvt_click;
   JSONObject objWbPrintDetail = null;
   JSONObject objCheckWbPke = null;
   private ArrayList<WayblPkt> arrWayblPkt = new ArrayList<WayblPkt>();
   ArrayList<String> selectedListPkgCount = null;
   ArrayList<String> selectedListPkgNo = null;
   CourseAdapter adapter = null;
   JSONArray arrayLead = null;

   /**
    * 1 after a discovery that found no printer, 0 after one that found a printer; written on the
    * discovery thread.
    */
   int usbStatus=0;
   AlertDialog packageListDialog;
   private TextView tvt_net;
   private HttpServiceCaller http = null;
   /**
    * Keeps the last picked pickup date, so the picker reopens on that day.
    */
   final Calendar myCalendar = Calendar.getInstance();
   private ImageView img_pincode_update;
   public StickerDatabase stickerDatabase;
   private PincodeDao pincodeDao;
   String bookingDate="";
   /**
    * Either online or offline. InterNetReceiver and the pincode-update click write it; the
    * generate button reads it to refuse offline printing of 12- and 15-character waybills.
    */
   String netStatus="offline";

	 /**
	  * Reads the branch, user and connection type from the launching intent, builds the DB and
	  * HTTP helpers, and wires every listener; the USB permission receiver is registered here,
	  * while the connectivity receiver waits for onStart.
	  */
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);

			 setContentView(R.layout.usb_layout_form);
		 img_pincode_update = findViewById(R.id.img_pincode_update);
		 


			 ctx =this;
		 // The Room database behind all pincode lookups; pincodeDao is taken from it before
		 // LoadPincodeData starts, because that task reads it on its background thread.
		 stickerDatabase = DatabaseClient.getDatabaseClient(USBStickerDtlsActivity.this).getStickerDatabase();
		 pincodeDao = stickerDatabase.getPincodeDao();

	 cm=new CommonMethods(ctx);
		 http=new HttpServiceCaller(ctx);
	 // Default spinner order; GetWaybillDetailTask replaces this list so that a stored mode comes
	 // first.
	 mode = new	ArrayList<String>();
		 mode.add("SURFACE");
		 mode.add("AIR");
			dsf =new DbSelectFunctions(this);
			cf=new CommonFunctions(this);
			dif=new DbInsertFunctions(this);

			 Intent in = getIntent();
				brId=in.getStringExtra("brid");
				brName=in.getStringExtra("brname");
				// formBranch keeps the login branch name; tvFrom shows it upper-cased until a
				// search replaces the text.
				formBranch=brName;
				userName=in.getStringExtra("user");
				conType=in.getStringExtra("contype");
				loginid=in.getStringExtra("loginid");
				//  Load ALl Pincode for auto populate
		 new LoadPincodeData().execute();
				
			mUsbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
	    // A single PendingIntent is reused for every permission request; UsbManager broadcasts it
	    // with the device and the grant flag as extras.
	    mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
	    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
	    // Must be registered before any discovery runs, because printing only starts when this
	    // receiver hears the permission result.
	    registerReceiver(mUsbReceiver, filter);

	       edt_custRef=(EditText)findViewById(R.id.edt_custRef);
		     tvt_mode=(TextView)findViewById(R.id.tvt_mode);
		     tvt_click=(TextView)findViewById(R.id.tvt_click);
			 tvt_BookingDate=(TextView)findViewById(R.id.tvt_BookingDate);

        tvFrom=(TextView)findViewById(R.id.tvFrom);
      tvFrom.setText(formBranch.toUpperCase());
	  	 tvGty = (TextView)findViewById(R.id.etGty_usb);
	  	 etTotal=(EditText)findViewById(R.id.etTotalPkt_usb);
		 etStart=(EditText)findViewById(R.id.etFromRange_usb);
		 etEnd=(EditText)findViewById(R.id.etToRange_usb);

		etReference=(EditText)findViewById(R.id.etReference);
		 textreference=(TextView)findViewById(R.id.textreference);
		// The reference field stays hidden; GetWaybillDetailTask still writes to it and
		// sendWaybillDetail reads it.
		etReference.setVisibility(View.GONE);
		 textreference.setVisibility(View.GONE);

        tvTo=(TextView)findViewById(R.id.etTo_usb);

		 tvt_net=(TextView)findViewById(R.id.tvt_net);
		  imgWb_search=(ImageView)findViewById(R.id.imgWb_search);



        spin=(Spinner)findViewById(R.id.stickerTypeSpin_usb);

		 etWb=(EditText)findViewById(R.id.etWb_usb);
		 etWb.setOnFocusChangeListener(new View.OnFocusChangeListener() {


		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				// Keeps wb in step with the field when focus leaves it; the search handler and the
				// validation also reread the field directly.
				if(hasFocus==false){
					wb = etWb.getText().toString();
				}

		}
	});

		img_pincode_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The update needs the server, so it is refused offline; passing this check also
				// marks netStatus online, which later lets 12- and 15-character waybills print.
				boolean net_connect = CheckNetworkState.isNetworkAvailable(ctx);
				if(net_connect){
					netStatus="online";
					pinCode = etPin.getText().toString();
					if (!pinCode.equalsIgnoreCase("")) {
						// Only a 6-character entry opens the confirm dialog; a 5-digit entry gets
						// the same toast as an empty one.
						if (pinCode.length()==6) {
							showDialog();
						} else {
							cm.showToast("Enter pincode");
						}
					} else {
						cm.showToast("Enter pincode");
					}
				}else{
					cm.showPopup("Your device is offline, please fill all details or switch on mobile data.");
				}
			}
		});

		etPin=(AutoCompleteTextView)findViewById(R.id.etPincode_usb);
		etPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {


			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A pincode typed and left triggers the Room lookup that fills gateway and
				// destination; an autocomplete pick does the same through onItemClick.
				if(hasFocus==false){
					pinCode = etPin.getText().toString();
					getPincodeDetails(pinCode);
				}

		}
	});

// The activity itself handles suggestion picks; see onItemClick.
etPin.setOnItemClickListener(this);
		 generateBtn=(Button)findViewById(R.id.generateStickerBtn_usb);

		 generateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, waybills of 12 or 15 characters are refused outright; every other case
				// goes on to validation, whatever the network state.
				if((etWb.getText().toString().length()==12 || etWb.getText().toString().length()==15) && netStatus.equalsIgnoreCase("offline")){
					cm.showPopup("Propel-I waybill offline not allow print.");
				}else {
						onClickMethod_Old();
				}
			}

		});
		 logout = (ImageView)findViewById(R.id.logout);

			logout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					cf.logout();
				}
			});

			back=(ImageView)findViewById(R.id.back);


			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();

				}
			});


			tvt_BookingDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(USBStickerDtlsActivity.this, datePicker, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
							myCalendar.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();

					// The date is formatted from the calendar as it stands when the picker opens;
					// a picked date replaces it through onDateSet.
					bookingDate = new SimpleDateFormat("dd-MM-yy").format(myCalendar.getTime());
					tvt_BookingDate.setText(bookingDate);
				}
			});

			// Assigned during onCreate, before any click can open the picker, so the picker never
			// gets a null listener.
			datePicker = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
				                      int dayOfMonth) {

					// Shows the picked date and keeps it for printing.
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					Calendar c = Calendar.getInstance();
					bookingDate = new SimpleDateFormat("dd-MM-yy").format(myCalendar.getTime());
					tvt_BookingDate.setText(bookingDate);
				}

			};

			// Online, the search fills and locks the form from the server; offline, the form is
			// reset for manual entry instead.
			imgWb_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean net_connect = CheckNetworkState.isNetworkAvailable(ctx);

					wb = etWb.getText().toString();

					if(net_connect) {
					getPropelIGatewayDetail();
					}else{
					offlineComponent();
					}

				}
			});

					// Only shows a 30-second cancelable wait dialog; the real printer discovery
					// happens when generate is pressed.
					new PrinterDetecterTask().execute();
                    LoadModeSpinner();

}
	 /**
	  * Asks the user to confirm replacing the stored gateway for the current pincode. OK rereads
	  * the field and calls callSinglePincodeApi; Cancel only closes. Back and outside touches
	  * can't dismiss the dialog, so one of the two buttons must be used.
	  */
	 public  void showDialog(){

		 //Instantiating the Dialog
		 final Dialog dialog = new Dialog(USBStickerDtlsActivity.this);
		 //Disable the title bar
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 //Making dialog box non cancelable
		 dialog.setCancelable(false);
		 //Setting the content view
		 dialog.setContentView(R.layout.pincode_update_popup);

		 TextView tvt_ok = (TextView) dialog.findViewById(R.id.tvt_ok);
		 TextView tvt_cancel = (TextView) dialog.findViewById(R.id.tvt_cancel);
		 TextView tvt_pincode = (TextView) dialog.findViewById(R.id.tvt_pincode);

		 tvt_pincode.setText("Update latest gateway of this pincode-"+pinCode+"?");
		 tvt_ok.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 pinCode = etPin.getText().toString();
				 callSinglePincodeApi(pinCode);
				 dialog.dismiss();
			 }
		 });

		 tvt_cancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 dialog.dismiss();
			 }
		 });

		 //Displaying the dialog
		 dialog.show();
		 // Stretches the dialog to the full screen width while its height follows the content.
		 dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	 }


	 /*===================================================== CODE FOR CHECK VALIDATION */
		
		 public void onClickMethod_Old(){
			 //Needed Popup for this Compulsuary Data
			if (etWb.getText().toString().equalsIgnoreCase("")) {
				// Checks run in order and stop at the first failure: a waybill is present and has
				// at least 8 characters, a total is given, then the range is checked.
				cf.showCommonPopup("Alert!","Enter Waybill", "OK");
			}else if (etWb.getText().toString().length()<8) {
				cf.showCommonPopup("Alert!","Enter Proper Waybill", "OK");
			} else if(etTotal.getText().toString().equalsIgnoreCase("")){
				cf.showCommonPopup("Alert!","Enter Total Packages", "OK");
			} else if(etStart.getText().toString().equalsIgnoreCase("") && etEnd.getText().toString().equalsIgnoreCase("")){
				// When both range fields are blank, the range defaults to 1 through total and the
				// method returns, so the user must press generate again to print; a total of 25
				// fills in 1 and 25.
				etStart.setText("1");
				etEnd.setText(etTotal.getText().toString());

			}
			 else if (!etStart.getText().toString().equalsIgnoreCase("") && !etEnd.getText().toString().equalsIgnoreCase("") && (Integer.parseInt(etTotal.getText().toString()) >= Integer.parseInt(etStart.getText().toString())) && (Integer.parseInt(etTotal.getText().toString()) >= Integer.parseInt(etEnd.getText().toString())) && (Integer.parseInt(etStart.getText().toString()) <= Integer.parseInt(etEnd.getText().toString()))) {
				// The cap is on end minus start: 1 to 100 gives 99 and passes, while 1 to 102
				// gives 101 and is refused.
				if((Integer.parseInt(etEnd.getText().toString()) - Integer.parseInt(etStart.getText().toString())) > 100){
					cf.showCommonPopup("Alert!","You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
				}else{

					if(tvt_BookingDate.getText().toString().equalsIgnoreCase("")){
						cf.showCommonPopup("Alert!","Enter Pickup Date", "OK");
					}else if(tvGty.getText().toString().equalsIgnoreCase("")){
						cf.showCommonPopup("Alert!","Enter Gateway", "OK");
					}else if(tvFrom.getText().toString().equalsIgnoreCase("")){
						cf.showCommonPopup("Alert!","Enter From Branch", "OK");
					}
					else if(tvTo.getText().toString().equalsIgnoreCase("")){
						cf.showCommonPopup("Alert!","Enter To Branch", "OK");
					}
					else{
						// Only these four waybill lengths go on to print; a length such as 10
						// passes the earlier checks and leaves the form as it is, with no message.
						if(etWb.getText().toString().length() == 8 || etWb.getText().toString().length() == 9 || etWb.getText().toString().length() == 12 || etWb.getText().toString().length() == 15) {

							// Copies the form into fields; offLineMethod later prints from the
							// from, to and gtyBranch values taken here.
							custRefNo = edt_custRef.getText().toString();
							from = tvFrom.getText().toString();
							to = tvTo.getText().toString();
							gtyBranch = tvGty.getText().toString();
							wb = etWb.getText().toString();
							fromRange = etStart.getText().toString();
							toRange = etEnd.getText().toString();
							totalPkt = etTotal.getText().toString();

							// Find the USB printer and ask for permission; printing starts in mUsbReceiver
							new Thread(new Runnable() {
								public void run() {

									UsbDiscoveryHandler handler = new UsbDiscoveryHandler();
									UsbDiscoverer.findPrinters(getApplicationContext(), handler);

									try {
										// An empty result sets usbStatus to 1 and reports the
										// missing printer; nothing else is started.
										if (handler.printers == null || handler.printers.size() <= 0) {
											usbStatus = 1;
											runOnUiThread(new Runnable() {
												public void run() {
													cm.showPopup("There is not connected your printer.");
												}
											});
										} else {
											// Only the first printer found is used; the answer to
											// the request arrives later in mUsbReceiver, which
											// starts the print.
											discoveredPrinterUsb = handler.printers.get(0);
											mUsbManager.requestPermission(discoveredPrinterUsb.device, mPermissionIntent);
											usbStatus = 0;
										}

									} catch (Exception e) {
										cf.showCommonPopup("Alert!", "There is some problem to find your connected printer...", "OK");
									}
								}
							}).start();

						}
					}
				}
			}else {
					cf.showCommonPopup("Alert!","Please Enter Proper Range," +"Follow Below Order \n"+ " 1. Total_Packet Can't less than Start_Range \n" + " 2. Total_Packet Can't less than to To_Range \n"+ " 3. Start_Range Can't greater than to To_Range", "OK");
		 }
	 }

	/**
	 * Rebinds the spinner to the current mode list; a Spinner also reports its initial selection,
	 * so binding sets stickerType to the first mode and toasts it.
	 */
	public void LoadModeSpinner(){
		ArrayAdapter<String> gtAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item,mode);
		spin.setAdapter(gtAdapter);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
			                           int arg2, long arg3) {
				stickerType=arg0.getItemAtPosition(arg2).toString();
				Toast.makeText(USBStickerDtlsActivity.this, stickerType, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	/**
	 * Scans gtwaList for a case-insensitive name match and returns that entry's surface or air
	 * gateway, chosen by packet type. If several entries match, the last one wins; no match, or
	 * any other type, returns an empty string. gtwaList is filled only by LoadGatewayTask.
	 */
	public String getGatewayName(String name, String pktType){
		String gty="";
		try{
			for(GatewayData data : gtwaList){
				if(data.getName().equalsIgnoreCase(name)){
					if(pktType.equalsIgnoreCase("SURFACE")){
						gty = data.getSurfaceGty();
					}else if(pktType.equalsIgnoreCase("AIR")){
						gty = data.getAirGty();
					}
				}
			}
		}catch(Exception e){
			cf.showCommonPopup("Alert!", "Gateway name conversion error...", "OK");
		}
		return gty;
	}

	// Splits the selected range into slots of 10 stickers each
	public void createSlotData(){
		try{
			// Cleared first so that a repeated print doesn't add to the previous job's slots.
			list.clear();
			totalPkt = etTotal.getText().toString();
			fromRange = etStart.getText().toString();
			toRange = etEnd.getText().toString();
			int total = Integer.parseInt(totalPkt);
			int end = Integer.parseInt(toRange);
			// j starts one below fromRange and advances by 10; each pass adds the slot k to j, or
			// k to end for a final short slot. For example, 1 to 25 gives 1-10, 11-20 and 21-25,
			// and 5 to 12 gives the single slot 5-12.
			int j = Integer.parseInt(fromRange)-1;
			int k = 0;
			while(j<end) {
				k = j+1;
				j = j+10;
				// A range of 1 to 100 yields exactly 10 slots, the most the print methods accept.
				if(j<=end) {
					System.out.println(k+"-"+j);
					list.add(new SlotData(k,j));
				}else {
					System.out.println(k+"-"+end);
					list.add(new SlotData(k,end));
				}
			}
		}catch(Exception e){
			cf.showCommonPopup("Alert!", "Data Slot Conversion Error", "OK");
		}
	}
	/**
	 * Called on the main thread from mUsbReceiver; it picks the print path from the network state
	 * at that moment, not from netStatus.
	 */
	public void printAllSticker(){
		boolean net_connect = CheckNetworkState.isNetworkAvailable(ctx);
		if(net_connect) {
			tvt_mode.setVisibility(View.VISIBLE);
			spin.setVisibility(View.GONE);
			tvt_BookingDate.setEnabled(true);
			// The online stickers are built from the last search, which must be of this waybill.
			if(listGateWay == null || listGateWay.isEmpty() || !wb.equalsIgnoreCase(listGateWay.get(0).getWaybillNo())) {
				cm.showPopup("Search the waybill before printing.");
				return;
			}
			// Both print paths pause after each sticker, so they run on a worker thread.
			new Thread(new Runnable() {
				public void run() {
					onLineMethod();
				}
			}).start();
		}else{

			// These resets only touch the screen; offLineMethod prints from the fields copied
			// during validation and from bookingDate, which keep their values.
			tvFrom.setText(brName);
			tvGty.setText("");
			tvTo.setText("");
			tvt_BookingDate.setText("");
			tvt_BookingDate.setEnabled(true);
			spin.setVisibility(View.VISIBLE);
			tvt_mode.setVisibility(View.GONE);
			img_pincode_update.setEnabled(true);
			new Thread(new Runnable() {
				public void run() {
					offLineMethod();
				}
			}).start();

		}
	}

	/**
	 * Searches the server for wb and, on success, fills and locks the form from the first record.
	 * Only a successful result replaces listGateWay, which onLineMethod later prints from.
	 */
	public  void getPropelIGatewayDetail(){
		try{
			pd = new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage("please wait...");
			pd.setCancelable(false);
			pd.show();
			http.callPropelIGateWayDetailApi(wb, new DataCallback() {
				@Override
				public void onSuccess(DataGeneric gen) {
					PropelIGateWayDeatilResponseBean bean = (PropelIGateWayDeatilResponseBean) gen.getGen();
					if(bean.getStatus().equalsIgnoreCase("success")){
						pd.dismiss();
						listGateWay = bean.getData();
						tvFrom.setText(listGateWay.get(0).getBookingBrName());
						tvGty.setText(listGateWay.get(0).getGateway());
						etTotal.setText(listGateWay.get(0).getPkg());
						tvTo.setText(listGateWay.get(0).getToBranch());
						etPin.setText(listGateWay.get(0).getPincode());
						tvt_BookingDate.setText(listGateWay.get(0).getPickupDate());
						tvt_BookingDate.setEnabled(false);
						tvt_mode.setText(listGateWay.get(0).getModes());

						from=listGateWay.get(0).getBookingBrName();
						to=listGateWay.get(0).getToBranch();
						gtyBranch=listGateWay.get(0).getGateway();
						spin.setVisibility(View.GONE);
						etPin.setEnabled(false);
						etTotal.setEnabled(false);
						img_pincode_update.setEnabled(false);
						tvt_mode.setVisibility(View.VISIBLE);
						// Only the range stays editable, so the user can print part of the
						// searched packages.
						etStart.setEnabled(true);
						etEnd.setEnabled(true);


					}else{
						// Any status other than success locks and clears the count, pincode, date
						// and range, so nothing can be printed until a successful search or an
						// offline reset.
						spin.setVisibility(View.GONE);
						tvt_mode.setVisibility(View.VISIBLE);
						tvt_BookingDate.setEnabled(false);
						etTotal.setEnabled(false);
						img_pincode_update.setEnabled(false);
						etPin.setEnabled(false);
						etStart.setEnabled(false);
						etEnd.setEnabled(false);

						tvt_BookingDate.setText("");
						etTotal.setText("");
						etStart.setText("");
						etEnd.setText("");
						tvTo.setText("");
						tvGty.setText("");
						pd.dismiss();
						cm.showPopup(bean.getMsg());
					}
				}
			});
		}catch(Exception e){
			pd.dismiss();
			e.printStackTrace();
		}
	}


	/*===============================================ONLINE METHOD CALL START ========================*/
		
	        
	     public void onLineMethod(){

		      // Runs on the print thread. Sticker numbers come from the slot list, and each
		      // sticker's text comes from the first search record.
		      totalPkt = etTotal.getText().toString();
			  fromRange = etStart.getText().toString();
			  toRange = etEnd.getText().toString();

			 int newTotalPkt = Integer.parseInt(totalPkt);
			 int newToRange = Integer.parseInt(toRange);
			 int newfromRange = Integer.parseInt(fromRange);


	   if(hasPermissionToCommunicate){
	   	// The connection belongs to the printer found at discovery; the permission flag only shows
	   	// that a grant for some device has arrived.
	   	Connection connection = discoveredPrinterUsb.getConnection();
	    	try{
	           connection.open();
		           // Counts slots, not stickers. Eleven or more slots are refused.
		           if(list.size() >= 11){
						cf.showCommonPopup("Alert!","You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
					}else{
				           Date Date_p = new Date();
						   SimpleDateFormat sdf_p = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
						   String c_date = sdf_p.format(Date_p);

						   dif.openDb();
						   // A pending record is saved locally before the first sticker is
						   // written, so a job that stops partway still leaves its record.
						   dif.saveStickerPrintDetails(brId,formBranch, wb, fromRange, toRange, stickerType, c_date, "pending");
						   dif.closeDb();


						String printContent = "";
						int start =0;
						int end=0;
				for(SlotData data : list){
							start = data.getStart();
							end = data.getEnd();
							for(int j = start; j <= end; j++){
								// Online stickers are built entirely from the first record of the
								// last Propel-I search, which printAllSticker checked is of this
								// waybill.
								if(listGateWay.get(0).getModes().equalsIgnoreCase("Surface")) {
									// Only the package number j and the barcode value, wb followed
									// by cf.getProperPacket(j), change from sticker to sticker;
									// every other argument stays the same for the whole job.
									printContent=		PrnCodePropel_i.propeli_stickerPrnSurface_New(listGateWay.get(0).getBookingBrName(),
											listGateWay.get(0).getWaybillNo(),
											listGateWay.get(0).getPickupDate(), j +"",
											listGateWay.get(0).getPkg(),
											listGateWay.get(0).getEwayblFlag(),
											listGateWay.get(0).getToBranch(),
											listGateWay.get(0).getPincode(),
											listGateWay.get(0).getModes(),
											listGateWay.get(0).getPkg(),
											"",
											c_date, wb+ cf.getProperPacket(""+j), "",custRefNo, listGateWay.get(0).getGateway());
								}

								if(listGateWay.get(0).getModes().equalsIgnoreCase("Air")) {
									printContent=		PrnCodePropel_i.propeli_stickerPrnAir_New(listGateWay.get(0).getBookingBrName(),
											listGateWay.get(0).getWaybillNo(),
											listGateWay.get(0).getPickupDate(), j +"",
											listGateWay.get(0).getPkg(),
											listGateWay.get(0).getEwayblFlag(),
											listGateWay.get(0).getToBranch(),
											listGateWay.get(0).getPincode(),
											listGateWay.get(0).getModes(),
											listGateWay.get(0).getPkg(),
											"",
											c_date, wb+ cf.getProperPacket(""+j), "",custRefNo, listGateWay.get(0).getGateway());
								}

								// Each sticker goes out as its own write of the generated string's
								// bytes in the platform's default charset.
								connection.write(printContent.getBytes());

								try{
									// Pauses 1 second after every sticker, so a full 101-sticker
									// job takes well over a minute on the print thread.
									Thread.sleep(1000);
								}catch(Exception e){
									cf.showCommonPopup("Alert!","Error found in thread execution", "OK");
								}
							}
						}

						connection.close();
						// refreshComponent touches views, so it has to be posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								refreshComponent();
							}
						});

			}
	       }catch (ConnectionException e) {
	      	  cf.showCommonPopup("Alert!","No printer connection found, please connect printer properly or turn it off/on....", "OK");
	       }finally{
	      	  // Closes the printer on every path: refusal, write error or any other exception.
	      	  try{ connection.close(); }catch(ConnectionException e){ e.printStackTrace(); }
	       }
	    }else{
	    	cf.showCommonPopup("Alert!", "No Permission To Communicate", "OK");
	    }
	     }
		
	/*===================================ONLINE METHOD CALL END ====================*/



	/*==================================OFFLINE METHOD CALL START ==================*/

	public void offLineMethod(){
		// Follows the same flow as onLineMethod, but each sticker is built from the values copied
		// at validation, the typed pincode, the spinner's stickerType and bookingDate; where the
		// online path passes c_date, this one passes an empty string.
		totalPkt = etTotal.getText().toString();
		fromRange = etStart.getText().toString();
		toRange = etEnd.getText().toString();
        pinCode = etPin.getText().toString();
         int total = Integer.parseInt(totalPkt);
		 Integer.parseInt(toRange);
		 Integer.parseInt(fromRange);
        if(hasPermissionToCommunicate){
       		Connection connection = discoveredPrinterUsb.getConnection();
       		try{
    	      	connection.open();

    	      	String printContent = "";
    	      	if(list.size() >= 11){
					cf.showCommonPopup("Alert!","You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
				}else{

					Date Date_p=new Date();
	 			    SimpleDateFormat sdf_p=new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a");
	 			    String c_date =sdf_p.format(Date_p);

			    	dif.openDb();
					dif.saveStickerPrintDetails(brId,formBranch, wb, fromRange, toRange, stickerType, c_date, "pending");
					dif.closeDb();

					int start =0;
					int end=0;
    	        	for(SlotData data : list){
    	        		start = data.getStart();
						end = data.getEnd();

						for(int j = start; j <= end; j++){


							// stickerType comes from the spinner or from GetWaybillDetailTask, in
							// either letter case; the case-insensitive match covers both.
							if(stickerType.equalsIgnoreCase("Surface")) {
								printContent = PrnCodePropel_i.propeli_stickerPrnSurface_New(from,wb,bookingDate,
										j+"",
										totalPkt,
										"",
										to,
										pinCode,
										this.stickerType,
										this.totalPkt,
										"",
										"",
										wb+ cf.getProperPacket(""+j), "",custRefNo, gtyBranch);
							}

							if(stickerType.equalsIgnoreCase("Air")) {
								printContent = PrnCodePropel_i.propeli_stickerPrnAir_New(from,
										wb,bookingDate,
										 j+"",
										totalPkt,
										"",
										to,
										pinCode,
										this.stickerType,
										this.totalPkt,
										"",
										"",
										wb+ cf.getProperPacket(""+j), "",custRefNo, gtyBranch);

							}
							connection.write(printContent.getBytes());
							try{
	    	    				Thread.sleep(1000);
	    	        		}catch(Exception e){
	    	        			cf.showCommonPopup("Alert!","Error found in thread execution", "OK");
	    	        		}
    	        	}
	    	    }

    	        connection.close();
				runOnUiThread(new Runnable() {
					public void run() {
						refreshComponent();
					}
				});
				}
	       }catch (ConnectionException e) {
	      	  cf.showCommonPopup("Alert!","No printer connection found, please connect printer properly or turn it off/on....", "OK");
	       }finally{
	      	  // Closes the printer on every path: refusal, write error or any other exception.
	      	  try{ connection.close(); }catch(ConnectionException e){ e.printStackTrace(); }
	       }
	    }else{
	    	cf.showCommonPopup("Alert!", "No Permission To Communicate", "OK");
	    }
	   }
	/*===========================================OFFLINE METHOD CALL END===================================*/


	public void getPincodeDetails(String pinCode){
		try{
			// When the pincode is not in the local table, the gateway and destination fields are
			// cleared.
			PincodeEntity entity =  pincodeDao.getPincodeEntity(pinCode);
				// gateway and toBranch are also kept in fields; sendWaybillDetail posts toBranch.
				gateway = entity.getGateway();
				toBranch = entity.getDestination();

			tvGty.setText(gateway);
			tvTo.setText(toBranch);
		}catch(Exception e){
			e.printStackTrace();
			tvGty.setText("");
			tvTo.setText("");
		}
	}
	/**
	 * Asks the server for one pincode's current gateway and destination and writes the first
	 * returned entry into the Room table. The request uses the pinCode field, not the parameter;
	 * the OK handler sets the field from the same text just before the call. On success the
	 * pincode, gateway and destination on screen are cleared and the autocomplete list is
	 * reloaded. An empty or missing list only dismisses the progress dialog.
	 */
	public  void callSinglePincodeApi(String pinCode){
		try{
			pd = new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage("please wait...");
			pd.setCancelable(false);
			pd.show();
			http.callSinglePincodeUpdateApi(this.pinCode, new DataCallback() {
				@Override
				public void onSuccess(DataGeneric gen) {
					PincodeListBean data = (PincodeListBean) gen.getGen();
					List<PincodeEntity> pincodeList = data.getPincodes();
					pd.dismiss();
					if(pincodeList !=null && !pincodeList.isEmpty()){

						PincodeEntity entity =  pincodeDao.getPincodeEntity(USBStickerDtlsActivity.this.pinCode);

						// Overwrites the local row with the server's first entry (or saves the entry
						// when the pincode is missing locally), then reloads the autocomplete list so
						// the change is visible.
						if(entity == null) {
							pincodeDao.save(pincodeList.get(0));
						} else {
						entity.setDestination(pincodeList.get(0).getDestination());
						entity.setGateway(pincodeList.get(0).getGateway());

						pincodeDao.update(entity);
						}

						tvGty.setText("");
						tvTo.setText("");
						etPin.setText("");
						cm.showToast("Update pincode");


						new LoadPincodeData().execute();
					}
				}
			});
		}catch(Exception e){
			pd.dismiss();
			e.printStackTrace();
		}
	}

	    /**
	     * Fires when a suggestion is picked; the field already holds the picked text, so the same
	     * Room lookup as on focus loss runs.
	     */
	    @Override
	    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		   getPincodeDetails(etPin.getText().toString());
	    }



	// Collects device and waybill details and posts them to the server
	public void sendWaybillDetail(){
	    try{
	    Context mContext = ctx;
	    WifiManager manager = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String address = info.getMacAddress();
        String ipAddress = Formatter.formatIpAddress(info.getIpAddress());
        // Used To DeviceDate Column
        String formattedDate;
        Calendar c = Calendar.getInstance();
        // SS pads milliseconds to at least two digits, so 5 ms prints as 05 and 123 ms as 123.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
        formattedDate = df.format(c.getTime());

        referenceNo=etReference.getText().toString();  

        objWbPrintDetail = new JSONObject();             
        
        objWbPrintDetail.put("BKG_BR_MAST_ID",brId);                 
        objWbPrintDetail.put("DEVICE_CR_DT",formattedDate);          
        objWbPrintDetail.put("FROM_BRANCH",formBranch);                 
        objWbPrintDetail.put("MODE",stickerType);                      
        objWbPrintDetail.put("NUM_OF_PKT",totalPkt);                
        objWbPrintDetail.put("PINCODE",pinCode);                   
        objWbPrintDetail.put("PRINT",p_print);                   
        objWbPrintDetail.put("REFERENCE_NO",referenceNo);                
        objWbPrintDetail.put("SYS_IP",ipAddress);                      
        objWbPrintDetail.put("SYS_MAC_ADDR",address);                  
        objWbPrintDetail.put("SYS_USER",userName);  
        objWbPrintDetail.put("USER_ID",loginid);
        objWbPrintDetail.put("TO_BRANCH",toBranch);                      
        objWbPrintDetail.put("VIA",gtyBranch);                         
        objWbPrintDetail.put("WAYBL_NO",wb);
        objWbPrintDetail.put("APP_MODE","MOB_APP");  
	   // The task reads objWbPrintDetail from the field, so the JSON must be complete before
	   // execute is called.
	   new InsertBarcodeDataTask().execute();
	                                
         } catch (Exception e) {
	     }
}
	/**
	 * Scans the fetched packets and, at the first one whose print count is above zero, shows a
	 * single popup naming cr_by and gtyBranch. Each PRINT_CNT must parse as an integer; an empty
	 * list shows nothing.
	 */
	public void checkWb_is_Already_printed(){
		
		for(int i=0;i<=(arrWayblPkt.size()-1);i++){
		 	 
			 	int print_Cnt=Integer.parseInt(arrWayblPkt.get(i).getPRINT_CNT());
			 		if(print_Cnt>0){
			 		
			 		cm.showPopup("Already Print by User "+cr_by+"From Location "+gtyBranch);
			 		break;
			 		     		
			 	}
		 	}
	}
	
  // -----------Dialog AlerrBox----------------
	
	private void loadListInCheckBox() {
        // Fresh selection lists are made each time the dialog opens; the checkboxes in
        // CourseAdapter add to them and remove from them.
        selectedListPkgNo =new ArrayList<>();
        selectedListPkgCount =new ArrayList<>();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		View convertView = getLayoutInflater().inflate(R.layout.package_list, null);
		alertDialog.setView(convertView);
		packageListDialog = alertDialog.create();
		TextView tvt_header = (TextView) convertView.findViewById(R.id.tvt_header);
		TextView tvt_course_id = (TextView)convertView.findViewById(R.id.tvt_course_id);
		
		 // ---------action for button on the dialog like print
		tvt_course_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				StringBuffer id = new StringBuffer();
				StringBuffer name = new StringBuffer();
				for(int i=0;i<selectedListPkgCount.size();i++){
					String printCount = selectedListPkgCount.get(i);
					id.append(printCount+",");
				}
				for(int i=0;i<selectedListPkgNo.size();i++){
					String pktNo = selectedListPkgNo.get(i);
					name.append(pktNo+",");
				}

				String pktNo = name.toString();
				String pkgCount = "";
				// If no packet is checked, PkgCount stays empty and the reprint prompt is skipped;
				// otherwise the trailing comma is trimmed, so counts 2 and 3 give 2,3.
				if (pktNo.equalsIgnoreCase("")){
					PkgCount = "";
				}else{
					pktNo.substring(0, pktNo.length() - 1);
					pkgCount = id.toString();
					PkgCount = pkgCount.substring(0, pkgCount.length() - 1);
					printPkgPopup();
				}
				packageListDialog.dismiss();
			}
		});
		
		ListView listPackage = (ListView) convertView.findViewById(R.id.list_course);

			adapter = new CourseAdapter(this, R.layout.package_item,
					arrWayblPkt);
			listPackage.setAdapter(adapter);

		packageListDialog.show();
		// A fixed size in pixels, applied after show.
		packageListDialog.getWindow().setLayout(700, 800);
	}
	

	/**
	 * Asks whether to print again, and both answers only close the dialog; printAgainDialog is
	 * assigned before show so the button handlers can dismiss it.
	 */
	public void printPkgPopup(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx,ProgressDialog.THEME_HOLO_LIGHT);
 
		// set title
		alertDialogBuilder.setTitle("Alert!");
 
		// set dialog message
		alertDialogBuilder
			.setMessage("Do you want to print again?")
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				
   		       printAgainDialog.dismiss();		
				}
			  })
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					printAgainDialog.dismiss();
				}
			});
 
			printAgainDialog = alertDialogBuilder.create();
		printAgainDialog.show();
	}
	
	//------------  COURSE ADAPTER Class Strat----------------------------
	
	private class CourseAdapter extends ArrayAdapter<WayblPkt> {
	/**
	 * These shadow the activity's ctx and list; list here is the packet list, not the slot list.
	 */
	private Context ctx = null;
    private ArrayList<WayblPkt> list = null;
	private Activity activity ;
	/**
	 * The holder of the row being bound: a new row gets its own, a recycled one brings its tag.
	 */
	ViewHolder holder = new ViewHolder();
	CommonMethods cm;

	public CourseAdapter(Context context, int textViewResourceId,
	ArrayList<WayblPkt> list) {
	super(context, textViewResourceId, list);
	this.ctx = context;
	this.list = list;
	this.activity = (Activity) ctx;
	}

	@Override
	public int getViewTypeCount() {
	// getItemViewType returns the position, so every row has its own view type and a recycled view
	// only comes back to the position it was built for.
	return list.size();
	}

	private class ViewHolder {

		
		TextView tvt_pkg_no;
		TextView tvt_pkg_count;
	    CheckBox checkBox_pkg;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final WayblPkt bean = list.get(position);

		LayoutInflater inflater = (LayoutInflater) ctx .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.package_item, null);
			holder = new ViewHolder();
			holder.tvt_pkg_no = (TextView) convertView.findViewById(R.id.tvt_pkg_no);
			holder.tvt_pkg_count = (TextView) convertView.findViewById(R.id.tvt_pkg_count);
			holder.checkBox_pkg = (CheckBox) convertView.findViewById(R.id.checkBox_pkg);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.tvt_pkg_no.setText(bean.getPKT_NO());
		holder.tvt_pkg_count.setText(bean.getPRINT_CNT());
		// The position travels in the checkbox's tag, so the listener reads the row the box
		// currently belongs to.
		holder.checkBox_pkg.setTag(position);
		holder.checkBox_pkg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		   @Override
		   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			   int position = (Integer) buttonView.getTag();
			   WayblPkt pkt = list.get(position);
			   if (isChecked){
				   // Selections are kept by value: two checked packets with the same print count
				   // add that count once, and unchecking either one removes it.
				   if (!selectedListPkgCount.contains(pkt.getPRINT_CNT())){
					   selectedListPkgCount.add(pkt.getPRINT_CNT());
				   }
					 if (!selectedListPkgNo.contains(pkt.getPKT_NO())){
					 selectedListPkgNo.add(pkt.getPKT_NO());
				 }
					 }else{

				 if (selectedListPkgCount.contains(pkt.getPRINT_CNT())){
					 selectedListPkgCount.remove(pkt.getPRINT_CNT());
				 }
					 if (selectedListPkgNo.contains(pkt.getPKT_NO())){
					 selectedListPkgNo.remove(pkt.getPKT_NO());
				 }
			   }
		   }
	   });


		
			return convertView;
		} 

		@Override
		public int getItemViewType(int position) {
			return position;
		}
	}
	//------------  COURSE ADAPTER Class End here----------------------------
	
	public class InsertBarcodeDataTask extends AsyncTask{

		/**
		 * Each task keeps its own dialog and response text; data stays empty until doInBackground
		 * has run.
		 */
		ProgressDialog pd = null;
		String data="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Data is processing, please wait...");
			pd.setCancelable(false);
			pd.show();
		    pd.setProgress(0);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			HttpWebService ws = new HttpWebService();
		          // Posts the objWbPrintDetail that sendWaybillDetail built.
		          data = ws.callPostDataWS(UrlDetails.SEND_WAYBILL_DETAIL_PROTON,objWbPrintDetail);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(pd.isShowing())
		    pd.dismiss();
			
			 try{
				 JSONObject obj=new JSONObject(data);
				 cm.showPopup(obj.toString());

				 // A Msg of 0 ends the chain; any other value goes on to fetch the waybill's
				 // packets. If the Msg key is missing, the lookup throws and the catch ignores it.
				 String msg=obj.getString("Msg");
				 if (msg.equalsIgnoreCase("0")){
					 //Error messeage----
				 }else
				 new checkWayblPktTask().execute();

				 

			 }catch(Exception e){
				 e.toString();
			 }
		}
		
	}

	/**
	 * Fetches per-packet print counts for waybl_detail_id and appends them to arrWayblPkt, then
	 * opens the packet dialog and warns if any packet was printed before. An empty array is shown
	 * as text in a popup, and the dialog still opens with whatever arrWayblPkt already holds.
	 */
	public class checkWayblPktTask extends AsyncTask{

		ProgressDialog pd = null;
		String data="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Data is processing, please wait...");
			pd.setCancelable(false);
			pd.show();
		    pd.setProgress(0);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			HttpWebService ws = new HttpWebService();
		          // waybl_detail_id is the ID that GetWaybillDetailTask stored; totalPkt is sent
		          // along with the GET.
		          data = ws.callGetCheckWayblPktSticker(UrlDetails.CHECK_WAYBL_PKT+waybl_detail_id,totalPkt,"GET");

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(pd.isShowing())
		    pd.dismiss();
			
			 try{
				 JSONArray array=new JSONArray(data);
				String msg="";
								
				if(array.length()>0){
					
					for(int i=0;i<array.length();i++){
						JSONObject obj=array.getJSONObject(i);
						String printCount=obj.getString("PRINT_CNT");
						String PKTNO=obj.getString("PKT_NO");
						
						arrWayblPkt.add(
								new WayblPkt(PKTNO,printCount));
					}	
					}else{
						
					msg=array.toString();
					cm.showPopup(msg);
					}
				
				loadListInCheckBox();
				checkWb_is_Already_printed();
				
				

			 }catch(Exception e){
				 
				 e.toString();
			 }
		}
		
	}

	/**
	 * Looks up wb for the branch on the server. A found record fills and locks the form, shows the
	 * delivery and cancel status and fixes the mode spinner to the stored mode, then either checks
	 * packet counts or posts the device details first.
	 */
	public class GetWaybillDetailTask extends AsyncTask{

		ProgressDialog pd = null;
		String data="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Data is processing, please wait...");
			pd.setCancelable(false);
			pd.show();
		    pd.setProgress(0);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			HttpWebService ws = new HttpWebService();
			      data = ws.callGetServiceSticker(UrlDetails.SINGLE_WAYBILL_PROTON+wb+"&br_id="+brid,"GET");

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(pd.isShowing())
		    pd.dismiss();
			
			 try{
				 dif.openDb();
				 
				 if(!(data.equalsIgnoreCase(""))){
					 JSONObject obj=new JSONObject(data);
					 // The server marks an unknown waybill with the literal text null in WAYBL_NO;
					 // that case unlocks and clears the form below.
					 if(!(obj.getString("WAYBL_NO").equalsIgnoreCase("null"))){
						 waybl_detail_id=obj.getString("ID");
						 int ID=Integer.parseInt(waybl_detail_id);
						 pinCode=obj.getString("PINCODE");

						 toBranch=obj.getString("TO_BRANCH");

						 gtyBranch=obj.getString("FROM_BRANCH");
						 totalPkt=obj.getString("NUM_OF_PKT");

						 p_print=obj.getString("PRINT");
						 String firstDlvry=obj.getString("FIRST_DLVRY_DT");
						 String c=obj.getString("CANCELLED");
						 int cancel=Integer.parseInt(c);
						 stickerType=obj.getString("MODE");
						 referenceNo=obj.getString("REFERENCE_NO");
						 cr_by=obj.getString("CR_BY");

						 // PRINT holds the printed range as start-end, so 1-10 gives start 1 and
						 // end 10; a value without a hyphen throws on arr[1], and the catch shows
						 // the exception text.
						 String[] arr=p_print.split("-");
						 String ar1=arr[0];
						 String ar2=arr[1];
						 
						 etPin.setText(pinCode);
						 etPin.setTextColor(Color.BLACK);
						 etPin.setEnabled(false);
						 
						 etTotal.setText(totalPkt);
						 etTotal.setTextColor(Color.BLACK);
						 etTotal.setEnabled(false);
						 
						 tvTo.setText(toBranch);
						 tvTo.setTextColor(Color.BLACK);
						 tvTo.setEnabled(false);
						 
						tvGty.setText(gtyBranch);
						 tvGty.setTextColor(Color.BLACK);
						 tvGty.setEnabled(false);
						 
						 etTotal.setText(totalPkt);
						 etTotal.setTextColor(Color.BLACK);
						 etTotal.setEnabled(false);
						 
						etStart.setText(ar1);
						 etStart.setTextColor(Color.BLACK);
						 etStart.setEnabled(false);
						 
						 etEnd.setText(ar2);
						 etEnd.setTextColor(Color.BLACK);
						 etEnd.setEnabled(false);
						 
						etReference.setText(referenceNo);
						 if(firstDlvry!=null){
							strStatus="Already Delevared Waybill";
						 }
						if(cancel>0){
							strCancel="Waybill  Canceled";	
						}
						else{
							strCancel="Waybill not Canceled";
						}
						
						cm.showPopup(strStatus+"\n"+" "+"\n"+strCancel);
						
						// Putting the stored mode first makes the rebound spinner select it, and
						// disabling the spinner keeps it there.
						if(stickerType.equalsIgnoreCase("SURFACE")){
							
							 mode = new	ArrayList<String>();
					    					
					                 mode.add("SURFACE");
					                 mode.add("AIR");
					    			
					    			LoadModeSpinner();
									spin.setEnabled(false);
					    			
						}else if(stickerType.equalsIgnoreCase("AIR")){
							
							 mode = new ArrayList<String>();
					    				
					             mode.add("AIR");
					             mode.add("SURFACE");
					    			
					    			LoadModeSpinner();
							  spin.setEnabled(false);
									
						}
						
						// An ID above 0 goes straight to the packet check; otherwise
						// sendWaybillDetail posts the details, and InsertBarcodeDataTask starts
						// the check when the post succeeds.
						if(ID>0 )
							new checkWayblPktTask().execute();
						else
							sendWaybillDetail();
						
					}else{

						 mode = new	ArrayList<String>();
		            
		                 mode.add("Surface");
		                 mode.add("Air");
	    			
						LoadModeSpinner();
						etPin.setText("");
						etTotal.setText("");
						tvTo.setText("");
						tvGty.setText("");

						etTotal.setText("");
						etStart.setText("");
						etEnd.setText("");
						etPin.setEnabled(true);
						etTotal.setEnabled(true);
						tvTo.setEnabled(true);
						tvGty.setEnabled(true);
						etTotal.setEnabled(true);
						etStart.setEnabled(true);
						etEnd.setEnabled(true);
						etReference.setText("");
						spin.setEnabled(true);
						cm.showPopup("No any Details");
					}
				}else{
					
					cm.showPopup(data);
					
				}
		         
			 }catch(Exception e){
				 String error=e.toString();
				 cm.showPopup(error);
			 }
		}
		
	}
	
	/**
	 * Fetches one pincode from the server and toasts its PINCODE, DESTINATION and GTY; nothing is
	 * written to the local table.
	 */
	public class GetPincodeTask extends AsyncTask{

		ProgressDialog pd = null;
		String data="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Data is processing, please wait...");
			pd.setCancelable(false);
			pd.show();
		    pd.setProgress(0);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			HttpWebService ws = new HttpWebService();
					      // pinCode is read from the activity field when the worker runs.
					      data = ws.callGetServiceSticker(UrlDetails.SINGLE_PINCODE_PROTON+pinCode,"GET");

			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(pd.isShowing())
		    pd.dismiss();
			
			 try{
				 dif.openDb();
					 JSONObject obj=new JSONObject(data);
						if(obj.getString("PINCODE")==null && obj.getString("DESTINATION")==null && obj.getString("GTY")==null){
							cm.showToast("Not available Pincode");
						}else{
							cm.showToast(obj.getString("PINCODE")+"--------------"+obj.getString("DESTINATION")+"--------"+obj.getString("GTY"));				
						}
			 }catch(Exception e){
				 e.toString();
			 }
		}
		
	}
	
	/**
	 * Holds a cancelable dialog for 30 seconds while the worker sleeps; the task does not look for
	 * printers itself.
	 */
	public class PrinterDetecterTask extends AsyncTask{

		ProgressDialog pd = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
		    pd.setTitle("Alert!");
		    pd.setMessage("Device is detecting connected printer, please wait...");
		    pd.show();
		    pd.setCancelable(true);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			  try {
				Thread.sleep(30000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			pd.dismiss();
		}
	}
	
	/**
	 * Reads every Room pincode off the UI thread into pincodeList and pincodeArr, then binds
	 * pincodeArr to the autocomplete field, which starts suggesting after 3 typed characters. An
	 * empty table shows the download popup instead. It runs again after a pincode update so the
	 * adapter holds the new list.
	 */
	public class LoadPincodeData extends AsyncTask{
    	ProgressDialog pd=null;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Loading pincode list, please wait...");
			pd.setCancelable(false);
			pd.show();	
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			dsf =new DbSelectFunctions(ctx);
			dsf.openDb();
			pincodeList = pincodeDao.getAll();
			List<String> listOnlyPincodes = pincodeDao.getOnlyPincodes();

			pincodeArr =new String[listOnlyPincodes.size()];
			listOnlyPincodes.toArray(pincodeArr);

			dsf.closeDb();

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if(pd.isShowing())
	    		pd.dismiss();
			
			try{
				if(pincodeArr.length > 0){
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(USBStickerDtlsActivity.this,android.R.layout.simple_list_item_1,pincodeArr);
                    etPin.setAdapter(adapter);
					etPin.setThreshold(3);
				}else{
					cf.showCommonPopup("Alert!","There is some error found in gateway list, please download gateway list again...", "OK");
				}
			}catch(Exception e){
				Toast.makeText(USBStickerDtlsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reads gateway rows from the local database into gtwyArr and gtwaList, the list
	 * getGatewayName searches. Columns 1 to 7 of the cursor are read by position, so the query's
	 * column order must stay as it is. An exception is kept as text and toasted, but only while
	 * the dialog is still showing.
	 */
	public class LoadGatewayTask extends AsyncTask{
    	ProgressDialog pd=null;
    	String error="";
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new ProgressDialog(USBStickerDtlsActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setTitle("Alert!");
			pd.setMessage("Loading gateway list from device, please wait...");
			pd.setCancelable(false);
			pd.show();	
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try{
				dsf.openDb();
				Cursor c = dsf.loadGatewayDetails();
				if(c!=null){
					if (c.moveToFirst()) {
						gtwyArr = new String[c.getCount()];
						int x=0;
						do {
							String to_branch_code = c.getString(1);
							String to_branch_name = c.getString(2);
							gtwyArr[x] = to_branch_name;
							String gty = c.getString(3);
							String to_branch_code_2=c.getString(4);
							String to_branch_name_2=c.getString(5);
							String air_gty=c.getString(6);
							String surface_gty=c.getString(7);
						    gtwaList.add(new GatewayData(
						    		to_branch_code, to_branch_name, gty, to_branch_code_2, to_branch_name_2, air_gty, surface_gty));
						    x++;
						} while (c.moveToNext());	
					}
				}
			}catch(Exception e){
				error=e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if(pd.isShowing()){
	    		pd.dismiss();
	    	    if(!error.equalsIgnoreCase("")){
	    	    	Toast.makeText(USBStickerDtlsActivity.this, error, Toast.LENGTH_SHORT).show();
	    	    }
			}
			
		}
	}
	
	
	/**
	 * Collects the printers UsbDiscoverer reports into a list, which the discovery thread reads
	 * right after findPrinters returns. The finish and error callbacks do nothing, so a failed
	 * discovery looks the same as an empty list.
	 */
	class UsbDiscoveryHandler implements DiscoveryHandler {

	    public List<DiscoveredPrinterUsb> printers;

	    public UsbDiscoveryHandler() {
	        printers = new LinkedList<DiscoveredPrinterUsb>();
	    }

	    public void foundPrinter(DiscoveredPrinter printer) {
	        printers.add((DiscoveredPrinterUsb)printer);
	    }

	    public void discoveryFinished() {

	    }

	    public void discoveryError(String message) {

	    }
	}
	
	/**
	 * Starts the print when permission for the requested device is granted: it sets
	 * hasPermissionToCommunicate, rebuilds the slots and calls printAllSticker on the main thread.
	 * A denial or a missing device does nothing, and only an exception shows the permission popup.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        try{
	        if (ACTION_USB_PERMISSION.equals(action)) {
	            synchronized (this) {
	                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

	                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                    if(device != null){
	                    	hasPermissionToCommunicate = true;
	                    	createSlotData();
	                    	printAllSticker();
	                    }
	                }
	            }
	        }
	        }catch (Exception e) {
	        	cf.showCommonPopup("Alert!","Printing permission is not enable",  "OK");
			 }
	    }
	};

	/**
	 * Clears the job's inputs after a print; both print paths post it to the UI thread. The mode,
	 * the picker's calendar and the from branch stay as they were.
	 */
	public void refreshComponent(){
		etWb.setText("");
		edt_custRef.setText("");
		etTotal.setText("");
		etEnd.setText("");
		etStart.setText("");
		etPin.setText("");
		tvGty.setText("");
		tvTo.setText("");
		tvt_BookingDate.setText("");
	}

	/**
	 * Resets the form for manual entry: the from branch goes back to the login branch, the job
	 * fields are cleared, the date, count, pincode and update button are unlocked, and the mode
	 * spinner replaces the searched mode. It is called when connectivity is lost and by the
	 * offline search.
	 */
	public void offlineComponent(){

		tvt_net.setText("Internet off");
		tvt_net.setTextColor(Color.BLACK);
		tvFrom.setText(brName);
		tvGty.setText("");
		tvTo.setText("");

		tvt_BookingDate.setText("");
		etPin.setText("");

		etStart.setText("");
		etEnd.setText("");
		etTotal.setText("");
		edt_custRef.setText("");

		tvt_BookingDate.setEnabled(true);
		spin.setVisibility(View.VISIBLE);
		tvt_mode.setVisibility(View.GONE);
		etTotal.setEnabled(true);
		etPin.setEnabled(true);
		img_pincode_update.setEnabled(true);

		cm.showPopup("Your device is offline, please fill all details or switch on mobile data.");


	}

	/**
	 * Resets the form for a search: the mode text replaces the spinner and the job fields are
	 * cleared, while the pincode and count fields keep whatever enabled state they had.
	 */
	public void onlineComponent(){

		tvt_net.setText("Internet On");
		tvt_net.setTextColor(Color.BLACK);
		tvt_mode.setVisibility(View.VISIBLE);
		spin.setVisibility(View.GONE);
		tvt_BookingDate.setEnabled(true);
		tvt_BookingDate.setText("");
		edt_custRef.setText("");
		etPin.setText("");
		etTotal.setText("");
		etStart.setText("");
		etEnd.setText("");
		tvTo.setText("");
		tvGty.setText("");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// CONNECTIVITY_CHANGE is a sticky broadcast, so registering here delivers the current
		// state at once. Each onStart therefore clears the form through onlineComponent or
		// offlineComponent.
		IntentFilter i = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(interNetReceiver, i);

	}

	/**
	 * Pairs with the registration in onStart; unregistering a receiver that isn't registered
	 * throws, so the two calls must stay balanced.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(interNetReceiver);

	}
	/**
	 * Treats any connected active network as online, not only mobile data; each broadcast resets
	 * the form through onlineComponent or offlineComponent.
	 */
	public class InterNetReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobile = null;
			// getActiveNetworkInfo returns null when no network is active, and that counts as
			// offline.
			if (conn.getActiveNetworkInfo()!=null && conn.getActiveNetworkInfo().isConnected()) {
				mobile = conn.getActiveNetworkInfo();
			}else {
				mobile = null;
			}

			boolean mobileStatus = (mobile != null) ? true : false;

			if (mobileStatus) {

				netStatus="online";
				Toast.makeText(context , "Internet connected",
						Toast.LENGTH_LONG).show();

				Log.i("NET","Internet connected"+ mobileStatus);
				onlineComponent();

			}else {

				netStatus="offline";
				Toast.makeText(context , "Internet not connected",
						Toast.LENGTH_LONG).show();
				Log.i("NET","Internet not connected"+ mobileStatus);
				offlineComponent();

			}

		}

	}
}
