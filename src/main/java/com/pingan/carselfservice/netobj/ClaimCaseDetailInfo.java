/*
 * Top-level detail of one claim case, tying together the vehicle groups (Carbase), payments, cargo
 * losses, injured persons, the end-report result and a case status string. Each part is a plain
 * field with a getter and setter; nothing is built or checked here, so any part never set reads as
 * null.
 */
package com.pingan.carselfservice.netobj;

import java.util.List;

public class ClaimCaseDetailInfo {
	private List<Carbase> carbases;
	private List<PaymentMap> paymentMaps;
	private List<CargoBase> cargoBases;
	private List<PersonBaseMap> personBaseMaps;
	private EndReportResult endReportResult;
	/**
	 * PaymentMap has its own caseStatus field; nothing here keeps the two equal.
	 */
	private String caseStatus;
	
	
	
	public List<Carbase> getCarbases() {
		return carbases;
	}
	public void setCarbases(List<Carbase> carbases) {
		this.carbases = carbases;
	}
	public EndReportResult getEndReportResult() {
		return endReportResult;
	}
	public void setEndReportResult(EndReportResult endReportResult) {
		this.endReportResult = endReportResult;
	}
	public List<PaymentMap> getPaymentMaps() {
		return paymentMaps;
	}
	public void setPaymentMaps(List<PaymentMap> paymentMaps) {
		this.paymentMaps = paymentMaps;
	}
	public String getCaseStatus() {
		return caseStatus;
	}
	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}
	public List<CargoBase> getCargoBases() {
		return cargoBases;
	}
	public void setCargoBases(List<CargoBase> cargoBases) {
		this.cargoBases = cargoBases;
	}
	public List<PersonBaseMap> getPersonBaseMaps() {
		return personBaseMaps;
	}
	public void setPersonBaseMaps(List<PersonBaseMap> personBaseMaps) {
		this.personBaseMaps = personBaseMaps;
	}
	
	
}
