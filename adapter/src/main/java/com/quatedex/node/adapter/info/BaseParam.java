/*
 * Holds the settings shared by every request: protocol version, sender ID, node URL, timeout and
 * the caller's task ID, all kept as strings. As ParamRulesTest shows for the page query adapter,
 * its constructor refuses a bad version, URL, sender ID or timeout.
 */
package com.quatedex.node.adapter.info;

/**
 * 请求公共参数
 */
public class BaseParam {
	// 协议版本
	private String version;
	// 服务发送者ID
	private String senderid;
	// 节点地址
	private String destUrl;
	// 超时时间，单位秒
	private String timeOut;
	// 用户处传入的唯一任务ID
	private String taskId;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getDestUrl() {
		return destUrl;
	}

	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}

	public String getTimeOut() {
		return timeOut;
	}

	/**
	 * The timeout stays a string; non-numeric text such as 1m is refused by the adapter's check.
	 */
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getTaskId() {
		return taskId;
	}

	/**
	 * The big-data send returns this ID, and the tests use it to look up what the node received.
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
