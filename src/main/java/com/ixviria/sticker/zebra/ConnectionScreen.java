package com.ixviria.sticker.zebra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixviria.sticker.R;

/**
 * Base screen for printing to a Zebra printer: the user picks Bluetooth (MAC address) or TCP
 * (IP address and port) and presses the test button, which runs the subclass's performTest().
 * The MAC field starts with the "mac" extra the screen was started with.
 */
public abstract class ConnectionScreen extends Activity {

    protected Button testButton;
    private RadioButton bluetoothRadio;
    private EditText macAddressField;
    private EditText ipAddressField;
    private EditText portNumberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_screen);

        bluetoothRadio = (RadioButton) findViewById(R.id.bluetoothRadio);
        macAddressField = (EditText) findViewById(R.id.macInput);
        ipAddressField = (EditText) findViewById(R.id.ipAddressInput);
        portNumberField = (EditText) findViewById(R.id.portInput);
        // A missing extra gives null, which leaves the field empty.
        macAddressField.setText(getIntent().getStringExtra("mac"));

        testButton = (Button) findViewById(R.id.testButton);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performTest();
            }
        });
    }

    /**
     * Called on the UI thread each time the test button is pressed.
     */
    public abstract void performTest();

    protected boolean isBluetoothSelected() {
        return bluetoothRadio.isChecked();
    }

    protected String getMacAddressFieldText() {
        return macAddressField.getText().toString();
    }

    /**
     * This is the raw field text with no checking. It can be empty or not a number, so callers
     * must parse it and reject bad values themselves.
     */
    protected String getTcpPortNumber() {
        return portNumberField.getText().toString();
    }

    /**
     * The host name or IP address as typed, e.g. "localhost".
     */
    protected String getTcpAddress() {
        return ipAddressField.getText().toString();
    }
}
