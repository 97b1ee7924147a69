/*
 * Parameter bean for a tracking request: receiver ID, the bkObjectCode and bkCmdCode values, the
 * receiver's service ID, a field list with its matching string table of rows, and a check code.
 * Each value is stored as given, with no checks or defaults.
 */
package com.quatedex.node.adapter.info;

public class TrackingParam extends BaseParam {

	// 接受单位标识码
	private String receiverID;

	/**
	 * Stored as given; nothing in this class checks its form.
	 */
	private String bkObjectCode;

	/**
	 * Stored as given, like bkObjectCode.
	 */
	private String bkCmdCode;

	// 接收方服务标识码
	private String rcvServiceID;
	// Item域
	private String infoSetFields;
	// Item域对应的数据
	private String[][] bkInfoSet;
	// 校验码
	private String verifiedCode;

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getBkObjectCode() {
		return bkObjectCode;
	}

	public void setBkObjectCode(String bkObjectCode) {
		this.bkObjectCode = bkObjectCode;
	}

	public String getBkCmdCode() {
		return bkCmdCode;
	}

	public void setBkCmdCode(String bkCmdCode) {
		this.bkCmdCode = bkCmdCode;
	}

	public String getRcvServiceID() {
		return rcvServiceID;
	}

	public void setRcvServiceID(String rcvServiceID) {
		this.rcvServiceID = rcvServiceID;
	}

	public String getInfoSetFields() {
		return infoSetFields;
	}

	public void setInfoSetFields(String infoSetFields) {
		this.infoSetFields = infoSetFields;
	}

	public String getVerifiedCode() {
		return verifiedCode;
	}

	public void setVerifiedCode(String verifiedCode) {
		this.verifiedCode = verifiedCode;
	}

	public String[][] getBkInfoSet() {
		return bkInfoSet;
	}

	public void setBkInfoSet(String[][] bkInfoSet) {
		this.bkInfoSet = bkInfoSet;
	}
}
