/*
 * Holds the receiver ID, MQ address and destination for a stop request as plain strings, with no
 * checks or defaults.
 */
package com.quatedex.node.adapter.info;

public class StopParam extends BaseParam {

	// 接受单位标识码
	private String receiverID;
	// MQ地址
	private String mqUrl;
	// 目的地
	private String dest;
	
	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getMqUrl() {
		return mqUrl;
	}

	public void setMqUrl(String mqUrl) {
		this.mqUrl = mqUrl;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}
}
