package com.quatedex.node.adapter.comm;

import com.quatedex.node.adapter.info.SafeParam;

/**
 * 集采共享访问入口
  
 */

public class RbspService {

	/**
	 * Each service has one context, and the setters below change it in place.
	 */
	private RequestContext context = new RequestContext();
	
	private SafeParam user = new SafeParam();

	/**
	 * 构造函数，构建访问服务请求
	 * 
	 * @param serviceId
	 *            访问的服务代码
	 * @param senderId
	 *            服务发送者ID
	 * @param taskId
	 *            用户处传入的唯一ID
	 */
	public RbspService(String senderId, String serviceId,String taskId) {
		// Arguments are positional: senderId comes first, then serviceId, and taskName defaults to
		// "".
		this("", senderId, serviceId,taskId);
	}

	/**
	 * 构造函数，构建访问服务请求
	 * 
	 * @param taskName
	 *            服务接口名，可为空
	 * @param senderId
	 *            服务发送者ID
	 * @param serviceId
	 *            访问的服务代码
	 * @param taskId
	 *            用户处传入的唯一ID
	 */
	public RbspService(String taskName, String senderId,
			String serviceId,String taskId) {
		// 默认参数
		context.setTimeOut(RbspConsts.TIMEOUT);
		context.setVersion(RbspConsts.VERSION);
		context.setTaskName(taskName);
		context.setSenderid(senderId);
		// The service code is sent as the receiver ID.
		context.setReceiverID(serviceId);
		context.setTaskId(taskId);
		// The PKI ID stays empty until setPkiId is called.
		user.setPkiId("");
	}

	/**
	 * 创建调用
	 * 
	 * @return
	 */
	public RbspCall createCall() {
		return new RbspCall(this);
	}

	/**
	 * 特权用户名
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		user.setUserName(userName);
	}

	/**
	 * 特权用户身份证
	 * 
	 * @param userCardId
	 */
	public void setUserCardId(String userCardId) {
		user.setUserCardId(userCardId);
	}

	/**
	 * 特权用户部门
	 * 
	 * @param userDept
	 */
	public void setUserDept(String userDept) {
		user.setUserDept(userDept);
	}

	/**
	 * 用户PKI号（如无请保持默认值）
	 * 
	 * @param pkiId
	 */
	public void setPkiId(String pkiId) {
		user.setPkiId(pkiId);
	}

	/**
	 * 设置任务ID
	 * 
	 * @param taskId
	 */
	public void setTaskId(String taskId) {
		context.setTaskId(taskId);
	}
	
	
	/**
	 * 设置超时时间
	 * 
	 * @param timeOut
	 */
	public void setTimeOut(String timeOut) {
		context.setTimeOut(timeOut);
	}
	
	/**
	 * 设置接口协议版本号
	 * 
	 * @param version
	 */
	public void setVersion(String version) {
		context.setVersion(version);
	}
	
	/**
	 * Returns the live object, not a copy, so callers see every later setter change.
	 */
	protected RequestContext getContext() {
		return context;
	}

	protected SafeParam getUser() {
		return user;
	}
}
