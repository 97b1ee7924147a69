/*
 * Carries what BigDataAdapterSend needs for a file transfer: the receiver ID checked by verify,
 * the path of the file that is named, sized, hashed and streamed, and the progress object passed
 * on to the transfer task.
 */
package com.quatedex.node.adapter.info;

import com.quatedex.node.ftpclient.domain.TransferProcess;

public class BigDataParam extends BaseParam {
	// 接收者标识
	private String receiverID;
	// 被传输的文件路径
	private String filePath;
	// 传输进度显示相关参数
	private TransferProcess transferProcess;

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public TransferProcess getTransferProcess() {
		return transferProcess;
	}

	public void setTransferProcess(TransferProcess transferProcess) {
		this.transferProcess = transferProcess;
	}
}
