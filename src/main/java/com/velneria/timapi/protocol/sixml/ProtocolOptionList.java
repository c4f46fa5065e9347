package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class ProtocolOptionList extends SixmlContainer
{
	private final List<ProtocolOption> m_ProtocolOption = new ArrayList<ProtocolOption>();

	/**
	 * Deserialize an element of type ProtocolOptionList from an XML-Node.
	 */
	public ProtocolOptionList(XmlNode node)
	{
		super();
		for (XmlNode c : xmlGetChildren(node, "sixml:ProtocolOption"))
		{
			m_ProtocolOption.add(new ProtocolOption(c));
		}
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ProtocolOptionList()
	{
		super();
	}

	/**
	 * Get the value of 'ProtocolOption'.<br>
	 * Elements: [0..n]
	 * @return the value of 'ProtocolOption'.
	 */
	public List<ProtocolOption> getProtocolOption()
	{
		// Returns the live list. The class has no setter, so callers change its contents here.
		return m_ProtocolOption;
	}

	/**
	 * Serialize the ProtocolOptionList to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ProtocolOptionList");
		
		// Options are written in list order, which keeps the order they were read in.
		for (ProtocolOption n : m_ProtocolOption)
		{
			xmlAddChild(node, "sixml:ProtocolOption", n);
		}
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ProtocolOptionList.
	 */
	public ProtocolOptionList(ProtocolOptionList other)
	{
		super(other);
		// Each option is copied through its copy constructor, and null entries stay null.
		for (ProtocolOption n : other.m_ProtocolOption)
			m_ProtocolOption.add(n != null ? new ProtocolOption(n) : null);
	}
}
