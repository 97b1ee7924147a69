/*
 * Collects the request header fields and user identity for one service, applying the default
 * timeout and version from RbspConsts, and hands itself to RbspCall, which can read both through
 * the protected getters. The getters return the held objects themselves, so setter calls change
 * the state that later reads see.
 */
package com.quatedex.node.adapter.comm;

import com.quatedex.node.adapter.info.SafeParam;

public class RbspService {

	private RequestContext context = new RequestContext();

	private SafeParam user = new SafeParam();

	public RbspService(String senderId, String serviceId) {
		// Uses an empty task name.
		this("", senderId, serviceId);
	}

	public RbspService(String taskName, String senderId, String serviceId) {
		context.setTimeOut(RbspConsts.TIMEOUT);
		context.setVersion(RbspConsts.VERSION);
		context.setTaskName(taskName);
		context.setSenderid(senderId);
		context.setReceiverID(serviceId);
		user.setPkiId("");
	}

	public RbspCall createCall() {
		return new RbspCall(this);
	}

	public void setUserName(String userName) {
		user.setUserName(userName);
	}

	public void setUserCardId(String userCardId) {
		user.setUserCardId(userCardId);
	}

	public void setUserDept(String userDept) {
		user.setUserDept(userDept);
	}

	public void setPkiId(String pkiId) {
		user.setPkiId(pkiId);
	}

	public void setTimeOut(String timeOut) {
		context.setTimeOut(timeOut);
	}

	public void setVersion(String version) {
		context.setVersion(version);
	}

	protected RequestContext getContext() {
		return context;
	}

	protected SafeParam getUser() {
		return user;
	}

}
