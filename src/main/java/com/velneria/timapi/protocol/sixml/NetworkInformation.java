/*
 * Holds four optional string attributes, TerminalIp, TerminalIpMask, TerminalIpGw and
 * TerminalIpDns, of a sixml:NetworkInformation element. Each one is copied verbatim when parsing
 * and written back only when non-null, and none of the values is checked for format.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class NetworkInformation extends SixmlContainer
{
	private String m_TerminalIp;
	private String m_TerminalIpMask;
	private String m_TerminalIpGw;
	private String m_TerminalIpDns;

	public NetworkInformation()
	{
		m_TerminalIp = null;
		m_TerminalIpMask = null;
		m_TerminalIpGw = null;
		m_TerminalIpDns = null;
	}

	public NetworkInformation(NetworkInformation other)
	{
		// A plain field copy is enough because every member is an immutable String.
		super(other);
		m_TerminalIp = other.m_TerminalIp;
		m_TerminalIpMask = other.m_TerminalIpMask;
		m_TerminalIpGw = other.m_TerminalIpGw;
		m_TerminalIpDns = other.m_TerminalIpDns;
	}

	public NetworkInformation(XmlNode xml)
	{
		// Attributes missing from the element leave their fields at Java's default null, the same
		// state the no-argument constructor sets explicitly.
		if (xmlHasAttribute(xml, "TerminalIp"))
		{
			m_TerminalIp = xmlGetAttribute(xml, "TerminalIp");
		}
		if (xmlHasAttribute(xml, "TerminalIpMask"))
		{
			m_TerminalIpMask = xmlGetAttribute(xml, "TerminalIpMask");
		}
		if (xmlHasAttribute(xml, "TerminalIpGw"))
		{
			m_TerminalIpGw = xmlGetAttribute(xml, "TerminalIpGw");
		}
		if (xmlHasAttribute(xml, "TerminalIpDns"))
		{
			m_TerminalIpDns = xmlGetAttribute(xml, "TerminalIpDns");
		}
	}

	public String getTerminalIp()
	{
		return m_TerminalIp;
	}

	/**
	 * Setting null removes the attribute from the next toXmlNode output, while an empty string is
	 * still written as an empty attribute.
	 */
	public void setTerminalIp(String TerminalIp)
	{
		m_TerminalIp = TerminalIp;
	}

	public String getTerminalIpMask()
	{
		return m_TerminalIpMask;
	}

	public void setTerminalIpMask(String TerminalIpMask)
	{
		m_TerminalIpMask = TerminalIpMask;
	}

	public String getTerminalIpGw()
	{
		return m_TerminalIpGw;
	}

	public void setTerminalIpGw(String TerminalIpGw)
	{
		m_TerminalIpGw = TerminalIpGw;
	}

	public String getTerminalIpDns()
	{
		return m_TerminalIpDns;
	}

	public void setTerminalIpDns(String TerminalIpDns)
	{
		m_TerminalIpDns = TerminalIpDns;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:NetworkInformation");
		if (m_TerminalIp != null)
		{
			xmlSetAttribute(xml, "TerminalIp", m_TerminalIp);
		}
		if (m_TerminalIpMask != null)
		{
			xmlSetAttribute(xml, "TerminalIpMask", m_TerminalIpMask);
		}
		if (m_TerminalIpGw != null)
		{
			xmlSetAttribute(xml, "TerminalIpGw", m_TerminalIpGw);
		}
		if (m_TerminalIpDns != null)
		{
			xmlSetAttribute(xml, "TerminalIpDns", m_TerminalIpDns);
		}
		return xml;
	}
}
