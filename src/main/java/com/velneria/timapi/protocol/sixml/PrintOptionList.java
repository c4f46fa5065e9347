package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class PrintOptionList extends SixmlContainer
{
	private final List<PrintOptions> m_PrintOptions = new ArrayList<PrintOptions>();

	/**
	 * Deserialize an element of type PrintOptionList from an XML-Node.
	 */
	public PrintOptionList(XmlNode node)
	{
		super();
		for (XmlNode c : xmlGetChildren(node, "sixml:PrintOptions"))
		{
			m_PrintOptions.add(new PrintOptions(c));
		}
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public PrintOptionList()
	{
		super();
	}

	/**
	 * Get the value of 'PrintOptions'.<br>
	 * Elements: [0..n]
	 * @return the value of 'PrintOptions'.
	 */
	public List<PrintOptions> getPrintOptions()
	{
		// Returns the live list. The class has no setter, so callers add or remove options through
		// it.
		return m_PrintOptions;
	}

	/**
	 * Serialize the PrintOptionList to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:PrintOptionList");
		
		// Children are written in list order, which is the order they were read in.
		for (PrintOptions n : m_PrintOptions)
		{
			xmlAddChild(node, "sixml:PrintOptions", n);
		}
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a PrintOptionList.
	 */
	public PrintOptionList(PrintOptionList other)
	{
		super(other);
		// Each option is copied, and null entries stay null.
		for (PrintOptions n : other.m_PrintOptions)
			m_PrintOptions.add(n != null ? new PrintOptions(n) : null);
	}
}
