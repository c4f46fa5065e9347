package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * A receipt is its text content plus an optional Recipient attribute.
 */
public class Receipt extends SixmlContainer
{
	/**
	 * Starts as "". The node constructor overwrites it with the node's text.
	 */
	private String m_value = "";
	private String m_Recipient = null;

	/**
	 * Deserialize an element of type Receipt from an XML-Node.
	 */
	public Receipt(XmlNode node)
	{
		super();
		m_value = node.getTextContent();
		if (xmlHasAttribute(node, "Recipient"))
			m_Recipient = xmlGetAttribute(node, "Recipient");
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public Receipt()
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
	 * @param Receipt the text-value to set for 'value'.
	 */
	public void setValue(String Receipt)
	{
		m_value = Receipt;
	}

	/**
	 * Get the value of 'Recipient'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'Recipient'.
	 */
	public String getRecipient()
	{
		return m_Recipient;
	}

	/**
	 * Set the value of 'Recipient'.<br>
	 * Attributes: [OPTIONAL]
	 * @param recipient the value to set for 'Recipient'.
	 */
	public void setRecipient(String recipient)
	{
		m_Recipient = recipient;
	}

	/**
	 * Serialize the Receipt to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:Receipt");
		
		// Text is always set. Recipient is written only when it is not null.
		node.setTextContent(m_value);
		if (m_Recipient != null)
			xmlSetAttribute(node, "Recipient", m_Recipient);
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a Receipt.
	 */
	public Receipt(Receipt other)
	{
		super(other);
		// Copying the string references gives an independent copy, as String is immutable.
		m_value = other.m_value;
		m_Recipient = other.m_Recipient;
	}
}
