/*
 * Shows the printed or the non-printed stickers of one waybill, which comes from the launching
 * intent, in a single shared list. Each button runs its own database query. It then either puts a
 * new adapter on the list view, or hides the list and shows a toast when nothing comes back. The
 * database helper is opened and closed around every query, so no connection stays open between
 * clicks.
 */
package com.ixviria.sticker.csv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.sticker.R;
import com.ixviria.sticker.db.DatabaseOperations;

import java.util.List;

public class ScanNonScanActivity extends AppCompatActivity {

    private ImageView ivBack,ivLogout;
    private Button btnScan,btnNonScan;
    private String waybill="";
    private DatabaseOperations oprs;
    private ListView lv;
    private TextView tvScanTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_non_scan);

        // Read once at creation. getStringExtra gives null when the extra is missing, which
        // replaces the empty default, and both loaders pass the value on as it is.
        waybill=getIntent().getStringExtra("waybill");

        oprs=new DatabaseOperations(this);

        ivBack=(ImageView)findViewById(R.id.back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivLogout=(ImageView)findViewById(R.id.logout);
        // The logout icon of the shared header is hidden on this screen, while back stays active.
        ivLogout.setVisibility(View.INVISIBLE);

        btnScan=(Button)findViewById(R.id.btnPrinted);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPrintedSticker();
            }
        });

        btnNonScan=(Button)findViewById(R.id.btnNonPrinted);
        btnNonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadNonPrintedSticker();
            }
        });

        // One list serves both buttons; whichever loader ran last decides its adapter and its
        // visibility.
        lv=(ListView)findViewById(R.id.lvNonScan);


    }

    /**
     * Opens the database for each click and closes it after the query. If the query throws, the
     * error is shown and the list is hidden.
     */
    public void loadPrintedSticker(){
        try{

            oprs.openDB();

            List<PrintedStickerData> list=oprs.getPrintedSticker(waybill);

            if(list.size()>0){
                lv.setVisibility(View.VISIBLE);
                // Each click builds a fresh adapter that replaces the previous one, so the list
                // never mixes printed and non-printed rows.
                NonPrintedStickerAdapter npsa=new NonPrintedStickerAdapter(this,R.layout.non_scan_row,list);
                lv.setAdapter(npsa);
            }else{
                Toast.makeText(this,"printed sticker not found for : "+waybill,Toast.LENGTH_SHORT).show();
                lv.setVisibility(View.INVISIBLE);
            }

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
            lv.setVisibility(View.INVISIBLE);
        }finally{
            oprs.closeDB();
        }
    }


    /**
     * Follows the same open, query, show or hide, close flow as loadPrintedSticker, but asks for
     * the stickers not yet printed. An empty result therefore means every sticker of the waybill
     * is printed, which is what the toast reports.
     */
    public void loadNonPrintedSticker(){
        try{

            oprs.openDB();

            List<PrintedStickerData> list=oprs.getNonPrintedSticker(waybill);
            if(list.size()>0){
                lv.setVisibility(View.VISIBLE);
                // The same adapter and row layout serve both lists, since both queries return
                // PrintedStickerData.
                NonPrintedStickerAdapter npsa=new NonPrintedStickerAdapter(this,R.layout.non_scan_row,list);
                lv.setAdapter(npsa);
            }else{
                Toast.makeText(this,"all sticker is printed for : "+waybill,Toast.LENGTH_SHORT).show();
                lv.setVisibility(View.INVISIBLE);
            }

        }catch(Exception e ){
            e.printStackTrace();
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
            lv.setVisibility(View.INVISIBLE);
        }finally{
            oprs.closeDB();
        }
    }









}
