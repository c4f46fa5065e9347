package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * One receipt line: its text plus optional ReceiptItemType and Recipient attributes.
 */
public class ReceiptItem extends SixmlContainer
{
	private String m_value = "";
	private String m_ReceiptItemType = null;
	private String m_Recipient = null;

	/**
	 * Deserialize an element of type ReceiptItem from an XML-Node.
	 */
	public ReceiptItem(XmlNode node)
	{
		super();
		// Replaces the "" default with the node's text. The two attributes stay null when absent.
		m_value = node.getTextContent();
		if (xmlHasAttribute(node, "ReceiptItemType"))
			m_ReceiptItemType = xmlGetAttribute(node, "ReceiptItemType");
		if (xmlHasAttribute(node, "Recipient"))
			m_Recipient = xmlGetAttribute(node, "Recipient");
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ReceiptItem()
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
	 * @param ReceiptItem the text-value to set for 'value'.
	 */
	public void setValue(String ReceiptItem)
	{
		m_value = ReceiptItem;
	}

	/**
	 * Get the value of 'ReceiptItemType'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'ReceiptItemType'.
	 */
	public String getReceiptItemType()
	{
		return m_ReceiptItemType;
	}

	/**
	 * Set the value of 'ReceiptItemType'.<br>
	 * Attributes: [OPTIONAL]
	 * @param receiptItemType the value to set for 'ReceiptItemType'.
	 */
	public void setReceiptItemType(String receiptItemType)
	{
		m_ReceiptItemType = receiptItemType;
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
	 * Serialize the ReceiptItem to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ReceiptItem");
		
		// Text is always written, even when empty. Each attribute is written only when it is not
		// null, so absent attributes stay absent on a round trip.
		node.setTextContent(m_value);
		if (m_ReceiptItemType != null)
			xmlSetAttribute(node, "ReceiptItemType", m_ReceiptItemType);
		if (m_Recipient != null)
			xmlSetAttribute(node, "Recipient", m_Recipient);
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ReceiptItem.
	 */
	public ReceiptItem(ReceiptItem other)
	{
		super(other);
		// All three fields are strings, which are immutable, so copying the references gives an
		// independent copy.
		m_value = other.m_value;
		m_ReceiptItemType = other.m_ReceiptItemType;
		m_Recipient = other.m_Recipient;
	}
}
