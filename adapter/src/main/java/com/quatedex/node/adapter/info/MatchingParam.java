/*
 * Parameter bean for a matching request: who receives it, the target data type, the source rows
 * with their field list, which source and target fields to return, the receiver's service ID and a
 * matching condition. All fields are plain strings or a string table with no defaults, so any
 * field not set stays null.
 */
package com.quatedex.node.adapter.info;

public class MatchingParam extends BaseParam {

	// 接受单位标识码
	private String receiverID;
	// 目标数据类型
	private String targetDataType;
	// 源数据集合域
	private String dataSetFields;
	// 源数据

	private String[][] sourceDataSet;
	// 返回细粒度源域
	private String returnSourceFields;
	// 返回细粒度目标域（目标数据）
	private String returnTargetFields;

	/**
	 * Held as given with no check or default in this class, so it is null until setInfoCodeMode is
	 * called.
	 */
	private String infoCodeMode;
	// 接收方服务标识码
	private String rcvServiceID;
	// 匹配条件
	private String condition;

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getTargetDataType() {
		return targetDataType;
	}

	public void setTargetDataType(String targetDataType) {
		this.targetDataType = targetDataType;
	}

	public String getReturnSourceFields() {
		return returnSourceFields;
	}

	public void setReturnSourceFields(String returnSourceFields) {
		this.returnSourceFields = returnSourceFields;
	}

	public String getReturnTargetFields() {
		return returnTargetFields;
	}

	public void setReturnTargetFields(String returnTargetFields) {
		this.returnTargetFields = returnTargetFields;
	}

	public String getInfoCodeMode() {
		return infoCodeMode;
	}

	public void setInfoCodeMode(String infoCodeMode) {
		this.infoCodeMode = infoCodeMode;
	}

	public String getRcvServiceID() {
		return rcvServiceID;
	}

	public void setRcvServiceID(String rcvServiceID) {
		this.rcvServiceID = rcvServiceID;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDataSetFields() {
		return dataSetFields;
	}

	public void setDataSetFields(String dataSetFields) {
		this.dataSetFields = dataSetFields;
	}

	/**
	 * Returns the same array reference that was set, not a copy, so callers share the rows with
	 * this object.
	 */
	public String[][] getSourceDataSet() {
		return sourceDataSet;
	}

	public void setSourceDataSet(String[][] sourceDataSet) {
		this.sourceDataSet = sourceDataSet;
	}

}
