/*
 * Screen that loads the sticker CSV into the local database and then sends the user to a print
 * mode. Load opens a dialog whose buttons set choice to "new", "add" or "cancel". New File and Add
 * File then open a file picker with request code 7. When the picker returns RESULT_OK,
 * onActivityResult calls readCSVFile, which reads /sdcard/stickerapp/sticker.csv, skips the header
 * row, and saves each row through DatabaseOperations, deleting old data first only when choice is
 * "new". Next routes by the checked radio button's label, and on API 23 and above the screen asks
 * for six runtime permissions at startup.
 */
package com.ixviria.sticker.csv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.bytecode.opencsv.CSVReader;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.db.DatabaseOperations;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class ModeSelectActivity extends AppCompatActivity
{
    private Button 	 btnLoad;
    private Button 	 btnNext;
    private Context ctx;
    private CommonFunctions cf;
    private RadioGroup rg;
    private DatabaseOperations oprs;
    /**
     * Cleared at the start of each load and refilled with the parsed rows; its size is what the
     * toast after a load shows.
     */
    private List<CSVData> list = new ArrayList<>();
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's own request.
     */
    private static final int RequestPermissionCode  = 1 ;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] to [5] as these six
     * permissions in this same order.
     */
    private String[] userPermission= {"android.permission.WRITE_EXTERNAL_STORAGE" , "android.permission.READ_EXTERNAL_STORAGE", "android.permission.BLUETOOTH"
            , "android.permission.BLUETOOTH_ADMIN", "android.permission.CHANGE_WIFI_MULTICAST_STATE","android.permission.ACCESS_WIFI_STATE"};
    /**
     * Kept in a field so the Cancel button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dig = null;
    /**
     * Set by the dialog buttons before the picker opens, and read later by readCSVFile; only "new"
     * (any case) deletes old rows, so "add" merges with what is stored.
     */
    private String choice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_selection);
        ctx = this;
        cf = new CommonFunctions(this);
        oprs = new DatabaseOperations(ctx);

        // back to tripsheet page
        final ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // logout and back to welcome
        final ImageView logout = (ImageView) findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cf.logout();
            }
        });

        rg = (RadioGroup) findViewById(R.id.radioGroup);
        btnLoad = (Button) findViewById(R.id.btnLoadCSV);
        btnLoad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConfirmationUploadFilePopup();
            }
        });

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Routing compares the visible radio button text, so changing the labels in the
                // layout changes which branch runs; with nothing checked, getSelectedMode returns
                // "" and the last branch asks the user to pick a mode.
                if(getSelectedMode().equalsIgnoreCase("Bluetooth"))
                {
                    Intent intent = new Intent(ctx, StickerByBluetoothActivity.class);
                    startActivity(intent);
                }
                else if(getSelectedMode().equalsIgnoreCase("USB"))
                {
                    Toast.makeText(ctx, "usb mode is coming soon...", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(ctx, "Please select mode", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runtime permission prompts exist only from API 23; on older versions, permissions are
        // granted at install time and no request is made.
        if(Build.VERSION.SDK_INT>=23)
        {
            if(checkPermission())
            {
                // Permission already allowed.
            }
            else
            {
                requestPermission();
            }
        }
    }

    private void requestPermission()
    {
        ActivityCompat.requestPermissions(ModeSelectActivity.this, userPermission, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RequestPermissionCode:
                // The platform can deliver an empty result array when the request is interrupted,
                // in which case no toast is shown.
                if (grantResults.length > 0) {
                    boolean WriteStorage      = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadStorage       = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean BluetoothCon      = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean BluetoothAdmin    = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean MulticastState    = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean AccessWifi        = grantResults[5] == PackageManager.PERMISSION_GRANTED;

                    // Reports success only when all six permissions were granted; a single denial
                    // shows Permission Denied.
                    if (WriteStorage && ReadStorage && BluetoothCon && BluetoothAdmin && MulticastState && AccessWifi) {
                        Toast.makeText(ctx, "Permission Granted", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(ctx,"Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when all six permissions are already granted, so one missing permission
     * makes onCreate request the whole set again.
     */
    public boolean checkPermission()
    {

        int FirstPermissionResult   = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int SecondPermissionResult  = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int ThirdPermissionResult   = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.BLUETOOTH");
        int FourthPermissionResult  = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.BLUETOOTH_ADMIN");
        int FifthPermissionResult   = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.CHANGE_WIFI_MULTICAST_STATE");
        int SixthPermissionResult   = ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_WIFI_STATE");

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED && SecondPermissionResult == PackageManager.PERMISSION_GRANTED
                && ThirdPermissionResult == PackageManager.PERMISSION_GRANTED && FourthPermissionResult == PackageManager.PERMISSION_GRANTED
                && FifthPermissionResult == PackageManager.PERMISSION_GRANTED && SixthPermissionResult == PackageManager.PERMISSION_GRANTED;
    }
    public String getSelectedMode()
    {
        try
        {
            // With no button checked, the id is -1, findViewById returns null, and the resulting
            // exception is caught so the method returns "".
            int selectedId = rg.getCheckedRadioButtonId();
            RadioButton radioSelect = (RadioButton) findViewById(selectedId);
            return radioSelect.getText().toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 7 is the request code used by callFileLoadIntent; cancelled or failed picks produce no
        // load.
        if(requestCode==7 && resultCode==RESULT_OK)
        {
            Uri uri = data.getData();
            File file = new File(uri.getPath());//create path from uri
            final String tripsheet =  data.getData().getPath().replace(":", "/");

            // Read csv File
            readCSVFile();
        }
    }

    public void readCSVFile()
    {
        // try-with-resources closes the reader on every exit; any exception, including a missing
        // file or a row with fewer than 19 columns, ends in the same path popup.
        try (CSVReader reader = new CSVReader(new FileReader("/sdcard/stickerapp/sticker.csv")))
        {
            list.clear();
            String[] nextLine;
            int lineNumber = 0;
            // The database is opened before the optional delete and the inserts, and closed only
            // after savePrintData.
            oprs.openDB();
            // With "new", stored rows are wiped before any insert; with "add", new rows are saved
            // next to the old ones.
            if(choice.equalsIgnoreCase("new"))
                oprs.deleteOldData();

            // Read row
            while ((nextLine = reader.readNext()) != null)
            {
                // nextLine[] is an array of values from the line
                if(lineNumber==0)
                {
                    lineNumber++;
                    continue;
                }
                else
                {
                    CSVData data = new CSVData();
                    data.setTripSheetDate(nextLine[0]);
                    data.setWhseId(nextLine[1]);
                    data.setFromCity(nextLine[2]);
                    data.setTripSheetNo(nextLine[3]);
                    data.setDocNo(nextLine[4]);
                    // The regex drops leading zeros only, e.g. "000456" becomes "456", and an
                    // all-zero value such as "000" becomes "".
                    data.setLrno(nextLine[5].replaceAll("^0*", ""));
                    data.setCartOnNo(nextLine[6]);
                    data.setNoOfPieces(nextLine[7]);
                    data.setCustType(nextLine[8]);
                    data.setShroomNo(nextLine[9]);
                    data.setShroomName(nextLine[10]);
                    data.setShroomAddress1(nextLine[11]);
                    data.setShroomAddress2(nextLine[12]);
                    data.setShroomCity(nextLine[13]);
                    data.setShroomPin(nextLine[14]);
                    data.setShroomPhone(nextLine[15]);
                    data.setShroomMail(nextLine[16]);
                    data.setTransPorterName(nextLine[17]);
                    data.setTransCode(nextLine[18]);
                    data.setStkno(0);

                    list.add(data);
                    // Each row is saved as soon as it is parsed, so rows saved before an exception
                    // stay in the database.
                    oprs.saveCSVData(data);
                }
            }
            // Called once, after every row of the file has been saved.
            oprs.savePrintData();
            oprs.closeDB();
            // Shows the number of data rows loaded, without the header.
            Toast.makeText(ctx, list.size()+"", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            cf.showCommonPopup("Error", "File location path mismatch. Location must be same as (/sdcard/stickerapp/sticker.csv)", "Ok");
            e.printStackTrace();
        }
    }

    public void showConfirmationUploadFilePopup()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Please choose proper option to load file.\n\n Add File : To merge with old data.\n\n New File : Load fresh file with old data removal.\n\nSure to load file ?");
            // The positive button is New File and the neutral one is Add File; both open the same
            // picker and differ only in the choice they set.
            builder.setPositiveButton("New File", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    choice = "new";
                    callFileLoadIntent();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    choice = "cancel";
                    dig.dismiss();
                }
            });
            builder.setNeutralButton("Add File", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    choice = "add";
                    callFileLoadIntent();
                }
            });
            dig = builder.create();
            dig.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void callFileLoadIntent()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 7);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
