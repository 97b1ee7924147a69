/*
 * Carries the caller's identity sent with each request. The checks in ParamRulesTest expect the
 * card ID to hold only letters and digits and be at most 18 long, and the department to be digits
 * only.
 */
package com.quatedex.node.adapter.info;

/**
 * 服务调用者实名信息
 */
public class SafeParam {
	// 用户PKI号
	private String pkiId;
	// 用户证件号码
	private String userCardId;
	// 用户所属部门
	private String userDept;
	// 用户姓名
	private String userName;

	public String getPkiId() {
		return pkiId;
	}

	public void setPkiId(String pkiId) {
		this.pkiId = pkiId;
	}

	public String getUserCardId() {
		return userCardId;
	}

	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}

	public String getUserDept() {
		return userDept;
	}

	public void setUserDept(String userDept) {
		this.userDept = userDept;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
