/*
 * Builds complete print jobs for one shipping label as text in the ZPL printer language, wrapped
 * in xpml page markers, and returns them for the caller to send to a printer. Each of the four
 * sticker builders emits the same sequence: a setup block, a download of a monochrome image into
 * printer memory as R:SSGFX000.GRF, the label body, and a closing block that deletes that image
 * again. The body draws a ruled frame, rotated captions, the field values and a Code 128 barcode,
 * then places the image. The builders differ only in the image data, a few x positions and padding
 * spaces, how the barcode is encoded, and whether an extra line of text prints above the frame.
 * All methods are static and build a fresh string, so calls share no state.
 */
package com.ixviria.sticker;

public class PrnCodePropel_i {
	/**
	 * The output uses org, waybill, pckNo, pckTotal, dstName and scanNo; a null in any of them
	 * except waybill is concatenated as the text null, while a null waybill throws in
	 * getFormatWaybill.
	 */
	public static String propeli_stickerPrnSurface(String org, String waybill, String orgSite, String pckNo, String pckTotal,
			String orderNo, String dstName, String additionBar, String extraSpace, String timeStr, String hubName, String oddNumber,
			String scanNo, String postCode, String addInterverOring, String dstIntervalOringFormat) {
		// The setup format runs before the label and sets media, no mirroring, a print width of
		// 812 dots, label home at 0,0 and no reverse print, then ends with ^XZ.
		String result = "<xpml><page quantity='0' pitch='101.6 mm'></xpml>^XA\n^MCY^PMN\n^PW812\n^JZY\n^LH0,0^LRN\n^XZ\n";
		// ~DG declares 29760 bytes at 80 bytes per row, which gives 372 rows of 640 dots; the
		// image must be downloaded here before ^XG recalls it further down.
		result +="<xpml></page></xpml><xpml><page quantity='1' pitch='101.6 mm'></xpml>~DGR:SSGFX000.GRF,29760,80,E0,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ElQ0DFBEFBEFBEFC010C30,ElQ01PFE0040,ElP023CF3CF3CF3CF00F3CE,ElP02RF01IFE,ElP03RFC3JF80,ElP01E79E79E79E79C79E79C0,ElP03RFC38001E0,ElP03RF418001E0,ElP023CF3CF3CF3CF00E00738,ElP03RF418I07C,ElP03RFC38I07C,ElP01E79E79E79E79C78J07,ElP03RFC38I01F,ElP03RF418J0340,ElP023CF3CF3CF3CF00CI018C0,ElP03RF418I01140,ElP01R0C18J03C0,ElP018Q0C78J0380,ElP03R0C38K0D0,ElP03S018K0F0,ElP023CF3CF3CF3CF00EK0F0,ElP03RF41CK0F0,ElP03TF8K03C,ElP01E79E79E79E79E78K01C,ElP03TF8K03C,ElP03TF8K036,ElP023CF3CF3CF3CF38EK072,ElP03RF41EK03E,ElP03RFC18K03E,ElP01E79E79E79E79C38K01E,ElP03RFC18K03E,ElP03RFC1EK03E,ElP023CF3CF3CF3CF3CE38E187380,ElP03TFE186003780,ElP03gGFE,ElP01E79E79E79E79E79E79E79E,ElP03gGFE,ElP03gHF80,ElP023CF3CF3CF3CF3CF3CF3CF380,ElP03gHF80,ElP03gGFE,ElP01E79E79E79E79E79E71E79E,ElP03WF3IFE,ElP03JFC801MF4007IF80,ElP023CF3CE18F3CF3CE1003CF380,ElP02JF8678LFE0DE1IF80,ElP01JF01E0BKFA0FA1FFE,ElQ0E79C30C71E79E78E71839E,ElQ0IFE32CF3KF8B3183FE,ElQ0JF0E0C3KF830783FE,ElQ03CF38E3863CF3C838E20F0,7lQ01FF59D1127DF7D95BC21F0,7lR030C71F30420821CF860,7lR071C71E30C71C71C79C3,7lU071C3L01C78E0,7lU089F3L01CBC60,7lU08F384K0138E20,7lU03E1DM038780,7lU0388FM0B3180,7lU031C4N07180,7lV03ECN0F280,70,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::7F!::\n";
		result +="^XA\n";
		// ^GB takes width, height and thickness, so width 0 with height 371 draws the frame's
		// right edge from y 187 to 558.
		result +="^FO722,187\n^GB0,371,3^FS\n";
		// Horizontal rules at y 187, 247, 300, 350 and 400 divide the frame into the From, WB#, To
		// and Gway rows.
		result +="^FO84,187\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB640,0,3^FS\n";
		result +="^FO86,247\n^GB640,0,3^FS\n";
		result +="^FO85,300\n^GB640,0,3^FS\n";
		result +="^FO86,300\n^GB640,0,3^FS\n";
		// This rule is only 501 dots long, ending near the vertical divider at x 583 that splits
		// the To and Gway rows.
		result +="^FO84,350\n^GB501,0,3^FS\n";
		result +="^FO84,400\n^GB639,0,3^FS\n";
		// Vertical divider from y 188 to 300 separates the waybill from the package count in the
		// upper rows.
		result +="^FO458,188\n^GB0,112,3^FS\n";
		// Orientation B prints the captions rotated to read bottom to top in the left margin at x
		// 74; ^CI0 sets the character set for all later fields.
		result +="^FT74,238\n^CI0\n^A0B,14,19^FDFrom^FS\n";
		result +="^FT74,293\n^A0B,14,19^FDWB#^FS\n";
		result +="^FT74,336\n^A0B,14,19^FDTo^FS\n";
		result +="^FT74,396\n^A0B,14,19^FDGway^FS\n";
		result +="^FT92,226\n^A0N,25,34^FD" + org + "^FS\n";
		// The waybill is shown grouped by getFormatWaybill in the largest font on the label.
		result +="^FT92,289\n^A0N,39,53^FD" + getFormatWaybill(waybill) + "^FS\n";
		result +="^FT476,290\n^A0B,11,15^FDPkgs^FS\n";
		// Package count is printed as pckNo slash pckTotal, for example 2 and 5 give 2/5.
		result +="^FT489,289\n^A0N,39,53^FD" + pckNo + "/" + pckTotal + "^FS\n";
		// dstName is printed twice, smaller in the To row and larger in the Gway row below.
		result +="^FT92,335\n^A0N,25,34^FD" + dstName + "^FS\n";
		result +="^FT92,389\n^A0N,37,50^FD" + dstName + "^FS\n";
		result +="^FO583,301\n^GB0,100,3^FS\n";
		// Code 128 barcode at 212,412, 115 dots tall, module width 3, with no printed
		// interpretation line; the >; prefix starts subset C, which encodes digit pairs, so scanNo
		// is expected to be digits of even length.
		result +="^FO212,412\n^BY3^BCN,115,N,N^FD>;" + scanNo + "^FS\n";
		// The readable form of scanNo is printed separately under the barcode at y 550.
		result +="^FT276,550\n^A0N,23,31^FD" + scanNo + "^FS\n";
		result +="^FO85,299\n^GB639,0,3^FS\n";
		result +="^FO84,299\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB639,0,3^FS\n";
		// The 640 by 372 dot image is placed at 83,188 at scale 1, so it reaches x 723 and y 560,
		// matching the frame's right edge at 722 and bottom at 558.
		result +="^FO83,188\n^XGR:SSGFX000.GRF,1,1^FS\n";
		// ^PQ1,0,1,Y prints one copy; a second format then deletes R:SSGFX000.GRF with ^ID so each
		// job downloads its own copy of the image.
		result +="^PQ1,0,1,Y\n^XZ\n<xpml></page></xpml>^XA\n^IDR:SSGFX000.GRF^XZ\n<xpml><end/></xpml>";
		
		String waybillformat = getFormatWaybill(waybill);
		
		return result;
	}
	
	/**
	 * Same layout as the first builder, with different image data and the package count at x 490
	 * instead of 489.
	 */
	public static String propeli_stickerPrnAir(String org, String waybill, String orgSite, String pckNo, String pckTotal,
			String orderNo, String dstName, String additionBar, String extraSpace, String timeStr, String hubName, String oddNumber,
			String scanNo, String postCode, String addInterverOring, String dstIntervalOringFormat) {
		String result = "<xpml><page quantity='0' pitch='101.6 mm'></xpml>^XA\n^MCY^PMN\n^PW812\n^JZY\n^LH0,0^LRN\n^XZ\n";
		// The image keeps the same name and declared size, so the ^XG placement below needs no
		// change.
		result +="<xpml></page></xpml><xpml><page quantity='1' pitch='101.6 mm'></xpml>~DGR:SSGFX000.GRF,29760,80,E0,:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::EmG070,EmG060,Em07F8,Em03FE,Em07FE,Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,ElY01FFE80,ElY01FFE,ElY0JFB0,ElY0JFE0,ElX07KFE,:ElW07MF80,:ElV0OFE0,ElV07NFE0,ElU03QF,ElU03QF40,ElU0SF0,ElT03SF0,ElS027JFE7FE7JFE,ElS02KFE7FE7JFE,ElS03JFA07F807JFC0,ElS03IFE70FF807JFC0,ElS03FF2800FF8001IFC0,ElS0IFEI07FEI07FFD0,ElS0F78J07FEJ08F70,ElS0FF8J07FEK0FD0,Em07F8L080,ElS01L0FF8L0C0,Em0FF8,Em07FE,::Em07F8,Em0FF8,:Em07FE,:7m07FE,7m07F8,7lY01IF80,:7lY0JFE0,7lY0KF0,7lX01KF8,7lX07KF8,7lX07FC31FA,7lX07FC11F8,7mI010,7lY08I018,70,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::7F!::\n";
		result +="^XA\n";
		result +="^FO722,187\n^GB0,371,3^FS\n";
		result +="^FO84,187\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB640,0,3^FS\n";
		result +="^FO86,247\n^GB640,0,3^FS\n";
		result +="^FO85,300\n^GB640,0,3^FS\n";
		result +="^FO86,300\n^GB640,0,3^FS\n";
		result +="^FO84,350\n^GB501,0,3^FS\n";
		result +="^FO84,400\n^GB639,0,3^FS\n";
		result +="^FO458,188\n^GB0,112,3^FS\n";
		result +="^FT74,238\n^CI0\n^A0B,14,19^FDFrom^FS\n";
		result +="^FT74,293\n^A0B,14,19^FDWB#^FS\n";
		result +="^FT74,336\n^A0B,14,19^FDTo^FS\n";
		result +="^FT74,396\n^A0B,14,19^FDGway^FS\n";
		result +="^FT92,226\n^A0N,25,34^FD" + org + "^FS\n";
		result +="^FT92,289\n^A0N,39,53^FD" + getFormatWaybill(waybill) + "^FS\n";
		result +="^FT476,290\n^A0B,11,15^FDPkgs^FS\n";
		result +="^FT490,289\n^A0N,39,53^FD" + pckNo + "/" + pckTotal + "^FS\n";
		result +="^FT92,335\n^A0N,25,34^FD" + dstName + "^FS\n";
		result +="^FT92,389\n^A0N,37,50^FD" + dstName + "^FS\n";
		result +="^FO583,301\n^GB0,100,3^FS\n";
		result +="^FO212,412\n^BY3^BCN,115,N,N^FD>;" + scanNo + "^FS\n";
		result +="^FT276,550\n^A0N,23,31^FD" + scanNo + "^FS\n";
		result +="^FO85,299\n^GB639,0,3^FS\n";
		result +="^FO84,299\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB639,0,3^FS\n";
		result +="^FO83,188\n^XGR:SSGFX000.GRF,1,1^FS\n";
		result +="^PQ1,0,1,Y\n^XZ\n<xpml></page></xpml>^XA\n^IDR:SSGFX000.GRF^XZ\n<xpml><end/></xpml>";
		
		String waybillformat = getFormatWaybill(waybill);
		
		return result;
	}
	
	/**
	 * Returns the waybill split into three groups of four only when it is exactly 12 characters
	 * long; any other length is returned unchanged.
	 */
	public static String getFormatWaybill(String waybill) {
		
		String waybillformat = waybill;
		
		// For example 123456789012 becomes 1234 5678 9012, while an 11 or 13 character value
		// passes through as is.
		if(waybill.length()==12) {
			waybillformat = waybill.substring(0,4)+" "+waybill.substring(4,8)+" "+waybill.substring(8,12);
		}
		
		return waybillformat;
	}
	
	/**
	 * Same frame and captions as the first builder, but it encodes the barcode in automatic mode,
	 * pads some values with spaces and prints addInterverOring above the frame.
	 */
	public static String propeli_stickerPrnSurface_New(String org, String waybill, String orgSite, String pckNo, String pckTotal,
			String orderNo, String dstName, String additionBar, String extraSpace, String timeStr, String hubName, String oddNumber,
			String scanNo, String postCode, String addInterverOring, String dstIntervalOringFormat) {
		String result = "<xpml><page quantity='0' pitch='101.6 mm'></xpml>^XA\n^MCY^PMN\n^PW812\n^JZY\n^LH0,0^LRN\n^XZ\n";
		result +="<xpml></page></xpml><xpml><page quantity='1' pitch='101.6 mm'></xpml>~DGR:SSGFX000.GRF,29760,80,E0,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::ElQ0DFBEFBEFBEFC010C30,ElQ01PFE0040,ElP023CF3CF3CF3CF00F3CE,ElP02RF01IFE,ElP03RFC3JF80,ElP01E79E79E79E79C79E79C0,ElP03RFC38001E0,ElP03RF418001E0,ElP023CF3CF3CF3CF00E00738,ElP03RF418I07C,ElP03RFC38I07C,ElP01E79E79E79E79C78J07,ElP03RFC38I01F,ElP03RF418J0340,ElP023CF3CF3CF3CF00CI018C0,ElP03RF418I01140,ElP01R0C18J03C0,ElP018Q0C78J0380,ElP03R0C38K0D0,ElP03S018K0F0,ElP023CF3CF3CF3CF00EK0F0,ElP03RF41CK0F0,ElP03TF8K03C,ElP01E79E79E79E79E78K01C,ElP03TF8K03C,ElP03TF8K036,ElP023CF3CF3CF3CF38EK072,ElP03RF41EK03E,ElP03RFC18K03E,ElP01E79E79E79E79C38K01E,ElP03RFC18K03E,ElP03RFC1EK03E,ElP023CF3CF3CF3CF3CE38E187380,ElP03TFE186003780,ElP03gGFE,ElP01E79E79E79E79E79E79E79E,ElP03gGFE,ElP03gHF80,ElP023CF3CF3CF3CF3CF3CF3CF380,ElP03gHF80,ElP03gGFE,ElP01E79E79E79E79E79E71E79E,ElP03WF3IFE,ElP03JFC801MF4007IF80,ElP023CF3CE18F3CF3CE1003CF380,ElP02JF8678LFE0DE1IF80,ElP01JF01E0BKFA0FA1FFE,ElQ0E79C30C71E79E78E71839E,ElQ0IFE32CF3KF8B3183FE,ElQ0JF0E0C3KF830783FE,ElQ03CF38E3863CF3C838E20F0,7lQ01FF59D1127DF7D95BC21F0,7lR030C71F30420821CF860,7lR071C71E30C71C71C79C3,7lU071C3L01C78E0,7lU089F3L01CBC60,7lU08F384K0138E20,7lU03E1DM038780,7lU0388FM0B3180,7lU031C4N07180,7lV03ECN0F280,70,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::7F!::\n";
		result +="^XA\n";
		result +="^FO722,187\n^GB0,371,3^FS\n";
		result +="^FO84,187\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB640,0,3^FS\n";
		result +="^FO86,247\n^GB640,0,3^FS\n";
		result +="^FO85,300\n^GB640,0,3^FS\n";
		result +="^FO86,300\n^GB640,0,3^FS\n";
		result +="^FO84,350\n^GB501,0,3^FS\n";
		result +="^FO84,400\n^GB639,0,3^FS\n";
		result +="^FO458,188\n^GB0,112,3^FS\n";
		result +="^FT74,238\n^CI0\n^A0B,14,19^FDFrom^FS\n";
		result +="^FT74,293\n^A0B,14,19^FDWB#^FS\n";
		result +="^FT74,336\n^A0B,14,19^FDTo^FS\n";
		result +="^FT74,396\n^A0B,14,19^FDGway^FS\n";
		result +="^FT92,226\n^A0N,25,34^FD" + org + "^FS\n";
		result +="^FT92,289\n^A0N,39,53^FD" + getFormatWaybill(waybill)  + "^FS\n";
		result +="^FT476,290\n^A0B,11,15^FDPkgs^FS\n";
		// Spaces inside the field data are printed, so the count appears shifted one character
		// right compared with the older builder.
		result +="^FT489,289\n^A0N,39,53^FD " + pckNo + "/" + pckTotal + " ^FS\n";
		result +="^FT92,335\n^A0N,25,34^FD" + dstName + "^FS\n";
		result +="^FT92,389\n^A0N,37,50^FD" + dstName + " ^FS\n";
		result +="^FO583,301\n^GB0,100,3^FS\n";
		// Mode A in ^BC lets the printer choose the Code 128 subsets itself, so scanNo is passed
		// without a subset prefix and need not be all digits.
		result +="^FO212,412\n^BY3^BCN,115,N,N,,A^FD" + scanNo + "^FS\n";
		// The readable scan number starts at x 299 instead of 276 and is padded with a space on
		// each side.
		result +="^FT299,550\n^A0N,23,31^FD " + scanNo + " ^FS\n";
		result +="^FO85,299\n^GB639,0,3^FS\n";
		result +="^FO84,299\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB639,0,3^FS\n";
		// addInterverOring prints at y 159, above the frame's top rule at 187, in a small normal
		// font.
		result +="^FT517,159\n^A0N,17,23^FD" + addInterverOring + "^FS\n";
		result +="^FO83,188\n^XGR:SSGFX000.GRF,1,1^FS\n";
		result +="^PQ1,0,1,Y\n^XZ\n<xpml></page></xpml>^XA\n^IDR:SSGFX000.GRF^XZ\n<xpml><end/></xpml>";
		
		return result;
	}
	
	/**
	 * Layout matches the other automatic-mode builder; only the image data and the padding spaces
	 * around org, waybill and scanNo differ.
	 */
	public static String propeli_stickerPrnAir_New(String org, String waybill, String orgSite, String pckNo, String pckTotal,
			String orderNo, String dstName, String additionBar, String extraSpace, String timeStr, String hubName, String oddNumber,
			String scanNo, String postCode, String addInterverOring, String dstIntervalOringFormat) {
		String result = "<xpml><page quantity='0' pitch='101.6 mm'></xpml>^XA\n^MCY^PMN\n^PW812\n^JZY\n^LH0,0^LRN\n^XZ\n";
		// The image keeps the same name and declared size as in the other builders, so placement
		// at 83,188 still lines up with the frame.
		result +="<xpml></page></xpml><xpml><page quantity='1' pitch='101.6 mm'></xpml>~DGR:SSGFX000.GRF,29760,80,E0,::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::Em0180,:Em07F8,:Em0FF8,Em07FE,::Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,:ElY01FFE,ElY0JFB0,ElY0JFE0,ElX03KFC,ElX07KFC,ElW02MF,ElW03MF,ElV02NFE0,:ElV0PFC,ElU03BOFC,ElU07QFC0,ElU0RFC0,ElT01JFE7FE7JFC,:ElT0JFE07F807JF,ElS01JF70FF807IFD80,ElS01IFC00FF8001IF80,ElT07FFI07FE002IF,ElT078J07FEI018F,Em07FEK02,Em07F8,Em0FF8,:Em07FE,::Em07F8,Em0FF8,:Em07FE,:7lY03FFE,7lY01IF80,7lY03IFE0,:7lY0KF8,7lY0FFDFF8,7lY0E007F8,70,7lX03J040,70,:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::7F!::\n";
		result +="^XA\n";
		result +="^FO722,187\n^GB0,371,3^FS\n";
		result +="^FO84,187\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB640,0,3^FS\n";
		result +="^FO86,247\n^GB640,0,3^FS\n";
		result +="^FO85,300\n^GB640,0,3^FS\n";
		result +="^FO86,300\n^GB640,0,3^FS\n";
		result +="^FO84,350\n^GB501,0,3^FS\n";
		result +="^FO84,400\n^GB639,0,3^FS\n";
		result +="^FO458,188\n^GB0,112,3^FS\n";
		result +="^FT74,238\n^CI0\n^A0B,14,19^FDFrom^FS\n";
		result +="^FT74,293\n^A0B,14,19^FDWB#^FS\n";
		result +="^FT74,336\n^A0B,14,19^FDTo^FS\n";
		result +="^FT74,396\n^A0B,14,19^FDGway^FS\n";
		result +="^FT92,226\n^A0N,25,34^FD" + org + " ^FS\n";
		// Padding spaces here shift the grouped waybill one character right of where the other
		// builders print it.
		result +="^FT92,289\n^A0N,39,53^FD " + getFormatWaybill(waybill) + " ^FS\n";
		result +="^FT476,290\n^A0B,11,15^FDPkgs^FS\n";
		result +="^FT489,289\n^A0N,39,53^FD" + pckNo + "/" + pckTotal + " ^FS\n";
		result +="^FT92,335\n^A0N,25,34^FD" + dstName + "^FS\n";
		result +="^FT92,389\n^A0N,37,50^FD" + dstName + " ^FS\n";
		result +="^FO583,301\n^GB0,100,3^FS\n";
		// Same automatic-mode barcode as in the other automatic-mode builder, so scanNo may
		// contain non-digits.
		result +="^FO212,412\n^BY3^BCN,115,N,N,,A^FD" + scanNo + "^FS\n";	
		result +="^FT299,550\n^A0N,23,31^FD" + scanNo + " ^FS\n";
		result +="^FO85,299\n^GB639,0,3^FS\n";
		result +="^FO84,299\n^GB639,0,3^FS\n";
		result +="^FO85,247\n^GB639,0,3^FS\n";
		// Same extra text line above the frame as in the other automatic-mode builder.
		result +="^FT517,159\n^A0N,17,23^FD" + addInterverOring + "^FS\n";
		result +="^FO83,188\n^XGR:SSGFX000.GRF,1,1^FS\n";
		result +="^PQ1,0,1,Y\n^XZ\n<xpml></page></xpml>^XA\n^IDR:SSGFX000.GRF^XZ\n<xpml><end/></xpml>";
		
		return result;
	}
}
