/*
 * Parameter bean for an exchange whose data set is passed as one XML string, along with the
 * receiver ID and an information type.
 */
package com.quatedex.node.adapter.info;

public class ExchangeParamForXml extends BaseParam{

	private String  receiverID;
	private String  infoType;
	/**
	 * Stored as given; this class does not parse or check the XML.
	 */
	private String  xmlInfoSet;
	
	public String getXmlInfoSet() {
		return xmlInfoSet;
	}
	public void setXmlInfoSet(String xmlInfoSet) {
		this.xmlInfoSet = xmlInfoSet;
	}

	public String getReceiverID() {
		return receiverID;
	}
	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}
	public String getInfoType() {
		return infoType;
	}
	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}
	
}
