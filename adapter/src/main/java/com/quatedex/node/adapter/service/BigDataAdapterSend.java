/*
 * Sends a file as a big-data transfer and fetches its result. sendService runs the base class's
 * safe-parameter check, then verify on the receiver ID, then sendTask. sendTask describes the file
 * by name, size and MD5 hash, puts that into one sub-task's extra attributes and streams the file
 * to the destination through the transfer task from TaskFactory. No XML body is built, and
 * getTransferResult verifies the receiver again before calling the inherited receiveTask with the
 * source task ID.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.BigDataParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.utils.CheckParam;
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

public class BigDataAdapterSend extends AbstratorAdapterSend {
	/**
	 * Field label passed to checkParameter when the receiver ID is checked.
	 */
	private static String PROFILE_RECEIVERID = "ReceiverID";

	public BigDataAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);
	}

	@Override
	protected void verify(Object baseParam) throws InvokeServiceException {
		BigDataParam param = (BigDataParam) baseParam;
		checkParameter(PROFILE_RECEIVERID, param.getReceiverID(),
				CheckParam.getReceiverIDForMatchExp(), true);
	}

	/**
	 * The file travels as a stream in sendTask, so no XML body is built and null is returned.
	 */
	@Override
	protected byte[] createXML(Object baseParam, SafeParam safeParam) {
		return null;
	}

	@Override
	protected String sendTask(Object baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		BigDataParam bigDataParam = (BigDataParam) baseParam;
		String strSenderId = bigDataParam.getSenderid();
		String receiverId = bigDataParam.getReceiverID();
		String taskId = bigDataParam.getTaskId();
		String filePath = bigDataParam.getFilePath();
		try {
			SubTask subTask = new SubTask();
			ArrayList initTaskList = new ArrayList();
			// 发送任务对象
			IBigDataTask sendTask = TaskFactory.getInstance()
					.getTransferFileTask();
			String taskType = MessageType.MSG_BIG_DATA;
			// Computed before the send, so the MD5 of the whole file is read up front, ahead of
			// the transfer itself.
			String[] fileInfo = getFileInfo(filePath);
			Parameter parameter = super.getParameter(baseParam, safeParam);
			parameter.setCommand(MessageType.COMMAND_SEND);
			parameter.setMessageType(taskType);
			// 子任务赋值
			subTask.setSenderID(strSenderId);
			subTask.setReceiverID(receiverId);
			subTask.setTaskType(taskType);
			subTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1),
					1, 1, 1));
			subTask.setTaskName("TransmitBigData");
			Map extraAttr = new HashMap();
			// The receiver side gets the file details under the FileInfo key as a three-element
			// array: name, size and hash.
			extraAttr.put("FileInfo", fileInfo);
			subTask.setExtraAttr(extraAttr);
			initTaskList.add(subTask.clone());
			// 调用发送接口
			taskId = sendTask.operator(initTaskList, bigDataParam.getDestUrl(),
					parameter, new FileInputStream(new File(filePath)),
					bigDataParam.getTransferProcess(), taskId);
		} catch (InvokeServiceException e) {
			throw new InvokeServiceException(e.getErrorCode(),
					e.getErrorMessage(), e.getCause());
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER,
					e.getMessage(), e);
		}
		return taskId;
	}

	/**
	 * Runs the steps in order: check safeParam, check the receiver ID, then send; a failure in
	 * either check stops the send.
	 */
	public String sendService(BaseParam baseParam, SafeParam safeParam)
			throws InvokeServiceException {
		paramCheck(safeParam);
		verify(baseParam);
		return sendTask(baseParam, safeParam);
	}

	/**
	 * Only the receiver ID is checked here, not safeParam, before the result is fetched for
	 * srcTaskId.
	 */
	public String getTransferResult(BaseParam baseParam,
			String srcTaskId, SafeParam safeParam)
			throws InvokeServiceException {
		verify(baseParam);
		return receiveTask(baseParam, srcTaskId, safeParam);
	}

	// 文件名、文件大小、MD5摘要
	private String[] getFileInfo(String filePath) throws Exception {
		String[] fileInfo = new String[3];
		fileInfo[0] = filePath.substring(Math.max(filePath.lastIndexOf("\\"),
				filePath.lastIndexOf("/")) + 1);
		fileInfo[1] = new File(filePath).length() + "";
		fileInfo[2] = FileDigestUtils.getHash(filePath, "MD5");
		return fileInfo;
	}
}
