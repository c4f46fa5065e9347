package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Carries a text value plus an optional OptionType attribute.
 */
public class ProtocolOption extends SixmlContainer
{
	private String m_value = "";
	private String m_OptionType = null;

	/**
	 * Deserialize an element of type ProtocolOption from an XML-Node.
	 */
	public ProtocolOption(XmlNode node)
	{
		super();
		// The node's text content replaces the "" default, whatever the node holds.
		m_value = node.getTextContent();
		if (xmlHasAttribute(node, "OptionType"))
			m_OptionType = xmlGetAttribute(node, "OptionType");
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ProtocolOption()
	{
		super();
	}

	/**
	 * Get the text-value of the value of 'value'.<br>
	 * <br> Type: String
	 * @return the text-value of the value of 'value'.
	 */
	public String getValue()
	{
		return m_value;
	}

	/**
	 * Set the text-value of the value of 'value'.<br>
	 * <br> Type: String
	 * @param ProtocolOption the text-value to set for 'value'.
	 */
	public void setValue(String ProtocolOption)
	{
		m_value = ProtocolOption;
	}

	/**
	 * Get the value of 'OptionType'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'OptionType'.
	 */
	public String getOptionType()
	{
		return m_OptionType;
	}

	/**
	 * Set the value of 'OptionType'.<br>
	 * Attributes: [OPTIONAL]
	 * @param optionType the value to set for 'OptionType'.
	 */
	public void setOptionType(String optionType)
	{
		m_OptionType = optionType;
	}

	/**
	 * Serialize the ProtocolOption to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ProtocolOption");
		
		// The text is always written, even when empty. OptionType is written only when it is not
		// null.
		node.setTextContent(m_value);
		if (m_OptionType != null)
			xmlSetAttribute(node, "OptionType", m_OptionType);
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ProtocolOption.
	 */
	public ProtocolOption(ProtocolOption other)
	{
		super(other);
		// Both fields are immutable strings, so copying the references gives an independent copy.
		m_value = other.m_value;
		m_OptionType = other.m_OptionType;
	}
}
