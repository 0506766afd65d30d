/*
 * Presents a two-item menu (Bluetooth and USB) that opens the matching sticker screen, passing on
 * the login, branch and user values this activity got in its own Intent. On creation it counts the
 * stored pincodes and, only when there are none, fetches them. The fetch runs in this order:
 * callPincodeApi shows the progress dialog pd, and its success callback stores the result in the
 * shared field list. savePincodeList then rewrites the Room pincode table on a worker thread, and
 * readCSVFile copies the same list into the dif tables and dismisses pd. The refresh button clears
 * the dif pincode data before fetching again, and the help button offers to open apkLink.
 */
package com.ixviria.sticker.zebra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.sticker.MenuAdapter;
import com.ixviria.sticker.R;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.daodto.MenuData;
import com.ixviria.sticker.db.DbHelper;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.orm_room_config.DatabaseClient;
import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_entity.PincodeEntity;
import com.ixviria.sticker.retrofit.DataCallback;
import com.ixviria.sticker.retrofit.DataGeneric;
import com.ixviria.sticker.retrofit.HttpServiceCaller;
import com.ixviria.sticker.service.UploadLogService;
import com.ixviria.sticker.sticker.BlootoothStickerActivity;
import com.ixviria.sticker.sticker.CommonMethods;
import com.ixviria.sticker.sticker.USBStickerDtlsActivity;
import com.ixviria.sticker.utils.CheckNetworkState;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup happens in onCreate; the fetch-and-save chain shares the fields list, pd and dif, which
 * must all be set before that chain runs.
 */
public class MenuActivity extends AppCompatActivity {

    private GridView grid;
    /**
     * The order of entries matters: index 0 and index 1 are the positions the grid click handler
     * switches on.
     */
    private ArrayList<MenuData> menuList = null;
    String loginId = "";
    String password = "";
    private TextView tv, tv1;
    String brId = "", brName = "", user = "", ip = "";
    private Button gtyBtn, bt_help;
    private TextView versionTV;
    /**
     * These are the default shared preferences. They supply apkLink here, and callPincodeApi
     * writes the fetched list size into the same store under "totalPincodelist".
     */
    private SharedPreferences sp;
    /**
     * Read once in onCreate; if the key was never saved it is the empty string.
     */
    String apkLink ="";

    private DbSelectFunctions dsf = null;
    private CommonFunctions cf = null;
    private DbInsertFunctions dif = null;
    private DbHelper helper = null;
    private SQLiteDatabase db = null;
    /**
     * Created by callPincodeApi, dismissed by its callback, by its catch block, or at the end of
     * readCSVFile on the worker thread.
     */
    private ProgressDialog pd = null;
    CommonMethods cm = null;
    private Context ctx = null;
    private HttpServiceCaller http = null;
    int status = 0;
    int i = 0;
    Handler handler = new Handler();
    /**
     * Holds the result of dsf.countPincode at creation; zero is the only value that triggers an
     * automatic fetch.
     */
    int count_total_pincode = 0;
    int totalPincodelist = 0;
    int version = 0;

    /**
     * Set only in the fetch callback, then read on the worker thread by savePincodeList and
     * readCSVFile.
     */
    List<PincodeEntity> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        // All setup sits in one try block, so an exception at any step skips everything after it,
        // for example the grid, the button listeners and the service start.
        try {
            ctx = this;
            cm = new CommonMethods(ctx);
            http = new HttpServiceCaller(ctx);

            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            apkLink = sp.getString("apkLink", "");

            bt_help = (Button) findViewById(R.id.bt_help);

            versionTV = (TextView) findViewById(R.id.versionTV);
            ImageView back = (ImageView) findViewById(R.id.back);
            back.setVisibility(View.INVISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            ImageView logout = (ImageView) findViewById(R.id.logout);
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cf is assigned further down in onCreate, before any click can be delivered
                    // to this listener.
                    cf.logout();
                }
            });

            // permitAll removes the thread-policy checks, so disk work on the main thread, such as
            // the pincode count below, is not flagged.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            menuList = new ArrayList<>();
            menuList.add(new MenuData("Bluetooth", R.drawable.big_bluetooth_logo));
            menuList.add(new MenuData("USB", R.drawable.usbcable));

            cf = new CommonFunctions(this);
            dsf = new DbSelectFunctions(this);
            dif = new DbInsertFunctions(this);

            versionTV.setText("Version : " + cf.getApkVersionName());
            dsf.openDb();

            count_total_pincode = dsf.countPincode();

            cm.showToast(count_total_pincode+"");

            // A table that already has rows is never refreshed here; it is updated only through
            // gtyBtn and refreshPincode.
            if (count_total_pincode == 0){
                callPincodeApi();
            }
            dsf.closeDb();

            // getStringExtra returns null for a missing key, so the labels below would read, for
            // example, "Branch : null".
            Intent i = getIntent();
            loginId = i.getStringExtra("loginid");
            password = i.getStringExtra("password");
            brId = i.getStringExtra("brid");
            brName = i.getStringExtra("brname");
            user = i.getStringExtra("user");
            ip = i.getStringExtra("ip");

            tv = (TextView) findViewById(R.id.userNameTV);
            tv.setText("Branch : " + brName);

            tv1 = (TextView) findViewById(R.id.menuTv);
            tv1.setText("User : " + user);

            gtyBtn = (Button) findViewById(R.id.gtyButton);
            gtyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refreshPincode();
                }
            });

            grid = (GridView) findViewById(R.id.gridView);
            final MenuAdapter adapter = new MenuAdapter(MenuActivity.this, R.layout.custom_menu, menuList);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Both cases send the same extras and differ only in the target activity and
                    // in contype, "bt" or "usb". Any other position does nothing.
                    switch (position) {

                        case 0:
                            Intent intent = new Intent(MenuActivity.this, BlootoothStickerActivity.class);
                            intent.putExtra("brid", brId);
                            intent.putExtra("brname", brName);
                            intent.putExtra("user", user);
                            intent.putExtra("loginid", loginId);
                            intent.putExtra("password", password);
                            intent.putExtra("contype", "bt");
                            startActivity(intent);
                            break;

                        case 1:

                            Intent intent2 = new Intent(MenuActivity.this, USBStickerDtlsActivity.class);
                            intent2.putExtra("brid", brId);
                            intent2.putExtra("brname", brName);
                            intent2.putExtra("user", user);
                            intent2.putExtra("loginid", loginId);
                            intent2.putExtra("password", password);
                            intent2.putExtra("contype", "usb");
                            startActivity(intent2);
                            break;

                    }
                }
            });

            // Runs on every onCreate, so each time the menu is recreated the upload service is
            // started again.
            startService(new Intent(this, UploadLogService.class));

            bt_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadApk();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a modal progress dialog while the pincode list is fetched. It is dismissed when the
     * answer arrives, with or without a list, or when the call throws synchronously.
     */
    public void callPincodeApi() {
        try {
            pd = new ProgressDialog(MenuActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setMessage("please wait...");
            pd.setCancelable(false);
            pd.show();
             http.callPincodeApi(new DataCallback() {

                 @Override
                 public void onSuccess(DataGeneric pinCodeData) {
                     // The cast assumes getGen holds a PincodeListBean; any other type throws
                     // ClassCastException inside this callback.
                     PincodeListBean detailsBeanResp = (PincodeListBean) pinCodeData.getGen();
                     list = detailsBeanResp.getPincodes();
                     pd.dismiss();
                     // When the list is null, nothing is stored or saved and no table changes.
                     // After refreshPincode, the dif pincode data therefore stays empty.
                     if(list != null){
                         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                         editor.putInt("totalPincodelist", list.size());
                         // commit writes synchronously, so the count is persisted before the save
                         // thread starts.
                         editor.commit();
                         // savePincodeList reads the field list, which is why it is assigned above
                         // before this call.
                         savePincodeList();
                     }
                 }
             });

        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole pincode table with list on a worker thread, then saves the list into
     * pincodedtls too. Delete comes before saveAll, so a crash in between leaves the table empty,
     * and the next onCreate will fetch again.
     */
    public void savePincodeList(){
        // All Room and dif writes below run on this thread, not on the main thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // dif is opened here, opened again by readCSVFile, and closed only after
                // readCSVFile returns.
                dif.openDb();
                Log.i("Total Pincode-----",""+list.size());

                PincodeDao pincodeDao = DatabaseClient.getDatabaseClient(ctx).getStickerDatabase().getPincodeDao();
                // The delete comes first so the saved rows are only those of the new list, without
                // duplicates from an earlier fetch.
                pincodeDao.deleteAllData();

                pincodeDao.saveAll(list);
                // Logs the row count read back from Room, to compare with the list size logged
                // above.
                Log.i("Total new Pincode : ",""+pincodeDao.getAll().size());
                readCSVFile();
                dif.closeDb();
            }
        });

        thread.start();
    }

    /**
     * Shows a title-less popup that cannot be cancelled and closes only through its OK text. The
     * width is set after show so the window fills the screen width.
     */
    public void showDialogalert() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_alert);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tvt_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * No file is read. Each entry of list is written through dif.savePincodeDetails, using its
     * pincode, destination and gateway.
     */
    public void readCSVFile() {
        try {
            dif.openDb();
            int cnt = 0;
            for (int i = 0; i < list.size(); i++) {
                PincodeEntity _pincode = list.get(i);
                dif.savePincodeDetails((list.get(i).getPincode()), list.get(i).getDestination(),list.get(i).getGateway());
                // Progress advances once per 100 entries, counting index 0. For example, 250
                // entries reach cnt = 3, at i = 0, 100 and 200, before it is forced to 100 below.
                if (i % 100 == 0) {
                    cnt++;
                    pd.setProgress(cnt);
                }
                Log.i("Pincode-", i + "---" + list.get(i).getDestination() + "---" + list.get(i).getPincode());
            }
            // After the loop, the progress is set to its end value of 100 and the dialog is
            // dismissed.
            pd.setProgress(100);
            pd.dismiss();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation. On Yes, it removes the dif pincode data first and then calls
     * callPincodeApi, so the data is gone even if the fetch brings back no list. The Room table is
     * replaced only when a list arrives.
     */
    public void refreshPincode() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Update latest pincode....")
                    .setTitle("Alert!");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // The database is opened and closed around the single removal, on the main
                    // thread.
                    dif.openDb();
                    dif.removePincodeData();
                    dif.closeDb();
                    callPincodeApi();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            // Any exception while building the dialog is shown to the user as text in a common
            // popup.
            cf.showCommonPopup("Alert!", "" + e.toString(), "OK");
        }
    }

    /**
     * Asks for confirmation and, on Yes, hands apkLink to any app that handles ACTION_VIEW for
     * that URI.
     */
    public void downloadApk() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("New version of this app is available, please update this app to get new features.")
                    .setTitle("Alert!");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Connectivity is checked at click time, not when the dialog is built.
                    if (CheckNetworkState.isNetworkAvailable(ctx)) {
                        Uri uri = Uri.parse(apkLink); // missing 'http://' will cause crashed
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        cm.showPopup("Internet not available...");
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            cf.showCommonPopup("Alert!", "" + e.toString(), "OK");
        }
    }

    public class SaveGatewayTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object... object) {
            return null;
        }
    }
}
