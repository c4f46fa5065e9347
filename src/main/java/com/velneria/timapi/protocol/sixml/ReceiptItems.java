package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A ReceiptType attribute plus any number of ReceiptItem children, which may be none.
 */
public class ReceiptItems extends SixmlContainer
{
	private String m_ReceiptType = null;
	private final List<ReceiptItem> m_ReceiptItem = new ArrayList<ReceiptItem>();

	/**
	 * Deserialize an element of type ReceiptItems from an XML-Node.
	 */
	public ReceiptItems(XmlNode node)
	{
		super();
		if (xmlHasAttribute(node, "ReceiptType"))
			m_ReceiptType = xmlGetAttribute(node, "ReceiptType");
		for (XmlNode c : xmlGetChildren(node, "sixml:ReceiptItem"))
		{
			m_ReceiptItem.add(new ReceiptItem(c));
		}
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ReceiptItems()
	{
		super();
	}

	/**
	 * Get the value of 'ReceiptType'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'ReceiptType'.
	 */
	public String getReceiptType()
	{
		return m_ReceiptType;
	}

	/**
	 * Set the value of 'ReceiptType'.<br>
	 * Attributes: [OPTIONAL]
	 * @param receiptType the value to set for 'ReceiptType'.
	 */
	public void setReceiptType(String receiptType)
	{
		m_ReceiptType = receiptType;
	}

	/**
	 * Get the value of 'ReceiptItem'.<br>
	 * Elements: [0..n]
	 * @return the value of 'ReceiptItem'.
	 */
	public List<ReceiptItem> getReceiptItem()
	{
		// Returns the live list. Items are added through it, as there is no setter.
		return m_ReceiptItem;
	}

	/**
	 * Serialize the ReceiptItems to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ReceiptItems");
		
		// The attribute is set before the children are added, and items keep their list order.
		if (m_ReceiptType != null)
			xmlSetAttribute(node, "ReceiptType", m_ReceiptType);
		for (ReceiptItem n : m_ReceiptItem)
		{
			xmlAddChild(node, "sixml:ReceiptItem", n);
		}
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ReceiptItems.
	 */
	public ReceiptItems(ReceiptItems other)
	{
		super(other);
		m_ReceiptType = other.m_ReceiptType;
		// Items are copied one by one, and null entries stay null.
		for (ReceiptItem n : other.m_ReceiptItem)
			m_ReceiptItem.add(n != null ? new ReceiptItem(n) : null);
	}
}
