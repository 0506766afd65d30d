/*
 * Gives the activity three small helpers built on a context: a custom alert dialog with a close
 * icon, a short toast, and conversion of a Base64 string into a Bitmap.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviria.sticker.R;

public class CommonMethods {

    private Context ctx=null;
    /**
     * Holds the most recently built alert; each call to showPopup replaces it.
     */
    private AlertDialog dig=null;

    public CommonMethods(Context ctx) {
        this.ctx = ctx;
    }

    ////// showing popup
    public void showPopup(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The context is cast to Activity to find the root layout, so showPopup needs an Activity
        // context.
        View lay = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_layout, (ViewGroup) ((Activity) ctx).findViewById(R.id.alertMainLayout));
        builder.setView(lay);
        dig = builder.create();
        // The listener captures this final copy, so the close icon dismisses the dialog it was
        // built with even after a later call replaces dig.
        final AlertDialog shown = dig;
        dig.setCancelable(true);
        ImageView iv = (ImageView) lay.findViewById(R.id.logout);
        ImageView ivBack = (ImageView) lay.findViewById(R.id.back);

        iv.setImageResource(R.drawable.bggreen);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });

        TextView tvTitle=(TextView)lay.findViewById(R.id.tvAppTitle);
        tvTitle.setText("Alert!");

        TextView tvMsg=(TextView)lay.findViewById(R.id.tvAlertMsg);
        tvMsg.setText(msg);
        dig.show();
        // The size is set after show() and is a fixed 700 by 400 pixels.
        dig.getWindow().setLayout(700,400);
    }

    //// show a short toast message
    public void showToast(String msg){
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the text as standard Base64 and then as an image. Invalid Base64 throws and returns
     * null, and BitmapFactory also returns null for bytes that are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            // The message is read and dropped, so the caller sees only the null result.
            e.getMessage();
            return null;
        }
    }

}
