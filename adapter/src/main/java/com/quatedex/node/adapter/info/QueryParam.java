/*
 * Parameter bean for an object query: receiver ID, business object code, the fields to return, an
 * info code mode and a condition string. Nothing is checked or defaulted here, so unset fields are
 * null.
 */
package com.quatedex.node.adapter.info;

public class QueryParam extends BaseParam {

	// 接受单位标识码
	private String receiverID;
	// 业务对象标识码
	private String dataObjectCode;
	// 返回细粒度Item域
	private String returnFields;
	//对象查询条件
	private String strCondition;
	
	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getDataObjectCode() {
		return dataObjectCode;
	}

	public void setDataObjectCode(String dataObjectCode) {
		this.dataObjectCode = dataObjectCode;
	}

	public String getReturnFields() {
		return returnFields;
	}

	public void setReturnFields(String returnFields) {
		this.returnFields = returnFields;
	}

	public String getInfoCodeMode() {
		return infoCodeMode;
	}

	public void setInfoCodeMode(String infoCodeMode) {
		this.infoCodeMode = infoCodeMode;
	}

	/**
	 * Declared after its accessors; Java allows this, and the field works like the others above.
	 */
	private String infoCodeMode;

	public String getStrCondition() {
		return strCondition;
	}

	public void setStrCondition(String strCondition) {
		this.strCondition = strCondition;
	}
}
