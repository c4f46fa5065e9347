/*
 * Connects to a terminal over TCP, at either a configured address or one found by UDP broadcast,
 * and exchanges messages framed by an eight-byte channel header. connect creates the socket and
 * starts a HandlerClient thread, which finds the address, connects, reports to the CommListener
 * and reads frames until stopped. sendMessage frames outgoing data and queues the write on a
 * single-thread scheduler. The socket, the worker reference and the keepThreadRunning flag are
 * shared between caller, worker and scheduler, and are read and cleared under the endpoint's
 * monitor.
 */
package com.velneria.timapi.comm;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalSettingsImmutable;
import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.ResultCode;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Class implements a simple TCP/IP communication driver. <br>
 * The underlying communication is performed with Socket class.
 * </p>
 */
public class SocketCommEndpoint implements CommEndpoint {

	public static final String CLASS_NAME = SocketCommEndpoint.class.getCanonicalName();
	public static final String COMM_DRIVER_TCPIP = "tcpip";

	/**
	 * ISO-8859-1 maps each byte to one char and back, so the broadcast request and replies convert
	 * between bytes and text without loss.
	 */
	private static final Charset charsetByteToString = Charset.forName("ISO-8859-1");

	/**
	 * Starts every frame in both directions: the characters S, I, X, m, l and then the byte value
	 * 2; bytes 6 and 7 then hold the payload length.
	 */
	private static final byte[] SIXML_CHANNEL_HEADER = new byte[] { (byte) 'S', (byte) 'I', (byte) 'X', (byte) 'm',
			(byte) 'l', (byte) 2 };

	protected Logger logger;

	private Socket socket = null;
	private final CommListener listener;
	private final InetSocketAddress address;
	/**
	 * The worker clears this itself only while it still refers to the current thread, so a worker
	 * that ends late never clears a newer one.
	 */
	private Thread threadComm = null;
	private boolean keepThreadRunning = false; // use synchronized keepThreadRunning()
	/**
	 * Has one thread, so queued sends are written in submit order; cancelThread also uses it to
	 * join the old worker away from the caller's thread.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final TerminalSettingsImmutable terminalSettings;

	public SocketCommEndpoint(Terminal terminal, CommListener listener, TerminalSettingsImmutable terminalSettings) {
		// The suffix is this package name with the Terminal.LOGGER_NAME prefix cut off, so the
		// package name must start with that prefix.
		logger = Logger.getLogger(terminal.getLoggerName() + getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length()));
		if (listener == null) {
			throw new IllegalArgumentException("terminal is null");
		}
		if (terminalSettings == null) {
			throw new IllegalArgumentException("terminalSettings is null");
		}
		this.listener = listener;
		this.terminalSettings = terminalSettings;
		if (terminalSettings.getConnectionMode() == ConnectionMode.BROADCAST)
			address = null;
		else
			address = new InetSocketAddress(terminalSettings.getConnectionIPString(), terminalSettings.getConnectionIPPort());
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override
	public void dispose() {
		// When a worker was running, disconnect has already handed the scheduler to a cleanup task
		// and nulled it; otherwise it is shut down here.
		disconnect();
		synchronized (this) {
			if (scheduler != null) {
				scheduler.shutdown();
				scheduler = null;
			}
		}
	}

	@Override
	public void connect() throws IOException {
		// A second call does nothing while a worker or a socket from an earlier connect still
		// exists.
		synchronized (this) {
			if (threadComm != null) {
				return;
			}
		}
		if (socket != null) {
			return;
		}
		socket = new Socket();
		// With linger off, close returns at once without waiting for unsent data.
		socket.setSoLinger(false, 0);
		// cancelThread nulls the scheduler, so a reconnect after disconnect needs a new one.
		if (scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(1);
		}

		keepThreadRunning = true;
		threadComm = new Thread(new HandlerClient());
		threadComm.start();
	}

	@Override
	public void disconnect() {
		// The worker is stopped first, so its pending read fails on the closed socket and it exits
		// without reporting a disconnect.
		cancelThread();
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		socket = null;
	}

	@Override
	public void sendMessage(int timAlsLevel, final byte[] message) {
		// The length goes into two header bytes; 32767 is the largest value whose high byte stays
		// within 0x7F.
		if (message.length > 32767) {
			throw new IllegalArgumentException("SixmlMessage length too long");
		}
		// Add SIXml channel header to message
		final byte[] header = new byte[8];
		System.arraycopy(SIXML_CHANNEL_HEADER, 0, header, 0, 6);
		// Big-endian length: a 300-byte message gives header[6] = 1 and header[7] = 44, since 1 *
		// 256 + 44 = 300.
		header[6] = (byte) (message.length >> 8);
		header[7] = (byte) message.length;

		final byte[] buffer = new byte[header.length + message.length];
		System.arraycopy(header, 0, buffer, 0, header.length);
		System.arraycopy(message, 0, buffer, header.length, message.length);

		// The write runs on the scheduler thread, so sendMessage returns at once and a failure is
		// only logged, never thrown to the caller.
		scheduler.submit(new Runnable() {

			@Override
			public void run() {
				try {
					OutputStream strmOutput = null;
					synchronized (this) {
						if (socket != null) {
							strmOutput = socket.getOutputStream();
						}
					}
					if (strmOutput == null) {
						throw new IOException("Not connected");
					}
					strmOutput.write(buffer);
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Send failed with exception: ", e);
					// Closing the socket after a failed write makes a read blocked in the worker
					// fail, which ends with listener.disconnected.
					Socket socketTmp = null;
					synchronized (this) {
						socketTmp = socket;
					}

					if (socketTmp != null) {
						try {
							socket.close();
						} catch (IOException ee) {
						}
					}
				}
			}
		});
	}

	/**
	 * A connect failure ends with connectionFailed, and a read failure while still running ends
	 * with disconnected. A stop requested through disconnect ends silently.
	 */
	private class HandlerClient implements Runnable {

		@Override
		public void run() {

			logger.entering(HandlerClient.class.getCanonicalName(), "run");
			try {
				InetSocketAddress endpointAddress = address;
				if (terminalSettings.getConnectionMode() == ConnectionMode.BROADCAST) {
					logger.info("Broadcast for connection parameters to connect to " + terminalSettings.getTerminalId());
					endpointAddress = broadcastForConnParam();
					if (endpointAddress == null)
						return; // Stopped before a terminal was found
				}
				logger.info("Begin connecting to " + terminalSettings.getTerminalId());
				Socket socketTmp = null;
				synchronized (SocketCommEndpoint.this) {
					socketTmp = socket;
				}
				// Waits up to 30000 ms for the TCP connection; a timeout arrives as an IOException
				// and is handled below.
				socketTmp.connect(endpointAddress, 30000);
				listener.connected();
			} catch (IOException e1) {
				logger.log(Level.SEVERE, "Failed to connect", e1);
				// This attempt's socket and threadComm are both cleared, so a later connect call
				// can start over.
				synchronized (SocketCommEndpoint.this) {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
						}

						socket = null;
					}
					if (threadComm == Thread.currentThread()) {
						threadComm = null;
					}
				}
				listener.connectionFailed(ResultCode.API_CONNECT_FAIL_TERMINAL);
				return;
			}

			try {
				byte[] header = new byte[8];
				// Each pass reads a fixed eight-byte header and then exactly the number of payload
				// bytes it announces.
				while (keepThreadRunning()) {

					// Receive message header
					readData(header);

					// Once the worker is stopped, readData returns early with a partly filled
					// buffer, so the flag is checked again before the data is used.
					if (!keepThreadRunning()) {
						break;
					}

					// Check received message header
					if (!Arrays.equals(Arrays.copyOfRange(header, 0, 6), SIXML_CHANNEL_HEADER)) {
						throw new IOException("SixmlMessage has incorrect header");
					}

					// Receive message payload
					byte[] message = new byte[((header[6] & 0xff) << 8) | (header[7] & 0xff)];
					readData(message);

					if (!keepThreadRunning()) {
						break;
					}

					listener.messageReceived(message);
				} // end of while
			} catch (IOException e1) {
				// When the flag is already false, the error comes from disconnect closing the
				// socket, so it is neither logged nor reported.
				if (keepThreadRunning) {
					logger.log(Level.SEVERE, "Failed to read from terminal", e1);
				}
				if (keepThreadRunning) {
					synchronized (SocketCommEndpoint.this) {
						if (threadComm == Thread.currentThread()) {
							threadComm = null;
							if (socket != null) {
								try {
									socket.close();
								} catch (IOException e) {
								}
								socket = null;
							}
						}
					}
					listener.disconnected();
				}
			}

			logger.exiting(HandlerClient.class.getCanonicalName(), "run");
		}

		/**
		 * Loops because one read may return fewer bytes than asked; a negative count means the
		 * peer closed the stream and becomes an EOFException.
		 */
		private void readData(byte[] buffer) throws IOException {
			Socket socketTmp = null;
			synchronized (SocketCommEndpoint.this) {
				socketTmp = socket;
			}
			InputStream strmInput = socketTmp.getInputStream();
			int bytesToRead = buffer.length;
			int bytesReadTotal = 0;
			while (bytesReadTotal < bytesToRead) {
				int bytesRead = strmInput.read(buffer, bytesReadTotal, bytesToRead - bytesReadTotal);
				// Checked after every read, so a stop during a blocked read returns quietly
				// instead of raising an error.
				if (!keepThreadRunning()) {
					return;
				}
				if (bytesRead < 0) {
					throw new EOFException();
				}
				bytesReadTotal += bytesRead;
			}
		}

		/**
		 * Parses a port number received in a broadcast response.
		 * 
		 * @return the port, or null if the value is not a valid port number
		 */
		private Integer parsePort(String value) {
			try {
				int parsed = Integer.parseInt(value);
				// Accepts 0 through 65535. For example, "70000" and "abc" both give null, and with
				// a null port the reply is not used.
				if (parsed < 0 || parsed > 0xFFFF) {
					logger.warning("Ignoring invalid port in broadcast response: " + value);
					return null;
				}
				return parsed;
			} catch (NumberFormatException e) {
				logger.warning("Ignoring invalid port in broadcast response: " + value);
				return null;
			}
		}

		/**
		 * Broad-casts for available terminals at the network to find the terminal with the configured tid.
		 * Received responses are printed into the log.
		 * 
		 * @return InetSocketAddress if a terminal with the set terminal id has been found, null if stopped before
		 * @throws IOException
		 */
		private InetSocketAddress broadcastForConnParam() throws IOException {

			// initialize variables
			SocketTimeoutException lastSocketTimeoutException = null;
			InetSocketAddress newInetSocketAddress = null;
			// Thirty seconds in nanoseconds, 30 * 1000 * 1000000 = 30,000,000,000, compared
			// against System.nanoTime differences.
			long timeout = 30 * 1000 * 1000000L;
			long timeNow = System.nanoTime();
			long timer;

			// Provides a tracing of any available network interface that supports broadcast
			if (logger.isLoggable(Level.INFO)) {
				List<InetAddress> listBroadcastAddresses = new ArrayList<InetAddress>();
				String possibleBroadcastInterfaces = "";
				Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
				while (ifaces.hasMoreElements()) {
					NetworkInterface iface = ifaces.nextElement();

					List<InterfaceAddress> addresses = iface.getInterfaceAddresses();

					// Omit network interface, if no broadcast address
					boolean broadcast = false;
					for (InterfaceAddress addr : addresses) {
						if (addr.getBroadcast() != null) {
							broadcast = true;
							listBroadcastAddresses.add(addr.getBroadcast());
							break;
						}
					}

					if (broadcast) {
						if (!possibleBroadcastInterfaces.isEmpty())
							possibleBroadcastInterfaces += ", ";
						possibleBroadcastInterfaces += iface.getName();
					}
				}
				logger.info("Supported broadcast interfaces: " + possibleBroadcastInterfaces);
			}

			// set up ip address(es) for broadcast
			String interfaceName = terminalSettings.getBroadcastInterface();
			List<InetAddress> listBroadcastAddresses = new ArrayList<InetAddress>();
			// With a named interface, all of its broadcast addresses are used; an unknown name or
			// an interface without any falls back to the limited broadcast below.
			if ( !interfaceName.isEmpty() ) {
				NetworkInterface iface = NetworkInterface.getByName(interfaceName);
				if ( iface!=null ) {
					List<InterfaceAddress> addresses = iface.getInterfaceAddresses();
					for (InterfaceAddress address : addresses) {
						InetAddress broadcastAddress = address.getBroadcast();
						if ( broadcastAddress != null )
							listBroadcastAddresses.add(broadcastAddress);
					}
				}
			}
			if (listBroadcastAddresses.isEmpty()) {
				listBroadcastAddresses.add(InetAddress.getByName("255.255.255.255"));
			}
			if (logger.isLoggable(Level.INFO)) {
				String broadcastAddressesStr = "";
				for (InetAddress address : listBroadcastAddresses) {
					if (!broadcastAddressesStr.isEmpty())
						broadcastAddressesStr += ", ";
					broadcastAddressesStr += address.toString();
				}
				logger.info("Broadcast address: " + broadcastAddressesStr);
			}

			// configure request for broadcast
			String strRequest = "SIXml\r\n" + "TerminalRequest\r\n" + "TID: " + terminalSettings.getTerminalId() + "\r\n" + "Connect: false\r\n";
			byte[] requestBytes = strRequest.getBytes(charsetByteToString);
			byte[] responseBuffer = new byte[256];
			DatagramPacket broadcastPacket = new DatagramPacket(responseBuffer, responseBuffer.length);

			// Now send request from time to time and wait for response...
			DatagramSocket datagramSocket = new DatagramSocket(33335);
			try {
			datagramSocket.setReuseAddress(true);
			datagramSocket.setBroadcast(true);
			// Each receive blocks for at most one second, so the stop flag and the five-second
			// window are rechecked at least once a second.
			datagramSocket.setSoTimeout(1000);	// in ms

			while (newInetSocketAddress == null && keepThreadRunning()) {

				// The thrown IOException ends the worker's attempt, which then reports
				// connectionFailed.
				if ((timer = System.nanoTime()) - timeNow >= timeout) {
					// more than 30 sec elapsed
					datagramSocket.close();
					throw new IOException("Timeout");
				}

				logger.info("Send broadcast terminal request:\n" + new String(requestBytes, charsetByteToString).replace("\r", ""));
				// Write request to all network interfaces
				for (InetAddress iaddress : listBroadcastAddresses) {
					DatagramPacket packet = new DatagramPacket(requestBytes, requestBytes.length, iaddress, 33334);
					datagramSocket.send(packet);
				}

				// try to handle more than one response within 5 sec...
				timer = System.nanoTime();
				// Each round sends the request once and listens for up to five seconds; replies
				// from other terminals are skipped and listening continues.
				while ((newInetSocketAddress == null) && (System.nanoTime() - timer < 5000000000L) && keepThreadRunning()) {
					try {
						datagramSocket.receive(broadcastPacket);	// Blocks until a packet is received or timer expires, if timeout has been set with setSoTimeout(int timeout)
						logger.info("Received broadcast response:\n" + new String(responseBuffer, 0, broadcastPacket.getLength(), charsetByteToString).replace("\r", ""));
						String response = new String(responseBuffer, 0, broadcastPacket.getLength(), charsetByteToString);
						String[] strLinesRep = response.split("\r\n");

						// Only replies that start with the lines SIXml and TerminalInfo and have
						// at least one more line are parsed; others are ignored.
						if ((strLinesRep.length >= 3) &&
							strLinesRep[0].equals("SIXml") && strLinesRep[1].equals("TerminalInfo")) {
							String tid = null;
							String ipAddress = null;
							Integer port = null;

							String[] parameters = Arrays.copyOfRange(strLinesRep, 2, strLinesRep.length);

							// Format version 0 is assumed until a "key: value" parameter has been seen
							boolean formatVersion0 = true;
							for (int iii = 0; iii < parameters.length; iii++) {
								// "TID: 1234" splits into two parts, while "IP: " gives only "IP"
								// because trailing empty strings are dropped, so it counts as one
								// part.
								String[] strRec = parameters[iii].split(": ");
								if (strRec.length != 2) {
									// A one-part line seen before any key: value line is taken as
									// an old-format terminal id, with the sender's address and
									// port 7784. After that, such lines are skipped.
									if (formatVersion0 && strRec.length == 1) {
										// Old format: a single line holding the terminal id
										tid = strRec[0];
										ipAddress = broadcastPacket.getAddress().getHostAddress();
										port = 7784;
										logger.warning(
												"HACK USED: Assuming old version broadcast response. Using sender IP '" + ipAddress + "' instead.");
										break;
									}
									continue;
								}
								switch (strRec[0]) {
									case "TID":
										tid = strRec[1];
										break;
									case "IP":
										ipAddress = strRec[1];
										break;
									case "Port":
										port = parsePort(strRec[1]);
										break;
									case "SSL": // ignore
										break;
									default:
										// Ignore unknown parameter
										break;
								}
								// Reached only for two-part lines, so even unknown keys switch
								// old-format handling off.
								formatVersion0 = false;
							}
							// For example, a reply with TID, Port and an "IP: " line connects to
							// the datagram's source address.
							if (ipAddress == null || ipAddress.isEmpty()) {
								ipAddress = broadcastPacket.getAddress().getHostAddress();
								logger.warning("HACK USED: Verifone sends empty IP in broadcast. Using sender IP '" + ipAddress + "' instead.");
							}

							// The id must match the configured one exactly and a port must have
							// parsed; otherwise the reply is ignored.
							if (terminalSettings.getTerminalId().equals(tid) && ((ipAddress != null) && (port != null))) {
								newInetSocketAddress = new InetSocketAddress(ipAddress, port);
								break;
							}
						}
					} catch (SocketTimeoutException e) {
						// store last occurred SocketTimeoutException
						lastSocketTimeoutException = e;
					}
				}
			}
			} finally {
				datagramSocket.close();
			}

			return newInetSocketAddress;
		}
	}

	private synchronized boolean keepThreadRunning() {
		return keepThreadRunning;
	}

	/**
	 * The flag is cleared and the socket closed, so a read blocked in the worker fails and the
	 * worker sees the stop and exits quietly.
	 */
	private void cancelThread() {
		final Thread finalSafeThread;
		final Socket socketTmp;
		synchronized (this) {
			finalSafeThread = threadComm;
			socketTmp = socket;
			keepThreadRunning = false;
		}
		// With no worker, nothing is joined and the scheduler is kept; disconnect still closes any
		// socket.
		if (finalSafeThread == null) {
			return;
		}
		if (socketTmp != null) {
			try {
				socketTmp.close();
			} catch (IOException e) {
			}
		}
		synchronized (this) {
			threadComm = null;
		}
		// The old scheduler joins the worker in the background and then shuts itself down, so
		// disconnect never waits for the worker. Sends queued earlier still run before the join
		// task.
		final ScheduledExecutorService safeScheduler = this.scheduler;
		scheduler = null;
		safeScheduler.execute(new Runnable() {

			@Override
			public void run() {
				logger.entering(CLASS_NAME, "<cleanup>.run");
				try {
					finalSafeThread.join();
				} catch (InterruptedException e) {
				}
				safeScheduler.shutdown();
				logger.exiting(CLASS_NAME, "<cleanup>.run");
			}
		});
	}
}
