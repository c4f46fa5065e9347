/*
 * Callbacks for connection success, failure with a result code, disconnection, and each received
 * message.
 */
package com.velneria.timapi.comm;

import com.velneria.timapi.constants.ResultCode;

public interface CommListener {

	void connected();
	
	void connectionFailed(ResultCode failResult);
	
	void disconnected();
	
	void messageReceived(byte[] message);
	
}
