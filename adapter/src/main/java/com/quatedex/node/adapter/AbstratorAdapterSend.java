/*
 * Sends one request and polls until its response arrives. The constructor validates the base
 * parameters. sendService then checks the user's card ID and department, runs the subclass verify,
 * and calls the subclass sendTask to submit the request and get a task ID. After that, send calls
 * receiveTask every 800 ms until one of four things happens: a non-null response comes back, a
 * non-retryable error is raised, Max_Timeout elapses, or the thread is interrupted. Subclasses
 * build their message on createCommonXml's RBSPMessage skeleton and their Parameter from
 * getParameter. Max_Timeout is per-instance state that setMaxTimeout can only raise.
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
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** 模版基类
 
 */

public abstract class AbstratorAdapterSend<E> {

	/**
	 * Parameter names that baseVerify passes to checkParameter, used only to label error messages.
	 */
	protected static String PARAM_VERSION = "version";
	protected static String PARAM_URL = "URL";
	protected static String PARAM_SENDERID = "senderid";
	protected static String PARAM_TIMEOUT = "timeout";

	// 超时时间，单位秒
	protected int Max_Timeout = 120;

	/**
	 * The steps run in a fixed order, and any exception stops the remaining ones, so nothing is
	 * submitted unless both checks pass. The result is null if polling ends by timeout or
	 * interrupt without a response.
	 */
	public String sendService(E e, SafeParam safeParam)
			throws InvokeServiceException {

		// 校验用户参数信息
		paramCheck(safeParam);

		verify(e);

		String taskId = sendTask(e, safeParam);

		String resXML = send(e, taskId, safeParam);

		return resXML;
	}

	/**
	 * Construction throws if version, URL, sender ID or timeout is missing or badly formatted, so
	 * no instance exists with invalid base parameters.
	 */
	public AbstratorAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		baseVerify(baseParam);
	}

	/**
	 * 用来做参数校验
	 * 
	 * @param request
	 * @throws InvokeServiceException
	 */
	protected abstract void verify(E request) throws InvokeServiceException;

	/**
	 * 拼接xml数据
	 * 
	 * @param request
	 * @return
	 */
	protected abstract byte[] createXML(E request, SafeParam user);

	protected abstract String sendTask(E request, SafeParam safeParam)
			throws InvokeServiceException;

	/**
	 * TimeStamp, Validity and Encrypt are left as empty text, and the Signature and CheckCode
	 * Algorithm attributes are empty. Only Version, SenderID and the EndUser fields under Method
	 * are filled; subclasses append their own elements under Method.
	 */
	protected Document createCommonXml(BaseParam param, SafeParam safeParam) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("RBSPMessage");
		Element version = root.addElement("Version");
		version.addText(param.getVersion());
		Element senderid = root.addElement("SenderID");
		senderid.addText(param.getSenderid());
		Element timestamp = root.addElement("TimeStamp");
		timestamp.addText("");
		Element validity = root.addElement("Validity");
		validity.addText("");

		Element security = root.addElement("Security");
		Element signature = security.addElement("Signature");
		signature.addAttribute("Algorithm", "");
		Element checkcode = security.addElement("CheckCode");
		checkcode.addAttribute("Algorithm", "");
		Element encrypt = security.addElement("Encrypt");
		encrypt.addText("");

		Element method = root.addElement("Method");
		Element enduser = method.addElement("EndUser");
		Element userName = enduser.addElement("UserName");
		userName.addText(safeParam.getUserName());
		Element userIDCard = enduser.addElement("UserIDCard");
		userIDCard.addText(safeParam.getUserCardId());
		Element userdept = enduser.addElement("UserDept");
		userdept.addText(safeParam.getUserDept());
		Element userCertID = enduser.addElement("UserCertID");
		userCertID.addText(safeParam.getPkiId());

		return doc;
	}

	protected Parameter getParameter(Object param, SafeParam safeParam)
			throws InvokeServiceException {

		// 拼接底层使用参数
		Parameter parameter = new Parameter();
		// The param argument must be a BaseParam at runtime, or the cast throws
		// ClassCastException. IsAsync and IsPush are always "0".
		parameter.setVersion(((BaseParam) param).getVersion());
		parameter.setSendId(((BaseParam) param).getSenderid());
		parameter.setIsAsync("0");
		parameter.setIsPush("0");
		parameter.setPkiId(safeParam.getPkiId());
		parameter.setUserCardId(safeParam.getUserCardId());
		parameter.setUserName(safeParam.getUserName());
		parameter.setUserUnit(safeParam.getUserDept());
		return parameter;
	}

	/**
	 * 接收数据
	 * 
	 * @param param
	 * @param srcTaskId
	 *            请求的任务ID
	 * @return
	 * @throws InvokeServiceException
	 */
	protected String receiveTask(BaseParam param, String srcTaskId,
			SafeParam safeParam) throws InvokeServiceException {

		// Builds a single MSG_RESPONSE subtask that refers to the original task ID and sends it to
		// the destination URL. send treats a null result as "no response yet" and polls again.
		String strSenderId = param.getSenderid();
		Parameter parameter = getParameter(param, safeParam);
		SubTask subTask = new SubTask();
		// 自定义任务类型 MSG_RESPONSE
		String responseBody = null;

		// 构造接收数据任务
		// 构造请求的list子任务信息
		List<SubTask> subTaskList = new ArrayList<SubTask>();
		subTask.setSenderID(strSenderId);
		subTask.setTaskType(MessageType.MSG_RESPONSE);
		subTask.setSrcTaskID(srcTaskId);
		subTaskList.add(subTask);
		// 进行发送操作
		responseBody = TaskFactory.getInstance().getReceiveTask()
				.operator(param.getDestUrl(), subTaskList, parameter);
		// 返回返回的数据
		return responseBody;
	}

	private String send(E e, String taskId, SafeParam safeParam)
			throws InvokeServiceException {

		// 轮询接收响应，直至收到、超时、出错或线程被中断
		String responseMsg = null;
		long start = System.currentTimeMillis();
		// The casts here and in the loop require E to be a BaseParam subclass. The timeout may be
		// raised from the request's own value before polling starts.
		setMaxTimeout((BaseParam) e);

		while (true) {
			try {
				// The sleep comes before each poll, so the first receive attempt happens about 800
				// ms after submission.
				Thread.sleep(800);
				try {
					responseMsg = receiveTask((BaseParam) e, taskId, safeParam);
					if (responseMsg != null) {
						// 成功
						return responseMsg;
					}
				} catch (InvokeServiceException er) {
					String code = er.getErrorCode();

					// Error codes 0602 and 0603 are only printed, and polling continues. Any other
					// code is rethrown as a new exception carrying just that code.
					if ("0602".equals(code) || "0603".equals(code)) {
						er.printStackTrace();
					} else {
						throw new InvokeServiceException(er.getErrorCode());
					}
				} catch (Exception er) {
					er.printStackTrace();
					// Any non-service exception ends polling and is wrapped as PCI_ERROR_OTHER
					// with its message and cause.
					throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, er.getMessage(), er);
				}

				long end = System.currentTimeMillis();
				// Elapsed time is integer seconds. With Max_Timeout 120, 120.9 s gives 120, which
				// is not greater than 120, so polling stops only once 121 s have passed.
				if ((end - start) / 1000 > Max_Timeout) {
					break;
				}

			} catch (InterruptedException er) {
				er.printStackTrace();
				// Restores the interrupt flag so callers can still see the interrupt, then leaves
				// the loop without throwing.
				Thread.currentThread().interrupt();
				break;
			}
		}

		// responseMsg is always null here, because every non-null result was already returned
		// inside the loop.
		return responseMsg;
	}

	/**
	 * The value can only go up: with the default 120, a timeout of "60" leaves 120 and "300" sets
	 * 300. The field stays on the instance, so later calls keep the raised value.
	 */
	protected void setMaxTimeout(BaseParam param) throws InvokeServiceException {
		String strTimeOut = param.getTimeOut();
		if (strTimeOut != null) {
			// 仅在传入值更大时提高超时值
			int iTimeOut = Integer.parseInt(strTimeOut);
			if (iTimeOut > Max_Timeout) {
				Max_Timeout = iTimeOut;
			}
		}
	}

	protected void paramCheck(SafeParam safeParam)
			throws InvokeServiceException {
		// Both verifiers are registered first, and stack.verify() then runs them together.
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.verify();
	}

	private void baseVerify(BaseParam param) throws InvokeServiceException {
		String version = param.getVersion();
		String url = param.getDestUrl();
		String senderid = param.getSenderid();
		String timeout = param.getTimeOut();

		// The URL is passed with validateString false, so it is only checked for being non-empty.
		// Version, sender ID and timeout must also match their patterns.
		checkParameter(PARAM_VERSION, version, CheckParam.getVersionForMatchExp(),
				true);
		checkParameter(PARAM_URL, url, CheckParam.DsbUrlMatchExp, false);
		checkParameter(PARAM_SENDERID, senderid,
				CheckParam.getSenderIdForMatchExp(), true);
		checkParameter(PARAM_TIMEOUT, timeout, CheckParam.getTimeOutForMatchExp(),
				true);
	}
	
	
	

	protected static void checkParameter(String paramName, String value, String matchExp,
		boolean validateString) throws InvokeServiceException {
	StringBuffer sb = new StringBuffer();
	// A null or empty value fails before any pattern check. A null matchExp or false
	// validateString skips the format test.
	if (value == null || value.equals("")) {
		sb.append("传入参数[").append(paramName).append("]出错!");
		throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, sb
				.toString());
	}
	if (validateString) {
		if (matchExp != null) {
			if (!value.matches(matchExp)) {
				sb.append("传入参数[").append(paramName).append("]格式出错!");
				throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, sb
						.toString());
			}
		}

	}
	
}
	
	/**
	 * "ddd" passes because the URL check only rejects empty values.
	 */
	public static void main(String[] args) {
	
		try {
			checkParameter(PARAM_URL, "ddd", CheckParam.DsbUrlMatchExp,
					false);
		} catch (InvokeServiceException e) {
			e.printStackTrace();
		}
		
	}

}
