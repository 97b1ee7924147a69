/*
 * Builds and sends a paged "PageQuery" request. createXML adds typed Items to the common document
 * for the data object code, condition, required fields, sort fields, info code mode, rows per page
 * and page number, then serialises it as UTF-8. sendTask wraps those bytes in one request SubTask
 * named "sendQuery", combines it with the base class Parameter and sends it through the send
 * service, returning the resulting task id. verify checks the data object code, info code mode,
 * return fields and receiver ID via checkParameter.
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

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class QueryPageAdapterSend extends AbstratorAdapterSend{

	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_DATAOBJECTCODE = "DataObjectCode";
	private static String PROFILE_RETURNS = "ReturnFields";
	/**
	 * Used both as the checkParameter label and as the Item name written into the XML.
	 */
	private static String PROFILE_INFOCODEMODE = "InfoCodeMode";
	
	
	public QueryPageAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
		
	}

	
	@Override
	protected byte[] createXML(Object param, SafeParam safe) {
		
		QueryPageParam pparam = (QueryPageParam)param;
		
		
		Document document = createCommonXml(pparam, safe);

		
		Element root = document.getRootElement();
		// Relies on createCommonXml having already added a Method element under the root.
		Element method = root.element("Method");
		method.addElement("Name").addText("PageQuery");
		
		
		Element items = method.addElement("Items");
		
		//数据类型
		Element dataObjectCodeItem = items.addElement("Item");
		dataObjectCodeItem.addElement("Name").addText("DataObjectCode");
		Element dataObjectCodeValue = dataObjectCodeItem.addElement("Value").addAttribute("Type","string");
		dataObjectCodeValue.addElement("Data").addText(pparam.getDataObjectCode());
		
		Element conditionItem = items.addElement("Item");
		conditionItem.addElement("Name").addText("Condition");
		Element conditionValue = conditionItem.addElement("Value").addAttribute("Type","string");
		// The condition string is written as a single string Data, unparsed.
		conditionValue.addElement("Data").addText(pparam.getStrCondition());

		//返回结果
		Element requiredItem = items.addElement("Item");
		requiredItem.addElement("Name").addText("RequiredItems");
		Element requiredValue = requiredItem.addElement("Value").addAttribute("Type","arrayOf_string");
		Element requiredRow = requiredValue.addElement("Row");
		
		
		// Each comma-separated return field becomes its own Data under one Row.
		String strField[] = StringUtils.splitString(pparam.getReturnFields(), ",");
		
		for(int j=0; j<strField.length ;j++)
			requiredRow.addElement("Data").addText(strField[j]);

		//排序字段
		Element sortItem = items.addElement("Item");
		sortItem.addElement("Name").addText("SortItems");
		Element sortValue = sortItem.addElement("Value").addAttribute("Type","arrayOf_string");
		// The SortItems Row is always present. It stays empty when sortFields is null or empty and
		// is only split and filled when there is text.
		Element sortRow = sortValue.addElement("Row");
		String sortFields = pparam.getSortFields();
		if(sortFields!=null && sortFields.length()>0){
			String strSortField[] = StringUtils.splitString(sortFields, ",");
			for(int j=0; j<strSortField.length ;j++)
				sortRow.addElement("Data").addText(strSortField[j]);
		}
		//数据项掩码
		Element infoCodeModeItem = items.addElement("Item");
		infoCodeModeItem.addElement("Name").addText(PROFILE_INFOCODEMODE);
		Element infoCodeModeValue = infoCodeModeItem.addElement("Value").addAttribute("Type","string");
		infoCodeModeValue.addElement("Data").addText(pparam.getInfoCodeMode());
		
		//每页行数
		Element rowsPerPageItem = items.addElement("Item");
		rowsPerPageItem.addElement("Name").addText("RowsPerPage");
		// Unlike the DataBD request, paging values are typed "string" here; a rows-per-page of 20
		// is written as "20".
		Element rowsPerPageValue = rowsPerPageItem.addElement("Value").addAttribute("Type","string");
		rowsPerPageValue.addElement("Data").addText( Integer.toString(pparam.getRowsPerPage()));
		
		//页码
		Element pageNumItem = items.addElement("Item");
		pageNumItem.addElement("Name").addText("PageNum");
		Element pageNumValue = pageNumItem.addElement("Value").addAttribute("Type","string");
		pageNumValue.addElement("Data").addText( Integer.toString(pparam.getPageNum()));
		
		
		
		// Only IOException is caught, which also covers UnsupportedEncodingException. On failure
		// the partial, possibly empty, buffer is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try { 
			
			OutputFormat outformat = OutputFormat.createPrettyPrint();  
            outformat.setEncoding("UTF-8");  
            XMLWriter writer = new XMLWriter(baos,outformat);
			writer.write(document);
			writer.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		byte[] bt = baos.toByteArray();
		return bt;
		
	}

	@Override
	protected String sendTask(Object param, SafeParam safeParam)
			throws InvokeServiceException {
		QueryPageParam qparam = (QueryPageParam)param;
		
		String strSenderId = qparam.getSenderid();
		String taskId = qparam.getTaskId();
		
		String receiverId = qparam.getReceiverID();
		
		//构造消息体
				SubTask subTask = new SubTask();
				ArrayList initTaskList = new ArrayList();
				ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
				
				String taskType = MessageType.MSG_REQUEST;
				byte[] bytes = createXML(qparam,safeParam);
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
				// A clone is queued, so the send list holds one subtask. The send service's
				// returned id replaces the param's task id.
				initTaskList.add(subTask.clone());
				taskId = sendTask.operator(qparam.getDestUrl(), initTaskList, parameter, taskId);

		return taskId;
	}

	@Override
	protected void verify(Object obj) throws InvokeServiceException {
		
		// Fields are read through QueryParam, so the object passed must be a QueryParam.
		QueryParam qparam = (QueryParam)obj;
		
		String dataObjectCode = qparam.getDataObjectCode();
		String infoCodeMode = qparam.getInfoCodeMode();
		String returnFields = qparam.getReturnFields();
		
		
		 // DataObjectCode and ReceiverID are checked against CheckParam patterns with the flag
		 // true. InfoCodeMode and ReturnFields have no pattern and the flag false.
		 checkParameter(PROFILE_DATAOBJECTCODE,dataObjectCode,CheckParam.getDateObjectCodeForMatchExp(),true);
		 checkParameter(PROFILE_INFOCODEMODE,infoCodeMode,null,false);
		 checkParameter(PROFILE_RETURNS,returnFields,null,false);
		 checkParameter(PROFILE_RECEIVERID,qparam.getReceiverID(),CheckParam.getReceiverIDForMatchExp(),true);
		
	}

}
