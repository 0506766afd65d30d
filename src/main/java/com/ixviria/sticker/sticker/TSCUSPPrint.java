/*
 * Prints numbered packet labels for a waybill on a TSC printer over USB. selfCode groups packets 1
 * to total into slots of five and opens the port. It then sends one label command per packet and
 * pauses ten seconds after each slot. The port is closed when printing finishes or fails.
 * getProperPacket pads packet numbers to four digits for the barcode text.
 */
package com.ixviria.sticker.sticker;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.example.tscdll.TSCUSBActivity;
import com.ixviria.sticker.daodto.SlotData;

import java.util.ArrayList;

public class TSCUSPPrint {
	private Context ctx = null;
	TSCUSBActivity TscUSB = new TSCUSBActivity();
	private UsbManager mUsbManager = null;
	private UsbDevice mUsbDevice = null;
	private ArrayList<SlotData> list = new ArrayList<SlotData>();
	 
	public TSCUSPPrint(Context ctx,UsbManager mUsbManager, UsbDevice mUsbDevice) {
		
		this.ctx = ctx;
		this.mUsbManager = mUsbManager;
		this.mUsbDevice = mUsbDevice;
	}
	
	public void selfCode(int total, String waybill) {
		try {
			// Slots of five packets, from 1 to total.
			list.clear();
			// Example: total 12 gives slots 1-5, 6-10 and 11-12. A total of 0 or less gives no
			// slots, so the port is only opened and closed.
			for (int start = 1; start <= total; start += 5) {
				list.add(new SlotData(start, Math.min(start + 4, total)));
			}

			TscUSB.openport(mUsbManager, mUsbDevice);

			for (SlotData sd : list) {
				for (int i = sd.getStart(); i <= sd.getEnd(); i++) {
					// Label commands for one packet of the waybill
					String addressinfo = " <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FDDelhi-11^FS ^FT50,286 ^A0N,73,89^FD"
							+ waybill
							+ "^FS ^FT53,336 ^A0N,28,35^FDMumbai^FS ^FT52,407 ^A0N,45,55^FDMumbai-City^FS ^FT385,286 ^A0N,70,65^FD  "
							+ i
							+ "/"
							+ total
							+ "^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;"
							+ waybill
							+ getProperPacket("" + i)
							+ "^FS ^FT237,551 ^A0N,28,38^FD"
							+ waybill
							+ getProperPacket("" + i)
							+ "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS "
							+ "^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
					// Each label prints i/total and carries the waybill followed by the padded
					// packet number, for example the waybill plus 0007 for packet 7.
					TscUSB.sendcommand(addressinfo);

				}
				try {
					// The pause happens once per slot of five, not once per label.
					Thread.sleep(10000);
				} catch (Exception e) {
					Log.i("error", e.toString());
				}
			}

		} catch (Exception e) {
			// Any failure stops all remaining labels.
			Toast.makeText(ctx, e.toString(), Toast.LENGTH_SHORT).show();
		} finally {
			TscUSB.closeport();
		}
	}

	public String getProperPacket(String number) {
		try {

			// Pads to four characters, so 7 becomes 0007 and 42 becomes 0042; numbers of four or
			// more digits pass unchanged.
			if (number.length() == 1) {
				number = "000" + number;
			} else if (number.length() == 2) {
				number = "00" + number;
			} else if (number.length() == 3) {
				number = "0" + number;
			}
		} catch (Exception e) {
			number = e.toString();
		}
		return number;
	}

}
