/*
 * Outcome of a claim's end report: a type, a total fee, a settlement note and a refusal reason,
 * each a String that starts null.
 */
package com.pingan.carselfservice.netobj;

public class EndReportResult {
	/**
	 * Stored as received; nothing here ties its value to which of settleNote or refusePayReason is
	 * filled.
	 */
	private String endReportType;
	private String totalFee;
	private String settleNote;
	private String refusePayReason;
	
	public String getEndReportType() {
		return endReportType;
	}
	public void setEndReportType(String endReportType) {
		this.endReportType = endReportType;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	public String getSettleNote() {
		return settleNote;
	}
	public void setSettleNote(String settleNote) {
		this.settleNote = settleNote;
	}
	public String getRefusePayReason() {
		return refusePayReason;
	}
	public void setRefusePayReason(String refusePayReason) {
		this.refusePayReason = refusePayReason;
	}
	
}
