/*
 * Matching parameters with fixed paging of 100 rows per page, starting at page 1. The class
 * redeclares every field of OldMatchingParam and overrides its getters, so values set through the
 * inherited setRowsPerPage or setPageNum go to the parent's private fields and are never returned
 * here.
 */
package com.quatedex.node.adapter.info;

public class OldMatchingDefaultRowpageParam extends OldMatchingParam {
	// 接受单位标识码
	private String receiverID;
	// 目标数据类型
	private String dataObjectCode;
	// 源数据
	private String[][] bdInfoSet;
	// 返回细粒度源域
	private String returnFields;
	/**
	 * There is no setter in this class, so getRowsPerPage always returns 100; for example,
	 * setRowsPerPage(50) still leaves getRowsPerPage() returning 100.
	 */
	private int rowsPerPage = 100;
	/**
	 * Likewise fixed: getPageNum always returns 1, whatever the inherited setPageNum was given.
	 */
	private int pageNum = 1;

	public String[][] getBdInfoSet() {
		return bdInfoSet;
	}

	public void setBdInfoSet(String[][] bdInfoSet) {
		this.bdInfoSet = bdInfoSet;
	}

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

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public int getPageNum() {
		return pageNum;
	}

}
