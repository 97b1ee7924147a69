/*
 * Sends a data-exchange request whose payload is one XML string instead of a table. createXML adds
 * a PutXMLInfo method with InfoType and InfoSet items to the inherited common document. sendTask
 * wraps that XML in a single request SubTask named sendExchange and returns the task ID from the
 * send task's operator. Unlike the table variant, no verifier stack runs before sending, and
 * verify checks only InfoType and ReceiverID.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.ExchangeParamForXml;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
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
 * @Description 数据交换Adapter Send
 */
public class ExchangeAdapterSendForXml extends AbstratorAdapterSend {

	/**
	 * Names under which verify passes values to checkParameter.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_INFOTYPE = "InfoType";

	public ExchangeAdapterSendForXml(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}
	
	@Override
	protected byte[] createXML( Object baseParam, SafeParam safeParam) {
		
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml) baseParam;
	
		// Relies on the common document's root holding a Method element; without it the addElement
		// call below throws NullPointerException.
		Document document = createCommonXml(exchangeParam, safeParam);

		Element root = document.getRootElement();

		// Method Element
		Element method = root.element("Method");
		method.addElement("Name").addText("PutXMLInfo");

		// Items Element
		Element itemsEle = method.addElement("Items");

		// ***InfoType***
		Element infoTypeItem = itemsEle.addElement("Item");
		infoTypeItem.addElement("Name").addText("InfoType");
		Element infoTypeValue = infoTypeItem.addElement("Value").addAttribute(
				"Type", "string");
		infoTypeValue.addElement("Data").addText(exchangeParam.getInfoType());

		// ***XmlInfoSet***
		Element infoSetItem = itemsEle.addElement("Item");
		infoSetItem.addElement("Name").addText("InfoSet");
		Element infoSetValue = infoSetItem.addElement("Value").addAttribute(
				"Type", "string");
		// The XML string is added as element text, so XMLWriter escapes its markup rather than
		// nesting it as child elements.
		infoSetValue.addElement("Data").addText(exchangeParam.getXmlInfoSet());

		// output
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// I/O failures are printed and swallowed, so the returned array holds whatever was
		// written, possibly nothing.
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
		byte[] bt = baos.toByteArray();
		return bt;
	}

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException {
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml)baseParam;
		
		String strSenderId =exchangeParam.getSenderid();
		String taskId=exchangeParam.getTaskId();
		String receiverId = exchangeParam.getReceiverID();
		
		// No extra verification comes before building the payload here, so the XML is created
		// straight from the caller's parameters.
		byte[] bytes = createXML(baseParam, safeParam);

		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		String taskType = MessageType.MSG_REQUEST;

		Parameter parameter = getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendExchange");
		subTask.setTaskBody(bytes);

		initTaskList.add(subTask.clone());

		// The caller's task ID goes into operator, and the returned ID replaces it as the result.
		taskId = sendTask.operator(exchangeParam.getDestUrl(), initTaskList, parameter,taskId);

		return taskId;		
	}
	
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		// Both fields are matched against CheckParam patterns; the XML payload itself is not
		// inspected here.
		ExchangeParamForXml exchangeParam = (ExchangeParamForXml)baseParam;
		String strInfoType = exchangeParam.getInfoType();
		String strReceiverID = exchangeParam.getReceiverID();

		checkParameter(PROFILE_INFOTYPE, strInfoType, CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_RECEIVERID, strReceiverID, CheckParam.getReceiverIDForMatchExp(), true);

	}
}
