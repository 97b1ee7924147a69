/*
 * Builds and sends a SubmitDataMatching request that asks a receiver on the node bus to match a
 * caller's two-dimensional source data set against a target data type. dataMatching takes the
 * endpoint, sender, version and timeout from the profile's base section. It takes the matching
 * options (receiver, target type, returned fields, info-code mode, receiving service, condition,
 * data-set fields) from the item's section. It then passes a MatchingParam and a SafeParam to the
 * inherited sendService. sendTask first runs paramVerify, then renders the request with createXML,
 * wraps it in one SubTask, sends it and returns the task id.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.MatchingParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.utils.Profile;
import com.quatedex.node.adapter.utils.ProfileWarehouse;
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
 * 在节点总线中调用数据匹配服务
 * 
 *
 */
public class MatchingAdapterSend extends AbstratorAdapterSend {

	/**
	 * Profile key names inside the item's section; most are also the first argument of a
	 * checkParameter call in verify.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_TARGETDATATYPE = "TargetDataType";
	private static String PROFILE_SOURCEFIELDS = "ReturnSourceFields";
	private static String PROFILE_TARGETFIELDS = "ReturnTargetFields";
	private static String PROFILE_INFOCODEMODE = "InfoCodeMode";
	private static String PROFILE_RCVSERVICEID = "RcvServiceID";
	private static String PROFILE_CONDITION = "Condition";
	private static String PROFILE_DATASETFIELDS = "DataSetFields";
	
	public MatchingAdapterSend() {
		super();
		
	}
	
	public MatchingAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
	}
	
	/**
	 * 生成指令服务XML
	 * @param baseParam
	 * @param safeParam
	 * @return
	 */
	protected byte[] createXML(Object baseParam, SafeParam safeParam){
		// The cast throws ClassCastException for any parameter object other than MatchingParam.
		MatchingParam matchingParam = (MatchingParam)baseParam;
		
		Document document = createCommonXml(matchingParam, safeParam);
		Element root = document.getRootElement();
		
		//Method
		Element method = root.element("Method");
		// This relies on the Method element from createCommonXml. Seven Items follow in a fixed
		// order: TargetDataType, Condition, SourceDataSet, SourceItems, TargetItems, InfoCodeMode,
		// ReceiveServiceID.
		method.addElement("Name").addText("SubmitDataMatching");
		Element items = method.addElement("Items");

		//TargetDataType
		Element targetTypeItem = items.addElement("Item");
		targetTypeItem.addElement("Name").addText("TargetDataType");
		Element targetTypeValue = targetTypeItem.addElement("Value").addAttribute("Type", "string");
		targetTypeValue.addElement("Data").addText(matchingParam.getTargetDataType());
		
		//Condition
		Element conditionItem = items.addElement("Item");
		conditionItem.addElement("Name").addText("Condition");
		Element conditionValue = conditionItem.addElement("Value").addAttribute("Type", "string");
		conditionValue.addElement("Data").addText(matchingParam.getCondition());
		
		//SourceDataSet		二维数组
		Element sourceDataSetItem = items.addElement("Item");
		sourceDataSetItem.addElement("Name").addText("SourceDataSet");
		// The data set is typed arrayOfArrayOf_string: one Row per outer element, each holding one
		// Data per column.
		Element sourceDataSetValue = sourceDataSetItem.addElement("Value").addAttribute("Type", "arrayOfArrayOf_string");
		
		String[][] sourceDataSet = matchingParam.getSourceDataSet();
		// The column count is taken from the first row and used for every row. With two rows of
		// length 3 the output is two Rows of three Data each. A longer later row is cut to 3
		// entries, a shorter one throws ArrayIndexOutOfBoundsException, and an empty outer array
		// throws at sourceDataSet[0].
		int rows = sourceDataSet.length;
		int col = sourceDataSet[0].length;//这里可能发生空指针
		for(int i=0;i<rows;i++){
			Element rowsRowEle = sourceDataSetValue.addElement("Row");
			for(int j=0;j<col;j++){
				rowsRowEle.addElement("Data").addText(sourceDataSet[i][j]);
			}
		}
		
		//SourceItems
		Element sourceItemsItem = items.addElement("Item");
		sourceItemsItem.addElement("Name").addText("SourceItems");
		// Returned field lists are typed arrayOf_string: one Row whose Data children come from the
		// comma-separated profile value. For example, a split result of [name, id] gives two Data
		// elements in that order.
		Element sourceItemsValue = sourceItemsItem.addElement("Value").addAttribute("Type", "arrayOf_string");
		Element sourceItemsRow = sourceItemsValue.addElement("Row");
		
		String[] strSourceField = StringUtils.splitString(matchingParam.getReturnSourceFields(), ",");
		for(int j=0;j<strSourceField.length;j++){
			sourceItemsRow.addElement("Data").addText(strSourceField[j]);
		}
		
		//TargetItems
		Element targetItemsItem = items.addElement("Item");
		targetItemsItem.addElement("Name").addText("TargetItems");
		Element targetItemsValue = targetItemsItem.addElement("Value").addAttribute("Type", "arrayOf_string");
		Element targetItemsRow = targetItemsValue.addElement("Row");
		
		// Target fields are laid out exactly like the source fields above, from the
		// ReturnTargetFields value.
		String[] strTargetField = StringUtils.splitString(matchingParam.getReturnTargetFields(), ",");
		for(int j=0;j<strTargetField.length;j++){
			targetItemsRow.addElement("Data").addText(strTargetField[j]);
		}
		
		//InfoCodeMode
		Element infoCodeModeItem = items.addElement("Item");
		infoCodeModeItem.addElement("Name").addText("InfoCodeMode");
		Element infoCodeModeValue = infoCodeModeItem.addElement("Value").addAttribute("Type", "string");
		infoCodeModeValue.addElement("Data").addText(matchingParam.getInfoCodeMode());
		
		//ReceiveServiceID
		Element rcvServiceItem = items.addElement("Item");
		// The profile key is RcvServiceID, but the Item in the request is named ReceiveServiceID.
		rcvServiceItem.addElement("Name").addText("ReceiveServiceID");
		Element rcvServiceValue = rcvServiceItem.addElement("Value").addAttribute("Type", "string");
		rcvServiceValue.addElement("Data").addText(matchingParam.getRcvServiceID());
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLWriter writer;
		OutputFormat outformat;
		try {
			// Output is pretty-printed UTF-8; on an IOException the stack trace is printed and the
			// bytes written so far are returned.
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
	
	private void paramVerify(MatchingParam matchingParam, SafeParam safeParam) throws InvokeServiceException{
		// Collects verifiers for the user's card id and department, and for the source data set
		// checked against the configured DataSetFields. It then runs them together through
		// stack.verify().
		IVerifyStack stack = new VerifyStack();
		
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(matchingParam.getSourceDataSet(), matchingParam.getDataSetFields()));
		
		stack.verify();
	}
	
	/**
	 * 调用网络调用方法SubmitDataMatching
	 * @param baseParam
	 * @param safeParam
	 * @return
	 * @throws InvokeServiceException
	 */
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException{
		String taskId = null;
		
		// After this cast, paramVerify runs first, so an InvokeServiceException from it stops the
		// call before the XML is built or the task is sent.
		MatchingParam matchingParam = (MatchingParam) baseParam;//入参
		
		//做一个SafeParam数据的校验工作
		paramVerify(matchingParam, safeParam);
		
		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		//通过工厂方法获得发送对象
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		String taskType = MessageType.MSG_REQUEST;//请求
		
		// The body is rendered only after verification has passed; createXML casts the same
		// parameter again.
		byte[] bytes = createXML(baseParam, safeParam);

		Parameter parameter = super.getParameter(baseParam,safeParam);//从入参获取参数：消息类型，命令类型，时间,安全认证等	
		// Command and message type are set here to a send request after getParameter builds the
		// rest of the Parameter.
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		subTask.setSenderID(matchingParam.getSenderid());//发送方
		subTask.setReceiverID(matchingParam.getReceiverID());//接收方
		subTask.setTaskType(taskType);
		// The expiry is derived from the current time string by DateUtils.add with fixed
		// arguments.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1),
										1, 1, 1));
		subTask.setTaskName("sendMatching");
		subTask.setTaskBody(bytes);//请求体
		// The list holds one cloned SubTask named sendMatching, which operator sends to the
		// destination URL with the Parameter before returning the task id.
		initTaskList.add(subTask.clone());//任务List
		
		//参数：URL,任务list,总的参数parameter
		taskId = sendTask.operator(matchingParam.getDestUrl(), initTaskList,parameter);	//发送任务

		return taskId;
	}

	protected void verify(Object baseParam) throws InvokeServiceException{
		MatchingParam matchingParam = (MatchingParam)baseParam;
		
		String condition = matchingParam.getCondition();
		String dataSetFields = matchingParam.getDataSetFields();
		String infoCodeMode = matchingParam.getInfoCodeMode();
		String returnSourceFields = matchingParam.getReturnSourceFields();
		String targetDataType = matchingParam.getTargetDataType();
		String returnTargetFields = matchingParam.getReturnTargetFields();
		String receiverID = matchingParam.getReceiverID();
		
		// Condition, DataSetFields, InfoCodeMode and both field lists pass a null pattern and
		// false. Only TargetDataType and ReceiverID are checked against CheckParam patterns with
		// true, and RcvServiceID is not checked here.
		checkParameter(PROFILE_CONDITION, condition, null, false);
		checkParameter(PROFILE_DATASETFIELDS, dataSetFields, null, false);
		checkParameter(PROFILE_INFOCODEMODE, infoCodeMode, null, false);
		checkParameter(PROFILE_SOURCEFIELDS, returnSourceFields, null, false);
		checkParameter(PROFILE_TARGETDATATYPE, targetDataType, CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_TARGETFIELDS, returnTargetFields, null, false);
		checkParameter(PROFILE_RECEIVERID, receiverID, CheckParam.getReceiverIDForMatchExp(), true);
	}

	/**
	 * 调用方法SubmitDataMatching的入口。
	 * @param strItem
	 * @param sourceDataSet
	 * @param userCardId
	 * @param userName
	 * @param userDept
	 * @return
	 * @throws InvokeServiceException
	 */
	public String dataMatching(String strItem, String[][] sourceDataSet, 
			String userCardId, String userName, String userDept)
			throws InvokeServiceException {
		
		// The group named by strItem supplies both the shared PROFILE_BASE section and a section
		// named after strItem itself.
		Profile profile = ProfileWarehouse.getProfileByGroupName(strItem);
		
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		
		// Eight item-level keys are read from the section named strItem and stored unchanged in
		// the MatchingParam below.
		String receiverId = profile.getValue(strItem, PROFILE_RECEIVERID);
		String strDataType = profile.getValue(strItem, PROFILE_TARGETDATATYPE);
		String strSourceFields = profile.getValue(strItem, PROFILE_SOURCEFIELDS);
		String strTargetFields = profile.getValue(strItem, PROFILE_TARGETFIELDS);
		String strInfoCodeMode = profile.getValue(strItem, PROFILE_INFOCODEMODE);
		String strRcvServiceID = profile.getValue(strItem, PROFILE_RCVSERVICEID);
		String strCondition = profile.getValue(strItem, PROFILE_CONDITION);
		String dataSetFields = profile.getValue(strItem, PROFILE_DATASETFIELDS);
		
		MatchingParam matchingParameter = new MatchingParam();
		matchingParameter.setCondition(strCondition);
		matchingParameter.setDataSetFields(dataSetFields);
		matchingParameter.setInfoCodeMode(strInfoCodeMode);
		matchingParameter.setDestUrl(nodeURL);
		matchingParameter.setRcvServiceID(strRcvServiceID);
		matchingParameter.setReceiverID(receiverId);
		matchingParameter.setReturnSourceFields(strSourceFields);
		matchingParameter.setReturnTargetFields(strTargetFields);
		matchingParameter.setSenderid(senderId);
		// sourceDataSet is the only matching input that comes from the caller; every other
		// matching field comes from the profile.
		matchingParameter.setSourceDataSet(sourceDataSet);
		matchingParameter.setTargetDataType(strDataType);
		matchingParameter.setTimeOut(timeout);
		matchingParameter.setVersion(version);

		// The card id and department wrapped here are the values paramVerify later checks inside
		// sendTask.
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		return sendService(matchingParameter, safeParam);
	}
}
