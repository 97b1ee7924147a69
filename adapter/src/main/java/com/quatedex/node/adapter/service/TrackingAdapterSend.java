/*
 * Builds and sends a RequestInfoTracking request. sendTask first runs paramVerify on the caller's
 * card id, department and data set. createXML then extends the common document from the base class
 * with a Method element of named Items and writes it out as UTF-8. Those bytes become the body of
 * a single SubTask, which goes to the send task along with the destination URL. The verify
 * override separately checks the required business fields and matches the receiver ID against
 * CheckParam's expression. The object argument is cast to TrackingParam throughout, so any other
 * type raises ClassCastException.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.info.TrackingParam;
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
 * 业务流程跟踪信息同步
 */
public class TrackingAdapterSend extends AbstratorAdapterSend {

	/**
	 * 构造函数
	 * @param baseParam
	 * @throws InvokeServiceException
	 */
	public TrackingAdapterSend(BaseParam baseParam) throws InvokeServiceException{
		super(baseParam);
	}
	
	/**
	 * 创建需要传送的XML信息
	 * @return
	 */
	@Override
	protected byte[] createXML(Object object, SafeParam safeParam){
		TrackingParam trackingParam = (TrackingParam) object;
		// createCommonXml must return a root that already holds a Method element; otherwise
		// root.element gives null and the addElement below throws.
		Document document = createCommonXml(trackingParam, safeParam);
		Element root = document.getRootElement();
		Element method = root.element("Method");
		method.addElement("Name").addText("RequestInfoTracking");
		Element item = null;
        
        // Items go in a fixed order: object code, command code, info set, verified code, receiving
        // service ID. Each one is a Name plus a typed Value wrapping its Data.
        Element items = method.addElement("Items");        
        //业务对象编号
        item = items.addElement("Item");        
        item.addElement("Name").addText("BkObjectCode");
        Element value = item.addElement("Value").addAttribute("Type", "string");
        value.addElement("Data").addText(trackingParam.getBkObjectCode());
        
        //业务命令编号
        item = items.addElement("Item");
        item.addElement("Name").addText("BkCmdCode");
        value = item.addElement("Value").addAttribute("Type", "string");
        value.addElement("Data").addText(trackingParam.getBkCmdCode());
        
        //业务信息数据
        item= items.addElement("Item");
        item.addElement("Name").addText("BkInfoSet");
        value = item.addElement("Value").addAttribute("Type", "arrayOfArrayOf_string");
        
		// The first Row of BkInfoSet is a header of the comma-separated field names, so "id,name"
		// gives Data "id" and Data "name". The data rows follow it.
		String[] fields = StringUtils.splitString(trackingParam.getInfoSetFields(), ",");
		Element rowElement = value.addElement("Row");
		for (int i = 0; i < fields.length; i++) {
			rowElement.addElement("Data").addText(fields[i]);
		}
		
		String[][] bkInfoSet = trackingParam.getBkInfoSet();
		int rows = bkInfoSet.length;
		// The column count is read from the first row and used for every row, so the set needs at
		// least one row, and every row needs at least the first row's width.
		int col = bkInfoSet[0].length;		
		for (int i = 0; i < rows; i++) {
			rowElement = value.addElement("Row");
			for (int j = 0; j < col; j++) {
				rowElement.addElement("Data").addText(bkInfoSet[i][j]);
			}
		}
		
        //验证码
		item= items.addElement("Item");
        item.addElement("Name").addText("VerifiedCode");
        value = item.addElement("Value").addAttribute("Type", "string");
        value.addElement("Data").addText(trackingParam.getVerifiedCode());
        
        //接收服务ID
        item= items.addElement("Item");
        item.addElement("Name").addText("RcvServiceID");
        value= item.addElement("Value").addAttribute("Type", "string");
        value.addElement("Data").addText(trackingParam.getRcvServiceID());
        
		// The document is pretty-printed in UTF-8 into memory. The writer is closed before
		// toByteArray so that all buffered output has reached baos.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			OutputFormat outformat = OutputFormat.createPrettyPrint();
			outformat.setEncoding("UTF-8"); 
			XMLWriter writer;
			writer = new XMLWriter(baos, outformat);			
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
	
	private void paramVerify(TrackingParam trackingParam, SafeParam safeParam)
			throws InvokeServiceException {
		// Checks run together through a VerifyStack: the card id and department come from the safe
		// parameter, then the data set is checked against its field list. Any
		// InvokeServiceException from verify propagates to sendTask.
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(trackingParam.getBkInfoSet(), trackingParam.getInfoSetFields()));
		stack.verify();
	}
	
	/**
	 * 发送服务
	 * @return 返回服务请求标识串
	 * @throws InvokeServiceException
	 */
	@Override
	protected String sendTask(Object object, SafeParam safeParam) throws InvokeServiceException {
		//参数校验
		TrackingParam trackingParam = (TrackingParam) object;
		// Validation comes first, so if paramVerify throws, no XML is built and nothing is sent.
		paramVerify(trackingParam, safeParam);
		// The caller's task ID is passed into operator and replaced by the ID it returns.
		String taskId = trackingParam.getTaskId();
		// 方法入参（定长）
		SubTask subTask = new SubTask();

		// 初始化任务列表（定长）
		ArrayList initTaskList = new ArrayList();
		// 取得发送接口（定长）
		ISendReceiveTask sendTask = TaskFactory.getInstance()
				.getSendTask();
		// The same request message type is set on both the Parameter and the SubTask.
		String taskType = MessageType.MSG_REQUEST;
		
		
		byte[] bytes = createXML(object, safeParam);
		// 设置接口参数对象
		Parameter parameter = super.getParameter(object, safeParam);
		// 下面的值属于特有属性
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);

		// 设置子任务属性，将XML设置到发送的消息体byte[]中
		subTask.setSenderID(trackingParam.getSenderid());
		subTask.setReceiverID(trackingParam.getReceiverID());
		subTask.setTaskType(taskType);

		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));

		subTask.setTaskName("sendTracking");
		subTask.setTaskBody(bytes);
		// Only one subtask is queued, and the list holds a clone of it rather than subTask itself.
		initTaskList.add(subTask.clone());
		taskId = sendTask.operator(trackingParam.getDestUrl(), initTaskList, parameter, taskId);
		
		return taskId;
	}
	
	/**
	 * 参数校验
	 */
	@Override
	protected void verify(Object object) throws InvokeServiceException {
		TrackingParam trackingParam = (TrackingParam)object;
		String bkCmdCode = trackingParam.getBkCmdCode();
		String bkObjectCode = trackingParam.getBkObjectCode();
		String infoSetField = trackingParam.getInfoSetFields();
		String receiverID = trackingParam.getReceiverID();
		// The three business fields are checked with no pattern and a false flag. The receiver ID
		// is checked against CheckParam's match expression with true.
		checkParameter(PROFILE_BKOBJECTCODE, bkObjectCode, null, false);
		checkParameter(PROFILE_BKCMDCODE, bkCmdCode, null, false);
		checkParameter(PROFILE_INFOSETFIELDS, infoSetField, null, false);
		checkParameter(PROFILE_RECEIVERID, receiverID, CheckParam.getReceiverIDForMatchExp(), true);
		
	}
	
    /**
     * Label for the receiver ID check in verify.
     */
    private static String PROFILE_RECEIVERID = "ReceiverID";

    private static String PROFILE_BKOBJECTCODE = "BkObjectCode";
    
    private static String PROFILE_BKCMDCODE = "BkCmdCode";
    
    private static String PROFILE_RCVSERVICEID = "RcvServiceID";
    
    private static String PROFILE_INFOSETFIELDS = "InfoSetFields";

}
