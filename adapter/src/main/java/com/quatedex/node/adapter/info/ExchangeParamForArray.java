/*
 * Parameter bean for an exchange whose data comes as a two-dimensional string array, together with
 * the receiver ID, an information type and a field list string, with no checks or defaults.
 */
package com.quatedex.node.adapter.info;

public class ExchangeParamForArray extends BaseParam{

	private String  receiverID;
	private String  infoType;
	private String  infoSetFields;
	/**
	 * The setter stores the caller's array reference, so changes the caller makes to it afterwards
	 * are seen through the getter.
	 */
	private String[][] aryInfoSet;

	
	public String[][] getAryInfoSet() {
		return aryInfoSet;
	}
	public void setAryInfoSet(String[][] aryInfoSet) {
		this.aryInfoSet = aryInfoSet;
	}
	public String getReceiverID() {
		return receiverID;
	}
	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}
	public String getInfoType() {
		return infoType;
	}
	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}
	public String getInfoSetFields() {
		return infoSetFields;
	}
	public void setInfoSetFields(String infoSetFields) {
		this.infoSetFields = infoSetFields;
	}
	
}
