/*
 * Builds a GetAccessToken request and sends it to a remote node. getAccessToken reads the node
 * URL, sender ID, version and timeout from the profile's base section and the receiver ID from the
 * named group. It packs these and the caller's attribute map into an AccessTokenParam and passes
 * it, together with a SafeParam built from the user's card ID, name and department, to the
 * inherited sendService. In sendTask the XML body from createXML is placed in one SubTask, sent as
 * a reverse-proxy message through the factory's send task, and the returned task ID is passed
 * back.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.AccessTokenParam;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.utils.Profile;
import com.quatedex.node.adapter.utils.ProfileWarehouse;
import com.quatedex.pci.api.ISendReceiveTask;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;
import com.quatedex.pci.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/** 
 * @Description AccessToken适配器发送类
 */
public class AccessTokenAdapterSend extends AbstratorAdapterSend {

	/**
	 * ProFile配置文件参数域名称，接收节点号码
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	/**
	 * 调用的方法名称，同时用作任务名称
	 */
	public static final String METHOD_NAME = "GetAccessToken";
	public AccessTokenAdapterSend() {
		super();
	}

	public AccessTokenAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quatedex.node.adapter.AbstratorAdapterSend#verify(java.lang.Object)
	 */
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		AccessTokenParam param = (AccessTokenParam) baseParam;
		// Only the receiver ID is checked here; checkParameter gets the ReceiverID profile key,
		// the value and CheckParam's receiver-ID expression.
		checkParameter(PROFILE_RECEIVERID, param.getReceiverID(),CheckParam.getReceiverIDForMatchExp(), true);
	}

	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		AccessTokenParam accessTokenParam = (AccessTokenParam) baseParam;
		Document document = createCommonXml(accessTokenParam, safeParam);
		Element root = document.getRootElement();
		// createCommonXml must already have added a Method element under the root; if it has not,
		// method is null and the next line throws a NullPointerException.
		Element method = root.element("Method");
		method.addElement("Name").addText(METHOD_NAME);
		Element itemsE = method.addElement("Items");
		// Each map entry becomes one Item, e.g. {"appId":"x"} gives Item/Name "appId" and
		// Item/Value Type="string"/Data "x". Items follow the map's iteration order. A null map
		// throws at entrySet, and a non-String key or value throws a ClassCastException at the
		// casts below.
		Map<String, String> attrs = accessTokenParam.getAttrs();
		Set set = attrs.entrySet();
		Iterator iter = set.iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Element itemE = itemsE.addElement("Item");
			itemE.addElement("Name").addText((String) entry.getKey());
			Element valueE = itemE.addElement("Value").addAttribute("Type", "string");
			valueE.addElement("Data").addText((String) entry.getValue());			
		}
			
		// Write errors are only printed, and whatever bytes reached the buffer, possibly none, are
		// still returned.
		byte[] bt = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			OutputFormat outformat = OutputFormat.createPrettyPrint();
			outformat.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(baos, outformat);
			writer.write(document);
			writer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bt = baos.toByteArray();
		return bt;	
	}

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		String taskId = null;
		AccessTokenParam param = (AccessTokenParam) baseParam;
		String strSenderId = param.getSenderid();
		String receiverId = param.getReceiverID();

		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		// The XML body travels as a reverse-proxy message, and the same type is set on both the
		// Parameter and the SubTask.
		String taskType = MessageType.MSG_REVERSE_PROXY;

		byte[] bytes = createXML(param, safeParam);

		Parameter parameter = super.getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);

		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1,1, 1));

		subTask.setTaskName(METHOD_NAME);
		subTask.setTaskBody(bytes);

		initTaskList.add(subTask.clone());
		// The destination URL, the one-element task list and the parameter go to the send task,
		// and its return value is the task ID given back to the caller.
		taskId = sendTask.operator(param.getDestUrl(), initTaskList,
				parameter);
		
		return taskId;
	}

	/**
	 * strItem names the profile group that supplies ReceiverID. attrs becomes the Items of the
	 * request, and the last three arguments only feed the SafeParam.
	 */
	public String getAccessToken(String strItem,Map attrs, String userCardId,
			String userName, String userDept) throws InvokeServiceException {
		
		Profile profile = ProfileWarehouse
				.getProfileByGroupName(strItem);
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		String receiverId = profile.getValue(strItem,
				PROFILE_RECEIVERID);

		AccessTokenParam param = new AccessTokenParam();
		param.setDestUrl(nodeURL);
		param.setReceiverID(receiverId);
		param.setSenderid(senderId);
		param.setTimeOut(timeout);
		param.setVersion(version);
		param.setAttrs(attrs);

		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);

		return sendService(param, safeParam);
	}

}
