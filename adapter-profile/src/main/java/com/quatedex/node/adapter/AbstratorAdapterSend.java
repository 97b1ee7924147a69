/*
 * Defines the shared send-and-poll flow for adapter requests of type E, which the code casts to
 * BaseParam. sendService checks the user's card id and department, runs the subclass verify, and
 * lets the subclass sendTask submit the request and return a source task id. It then polls
 * receiveTask for the response until one arrives or the timeout passes. createCommonXml and
 * getParameter build the message header and call parameters that subclasses extend.
 */
package com.quatedex.node.adapter;

import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.verify.CardIdVerify;
import com.quatedex.node.adapter.verify.IVerifyStack;
import com.quatedex.node.adapter.verify.UserDeptVerify;
import com.quatedex.node.adapter.verify.VerifyStack;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;

import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class AbstratorAdapterSend<E> {
	protected static String PARAM_VERSION = "version";/* 版本号 */
	protected static String PARAM_URL = "URL";/* 请求URL */
	protected static String PARAM_SENDERID = "senderid";/* senderid */
	protected static String PARAM_TIMEOUT = "timeout";/* 超时,单位：秒 */
	/**
	 * Polling limit in whole seconds, kept per instance; a request timeout of "60" leaves it at
	 * 120, while "300" lifts it to 300 for this and every later call on the same object.
	 */
	protected int Max_Timeout = 120;/* 最大超时 */

	protected String PROFILE_BASE = "base";
	protected String PROFILE_URL = "url";

	public AbstratorAdapterSend() {
	}

	/**
	 * 
	 * 根据请求数据内部结构，构建需要发送的xml数据格式及内容
	 * 
	 * @param obj
	 * @param safeParam
	 * @return byte[]
	 */
	protected abstract byte[] createXML(E obj, SafeParam safeParam);

	/**
	 * 
	 * 发送任务，并返回一个 SrcTaskID
	 * 
	 * @param obj
	 * @param safeParam
	 * @return String
	 */
	protected abstract String sendTask(E obj, SafeParam safeParam)
			throws InvokeServiceException;

	/**
	 * 
	 * 对不同请求参数内容的校验
	 * 
	 * @param obj
	 */
	protected abstract void verify(E obj) throws InvokeServiceException;

	/**
	 * Builds the RBSP envelope with version and sender id from the base parameters, empty
	 * TimeStamp, Validity and Encrypt text, Signature and CheckCode with empty Algorithm
	 * attributes, and an EndUser block from the user fields; subclasses add Name and Items under
	 * Method.
	 */
	protected Document createCommonXml(BaseParam baseParam, SafeParam safeParam) {
		Document doc = DocumentHelper.createDocument();
		Element rootEle = doc.addElement("RBSPMessage");
		rootEle.addElement("Version").addText(baseParam.getVersion());
		rootEle.addElement("SenderID").addText(baseParam.getSenderid());
		rootEle.addElement("TimeStamp").addText("");
		rootEle.addElement("Validity").addText("");
		Element secEle = rootEle.addElement("Security");
		secEle.addElement("Signature").addAttribute("Algorithm", "");
		secEle.addElement("CheckCode").addAttribute("Algorithm", "");
		secEle.addElement("Encrypt").addText("");
		Element methodEle = rootEle.addElement("Method");
		Element userEle = methodEle.addElement("EndUser");
		userEle.addElement("UserName").addText(safeParam.getUserName());
		userEle.addElement("UserIDCard").addText(safeParam.getUserCardId());
		userEle.addElement("UserDept").addText(safeParam.getUserDept());
		userEle.addElement("UserCertID").addText(safeParam.getPkiId());
		return doc;
	}

	/**
	 * 封装PCI调用的参数
	 * 
	 * @return Parameter
	 */
	protected Parameter getParameter(Object obj, SafeParam safeParam)
			throws InvokeServiceException {
		// obj must be a BaseParam or the casts below throw ClassCastException; the async and push
		// flags are both fixed at "0".
		Parameter param = new Parameter();
		param.setVersion(((BaseParam) obj).getVersion());
		param.setSendId(((BaseParam) obj).getSenderid());
		param.setIsAsync("0");
		param.setIsPush("0");
		param.setPkiId(safeParam.getPkiId());
		param.setUserCardId(safeParam.getUserCardId());
		param.setUserName(safeParam.getUserName());
		param.setUserUnit(safeParam.getUserDept());
		return param;
	}

	/**
	 * 接收任务
	 * 
	 * @param baseParam
	 * @param srcTaskId
	 * @param safeParam
	 * @return String
	 */
	protected String receiveTask(BaseParam baseParam, String srcTaskId,
			SafeParam safeParam) throws InvokeServiceException {
		// Asks the receive task at the destination URL for the response to srcTaskId by sending a
		// one-element list holding a MSG_RESPONSE subtask; send treats a null return as not yet
		// available.
		String senderId = baseParam.getSenderid();
		Parameter param = getParameter(baseParam, safeParam);
		SubTask subTask = new SubTask();
		String retTask = null;
		ArrayList subTaskList = new ArrayList();
		subTask.setSenderID(senderId);
		subTask.setTaskType(MessageType.MSG_RESPONSE);
		subTask.setSrcTaskID(srcTaskId);
		subTaskList.add(subTask);
		retTask = TaskFactory.getInstance().getReceiveTask()
				.operator(baseParam.getDestUrl(), subTaskList, param);
		return retTask;
	}

	/**
	 * 轮询接收任务结果，直到收到响应、超时、出错或线程被中断
	 * 
	 * @param obj
	 * @param srcTaskId
	 * @param safeParam
	 * @return String
	 */
	private String send(E obj, String srcTaskId, SafeParam safeParam)
			throws InvokeServiceException {
		String result = null;
		long start = System.currentTimeMillis();
		setMaxTimeout((BaseParam) obj);
		while (true) {
			try {
				// Each round waits 800 ms before asking, and that wait counts toward the timeout
				// because start was taken first.
				Thread.sleep(800);
				try {
					result = receiveTask((BaseParam) obj, srcTaskId, safeParam);
					if (result != null)
						return result;
				} catch (InvokeServiceException e) {
					String errCode = e.getErrorCode();
					// Codes 0602 and 0603 are only logged and polling continues; any other service
					// error ends polling and is rethrown carrying only its error code.
					if ("0602".equals(errCode) || "0603".equals(errCode)) {
						e.printStackTrace();
					} else {
						throw new InvokeServiceException(e.getErrorCode());
					}
				}catch (Exception e) {
					e.printStackTrace();
					throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, e.getMessage(), e);
				}
				long end = System.currentTimeMillis();
				// Elapsed time is truncated to whole seconds, so with a limit of 120 the loop
				// still runs at 120.9 s and stops after 121 s; result is always null here since a
				// non-null one returned earlier.
				if ((end - start) / 1000 > Max_Timeout)
					return result;
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag so callers still see it, then gives up with a null
				// result.
				Thread.currentThread().interrupt();
				return result;
			}
		}
	}

	protected void setMaxTimeout(BaseParam baseParam)
			throws InvokeServiceException {
		String strTimeOut = baseParam.getTimeOut();
		if (strTimeOut != null) {
			// A non-numeric timeout makes parseInt throw NumberFormatException; a null timeout
			// keeps the current limit.
			int iTimeOut = Integer.parseInt(strTimeOut);
			if (iTimeOut > Max_Timeout)
				Max_Timeout = iTimeOut;
		}
	}
	
	protected void paramCheck(SafeParam safeParam)throws InvokeServiceException {
		IVerifyStack verifyStack = new VerifyStack();
		verifyStack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		verifyStack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		verifyStack.verify();
	}

	/**
	 * 对基础参数内容的校验
	 * 
	 * @param baseParam
	 */
	private void baseVerify(BaseParam baseParam)
			throws InvokeServiceException {
		String version = baseParam.getVersion();
		String url = baseParam.getDestUrl();
		String senderid = baseParam.getSenderid();
		String timeout = baseParam.getTimeOut();
		// Version, sender id and timeout must be non-empty and fully match their patterns; the URL
		// is only checked for being non-empty because validateString is false.
		checkParameter(PARAM_VERSION, version,
				CheckParam.getVersionForMatchExp(), true);
		checkParameter(PARAM_URL, url, CheckParam.DsbUrlMatchExp, false);
		checkParameter(PARAM_SENDERID, senderid,
				CheckParam.getSenderIdForMatchExp(), true);
		checkParameter(PARAM_TIMEOUT, timeout,
				CheckParam.getTimeOutForMatchExp(), true);
	}

	protected static void checkParameter(String paramName, String value,
			String matchExp, boolean validateString)
			throws InvokeServiceException {
		StringBuffer sb = new StringBuffer();
		// Null or empty values always fail; a non-empty value is matched only when validateString
		// is true and matchExp is non-null, and String.matches requires the whole value to match,
		// otherwise it is accepted as is.
		if (value != null && !value.equals("")) {
			if (validateString && matchExp != null) {
				if (!value.matches(matchExp)) {
					sb.append("传入参数[").append(paramName).append("]格式出错!");
					throw new InvokeServiceException(
							MessageType.PCI_ERROR_OTHER,sb.toString());
				}
			} else
				return;
		} else {
			sb.append("传入参数[").append(paramName).append("]出错!");
			throw new InvokeServiceException(
					MessageType.PCI_ERROR_OTHER,sb.toString());
		}
	}

	protected SafeParam wrapSafeParam(String cardId, String userName,
			String dept) {
		SafeParam sp = new SafeParam();
		sp.setPkiId("");
		sp.setUserCardId(cardId);
		sp.setUserDept(dept);
		sp.setUserName(userName);
		return sp;
	}
	
	/**
	 * 执行任务
	 * 
	 * @param obj
	 * @param safeParam
	 * @return String
	 * @throws InvokeServiceException
	 */
	public String sendService(E obj, SafeParam safeParam)
			throws InvokeServiceException {
		// User fields and request fields are checked before sendTask, so invalid input never
		// reaches the remote service, and polling needs the task id sendTask returns.
		paramCheck(safeParam);
		verify(obj);
		String srcTaskId = sendTask(obj, safeParam);
		return send(obj, srcTaskId, safeParam);
	}

	/**
	 * Only this constructor validates the base parameters; the no-argument one skips baseVerify.
	 */
	public AbstratorAdapterSend(BaseParam params)
			throws InvokeServiceException {
		baseVerify(params);
	}

	public static void main(String[] args) {
		try {
			// With validateString false only emptiness is checked, so "ddd" passes and nothing is
			// printed.
			checkParameter(PARAM_URL, "ddd",
					CheckParam.DsbUrlMatchExp, false);
		} catch (InvokeServiceException e) {
			e.printStackTrace();
		}
	}

}
