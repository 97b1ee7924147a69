/*
 * Extends the stop parameters with a message type, which the start message sends as MsgType.
 */
package com.quatedex.node.adapter.info;

/**
 * 开启参数：接受单位标识码、MQ地址、目的地(同StopParam)及消息类型
 */
public class StartParam extends StopParam {

	// 消息类型
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
