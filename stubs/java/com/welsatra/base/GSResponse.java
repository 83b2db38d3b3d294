package com.welsatra.base;

/**
 * Stands in for the GS SDK's GSResponse (outside code no registry serves): the outcome of an API call, 0 when it
 * succeeded.
 */
public class GSResponse {
	private final int errorCode;

	public GSResponse(String method, GSObject params, int errorCode, String errorMessage, GSLogger logger) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
