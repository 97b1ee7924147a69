/*
 * Sends a data-exchange request whose payload is a string table. sendTask first runs the card ID,
 * department and data-set verifiers, then builds the request XML through createXML. It wraps that
 * XML in a single request SubTask and hands it, with the Parameter, to the send task's operator,
 * returning the task ID that call yields. createXML extends the inherited common document with a
 * PutExchangeInfo method that carries the info type and the table, and verify checks the scalar
 * fields on their own.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.ExchangeParamForArray;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.verify.CardIdVerify;
import com.quatedex.node.adapter.verify.DataSetVerify;
import com.quatedex.node.adapter.verify.IVerifyStack;
import com.quatedex.node.adapter.verify.UserDeptVerify;
import com.quatedex.node.adapter.verify.VerifyStack;
import com.quatedex.pci.api.ISendReceiveTask;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;
import com.quatedex.pci.util.DateUtils;
import com.quatedex.pci.util.StringUtils;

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
public class ExchangeAdapterSendForArray extends AbstratorAdapterSend {

	/**
	 * Names under which verify reports each checked value to checkParameter.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_INFOTYPE = "InfoType";
	private static String PROFILE_INFOSETFIELDS = "InfoSetFields";


	/**
	 * Passes the parameter object to the base class; any InvokeServiceException raised there
	 * aborts construction.
	 */
	public ExchangeAdapterSendForArray(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	@Override
	protected byte[] createXML( Object baseParam, SafeParam safeParam) {
		ExchangeParamForArray exchangeParam = (ExchangeParamForArray) baseParam;

		// The inherited common document must already hold a Method element under its root, or
		// root.element returns null and the addElement call below throws.
		Document document = createCommonXml(exchangeParam, safeParam);

		Element root = document.getRootElement();

		// Method Element
		Element method = root.element("Method");
		method.addElement("Name").addText("PutExchangeInfo");

		// Items Element
		Element itemsEle = method.addElement("Items");

		// ***infoType***
		Element infoTypeItem = itemsEle.addElement("Item");
		infoTypeItem.addElement("Name").addText("InfoType");
		Element infoTypeValue = infoTypeItem.addElement("Value").addAttribute(
				"Type", "string");
		infoTypeValue.addElement("Data").addText(exchangeParam.getInfoType());

		// ***infoSet***
		Element infoSetItem = itemsEle.addElement("Item");
		infoSetItem.addElement("Name").addText("InfoSet");
		Element infoSetValue = infoSetItem.addElement("Value").addAttribute(
				"Type", "arrayOfArrayOf_string");
		
		// The first Row is a header of field names, so data rows start at the second Row; for
		// fields split into A and B and a two-row table, InfoSet gets three Rows.
		Element fieldRowEle = infoSetValue.addElement("Row");
		String[] infoSetFields = StringUtils.splitString(exchangeParam.getInfoSetFields(), ",");
		for(int i=0; i<infoSetFields.length; i++) {
			fieldRowEle.addElement("Data").addText(infoSetFields[i]);
		}
		
		String[][] aryInfoSet = exchangeParam.getAryInfoSet();
		int rows = aryInfoSet.length;
		// Column count comes from the first row: an empty table throws
		// ArrayIndexOutOfBoundsException here, longer rows are cut to this width and shorter rows
		// throw in the inner loop.
		int col = aryInfoSet[0].length;
		for(int i=0; i<rows; i++) {
			Element rowsRowEle = infoSetValue.addElement("Row");
			for(int j=0; j<col; j++) {
				rowsRowEle.addElement("Data").addText(aryInfoSet[i][j]);
			}
		}

		// output
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Write errors are only printed, so the method still returns whatever bytes reached the
		// buffer, possibly none.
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
	
	/**
	 * Runs the card ID, department and data-set checks as one stack; an InvokeServiceException
	 * from verify propagates out of sendTask before any XML is built.
	 */
	private void paramAryDataVerify(ExchangeParamForArray exchangeParam, SafeParam safeParam) throws InvokeServiceException {
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(exchangeParam.getAryInfoSet(), exchangeParam.getInfoSetFields()));
		stack.verify();
	}

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException {

		ExchangeParamForArray exchangeParam = (ExchangeParamForArray)baseParam;
		
		//参数附加对象验证
		paramAryDataVerify(exchangeParam, safeParam);
		
		String strSenderId = exchangeParam.getSenderid();
		String receiverId = exchangeParam.getReceiverID();
		String taskId=exchangeParam.getTaskId();
		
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
		// Each send gets an expiry computed fresh from the current time through DateUtils.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendTracking");
		subTask.setTaskBody(bytes);

		// The list handed to operator holds exactly one entry, the clone of this SubTask.
		initTaskList.add(subTask.clone());

		// The incoming task ID is passed to operator and replaced by the ID it returns, which is
		// what sendTask reports.
		taskId = sendTask.operator(exchangeParam.getDestUrl(),
				initTaskList, parameter,taskId);

		return taskId;
	}
	
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		// Checks only the scalar fields: InfoType and ReceiverID get CheckParam patterns,
		// InfoSetFields gets none, and the table itself is checked later by DataSetVerify in
		// sendTask.
		ExchangeParamForArray exchangeParam = (ExchangeParamForArray)baseParam;
		String strInfoType = exchangeParam.getInfoType();
		String strInfoSetFields = exchangeParam.getInfoSetFields();
		String strReceiverID = exchangeParam.getReceiverID();
		
		checkParameter(PROFILE_INFOTYPE, strInfoType, CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_INFOSETFIELDS, strInfoSetFields, null, false);
		checkParameter(PROFILE_RECEIVERID, strReceiverID, CheckParam.getReceiverIDForMatchExp(), true);

	}
}
