/*
 * Builds and sends a GetAccessToken request. verify checks the receiver ID against a pattern, and
 * createXML extends the base class's common document with a Method element listing each entry of
 * the parameter's attrs as an Item. sendTask turns that XML into UTF-8 bytes, wraps them in one
 * reverse-proxy sub-task and passes it to the send task from TaskFactory, returning the task ID
 * that comes back.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.AccessTokenParam;
import com.quatedex.node.adapter.info.BaseParam;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class AccessTokenAdapterSend extends AbstratorAdapterSend {
	/**
	 * Field label passed to checkParameter, so a failed receiver check can name the field.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	public static final String METHOD_NAME = "GetAccessToken";

	public AccessTokenAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	/**
	 * Casts the argument to AccessTokenParam, so passing any other parameter type fails with a
	 * ClassCastException; the final true is passed to checkParameter along with the receiver-ID
	 * pattern.
	 */
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		AccessTokenParam param = (AccessTokenParam) baseParam;
		checkParameter(PROFILE_RECEIVERID, param.getReceiverID(),
				CheckParam.getReceiverIDForMatchExp(), true);
	}

	/**
	 * Produces the request body: the common document, the method name, then one Item per attrs
	 * entry, written out as pretty-printed UTF-8 bytes.
	 */
	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		AccessTokenParam accessTokenParam = (AccessTokenParam) baseParam;
		Document document = createCommonXml(accessTokenParam, safeParam);
		Element root = document.getRootElement();
		// 方法
		Element method = root.element("Method");
		method.addElement("Name").addText(METHOD_NAME);
		// 参数列表
		Element items = method.addElement("Items");
		Map<String, String> attrs = accessTokenParam.getAttrs();
		// The order of the Items follows the map's iteration order, which for the default HashMap
		// is not the insertion order.
		Set set = attrs.entrySet();
		Iterator iter = set.iterator();
		Element itemE;
		Element valueE;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// 参数
			itemE = items.addElement("Item");
			// Both key and value are cast to String, so a non-String entry throws
			// ClassCastException here.
			itemE.addElement("Name").addText((String) entry.getKey());
			// Every value is declared with Type string, whatever its content.
			valueE = itemE.addElement("Value").addAttribute("Type", "string");
			valueE.addElement("Data").addText((String) entry.getValue());
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLWriter writer;
		try {
			//初始化XML转换器
			OutputFormat outformat = OutputFormat.createPrettyPrint(); 
			outformat.setEncoding("UTF-8");
		writer = new XMLWriter(baos,outformat);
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

	/**
	 * Builds a single sub-task from the parameter and sends it; the returned ID comes from the
	 * send task, not from the parameter.
	 */
	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		AccessTokenParam param = (AccessTokenParam) baseParam;
		String strSenderId = param.getSenderid();
		String receiverId = param.getReceiverID();
		String taskId = param.getTaskId();
		SubTask subTask = new SubTask();
		// A list is used even for one sub-task because the send operator takes a list of tasks.
		ArrayList initTaskList = new ArrayList();
		// 发送任务对象
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		String taskType = MessageType.MSG_REVERSE_PROXY;
		// 创建我方XML;
		byte[] bytes = createXML(param, safeParam);
		// Starts from the base class's Parameter for this request and then sets the send command
		// and the reverse-proxy message type on it.
		Parameter parameter = super.getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		// 子任务赋值
		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		// The expiry is computed with DateUtils.add from the current time string rather than set
		// as a fixed value.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1,
				1, 1));
		subTask.setTaskName(METHOD_NAME);
		subTask.setTaskBody(bytes);
		// A clone is added, so the list holds a separate copy of the sub-task.
		initTaskList.add(subTask.clone());
		// 调用发送接口
		taskId = sendTask.operator(param.getDestUrl(), initTaskList, parameter,
				taskId);
		return taskId;
	}
}
