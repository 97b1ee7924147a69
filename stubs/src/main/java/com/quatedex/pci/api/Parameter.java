package com.quatedex.pci.api;

/**
 * Stand-in for the maker's PCI client library: the call parameters that go with a task.
 */
public class Parameter {

	private String version;
	private String sendId;
	private String isAsync;
	private String isPush;
	private String pkiId;
	private String userCardId;
	private String userName;
	private String userUnit;
	private String command;
	private String messageType;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public void setIsAsync(String isAsync) {
		this.isAsync = isAsync;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public void setPkiId(String pkiId) {
		this.pkiId = pkiId;
	}

	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserUnit(String userUnit) {
		this.userUnit = userUnit;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
}
