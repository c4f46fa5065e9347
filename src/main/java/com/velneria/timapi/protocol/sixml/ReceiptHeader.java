package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Header text with an optional LineNum attribute.
 */
public class ReceiptHeader extends SixmlContainer
{
	private String m_value = "";
	private Long m_LineNum = null;

	/**
	 * Deserialize an element of type ReceiptHeader from an XML-Node.
	 */
	public ReceiptHeader(XmlNode node)
	{
		super();
		m_value = node.getTextContent();
		// An empty LineNum reads as 0 and later serializes as "0". Non-numeric or out-of-range
		// text makes Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute(node, "LineNum"))
			m_LineNum = xmlGetAttribute(node, "LineNum").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "LineNum"));
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ReceiptHeader()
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
	 * @param ReceiptHeader the text-value to set for 'value'.
	 */
	public void setValue(String ReceiptHeader)
	{
		m_value = ReceiptHeader;
	}

	/**
	 * Get the value of 'LineNum'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'LineNum'.
	 */
	public Long getLineNum()
	{
		return m_LineNum;
	}

	/**
	 * Set the value of 'LineNum'.<br>
	 * Attributes: [OPTIONAL]
	 * @param lineNum the value to set for 'LineNum'.
	 */
	public void setLineNum(Long lineNum)
	{
		m_LineNum = lineNum;
	}

	/**
	 * Serialize the ReceiptHeader to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ReceiptHeader");
		
		// Text is always written. LineNum is written only when it is not null, so a header read
		// without it stays without it.
		node.setTextContent(m_value);
		if (m_LineNum != null)
			xmlSetAttribute(node, "LineNum", m_LineNum.toString());
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ReceiptHeader.
	 */
	public ReceiptHeader(ReceiptHeader other)
	{
		super(other);
		m_value = other.m_value;
		m_LineNum = other.m_LineNum;
	}
}
