/*
 * Looks up a scanned or typed sticker barcode, shows its details and raises the print count of its
 * waybill. A barcode reaches printBarcode either automatically, once the field holds more than
 * nine characters, or through the search button. printBarcode resolves the barcode to a waybill,
 * reads that waybill's counts and the sticker's details, and fills the details panel through init.
 * It then saves the count plus one and clears the field. At start, on API level M and later, it
 * also checks the two external-storage permissions and requests them when missing.
 */
package com.ixviria.sticker.csv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.db.DatabaseOperations;

import java.util.ArrayList;
import java.util.List;

public class StickerFromFileActivity extends AppCompatActivity {

    private List<CSVData> list=new ArrayList<CSVData>();
    private Context context;
    private DatabaseOperations oprs;
    private Button btnLoadFile,btnSearch;
    private EditText etBarcode;
    private Intent intent;
    private ScrollView sv;
    private CommonFunctions cf;

    /**
     * The order matters: grantResults in onRequestPermissionsResult follow it, so index 0 is the
     * write result and index 1 the read result.
     */
    private String [] userPermission= {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int RequestPermissionCode = 1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_from_file);

        context=this;

        oprs=new DatabaseOperations(context);

        cf=new CommonFunctions(this);

        btnLoadFile=(Button)findViewById(R.id.btnLoadFile);
        btnLoadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        etBarcode=(EditText)findViewById(R.id.etBarcode);
        etBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String barcode = etBarcode.getText().toString();
                    // A barcode of ten or more characters starts a lookup on the keystroke that
                    // reaches that length. Because a failed lookup leaves the text in place, each
                    // further character typed runs the lookup again.
                    if (!barcode.equalsIgnoreCase("") && barcode.length() > 9) {
                        Toast.makeText(context,barcode,Toast.LENGTH_SHORT).show();
                        printBarcode(barcode);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        sv=(ScrollView)findViewById(R.id.myScroller);
        // The details panel stays hidden until init shows the first result.
        sv.setVisibility(View.INVISIBLE);

        btnSearch=(Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the text watcher, the search button sends the text whatever its length,
                // including an empty field.
                String barcode=etBarcode.getText().toString();
                printBarcode(barcode);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(checkPermission())
            {
                Toast.makeText(context, "All Permissions Granted Successfully", Toast.LENGTH_LONG).show();

            }
            else {

                requestPermission();
            }
        }

    }
    private void requestPermission() {

        ActivityCompat.requestPermissions(this,userPermission,RequestPermissionCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RequestPermissionCode) {

            if (grantResults.length > 0) {

                boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (StoragePermission && RecordPermission) {

                    Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * True only when both the write and the read storage permissions are granted.
     */
    public boolean checkPermission() {

        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&

                SecondPermissionResult == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Order: barcode, then waybill, then print counts and sticker details. The count is read,
     * shown as print/total, then raised by one and saved. If any step throws, the error is shown
     * and the field keeps its text.
     */
    public void printBarcode(String barcode){
        try{
            oprs.openDB();
            String waybill=oprs.getWaybillFromSticker(barcode);
            PrintData printData=oprs.getPrintData(waybill);
            CSVData csv=oprs.getStickerDetails(barcode);
            // The total shown comes from the waybill's print data, not from the sticker details.
            init(csv,printData.getTotal());
            // The toast shows the count before it is raised. Example: print 2 and total 5 show
            // "2/5", and 3 is saved.
            Toast.makeText(context,printData.getPrint()+"/"+printData.getTotal(),Toast.LENGTH_SHORT).show();
            printData.setPrint(printData.getPrint()+1);
            oprs.updatePrintData(printData);

            // Clearing the field fires afterTextChanged again, but the empty text fails the length
            // check, so no second lookup runs.
            etBarcode.setText("");
        }catch(Exception e){
            e.printStackTrace();
            cf.showCommonPopup("Alert!", e.toString(), "OK");
        }finally{
            oprs.closeDB();
        }
    }

    /**
     * Finds the five detail views on each call and fills them from csv. Exceptions here are caught
     * and only printed, so printBarcode still goes on to raise and save the count.
     */
    public void init(CSVData csv,int total){
        try{
            sv.setVisibility(View.VISIBLE);
            TextView tvPincode=(TextView)findViewById(R.id.tvPincode);
            tvPincode.setText(csv.getShroomPin());

            TextView tvWaybill=(TextView)findViewById(R.id.tvWaybill);
            tvWaybill.setText(csv.getLrno());

            TextView tvTotal=(TextView)findViewById(R.id.tvTotal);
            tvTotal.setText(total+"");

            TextView tvFrom=(TextView)findViewById(R.id.tvFrom);
            tvFrom.setText(csv.getFromCity());

            TextView tvTo=(TextView)findViewById(R.id.tvTo);
            tvTo.setText(csv.getShroomCity());




        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The View parameter gives the form that layout click handlers need; the view itself is not
     * used.
     */
    public void goback(View v) {
        finish();
    }

    public void logout(View v) {
        cf.logout();
    }
}
