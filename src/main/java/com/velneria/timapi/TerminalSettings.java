package com.velneria.timapi;

import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.ProtocolType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class allows to configure the behavior of the TIM-API.
 */
public class TerminalSettings {
    /*
     * static log configs
	 */
    private String logDir = "";
    private int logRetainFileCount = 7;
    private int logFileCountPerArchive = 30;
    private int logRetainArchiveCount = 3;
    /*
     * Static connection configs
	 */
    private String terminalId = "";
    private ConnectionMode connectionMode = ConnectionMode.BROADCAST;
    private String connectionIPString = "";
    private int connectionIPPort = 7784;
    private String broadcastInterface = "";
    private ProtocolType protocolType = ProtocolType.SIXML;
    /*
     * option configs
     */
    private String integratorId = "0";
    /**
     * The default contains RETAIL, matching the rule that setGuides enforces for every later
     * value.
     */
    private EnumSet<Guides> guides = EnumSet.of(Guides.RETAIL);
    private int manufacturerFlags = 0;
    private boolean autoConnect = false;
    private boolean autoLogin = false;
    private boolean fetchBrands = false;
    private boolean autoActivate = false;
    /**
     * Null means not set, as distinct from an explicit true or false. The "AutoCommit" config key
     * also yields null for unrecognized values.
     */
    private Boolean autoCommit = null;
    private boolean autoDeactivate = false;
    private boolean autoLogout = false;
    private boolean autoDisconnect = false;
    private boolean autoShiftManagement = true;
    private boolean autoShutterManagement = true;
    private int cardInsertionTimeout = 60;
    private int cardRemovalTimeout = 60;
    private int commitTimeout = 60;
    private boolean dcc = true;
    private boolean partialApproval = false;
    private int proceedTimeout = 60;
    private boolean allowClosedCardInsert = false;
    private boolean tipAllowed = true;
    private boolean fastNtfMode = false;
    private int lateCheckinTimeout = 0;
    private int requestRepetition = 0;
    private boolean enableKeepAlive = true;
    private String saferpayTerminalId = null;
    private String saferpayCredentials = null;
    private String saferpayCustomerId = null;
    private String saferpayBaseUrl = "https://www.saferpay.com/api";
    /**
     * Filled only from the "_EnableHacks_" config key, as a set of integers.
     */
    private Set<Integer> enabledHacks = new HashSet<>();

    // Constructors

    /**
     * Constructor to get the Configurations from the "global" section of the TimApi.cfg.
     */
    public TerminalSettings() {
        Map<String, Map<String, String>> configs;

        // The name is relative, so the file is looked up in the process working directory. If the
        // file is missing or unreadable, all defaults apply.
        configs = loadConfigFile("TimApi.cfg");
        Map<String, String> config = configs.get("global");

        // Without a "global" section, the defaults stay as they are.
        if (config != null) {
            applyLoadedConfig(config);
        }
    }

    /**
     * Constructor to get the Configurations from a custom section of the TimApi.cfg.
     *
     * @param currencyName name of the section to load.<br>
     *                     Falls back to the "global" section if that section does not exist.
     */
    public TerminalSettings(String currencyName) {
        Map<String, Map<String, String>> configs = loadConfigFile("TimApi.cfg");

        // A null name simply finds nothing here, because section names parsed from the file are
        // never null, so the lookup falls back to "global".
        Map<String, String> config = configs.get(currencyName);
        // This fallback also covers a section that exists in the file but has no valid entries.
        if (config == null) {
            config = configs.get("global");
        }

        if (config != null) {
            applyLoadedConfig(config);
        }
    }

    /**
     * Constructor to get the Configurations from the "global" section read from a Reader.
     *
     * @param tispConfigFile Reader for the Configurations
     */
    public TerminalSettings(InputStreamReader tispConfigFile) {
        // The loader closes the given reader, so it cannot be reused afterwards.
        Map<String, Map<String, String>> configs = loadConfigFile(tispConfigFile);
        Map<String, String> config = configs.get("global");
        if (config != null) {
            applyLoadedConfig(config);
        }
    }

    /**
     * Constructor to get the Configurations from a custom section read from a Reader.<br>
     * Allows to store many TerminalSettings in one file
     *
     * @param currencyName   name of the section to load.<br>
     *                       Shall be equal to the section name inside the file.<br>
     *                       Falls back to the "global" section if that section does not exist.
     * @param tispConfigFile Reader for the TerminalSettings
     */
    public TerminalSettings(InputStreamReader tispConfigFile, String currencyName) {
        // The loader closes the given reader, so it cannot be reused afterwards.
        Map<String, Map<String, String>> configs = loadConfigFile(tispConfigFile);
        Map<String, String> config = configs.get(currencyName);

        if (config == null) {
            config = configs.get("global");
        }

        if (config != null) {
            applyLoadedConfig(config);
        }
    }

    /**
     * Copy Constructor.<br>
     * Creates new TerminalSettings with the same values as the param-TerminalSettings-object.
     *
     * @param terminalSettings Object to copy the values from.
     */
    public TerminalSettings(TerminalSettings terminalSettings) {
        logDir = terminalSettings.logDir;
        logRetainFileCount = terminalSettings.logRetainFileCount;
        logFileCountPerArchive = terminalSettings.logFileCountPerArchive;
        logRetainArchiveCount = terminalSettings.logRetainArchiveCount;

        terminalId = terminalSettings.terminalId;
        connectionMode = terminalSettings.connectionMode;
        connectionIPString = terminalSettings.connectionIPString;
        connectionIPPort = terminalSettings.connectionIPPort;
        broadcastInterface = terminalSettings.broadcastInterface;
        protocolType = terminalSettings.protocolType;

        integratorId = terminalSettings.integratorId;
        // The guides set is shared with the source object rather than copied. This holds only
        // while this class never modifies guides in place: setGuides always assigns a fresh copy
        // and getGuides hands out a copy.
        guides = terminalSettings.guides;
        manufacturerFlags = terminalSettings.manufacturerFlags;
        autoConnect = terminalSettings.autoConnect;
        autoLogin = terminalSettings.autoLogin;
        fetchBrands = terminalSettings.fetchBrands;
        autoActivate = terminalSettings.autoActivate;
        autoCommit = terminalSettings.autoCommit;
        autoDeactivate = terminalSettings.autoDeactivate;
        autoLogout = terminalSettings.autoLogout;
        autoDisconnect = terminalSettings.autoDisconnect;
        autoShiftManagement = terminalSettings.autoShiftManagement;
        autoShutterManagement = terminalSettings.autoShutterManagement;
        cardInsertionTimeout = terminalSettings.cardInsertionTimeout;
        cardRemovalTimeout = terminalSettings.cardRemovalTimeout;
        commitTimeout = terminalSettings.commitTimeout;
        dcc = terminalSettings.dcc;
        partialApproval = terminalSettings.partialApproval;
        proceedTimeout = terminalSettings.proceedTimeout;
        allowClosedCardInsert = terminalSettings.allowClosedCardInsert;
        tipAllowed = terminalSettings.tipAllowed;
        fastNtfMode = terminalSettings.fastNtfMode;
        lateCheckinTimeout = terminalSettings.lateCheckinTimeout;
        requestRepetition = terminalSettings.requestRepetition;
        enableKeepAlive = terminalSettings.enableKeepAlive;

        saferpayTerminalId = terminalSettings.saferpayTerminalId;
        saferpayCredentials = terminalSettings.saferpayCredentials;
        saferpayCustomerId = terminalSettings.saferpayCustomerId;
        saferpayBaseUrl = terminalSettings.saferpayBaseUrl;

        // The set gets its own copy because getEnabledHacks exposes the live set. Sharing it would
        // let a change made through one object show up in the other.
        enabledHacks = new HashSet<>(terminalSettings.enabledHacks);
    }

    // Getters and Setters

    /**
     * @return The currently set path for the TIM-API logs.
     */
    public String getLogDir() {
        return logDir;
    }

    /**
     * Set the directory where TIM-API will write its logs. The default is the empty string.
     *
     * @param logDir path of the log destination.
     */
    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    /**
     * See also {@link #setLogFileCountPerArchive(int)} and {@link #setLogRetainArchiveCount(int)}.
     *
     * @return The number of log files that shall be retained.
     */
    public int getLogRetainFileCount() {
        return logRetainFileCount;
    }

    /**
     * Sets the number of log files that shall be retained.
     *
     * @throws IllegalArgumentException if a negative value is given
     */
    public void setLogRetainFileCount(int logRetainFileCount) {
        if (logRetainFileCount < 0) {
            throw new IllegalArgumentException();
        }

        this.logRetainFileCount = logRetainFileCount;
    }

    /**
     * @return The number of log files per archive.
     */
    public int getLogFileCountPerArchive() {
        return logFileCountPerArchive;
    }

    /**
     * Sets the number of log files per archive.
     *
     * @throws IllegalArgumentException if set to negative value.
     */
    public void setLogFileCountPerArchive(int logFileCountPerArchive) {
        if (logFileCountPerArchive < 0) {
            throw new IllegalArgumentException();
        }

        this.logFileCountPerArchive = logFileCountPerArchive;
    }

    /**
     * See also {@link #setLogFileCountPerArchive(int)}
     *
     * @return the number of archives to preserve.
     */
    public int getLogRetainArchiveCount() {
        return logRetainArchiveCount;
    }

    /**
     * Sets the number of archives to preserve.
     *
     * @throws IllegalArgumentException if a negative value is given
     */
    public void setLogRetainArchiveCount(int logRetainArchiveCount) {
        if (logRetainArchiveCount < 0) {
            throw new IllegalArgumentException();
        }

        this.logRetainArchiveCount = logRetainArchiveCount;
    }

    /**
     * @return the terminalId of this Terminalconfiguration.
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Sets the terminalId for this Terminalconfiguration.
     *
     * @param terminalId is the identifier of the terminal.
     */
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * @return the value if it's set to Broadcast (standard) or via static IP-Adress
     */
    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    /**
     * Sets the mode how the TIM-API will connect to the Terminal.
     */
    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    /**
     * @return the static IP-Adress that is saved in this Object.
     */
    public String getConnectionIPString() {
        return connectionIPString;
    }

    /**
     * Sets the IP-Adress that the TIM-API connects to.
     *
     * @param connectionIPString is the IP-Address of the terminal.
     */
    public void setConnectionIPString(String connectionIPString) {
        this.connectionIPString = connectionIPString;
    }

    /**
     * @return the IP-Port used for the connection. (7784 is default)
     */
    public int getConnectionIPPort() {
        return connectionIPPort;
    }

    /**
     * Sets the IP-Port used for the connection.
     */
    public void setConnectionIPPort(int connectionIPPort) {
        // There is no range check here. A "ConnectionIPPort" value from the file is stored as
        // parsed.
        this.connectionIPPort = connectionIPPort;
    }

    /**
     * @return the Name of the Interface used for broadcasts.
     */
    public String getBroadcastInterface() {
        return broadcastInterface;
    }

    /**
     * Sets the Name of the Interface used for broadcasts.
     */
    public void setBroadcastInterface(String broadcastInterface) {
        this.broadcastInterface = broadcastInterface;
    }

    /**
     * @return the used protocol type
     */
    public ProtocolType getProtocolType() {
        return protocolType;
    }

    /**
     * Sets the used protocol type.
     */
    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * @return the integratorId
     */
    public String getIntegratorId() {
        return integratorId;
    }

    /**
     * Sets the integratorId.
     */
    public void setIntegratorId(String integratorId) {
        this.integratorId = integratorId;
    }

    /**
     * @return the guides and transactionTypes that this terminal shall use
     */
    public EnumSet<Guides> getGuides() {
        // A copy is returned so callers cannot remove RETAIL behind setGuides' check.
        return EnumSet.copyOf(guides);
    }

    /**
     * Sets the guides and transaction types which could be used by the TIM-API.
     *
     * @throws IllegalArgumentException if the {@link Guides#RETAIL} is not in the given set
     */
    public void setGuides(EnumSet<Guides> guides) {
        // A null argument fails here with NullPointerException. An empty set is rejected, because
        // RETAIL must always be present.
        if (!guides.contains(Guides.RETAIL)) {
            throw new IllegalArgumentException();
        }
        // The set is copied so later changes to the caller's set cannot drop RETAIL.
        this.guides = EnumSet.copyOf(guides);
    }

    /**
     * @return the manufacturer flags
     */
    public int getManufacturerFlags() {
        return manufacturerFlags;
    }

    /**
     * Sets the manufacturer flags.
     */
    public void setManufacturerFlags(int manufacturerFlags) {
        this.manufacturerFlags = manufacturerFlags;
    }

    /**
     * These package-private auto flags cannot be set from a config file and are not printed by
     * toString. The copy constructor does carry them over.
     */
    boolean isAutoConnect() {
        return autoConnect;
    }

    void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    boolean isAutoLogin() {
        return autoLogin;
    }

    void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isFetchBrands() {
        return fetchBrands;
    }

    public void setFetchBrands(boolean fetchBrands) {
        this.fetchBrands = fetchBrands;
    }

    boolean isAutoActivate() {
        return autoActivate;
    }

    void setAutoActivate(boolean autoActivate) {
        this.autoActivate = autoActivate;
    }

    /**
     * This may return null. Unboxing the result into a boolean without a check throws
     * NullPointerException.
     */
    public Boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(Boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    boolean isAutoDeactivate() {
        return autoDeactivate;
    }

    void setAutoDeactivate(boolean autoDeactivate) {
        this.autoDeactivate = autoDeactivate;
    }

    boolean isAutoLogout() {
        return autoLogout;
    }

    void setAutoLogout(boolean autoLogout) {
        this.autoLogout = autoLogout;
    }

    boolean isAutoDisconnect() {
        return autoDisconnect;
    }

    void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }

    public boolean isAutoShiftManagement() {
        return autoShiftManagement;
    }

    public void setAutoShiftManagement(boolean autoShiftManagement) {
        this.autoShiftManagement = autoShiftManagement;
    }

    public boolean isAutoShutterManagement() {
        return autoShutterManagement;
    }

    public void setAutoShutterManagement(boolean autoShutterManagement) {
        this.autoShutterManagement = autoShutterManagement;
    }

    /**
     * @return the card insertion timeout (60 by default).
     */
    public int getCardInsertionTimeout() {
        return cardInsertionTimeout;
    }

    /**
     * Sets the card insertion timeout.
     *
     * @throws IllegalArgumentException if a negative value is given
     */
    public void setCardInsertionTimeout(int cardInsertionTimeout) {
        // Zero is accepted here, while the removal, commit and proceed timeouts require at least
        // 1.
        if (cardInsertionTimeout < 0) {
            throw new IllegalArgumentException();
        }

        this.cardInsertionTimeout = cardInsertionTimeout;
    }

    /**
     * @return the card removal timeout (60 by default).
     */
    public int getCardRemovalTimeout() {
        return cardRemovalTimeout;
    }

    /**
     * Sets the card removal timeout. The value must be at least 1.
     *
     * @throws IllegalArgumentException if 0 or a negative parameter value is given
     */
    public void setCardRemovalTimeout(int cardRemovalTimeout) {
        if (cardRemovalTimeout < 1) {
            throw new IllegalArgumentException();
        }

        this.cardRemovalTimeout = cardRemovalTimeout;
    }

    /**
     * @return the commit timeout. Default is 60.
     */
    public int getCommitTimeout() {
        return commitTimeout;
    }

    /**
     * Sets the commit timeout. The value must be at least 1.
     *
     * @throws IllegalArgumentException if 0 or a negative value is given
     */
    public void setCommitTimeout(int commitTimeout) {
        if (commitTimeout < 1) {
            throw new IllegalArgumentException();
        }

        this.commitTimeout = commitTimeout;
    }

    /**
     * @return true if the dcc support is enabled.
     */
    public boolean isDcc() {
        return dcc;
    }

    /**
     * If set to true the TIM-API will support DCC.
     */
    public void setDcc(boolean dcc) {
        this.dcc = dcc;
    }

    /**
     * @return true if partial approval is enabled
     */
    public boolean isPartialApproval() {
        return partialApproval;
    }

    /**
     * Enables the partial approval feature
     */
    public void setPartialApproval(boolean partialApproval) {
        this.partialApproval = partialApproval;
    }

    /**
     * @return the proceed timeout (60 by default).
     */
    public int getProceedTimeout() {
        return proceedTimeout;
    }

    /**
     * Sets the proceed timeout. The value must be at least 1.
     *
     * @throws IllegalArgumentException if the 0 or a negative value is assigned.
     */
    public void setProceedTimeout(int proceedTimeout) {
        if (proceedTimeout < 1) {
            throw new IllegalArgumentException();
        }

        this.proceedTimeout = proceedTimeout;
    }

    /**
     * @return true if the <b>closed card presentation</b> feature is enabled.
     */
    public boolean isAllowClosedCardInsert() {
        return allowClosedCardInsert;
    }

    /**
     * @param allowClosedCardInsert If set to true, the <b>closed card presentation</b> feature is enabled.
     */
    public void setAllowClosedCardInsert(boolean allowClosedCardInsert) {
        this.allowClosedCardInsert = allowClosedCardInsert;
    }

    public boolean isTipAllowed() {
        return tipAllowed;
    }

    public void setTipAllowed(boolean tipAllowed) {
        this.tipAllowed = tipAllowed;
    }

    /**
     * @return true if the <b>fast NTF mode</b> is enabled.
     */
    public boolean isFastNtfMode() {
        return fastNtfMode;
    }

    /**
     * Enables the <b>fast NTF mode</b>.
     */
    public void setFastNtfMode(boolean fastNtfMode) {
        this.fastNtfMode = fastNtfMode;
    }

    /**
     * @return the timeout related with <b>late check-in</b>.
     */
    public int getLateCheckinTimeout() {
        return lateCheckinTimeout;
    }

    /**
     * Sets the timeout related with <b>late check-in</b>.
     */
    public void setLateCheckinTimeout(int lateCheckinTimeout) {
        // There is no range check here, unlike the other timeouts, so negative values are kept.
        this.lateCheckinTimeout = lateCheckinTimeout;
    }

    public int getRequestRepetition() {
        return requestRepetition;
    }

    public void setRequestRepetition(int requestRepetition) {
        // Zero is accepted; only negative values are rejected.
        if (requestRepetition < 0) {
            throw new IllegalArgumentException();
        }

        this.requestRepetition = requestRepetition;
    }

    public boolean isEnabledKeepAlive() {
        return enableKeepAlive;
    }

    public void setEnableKeepAlive(boolean enableKeepAlive) {
        this.enableKeepAlive = enableKeepAlive;
    }

    public String getSaferpayTerminalId() {
        return saferpayTerminalId;
    }

    public void setSaferpayTerminalId(String saferpayTerminalId) {
        this.saferpayTerminalId = saferpayTerminalId;
    }

    public String getSaferpayCredentials() {
        return saferpayCredentials;
    }

    public void setSaferpayCredentials(String saferpayCredentials) {
        this.saferpayCredentials = saferpayCredentials;
    }

    public String getSaferpayCustomerId() {
        return saferpayCustomerId;
    }

    public void setSaferpayCustomerId(String saferpayCustomerId) {
        this.saferpayCustomerId = saferpayCustomerId;
    }

    public String getSaferpayBaseUrl() {
        return saferpayBaseUrl;
    }

    public void setSaferpayBaseUrl(String saferpayBaseUrl) {
        this.saferpayBaseUrl = saferpayBaseUrl;
    }

    /**
     * This returns the live set, not a copy, so callers that add or remove entries change this
     * object directly.
     */
    Set<Integer> getEnabledHacks() {
        return enabledHacks;
    }

    // Loading Configurations

    /**
     * Loads the Configurations from a file with the given filepath.
     *
     * @param name filepath to the Configurations.
     * @return A parsed _HashMap_ with all entries, empty if the file is missing or can't be read.
     */
    private Map<String, Map<String, String>> loadConfigFile(String name) {
        File cfg = new File(name);
        // A missing path or a directory yields an empty map without an error.
        if (!cfg.exists() || cfg.isDirectory()) {
            return new HashMap<>();
        }

        FileReader reader;
        try {
            // FileReader decodes with the platform default charset. The reader is closed by the
            // overload it is passed to.
            reader = new FileReader(name);
            return loadConfigFile(reader);
        } catch (Exception e) {
            // Failures are only printed. The caller gets an empty map and keeps the default
            // settings.
            e.printStackTrace();
        }

        return new HashMap<>();
    }

    /**
     * Loads the Configurations from the given InputStreamReader.<br>
     * Lines starting with '#' are ignored, "[name]" starts a section and "key=value" adds an entry to the current section.
     *
     * @param eStream InputStreamReader to the Configurations.
     * @return A parsed _HashMap_ with all entries per section.
     */
    private Map<String, Map<String, String>> loadConfigFile(InputStreamReader eStream) {
        BufferedReader reader = null;
        // The section name ends at the first ']', and only whitespace may follow it. "  [CHF] "
        // gives "CHF". "[a]b" is not a header and is treated as a possible entry.
        Pattern section = Pattern.compile("\\s*\\[([^]]*)\\]\\s*");
        // The key is everything before the first '=', and the value is the rest, so it may contain
        // more '=' signs. For example, "Key = a=b" gives "Key" and "a=b". A line without '=' is
        // skipped. A line like "=x" yields an empty key, which is rejected later as unknown.
        Pattern entry = Pattern.compile("\\s*([^=]*)=(.*)");
        Map<String, Map<String, String>> entries = new HashMap<>();

        try {
            reader = new BufferedReader(eStream);

            String line;
            // Entries before the first section header have no section and are dropped.
            String sectionName = null;
            while ((line = reader.readLine()) != null) {
                // Only a '#' in the first column marks a comment. An indented "#k=v" line goes on
                // to the patterns and can become an entry.
                if (line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }

                Matcher m = section.matcher(line);
                if (m.matches()) {
                    // A repeated header resumes the same section. Its entries merge, and a later
                    // duplicate key overwrites the earlier one.
                    sectionName = m.group(1).trim();
                } else if (sectionName != null) {
                    m = entry.matcher(line);
                    if (m.matches()) {
                        // A section map is created only on its first entry. A header with no valid
                        // entries therefore leaves no section, and callers fall back to "global".
                        Map<String, String> eSection = entries.get(sectionName);
                        if (eSection == null) {
                            eSection = new HashMap<>();
                            entries.put(sectionName, eSection);
                        }

                        eSection.put(m.group(1).trim(), m.group(2).trim());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

            // On any read error, everything parsed so far is discarded. The caller then sees the
            // same empty map as for a missing file, so all settings stay at their defaults.
            return new HashMap<>();
        } finally {
            if (reader != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped reader, so the caller's
                    // stream is closed after loading.
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }

        return entries;
    }

    /**
     * Writes the read and parsed data (a Map) into this object.
     *
     * @param cfg contains all Configurations.
     * @throws IllegalArgumentException on unknown keys or values.
     */
    private void applyLoadedConfig(Map<String, String> cfg) {
        // HashMap iteration order is unspecified, so the order in which entries are applied is not
        // the order in the file. The first invalid key or value throws out of the constructor, and
        // no object is returned.
        for (Map.Entry<String, String> entry : cfg.entrySet()) {
            switch (entry.getKey()) {
                case "LogDir":
                    setLogDir(entry.getValue());
                    break;
                case "LogRetainFileCount":
                    // A value that is not a number makes Integer.parseInt throw
                    // NumberFormatException. That is a subclass of IllegalArgumentException, so it
                    // fits the documented throw.
                    setLogRetainFileCount(Integer.parseInt(entry.getValue()));
                    break;
                case "LogFileCountPerArchive":
                    setLogFileCountPerArchive(Integer.parseInt(entry.getValue()));
                    break;
                case "LogRetainArchiveCount":
                    setLogRetainArchiveCount(Integer.parseInt(entry.getValue()));
                    break;
                case "TerminalId":
                    setTerminalId(entry.getValue());
                    break;
                case "ConnectionMode":
                    // The match is exact and case-sensitive, so "broadcast" throws.
                    switch (entry.getValue()) {
                        case "Broadcast":
                            setConnectionMode(ConnectionMode.BROADCAST);
                            break;
                        case "OnFixIP":
                            setConnectionMode(ConnectionMode.ON_FIX_IP);
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown value '" + entry.getValue() + "'");
                    }
                    break;
                case "ConnectionIPString":
                    setConnectionIPString(entry.getValue());
                    break;
                case "ConnectionIPPort":
                    setConnectionIPPort(Integer.parseInt(entry.getValue()));
                    break;
                case "BroadcastInterface":
                    setBroadcastInterface(entry.getValue());
                    break;
                case "ProtocolType":
                    // "SIXMLTCP" is the only accepted spelling in the file, even though it maps to
                    // ProtocolType.SIXML.
                    switch (entry.getValue()) {
                        case "SIXMLTCP":
                            setProtocolType(ProtocolType.SIXML);
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown value '" + entry.getValue() + "'");
                    }
                    break;
                case "AutoCommit":
                    // AutoCommit is tri-state. "On"/"Yes" gives true, "Off"/"No" gives false, and
                    // any other value, such as "Auto", leaves it null.
                    if (entry.getValue().equals("On") || entry.getValue().equals("Yes")) {
                        setAutoCommit(true);
                    } else if (entry.getValue().equals("Off") || entry.getValue().equals("No")) {
                        setAutoCommit(false);
                    } else {
                        setAutoCommit(null);
                    }
                    break;
                case "AutoShiftManagement":
                    // Only the exact strings "On" and "Yes" mean true. Anything else, including
                    // "on", "true" or "1", sets false instead of being rejected.
                    setAutoShiftManagement(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "AutoShutterManagement":
                    setAutoShutterManagement(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "CardInsertionTimeout":
                    setCardInsertionTimeout(Integer.parseInt(entry.getValue()));
                    break;
                case "CardRemovalTimeout":
                    setCardRemovalTimeout(Integer.parseInt(entry.getValue()));
                    break;
                case "CommitTimeout":
                    setCommitTimeout(Integer.parseInt(entry.getValue()));
                    break;
                case "PartialApproval":
                    setPartialApproval(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "ProceedTimeout":
                    setProceedTimeout(Integer.parseInt(entry.getValue()));
                    break;
                case "Dcc":
                    setDcc(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "AllowClosedCardInsert":
                    setAllowClosedCardInsert(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "TipAllowed":
                    setTipAllowed(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "FastNtfMode":
                    setFastNtfMode(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "FetchBrands":
                    setFetchBrands(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "LateCheckinTimeout":
                    setLateCheckinTimeout(Integer.parseInt(entry.getValue()));
                    break;
                case "RequestRepetition":
                    setRequestRepetition(Integer.parseInt(entry.getValue()));
                    break;
                case "EnableKeepAlive":
                    setEnableKeepAlive(entry.getValue().equals("On") || entry.getValue().equals("Yes"));
                    break;
                case "SaferpayTerminalId":
                    setSaferpayTerminalId(entry.getValue());
                    break;
                case "SaferpayCredentials":
                    setSaferpayCredentials(entry.getValue());
                    break;
                case "SaferpayCustomerId":
                    setSaferpayCustomerId(entry.getValue());
                    break;
                case "SaferpayBaseUrl":
                    setSaferpayBaseUrl(entry.getValue());
                    break;
                case "_EnableHacks_":
                    // The loaded list replaces any earlier set instead of adding to it. For
                    // example, "1, 3" gives {1, 3}. An empty value splits into one empty string,
                    // which fails to parse and throws.
                    enabledHacks = new HashSet<>();

                    for (String str : entry.getValue().split(",")) {
                        enabledHacks.add(Integer.parseInt(str.trim()));
                    }
                    break;
                default:
                    // Keys are matched case-sensitively. Any key not listed above ends up here,
                    // including names for fields that have no case, such as the integrator id,
                    // guides or manufacturer flags.
                    throw new IllegalArgumentException("Unknown key '" + entry.getKey() + "'");
            }
        }
    }

    // toString-method

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getClass().getCanonicalName());

        sb.append("(logdir='").append(logDir).append('\'');
        sb.append(" logRetainFileCount=").append(logRetainFileCount);
        sb.append(" logFileCountPerArchive=").append(logFileCountPerArchive);
        sb.append(" logRetainArchiveCount=").append(logRetainArchiveCount);
        sb.append(" terminalId='").append(terminalId).append('\'');
        sb.append(" connectionMode=").append(connectionMode);
        sb.append(" connectionIPString='").append(connectionIPString).append('\'');
        sb.append(" connectionIPPort=").append(connectionIPPort);
        sb.append(" broadcastInterface=").append(broadcastInterface);
        sb.append(" protocolType=").append(protocolType);
        sb.append(" integratorId=").append(integratorId);
        sb.append(" guides=").append(guides);
        sb.append(" manufacturerFlags=").append(manufacturerFlags);
        sb.append(" fetchBrands=").append(fetchBrands);
        sb.append(" autoCommit=").append(autoCommit);
        sb.append(" autoShiftManagement=").append(autoShiftManagement);
        sb.append(" autoShutterManagement=").append(autoShutterManagement);
        sb.append(" cardInsertionTimeout=").append(cardInsertionTimeout);
        sb.append(" cardRemovalTimeout=").append(cardRemovalTimeout);
        sb.append(" commitTimeout=").append(commitTimeout);
        sb.append(" dcc=").append(dcc);
        sb.append(" partialApproval=").append(partialApproval);
        sb.append(" proceedTimeout=").append(proceedTimeout);
        sb.append(" allowClosedCardInsert=").append(allowClosedCardInsert);
        sb.append(" tipAllowed=").append(tipAllowed);
        sb.append(" fastNtfMode=").append(fastNtfMode);
        sb.append(" lateCheckinTimeout=").append(lateCheckinTimeout);
        sb.append(" requestRepetition=").append(requestRepetition);
        sb.append(" enableKeepAlive=").append(enableKeepAlive);
        sb.append(" saferpayTerminalId=").append(saferpayTerminalId);
        sb.append(" saferpayCredentials=").append(saferpayCredentials == null ? "null" : "***");
        sb.append(" saferpayCustomerId=").append(saferpayCustomerId);
        sb.append(" saferpayBaseUrl=").append(saferpayBaseUrl);

        // The hacks are printed only when at least one is enabled.
        if (!enabledHacks.isEmpty()) {
            sb.append(" hacks=").append(enabledHacks);
        }

        sb.append(")");

        return sb.toString();
    }
}
