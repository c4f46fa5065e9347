package com.velneria.timapi;

import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.ProtocolType;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Read-only settings for the terminal.
 */
public final class TerminalSettingsImmutable {
	/**
	 * Amount of files to be retained for each log type.
	 */
	private int logRetainFileCount = 7;

	/**
	 * Maximum Amount of files that can be archived for a log file.
	 */
	private int logFileCountPerArchive = 30;
	/**
	 * Max amount of archives
	 */
	private int logRetainArchiveCount = 3;
	/**
	 * If this setting is edited then a new TIM instance has to be created and used<br />
	 * for the settings to become active.
	 */
	private String broadcastInterface = "";

	/**
	 * Setting to allow inserting a card when terminal is closed.
	 */
	private boolean allowClosedCardInsert = true;

	/**
	 * Constructs a new TerminalSettingsImmutable based on an existing settings instance.
	 * @param settings settings instance
	 */
	public TerminalSettingsImmutable( final TerminalSettings settings ) {
		// A null source has nothing to copy from, so construction fails at once instead of leaving
		// the final fields half set.
		if( settings == null ) {
			throw new IllegalArgumentException();
		}
		// Every value is read from the source once here; later changes to that TerminalSettings
		// instance do not reach this object.
		logDir = settings.getLogDir();
		logRetainFileCount = settings.getLogRetainFileCount();
		logFileCountPerArchive = settings.getLogFileCountPerArchive();
		logRetainArchiveCount = settings.getLogRetainArchiveCount();
		terminalId = settings.getTerminalId();
		connectionMode = settings.getConnectionMode();
		connectionIPString = settings.getConnectionIPString();
		connectionIPPort = settings.getConnectionIPPort();
		broadcastInterface = settings.getBroadcastInterface();
		protocolType = settings.getProtocolType();
		integratorId = settings.getIntegratorId();
		// The guides reference is stored as returned by the source; getGuides() below hands out a
		// fresh EnumSet copy so callers cannot change this field through it.
		guides = settings.getGuides();
		manufacturerFlags = settings.getManufacturerFlags();
		autoConnect = settings.isAutoConnect();
		autoLogin = settings.isAutoLogin();
		fetchBrands = settings.isFetchBrands();
		autoActivate = settings.isAutoActivate();
		// An explicit autoCommit from the source wins; only when it is left unset does the guide
		// set decide.
		if( settings.isAutoCommit() != null ) {
			autoCommit = settings.isAutoCommit().booleanValue();
		} else {
			// With no explicit value, autoCommit defaults to true unless the guides contain
			// UNATTENDED, so an unattended setup defaults to no automatic commit. This reads
			// getGuides() again, so the guides must not be null here.
			autoCommit = !settings.getGuides().contains( Guides.UNATTENDED );
		}
		autoDeactivate = settings.isAutoDeactivate();
		autoLogout = settings.isAutoLogout();
		autoDisconnect = settings.isAutoDisconnect();
		autoShiftManagement = settings.isAutoShiftManagement();
		autoShutterManagement = settings.isAutoShutterManagement();
		cardInsertionTimeout = settings.getCardInsertionTimeout();
		cardRemovalTimeout = settings.getCardRemovalTimeout();
		commitTimeout = settings.getCommitTimeout();
		dcc = settings.isDcc();
		partialApproval = settings.isPartialApproval();
		proceedTimeout = settings.getProceedTimeout();
		allowClosedCardInsert = settings.isAllowClosedCardInsert();
		tipAllowed = settings.isTipAllowed();
		fastNtfMode = settings.isFastNtfMode();
		lateCheckinTimeout = settings.getLateCheckinTimeout();
		requestRepetition = settings.getRequestRepetition();
		enableKeepAlive = settings.isEnabledKeepAlive();
		saferpayTerminalId = settings.getSaferpayTerminalId();
		saferpayCredentials = settings.getSaferpayCredentials();
		saferpayCustomerId = settings.getSaferpayCustomerId();
		saferpayBaseUrl = settings.getSaferpayBaseUrl();
		// A new HashSet is built so that later changes to the source's set do not show up here.
		enabledHacks = new HashSet<Integer>( settings.getEnabledHacks() );
	}
	/**
	 * @return The folder to put any log files into. The referenced directory must exist.
	 */
	public String getLogDir() {
		return logDir;
	}

	/**
	 * defines how many files of one log type should be kept.
	 * @return Retain count
	 */
	public int getLogRetainFileCount() {
		return logRetainFileCount;
	}

	/**
	 * Max amount of log files per archive
	 * @return log file count
	 */
	public int getLogFileCountPerArchive() {
		return logFileCountPerArchive;
	}

	/**
	 * how many archives should be kept of each log type.
	 * @return archive count
	 */
	public int getLogRetainArchiveCount() {
		return logRetainArchiveCount;
	}

	/**
	* Terminal Id. Used to discover the Terminal over the network.
	* @return Terminal Id
	*/
	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * Connection mode. Usually network (TCP/IP) connection is used.
	 * However if TIM runs on the same computer as the terminal IPC can be used.
	 * @return Connection mode
	 */
	public ConnectionMode getConnectionMode() {
		return connectionMode;
	}

	/**
	 * The IP address (or the DNS entry) of the terminal. If "auto" this means to detect the terminal in the local network.
	 * @return IP address (or the DNS entry) of the terminal.
	 */
	public String getConnectionIPString() {
		return connectionIPString;
	}

	/**
	 * The IP port (0-65535) of the terminal. 0 means detect the terminal (in the local network).
	 * @return IP port (0-65535)
	 */
	public int getConnectionIPPort() {
		return connectionIPPort;
	}

	/**
	 * @return The IP address of the local network interface to run TIM on.
	 * Default will be to make sure TIM runs on one of the local network interfaces.
	 * If no interface is configured TIM will usually be running on all interfaces.
	 *
	 * If this setting is edited then a new TIM instance has to be created and used
	 * for the settings to become active.
	 */
	public String getBroadcastInterface() {
		return broadcastInterface;
	}

	/**
	 * Describes whether JSON or XML should be used.
	 * Usually all terminals support JSON.
	 * @return Protocol
	 */
	public ProtocolType getProtocolType() {
		return protocolType;
	}


	/**
	 * @return A sring that identifies this integration to JADE.
	 */
	public String getIntegratorId() {
		return integratorId;
	}

	/**
	 * With any request to the terminal you can set the UI guide.
	 * It describes what language, sounds and icons to use.
	 * First guide is the standard guide to be used.
	 * @return The guides
	 */
	public EnumSet<Guides> getGuides() {
		// EnumSet.copyOf gives each caller its own set, so the held guides stay the same whatever
		// the caller does with the result.
		return EnumSet.copyOf( guides );
	}

	/**
	 * The Manufacturer flags.
	 * Used when initializing the terminal to send protocol specific initialization data.
	 * When TIM is connecting to a new terminal with a different protocol type those data is
	 * initialized to the default values for that protocol type.
	 * @return Manufacturer flags bitmap
	 */
	public int getManufacturerFlags() {
		return manufacturerFlags;
	}


	/**
	 * Loads brands from the JADE.
	 * When Calling connect brands are fetched
	 * from JADE and stored in the file "LOCALAPPDATA/SIX/TIM/ctranslationtable.bin".
	 * Creates only a file with the default brands as long as no connection
	 * to a JADE is established.
	 * There must be write access to the file.
	 * When no write access is given a FileNotFoundException is thrown when
	 * connecting (trying to write the brands to the local ctranslationtable.bin).
	 *<br> </br>
	 * TimApi1.x mitigation:
	 * In order to be compatible with TimApi1.x behavior: false by default.
	 *<br> </br>
	 * It is possible that there are no brand names, when:
	 * No connection has been established so far
	 * or the user has no write rights to the given file.
	 * @return Boolean flag for import of brands
	 */
	public boolean isFetchBrands() {
		return fetchBrands;
	}

	/**
	 * Setting to allow automatic connection.<br />
	 * When this is set a connection to an unconnected terminal that is configured is made automatically.<br />
	 */
	public boolean isAutoConnect() {
		return autoConnect;
	}

	/**
	 * Setting to allow automatic login of terminal.<br />
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 *	ConnectionStatus.LoggedIn or ConnectionStatus.LoginFailed.
	 *  If that test is true a login is triggered.
	 * In the case the result of the login is a success the status will change to
	 *	ConnectionStatus.LoggedIn.
	 * In the case the result is Cancelled (error) the status will change to
	 *	ConnectionStatus.LoginFailed.
	 * When this flag is not set  the terminal won't be automatically logged in.
	 */
	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Setting to allow automatic activation of terminal.<br />
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 *	CONNECTED, SHIFT_OPEN or SHIFT_OPEN_ERROR
	 * If that test is true a login is triggered.
	 * In the case the result of the activation is a success the status will change to
	 *	CONNECTED, SHIFT_OPEN or SHIFT_OPEN_ERROR.
	 * In the case the result is Cancelled (error) the status will change to
	 *	SHIFT_OPEN_ERROR.
	 * When this flag is not set  the terminal won't be automatically activated.
	 */
	public boolean isAutoActivate() {
		return autoActivate;
	}

	/**
	 * Setting to allow automatic commits of transaction that have been done with ResultCode.Success.
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	/**
	 * Setting to allow automatic deactivation of terminal.<br />
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 * CONNECTED
	 * If that test is true a logout is triggered.
	 * In the case the result of the deactivateShift is a success the status will change to
	 *	CONNECTED
	 */
	public boolean isAutoDeactivate() {
		return autoDeactivate;
	}

	/**
	 * Setting to allow automatic logout of terminal.<br />
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is
	 *	ConnectionStatus.LoggedIn .
	 * If that test is true a logout is triggered.
	 * In the case the result of the hardwareInfo is a success the status will change to
	 *	ConnectionStatus.LoginOnLinux , ConnectionStatus.UpdateRequired or
	 *	ConnectionStatus.LoggedOut, depending on the contents of the hardware info response.
	 * In the case the result of the hardwareInfo is Cancelled (error) the status will change to
	 *	ConnectionStatus.LoggedOut .
	 */
	public boolean isAutoLogout() {
		return autoLogout;
	}

	/**
	 * Setting to allow automatic disconnect of terminal.<br />
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time a Terminal has been notified bei the PayPortsChanged BroadcastMessage (VendorType from 0-9 (including)) to be
	 * not  ConnectionStatus.Disconnected, ConnectionStatus.ConnectLost others
	 *
	 * When this flag is not set the terminal won't be automatically disconnected.
	 */
	public boolean isAutoDisconnect() {
		return autoDisconnect;
	}

	/**
	 * Setting to allow automatic shift management.
	 * When this flag is set the terminal will set the shift to open when logging in and close the shift
	 * when logging off.
	 * The used file is updated every time the terminal status is changing.
	 * When this flag is not set the terminal won't do any shift management.
	 */
	public boolean isAutoShiftManagement() {
		return autoShiftManagement;
	}

	/**
	 * Setting to enable the internal auto shutter management of the terminal class.
	 * When this flag is set the terminal will call the necessary shutter opening and closing
	 * functions automatically when a payment is installed or uninstalled.
	 * When this flag is not set the shutter opening/closing has to be managed by the application.
	 */
	public boolean isAutoShutterManagement() {
		return autoShutterManagement;
	}

	/**
	 * cardInsertionTimeout value that is used for initTransaction calls with TerminalSync
	 * When the card isn't inserted until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 * @return The card insertion timeout
	 */
	public int getCardInsertionTimeout() {
		return cardInsertionTimeout;
	}

	/**
	 * cardRemovalTimeout value that is used for initTransaction calls with TerminalSync
	 * When the card isn't removed until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 * @return The card removal timeout
	 */
	public int getCardRemovalTimeout() {
		return cardRemovalTimeout;
	}

	/**
	 * commitTimeout value that is used for Commit calls with TerminalSync
	 * When the commit doesn't finish until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 * @return The commit timeout
	 */
	public int getCommitTimeout() {
		return commitTimeout;
	}

	/**
	 * The Terminal will automatically configure a dcc support.
	 * It is defined if TerminalSettings tells so when the JSON getTerminalSettings command is executed.
	 * @return The dcc possibility
	 */
	public boolean isDcc() {
		return dcc;
	}

	/**
	 * The Terminal will automatically configure a partial approval support.
	 * It is defined if TerminalSettings tells so when the JSON getTerminalSettings command is executed.
	 * @return The partial approval possibility
	 */
	public boolean isPartialApproval() {
		return partialApproval;
	}

	/**
	 * The time out the Jade displays the receipt after a transaction.
	 * It is defined if TerminalSettings tells so when the JSON getTerminalSettings command is executed.
	 * @return The receipt time out
	 */
	public int getProceedTimeout() {
		return proceedTimeout;
	}

	/**
	 * This setting allows a card to be inserted via a swipe, even while the terminal is closed.
	 * @return allow setting
	 */
	public boolean isAllowClosedCardInsert() {
		return allowClosedCardInsert;
	}

	/**
	 * The Terminal will automatically configure a tip allowed support.
	 * It is defined if TerminalSettings tells so when the JSON getTerminalSettings command is executed.
	 * @return The tip allowed option: If tip is allowed for transactions - otherwise - this info is set to none.
	 */
	public boolean isTipAllowed() {
		return tipAllowed;
	}

	/**
	 * This flag can be used to enable a faster NTF.
	 * It will simplify the receipt sent to the terminal from the JSON API.
	 */
	public boolean isFastNtfMode() {
		return fastNtfMode;
	}

	/**
	 * Defines how late checkin has to be performed with brands that support it.
	 * @return Time pattern HHMM to set the closing time before day change
	 */
	public int getLateCheckinTimeout() {
		return lateCheckinTimeout;
	}

	/**
	 * Defines request repetition policy.
	 * This defines the behavior of TIM on a repetition case.
	 *
	 * When the terminal replies with a HostDoesntReplyRepetition error then the request is resend immediately.
	 * HostDoesntReplyRepetition is a special error which is just returned by the terminal when we have to expect
	 * that the brand host doesn't reply due to an error on the card or some other failure. This leads to
	 * many brands to take some special offline repetition handling action so we have to repeat the request
	 * once again with isRepetition set to true.
	 *
	 * In case of a communication failure the behavior depends on the <i>requestRepetition</i> value:
	 * <ul>
	 *   <li>
	 * 	    <i>REPETITION</i>: the command is repeated once. If it fails the terminal is set to
	 * 		ConnectionStatus.COMMUNICATION_FAILURE. No repetitions after this are performed.
	 *   </li>
	 *   <li>
	 * 		<i>NO_REPETITION</i>: the terminal is set to ConnectionStatus.COMMUNICATION_FAILURE and nothing
   	 *		else is performed.
   	 *	 </li>
	 *   <li>
  	 *		<i>OFFLINE_AND_REPETITION_ONLINE</i>: the command is repeated offline uismode.
	 * 		If this fails the terminal is set to ConnectionStatus.COMMUNICATION_FAILURE and nothing else
	 *		is performed.
	 *   </li>
	 *   <li>
  	 *	   <i>DOUBLE_REPETITION</i>: the command is repeated once. If this fails again  the command is repeated.
     *     If this fails the terminal is set to ConnectionStatus.COMMUNICATION_FAILURE and nothing else is performed<br />
	 *     @see com.velneria.timapi.calls.TerminalSync#initTransaction initTransaction
	 *   </li>
	 * </ul>
	 * <p>
	 * This property supports the following values: com.velneria.timapi.constants.RequestRepetition
	 *</p>
	 * @return Request repetition value
	 */
	public int getRequestRepetition() {
		return requestRepetition;
	}

	/**
	 * True - Argonaut will send keep alive messages to each running session
	 * The purpose of the keep alive functionality is to allow TIM to supervise the connection.
	 * In case of a Jade no response to a keep alive  the terminal is
	 * set to ConnectionStatus.COMMUNICATION_FAILURE.
	 * @return Boolean flag for keep alive
	 */
	public boolean isEnabledKeepAlive() {
		return enableKeepAlive;
	}


	/**
	 * @return TerminalId for Saferpay
	 */
	public String getSaferpayTerminalId() {
		return saferpayTerminalId;
	}

	/**
	 * @return Credentials for the Saferpay endpoint
	 */
	public String getSaferpayCredentials() {
		return saferpayCredentials;
	}

	/**
	 * @return Customer Id for Saferpay
	 */
	public String getSaferpayCustomerId() {
		return saferpayCustomerId;
	}

	/**
	 * Returns the url to do the saferpay request to.
	 */
	public String getSaferpayBaseUrl() {
		return saferpayBaseUrl;
	}

	/**
	 * Unlike getGuides(), this returns the held set itself rather than a copy.
	 */
	public Set<Integer> getEnabledHacks () {
		return enabledHacks;
	}

	/**
	 * Logging folder. This path should end with a backslash.
	 */
	private final String logDir;
	/**
	 * Terminal Id. Used to discover the Terminal over the network.
	*/
	private final String terminalId;
	/**
	 * Connection mode. Usually IP connection is used.
	 */
	private final ConnectionMode connectionMode;
	/**
	 * The IP address (or the DNS entry) of the terminal.
	 * If "auto" this means to detect the terminal in the local network.
	 */
	private final String connectionIPString;
	/**
	 * The IP port (0-65535) of the terminal.
	 * 0 means detect the terminal (in the local network).
	 */
	private final int connectionIPPort;
	/**
	 * Describes whether JSON or XML should be used.
	 * Usually all terminals support JSON.
	 */
	private final ProtocolType protocolType;
	/**
	 * With any request to the terminal you can set the UI guide.
	 * It describes what language, sounds and icons to use.
	 * First guide is the standard guide to be used.
	 */
	private final EnumSet<Guides> guides;
	/**
	 * The Manufacturer flags.
 	 * Used when initializing the terminal to send protocol specific initialization data.
	 * When TIM is connecting to a new terminal with a different protocol type those data is
	 * initialized to the default values for that protocol type.
	 */
	private final int manufacturerFlags;
	/**
	 * A string that identifies this integration to JADE.
	 */
	private final String integratorId;
	/**
	 * Setting to allow automatic connection.
	 * When this is set a connection to an unconnected terminal that is configured is made automatically.
	 */
	private final boolean autoConnect;

	/**
	 * Setting to allow automatic login of terminal.
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 * LoggedIn or LoginFailed.
	 * If that test is true a login is triggered.
	 * In the case the result of the login is a success the status will change to
	 *	LoggedIn.
	 * In the case the result is Cancelled (error) the status will change to
	 *	LoginFailed.
	 * When this flag is not set  the terminal won't be automatically logged in.
	*/
	private final boolean autoLogin;
	/**
	 * Loads brand names from the JADE.
	 * When Calling connect brands are fetched
	 * from JADE and stored in the file "LOCALAPPDATA/SIX/TIM/ctranslationtable.bin".
	 * When the class is construct a file with the default brands is created as long as no connection
	 * to a JADE is established.
	 * There must be write access for the imported file.
	 * When no write access is given a FileNotFoundException is thrown when
	 * connecting (trying to write the brands to the local ctranslationtable.bin).
	 * The ctranslationtable is filled with default values. Then if fetchBrands is set to true
	 * they will be overwritten with the brands from JADE.
	 * (In order to be compatible with TimApi1.x behavior: false by default)
	 */
	private final boolean fetchBrands;
	/**
	 * Setting to allow automatic activation of terminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 *	CONNECTED, SHIFT_OPEN or SHIFT_OPEN_ERROR
	 * If that test is true a login is triggered.
	 * In the case the result of the activation is a success the status will change to
	 *	CONNECTED, SHIFT_OPEN or SHIFT_OPEN_ERROR.
	 * In the case the result is Cancelled (error) the status will change to
	 *	SHIFT_OPEN_ERROR.
	 * When this flag is not set  the terminal won't be automatically activated.
	 */
	private final boolean autoActivate;
	/**
	 * Setting to allow automatic commits of transaction that have been done with ResultCode.Success.
	 */
	private final boolean autoCommit;
	/**
	 * Setting to allow automatic deactivation of terminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is not
	 * CONNECTED
	 * If that test is true a logout is triggered.
	 * In the case the result of the deactivateShift is a success the status will change to
	 * CONNECTED
	 */
	private final boolean autoDeactivate;
	/**
	 * Setting to allow automatic logout of terminal.
	 * This flag is only used by the TIM when using TimTerminal.
	 * When this flag is set the function is performed as follows:
	 * each time the getTerminal is being executed
	 * the TIM looks whether the found terminal's status is
	 * LoggedIn .
	 * If that test is true a logout is triggered.
	 * In the case the result of the hardwareInfo is a success the status will change to
	 * LoginOnLinux , UpdateRequired or
	 * LoggedOut, depending on the contents of the hardware info response.
	 * In the case the result of the hardwareInfo is Cancelled (error) the status will change to
	 * LoggedOut .
	 */
	private final boolean autoLogout;
	/**
	 * Setting to allow automatic disconnect of terminal.
	 * When this flag is set the function is performed as follows:
	 * each time a Terminal has been notified bei the PayPortsChanged BroadcastMessage (VendorType from 0-9 (including)) to be
	 * not  Disconnected, ConnectLost others.
	 * <p> If this flag is <i>not</i> set the terminal won't be automatically disconnected.</p>
	 */
	private final boolean autoDisconnect;
	/**
	 * Setting to allow automatic shift management.
	 * When this flag is set the terminal will set the shift to open when logging in and close the shift
	 * when logging off.
	 * The used file is updated every time the terminal status is changing.
	 * When this flag is not set the terminal won't do any shift management.
	 */
	private final boolean autoShiftManagement;
	/**
	 * Setting to enable the internal auto shutter management of the terminal class.
	 * When this flag is set the terminal will call the necessary shutter opening and closing
	 * functions automatically when a payment is installed or uninstalled.
	 * When this flag is not set the shutter opening/closing has to be managed by the application.
	 */
	private final boolean autoShutterManagement;
	/**
	 * cardInsertionTimeout value that is used for initTransaction calls with TerminalSync::initTransaction
	 * When the card isn't inserted until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 */
	private final int cardInsertionTimeout;
	/**
	 * cardRemovalTimeout value that is used for initTransaction calls with TerminalSync::initTransaction
	 * When the card isn't removed until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 */
	private final int cardRemovalTimeout;
	/**
	 * commitTimeout value that is used for Commit calls with TerminalSync::Commit
	 * When the commit doesn't finish until this time is up a Timeout exception will be thrown by initTransaction.
	 * Value of -1 disables this timeout. Use value of 0 for a default timeout from the Jade.
	 */
	private final int commitTimeout;
	/**
	 * Defines how dcc will me handled.
	 * After executing GetTerminalSettings if:
	 * <ul>
	 *	<li> This property is true, then DCC is enabled.</li>
	 *	<li> The DCC property value is false, then DCC is disabled.</li>
	 * </ul>
	 */
	private final boolean dcc;
	/**
	 * Defines how partial approval will me handled.
	 * After executing GetTerminalSettings if:
	 * <ul>
	 *	<li>The partialApproval property is true then the Terminal will automatically configure a partialApproval support.</li>
	 *	<li>The partialApproval property is false then the Terminal will automatically disables auto configuration support.</li>
	 * </ul>
	 */
	private final boolean partialApproval;
	/**
	 * Defines the time out the Jade displays the receipt after a transaction.
	 * After executing GetTerminalSettings if:See setDefaults.
	 */
	private final int proceedTimeout;

	/**
	 * Defines the default setting if a transaction is tips allowed.
	 */
	private final boolean tipAllowed;
	/**
	 * This flag can be used to enable a faster NTF.
	 * It will simplify the receipt sent to the terminal from the JSON API.
	 */
	private boolean fastNtfMode;
	/**
	 * Defines how late checkin has to be performed with brands that support it.
	 * Time pattern HHMM for setting the closing time before day change.
	 */

	private int lateCheckinTimeout;


	/**
	 * Defines request repetition policy.
	 * This defines the behavior of TIM on a repetition case.
	 * This property supports the following values: RequestRepetition
	 * By now  the RequestRepetiton.OFFLINE_AND_REPETITION_ONLINE value is only supported.
	 */
	private final int requestRepetition;
	/**
	 * If the keep alive flag is set TIM will send keep alive messages to each
	 * running terminal session.
	 * The purpose of the keep alive functionality is to allow TIM to supervise the connection.
	 * By now the keep alive  functionality supports only the Jade.
	 * In case of a Jade no response to a keep alive  the terminal is
	 * set to ConnectionStatus.COMMUNICATION_FAILURE.
	 */
	private final boolean enableKeepAlive;
	/**
	 * TerminalId for saferpay.
	 */
	private final String saferpayTerminalId;

	/**
	 * Credentials for saferpay.
	 */
	private final String saferpayCredentials;

	/**
	 * CustomerId for saferpay.
	 */
	private final String saferpayCustomerId;

	/**
	 * baseUrL for saferpay.
	 */
	private final String saferpayBaseUrl;

	/**
	 * Filled only in the constructor from a copy of the source's set; toString() leaves it out
	 * when it is empty.
	 */
	private final Set<Integer> enabledHacks;

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append( getClass().getCanonicalName() );

		result.append( "(logDir='" ).append( logDir ).append( '\'' );
		result.append( " logRetainFileCount=" ).append( logRetainFileCount );
		result.append( " logFileCountPerArchive=" ).append( logFileCountPerArchive );
		result.append( " logRetainArchiveCount=" ).append( logRetainArchiveCount );
		result.append( " terminalId='" ).append( terminalId ).append( '\'' );
		result.append( " connectionMode=" ).append( connectionMode );
		result.append( " connectionIPString='" ).append( connectionIPString ).append( '\'' );
		result.append( " connectionIPPort=" ).append( connectionIPPort );
		result.append( " broadcastInterface=" ).append( broadcastInterface );
		result.append( " protocolType=" ).append( protocolType );
		// logDir is written a second time here, so it shows up twice in the output.
		result.append( " logDir='" ).append( logDir ).append( '\'' );
		result.append( " fetchBrands=" ).append( fetchBrands );
		result.append( " autoCommit=" ).append( autoCommit );
		result.append( " autoShiftManagement=" ).append( autoShiftManagement );
		result.append( " autoShutterManagement=" ).append( autoShutterManagement );
		result.append( " cardInsertionTimeout=" ).append( cardInsertionTimeout );
		result.append( " cardRemovalTimeout=" ).append( cardRemovalTimeout );
		result.append( " commitTimeout=" ).append( commitTimeout );
		result.append( " dcc=" ).append( dcc );
		result.append( " partialApproval=" ).append( partialApproval );
		result.append( " proceedTimeout=" ).append( proceedTimeout );
		result.append( " allowClosedCardInsert=" ).append( allowClosedCardInsert );
		result.append( " tipAllowed=" ).append( tipAllowed );
		result.append( " fastNtfMode=" ).append( fastNtfMode );
		result.append( " lateCheckinTimeout=" ).append( lateCheckinTimeout );
		result.append( " requestRepetition=" ).append( requestRepetition );
		result.append( " enableKeepAlive=" ).append( enableKeepAlive );
		// Only the credentials are masked in this output; the terminal id, customer id and base
		// URL are written as they are.
		result.append( " saferpayTerminalId=" ).append( saferpayTerminalId );
		// credentials are masked so they do not end up in logs
		result.append( " saferpayCredentials=" ).append( saferpayCredentials == null ? null : "***" );
		result.append( " saferpayCustomerId=" ).append( saferpayCustomerId );
		result.append( " saferpayBaseUrl=" ).append( saferpayBaseUrl );
		// An empty set is left out entirely, so " hacks=" shows up only when at least one value is
		// present.
		if( !enabledHacks.isEmpty() ) {
			result.append( " hacks=" ).append( enabledHacks );
		}
		result.append( ")" );

		return result.toString();
	}
}
