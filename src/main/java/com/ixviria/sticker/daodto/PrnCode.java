/*
 * Builds the text of printer label commands by pasting seven caller-supplied values into fixed
 * command templates. The printer name and the service decide which template is used. Surface
 * shipments print no service marker, while any other service prints its name in a large box. A
 * second method returns a fixed sample label for test printing.
 */
package com.ixviria.sticker.daodto;

public class PrnCode {

    /**
     * The values land beside printed captions: q1 by From, q4 by WB#, q2 by To, q3 by Gway, and
     * q7/q6 by Pkgs, while q5 is both encoded in the barcode and printed as text beneath it. A
     * null selectPrinterName or service throws NullPointerException, and a null q value prints as
     * the text "null".
     */
    public static String getPrnQueryCode(String selectPrinterName, String q1, String q2, String q3,
                                         String q4, String q5, String q6, String q7, String service) {

		// Surface labels carry no service marker; other services print their name on the label.
		String serviceLabel = service;
		if (service.equalsIgnoreCase("Surface")) {
			serviceLabel = "";
		}

		// Example: service "surface" with printer name "BT-SPP" gives an empty serviceLabel, so
		// this branch returns the narrow rotated layout (^PW580, R fonts) that has no service box.
		if( ((selectPrinterName.equalsIgnoreCase("BT-SPP")) || (selectPrinterName.equalsIgnoreCase("XXXXJ142900348")) || (selectPrinterName.equalsIgnoreCase("XT4131A")) || (selectPrinterName.equalsIgnoreCase("Argox AME-3230B")) || (selectPrinterName.equalsIgnoreCase("SATO WS4"))) && (serviceLabel.equalsIgnoreCase(""))){
			return "^XA^SZ2^JMA^MCY^PMN^PW580^MTD^MNM~JSN^JZY^LH0,0^LRN^XZ^XA^FO49,125^BY5^BCR,102,N,N^FD>;" + q5 + "^FS^FT14,222^CI0^A0R,39,53^FD" + q5 + "^FS^FO155,73^GB254,647,3^FS^FO337,76^GB0,644,3^FS^FO260,76^GB0,644,3^FS^FO213,76^GB0,644,3^FS^FO261,436^GB75,0,3^FS^FT352,71^A0N,28,19^FDFrom^FS^FT287,64^A0N,28,19^FDWB#^FS^FT232,64^A0N,28,19^FDTo^FS^FT168,67^A0N,28,19^FDGway^FS^FT279,462^A0N,28,19^FDPkgs^FS^FT284,95^A0R,56,76^FD" + q4 + "^FS^FT229,91^A0R,34,46^FD" + q2 + "^FS^FT167,92^A0R,51,69^FD" + q3 + "^FS^FT290,481^A0R,49,53^FD" + q7 + "/" + q6 + "^FS^FT355,89^A0R,51,69^FD" + q1 + "^FS^PQ1,0,1,Y^XZ";
		}
		else if( ((selectPrinterName.equalsIgnoreCase("BT-SPP")) || (selectPrinterName.equalsIgnoreCase("XXXXJ142900348")) || (selectPrinterName.equalsIgnoreCase("SATO WS4"))) && (serviceLabel.equalsIgnoreCase("AIR"))){
			// Uses the same rotated layout as the blank-label branch, split with newlines between
			// commands, but shortens one rule line and adds a box that shows serviceLabel in large
			// type at ^FT175,485.
			return "^XA\n" +
					"^SZ2^JMA\n" +
					"^MCY^PMN\n" +
					"^PW580^MTD\n" +
					"^MNM\n" +
					"~JSN\n" +
					"^JZY\n" +
					"^LH0,0^LRN\n" +
					"^XZ\n" +
					"^XA\n" +
					"^FO49,125\n" +
					"^BY5^BCR,102,N,N^FD>;" + q5 + "^FS\n" +
					"^FT14,222\n" +
					"^CI0\n" +
					"^A0R,39,53^FD" + q5 + "^FS\n" +
					"^FO155,73\n" +
					"^GB254,647,3^FS\n" +
					"^FO337,76\n" +
					"^GB0,644,3^FS\n" +
					"^FO260,76\n" +
					"^GB0,644,3^FS\n" +
					"^FO213,76\n" +
					"^GB0,358,3^FS\n" +
					"^FO261,436\n" +
					"^GB75,0,3^FS\n" +
					"^FT352,71\n" +
					"^A0N,28,19^FDFrom^FS\n" +
					"^FT287,64\n" +
					"^A0N,28,19^FDWB#^FS\n" +
					"^FT232,64\n" +
					"^A0N,28,19^FDTo^FS\n" +
					"^FT168,67\n" +
					"^A0N,28,19^FDGway^FS\n" +
					"^FT279,462\n" +
					"^A0N,28,19^FDPkgs^FS\n" +
					"^FT284,95\n" +
					"^A0R,56,76^FD" + q4 + "^FS\n" +
					"^FT229,91\n" +
					"^A0R,34,46^FD" + q2 + "^FS\n" +
					"^FT167,92\n" +
					"^A0R,45,40^FD" + q3 + "^FS\n" +
					"^FT290,481\n" +
					"^A0R,39,53^FD" + q7 + "/" + q6 + "^FS\n" +
					"^FT355,89\n" +
					"^A0R,51,69^FD" + q1 + "^FS\n" +
					"^FO157,433\n" +
					"^GB101,0,3^FS\n" +
					"^FT175,485\n" +
					"^A0R,102,138^FD" + serviceLabel + "^FS\n" +
					"^PQ1,0,1,Y\n" +
					"^XZ\n";
		}
		else if((selectPrinterName.equalsIgnoreCase("TTP244")) && (serviceLabel.equalsIgnoreCase(""))){
			// Uses an upright, wider layout (^PW699, N fonts) wrapped in <xpml> page markers,
			// where a quantity-0 setup page comes before the one printed label.
			return " <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD" + q1 + "^FS ^FT50,286 ^A0N,73,89^FD" + q4 + "^FS ^FT53,336 ^A0N,28,35^FD" + q2 + "^FS ^FT52,407 ^A0N,45,55^FD" + q3 + "^FS ^FT385,286 ^A0N,70,65^FD" + q7 + "/" + q6 + "^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;" + q5 + "^FS ^FT237,551 ^A0N,28,38^FD" + q5 + "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB647,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
		}
		else if((selectPrinterName.equalsIgnoreCase("TTP244")) && (serviceLabel.equalsIgnoreCase("AIR"))){
			// Narrows the rule under To from 647 to 431 dots, which leaves room for a vertical
			// divider at x 475 and the service name printed at ^A0N,120,150.
			return "  <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD" + q1 + "^FS ^FT50,286 ^A0N,73,89^FD" + q4 + "^FS ^FT53,336 ^A0N,28,35^FD" + q2 + "^FS ^FT52,407 ^A0N,45,55^FD" + q3 + "^FS ^FT415,286 ^A0N,70,65^FD   " + q7 + "/" + q6 + "^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;" + q5 + "^FS ^FT237,549 ^A0N,28,38^FD" + q5 + "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB431,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^FO475,296 ^GB0,119,2^FS ^FT480,392 ^A0N,120,150^FD" + serviceLabel + "^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
		}
		else{
			// Used for every other case, such as service "Rail" with any printer, or a Surface
			// label on an unlisted printer. It returns the boxed upright layout with serviceLabel
			// printed in it, so for Surface that box is drawn empty.
			return " <xpml><page quantity='0' pitch='70.1 mm'></xpml>^XA ^MCY^PMN ^PW699^MTD ^MNY \u001bKI81 ^JZY ^LH0,0^LRN ^XZ <xpml></page></xpml><xpml><page quantity='1' pitch='70.1 mm'></xpml>^XA ^FT53,207 ^CI0 ^A0N,45,55^FD" + q1 + "^FS ^FT50,286 ^A0N,73,89^FD" + q4 + "^FS ^FT53,336 ^A0N,28,35^FD" + q2 + "^FS ^FT52,407 ^A0N,45,55^FD" + q3 + "^FS ^FT415,286 ^A0N,70,65^FD   " + q7 + "/" + q6 + "^FS ^FO141,423 ^BY4^BCN,102,N,N^FD>;" + q5 + "^FS ^FT237,549 ^A0N,28,38^FD" + q5 + "^FS ^FO45,159 ^GB650,257,2^FS ^FO45,215 ^GB647,0,2^FS ^FO45,295 ^GB647,0,2^FS ^FO46,350 ^GB431,0,2^FS ^FT36,210 ^A0B,17,23^FDFrom^FS ^FT36,289 ^A0B,17,23^FDWB#^FS ^FT36,341 ^A0B,17,23^FDTo^FS ^FT36,409 ^A0B,17,23^FDGway^FS ^FO390,216 ^GB0,80,2^FS ^FT408,280 ^A0B,17,23^FDPkgs^FS ^FO475,296 ^GB0,119,2^FS ^FT480,392 ^A0N,120,150^FD" + serviceLabel + "^FS ^PQ1,0,1,Y ^XZ <xpml></page></xpml><xpml><end/></xpml>";
		}

	}

	//Code For Test Page Printing
	public static String getPrnQueryCode2(String selectPrinterName, String q1, String q2, String q3,
										  String q4, String q5, String q6, String q7, String service) {
		// Throws NullPointerException when service is null, and its boolean result is not used.
		service.equalsIgnoreCase("Surface");
		// Every parameter goes unused here. The label carries fixed sample places, waybill and
		// package counts, and a fixed barcode, and begins with its own printer setup block.
		return "\u0010CT~~CD,~CC^~CT~\n^XA~TA000~JSN^LT0^MNW^MTD^PON^PMN^LH0,0^JMA^PR5,5~SD10^JUS^LRN^CI0^XZ\n^XA\n^MMT\n^PW719\n^LL0583\n^LS0\n^FO62,163^GB644,260,2^FS\n^FO62,360^GB642,0,1^FS\n^FO61,317^GB642,0,1^FS\n^FO62,224^GB642,0,1^FS\n^FO442,223^GB0,93,1^FS\n^FT464,289^A0B,20,19^FH\\^FDPkgs^FS\n^FT549,299^A0N,62,62^FH\\^FD1/2^FS\n^FT72,296^A0N,79,79^FH\\^FD59870809^FS\n^FT72,210^A0N,45,45^FH\\^FDDELHI^FS\n^FT72,348^A0N,28,28^FH\\^FDFARIDABAD^FS\n^FT72,407^A0N,45,45^FH\\^FDFARIDABAD^FS\n^BY4,3,99^FT110,526^BCN,,N,N\n^FD>;598870809000>61^FS\n^FT52,417^A0B,23,24^FH\\^FDGway^FS\n^FT52,349^A0B,23,24^FH\\^FDTo^FS\n^FT52,285^A0B,23,24^FH\\^FDWB#^FS\n^FT52,217^A0B,23,24^FH\\^FDFrom^FS\n^FT252,554^A0N,31,33^FH\\^FD5988708090001^FS\n^PQ1,0,1,Y^XZ\n";
	}
}
