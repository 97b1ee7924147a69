/*
 * Sends a two-dimensional table of strings as a PutExchangeInfo request. infoExchange reads
 * connection settings from the profile's base section, and the receiver ID, info type and
 * comma-separated field list from the named group. It wraps these with the caller's array in an
 * ExchangeParamForArray and passes it, with the user's SafeParam, to the inherited sendService.
 * verify checks the info type, field list and receiver ID against the profile. sendTask first runs
 * a verifier stack over card ID, department and the data set, then builds the XML through
 * createXML and sends it as a single request-type SubTask, returning the task ID.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.ExchangeParamForArray;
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
 * @Description 数据交换适配器发送类
 * <p>使用二维数组传递数据</p> 
 */
public class ExchangeAdapterSendForArray extends AbstratorAdapterSend {

	/**
	 * ProFile配置文件参数域名称，接收节点号码
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";//ProFile文件中的参数域
	private static String PROFILE_INFOTYPE = "InfoType";//数据对象字典
	private static String PROFILE_INFOSETFIELDS = "InfoSetFields";//数据集字段描述

	public ExchangeAdapterSendForArray() {
		super();
	}

	public ExchangeAdapterSendForArray(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		ExchangeParamForArray exchangeParam = (ExchangeParamForArray) baseParam;
		Document document = createCommonXml(exchangeParam, safeParam);
		
		Element root = document.getRootElement();
		Element method = root.element("Method");
		method.addElement("Name").addText("PutExchangeInfo");
		Element itemsE = method.addElement("Items");
		Element itemE = itemsE.addElement("Item");
		itemE.addElement("Name").addText("InfoType");
		Element valueE = itemE.addElement("Value").addAttribute("Type","string");
		valueE.addElement("Data").addText(exchangeParam.getInfoType());//数据对象 
		
		Element infoSetItemE = itemsE.addElement("Item");
		infoSetItemE.addElement("Name").addText("InfoSet");
		// The value holds Row elements: the first Row carries the field names and each later Row
		// carries one row of the array.
		Element infoSetValueE = infoSetItemE.addElement("Value").addAttribute("Type","arrayOfArrayOf_string");
		//将读取的字段作为第一行首先添加到数据中
		Element fieldRowEle = infoSetValueE.addElement("Row");
		// For example, InfoSetFields "ID,NAME" gives a header Row with Data "ID" and Data "NAME".
		String[] infoSetFields = StringUtils.splitString(exchangeParam.getInfoSetFields(), ",");
		for (int i = 0; i < infoSetFields.length; i++) {
			fieldRowEle.addElement("Data").addText(infoSetFields[i]);
		}
		String[][] aryInfoSet = exchangeParam.getAryInfoSet();
		int rows = aryInfoSet.length;
		// The column count is taken from the first row and used for every row. An empty array
		// throws at index 0, a shorter later row throws ArrayIndexOutOfBoundsException, and a
		// longer one has its extra cells dropped. For example, {{"1","a"},{"2","b"}} gives two
		// Rows of two Data each after the header.
		int col = aryInfoSet[0].length;
		//以行为单位进行XML的组装（数据对象以行为主）
		for (int i = 0; i < rows; i++) {
			Element rowsRowEle = infoSetValueE.addElement("Row");
			for (int j = 0; j < col; j++) {
				rowsRowEle.addElement("Data").addText(aryInfoSet[i][j]);//数据对象
			}
		}
		
		// Write errors are only printed, and the buffered bytes, possibly empty, are returned
		// anyway.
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
	/**
	 * 参数检查验证
	 * @param exchangeParam
	 * @param safeParam
	 * @throws InvokeServiceException 
	 *******************************************************************************/
	private void paramAryDataVerify(ExchangeParamForArray exchangeParam, SafeParam safeParam
			) throws InvokeServiceException {
		// Checks are registered for the card ID, the department and the array against the field
		// list, and then run together by stack.verify().
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(exchangeParam.getAryInfoSet(),exchangeParam.getInfoSetFields()));
		stack.verify();
	}
	

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		
		String taskId = null;
		
		ExchangeParamForArray exchangeParam = (ExchangeParamForArray) baseParam;
				
		// This runs before createXML, so an InvokeServiceException from the checks stops the send
		// before any XML is built.
		paramAryDataVerify(exchangeParam, safeParam);	
		String strSenderId = exchangeParam.getSenderid();
		String receiverId = exchangeParam.getReceiverID();
		
		byte[] bytes = createXML(baseParam, safeParam);
		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		// The table goes out as a plain request message, not a reverse-proxy one, under the task
		// name "sendTracking".
		String taskType = MessageType.MSG_REQUEST;	
		
		/* 设置系统通用参数 */
		Parameter parameter = getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		
		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1,1, 1));
		
		subTask.setTaskName("sendTracking");
		subTask.setTaskBody(bytes);
		
		initTaskList.add(subTask.clone());
		taskId = sendTask.operator(exchangeParam.getDestUrl(), initTaskList,
				parameter);
		
		return taskId;
	}

	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		ExchangeParamForArray exchangeParam = (ExchangeParamForArray) baseParam;
		String infoType = exchangeParam.getInfoType();
		String infoSetFields = exchangeParam.getInfoSetFields();
		String receiverID = exchangeParam.getReceiverID();
		//检查ProFile配置文件中相关参数和传进来的参数是否一致
		checkParameter(PROFILE_INFOTYPE, infoType, CheckParam.getDateObjectCodeForMatchExp(), true);
		// The field list is checked with no expression and a false flag, unlike the info type and
		// receiver ID checks around it.
		checkParameter(PROFILE_INFOSETFIELDS, infoSetFields,null, false);
		checkParameter(PROFILE_RECEIVERID, receiverID, CheckParam.getReceiverIDForMatchExp(), true);
	}

	/**
	 * strItem selects the profile group that supplies ReceiverID, InfoType and InfoSetFields. The
	 * caller provides only the data rows, whose column order should follow InfoSetFields, since
	 * that list becomes the header row.
	 */
	public String infoExchange(String strItem, String[][] aryInfoSet,
			String userCardId, String userName, String userDept) throws InvokeServiceException {
		Profile profile = ProfileWarehouse
				.getProfileByGroupName(strItem);
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		String receiverId = profile.getValue(strItem,
				PROFILE_RECEIVERID);
		String strDataCode = profile.getValue(strItem,
				PROFILE_INFOTYPE);
		String infoSetFields = profile.getValue(strItem,
				PROFILE_INFOSETFIELDS);
		
		ExchangeParamForArray exchangeParamForArray = new ExchangeParamForArray();
		exchangeParamForArray.setAryInfoSet(aryInfoSet);
		exchangeParamForArray.setInfoSetFields(infoSetFields);
		exchangeParamForArray.setInfoType(strDataCode);
		exchangeParamForArray.setDestUrl(nodeURL);
		exchangeParamForArray.setReceiverID(receiverId);
		exchangeParamForArray.setSenderid(senderId);
		exchangeParamForArray.setTimeOut(timeout);
		exchangeParamForArray.setVersion(version);
		
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		
		return sendService(exchangeParamForArray, safeParam);
	}
}
