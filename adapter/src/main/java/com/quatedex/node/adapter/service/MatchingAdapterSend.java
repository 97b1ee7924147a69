/*
 * Sends a data-matching request that submits a source table to be compared against a target data
 * type. sendTask first runs the card ID, department and data-set verifiers, then builds a
 * SubmitDataMatching XML payload through createXML. It wraps that payload in one request SubTask
 * named sendMatching and returns the task ID that the send task's operator gives back. createXML
 * writes seven items in a fixed order: target type, condition, source table, source and target
 * return fields, code mode and receiving service ID. verify separately checks the scalar string
 * fields.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.MatchingParam;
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
 * @Description 数据比对Adapter Send
 */
public class MatchingAdapterSend extends AbstratorAdapterSend {

	/**
	 * Names under which verify reports values to checkParameter.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_TARGETDATATYPE = "TargetDataType";
	private static String PROFILE_SOURCEFIELDS = "ReturnSourceFields";
	private static String PROFILE_TARGETFIELDS = "ReturnTargetFields";
	private static String PROFILE_INFOCODEMODE = "InfoCodeMode";
	private static String PROFILE_RCVSERVICEID = "RcvServiceID";
	private static String PROFILE_CONDITION = "Condition";
	private static String PROFILE_DATASETFIELDS = "DataSetFields";


	/**
	 * Hands the parameter object to the base class; an InvokeServiceException raised there aborts
	 * construction.
	 */
	public MatchingAdapterSend(BaseParam baseParam)	throws InvokeServiceException {
		super(baseParam);
	}

	@Override
	protected byte[] createXML( Object baseParam, SafeParam safeParam) {
		MatchingParam matchingParam = (MatchingParam) baseParam;

		// The root of the inherited common document must contain a Method element, since
		// root.element returns null otherwise and the next call throws.
		Document document = createCommonXml(matchingParam, safeParam);

		Element root = document.getRootElement();

		// Method Element
		Element method = root.element("Method");
		// The items below are appended in document order, so reordering these blocks changes the
		// order of the Item elements in the request.
		method.addElement("Name").addText("SubmitDataMatching");

		// Items Element
		Element itemsEle = method.addElement("Items");

		// ***targetDataType***
		Element targetDataTypeItem = itemsEle.addElement("Item");
		targetDataTypeItem.addElement("Name").addText("TargetDataType");
		Element targetDataTypeValue = targetDataTypeItem.addElement("Value")
				.addAttribute("Type", "string");
		targetDataTypeValue.addElement("Data").addText(
				matchingParam.getTargetDataType());
		
		// ***Condition***
		Element conditionItem = itemsEle.addElement("Item");
		conditionItem.addElement("Name").addText("Condition");
		Element conditionValue = conditionItem.addElement("Value").addAttribute(
				"Type", "string");
		conditionValue.addElement("Data").addText(
				matchingParam.getCondition());
		
		// ***sourceDataSet***
		Element sourceDataSetItem = itemsEle.addElement("Item");
		sourceDataSetItem.addElement("Name").addText("SourceDataSet");
		Element sourceDataSetValue = sourceDataSetItem.addElement("Value").addAttribute(
				"Type", "arrayOfArrayOf_string");
		
		// Unlike the exchange table, SourceDataSet has no header Row; its column names travel
		// separately as DataSetFields, which here reach only the verifiers.
		String[][] sourceDataSet = matchingParam.getSourceDataSet();
		int rows = sourceDataSet.length;
		// Width is taken from the first row: an empty source table throws
		// ArrayIndexOutOfBoundsException, longer rows are truncated and shorter rows throw inside
		// the loop. A table of three rows by two columns gives three Rows of two Data each.
		int col = sourceDataSet[0].length;
		for(int i=0; i<rows; i++) {
			Element rowsRowEle = sourceDataSetValue.addElement("Row");
			for(int j=0; j<col; j++) {
				rowsRowEle.addElement("Data").addText(sourceDataSet[i][j]);
			}
		}

		// ***sourceItems***
		Element sourceItemsItem = itemsEle.addElement("Item");
		sourceItemsItem.addElement("Name").addText("SourceItems");
		Element sourceItemsValue = sourceItemsItem.addElement("Value")
				.addAttribute("Type", "arrayOf_string");
		// SourceItems is a flat arrayOf_string, so all field names sit in one Row;
		// ReturnSourceFields split into id and name yields one Row holding Data id and Data name.
		Element sourceItemsRow = sourceItemsValue.addElement("Row");
		String[] strSourceField = StringUtils.splitString(matchingParam.getReturnSourceFields(),",");
		for (int j = 0; j < strSourceField.length; j++) {
			sourceItemsRow.addElement("Data").addText(strSourceField[j]);
		}

		// ***targetItems***
		Element targetItemsItem = itemsEle.addElement("Item");
		targetItemsItem.addElement("Name").addText("TargetItems");
		Element targetItemsValue = targetItemsItem.addElement("Value")
				.addAttribute("Type", "arrayOf_string");
		Element targetItemsRow = targetItemsValue.addElement("Row");
		// TargetItems follows the same one-Row layout, built from ReturnTargetFields.
		String[] strTargetField = StringUtils.splitString(matchingParam.getReturnTargetFields(),",");
		for (int j = 0; j < strTargetField.length; j++) {
			targetItemsRow.addElement("Data").addText(strTargetField[j]);
		}

		// ***InfoCodeMode***
		Element infoCodeModeItem = itemsEle.addElement("Item");
		infoCodeModeItem.addElement("Name").addText("InfoCodeMode");
		Element infoCodeModeValue = infoCodeModeItem.addElement("Value").addAttribute(
				"Type", "string");
		infoCodeModeValue.addElement("Data").addText(
				matchingParam.getInfoCodeMode());

		// ***RcvServiceId***
		Element receiveServiceItem = itemsEle.addElement("Item");
		receiveServiceItem.addElement("Name").addText("ReceiveServiceID");
		Element receiveServiceValue = receiveServiceItem.addElement("Value").addAttribute(
				"Type", "string");
		receiveServiceValue.addElement("Data").addText(
				matchingParam.getRcvServiceID());

		// output
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Write failures are only printed, so a partial or empty byte array can be returned.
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
	 * Checks the caller's card ID and department, and checks the source table against
	 * DataSetFields; an InvokeServiceException from stack.verify propagates and stops sendTask
	 * before the payload is built.
	 */
	private void paramVerify(MatchingParam matchingParam, SafeParam safeParam) throws InvokeServiceException {
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(matchingParam.getSourceDataSet(), matchingParam.getDataSetFields()));
		stack.verify();
	}
	
	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException {
		MatchingParam matchingParam = (MatchingParam) baseParam;
		
		//参数附加对象验证
		paramVerify(matchingParam, safeParam);
		
		String taskId = matchingParam.getTaskId();
		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		String taskType = MessageType.MSG_REQUEST;
		// createXML runs after paramVerify, so the table it walks has already been through
		// DataSetVerify.
		byte[] bytes = createXML(baseParam, safeParam);

		Parameter parameter = getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		// Sender and receiver come straight from the matching parameters; only the task name and
		// the payload differ from the exchange senders.
		subTask.setSenderID(matchingParam.getSenderid());
		subTask.setReceiverID(matchingParam.getReceiverID());
		subTask.setTaskType(taskType);
		// The expiry is recomputed from the current time on every send through DateUtils.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendMatching");
		subTask.setTaskBody(bytes);

		initTaskList.add(subTask.clone());

		// The caller's task ID is passed in and replaced by the ID that operator returns.
		taskId = sendTask.operator(matchingParam.getDestUrl(), initTaskList,
				parameter,taskId);

		return taskId;
	}
	
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {

		MatchingParam matchingParam = (MatchingParam) baseParam;
		String strCondition = matchingParam.getCondition();
		String strDataSetFields = matchingParam.getDataSetFields();
		String strInfoCodeMode = matchingParam.getInfoCodeMode();
		String strReturnSourceFields = matchingParam.getReturnSourceFields();
		String strTargetDataType = matchingParam.getTargetDataType();
		String strReturnTargetFields = matchingParam.getReturnTargetFields();
		String strReceiverID = matchingParam.getReceiverID();
		
		// Condition, DataSetFields, InfoCodeMode and both return-field lists are checked with no
		// pattern and with false, while TargetDataType and ReceiverID get CheckParam patterns and
		// true.
		checkParameter(PROFILE_CONDITION, strCondition, null, false);
		checkParameter(PROFILE_DATASETFIELDS, strDataSetFields, null, false);
		checkParameter(PROFILE_INFOCODEMODE, strInfoCodeMode, null, false);
		checkParameter(PROFILE_SOURCEFIELDS, strReturnSourceFields, null, false);
		checkParameter(PROFILE_TARGETDATATYPE, strTargetDataType, CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_TARGETFIELDS, strReturnTargetFields, null, false);
		checkParameter(PROFILE_RECEIVERID, strReceiverID, CheckParam.getReceiverIDForMatchExp(), true);

	}

	
}
