package com.ixviria.sticker.zebra;

import android.os.Bundle;
import android.os.Looper;

import com.ixviria.sticker.daodto.PrnCode;
import com.ixviria.sticker.zebrautil.UIHelper;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

/**
 * Prints a run of stickers to a Zebra printer over Bluetooth or TCP. Each sticker gets a running
 * 4-digit packet number added to the waybill.
 */
public class SendFileDemoNew extends ConnectionScreen {

	private Connection connection;
	private ZebraPrinter printer;
	private UIHelper helper = new UIHelper(this);
	int c = 0;
	private String from = "Delhi", to = "Mumbai", via = "Gujrat", wb = "40506040", fromRange = "1", toRange="1";
	private  String  deviceName = "a";
	private String stickerType ="Surface";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		testButton.setText("Print Sticker");

		getIntent();

	}

	@Override
	public void performTest() {
		// Printer I/O blocks, so it runs off the UI thread. Looper.prepare lets the helper make
		// Handler-based UI calls from this thread. The looper is quit before Looper.loop, which then
		// delivers what is already queued and returns, so the thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				SendFileDemoNew.this.sendFile();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	private void sendFile() {
		connection = null;
		if(isBluetoothSelected()){
			connection = new BluetoothConnection(getMacAddressFieldText());
		} else {
			try {
				// A non-numeric port gives an error dialog and no print. The connection is never
				// opened.
				int port = Integer.parseInt(getTcpPortNumber());
				connection = new TcpConnection(getTcpAddress(), port);
			} catch (NumberFormatException e){
				helper.showErrorDialogOnGuiThread("Port number is invalid");
				return;
			}
		}

		try {
			helper.showLoadingDialog("Sending command to printer ...");
			connection.open();

			printer = ZebraPrinterFactory.getInstance(connection);

				// The range is inclusive. With fromRange = toRange = "1", exactly one label is
				// printed.
				int to = Integer.parseInt(toRange);
				int from = Integer.parseInt(fromRange);

				// c rises by one per label but is not used when building the label. Only packetNo
				// reaches the label text.
				int c=8265;
				int packetNo = from;

				for(int i = from; i <= to; i++){
					connection.write(getConfigLabel(c, packetNo, to));
					c++;
					packetNo ++;
					// Pauses 1 s between labels so the printer is not flooded. n labels take at
					// least n seconds.
					Thread.sleep(1000);
				}

			// Reached only when there is no exception. On failure finally closes the loading
			// dialog and the connection.
			helper.dismissLoadingDialog();
			
		} catch (ConnectionException e) {
			helper.showErrorDialogOnGuiThread(e.getMessage());
		} catch (ZebraPrinterLanguageUnknownException e) {
			e.printStackTrace();
			helper.showErrorDialogOnGuiThread(e.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
			helper.showErrorDialogOnGuiThread(e.toString());
		} finally {
			helper.dismissLoadingDialog();
			try {
				connection.close();
			} catch (ConnectionException e) {
				helper.showErrorDialogOnGuiThread(e.getMessage());
			}
		}
	}
	
	
	
	private byte[] getConfigLabel(int c, int packetNo, int maxc){
		byte[] configLabel = null;
		try
		{
			printer.getPrinterControlLanguage();

			// The waybill plus the padded packet number form the barcode value. For example,
			// "40506040" with packetNo = 7 gives "405060400007".
			String queryString = PrnCode.getPrnQueryCode2 (deviceName, from, to, via, wb, wb+getProperPacket(""+packetNo), toRange, ""+packetNo, stickerType);
			// If building the label throws, null is returned and then written to the connection.
			configLabel = queryString.getBytes();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return configLabel;
	}
	
	/**
	 * Opens the field connection, not the parameter, and does not close it. It returns true only
	 * when the printer reports ready. Other states are only logged.
	 */
	private boolean isPrinterReady(Connection connection) {
		boolean isOK = false;

		try {
			this.connection.open();
			// Creates a ZebraPrinter object to use Zebra specific functions.
			// Error is thrown if the printer language cannot be determined.
			ZebraPrinter statusPrinter = ZebraPrinterFactory.getInstance(this.connection);

			// Creates a PrinterStatus object to get specific printer status.
			// Error is thrown if a conclusion cannot be made.
			PrinterStatus printerStatus = statusPrinter.getCurrentStatus();

			if (printerStatus.isReadyToPrint) {
				isOK = true;
			} else if (printerStatus.isPaused){
				System.out.println("Cannot Print because the printer is paused.");
			} else if (printerStatus.isHeadOpen){
				System.out.println("Cannot Print because the printer media door is open.");
			} else if (printerStatus.isPaperOut){
				System.out.println("Cannot Print because the paper is out.");
			} else {
				System.out.println("Cannot Print.");
			}

		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (ZebraPrinterLanguageUnknownException e) {
			e.printStackTrace();
		}

		return isOK;
	}
	
	/**
	 * Left-pads a number to 4 digits, for example "7" becomes "0007" and "123" becomes "0123".
	 * Empty input, or input longer than 4 digits, gives "", so packet numbers above 9999 print
	 * with no suffix.
	 */
	public String getProperPacket(String s){
		if(s.length() == 1)
			return "000"+s;
		if(s.length() == 2)
			return "00"+s;
		if(s.length() == 3)
			return "0"+s;
		if(s.length() == 4)
			return s;
		else
			return "";
	}
}
