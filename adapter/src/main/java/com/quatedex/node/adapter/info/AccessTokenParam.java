/*
 * Holds the receiver ID and the key/value pairs that AccessTokenAdapterSend writes as request
 * items; keys and values must be Strings because the sender casts them.
 */
package com.quatedex.node.adapter.info;

import java.util.HashMap;
import java.util.Map;

public class AccessTokenParam extends BaseParam {
	//接收者ID
	private String receiverID;
	//请求获取AccessToken所需要的keyValue对
	private Map attrs = new HashMap();
	
	public String getReceiverID() {
		return receiverID;
	}
	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}
	public Map getAttrs() {
		return attrs;
	}
	public void setAttrs(Map attrs) {
		this.attrs = attrs;
	}
}
