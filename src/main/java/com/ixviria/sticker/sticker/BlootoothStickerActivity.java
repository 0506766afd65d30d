/*
 * Collects the details for a parcel sticker: a pincode, waybill, package range and sticker type
 * for the branch named in the starting intent. It fills the destination and gateway labels from a
 * pincode list that LoadPincodeData reads from the Room database in the background. It checks the
 * inputs and hands everything as extras to a Bluetooth or USB print screen. The update icon asks
 * the server for one pincode, writes the answer into both the pincodedtls table and the Room
 * table, then reloads the list. The shared fields pincodeList, pincodeArr and pinCode link the
 * listeners, the lookup and the background task.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.sticker.R;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.GatewayData;
import com.ixviria.sticker.daodto.PincodeData;
import com.ixviria.sticker.db.DbHelper;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.orm_room_config.DatabaseClient;
import com.ixviria.sticker.orm_room_config.StickerDatabase;
import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_entity.PincodeEntity;
import com.ixviria.sticker.retrofit.DataCallback;
import com.ixviria.sticker.retrofit.DataGeneric;
import com.ixviria.sticker.retrofit.HttpServiceCaller;

import java.util.ArrayList;
import java.util.List;

public class BlootoothStickerActivity extends Activity implements AdapterView.OnItemClickListener {


    private ImageView img_pincode_update;
    private LinearLayout mainLayout;
    private TextView tvFrom, tvGty, tvTo;
    private Button generateBtn;
    private EditText etWb, etFromRange, etToRange, etTotal;
    private AutoCompleteTextView actvPin;
    private Spinner spin;
    private String[] stickerTypeArr={"Surface","AIR"};
    /**
     * stickerType holds whichever label the spinner last reported; conType decides which print
     * screen is opened; destination and gateway hold the last pincode match.
     */
    private String stickerType="",conType="",destination = "", gateway = "", pinCode = "";

    private DbSelectFunctions dsf = null;
    private ArrayList<GatewayData> gtwaList = new ArrayList<GatewayData>();
    private String[] gtwyArr = null;
    private CommonFunctions cf = null;
    private String[] pincodeArr=null;
    /**
     * Stays null until LoadPincodeData finishes; getPincodeDetails reads it.
     */
    private List<PincodeEntity> pincodeList=null;
    private ProgressDialog pd=null;
    public StickerDatabase stickerDatabase;
    private PincodeDao pincodeDao;
    private CommonMethods cm=null;
    private Context ctx=this;
    private HttpServiceCaller http=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_layout);


        ctx=this;
        // The Room database and DAO must be ready before LoadPincodeData runs further down,
        // because its background step reads through pincodeDao.
        stickerDatabase = DatabaseClient.getDatabaseClient(BlootoothStickerActivity.this).getStickerDatabase();
        pincodeDao = stickerDatabase.getPincodeDao();

        //************ back button ************///
        ImageView ivBack = (ImageView) findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //************ logout button ************///
        ImageView ivLogout = (ImageView) findViewById(R.id.logout);
        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cf.logout();
            }
        });


        dsf = new DbSelectFunctions(this);
        cf = new CommonFunctions(this);
        cm=new CommonMethods(this);
        http = new HttpServiceCaller(this);

        //************ intent values from the calling app ************///
        Intent i = getIntent();
        i.getStringExtra("brid");

        //************ branch name ************///
        String brname = i.getStringExtra("brname");

        i.getStringExtra("user");

        //****** connection type: "bt" for bluetooth, "usb" for usb ******///
        conType=i.getStringExtra("contype");

        try {
            LoadPincodeData lpd=new LoadPincodeData();
            lpd.execute();
        } catch (Exception e) {
            Log.i("error",""+e.toString());
        }

        //************ from ************///
        tvFrom = (TextView) findViewById(R.id.tvFrom);
        // The starting intent is expected to carry a brname extra, since toUpperCase is called on
        // it directly.
        tvFrom.setText(brname.toUpperCase());

        //************ via ************///
        tvGty = (TextView) findViewById(R.id.tvGty);

        //************ to ************///
        tvTo = (TextView) findViewById(R.id.tvTo);

        //************ pincode updation img ************///
        img_pincode_update=(ImageView) findViewById(R.id.img_pincode_update);

        actvPin = (AutoCompleteTextView) findViewById(R.id.etPincode);
        actvPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus){
                  pinCode=actvPin.getText().toString();
                  // The lookup runs only when the field gains focus with exactly six characters,
                  // for example "110001"; a shorter or longer entry leaves the labels as they
                  // were.
                  if(pinCode.length()==6){
                      getPincodeDetails(actvPin.getText().toString());
                  }
              }
            }
        });
        // Choosing a suggestion from the dropdown sends the full field text to the same lookup
        // through onItemClick.
        actvPin.setOnItemClickListener(this);

        //************ wb ************///
        etWb = (EditText) findViewById(R.id.etWb);

        //************ total pkt ************///
        etTotal = (EditText) findViewById(R.id.etTotalPkt);

        //************ from range ************///
        etFromRange = (EditText) findViewById(R.id.etFromRange);

        //************ to range ************///
        etToRange = (EditText) findViewById(R.id.etToRange);

        //************ sticker types spinner ************///
        spin=(Spinner) findViewById(R.id.stickerTypeSpin);
        // The two spinner labels, "Surface" and "AIR", are the same strings that getGatewayName
        // compares against.
        spin.setAdapter(new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,stickerTypeArr));
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stickerType=parent.getItemAtPosition(position).toString();
                Toast.makeText(BlootoothStickerActivity.this,stickerType,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //************ generate sticker button ************///
        generateBtn = (Button) findViewById(R.id.generateStickerBtn);
        generateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




               // These values are read as text, and parsed as integers only after the empty checks
               // below have passed.
               String t_frm=etFromRange.getText().toString();
               String t_to=etToRange.getText().toString();
               String pkg_total=etTotal.getText().toString();


               // The checks run in order and stop at the first failure, so only one popup appears
               // per tap.
               if( actvPin.getText().toString().equalsIgnoreCase("")){
                    cf.showCommonPopup("Alert!","Enter pincode","OK");
               }
               else if( etWb.getText().toString().equalsIgnoreCase("")){
                   cf.showCommonPopup("Alert!","Enter waybill","OK");
               }
               else if( etTotal.getText().toString().equalsIgnoreCase("")){
                   cf.showCommonPopup("Alert!","Enter total package","OK");
               }
               else if( etFromRange.getText().toString().equalsIgnoreCase("") ){
                   cf.showCommonPopup("Alert!","Enter from range","OK");
               }
               else if( etToRange.getText().toString().equalsIgnoreCase("") ){
                   cf.showCommonPopup("Alert!","Enter to range","OK");
               }
               else if(Integer.parseInt(pkg_total)<Integer.parseInt(t_frm) || Integer.parseInt(pkg_total)<Integer.parseInt(t_to)){
                   cf.showCommonPopup("Alert!","Total pkgs must be greater than start range and end range","OK");
               }
               else if(Integer.parseInt(t_frm)>Integer.parseInt(t_to) ){
                   cf.showCommonPopup("Alert!","From range can not be greater than to range","OK");
               }
               else{

                   Intent intent = null;

                   // "bt" opens PrintStickerActivity and "usb" opens USBActivity.
                   if(conType.equalsIgnoreCase("bt")){
                        intent = new Intent(BlootoothStickerActivity.this, PrintStickerActivity.class);
                   }
                   else if(conType.equalsIgnoreCase("usb")){
                       intent = new Intent(BlootoothStickerActivity.this, USBActivity.class);
                    }

                    // The "to" and "via" values come from the labels filled by getPincodeDetails,
                    // so they are empty if no pincode has matched yet.
                    intent.putExtra("from", tvFrom.getText().toString());
                    intent.putExtra("to", tvTo.getText().toString());
                    intent.putExtra("via", tvGty.getText().toString());
                    intent.putExtra("wb", etWb.getText().toString());
                    intent.putExtra("fromrange", t_frm);
                    intent.putExtra("torange", t_to);
                    intent.putExtra("stickertype", stickerType);
                    intent.putExtra("totalpkt", pkg_total);
                    startActivity(intent);
              }
            }
        });


        //************ click on pincode to update gateway ************///
        img_pincode_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pinCode is refreshed from the field here, so the dialog text built in showDialog
                // shows the current entry.
                pinCode=actvPin.getText().toString();
                if(!pinCode.equalsIgnoreCase("")){
                    // The confirmation dialog opens only for exactly six characters; any other
                    // length, or an empty field, shows the same toast.
                    if(pinCode.length()==6){
                        showDialog();
                    }
                    else{
                        cm.showToast("Enter pincode");
                    }
                }
                else{
                    cm.showToast("Enter pincode");
                }

            }
        });





    }

    /**
     * Scans the loaded list and stops at the first entry whose pincode matches, ignoring case. It
     * stores that entry's destination and gateway and shows them in the "to" and "via" labels.
     * With no match, nothing changes. If the background load has not finished, pincodeList is
     * still null, and the resulting exception is printed and swallowed.
     */
    public void getPincodeDetails(String pincode) {

        try{
            for (PincodeData pc :pincodeList) {
                if (pc.getPincode().equalsIgnoreCase(pincode)) {
                    destination=pc.getDestination();
                    gateway=pc.getGateway();
                    tvGty.setText(gateway);
                    tvTo.setText(destination);
                    break;
                }
            }

        }
     catch(Exception ex){
        ex.printStackTrace();

       }
    }

    /**
     * Looks for the entry in gtwaList whose name matches code, ignoring case, and returns its
     * surface or air gateway depending on type. There is no break, so the last matching entry
     * wins. A type other than the two spinner labels gives "", and any exception is returned as
     * its text instead of a name.
     */
    public String getGatewayName(String code,String type){
        String str="";
        try{
            for (GatewayData gd: gtwaList) {
                if(gd.getName().equalsIgnoreCase(code)){

                    if(type.equalsIgnoreCase("Surface")){
                        str=gd.getSurfaceGty();
                    }
                    else if(type.equalsIgnoreCase("AIR")){
                        str=gd.getAirGty();
                    }

                }
            }
        }
        catch(Exception ex){
         str=ex.toString();
        }
        return str;
    }

    public void showDialog()
    {

        final Dialog dialog = new Dialog(BlootoothStickerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can't be cancelled, so only OK or Cancel closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pincode_update_popup);

        TextView tvt_ok=(TextView) dialog.findViewById(R.id.tvt_ok);
        TextView tvt_cancel=(TextView) dialog.findViewById(R.id.tvt_cancel);
        TextView tvt_pincode=(TextView) dialog.findViewById(R.id.tvt_pincode);
        tvt_pincode.setText("Update latest gateway of this pincode-"+pinCode+"?");


        ///////****************** ok button ******************///////
        tvt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read again at click time, so the request uses whatever text is in
                // the field when OK is pressed.
                pinCode=actvPin.getText().toString();
                callSinglePincodeApi(pinCode);
                dialog.dismiss();
            }
        });


        ///////****************** cancel button ******************///////
        tvt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The layout is set after show() so the popup stretches to the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }



    public void onClickMethod_SendWaybillDetail() {
    }

    /**
     * Shows a blocking progress dialog, asks the server for this pincode, writes the result to the
     * local tables (pincodedtls and Room's), then clears the fields and reloads the list.
     */
    public void callSinglePincodeApi(String pinc){
        try{
            // This uses the activity's pd field; LoadPincodeData keeps its own separate dialog.
            pd=new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
            pd.setMessage("please wait...");
            pd.setCancelable(false);
            pd.show();

            // The request is sent with the pinCode field, and the table updates are keyed on pinc;
            // showDialog sets both from the same field text.
            http.callSinglePincodeUpdateApi(pinCode, new DataCallback() {
                @Override
                public void onSuccess(DataGeneric object) {

                    // The reply's payload is cast to PincodeListBean, which carries the list of
                    // pincode entities.
                    PincodeListBean pincodeEntity=(PincodeListBean) object.getGen();
                    List<PincodeEntity>pincodesEntityList=pincodeEntity.getPincodes();
                    // The dialog is closed before the list is checked, so an empty reply also
                    // closes it, but it leaves the screen and tables unchanged.
                    pd.dismiss();
                    if(pincodesEntityList!=null && !pincodesEntityList.isEmpty()){
                        DbHelper dbHelper = new DbHelper(ctx,"stickers.db",null,1);
                        SQLiteDatabase db=dbHelper.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        // Only the first returned entry is used, for both tables.
                        cv.put("destination", pincodesEntityList.get(0).getDestination());
                        cv.put("gateway", pincodesEntityList.get(0).getGateway());
                        String strSQL = "pincode=?";
                        // Only rows whose pincode column equals pinc are changed; if none match,
                        // nothing is inserted into pincodedtls.
                        db.update("pincodedtls", cv, strSQL,new String[]{pinc});
                        // In Room, an existing row has just its destination and gateway
                        // overwritten; a missing one is saved whole.
                        PincodeEntity entity=pincodeDao.getPincodeEntity(pinc);
                        // A pincode that is missing locally is saved as the server sends it.
                        if(entity==null){
                            pincodeDao.save(pincodesEntityList.get(0));
                        }else{
                        entity.setDestination(pincodesEntityList.get(0).getDestination());
                        entity.setGateway(pincodesEntityList.get(0).getGateway());
                        pincodeDao.update(entity);
                        }
                        cm.showToast("Update pincode");
                        // The labels and field are cleared and the list is reloaded, so later
                        // lookups and suggestions see the updated gateway.
                        tvGty.setText("");
                        tvTo.setText("");
                        actvPin.setText("");
                        LoadPincodeData lpd=new LoadPincodeData();
                        lpd.execute();
                    }
                }
            } );
        }
        catch(Exception ex){
            pd.dismiss();
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs after a suggestion is picked, when the field already holds the chosen pincode.
        getPincodeDetails(actvPin.getText().toString());
    }


    /**
     * Shows a progress dialog, reads every pincode entity and the bare pincode strings from Room
     * on a background thread, then attaches the strings to the autocomplete field. It is started
     * once from onCreate and again after each single-pincode update.
     */
    public class LoadPincodeData extends AsyncTask
    {
        ProgressDialog pd = null;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = new ProgressDialog(BlootoothStickerActivity.this,ProgressDialog.THEME_HOLO_DARK);
            pd.setTitle("Alert!");
            pd.setMessage("Loading pincode list, please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // A fresh DbSelectFunctions is opened around the reads and closed once they finish.
            dsf = new DbSelectFunctions(ctx);
            dsf.openDb();
            // These fields are assigned off the main thread; the UI thread reads them only after
            // onPostExecute runs, or through the guarded lookup.
            pincodeList=pincodeDao.getAll();
            List<String> onlyPincodes=pincodeDao.getOnlyPincodes();

            // The array is sized from the list first so that toArray fills it in place.
            pincodeArr=new String[onlyPincodes.size()];
            onlyPincodes.toArray(pincodeArr);

            dsf.closeDb();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The isShowing check keeps dismiss from being called on a dialog that is already
            // closed.
            if(pd.isShowing()){
                pd.dismiss();
            }

            try {
                // An empty table shows the alert popup and attaches no adapter, so no suggestions
                // appear.
                if(pincodeArr.length>0){
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BlootoothStickerActivity.this, android.R.layout.simple_list_item_1,pincodeArr);
                        actvPin.setAdapter(adapter);
                        // Suggestions start after three typed characters; for example, "110" lists
                        // every stored pincode that begins with those digits.
                        actvPin.setThreshold(3);
                }
                else{
                    cf.showCommonPopup("Alert!","There is some error found in gateway list, please download gateway list again...","OK");
                }
            }
            catch(Exception ex){
                Toast.makeText(BlootoothStickerActivity.this,ex.toString(),Toast.LENGTH_SHORT).show();
            }
        }

    }
}
