/*
 * Holds one packet number and its print count as strings, with getters and setters; neither value
 * is parsed or checked.
 */
package com.ixviria.sticker.sticker;

public class WayblPkt {
	private String PKT_NO;
	
	private String PRINT_CNT;
	
	public WayblPkt(String PKT_NO, String PRINT_CNT){
		this.PKT_NO = PKT_NO;
		this.PRINT_CNT = PRINT_CNT;
	}
	
	public String getPKT_NO() {
		return PKT_NO;
	}
	public void setPKT_NO(String PKT_NO) {
		this.PKT_NO = PKT_NO;
	}
	public String getPRINT_CNT() {
		return PRINT_CNT;
	}
	public void setPRINT_CNT(String PRINT_CNT) {
		this.PRINT_CNT = PRINT_CNT;
	}
	
}
