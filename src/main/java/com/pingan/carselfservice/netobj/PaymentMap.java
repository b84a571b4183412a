/*
 * One payment record of a claim: the client's bank account, bank name and name, the collection
 * name, payment status and type, the amount and the case status. Every field is a String that
 * starts null and is never parsed, so payAmount must be converted by the caller before any
 * arithmetic.
 */
package com.pingan.carselfservice.netobj;

public class PaymentMap {
	private String clientBankAccount;
	private String clientBankName;
	private String clientName;
	private String collectionName;
	/**
	 * Status and type are free strings; no set of allowed values is enforced by these setters.
	 */
	private String payMentStatus;
	private String payMentType;
	private String payAmount;
	private String caseStatus;
	
	public String getClientBankAccount() {
		return clientBankAccount;
	}
	public void setClientBankAccount(String clientBankAccount) {
		this.clientBankAccount = clientBankAccount;
	}
	public String getClientBankName() {
		return clientBankName;
	}
	public void setClientBankName(String clientBankName) {
		this.clientBankName = clientBankName;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public String getPayMentStatus() {
		return payMentStatus;
	}
	public void setPayMentStatus(String payMentStatus) {
		this.payMentStatus = payMentStatus;
	}
	public String getPayMentType() {
		return payMentType;
	}
	public void setPayMentType(String payMentType) {
		this.payMentType = payMentType;
	}
	public String getPayAmount() {
		return payAmount;
	}
	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}
	public String getCaseStatus() {
		return caseStatus;
	}
	public void setCaseStatus(String caseStatus) {
		this.caseStatus = caseStatus;
	}
	
}
