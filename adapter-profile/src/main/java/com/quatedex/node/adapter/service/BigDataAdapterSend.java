/*
 * Transfers a local file to a remote node as a big-data message and later fetches the transfer
 * result. startTransfer and receiveResult both build a BigDataParam from the named profile group
 * through wrapBigDataParam, along with a SafeParam from the user's details. startTransfer goes
 * through this class's sendService, which runs paramCheck, then verify, then sendTask.
 * receiveResult goes through getTransferResult, which runs verify and then the inherited
 * receiveTask. sendTask works out the file's name, size and MD5 hash, attaches them to one SubTask
 * and streams the file through the factory's transfer-file task, which reports to the caller's
 * TransferProcess.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.BigDataParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.node.adapter.utils.Profile;
import com.quatedex.node.adapter.utils.ProfileWarehouse;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.pci.api.IBigDataTask;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;
import com.quatedex.pci.util.DateUtils;
import com.quatedex.pci.util.FileDigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 
* Description 大数据服务适配器发送类
*/
public class BigDataAdapterSend extends AbstratorAdapterSend {
	
	/**
	 * ProFile配置文件参数域名称，接收节点号码
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";//ProFile文件中的参数域

	public BigDataAdapterSend() {
		super();
	}

	public BigDataAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	/*
	 * (non-Javadoc)
	 * @see com.quatedex.node.adapter.AbstratorAdapterSend#verify(java.lang.Object)
	 */
	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		BigDataParam param = (BigDataParam) baseParam;
		checkParameter(PROFILE_RECEIVERID, param.getReceiverID(),CheckParam.getReceiverIDForMatchExp(), true);
	}

	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		// No XML body is built for this message. sendTask sets no task body and passes the file
		// content as a stream instead.
		return null;
	}

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		
		String taskId = null;	
		// An InvokeServiceException is rethrown as a new one with the same code, message and
		// cause. Any other exception is printed and wrapped with PCI_ERROR_OTHER, so callers only
		// ever see InvokeServiceException.
		try {
		
			BigDataParam param = (BigDataParam) baseParam;
			
			String strSenderId = param.getSenderid();
			String receiverId = param.getReceiverID();
			String filePath = param.getFilePath();
			
			SubTask subTask = new SubTask();
			ArrayList initTaskList = new ArrayList();
			IBigDataTask sendTask = TaskFactory.getInstance().getTransferFileTask();		 
			String taskType =  MessageType.MSG_BIG_DATA;
			// The file info is computed before any sending starts, and the MD5 step reads the
			// file's content.
			String fileInfo[] = getFileInfo(filePath);
			//设置系统通用参数
			Parameter parameter = super.getParameter(baseParam, safeParam);
			parameter.setCommand(MessageType.COMMAND_SEND);
			parameter.setMessageType(taskType);
			
			//子任务
			subTask.setSenderID(strSenderId);
			subTask.setReceiverID(receiverId);
			subTask.setTaskType(taskType);
			subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1,1, 1));		
			subTask.setTaskName("TransmitBigData");
			//扩展属性(本地文件信息：主要是文件名，大小，MD5校验码)
			Map extraAttr = new HashMap();
		    // FileInfo holds a three-element array: file name, size in bytes as a string, and MD5
		    // hash.
		    extraAttr.put("FileInfo", fileInfo);
		    subTask.setExtraAttr(extraAttr);
		    initTaskList.add(subTask.clone());
		    	
		    // The FileInputStream is opened here. If the file is missing, the
		    // FileNotFoundException is caught below and turned into PCI_ERROR_OTHER.
		    taskId = sendTask.operator(initTaskList, param.getDestUrl(), 
		    		parameter, new FileInputStream(new File(filePath)), param.getTransferProcess());
		    
		}catch (InvokeServiceException e) {
			throw new InvokeServiceException(e.getErrorCode(), e.getErrorMessage(), e.getCause());
		}	catch(Exception ex){
			ex.printStackTrace();
			throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, ex.getMessage(), ex);
		}	    		    
		return taskId;
	}
	
	/**
	 * The user fields are checked by paramCheck before verify and sendTask, so a failing check
	 * throws before the file is touched.
	 */
	public String sendService(BaseParam baseParam,SafeParam safeParam) throws InvokeServiceException {
		 paramCheck(safeParam);
		 verify(baseParam);
		 return sendTask(baseParam,safeParam);
	}
	
	/**
	 * Unlike sendService, this path runs only verify and no paramCheck on the SafeParam before
	 * asking receiveTask for the result of srcTaskId.
	 */
	public String getTransferResult(BaseParam baseParam,String srcTaskId,SafeParam safeParam) throws InvokeServiceException {
				
		verify(baseParam);
		
		return receiveTask(baseParam,srcTaskId,safeParam);	
	}
	
	/**
	 * 获取文件本身的信息(包括文件名，大小，MD5校验码)
	 * @param filePath
	 * @return
	 * @throws Exception 
	 *******************************************************************************/
	private String[] getFileInfo(String filePath) throws Exception {
		String fileInfo[] = new String[3];//{fileName,fileSize,fileMD5}
		// The name is whatever follows the last separator of either kind, e.g. "C:\data\a.zip"
		// gives "a.zip" and "/tmp/b.bin" gives "b.bin". With no separator both indexes are -1, so
		// substring(0) keeps the whole path.
		String fileName = filePath.substring(Math.max(filePath.lastIndexOf("\\"), filePath.lastIndexOf("/"))+1);	
		File file = new File(filePath);
		fileInfo[0]= fileName;		
		// File.length() gives 0 for a path that does not exist, so the size alone does not show a
		// missing file.
		fileInfo[1]= file.length() + "";
		fileInfo[2] = FileDigestUtils.getHash(filePath, "MD5");
		return fileInfo;
	}
	/******************************************************************************** 
     * Description
     * @param strItem
     * @param filePath
     * @param transferProcess
     * @param userCardId
     * @param userName
     * @param userDept
     * @return
     * @throws InvokeServiceException 
     *******************************************************************************/
	public String startTransfer(String strItem, String filePath,TransferProcess transferProcess,
			String userCardId, String userName, String userDept) throws InvokeServiceException {
		
		BigDataParam bigDataParam = wrapBigDataParam(strItem);
		bigDataParam.setFilePath(filePath);
		bigDataParam.setTransferProcess(transferProcess);
		
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		
		return sendService(bigDataParam,safeParam);	
	}
	/******************************************************************************** 
     * Description
     * @param strItem
     * @param taskId
     * @param userCardId
     * @param userName
     * @param userDept
     * @return
     * @throws InvokeServiceException 
     *******************************************************************************/
	public String receiveResult(String strItem, String taskId,String userCardId,
			String userName, String userDept) throws InvokeServiceException {
		
		BigDataParam bigDataParam = wrapBigDataParam(strItem);
		
		SafeParam safeParam = wrapSafeParam(userCardId, userName, userDept);
		
		return getTransferResult(bigDataParam,taskId,safeParam);		
	}
	
	/**
	 * Connection settings come from the base section and the receiver ID from the group's own
	 * section. The file path and TransferProcess stay unset; only startTransfer adds them, and
	 * receiveResult does not need them.
	 */
	private BigDataParam wrapBigDataParam(String strItem) throws InvokeServiceException {
		Profile profile = ProfileWarehouse
		.getProfileByGroupName(strItem);
		String nodeURL = profile.getValue(PROFILE_BASE, PROFILE_URL);
		String senderId = profile.getValue(PROFILE_BASE, PARAM_SENDERID);
		String version = profile.getValue(PROFILE_BASE, PARAM_VERSION);
		String timeout = profile.getValue(PROFILE_BASE, PARAM_TIMEOUT);
		String receiverId = profile.getValue(strItem,PROFILE_RECEIVERID);
		
		BigDataParam bigDataParam = new BigDataParam();
		bigDataParam.setReceiverID(receiverId);
		bigDataParam.setSenderid(senderId);
		bigDataParam.setDestUrl(nodeURL);
		bigDataParam.setTimeOut(timeout);
		bigDataParam.setVersion(version);
		
		return bigDataParam;
	}
	
}
