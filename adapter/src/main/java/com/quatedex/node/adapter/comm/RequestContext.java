/*
 * Extends the common request settings with a method name, receiver ID, task name and parameter
 * map, so one object carries a generic call; RbspCall sets the URL, method and map before each
 * send.
 */
package com.quatedex.node.adapter.comm;

import com.quatedex.node.adapter.info.BaseParam;

import java.util.Map;

/**
 * 通用服务请求上下文
 */
public class RequestContext extends BaseParam {

	// 调用的方法名
	private String method;
	// 服务接收者ID(访问的服务代码)
	private String receiverID;
	// 服务接口名
	private String taskName;
	// 方法参数
	private Map<String, Object> params;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * The map is stored as given, so changes the caller makes before sending are seen by the send.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
}
