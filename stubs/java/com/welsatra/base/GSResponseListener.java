package com.welsatra.base;

/**
 * Stands in for the GS SDK's GSResponseListener (outside code no registry serves): the answer to an API call.
 */
public interface GSResponseListener {
	void onGSResponse(String method, GSResponse response, Object context);
}
