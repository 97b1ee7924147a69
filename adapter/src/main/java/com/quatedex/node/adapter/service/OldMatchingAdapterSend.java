/*
 * Builds and sends a paged "DataBD" comparison request. createXML adds the method name and five
 * typed Items (DataObjectCode, BdInfoSet, RequiredItems, RowsPerPage, PageNum) to the document
 * from createCommonXml and serialises it to UTF-8 bytes. sendTask calls createXML, takes its
 * Parameter from the base class, wraps the bytes in a single request SubTask and hands it to the
 * send service, which returns the task id. verify rejects a too-small comparison data set and
 * checks the data object code, return fields and receiver ID through checkParameter.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.OldMatchingParam;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class OldMatchingAdapterSend extends AbstratorAdapterSend{

	/**
	 * Error text thrown by verify when the comparison data set is null or smaller than two rows by
	 * two columns.
	 */
	private static String VALIDATE_ERR_BDINFOSET = "比对源数据集校验错误";
	
	/**
	 * Labels passed to checkParameter to name the value being checked.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";
	private static String PROFILE_DATAOBJECTCODE = "DataObjectCode";
	private static String PROFILE_RETURNS = "ReturnFields";
	  
	public OldMatchingAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
		
	}


	@Override
	protected byte[] createXML(Object obj, SafeParam sparam) {
		
		OldMatchingParam oparam = (OldMatchingParam)obj;
		
		
		Document document = createCommonXml(oparam, sparam);

		
		// The common document must already contain a Method element; dom4j's element() returns
		// null when there is none.
		Element root = document.getRootElement();
		//方法信息
		Element method = root.element("Method");
		
		method.addElement("Name").addText("DataBD");
		
		Element items = method.addElement("Items");
		
		Element dataItem = items.addElement("Item");
		dataItem.addElement("Name").addText("DataObjectCode");
		Element dataValue = dataItem.addElement("Value").addAttribute("Type","string");
		dataValue.addElement("Data").addText(oparam.getDataObjectCode());
		
		Element bdItem = items.addElement("Item");
		bdItem.addElement("Name").addText("BdInfoSet");
		
		// Each row of the two-dimensional array becomes one Row element with one Data child per
		// column.
		Element bdValue = bdItem.addElement("Value").addAttribute("Type","arrayOfArrayOf_string");
		
		String bdInfoSet[][] = oparam.getBdInfoSet();
		
		int rows = bdInfoSet.length;
		// Every row is read to the width of the first row; verify has already ensured at least two
		// rows and at least two columns in row 0. For example, a 3x2 array gives three Row
		// elements with two Data children each.
		int col = bdInfoSet[0].length;
		
		for(int i=0;i<rows;i++)
		{
			Element rowsRowEle = bdValue.addElement("Row");
			for(int j=0; j<col ;j++)
			{
				rowsRowEle.addElement("Data").addText(bdInfoSet[i][j]);
			}
		}
		
		
		Element requiredItem = items.addElement("Item");
		requiredItem.addElement("Name").addText("RequiredItems");
		
		Element requiredValue = requiredItem.addElement("Value").addAttribute("Type","arrayOf_string");
		
		
		Element requiredRow = requiredValue.addElement("Row");
		
		// Each piece from splitting the comma-separated return fields becomes a Data under one
		// Row, so "a,b" gives two Data elements.
		String strField[] = StringUtils.splitString(oparam.getReturnFields(), ",");
 
		for(int j=0; j<strField.length ;j++)
			requiredRow.addElement("Data").addText(strField[j]);
		
		
		Element rowsItem = items.addElement("Item");
		rowsItem.addElement("Name").addText("RowsPerPage");
		// Paging values are typed "int" here and written as decimal text.
		Element rowsValue = rowsItem.addElement("Value").addAttribute("Type","int");
		Element rowsValueRow = rowsValue.addElement("Row");
		rowsValueRow.addElement("Data").addText(String.valueOf(oparam.getRowsPerPage()));
		
		Element pageItem = items.addElement("Item");
		pageItem.addElement("Name").addText("PageNum");
		Element pageValue = pageItem.addElement("Value").addAttribute("Type","int");
		Element pageValueRow = pageValue.addElement("Row");
		pageValueRow.addElement("Data").addText(String.valueOf(oparam.getPageNum()));
		
		
		
		
		
		// Pretty-printed UTF-8 output. If writing fails, the stack trace is printed and whatever
		// bytes were already written are returned, possibly none.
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
	protected String sendTask(Object obj, SafeParam sparam)
			throws InvokeServiceException {
		OldMatchingParam oparam = (OldMatchingParam)obj;
		String taskId = oparam.getTaskId();
		
		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		
		String taskType = MessageType.MSG_REQUEST;
		// The body is built before the Parameter, so it comes from the same param and SafeParam.
		byte[] bytes = createXML(oparam,sparam);
		//设置请求参数
		Parameter parameter = super.getParameter(oparam, sparam);

		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		
		subTask.setSenderID(oparam.getSenderid());
		subTask.setReceiverID(oparam.getReceiverID());
		subTask.setTaskType(taskType);
		// Expiry time is derived from the current time string through DateUtils.add.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendMatching");
		subTask.setTaskBody(bytes);
		// A clone goes into the list, so the send list holds exactly one subtask.
		initTaskList.add(subTask.clone());
		
		//调用发送服务operator
		taskId = sendTask.operator(oparam.getDestUrl(), initTaskList, parameter, taskId);
		return taskId;
	}

	@Override
	protected void verify(Object obj) throws InvokeServiceException {
		OldMatchingParam oparam = (OldMatchingParam)obj;
		
		String[][] bdInfoSet = oparam.getBdInfoSet();
		
		// The data set must exist and have at least two rows, and its first row must have at least
		// two columns. A 1xN array or a row of width one is rejected with PCI_ERROR_PARAMETER.
		if(bdInfoSet == null || bdInfoSet.length < 2 || bdInfoSet[0].length < 2)
		{
			throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, VALIDATE_ERR_BDINFOSET); 
		}
		
		String dataObjectCode = oparam.getDataObjectCode();
		String returnFields = oparam.getReturnFields();
		String receiverid = oparam.getReceiverID();
		
		 // DataObjectCode and ReceiverID are checked against patterns from CheckParam with the
		 // flag true. ReturnFields has no pattern and the flag false.
		 checkParameter(PROFILE_DATAOBJECTCODE,dataObjectCode,CheckParam.getDateObjectCodeForMatchExp(),true);
		 checkParameter(PROFILE_RETURNS,returnFields,null,false);
		 checkParameter(PROFILE_RECEIVERID,receiverid,CheckParam.getReceiverIDForMatchExp(),true);
		
	
		
		
	}

}
