package com.quatedex.pci.task;

import java.util.Map;

/**
 * Stand-in for the maker's PCI client library: one sub-task of a request to the node.
 */
public class SubTask implements Cloneable {

	private String senderID;
	private String receiverID;
	private String taskType;
	private String invalidation;
	private String taskName;
	private byte[] taskBody;
	private String srcTaskID;
	private Map extraAttr;

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void setInvalidation(String invalidation) {
		this.invalidation = invalidation;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public byte[] getTaskBody() {
		return taskBody;
	}

	public void setTaskBody(byte[] taskBody) {
		this.taskBody = taskBody;
	}

	public String getSrcTaskID() {
		return srcTaskID;
	}

	public void setSrcTaskID(String srcTaskID) {
		this.srcTaskID = srcTaskID;
	}

	public Map getExtraAttr() {
		return extraAttr;
	}

	public void setExtraAttr(Map extraAttr) {
		this.extraAttr = extraAttr;
	}

	@Override
	public SubTask clone() {
		try {
			return (SubTask) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
