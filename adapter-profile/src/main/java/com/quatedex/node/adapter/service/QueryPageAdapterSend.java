/*
 * Builds and sends a PageQuery request from a QueryPageParam supplied by the caller. verify checks
 * the data object code, info code mode, return fields and receiver ID. createXML renders the query
 * on top of the common envelope from createCommonXml. sendTask posts those bytes as a single
 * request SubTask to the destination URL and returns the task ID. The string constants are used
 * only as names for checkParameter.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.QueryPageParam;
import com.quatedex.node.adapter.info.QueryParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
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
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 分页查询服务（PageQuery）的请求发送
 */
public class QueryPageAdapterSend extends AbstratorAdapterSend {
	
	/**
	 * Labels passed to checkParameter in verify; nothing in this class reads them from a profile.
	 */
	private static  String PROFILE_RECEIVERID = "ReceiverID";
	private static  String PROFILE_DATAOBJECTCODE = "DataObjectCode";
	private static  String PROFILE_RETURNS = "ReturnFields";
	private static String PROFILE_INFOCODEMODE="InfoCodeMode";
	
	public QueryPageAdapterSend(){
	}
	
	public QueryPageAdapterSend(BaseParam baseParam) throws InvokeServiceException{
		super(baseParam);
	}
	
	@Override
	protected byte[] createXML(Object param, SafeParam safeParam) {
		QueryPageParam queryParam = (QueryPageParam)param;
		Document document=createCommonXml(queryParam,safeParam);
		
		Element root = document.getRootElement();
		Element method = root.element("Method");
		method.addElement("Name").addText("PageQuery");//服务名称 PageQuery：通用查询服务
		Element itemsElement = method.addElement("Items");
		
		//DataObjectCode
		Element itemElement = itemsElement.addElement("Item");
		itemElement.addElement("Name").addText("DataObjectCode");
		Element valueElement = itemElement.addElement("Value").addAttribute("Type", "string");
		valueElement.addElement("Data").addText(queryParam.getDataObjectCode());
		
		//condition
		Element conditionItemElement = itemsElement.addElement("Item");
		conditionItemElement.addElement("Name").addText("Condition");
		// The condition is sent verbatim as one string Data element.
		Element conditionValueElement = conditionItemElement.addElement("Value").addAttribute("Type", "string");
		conditionValueElement.addElement("Data").addText(queryParam.getStrCondition());
	    
	    //RequiredItems
	    Element requiredItemElement = itemsElement.addElement("Item");
	    requiredItemElement.addElement("Name").addText("RequiredItems");
		Element requiredValueElement = requiredItemElement.addElement("Value").addAttribute("Type", "arrayOf_string");
		Element requiredRowElement = requiredValueElement.addElement("Row");
		// Comma-separated return fields become one Data element each within a single Row.
		String[] strField = StringUtils.splitString(queryParam.getReturnFields(), ",");
		for(int j=0; j < strField.length; j++){
			requiredRowElement.addElement("Data").addText(strField[j]);
		}
		
		//SortItems
		Element sortItemsElement = itemsElement.addElement("Item");
		sortItemsElement.addElement("Name").addText("SortItems");
		Element sortValueElement = sortItemsElement.addElement("Value").addAttribute("Type", "arrayOf_string");
		// The SortItems Row is always emitted. With null or empty sort fields it stays empty, and
		// "a,b" adds two Data elements.
		Element sortRowElement = sortValueElement.addElement("Row");
		String sortFields = queryParam.getSortFields();
		if(sortFields != null && sortFields.length() > 0){
			String[] strSortField = StringUtils.splitString(sortFields, ",");
			for(int j=0; j < strSortField.length; j++){
				sortRowElement.addElement("Data").addText(strSortField[j]);
			}
		}
		
		
		//InfoCodeMode
	    Element infoCodeItemElement = itemsElement.addElement("Item");
	    infoCodeItemElement.addElement("Name").addText("InfoCodeMode");
		Element infoCodeValueElement = infoCodeItemElement.addElement("Value").addAttribute("Type", "string");
		infoCodeValueElement.addElement("Data").addText(queryParam.getInfoCodeMode());

		//RowsPerPage
	    Element rowsItemElement = itemsElement.addElement("Item");
	    rowsItemElement.addElement("Name").addText("RowsPerPage");
		// Paging values are typed string here, with Data directly under Value and no Row. This
		// differs from the int-typed, Row-wrapped form in the matching request; 20 is written as
		// "20".
		Element rowsValueElement = rowsItemElement.addElement("Value").addAttribute("Type", "string");
		rowsValueElement.addElement("Data").addText(Integer.toString(queryParam.getRowsPerPage()));
		
		//PageNum
	    Element pageItemElement = itemsElement.addElement("Item");
	    pageItemElement.addElement("Name").addText("PageNum");
		Element pageValueElement = pageItemElement.addElement("Value").addAttribute("Type", "string");
		pageValueElement.addElement("Data").addText(Integer.toString(queryParam.getPageNum()));
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        try {
        	// Serialization matches the matching sender: pretty-printed UTF-8, and an IO error
        	// leaves only the bytes written so far.
        	OutputFormat outformat = OutputFormat.createPrettyPrint();    
			outformat.setEncoding("UTF-8");  
			XMLWriter writer = new XMLWriter(baos,outformat);   
			writer.write(document);
	        writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		byte bt[] = baos.toByteArray();
		return  bt;
		
	}

	/**
	 * 发送PCI，获取taskID
	 */
	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException {
		String taskId = null;
		// The sender ID is read through the BaseParam view, while the receiver and destination
		// come from the page-query fields.
		String strSenderId=((BaseParam)baseParam).getSenderid();
		QueryPageParam queryParam = (QueryPageParam)baseParam;
		String receiverId = queryParam.getReceiverID();
		
		SubTask subTask  = new SubTask();
		List<SubTask> initTaskList = new ArrayList<SubTask>();
	
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		
		String taskType = MessageType.MSG_REQUEST;
		byte[] bytes =createXML(queryParam,safeParam);
		Parameter parameter = super.getParameter(baseParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		
		subTask.setSenderID(strSenderId);
		subTask.setReceiverID(receiverId);
		subTask.setTaskType(taskType);
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		// The task name tells this query send apart from the matching sender's "sendMatching".
		subTask.setTaskName("sendQuery");
		subTask.setTaskBody(bytes);
		// One cloned subtask is sent per call, and the task ID from operator is returned as is.
		initTaskList.add(subTask.clone());
		taskId = sendTask.operator(queryParam.getDestUrl(), initTaskList, parameter);
		
		return taskId;
	}
	
	/**
	 * 发送服务前参数检查
	 */
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		// Condition, sort fields and paging values are not checked here, so createXML writes them
		// as given. Only the four named fields go through checkParameter.
		QueryParam queryParam=(QueryParam)baseParam;
		// Data object code and receiver ID use the same CheckParam patterns as the matching
		// sender.
		checkParameter(PROFILE_DATAOBJECTCODE, queryParam.getDataObjectCode(), CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_INFOCODEMODE, queryParam.getInfoCodeMode(), null, false);
		checkParameter(PROFILE_RETURNS, queryParam.getReturnFields(), null, false);
		checkParameter(PROFILE_RECEIVERID, queryParam.getReceiverID(), CheckParam.getReceiverIDForMatchExp(), true);
	}

}
