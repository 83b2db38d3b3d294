package com.welsatra.base;

/**
 * Stands in for the GS SDK's GSKeyNotFoundException (outside code no registry serves): a GSObject has no such key.
 */
public class GSKeyNotFoundException extends Exception {
	public GSKeyNotFoundException(String key) {
		super("GSObject has no key " + key);
	}
}
