/*
 * Sends an information-tracking request through the adapter layer. infoTracking reads the node
 * URL, sender, version and timeout from the profile's base section, and the receiver, object code,
 * command code, receive-service ID and field list from the section named by strItem. It packs
 * these with the caller's verification code and data set into a TrackingParam, wraps the user
 * identity into a SafeParam and hands both to the inherited sendService. sendTask checks identity
 * and data set, builds the body with createXML and submits it as a single request subtask,
 * returning the task ID. verify checks the profile-derived fields.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.info.TrackingParam;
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

public class TrackingAdapterSend extends AbstratorAdapterSend {

	/**
	 * Keys of the strItem profile section read by infoTracking; all but RcvServiceID are also the
	 * names passed to checkParameter in verify.
	 */
	private static String PROFILE_RECEIVERID 	 = "ReceiverID";
	
	private static String PROFILE_BKOBJECTCODE 	 = "BkObjectCode";
	
	private static String PROFILE_BKCMDCODE 	 = "BkCmdCode";
	
	private static String PROFILE_RCVSERVICEID 	 = "RcvServiceID";
	
	/**
	 * Its profile value is a comma-separated list of field names that becomes the header row of
	 * BkInfoSet.
	 */
	private static String PROFILE_INFOSETFIELDS  = "InfoSetFields";
	
	
	/** 
	 * 创建TrackingAdapterSend的新实例
	 */
	public TrackingAdapterSend() {
		super();
	}
	  
	/** 
	 * @param baseParam
	 * @throws InvokeServiceException
	 */
	public TrackingAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
	}
	
	/** 
	 * @param baseParam
	 * @param safeParam
	 * @return
	 * @see com.quatedex.node.adapter.AbstratorAdapterSend#createXML(java.lang.Object, com.quatedex.node.adapter.info.SafeParam)
	 */
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		// Builds on the envelope from createCommonXml and expects its root to already contain a
		// Method element; the cast requires baseParam to be a TrackingParam.
		TrackingParam trackingParam = (TrackingParam)baseParam;
		
		//添加公共内容
		Document document = createCommonXml(trackingParam, safeParam);
		Element root = document.getRootElement();
			
		//添加core
		Element method = root.element("Method");
			
		Element name = method.addElement("Name");
			
		name.addText("RequestInfoTracking");
			
		// Items receives five Item entries in fixed order: BkObjectCode, BkCmdCode, BkInfoSet,
		// VerifiedCode, RcvServiceID, each with a Name and a typed Value holding Data children.
		Element items	   = method.addElement("Items"); //Items

		//数据对象编码（BkObjectCode）
		Element objectCodeItem = items.addElement("Item"); //Items->Item
		objectCodeItem.addElement("Name").addText("BkObjectCode");
		Element objectCodeValue = objectCodeItem.addElement("Value").addAttribute("Type", "string");
		objectCodeValue.addElement("Data").addText(trackingParam.getBkObjectCode());
		
		//命令编码(BkCmdCode)
		Element cmdCodeItem = items.addElement("Item"); //Items->Item
		cmdCodeItem.addElement("Name").addText("BkCmdCode");
		Element cmdCodeValue = cmdCodeItem.addElement("Value").addAttribute("Type", "string");
		cmdCodeValue.addElement("Data").addText(trackingParam.getBkCmdCode());
		
		//数据集(BkInfoSet)，首行为字段名
		Element infoSetItem = items.addElement("Item"); //Items->Item
		infoSetItem.addElement("Name").addText("BkInfoSet");
		// The type string arrayOfArrayOf_string is the same one ArrayOf2Template produces for a
		// String[][].
		Element infoSetValue = infoSetItem.addElement("Value").addAttribute("Type", "arrayOfArrayOf_string");
		
		// The header row comes from the comma-separated InfoSetFields, one Data per field, ahead
		// of the data rows; e.g. "name,id" with rows {"a","1"} and {"b","2"} yields Rows name|id,
		// a|1, b|2.
		String[] infoSetFields = StringUtils.splitString(trackingParam.getInfoSetFields(),",");
		Element fieldRowEle = infoSetValue.addElement("Row");
		for(int i = 0;i < infoSetFields.length;i++){
			fieldRowEle.addElement("Data").addText(infoSetFields[i]);
		}
		
		String[][] bkInfoSet	= trackingParam.getBkInfoSet();
		int rows    = bkInfoSet.length;
		// The column count is taken from the first row and applied to every row, so bkInfoSet must
		// have at least one row and each row needs at least that many cells; cells beyond that
		// count are not written.
		int col	  	= bkInfoSet[0].length;
		for(int i=0 ; i<rows ; i++){
			Element rowsRowEle = infoSetValue.addElement("Row");
			for(int j=0;j<col;j++){
				rowsRowEle.addElement("Data").addText(bkInfoSet[i][j]);
			}
		}
		
		//校验码(VerifiedCode)
		Element verifiedCodeItem = items.addElement("Item"); //Items->Item
		verifiedCodeItem.addElement("Name").addText("VerifiedCode");
		Element verifiedCodeValue = verifiedCodeItem.addElement("Value").addAttribute("Type", "string");
		verifiedCodeValue.addElement("Data").addText(trackingParam.getVerifiedCode());

		//接收服务号(RcvServiceID)
		Element rcvServiceItem = items.addElement("Item");
		rcvServiceItem.addElement("Name").addText("RcvServiceID");
		Element rcvServiceValue = rcvServiceItem.addElement("Value").addAttribute("Type", "string");
		rcvServiceValue.addElement("Data").addText(trackingParam.getRcvServiceID());

		// The document is serialized pretty-printed in UTF-8 into memory; closing the writer
		// flushes it before the bytes are read.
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
		byte[] bt = baos.toByteArray();
		return bt;
	}
	
	/**
	 * 校验参数
	* @Title: paramVerify
	* @param trackingParam 参数
	* @param safeParam 安全协议参数
	* @throws InvokeServiceException
	 */
	private void paramVerify(TrackingParam trackingParam,SafeParam safeParam) throws InvokeServiceException{
		// Runs the card ID, department and data-set checks through one VerifyStack; an
		// InvokeServiceException from verify() propagates out of sendTask, so nothing is built or
		// sent.
		IVerifyStack stack = new VerifyStack();
		stack.addVerifier(new CardIdVerify(safeParam.getUserCardId()));
		stack.addVerifier(new UserDeptVerify(safeParam.getUserDept()));
		stack.addVerifier(new DataSetVerify(trackingParam.getBkInfoSet(),trackingParam.getInfoSetFields()));
		stack.verify();
	}
	
	/** 
	 * @param baseParam
	 * @param safeParam
	 * @return
	 * @throws InvokeServiceException
	 * @see com.quatedex.node.adapter.AbstratorAdapterSend#sendTask(java.lang.Object, com.quatedex.node.adapter.info.SafeParam)
	 */
	protected String sendTask(Object baseParam,SafeParam safeParam) throws InvokeServiceException {
		String taskId = null;
		
		// Verification runs first so an invalid identity or data set stops the call before the XML
		// body is built or the send task is obtained.
		TrackingParam trackingParam = (TrackingParam)baseParam;
		//校验参数
		paramVerify(trackingParam,safeParam);

		SubTask subTask = new SubTask();
		ArrayList initTaskList = new ArrayList();
		// 发送数据
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();

		//发送子任务
		String taskType = MessageType.MSG_REQUEST;// 子任务直接为请求
		byte[] bytes = createXML(baseParam, safeParam);//填写报文

		//构造Parameter
		Parameter parameter = super.getParameter(baseParam, safeParam);
		// The inherited Parameter is set to a send command carrying a request message, matching
		// the subtask type below.
		parameter.setCommand(MessageType.COMMAND_SEND);
		parameter.setMessageType(taskType);

		subTask.setSenderID(trackingParam.getSenderid());
		subTask.setReceiverID(trackingParam.getReceiverID());
		subTask.setTaskType(taskType);
		// The subtask expiry is computed by DateUtils.add from the current time string.
		subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		subTask.setTaskName("sendTracking");
		subTask.setTaskBody(bytes);
		// The list holds a clone of subTask, making this a single-subtask send to destUrl; the
		// value operator returns is the task ID handed back to the caller.
		initTaskList.add(subTask.clone());

		taskId = sendTask.operator(trackingParam.getDestUrl(), initTaskList, parameter);
		return taskId;
	}

	/** 
	 * @param baseParam
	 * @throws InvokeServiceException
	 * @see com.quatedex.node.adapter.AbstratorAdapterSend#verify(java.lang.Object)
	 */
	protected void verify(Object baseParam) throws InvokeServiceException {
		// Only four fields are checked here: the first three pass no pattern, while ReceiverID is
		// matched against the receiver-ID expression from CheckParam and is the only one passing
		// true as the last argument.
		TrackingParam trackingParam = (TrackingParam)baseParam;
		String bkCmdCode 	   = trackingParam.getBkCmdCode();
		String bkObjectCode    = trackingParam.getBkObjectCode();
		String infoSetFields   = trackingParam.getInfoSetFields();
		String receiverID 	   = trackingParam.getReceiverID();
		checkParameter(PROFILE_BKOBJECTCODE	,bkObjectCode	,null					,false);
		checkParameter(PROFILE_BKCMDCODE	,bkCmdCode		,null					,false);
		checkParameter(PROFILE_INFOSETFIELDS,infoSetFields	,null					,false);
		checkParameter(PROFILE_RECEIVERID	,receiverID		,CheckParam.getReceiverIDForMatchExp()	,true );
	}
	
	/** 
	* @Title: infoTracking
	* @Description: 请求信息追踪
	* @param strItem profile文件中的节点名称
	* @param verifiedCode 校验码
	* @param bkInfoSet 数据全集
	* @param userCardId 用户卡号（ 服务调用者实名信息中的用户的证件号码或用户身份标识）
	* @param userName 用户名称（ 服务调用者实名信息中的用户的名字或用户姓名）
	* @param userDept 用户所属部门（ 服务调用者实名信息中的用户的组织机构代码）
	* @return 任务编号
	* @throws InvokeServiceException
	*/
	public String infoTracking(String strItem,String verifiedCode,String[][] bkInfoSet
			,String userCardId,String userName,String userDept) throws InvokeServiceException {
		// strItem names both the profile group to load and the section holding the
		// request-specific keys; connection values come from the base section of the same profile.
		Profile profile = ProfileWarehouse.getProfileByGroupName(strItem);
		String nodeURL  		   = profile.getValue(PROFILE_BASE	,PROFILE_URL);
		String senderId   		   = profile.getValue(PROFILE_BASE	,PARAM_SENDERID);
		String version    		   = profile.getValue(PROFILE_BASE	,PARAM_VERSION);
		String timeout      	   = profile.getValue(PROFILE_BASE	,PARAM_TIMEOUT);
		String receiverId 		   = profile.getValue(strItem		,PROFILE_RECEIVERID);
		String strDataCode  	   = profile.getValue(strItem		,PROFILE_BKOBJECTCODE);
		String strCmdCode  	   	   = profile.getValue(strItem		,PROFILE_BKCMDCODE);
		String strRcvServiceID 	   = profile.getValue(strItem		,PROFILE_RCVSERVICEID);
		String infoSetFields	   = profile.getValue(strItem		,PROFILE_INFOSETFIELDS);
		
		TrackingParam trackingParam = new TrackingParam();
		
		trackingParam.setBkCmdCode(strCmdCode);
		trackingParam.setBkInfoSet(bkInfoSet);
		trackingParam.setBkObjectCode(strDataCode);
		trackingParam.setInfoSetFields(infoSetFields);
		trackingParam.setDestUrl(nodeURL);
		trackingParam.setRcvServiceID(strRcvServiceID);
		
		trackingParam.setReceiverID(receiverId);
		trackingParam.setSenderid(senderId);
		trackingParam.setTimeOut(timeout);
		trackingParam.setVerifiedCode(verifiedCode);
		trackingParam.setVersion(version);
		
		// Caller identity goes into SafeParam rather than TrackingParam; paramVerify later checks
		// its card ID and department.
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		
		return sendService(trackingParam, safeParam);
	}
}
