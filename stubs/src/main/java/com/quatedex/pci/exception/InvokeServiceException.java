package com.quatedex.pci.exception;

/**
 * Stand-in for the maker's PCI client library: a failed call, with the node's error code and message.
 */
public class InvokeServiceException extends Exception {

	private String errorCode;
	private String errorMessage;

	public InvokeServiceException(String errorCode) {
		this(errorCode, null, null);
	}

	public InvokeServiceException(String errorCode, String errorMessage) {
		this(errorCode, errorMessage, null);
	}

	public InvokeServiceException(String errorCode, String errorMessage, Throwable cause) {
		super(errorCode + (errorMessage == null ? "" : ": " + errorMessage), cause);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
