/*
 * Abstract SIXML message whose header getters throw IllegalArgumentException unless a subclass
 * overrides them, so callers may only query the values a concrete message provides.
 */
package com.velneria.timapi.protocol;

public abstract class SixmlMessage extends SixmlContainer {

	public SixmlMessage() {
	}

	public SixmlMessage(SixmlMessage parent) {
		super(parent);
	}
	
	public String getFunctionGroup() {
		throw new IllegalArgumentException("Missing required implementation");
	}
	
	public String getFunction() {
		throw new IllegalArgumentException("Missing required implementation");
	}
	
	public Long getSequenceNumber() {
		throw new IllegalArgumentException("Missing required implementation");
	}
	
	public Long getResultCode() {
		throw new IllegalArgumentException("Missing required implementation");
	}
	
}
