/*
 * Prints numbered package stickers on a USB-attached Zebra printer for a package range the user
 * enters. onCreate reads the shipment fields from Intent extras. The request button checks the
 * three count fields, finds USB printers on a worker thread and asks UsbManager for permission on
 * the first one found. The answer comes back as a broadcast to mUsbReceiver, which on a grant
 * starts joinPrint on another thread. joinPrint checks the input again, opens the printer
 * connection and writes one label per package number, in batches of five with a pause between
 * batches, and uses printSticker for labels outside those batches.
 */
package com.ixviria.sticker.zebra;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterUsb;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;

import java.util.LinkedList;
import java.util.List;

public class USBActivity2 extends Activity
{

	/**
	 * The PendingIntent in onCreate and the receiver's IntentFilter both use this action, so a
	 * permission result can reach mUsbReceiver only while the two values match.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	UsbManager mUsbManager;
	Button buttonRequestPermission,buttonPrint;
	PendingIntent mPermissionIntent;
	/**
	 * Nothing shown sets this back to false, so once a grant has arrived it stays true for the
	 * life of this activity.
	 */
	boolean hasPermissionToCommunicate = false;
	/**
	 * from, to, gty, wb and stickerType come from Intent extras in onCreate, while fromRange,
	 * toRange and totalPkt are filled in by joinPrint just before printing.
	 */
	private String from="",to="",gty="",wb="",fromRange="",toRange="",stickerType="",totalPkt="";
	private EditText etEnd,etStart,etTotal;
	private CommonFunctions cf=null;

	/**
	 * The discovery thread sets this to the first printer found, and joinPrint later opens its
	 * connection.
	 */
	DiscoveredPrinterUsb discoveredPrinterUsb;
	/**
	 * Broadcasts with other actions and permission denials are ignored, so a denial shows no
	 * message and starts no printing.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					// The device is only checked for null, and printing goes through
					// discoveredPrinterUsb rather than this object.
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if(device != null){
							//call method to set up device communication
							hasPermissionToCommunicate = true;
							// Printing starts only after permission is granted for a non-null
							// device. That is the only place hasPermissionToCommunicate becomes
							// true. It runs off the main thread, as it waits between batches.
							new Thread(new Runnable() {
								public void run() {
									joinPrint();
								}
							}).start();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb);
		cf=new CommonFunctions(this);
		Intent intent = getIntent();
		from=intent.getStringExtra("from");
		to=intent.getStringExtra("to");
		gty=intent.getStringExtra("via");
		wb=intent.getStringExtra("wb");
		stickerType=intent.getStringExtra("stickertype");
		etTotal=(EditText) findViewById(R.id.etTotalPkt_usb);
		etStart=(EditText) findViewById(R.id.etFromRange_usb);
		etEnd=(EditText) findViewById(R.id.etToRange_usb);


		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// UsbManager fills in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED when it sends this
		// broadcast, and the receiver reads both.
		mPermissionIntent = PendingIntent.getBroadcast(USBActivity2.this, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		// The receiver is registered here and unregistered in onDestroy, so a grant starts
		// printing only while this activity exists.
		registerReceiver(mUsbReceiver, filter);

		buttonRequestPermission=(Button) findViewById(R.id.requestUsbBtn);
		buttonRequestPermission.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (etTotal.getText().toString().equalsIgnoreCase("")) {
							cf.showCommonPopup("Alert!","Enter Total Packages","OK");
						}else if (etStart.getText().toString().equalsIgnoreCase("")) {
							cf.showCommonPopup("Alert!","Enter Start Range Of Packages","OK");
						}else if (etEnd.getText().toString().equalsIgnoreCase("")) {
							cf.showCommonPopup("Alert!","Enter End Range Of Packages","OK");
						}else if (etTotal.getText().toString().length() >= etStart.getText().toString().length()&&etTotal.getText().toString().length() >= etEnd.getText().toString().length()) {

							// To get here the fields only have to pass a digit-count test. Total
							// "20" with start "5" and end "19" passes, while total "9" with end
							// "12" fails because 1 < 2. joinPrint checks the numeric order later.
							Thread makeConnection= new Thread(new Runnable() {
								public void run() {
									UsbDiscoveryHandler handler = new UsbDiscoveryHandler();
									// The handler's list is read as soon as findPrinters returns.
									// If it is empty, no permission is requested and no message is
									// shown.
									UsbDiscoverer.findPrinters(getApplicationContext(), handler);
									try {
										if (handler.printers != null && handler.printers.size() > 0) {
											discoveredPrinterUsb=handler.printers.get(0);
											// The result of this request arrives later as the
											// ACTION_USB_PERMISSION broadcast handled by
											// mUsbReceiver.
											mUsbManager.requestPermission(discoveredPrinterUsb.device, mPermissionIntent);
										}
									}
									catch (Exception e) {
										cf.showCommonPopup("Alert!",
												"" + e.getMessage()
														+ e.getLocalizedMessage(), "OK");
									}
								}
							});
							makeConnection.start();

						} else {
							// Reached when the total has fewer characters than the start or end
							// field.
							cf.showCommonPopup("Alert!", "Please Enter Proper Range,Follow Below Order \n 1. Total_Packet Can't less than Start_Range \n 2. Total_Packet Can't less than to To_Range \n 3. Start_Range Can't greater than to To_Range", "OK");
						}

					}
				}
		);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUsbReceiver);
	}
	public void goback(View view) {
		finish();
	}
	public void logout(View view) {
		cf.logout();
	}
	/**
	 * Writes one label numbered loops to a connection that is already open. The label text shows
	 * loops/totalPkt, so joinPrint must set totalPkt first. The barcode and the text under it both
	 * carry wb followed by cf.getProperPacket of the number. If stickerType is neither Surface nor
	 * AIR (case ignored), print stays empty and an empty byte array is written. Any exception
	 * appears as a popup and is not rethrown, so the caller's loop goes on to the next number.
	 */
	public void printSticker(int loops,Connection connection){
		try{
			String print="";
			if (stickerType.equalsIgnoreCase("Surface")) {
				print=" <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \033KI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD"+from+"^FS ^FT50,286 ^A0N,73,89^FD"+wb+"^FS ^FT53,336 ^A0N,28,35^FD"+to+"^FS ^FT52,407 ^A0N,45,55^FD"+gty+"^FS ^FT385,286 ^A0N,70,65^FD  "+loops+"/"+totalPkt+"^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;"+wb+cf.getProperPacket(""+loops)+"^FS ^FT237,551 ^A0N,28,38^FD"+wb+cf.getProperPacket(""+loops)+"^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
			}else if (stickerType.equalsIgnoreCase("AIR")) {
				// Compared with Surface, the AIR layout moves the count field right and shortens
				// one horizontal rule. It also adds a vertical rule and prints stickerType in
				// large type in the space this frees.
				print="  <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \033KI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD"+from+"^FS ^FT50,286 ^A0N,73,89^FD"+wb+"^FS ^FT53,336 ^A0N,28,35^FD"+to+"^FS ^FT52,407 ^A0N,45,55^FD"+gty+"^FS ^FT415,286 ^A0N,70,65^FD   "+loops+"/"+totalPkt+"^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;"+wb+cf.getProperPacket(""+loops)+"^FS ^FT237,549 ^A0N,28,38^FD"+wb+cf.getProperPacket(""+loops)+"^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB431,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^FO475,296 ^GB0,119,2^FS ^FT480,392 ^A0N,120,150^FD"+stickerType+"^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
			}

			// getBytes encodes with the platform default charset.
			connection.write(print.getBytes());
		}catch (Exception e) {
			cf.showCommonPopup("Alert!", ""+e.toString(), "OK");
		}
	}
	/**
	 * Does the same discovery and permission request as the button's worker thread, but on
	 * whatever thread calls it.
	 */
	public void makeUsbConnection(){
		UsbDiscoveryHandler handler = new UsbDiscoveryHandler();
		UsbDiscoverer.findPrinters(getApplicationContext(), handler);
		try {
			if (handler.printers != null && handler.printers.size() > 0){
				discoveredPrinterUsb=handler.printers.get(0);
				mUsbManager.requestPermission(discoveredPrinterUsb.device, mPermissionIntent);
			}
		}
		catch (Exception e) {
			cf.showCommonPopup("Alert!",
					""+e.getMessage()+ e.getLocalizedMessage(), "OK");
		}
	}
	/**
	 * Runs on the thread started by mUsbReceiver. It reads the three fields again at print time
	 * and repeats the button's checks before doing any parsing.
	 */
	public void joinPrint() {
		if (etTotal.getText().toString().equalsIgnoreCase("")) {
			cf.showCommonPopup("Alert!","Enter Total Packages","OK");
		}else if (etStart.getText().toString().equalsIgnoreCase("")) {
			cf.showCommonPopup("Alert!","Enter Start Range Of Packages","OK");
		}else if (etEnd.getText().toString().equalsIgnoreCase("")) {
			cf.showCommonPopup("Alert!","Enter End Range Of Packages","OK");
		}else if (etTotal.getText().toString().length() >= etStart.getText().toString().length()&&etTotal.getText().toString().length() >= etEnd.getText().toString().length()) {
			int i=0,r=0;
			// These are kept in fields because printSticker and the wrong-range popup both read
			// them.
			totalPkt=etTotal.getText().toString();
			fromRange=etStart.getText().toString();
			toRange=etEnd.getText().toString();

			int ttlpkt=Integer.parseInt(totalPkt);
			int tRange=Integer.parseInt(toRange);
			int fRange=Integer.parseInt(fromRange);


			if(hasPermissionToCommunicate){
				try{
					// One connection is opened here and used for every write in this call.
					Connection connection=discoveredPrinterUsb.getConnection();
					connection.open();

					// For example, total 20 with start 5 and end 12 passes. A start of 0, a start
					// above the end, or an end above the total each lead to the wrong-range popup.
					if(fRange>0&&fRange<=tRange&&tRange<=ttlpkt){
						// Labels fRange..tRange are sent: o labels come before the range and n
						// are in it.
						int o=fRange-1,n=tRange-o;
						// Full batches of five stickers, then the remainder
						if (n>5) {
							// Labels go out in batches of five, then the remainder. For
							// example, labels 1–12 give i=2 and r=2. Labels 1–10 print as two
							// batches, then 11–12 print one at a time. With n=10, i=2 and
							// r=0. With n of 5 or less, i stays 0 and the last loop handles
							// everything.
							i=(n/5);
							if (n%5 != 0)
								r=n%5;
						}
						for(int k=1;k<=i;k++){
							// Batch k covers labels o+((k-1)*5)+1 through o+5k. For example,
							// k=2 covers labels 6–10 of a range that starts at 1.
							int batchEnd=o+5*k;
							for(int j=o+((k-1)*5)+1;j<=batchEnd;j++){
								String print="";
								if (stickerType.equalsIgnoreCase("Surface")) {
									print=" <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \033KI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD"+from+"^FS ^FT50,286 ^A0N,73,89^FD"+wb+"^FS ^FT53,336 ^A0N,28,35^FD"+to+"^FS ^FT52,407 ^A0N,45,55^FD"+gty+"^FS ^FT385,286 ^A0N,70,65^FD  "+j+"/"+totalPkt+"^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;"+wb+cf.getProperPacket(""+j)+"^FS ^FT237,551 ^A0N,28,38^FD"+wb+cf.getProperPacket(""+j)+"^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
								}else if (stickerType.equalsIgnoreCase("AIR")) {
									print="  <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \033KI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD"+from+"^FS ^FT50,286 ^A0N,73,89^FD"+wb+"^FS ^FT53,336 ^A0N,28,35^FD"+to+"^FS ^FT52,407 ^A0N,45,55^FD"+gty+"^FS ^FT415,286 ^A0N,70,65^FD   "+j+"/"+totalPkt+"^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;"+wb+cf.getProperPacket(""+j)+"^FS ^FT237,549 ^A0N,28,38^FD"+wb+cf.getProperPacket(""+j)+"^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB431,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^FO475,296 ^GB0,119,2^FS ^FT480,392 ^A0N,120,150^FD"+stickerType+"^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
								}
								// Each label goes out in its own write. The text built inline
								// matches printSticker's, with j as the number.
								connection.write(print.getBytes());
							}

							try{
								// The pause follows every full batch, including the last one
								// before the remainder.
								Thread.sleep(5000);
							}catch (Exception e) {
								cf.showCommonPopup("Alert!", ""+e.toString(), "OK");
							}

						}
						if (r>0){
							// Continues numbering right after the last full batch. With i=2
							// and a range from 1 this starts at label 11 and runs to tRange.
							for(int k=o+(i*5)+1;k<=tRange;k++){
								// Remainder labels are sent back to back, with no pause between
								// them.
								printSticker(k,connection);
							}
						}
						// This is only true when no batches ran (i=0), so labels fRange..tRange
						// go out one per call.
						if (n<=5){
							// For example, start 3 and end 6 give n=4, so labels 3, 4, 5 and 6 are
							// sent one by one.
							for (int h = fRange; h <= tRange; h++) {
								printSticker(h,connection);
							}
						}
					}else{
						cf.showCommonPopup("Alert!", "Wrong Range Enter\n Total Package :"+totalPkt+"\n Start Range :"+fromRange+"\n End Range :"+toRange, "OK");
					}
					// Reached both after printing and after the wrong-range popup. A
					// ConnectionException thrown earlier goes straight to the handler below.
					connection.close();
				}catch (final ConnectionException e) {
					// The Toast is posted to the UI thread with runOnUiThread, because this code
					// runs on a worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), e.getMessage() + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					});
					cf.showCommonPopup("Alert!",
							""+e.getMessage()+ e.getLocalizedMessage(), "OK");
				}
			}else{
				// Shown when the permission flag is still false at print time.
				cf.showCommonPopup("Alert!", "No Permission To Communicate", "OK");
			}
		} else {
			cf.showCommonPopup("Alert!", "Please Enter Proper Range,Follow Below Order \n 1. Total_Packet Can't less than Start_Range \n 2. Total_Packet Can't less than to To_Range \n 3. Start_Range Can't greater than to To_Range", "OK");
		}

	}
	/**
	 * Gathers the printers reported by UsbDiscoverer. foundPrinter casts each result to
	 * DiscoveredPrinterUsb. discoveryFinished and discoveryError do nothing, so an error leaves
	 * the list holding whatever was found before it, possibly nothing.
	 */
	class UsbDiscoveryHandler implements DiscoveryHandler {
		public List<DiscoveredPrinterUsb> printers;
		public UsbDiscoveryHandler() {
			// The list starts empty rather than null.
			printers = new LinkedList<DiscoveredPrinterUsb>();
		}
		public void foundPrinter(final DiscoveredPrinter printer) {
			printers.add( (DiscoveredPrinterUsb) printer);
		}
		public void discoveryFinished() {
		}
		public void discoveryError(String message) {
		}
	}
}
