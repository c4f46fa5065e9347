package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start empty and have no setters, so callers fill them through the getters.
 */
public class PrintData extends SixmlContainer
{
	private final List<Receipt> m_Receipt = new ArrayList<Receipt>();
	private final List<ReceiptItems> m_ReceiptItems = new ArrayList<ReceiptItems>();

	/**
	 * Deserialize an element of type PrintData from an XML-Node.
	 */
	public PrintData(XmlNode node)
	{
		super();
		for (XmlNode c : xmlGetChildren(node, "sixml:Receipt"))
		{
			m_Receipt.add(new Receipt(c));
		}
		for (XmlNode c : xmlGetChildren(node, "sixml:ReceiptItems"))
		{
			m_ReceiptItems.add(new ReceiptItems(c));
		}
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public PrintData()
	{
		super();
	}

	/**
	 * Get the value of 'Receipt'.<br>
	 * Elements: [0..n]
	 * @return the value of 'Receipt'.
	 */
	public List<Receipt> getReceipt()
	{
		// Returns the live list, so changes show up in the next toXmlNode.
		return m_Receipt;
	}

	/**
	 * Get the value of 'ReceiptItems'.<br>
	 * Elements: [0..n]
	 * @return the value of 'ReceiptItems'.
	 */
	public List<ReceiptItems> getReceiptItems()
	{
		return m_ReceiptItems;
	}

	/**
	 * Serialize the PrintData to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:PrintData");
		
		// All Receipt children go before any ReceiptItems child, so an interleaved source order is
		// lost on a round trip.
		for (Receipt n : m_Receipt)
		{
			xmlAddChild(node, "sixml:Receipt", n);
		}
		for (ReceiptItems n : m_ReceiptItems)
		{
			xmlAddChild(node, "sixml:ReceiptItems", n);
		}
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a PrintData.
	 */
	public PrintData(PrintData other)
	{
		super(other);
		// Null entries stay null in the copy.
		for (Receipt n : other.m_Receipt)
			m_Receipt.add(n != null ? new Receipt(n) : null);
		for (ReceiptItems n : other.m_ReceiptItems)
			m_ReceiptItems.add(n != null ? new ReceiptItems(n) : null);
	}
}
