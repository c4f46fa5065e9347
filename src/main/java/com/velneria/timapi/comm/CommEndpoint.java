/*
 * Declares connecting, sending a byte message tagged with a packet type, disconnecting and
 * disposal.
 */
package com.velneria.timapi.comm;

import java.io.IOException;

public interface CommEndpoint {

	void connect() throws IOException;
	
	void disconnect();
	
	void sendMessage(int packetType, byte[] message) throws IOException;
	
	void dispose();
	
}
