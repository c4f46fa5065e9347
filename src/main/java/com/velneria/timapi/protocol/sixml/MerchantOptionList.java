/*
 * Keeps an ordered list of MerchantOption entries for a sixml:MerchantOptionList element. Parsing
 * gives one entry per sixml:MerchantOption child, and serializing gives one child per entry.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class MerchantOptionList extends SixmlContainer
{
	private final List<MerchantOption> m_MerchantOption = new ArrayList<MerchantOption>();

	public MerchantOptionList()
	{
	}

	public MerchantOptionList(MerchantOptionList other)
	{
		super(other);
		for (MerchantOption entry: other.m_MerchantOption)
		{
			// Copies each option deeply and keeps null slots, so the copy has the same length and
			// order.
			m_MerchantOption.add(entry != null ? new MerchantOption(entry) : null);
		}
	}

	public MerchantOptionList(XmlNode xml)
	{
		for (XmlNode child: xmlGetChildren(xml, "sixml:MerchantOption"))
		{
			m_MerchantOption.add(new MerchantOption(child));
		}
	}

	public List<MerchantOption> getMerchantOption()
	{
		// This is the same list that toXmlNode iterates, so callers fill it directly.
		return m_MerchantOption;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:MerchantOptionList");
		for (MerchantOption entry: m_MerchantOption)
		{
			xmlAddChild(xml, "sixml:MerchantOption", entry);
		}
		return xml;
	}
}
