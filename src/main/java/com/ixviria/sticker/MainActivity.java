/*
 * Runs a sticker printing form that turns a waybill number and a package range into labels sent to
 * a USB label printer, one label per package number. Online, a waybill search fills the form from
 * the server into listGateWay and the print takes its fields from there. Offline, the user fills
 * branch, pincode, booking date and a Surface or AIR type by hand, and gateway and destination are
 * looked up in a local Room pincode table. A print request passes through onClickMethod_Old for
 * validation, then createSlotData, which splits the range into slots of five in the shared list.
 * selfCode then starts onLineMethod or offLineMethod on a worker thread, which records the print
 * and clears the form. InterNetReceiver is registered between onStart and onStop; it tracks
 * connectivity in netStatus and resets the form on each connectivity broadcast.
 */
package com.ixviria.sticker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tscdll.TSCUSBActivity;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.bean.PropelIGateWayDeatilResponseBean;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.GatewayData;
import com.ixviria.sticker.daodto.SlotData;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.orm_room_config.DatabaseClient;
import com.ixviria.sticker.orm_room_config.StickerDatabase;
import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_entity.PincodeEntity;
import com.ixviria.sticker.retrofit.DataCallback;
import com.ixviria.sticker.retrofit.DataGeneric;
import com.ixviria.sticker.retrofit.HttpServiceCaller;
import com.ixviria.sticker.sticker.CommonMethods;
import com.ixviria.sticker.utils.CheckNetworkState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnItemClickListener so that picking a pincode from the autocomplete list runs the
 * same local lookup as leaving the field.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private EditText etTotal, etStart, etEnd, etWb;
    private TextView tv, tvGty, tvFrom, tvTo, tvt_mode;
    private Button generateBtn;
    private Spinner spin;
    private Context ctx;
    private LinearLayout mainLayout;
    private ImageView imgNet, img_pincode_update, imgWb_search;
    private SensorManager sman;
    private Sensor sr;
    /**
     * Registered only between onStart and onStop, so connectivity callbacks reach the form only
     * while the activity is started.
     */
    InterNetReceiver interNetReceiver = new InterNetReceiver();
    /**
     * One printer wrapper is shared by both print paths; each run opens the port before its labels
     * and closes it after them.
     */
    TSCUSBActivity TscUSB = new TSCUSBActivity();
    private UsbManager mUsbManager = null;
    private UsbDevice mUsbDevice = null;
    /**
     * Values are copied out of the form by onClickMethod_Old or filled by the waybill search and
     * pincode lookup. The offline print reads from, to, gty, totalPkt and custRefNo from these
     * fields rather than from the views, so clearing the views later does not change a print
     * already started.
     */
    private String from = "", to = "", gty = "", wb = "", fromRange = "", toRange = "", stickerType = "", totalPkt = "", loginInfo = "", brId = "", brName = "", userName = "", pincode = "", custRefNo = "", destination = "", gateway = "";
    private String[] stickerTypeArr = {"Surface", "AIR"};
    private String conType = "";
    /**
     * Holds "online" or "offline". Only InterNetReceiver changes it, and the generate button reads
     * it to decide whether a 12 or 15 character waybill may print.
     */
    String netStatus = "offline";
    private DbSelectFunctions dsf = null;
    private DbInsertFunctions dif = null;
    /**
     * Gateway rows searched by getGatewayName; filled only by LoadGatewayTask.
     */
    private ArrayList<GatewayData> gtwaList = new ArrayList<GatewayData>();
    private String[] gtwyArr = null;
    private CommonFunctions cf = null;
    /**
     * Slots of at most five package numbers built by createSlotData; the print loops read it on
     * the worker thread.
     */
    private ArrayList<SlotData> list = new ArrayList<SlotData>();
    /**
     * Pincode strings for the autocomplete adapter; set by LoadPincodeData in the background and
     * read in its onPostExecute.
     */
    private String[] pincodeArr = null;
    private List<PincodeEntity> pincodeList = null;
    private String pinCode = "";
    private AutoCompleteTextView etPin;
    private Context context = this;

    private TextView tvt_net, tvt_click, tvt_BookingDate;
    private EditText edt_custRef;

    private DatePickerDialog.OnDateSetListener datePicker;
    /**
     * Holds the chosen booking date. It starts at the current date and keeps the last date set
     * through the picker.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Booking date as dd-MM-yy text, used by the offline print; clearing tvt_BookingDate does not
     * reset this field.
     */
    String bookingDate = "";
    private ProgressDialog pd;


    /**
     * Builds the form and wires its listeners for the pincode field, type spinner, generate
     * button, pincode refresh, booking date and waybill search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.usb_layout_form);

        ctx = this;

        // The database, DAO, helpers and HTTP caller must be assigned before LoadPincodeData
        // starts, because its background step reads pincodeDao.
        stickerDatabase = DatabaseClient.getDatabaseClient(this).getStickerDatabase();
        pincodeDao = stickerDatabase.getPincodeDao();
        dsf = new DbSelectFunctions(this);
        dif = new DbInsertFunctions(this);
        cf = new CommonFunctions(this);
        cm = new CommonMethods(context);
        http = new HttpServiceCaller(context);

        // Only the action is replaced. The USB device extra on the launch intent stays, and both
        // print methods read it back through getIntent().
        getIntent().setAction("android.intent.action.CALL_BUTTON");

        // Until onPostExecute sets the adapter, the pincode field offers no suggestions.
        new LoadPincodeData().execute();

        // A missing key gives an empty string; an empty brName leaves From blank, and
        // onClickMethod_Old then refuses to print with "Enter From Branch".
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        brId = sharedPref.getString("brid", "");
        brName = sharedPref.getString("brname", "");
        userName = sharedPref.getString("user", "");
        edt_custRef = (EditText) findViewById(R.id.edt_custRef);
        tvt_mode = (TextView) findViewById(R.id.tvt_mode);
        tvt_BookingDate = (TextView) findViewById(R.id.tvt_BookingDate);

        tvFrom = (TextView) findViewById(R.id.tvFrom);
        tvFrom.setText(brName);

        tvt_click = (TextView) findViewById(R.id.tvt_click);


        tvGty = (TextView) findViewById(R.id.etGty_usb);
        etTotal = (EditText) findViewById(R.id.etTotalPkt_usb);
        etStart = (EditText) findViewById(R.id.etFromRange_usb);
        etEnd = (EditText) findViewById(R.id.etToRange_usb);
        img_pincode_update = (ImageView) findViewById(R.id.img_pincode_update);
        imgWb_search = (ImageView) findViewById(R.id.imgWb_search);
        tvt_net = (TextView) findViewById(R.id.tvt_net);
        tvTo = (TextView) findViewById(R.id.etTo_usb);
        etPin = (AutoCompleteTextView) findViewById(R.id.etPincode_usb);
        // When the pincode field loses focus, gateway and destination are looked up from the local
        // table. An unknown pincode clears them.
        etPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getPincodeDetails(etPin.getText().toString());
                    tvGty.setText(gateway);
                    tvTo.setText(destination);
                }
            }
        });
        etPin.setOnItemClickListener(this);
        etWb = (EditText) findViewById(R.id.etWb_usb);
        spin = (Spinner) findViewById(R.id.stickerTypeSpin_usb);

        // The spinner selection feeds stickerType, which picks the Surface or Air layout on the
        // offline path and is stored with every print record.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, stickerTypeArr);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Item text is "Surface" or "AIR"; later comparisons ignore case.
                stickerType = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        generateBtn = (Button) findViewById(R.id.generateStickerBtn_usb);
        generateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Propel-I waybills (12 or 15 characters) may only be printed while online
                if ((etWb.getText().toString().length() != 12 && etWb.getText().toString().length() != 15) || !netStatus.equalsIgnoreCase("offline")) {
                    // For example, a 9 character waybill prints in either state, while a 15
                    // character one is refused as long as netStatus is "offline".
                    onClickMethod_Old();
                } else {
                    cm.showPopup("Propel-I waybill offline not allow print.");

                }
            }
        });

        // Refreshing one pincode's gateway needs a network and a six character code; the confirm
        // dialog then calls the single pincode API.
        img_pincode_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckNetworkState.isNetworkAvailable(context)) {
                    pinCode = etPin.getText().toString();
                    if (!pinCode.equalsIgnoreCase("")) {
                        // Any six characters pass this check, while a code of 5 or 7 characters
                        // gets the same toast as an empty field.
                        if (pinCode.length() == 6) {
                            showDialog();
                        } else {
                            cm.showToast("Enter pincode");

                        }
                    } else {
                        cm.showToast("Enter pincode");

                    }
                } else {
                    cm.showPopup("Your device is offline, please fill all details or switch on mobile data.");

                }
            }
        });

        tvt_BookingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show() does not wait for a pick, so the next lines label the field at once with
                // the calendar's current date, and a later pick overwrites it through datePicker.
                // datePicker is assigned further down in onCreate, which finishes before any click
                // is delivered.
                new DatePickerDialog(MainActivity.this, datePicker, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
                bookingDate = sdf.format(myCalendar.getTime());
                tvt_BookingDate.setText(bookingDate);
            }
        });
        datePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The dialog reports a zero-based month, which is what Calendar.MONTH expects.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                updateLabel();
            }
            private void updateLabel() {

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
                bookingDate = sdf.format(myCalendar.getTime());
                tvt_BookingDate.setText(bookingDate);

            }
        };

        // Online, the typed waybill is sent to the server for its details; offline, the form is
        // reset for manual entry instead.
        imgWb_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean conn = CheckNetworkState.isNetworkAvailable(context);
                wb = etWb.getText().toString();
                if (conn) {
                    getPropelIGatewayDetail();

                } else {
                    offlineComponent();
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a popup. Only when
     * every check passes are the values copied into fields, the slot list rebuilt and selfCode
     * called.
     */
    public void onClickMethod_Old() {
        if (etWb.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter Waybill", "OK");
        } else if (etTotal.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter Total Packages", "OK");
        } else if (etStart.getText().toString().equalsIgnoreCase("") && etEnd.getText().toString().equalsIgnoreCase("")) {
            etStart.setText("1");
            etEnd.setText(etTotal.getText().toString());
        } else if (etStart.getText().toString().equalsIgnoreCase("") || etEnd.getText().toString().equalsIgnoreCase("") || Integer.parseInt(etTotal.getText().toString()) < Integer.parseInt(etStart.getText().toString()) || Integer.parseInt(etTotal.getText().toString()) < Integer.parseInt(etEnd.getText().toString()) || Integer.parseInt(etStart.getText().toString()) > Integer.parseInt(etEnd.getText().toString())) {
            cf.showCommonPopup("Alert!", "Please Enter Proper Range,Follow Below Order \n 1. Total_Packet Can't less than Start_Range \n 2. Total_Packet Can't less than to To_Range \n 3. Start_Range Can't greater than to To_Range", "OK");
        } else if (Integer.parseInt(etEnd.getText().toString()) - Integer.parseInt(etStart.getText().toString()) > 100) {
            cf.showCommonPopup("Alert!", "You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
        } else if (tvt_BookingDate.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter Pickup Date", "OK");
        } else if (tvGty.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter Gateway", "OK");
        } else if (tvFrom.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter From Branch", "OK");
        } else if (tvTo.getText().toString().equalsIgnoreCase("")) {
            cf.showCommonPopup("Alert!", "Enter To Branch", "OK");
        } else if (etWb.getText().toString().length() != 8 && etWb.getText().toString().length() != 9 && etWb.getText().toString().length() != 12 && etWb.getText().toString().length() != 15) {
            cf.showCommonPopup("Alert!", "Enter Proper Waybill", "OK");
        } else {
            try {
                custRefNo = edt_custRef.getText().toString();
                from = tvFrom.getText().toString();
                to = tvTo.getText().toString();
                gty = tvGty.getText().toString();
                wb = etWb.getText().toString();
                fromRange = etStart.getText().toString();
                toRange = etEnd.getText().toString();
                totalPkt = etTotal.getText().toString();
                // The slot list is shared with the print threads, so it is cleared and rebuilt
                // here before selfCode starts a new thread.
                list.clear();
                createSlotData(Integer.parseInt(fromRange), Integer.parseInt(toRange));

                // Any parse failure in this block shows the generic popup below instead of
                // printing.
                selfCode(Integer.parseInt(totalPkt), etWb.getText().toString());
            } catch (Exception e) {
                cf.showCommonPopup("Alert!", "App get some wrong information, please provide proper information", "OK");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();


        // The device from a new attach intent stays local to this method. The print methods take
        // theirs from getIntent(), which onNewIntent does not replace with setIntent.
        if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        }
    }

    /**
     * Server rows from the last successful waybill search; only the first row is read. They are
     * not cleared after printing, so the same waybill can print again without a new search.
     */
    List<PropelIGateWayDeatilResponseBean.OutputData> listGateWay;

    /**
     * Chooses the print path from live connectivity, not from netStatus. The online path depends
     * on listGateWay from an earlier waybill search, and it is null if no search has succeeded.
     */
    public void selfCode(int total, final String wbNo) {

        if (CheckNetworkState.isNetworkAvailable(context)) {
            // The online layout hides the type spinner because the mode comes from the server row.
            tvt_mode.setVisibility(View.VISIBLE);
            spin.setVisibility(View.GONE);
            tvt_BookingDate.setEnabled(true);
            // listGateWay is filled only by a successful getPropelIGatewayDetail, so the online
            // print needs a search of this very waybill first.
            if (listGateWay == null || listGateWay.isEmpty() || !wbNo.equalsIgnoreCase(listGateWay.get(0).getWaybillNo())) {
                cm.showPopup("Search the waybill before printing.");
                return;
            }
            // The print loops pause after each label, so they run on a worker thread.
            new Thread(new Runnable() {
                public void run() {
                    onLineMethod(listGateWay);
                }
            }).start();
        } else {
            // The offline branch clears the displayed gateway, destination and booking date before
            // printing. The print uses values already captured in fields, including bookingDate,
            // so these cleared views do not change it.
            tvFrom.setText(brName);
            tvGty.setText("");
            tvTo.setText("");
            tvt_BookingDate.setText("");
            tvt_BookingDate.setEnabled(true);
            spin.setVisibility(View.VISIBLE);
            tvt_mode.setVisibility(View.GONE);
            new Thread(new Runnable() {
                public void run() {
                    offLineMethod(wbNo);
                }
            }).start();
        }


    }

    /**
     * Sends the waybill in wb to the server behind a progress dialog that cannot be cancelled. A
     * success status fills the form from the first returned row, locks the pincode, total and
     * pincode update controls, and leaves the range editable. Any other status clears the form,
     * locks the range and shows the server's message.
     */
    public void getPropelIGatewayDetail() {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("please wait...");
            pd.setCancelable(false);
            pd.show();
            http.callPropelIGateWayDetailApi(wb, new DataCallback() {
                @Override
                public void onSuccess(DataGeneric dgen) {
                    PropelIGateWayDeatilResponseBean pibean = (PropelIGateWayDeatilResponseBean) dgen.getGen();
                    if (pibean.getStatus().equalsIgnoreCase("success")) {
                        pd.dismiss();
                        // Stored for selfCode and onLineMethod; the get(0) calls below need at
                        // least one row.
                        listGateWay = pibean.getData();
                        tvFrom.setText(listGateWay.get(0).getBookingBrName());
                        tvGty.setText(listGateWay.get(0).getGateway());
                        etTotal.setText(listGateWay.get(0).getPkg());
                        tvTo.setText(listGateWay.get(0).getToBranch());
                        etPin.setText(listGateWay.get(0).getPincode());
                        tvt_BookingDate.setText(listGateWay.get(0).getPickupDate());
                        // The date comes from the server, and disabling the picker keeps it fixed
                        // for this waybill.
                        tvt_BookingDate.setEnabled(false);
                        tvt_mode.setText(listGateWay.get(0).getModes());
                        from = listGateWay.get(0).getBookingBrName();
                        to = listGateWay.get(0).getToBranch();
                        gty = listGateWay.get(0).getGateway();
                        spin.setVisibility(View.GONE);
                        etPin.setEnabled(false);
                        etTotal.setEnabled(false);
                        img_pincode_update.setEnabled(false);
                        tvt_mode.setVisibility(View.VISIBLE);
                        etStart.setEnabled(true);
                        etEnd.setEnabled(true);
                    } else {
                        spin.setVisibility(View.GONE);
                        tvt_mode.setVisibility(View.VISIBLE);
                        tvt_BookingDate.setEnabled(false);
                        etTotal.setEnabled(false);
                        img_pincode_update.setEnabled(false);
                        etPin.setEnabled(false);
                        // With the range disabled and cleared, onClickMethod_Old cannot pass until
                        // a reset re-enables these fields.
                        etStart.setEnabled(false);
                        etEnd.setEnabled(false);
                        tvt_BookingDate.setText("");
                        etTotal.setText("");
                        etStart.setText("");
                        etEnd.setText("");
                        tvTo.setText("");
                        tvGty.setText("");
                        pd.dismiss();
                        cm.showPopup(pibean.getMsg());
                    }
                }
            });

        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Prints on a worker thread from the first server row. For each package number in the slot
     * list, it builds a Surface or Air label string and sends it to the printer, waiting one
     * second after each. It then records the print and clears the form on the UI thread. Any
     * exception, from the port or elsewhere, shows the printer popup.
     */
    public void onLineMethod(List<PropelIGateWayDeatilResponseBean.OutputData> listGateWay) {

        try {
            Date dt = new Date();
            // Time uses a 12-hour clock with an AM/PM marker and is taken when printing starts;
            // offLineMethod takes it after the labels instead.
            String entryTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a").format(dt);
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // The device comes from the launch intent, which onNewIntent does not replace.
            mUsbDevice = (UsbDevice) this.getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
            TscUSB.openport(mUsbManager, mUsbDevice);
            // At most 20 slots of five are allowed, which is about 100 stickers, roughly matching
            // the 100-sticker check in onClickMethod_Old.
            if (list.size() < 21) {
                String pr = "";
                for (SlotData slot : list) {
                    // Slot ends are inclusive, so slots (1,5) and (6,7) send seven labels. At one
                    // second each, 100 labels take about 100 seconds.
                    for (int i = slot.getStart(); i <= slot.getEnd(); i++) {
                        // Only the server modes Surface and Air, matched ignoring case, build a
                        // label string.
                        if (listGateWay.get(0).getModes().equalsIgnoreCase("Surface")) {
                            // The barcode text is the waybill followed by cf.getProperPacket of
                            // the package number.
                            pr = PrnCodePropel_i.propeli_stickerPrnSurface_New(listGateWay.get(0).getBookingBrName(), listGateWay.get(0).getWaybillNo(), listGateWay.get(0).getPickupDate(), i + "", listGateWay.get(0).getPkg(), listGateWay.get(0).getEwayblFlag(), listGateWay.get(0).getToBranch(), listGateWay.get(0).getPincode(), listGateWay.get(0).getModes(), listGateWay.get(0).getPkg(), "", "", wb + cf.getProperPacket(i + ""), "", custRefNo, listGateWay.get(0).gateway);
                        }
                        if (listGateWay.get(0).getModes().equalsIgnoreCase("Air")) {
                            pr = PrnCodePropel_i.propeli_stickerPrnAir_New(listGateWay.get(0).getBookingBrName(), listGateWay.get(0).getWaybillNo(), listGateWay.get(0).getPickupDate(), i + "", listGateWay.get(0).getPkg(), listGateWay.get(0).getEwayblFlag(), listGateWay.get(0).getToBranch(), listGateWay.get(0).getPincode(), listGateWay.get(0).getModes(), listGateWay.get(0).getPkg(), "", "", wb + cf.getProperPacket(i + ""), "", custRefNo, listGateWay.get(0).gateway);
                        }
                        TscUSB.sendcommand(pr);
                        Thread.sleep(1000);
                    }
                }
                dif.openDb();
                // The record keeps the typed range rather than a count of labels sent, and marks
                // it with the flag "yes".
                dif.saveStickerPrintDetails(brId, brName, wb, fromRange, toRange, stickerType, entryTime, "yes");
                dif.closeDb();

                TscUSB.closeport();
                // View changes must run on the UI thread, so the reset is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshComponent();
                    }
                });
            } else {
                cf.showCommonPopup("Alert!", "You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
            }
        } catch (Exception e) {
            cf.showCommonPopup("Alert!", " No printer connection found, please connect printer properly or turn is off/on again....", "OK");
        }

    }

    /**
     * Offline counterpart of onLineMethod. Sticker fields come from the values captured in
     * onClickMethod_Old and from the spinner's stickerType, not from the server.
     */
    public void offLineMethod(String wbNo) {
        try {
            // pinCode is read from the view on this worker thread; the offline branch of selfCode
            // does not clear etPin, so it still holds the typed code.
            pinCode = etPin.getText().toString();
            mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            mUsbDevice = (UsbDevice) this.getIntent().getParcelableExtra(UsbManager.EXTRA_DEVICE);
            TscUSB.openport(mUsbManager, mUsbDevice);
            if (list.size() < 21) {
                String pr = "";

                for (SlotData slot : list) {
                    for (int i = slot.getStart(); i <= slot.getEnd(); i++) {
                        // stickerType comes from the spinner as "Surface" or "AIR", and comparing
                        // ignoring case lets "AIR" match "Air".
                        if (stickerType.equalsIgnoreCase("Surface")) {
                            // totalPkt fills both package count arguments, and the argument that
                            // online takes from getEwayblFlag is empty here.
                            pr = PrnCodePropel_i.propeli_stickerPrnSurface_New(from, wbNo, bookingDate, i + "", totalPkt, "", to, pinCode, stickerType, totalPkt, "", "", wbNo + cf.getProperPacket(i + ""), "", custRefNo, gty);
                        }
                        if (stickerType.equalsIgnoreCase("Air")) {
                            pr = PrnCodePropel_i.propeli_stickerPrnAir_New(from, wbNo, bookingDate, i + "", totalPkt, "", to, pinCode, stickerType, totalPkt, "", "", wbNo + cf.getProperPacket(i + ""), "", custRefNo, gty);
                        }


                        TscUSB.sendcommand(pr);
                        Thread.sleep(1000);
                    }
                }
                // The entry time is taken after the labels were sent, unlike onLineMethod.
                Date dt = new Date();
                String entryTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a").format(dt);
                dif.openDb();
                dif.saveStickerPrintDetails(brId, brName, wbNo, fromRange, toRange, stickerType, entryTime, "yes");
                dif.closeDb();

                TscUSB.closeport();
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshComponent();
                    }
                });
            } else {
                cf.showCommonPopup("Alert!", "You can not print more than 100 sticker at a time, please change 'TO RANGE' of sticker...", "OK");
            }
        } catch (Exception e) {
            cf.showCommonPopup("Alert!", " No printer connection found, please connect printer properly or turn is off/on again....", "OK");
        }

    }

    /**
     * Pads a number string on the left with zeros to four characters, so "7" becomes "0007" and
     * "42" becomes "0042". A string of four or more characters comes back as given, so "12345"
     * stays five characters, and an empty string comes back empty.
     */
    public String getProperPacket(String rangeNo) {
        String pro = "";
        try {
            String temp = rangeNo;

            if (temp.length() == 1) {
                temp = "000" + temp;
            } else if (temp.length() == 2) {
                temp = "00" + temp;
            } else if (temp.length() == 3) {
                temp = "0" + temp;
            } else if (temp.length() == 4) {
            }

            pro = temp;

        } catch (Exception e) {
            cf.showCommonPopup("Alert!", "Proper Packet Conversion Error", "OK");
        }
        return pro;

    }

    /**
     * Splits the inclusive range f to t into slots of five and appends them to list, which the
     * caller clears first. For example, with f 3 and t 14: start is 2 and end 7; pass one adds
     * (3,7), pass two adds (8,12), and pass three sees end 17 above 14 and adds (13,14). When f
     * equals t, one slot (f,f) is added; when f is above t, none are.
     */
    public void createSlotData(int f, int t) {
        // start begins one below f because each pass adds one before using it.
        int start = f - 1, end = f + 4;

        while (start < t) {
            start = start + 1;
            try {
                if (end <= t) {
                    list.add(new SlotData(start, end));
                    start = end;
                    end = end + 5;
                } else {
                    // The last slot is cut short at t and the loop ends here. When t - f + 1 is an
                    // exact multiple of five, start reaches t after the last full slot and the
                    // while condition ends the loop without adding an empty slot.
                    list.add(new SlotData(start, t));
                    break;
                }
            } catch (Exception e) {
                cf.showCommonPopup("Alert!", "Data Slot Conversion Error", "OK");
                break;
            }
        }
    }

    /**
     * Finds gateway rows whose name matches the code, ignoring case, and returns the Surface or
     * AIR gateway for the sticker type. All rows are scanned, so with duplicates the last match
     * wins. No match, or a type that is neither, returns an empty string.
     */
    public String getGatewayName(String gatewayCode, String stickerType) {
        String gtyName = "";

        try {
            for (GatewayData gd : gtwaList) {
                if (gd.getName().equalsIgnoreCase(gatewayCode)) {
                    if (stickerType.equalsIgnoreCase("Surface")) {
                        gtyName = gd.getSurfaceGty();
                    } else if (stickerType.equalsIgnoreCase("AIR")) {
                        gtyName = gd.getAirGty();
                    }
                }
            }
        } catch (Exception e) {
            cf.showCommonPopup("Alert!", "Gateway name conversion error...", "OK");
        }

        return gtyName;
    }

    public void goback(View v) {
        finish();
    }

    public void logout(View v) {
        cf.logout();
    }

    private CommonMethods cm;
    private PincodeDao pincodeDao;

    public StickerDatabase stickerDatabase;
    private HttpServiceCaller http;


    /**
     * Asks the user to confirm refreshing the typed pincode from the server. Because setCancelable
     * is false, back and outside touches are ignored and only the two buttons close the dialog.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pincode_update_popup);
        TextView ok = (TextView) dialog.findViewById(R.id.tvt_ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.tvt_cancel);
        TextView tvt_pincode = (TextView) dialog.findViewById(R.id.tvt_pincode);
        tvt_pincode.setText("Update latest gateway of this pincode-" + pinCode + "?");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the code in the pinCode field, which callSinglePincodeApi sends and uses
                // for the local lookup.
                pinCode = etPin.getText().toString();

                callSinglePincodeApi(pinCode);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
        Window window = dialog.getWindow();
        // Setting the layout after show() makes the dialog span the screen width, with a height
        // that fits its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The request and the local lookup use the field MainActivity.this.pinCode rather than the
     * parameter; the only caller passes the same value. Only the first returned entity is used,
     * and an empty or missing list just closes the progress dialog.
     */
    public void callSinglePincodeApi(String pinCode) {
        try {
            pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("please wait...");
            pd.setCancelable(false);
            pd.show();

            http.callSinglePincodeUpdateApi(MainActivity.this.pinCode, new DataCallback() {
                @Override
                public void onSuccess(DataGeneric dgen) {
                    PincodeListBean bean = (PincodeListBean) dgen.getGen();
                    List<PincodeEntity> list = bean.getPincodes();
                    if (list != null && !list.isEmpty()) {
                        pd.dismiss();
                        // A pincode that is missing locally is saved as the server sends it.
                        PincodeEntity pe = pincodeDao.getPincodeEntity(MainActivity.this.pinCode);
                        if (pe == null) {
                            pincodeDao.save(list.get(0));
                        } else {
                            pe.setDestination(list.get(0).getDestination());
                            pe.setGateway(list.get(0).getGateway());
                            // For a known code, only destination and gateway are copied and the
                            // local row keeps its other values.
                            pincodeDao.update(pe);
                        }
                        cm.showToast("Update pincode");
                        tvGty.setText("");
                        tvTo.setText("");
                        etPin.setText("");
                        // The form is cleared and the suggestions are reloaded, so the
                        // autocomplete list includes a code saved just now.
                        new LoadPincodeData().execute();
                    } else {
                        pd.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Fills gateway and destination from the local pincode table. An unknown code clears them.
     */
    public void getPincodeDetails(String code) {
        try {
            // If the lookup gives null, the next line throws and the catch clears both values and
            // their views.
            PincodeEntity pene = pincodeDao.getPincodeEntity(code);
            destination = pene.getDestination();
            gateway = pene.getGateway();
            tvGty.setText(gateway);
            tvTo.setText(destination);
        } catch (Exception e) {
            e.printStackTrace();
            destination = "";
            gateway = "";
            tvGty.setText(gateway);
            tvTo.setText(destination);
        }
    }

    /**
     * Runs after the chosen suggestion is written into the field, so the lookup uses the picked
     * code.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        getPincodeDetails(etPin.getText().toString());
    }

    /**
     * Resets the form for server-filled printing: it shows the mode text, hides the type spinner
     * and clears every entry except the waybill and From. Controls disabled by an earlier search
     * stay disabled.
     */
    public void onlineComponent() {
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

    /**
     * Resets the form for manual entry. From goes back to the branch name, and the type spinner
     * replaces the mode text. The total, pincode and pincode update controls are enabled again
     * after a search may have locked them, while the range fields keep their enabled state.
     */
    public void offlineComponent() {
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
     * Reads all pincodes from the Room table on a background thread behind a progress dialog, then
     * attaches them to the pincode field as suggestions. It runs once from onCreate and again
     * after each single pincode update.
     */
    public class LoadPincodeData extends AsyncTask {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setTitle("Alert!");
            pd.setMessage("Loading pincode list, please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            dsf = new DbSelectFunctions(context);
            dsf.openDb();
            // pincodeList keeps full rows, while only the codes from getOnlyPincodes feed the
            // suggestions.
            pincodeList = pincodeDao.getAll();
            List<String> listS = pincodeDao.getOnlyPincodes();
            // The array is sized to the list, so toArray fills it in place.
            pincodeArr = new String[listS.size()];
            listS.toArray(pincodeArr);
            dsf.closeDb();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // An empty table gives no adapter, and the popup asks for a new download.
                if (pincodeArr.length > 0) {
                    ArrayAdapter adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, pincodeArr);
                    etPin.setAdapter(adapter);
                    // Suggestions appear once three characters are typed.
                    etPin.setThreshold(3);
                } else {
                    cf.showCommonPopup("Alert!", "There is some error found in gateway list, please download gateway list again...", "OK");
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads gateway rows from the local database through dsf in the background into gtwyArr and
     * gtwaList. Columns are read by index 1 to 7, skipping column 0. gtwaList is only appended to
     * here, so each run adds the rows again.
     */
    public class LoadGatewayTask extends AsyncTask {
        ProgressDialog pd = null;
        String error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setTitle("Alert!");
            pd.setMessage("Loading gateway list from device, please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                dsf.openDb();
                Cursor cGList = dsf.loadGatewayDetails();
                if (cGList != null) {
                    if (cGList.moveToFirst()) {
                        // gtwyArr is sized from the row count before the loop, so i stays in
                        // range.
                        gtwyArr = new String[cGList.getCount()];
                        int i = 0;
                        do {
                            String id = cGList.getString(1);
                            String name = cGList.getString(2);
                            gtwyArr[i] = name;
                            String surfaceBrId = cGList.getString(3);
                            String surfaceGty = cGList.getString(4);
                            String airBrId = cGList.getString(5);
                            String airGty = cGList.getString(6);
                            String crdt = cGList.getString(7);
                            gtwaList.add(new GatewayData(id, name, surfaceBrId, surfaceGty, airBrId, airGty, crdt));
                            i++;
                        } while (cGList.moveToNext());
                    }
                }
                dsf.closeDb();
            } catch (Exception e) {
                cf.showCommonPopup("Alert!", "Problem to load gateway list...", "OK");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The error toast is shown only while the progress dialog is still up.
            if (pd.isShowing()) {
                pd.dismiss();
                if (!error.equalsIgnoreCase("")) {
                    Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A connected active network sets netStatus to "online" and resets the form for online use;
     * anything else sets "offline" and resets it for manual entry. Each broadcast clears the form,
     * including entries being typed.
     */
    public class InterNetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean isConnected = false;
            // No active network counts as not connected.
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected())
                isConnected = true;

            if (isConnected) {
                netStatus = "online";
                Toast.makeText(context, "Internet connected", Toast.LENGTH_LONG).show();
                Log.i("NET", "Internet connected" + isConnected);
                onlineComponent();
            } else {
                netStatus = "offline";
                Toast.makeText(context, "Internet not connected", Toast.LENGTH_LONG).show();
                Log.i("NET", "Internet not connected" + isConnected);
                offlineComponent();

            }

        }

    }

    /**
     * Paired with onStop, so the receiver is registered only while the activity is started and
     * each unregister matches a register.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(interNetReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(interNetReceiver);
    }

    /**
     * Clears the form after a print, including the waybill. It leaves From, the type spinner,
     * enabled states and listGateWay as they are.
     */
    public void refreshComponent() {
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
}
