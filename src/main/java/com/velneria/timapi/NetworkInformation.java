package com.velneria.timapi;

/**
 * The NetworkInformation class contains information about the network of the terminal.
 */
public class NetworkInformation
{
    /**
     * All four fields are final with no setters, so the object cannot change after construction.
     */
    private final String terminalIp;
    private final String terminalIpMask;
    private final String terminalIpGw;
    private final String terminalIpDns;

    /**
     * The strings are stored as given, with no parsing or format check, and any of them may be
     * null.
     */
    public NetworkInformation(String terminalIp, String terminalIpMask, String terminalIpGw, String terminalIpDns)
    {
        this.terminalIp = terminalIp;
        this.terminalIpMask = terminalIpMask;
        this.terminalIpGw = terminalIpGw;
        this.terminalIpDns = terminalIpDns;
    }

    /**
     * Gets the IP address of the terminal.
     *
     * @return String representing the IP address of the terminal
     */
    public String getTerminalIp()
    {
        return terminalIp;
    }

    /**
     * Gets the IP address subnet mask of the terminal.
     *
     * @return String representing the IP address subnet mask of the terminal
     */
    public String getTerminalIpMask()
    {
        return terminalIpMask;
    }

    /**
     * Gets the IP address of the gateway used by the terminal.
     *
     * @return String representing the IP address of the gateway used by the terminal
     */
    public String getTerminalIpGw()
    {
        return terminalIpGw;
    }

    /**
     * Gets the IP address of the DNS server used by the terminal.
     *
     * @return String representing the IP address of the DNS server used by the terminal
     */
    public String getTerminalIpDns()
    {
        return terminalIpDns;
    }
}
