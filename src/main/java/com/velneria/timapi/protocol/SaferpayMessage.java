/*
 * Abstract SaferpayContainer subtype for messages, adding only constructors that pass through to
 * the base class.
 */
package com.velneria.timapi.protocol;

public abstract class SaferpayMessage extends SaferpayContainer {

	public SaferpayMessage() {
	}

	public SaferpayMessage(SaferpayMessage message) {
		super(message);
	}

}
