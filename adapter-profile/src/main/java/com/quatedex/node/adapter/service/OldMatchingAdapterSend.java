/*
 * Builds and sends a DataBD matching request. dataMatching reads node and group settings from a
 * named profile into an OldMatchingParam, then passes it, with the caller's identity, to the
 * inherited sendService. The overridden hooks check that parameter and render it as XML on top of
 * the common envelope from createCommonXml. They then wrap the bytes in a single request SubTask
 * that is posted to the destination URL to get a task ID. The string constants serve both as
 * profile keys and as the names passed to checkParameter.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.OldMatchingParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.utils.Profile;
import com.quatedex.node.adapter.utils.ProfileWarehouse;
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
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 比对服务（DataBD）的请求发送
 */
public class OldMatchingAdapterSend extends AbstratorAdapterSend {
	/**
	 * Message carried by the parameter error that verify raises when the matching data set has the
	 * wrong shape.
	 */
	private static  String VALIDATE_ERR_BDINFOSET = "比对源数据集校验错误";

	/**
	 * Key names in the profile group section read by dataMatching; verify passes the same strings
	 * to checkParameter as the value labels.
	 */
	private static  String PROFILE_RECEIVERID = "ReceiverID";
	private static  String PROFILE_DATAOBJECTCODE = "DataObjectCode";
	private static  String PROFILE_RETURNS = "ReturnFields";

	
	public OldMatchingAdapterSend(){
	}
	public OldMatchingAdapterSend(BaseParam baseParam) throws InvokeServiceException{
		super(baseParam);
	}
	
	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		OldMatchingParam oldMatchingParam = (OldMatchingParam)baseParam;
		Document document=createCommonXml(oldMatchingParam,safeParam);
		
		Element root = document.getRootElement();
		Element method = root.element("Method");
		method.addElement("Name").addText("DataBD");//服务名称 DataBD：比对服务
		Element itemsElement = method.addElement("Items");
		
		//DataObjectCode
		Element itemElement = itemsElement.addElement("Item");
		itemElement.addElement("Name").addText("DataObjectCode");
		Element valueElement = itemElement.addElement("Value").addAttribute("Type", "string");
		valueElement.addElement("Data").addText(oldMatchingParam.getDataObjectCode());
		
		//二维数组
		Element bdItemElement = itemsElement.addElement("Item");
		bdItemElement.addElement("Name").addText("BdInfoSet");
		// The two-dimensional set becomes one Row element per outer array entry, and each Row
		// holds one Data element per cell.
		Element bdValueElement = bdItemElement.addElement("Value").addAttribute("Type", "arrayOfArrayOf_string");
		String[][] bdInfoSet = oldMatchingParam.getBdInfoSet();
		int rows = bdInfoSet.length;//行
	    // The column count comes from the first row only, so each row is written with that many
	    // cells. With a 3-cell first row, every Row gets exactly 3 Data elements. verify rejects
	    // sets with fewer than 2 rows, or fewer than 2 columns in the first row.
	    int col = bdInfoSet[0].length;//列
	    for (int i = 0; i < rows; i++) {
	    	Element bdRowElement = bdValueElement.addElement("Row");
	        for (int j = 0; j < col; j++) {
	        	bdRowElement.addElement("Data").addText(bdInfoSet[i][j]);
	        }
	    }
	    
	    //一维数组 RequiredItems
	    Element requiredItemElement = itemsElement.addElement("Item");
	    requiredItemElement.addElement("Name").addText("RequiredItems");
		Element requiredValueElement = requiredItemElement.addElement("Value").addAttribute("Type", "arrayOf_string");
		Element requiredRowElement = requiredValueElement.addElement("Row");
		// ReturnFields is a comma list; "a,b" yields two Data elements inside one Row.
		String[] strField = StringUtils.splitString(oldMatchingParam.getReturnFields(), ",");
		for(int j=0; j < strField.length; j++){
			requiredRowElement.addElement("Data").addText(strField[j]);
		}
		
		//RowsPerPage
		Element rowsItemElement = itemsElement.addElement("Item");
	    rowsItemElement.addElement("Name").addText("RowsPerPage");
		// Unlike the string items above, the paging numbers are typed int and still wrapped in a
		// Row.
		Element rowsValueElement = rowsItemElement.addElement("Value").addAttribute("Type", "int");
		Element rowsRowElement = rowsValueElement.addElement("Row");
		rowsRowElement.addElement("Data").addText(String.valueOf(oldMatchingParam.getRowsPerPage()));
		
		//PageNum
		Element pageItemElement = itemsElement.addElement("Item");
	    pageItemElement.addElement("Name").addText("PageNum");
		Element pageValueElement = pageItemElement.addElement("Value").addAttribute("Type", "int");
		Element pageRowElement = pageValueElement.addElement("Row");
		pageRowElement.addElement("Data").addText(String.valueOf(oldMatchingParam.getPageNum()));
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        try {
        	// Output is pretty-printed UTF-8. On an IO error only the stack trace is printed, and
        	// the method returns whatever bytes were written so far, possibly none.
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
		byte bt[] = baos.toByteArray();
		return  bt;
		
	}

	/**
	 * 发送PCI，获取taskID
	 */
	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam) throws InvokeServiceException {
		String taskId = null;
		OldMatchingParam oldMatchingParam = (OldMatchingParam)baseParam;
		
		SubTask subTask  = new SubTask();
		List<SubTask> initTaskList = new ArrayList<SubTask>();
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();
		
		String taskType = MessageType.MSG_REQUEST;
		// The body is built here, so each send runs createXML once with the same parameter and
		// identity data.
		byte[] bytes =createXML(oldMatchingParam,safeParam);
		Parameter parameter = super.getParameter(oldMatchingParam, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);
		
		subTask.setSenderID(oldMatchingParam.getSenderid());
		subTask.setReceiverID(oldMatchingParam.getReceiverID());
		subTask.setTaskType(taskType);
		// The expiry is the current time string shifted through DateUtils.add with the arguments
		// as given.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendMatching");
		subTask.setTaskBody(bytes);
		// A copy of the subtask goes into a one-element list, so operator always receives exactly
		// one task per call.
		initTaskList.add(subTask.clone());
		// The task ID returned by operator is passed back unchanged.
		taskId = sendTask.operator(oldMatchingParam.getDestUrl(), initTaskList, parameter);
		return taskId;
	}
	
	/**
	 * 发送服务前参数检查
	 */
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		OldMatchingParam oldMatchingParam=(OldMatchingParam)baseParam;
		//参数检查
		String[][] bdInfoSet = oldMatchingParam.getBdInfoSet();
		// The set must be non-null, with at least two rows and a first row of at least two
		// columns. A 1x5 or a 3x1 array throws here; only the first row's width is checked.
		if(bdInfoSet == null || bdInfoSet.length < 2 || bdInfoSet[0].length < 2 ){
			throw new InvokeServiceException(MessageType.PCI_ERROR_PARAMETER, VALIDATE_ERR_BDINFOSET);
		}
		String dataObjectCode = oldMatchingParam.getDataObjectCode();	
		String returnFields = oldMatchingParam.getReturnFields();
		String receiverID = oldMatchingParam.getReceiverID();

		// Data object code and receiver ID are matched against CheckParam patterns, while return
		// fields get no pattern. The boolean flag differs between them and is passed straight to
		// checkParameter.
		checkParameter(PROFILE_DATAOBJECTCODE, dataObjectCode, CheckParam.getDateObjectCodeForMatchExp(), true);
		checkParameter(PROFILE_RETURNS, returnFields, null, false);
		checkParameter(PROFILE_RECEIVERID, receiverID, CheckParam.getReceiverIDForMatchExp(), true);	
	}
	
	public String dataMatching(String strItem,String bdInfoSet[][],int rowsPerPage,
			 int pageNum,String userCardId,String userName,String userDept) throws InvokeServiceException{

		// strItem selects the profile. Connection settings come from its base section, and service
		// values come from the section named after strItem itself.
		Profile profile = ProfileWarehouse.getProfileByGroupName(strItem);
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		
		String receiverId = profile.getValue(strItem,PROFILE_RECEIVERID);
		String strDataCode = profile.getValue(strItem,PROFILE_DATAOBJECTCODE);
		String strReturnFields = profile.getValue(strItem,PROFILE_RETURNS);
		
		OldMatchingParam oldMatchingParam = new OldMatchingParam();
		oldMatchingParam.setBdInfoSet(bdInfoSet);
		oldMatchingParam.setDataObjectCode(strDataCode);
		oldMatchingParam.setDestUrl(nodeURL);
		oldMatchingParam.setPageNum(pageNum);
		oldMatchingParam.setReceiverID(receiverId);
		oldMatchingParam.setReturnFields(strReturnFields);
		oldMatchingParam.setRowsPerPage(rowsPerPage);
		oldMatchingParam.setSenderid(senderId);
		oldMatchingParam.setTimeOut(timeout);
		oldMatchingParam.setVersion(version);

		// The caller's card ID, name and department become the identity data sent with the
		// request.
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
			
		// The result is whatever string the inherited sendService returns for this parameter.
		return sendService(oldMatchingParam, safeParam);
	}
}
