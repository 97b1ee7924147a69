package com.quatedex.pci.message;

/**
 * Stand-in for the maker's PCI client library: the message types, commands and error codes the adapters use.
 */
public class MessageType {

	public static final String COMMAND_SEND = "send";

	public static final String MSG_REQUEST = "request";
	public static final String MSG_RESPONSE = "response";
	public static final String MSG_REVERSE_PROXY = "reverseProxy";
	public static final String MSG_BIG_DATA = "bigData";

	public static final String PCI_ERROR_PARAMETER = "0401";
	public static final String PCI_ERROR_OTHER = "0499";
}
