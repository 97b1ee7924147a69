/*
 * Builds and sends a "Start" request carrying a message-queue URL, a destination and a message
 * type as string Items added to the common document. createXML serialises that document to UTF-8
 * bytes. sendTask places the bytes in one request SubTask named "sendQuery", pairs it with the
 * base class Parameter and returns the task id from the send service. verify only checks the
 * receiver ID.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.info.StartParam;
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

public class StartAdapterSend extends AbstratorAdapterSend{
	

	/**
	 * Only ReceiverID serves as a checkParameter label; the other three are Item names written
	 * into the XML.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_MQURL = "MqUrl";
	private static String PROFILE_DEST = "Dest";
	private static String PROFILE_TYPE = "MsgType";
	
	
	public StartAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
		
	}

	
	@Override
	protected byte[] createXML(Object param, SafeParam safe) {
		
		StartParam sparam = (StartParam)param;
		
		
		Document document = createCommonXml(sparam, safe);

		
		Element root = document.getRootElement();
		// The Method element must already exist in the common document.
		Element method = root.element("Method");
		method.addElement("Name").addText("Start");
		Element items = method.addElement("Items");
		
		Element mqItem = items.addElement("Item");
		mqItem.addElement("Name").addText(PROFILE_MQURL);
		Element mqValue = mqItem.addElement("Value").addAttribute("Type","string");
		mqValue.addElement("Data").addText(sparam.getMqUrl());
		
		Element destItem = items.addElement("Item");
		destItem.addElement("Name").addText(PROFILE_DEST);
		Element destValue = destItem.addElement("Value").addAttribute("Type","string");
		destValue.addElement("Data").addText(sparam.getDest());

		// The type Item is named "MsgType" in this request.
		Element typeItem = items.addElement("Item");
		typeItem.addElement("Name").addText(PROFILE_TYPE);
		Element typeValue = typeItem.addElement("Value").addAttribute("Type","string");
		typeValue.addElement("Data").addText(sparam.getType());
		
		// Pretty-printed UTF-8 output. If writing fails, the trace is printed and the bytes
		// written so far are returned, possibly none.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try { 
			
			OutputFormat outformat = OutputFormat.createPrettyPrint();  
            outformat.setEncoding("UTF-8");  
            XMLWriter writer = new XMLWriter(baos,outformat);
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
	protected String sendTask(Object param, SafeParam safeParam)
			throws InvokeServiceException {
		StartParam sparam = (StartParam)param;
		
		String strSenderId = sparam.getSenderid();
		String taskId = sparam.getTaskId();
		
		String receiverId = sparam.getReceiverID();
		
		
		//构造消息体
		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		
		String taskType = MessageType.MSG_REQUEST;
		// The body is built first from the same param and SafeParam that the Parameter uses.
		byte[] bytes = createXML(sparam,safeParam);
		//设置请求参数
		Parameter parameter = super.getParameter(param, safeParam);

		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		
		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		// Expiry time is derived from the current time string through DateUtils.add.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendQuery");
		subTask.setTaskBody(bytes);
		// A clone is queued, so one subtask is sent, and the id returned by the service replaces
		// the param's task id.
		initTaskList.add(subTask.clone());
		taskId = sendTask.operator(sparam.getDestUrl(), initTaskList, parameter, taskId);
		
		return taskId;
		
	}

	@Override
	protected void verify(Object obj) throws InvokeServiceException {
		
		StartParam sparam = (StartParam)obj;
		 // MqUrl, Dest and the type are not checked here; only the receiver ID is checked against
		 // CheckParam's pattern.
		 checkParameter(PROFILE_RECEIVERID,sparam.getReceiverID(),CheckParam.getReceiverIDForMatchExp(),true);
		
	}

}
