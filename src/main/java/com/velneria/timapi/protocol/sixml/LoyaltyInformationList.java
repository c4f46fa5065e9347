/*
 * Wraps an ordered list of LoyaltyInformation entries as a sixml:LoyaltyInformationList element.
 * Parsing builds one entry per matching child, and serializing adds one child per entry.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyInformationList extends SixmlContainer
{
	private final List<LoyaltyInformation> m_LoyaltyInformation = new ArrayList<LoyaltyInformation>();

	public LoyaltyInformationList()
	{
	}

	public LoyaltyInformationList(LoyaltyInformationList other)
	{
		super(other);
		for (LoyaltyInformation entry: other.m_LoyaltyInformation)
		{
			// Each entry is rebuilt through its copy constructor, and null slots stay null, so
			// positions match the source list.
			m_LoyaltyInformation.add(entry != null ? new LoyaltyInformation(entry) : null);
		}
	}

	public LoyaltyInformationList(XmlNode xml)
	{
		for (XmlNode child: xmlGetChildren(xml, "sixml:LoyaltyInformation"))
		{
			m_LoyaltyInformation.add(new LoyaltyInformation(child));
		}
	}

	public List<LoyaltyInformation> getLoyaltyInformation()
	{
		// Returns the live list, so entries that callers add or remove are exactly what toXmlNode
		// later writes.
		return m_LoyaltyInformation;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:LoyaltyInformationList");
		for (LoyaltyInformation entry: m_LoyaltyInformation)
		{
			xmlAddChild(xml, "sixml:LoyaltyInformation", entry);
		}
		return xml;
	}
}
