/*
 * Implements every listener callback as a no-op, so a subclass can override only the events it
 * needs and ignore the rest.
 */
package com.velneria.timapi.comm;

import com.velneria.timapi.constants.ResultCode;

public class DefaultCommListener implements CommListener {

	@Override
	public void connected() {
		//ignore
	}

	@Override
	public void connectionFailed(ResultCode failResult) {
		//ignore
	}

	@Override
	public void disconnected() {
		//ignore
	}

	@Override
	public void messageReceived(byte[] message) {
		//ignore
	}
	
}
