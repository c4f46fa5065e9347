/*
 * Adds a socket connection to a terminal on top of Backend, with this object registered as the
 * endpoint's listener. commConnect creates and connects one endpoint from the terminal's settings
 * and fails if one already exists. commDisconnect disposes and clears it, and does nothing when
 * there is none. dispose runs the base cleanup first and then disconnects.
 */
package com.velneria.timapi.backends;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.comm.CommEndpoint;
import com.velneria.timapi.comm.CommListener;
import com.velneria.timapi.comm.SocketCommEndpoint;

import java.io.IOException;

/**
 * Comm backend implemented by communicating with a terminal through connected sockets
 */
public abstract class BackendComm extends Backend implements CommListener
{
	public final static String CLASS_NAME = BackendComm.class.getName();
	private CommEndpoint commEndpoint = null;

	public BackendComm(Terminal terminal)
	{
		super(terminal);
	}

	protected CommEndpoint getCommEndpoint()
	{
		return commEndpoint;
	}

	/**
	 * True as soon as an endpoint has been created, even if its connect call then threw, because
	 * the field is assigned before connect runs.
	 */
	protected boolean isCommConnected()
	{
		return commEndpoint != null;
	}

	/**
	 * Helper for setting up communication with terminal
	 * 
	 * @throws IOException
	 */
	public void commConnect() throws IOException
	{
		logger.entering(CLASS_NAME, "commConnect");
		if (commEndpoint != null)
		{
			throw new IllegalStateException("Already connected to terminal");
		}
		logger.info("Connecting to terminal " + getTerminal().getSettings().getTerminalId());
		commEndpoint = new SocketCommEndpoint(getTerminal(), this, getTerminal().getSettings());
		commEndpoint.connect();
		logger.exiting(CLASS_NAME, "commConnect");
	}

	/**
	 * Helper for shutting down communication with terminal
	 */
	public void commDisconnect()
	{
		logger.entering(CLASS_NAME, "commDisconnect");
		if (commEndpoint != null)
		{
			commEndpoint.dispose();
			// Clearing the field lets commConnect be called again after a disconnect.
			commEndpoint = null;
		}
		logger.exiting(CLASS_NAME, "commDisconnect");
	}

	@Override
	public void dispose()
	{
		logger.entering(CLASS_NAME, "dispose");
		super.dispose();
		commDisconnect();
		logger.exiting(CLASS_NAME, "dispose");
	}
}
