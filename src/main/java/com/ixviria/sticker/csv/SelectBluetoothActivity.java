/*
 * Lets the user pick a Bluetooth printer and then opens the screen that prints to it. At start,
 * saved devices are loaded from the database into list and deviceNames, and the picker dialog
 * opens at once if any exist. Tapping the Bluetooth icon runs a background task that starts
 * discovery and waits ten seconds while myReceiver adds found devices to the same collections,
 * then reopens the picker. Choosing a name looks up its MAC, shows both on the device button and
 * saves the pair unless the database already reports it. The next button routes by device name to
 * one of two printing activities, passing the MAC as the "mac" extra.
 */
package com.ixviria.sticker.csv;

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
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.BlueToothData;
import com.ixviria.sticker.daodto.DeviceDetails;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.zebra.SendFileDemoNew;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectBluetoothActivity extends AppCompatActivity {
    /**
     * list holds every name and MAC pair found; deviceNames holds each name only once and feeds the
     * picker dialog.
     */
    private ArrayList <DeviceDetails> list=new ArrayList<DeviceDetails>();
    private ArrayList <String> deviceNames=new ArrayList<String>();
    /**
     * Null on hardware without Bluetooth; the toast below warns, and the isEnabled call after it
     * throws, so the rest of the setup is skipped.
     */
    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private static final int REQUEST_DISCOVERABLE_BT = 0;
    /**
     * Array copy of deviceNames built by refreshAdapter. It stays null until the first refresh,
     * and the picker indexes into it.
     */
    private String [] data=null;
    private AlertDialog.Builder builder=null;
    private Button deviceBtn;
    private ImageView iv;
    private Button nextBtn;
    /**
     * Set only by a choice in the picker. The empty string is what the next button treats as no
     * printer selected.
     */
    private String deviceName="";
    private String macAddress="";
    private Switch btOnOff;
    private CommonFunctions cf=null;
    private DbSelectFunctions dbfs=null;
    private ArrayList<BlueToothData> btdList=new ArrayList<BlueToothData>();
    /**
     * Keeps myReceiver from being registered twice and tells onDestroy whether there is anything
     * to unregister.
     */
    private boolean isReceiverRegistered=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bluetooth);
        // All setup sits in one try block, so the first exception ends the setup there and is only
        // printed.
        try{

            ImageView ivBack=(ImageView)findViewById(R.id.back);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });


            ImageView ivLogout=(ImageView)findViewById(R.id.logout);
            ivLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cf is assigned a few lines below, and clicks only arrive after onCreate
                    // returns, so it is set by then.
                    cf.logout();
                }
            });

            cf=new CommonFunctions(this);
            dbfs=new DbSelectFunctions(this);

            if(mBluetoothAdapter==null){
                Toast.makeText(SelectBluetoothActivity.this,"Device Not Supported",Toast.LENGTH_SHORT).show();
            }

            // The switch takes the adapter's current state before its listener is attached, so
            // this initial setChecked does not call enable or disable.
            btOnOff=(Switch)findViewById(R.id.switchBlueTooth);

            Toast.makeText(SelectBluetoothActivity.this,""+mBluetoothAdapter.isEnabled(),Toast.LENGTH_SHORT).show();


            if(mBluetoothAdapter.isEnabled()){
                btOnOff.setChecked(true);
            }else{
                btOnOff.setChecked(false);
            }

            btOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean  isChecked) {
                    if(isChecked){
                        makeBluetooth_On();
                    }else{
                        makeBluetooth_Off();
                    }
                }
            });


            iv=(ImageView)findViewById(R.id.btiv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A search starts only while Bluetooth is on; otherwise a popup asks the user
                    // to turn it on.
                    if(mBluetoothAdapter.isEnabled()){
                        new BlueToothDeviceTask().execute();
                    }else{
                        cf.showCommonPopup("Bluetooth is off"," The device bluetooth is off, Please turn on,","OK");
                    }
                }
            });

            deviceBtn=(Button)findViewById(R.id.selectBlueTooth);
            nextBtn=(Button)findViewById(R.id.generateStickerBtn);

            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks in order: Bluetooth is on, then a device was chosen. A name equal to
                    // "SATO WS4", ignoring case, opens StickerByBluetoothActivity, and any other
                    // name opens SendFileDemoNew.
                    if(mBluetoothAdapter.isEnabled()){
                        if(!deviceName.equalsIgnoreCase("")){
                            Intent i=null;
                            if(deviceName.equalsIgnoreCase("SATO WS4")){
                                i=new Intent(SelectBluetoothActivity.this, StickerByBluetoothActivity.class);
                            }else{
                                i=new Intent(SelectBluetoothActivity.this, SendFileDemoNew.class);
                            }
                            i.putExtra("mac",macAddress);
                            startActivity(i);
                        }else{
                            cf.showCommonPopup("Alert!","Printer not selected, Please click on bluetooth icon to search printer","Back");
                        }
                    }else{
                        cf.showCommonPopup("Alert!","Please turn on mobile bluetooth","Back");
                    }

                }
            });

            // Runs last, so the saved devices sit first in list before any search adds to it. When
            // any are saved, it also opens the picker right away.
            loadSavedBluetoothDevice();

        }catch(Exception e){
            e.printStackTrace();
        }

        // Placed outside the try and checked against null, so it still runs when setup failed
        // partway. It sends the system discoverability request only when Bluetooth is off, and
        // that request also asks the user to turn Bluetooth on.
        if(mBluetoothAdapter!=null && !mBluetoothAdapter.isEnabled()){
            makeDeviceDiscoverable();
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag decides whether to cancel discovery and unregister.
        if(isReceiverRegistered){
            mBluetoothAdapter.cancelDiscovery();
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * Enables the adapter only when it is off. Any exception from the call is printed and the
     * switch is left as the user set it.
     */
    private void makeBluetooth_On(){
        try{
            if(!mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.enable();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void makeBluetooth_Off(){
        try{

            if(mBluetoothAdapter.isEnabled()){
                mBluetoothAdapter.disable();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from the worker thread of BlueToothDeviceTask. startDiscovery returns at once, and
     * results arrive later as ACTION_FOUND broadcasts to myReceiver.
     */
    private void getAvailableDevices(){

        try{
            IntentFilter filter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // Registered on the first search only; onDestroy unregisters it.
            if(!isReceiverRegistered){
                registerReceiver(myReceiver, filter);
                isReceiverRegistered=true;
            }
            mBluetoothAdapter.startDiscovery();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Collects each discovered device. A device is added to list only when no equal DeviceDetails
     * is already there; its name goes into deviceNames only when it has one and that name isn't listed
     * yet.
     */
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg=null;
            try{
                msg=Message.obtain();
                String action=intent.getAction();

                if(BluetoothDevice.ACTION_FOUND.equals(action)){
                    Toast.makeText(context,"ACTION_FOUND",Toast.LENGTH_SHORT).show();
                    BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Toast.makeText(SelectBluetoothActivity.this,device.getName()+"\n"+device.getAddress(),Toast.LENGTH_SHORT).show();
                    // A device without a name is still stored in list, but it never reaches
                    // deviceNames and so never appears in the picker.
                    String dName=device.getName();
                    String dmac=device.getAddress();
                    DeviceDetails dd=new DeviceDetails(dName,dmac);
                    if(!isAlreadyAdded(dd)){
                        list.add(dd);
                        if(dName!=null && !deviceNames.contains(dName)){
                            deviceNames.add(dName);
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    };



    private void makeDeviceDiscoverable(){

        try{
            Intent i=new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            startActivityForResult(i,REQUEST_DISCOVERABLE_BT);
        }catch(Exception e ){
            e.printStackTrace();
        }


    }


    /**
     * Linear scan of list using DeviceDetails.equals. It returns false for an empty list or when
     * the scan throws.
     */
    private boolean isAlreadyAdded(DeviceDetails d){
        boolean isAdded=false;
        try{
            if(list.size()>0){
                for (DeviceDetails deviceDetails : list) {
                    if (deviceDetails.equals(d)) {
                        isAdded = true;
                        break;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isAdded;
    }


    /**
     * Copies deviceNames into the data array the dialog shows, then opens the dialog. It must run before
     * any click reads data[which].
     */
    private void refreshAdapter(){
        try{
            data=new String[deviceNames.size()];
            data=deviceNames.toArray(data);
            showPopupWithDevice();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call from the current data array. The items are fixed when the
     * dialog is shown, so names found later need another refresh to appear.
     */
    public void showPopupWithDevice(){

        try{

            builder=new AlertDialog.Builder(SelectBluetoothActivity.this);

            builder.setTitle(R.string.selectbtdevice)
                    .setItems(data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Toast.makeText(SelectBluetoothActivity.this," "+data[which],Toast.LENGTH_SHORT).show();
                            // The chosen name is kept, and its MAC comes from a name lookup in
                            // list, so the pair shown on the button is what the next button passes
                            // on.
                            deviceName=data[which];

                            macAddress=getMacAddress(data[which]);
                            deviceBtn.setText(deviceName+" \n"+macAddress);

                            // A pair is written to the database only when isAlreadySaved reports
                            // false.
                            if(!isAlreadySaved(deviceName,macAddress)){
                                saveBluetoothDeviceInfo(deviceName,macAddress,deviceName);
                            }

                            final Intent intent=getIntent();
                            getDetailsFromIntent(intent);



                        }

                    });
            builder.create();
            builder.show();


        }catch(Exception e){
            e.printStackTrace();
        }


    }

    public void getDetailsFromIntent(Intent i){

    }




    /**
     * Returns the MAC of the first entry in list whose name matches, ignoring case, or an empty
     * string when none matches. Example: a saved printer P and a later-discovered device also
     * named P are both in list, but the picker shows P once, and the saved one comes first, so its
     * MAC is returned.
     */
    public String getMacAddress(String deviceNameIn){
        String getMac="";
        try{
            for(DeviceDetails i:list){
                if(deviceNameIn.equalsIgnoreCase(i.getName())){
                    getMac=i.getMacAddress();
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return getMac;
    }

    /**
     * Shows a progress dialog the user cannot cancel and starts discovery on the worker thread.
     * After the wait it dismisses the dialog on the main thread and opens the picker with whatever
     * names were collected.
     */
    public class BlueToothDeviceTask extends AsyncTask{

        ProgressDialog pd=null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd=new ProgressDialog(SelectBluetoothActivity.this);
            pd.setTitle("Searching...");
            pd.setCancelable(false);
            pd.show();


        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getAvailableDevices();
            try{
                // Ten seconds of collecting. Devices reported after this still land in deviceNames
                // and appear the next time the picker opens.
                Thread.sleep(10000);
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if(pd.isShowing()){
                pd.dismiss();
            }

            refreshAdapter();

        }
    }



    /**
     * Clears both collections first, so after this call they hold only the database rows. Cursor
     * column 1 is used as the name and column 2 as the MAC.
     */
    public void loadSavedBluetoothDevice(){
        try{

            dbfs.openDb();

            deviceNames.clear();
            list.clear();

            Cursor c=dbfs.getSavedBluetoothDevice();

            // A null or empty cursor leaves the collections empty and opens no picker.
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                do{
                    btdList.add(new BlueToothData(c.getInt(0),c.getString(1),c.getString(2),
                            c.getString(3),c.getString(4)));

                    list.add(new DeviceDetails(c.getString(1),c.getString(2)));
                    if(!deviceNames.contains(c.getString(1))){
                        deviceNames.add(c.getString(1));
                    }

                }while(c.moveToNext());
                refreshAdapter();
            }



            dbfs.closeDb();


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens its own insert helper, shows the result of the save in a toast, and closes the helper
     * again.
     */
    public void saveBluetoothDeviceInfo(String deviceName,String macAddress,String tag){
        try{

            DbInsertFunctions dbi=new DbInsertFunctions(this);
            dbi.openDb();

            Toast.makeText(this,"Save :"+dbi.saveSelectedDevice(deviceName,macAddress,deviceName),Toast.LENGTH_SHORT).show();

            dbi.closeDb();


        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a separate select helper for the name and MAC pair. A non-null cursor with a first row
     * gives true. An empty cursor makes getString throw before isSaved is set, so it reads as not
     * saved, and a null cursor or any other exception also gives false.
     */
    public boolean isAlreadySaved(String deviceName,String mac){
        boolean isSaved=false;
        try{

            String getName="";

            DbSelectFunctions dbf=new DbSelectFunctions(this);
            dbf.openDb();

            Cursor c=dbf.isAlreadySaved(deviceName,mac);

            if(c!=null){
                c.moveToFirst();
                getName=c.getString(1);
                isSaved=true;
            }

            dbf.closeDb();


        }catch(Exception e){
            e.printStackTrace();
        }

        return isSaved;

    }
}
