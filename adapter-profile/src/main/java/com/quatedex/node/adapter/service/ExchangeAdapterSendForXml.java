/*
 * Builds and sends a PutXMLInfo request that carries a caller-supplied XML string to a configured
 * receiver on the node bus. infoExchange reads the endpoint, sender, version and timeout from the
 * profile's base section, and the receiver and info type from the item's own section. It packs
 * these into an ExchangeParamForXml and hands them, with the user's SafeParam, to the inherited
 * sendService. sendTask builds the body through createXML, wraps it in one SubTask, sends it
 * through the send task from TaskFactory and returns the task id. verify checks the info type and
 * the receiver against CheckParam patterns.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.ExchangeParamForXml;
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

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 在节点总线中调用交换信息服务，即一方法交换XML
 * 
 *
 */
public class ExchangeAdapterSendForXml extends AbstratorAdapterSend {

	/**
	 * Profile key names inside the item's section; each is also the first argument of a
	 * checkParameter call in verify.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_INFOTYPE = "InfoType";
	
	public ExchangeAdapterSendForXml() {
		super();
		
	}
	
	public ExchangeAdapterSendForXml(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
	}
	
	/**
	 * 生成指令服务XML
	 * @param baseParam
	 * @param safeParam
	 * @return
	 */
	protected byte[] createXML(Object baseParam, SafeParam safeParam){
		// The cast throws ClassCastException for any parameter object other than
		// ExchangeParamForXml.
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml)baseParam;
		
		Document document = createCommonXml(exchangeParam, safeParam);
		Element root = document.getRootElement();
		
		//Method
		Element method = root.element("Method");
		// The Method element must already come from createCommonXml, because dom4j's element()
		// returns null when no such child exists.
		method.addElement("Name").addText("PutXMLInfo");
		Element items = method.addElement("Items");

		// Each argument is an Item with a Name and a string-typed Value whose Data child holds the
		// text; InfoType is written first, then InfoSet.
		Element infoTypeItem = items.addElement("Item");
		infoTypeItem.addElement("Name").addText("InfoType");
		Element infoTypeValue = infoTypeItem.addElement("Value").addAttribute("Type", "string");
		infoTypeValue.addElement("Data").addText(exchangeParam.getInfoType());
		
		Element infoSetItem = items.addElement("Item");
		infoSetItem.addElement("Name").addText("InfoSet");
		Element infoSetValue = infoSetItem.addElement("Value").addAttribute("Type", "string");
		// addText stores the XML payload as a text node, so XMLWriter escapes its markup instead
		// of nesting it as child elements.
		infoSetValue.addElement("Data").addText(exchangeParam.getXmlInfoSet());
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLWriter writer;
		OutputFormat outformat;
		try {
			// Output is pretty-printed UTF-8; on an IOException the stack trace is printed and
			// whatever bytes were already written are returned.
			outformat = OutputFormat.createPrettyPrint();
			outformat.setEncoding("UTF-8");
			writer = new XMLWriter(baos, outformat);
			writer.write(document);
			writer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] bt = baos.toByteArray();//文档转换为字节流的形式
		return bt;

	}
	
	
	/**
	 * 调用网络调用方法PutXMLInfo
	 * @param baseParam
	 * @param safeParam
	 * @return
	 * @throws InvokeServiceException
	 */
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException{
		String taskId = null;
		
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml) baseParam;//入参
		
		String strSenderId = exchangeParam.getSenderid();//节点总线用户标示
		String receiverId = exchangeParam.getReceiverID();//接收方标识
		
		// The body is rendered before the task is assembled; createXML repeats the same cast.
		byte[] bytes = createXML(baseParam, safeParam);

		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		//通过工厂方法获得发送对象
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		String taskType = MessageType.MSG_REQUEST;//请求
		Parameter parameter = super.getParameter(baseParam,safeParam);//从入参获取参数：消息类型，命令类型，时间,安全认证等	
		// Command and message type are set here to a send request after getParameter builds the
		// rest of the Parameter.
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		subTask.setSenderID(strSenderId);//发送方
		subTask.setReceiverID(receiverId);//接收方
		subTask.setTaskType(taskType);
		// The expiry is derived from the current time string by DateUtils.add with fixed
		// arguments.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1),
										1, 1, 1));
		subTask.setTaskName("sendExchange");
		subTask.setTaskBody(bytes);//请求体
		// The list holds a single cloned SubTask; operator receives it with the destination URL
		// and the Parameter, and returns the task id.
		initTaskList.add(subTask.clone());//任务List
		
		//参数：URL,任务list,总的参数parameter
		taskId = sendTask.operator(exchangeParam.getDestUrl(), initTaskList,parameter);	//发送任务

		return taskId;
	}
	
	protected void verify(Object baseParam) throws InvokeServiceException{
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml)baseParam;
		
		String infoType = exchangeParam.getInfoType();
		String receiverID = exchangeParam.getReceiverID();
		
		// Both fields are checked with a CheckParam pattern and true as the last argument.
		checkParameter(PROFILE_INFOTYPE, infoType, CheckParam.getDateObjectCodeForMatchExp(), true);
		
		checkParameter(PROFILE_RECEIVERID, receiverID, CheckParam.getReceiverIDForMatchExp(), true);
	}
	
	/**
	 * 调用方法PutXMLInfo的入口。
	 * @param strItem
	 * @param xmlInfoSet
	 * @param userCardId
	 * @param userName
	 * @param userDept
	 * @return
	 * @throws InvokeServiceException
	 */
	public String infoExchange(String strItem, String xmlInfoSet,
			String userCardId, String userName, String userDept)
			throws InvokeServiceException {
		
		// The group named by strItem supplies both the shared PROFILE_BASE section and a section
		// named after strItem itself.
		Profile profile = ProfileWarehouse.getProfileByGroupName(strItem);
		
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		
		String receiverId = profile.getValue(strItem, PROFILE_RECEIVERID);
		String strDataCode = profile.getValue(strItem, PROFILE_INFOTYPE);
		
		ExchangeParamForXml exchangeParamForXml = new ExchangeParamForXml();
		exchangeParamForXml.setXmlInfoSet(xmlInfoSet);
		exchangeParamForXml.setInfoType(strDataCode);
		exchangeParamForXml.setDestUrl(nodeURL);
		exchangeParamForXml.setReceiverID(receiverId);
		exchangeParamForXml.setSenderid(senderId);
		exchangeParamForXml.setTimeOut(timeout);
		exchangeParamForXml.setVersion(version);

		// The user's card id, name and department travel in the SafeParam, separate from the
		// exchange parameters.
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		return sendService(exchangeParamForXml, safeParam);
	}
}
