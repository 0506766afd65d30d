/*
 * Only shows the USB sticker layout; it sets the content view and keeps no handlers or state.
 */
package com.ixviria.sticker.csv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixviria.sticker.R;

public class StickerByUSBActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_by_usb);
    }
}
