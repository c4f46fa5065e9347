package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * All four attributes are optional. Null means absent, and an absent attribute is not written.
 */
public class PrintOptions extends SixmlContainer
{
	private String m_Recipient = null;
	private String m_PrintFormat = null;
	private Long m_PrintWidth = null;
	private Long m_PrintFlags = null;

	/**
	 * Deserialize an element of type PrintOptions from an XML-Node.
	 */
	public PrintOptions(XmlNode node)
	{
		super();
		if (xmlHasAttribute(node, "Recipient"))
			m_Recipient = xmlGetAttribute(node, "Recipient");
		if (xmlHasAttribute(node, "PrintFormat"))
			m_PrintFormat = xmlGetAttribute(node, "PrintFormat");
		// An empty PrintWidth reads as 0, so it serializes back as "0". Non-numeric or
		// out-of-range text makes Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute(node, "PrintWidth"))
			m_PrintWidth = xmlGetAttribute(node, "PrintWidth").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PrintWidth"));
		// Same rule for PrintFlags: "" gives 0 and "12" gives 12L.
		if (xmlHasAttribute(node, "PrintFlags"))
			m_PrintFlags = xmlGetAttribute(node, "PrintFlags").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PrintFlags"));
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public PrintOptions()
	{
		super();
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
	 * Get the value of 'PrintFormat'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PrintFormat'.
	 */
	public String getPrintFormat()
	{
		return m_PrintFormat;
	}

	/**
	 * Set the value of 'PrintFormat'.<br>
	 * Attributes: [OPTIONAL]
	 * @param printFormat the value to set for 'PrintFormat'.
	 */
	public void setPrintFormat(String printFormat)
	{
		m_PrintFormat = printFormat;
	}

	/**
	 * Get the value of 'PrintWidth'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PrintWidth'.
	 */
	public Long getPrintWidth()
	{
		return m_PrintWidth;
	}

	/**
	 * Set the value of 'PrintWidth'.<br>
	 * Attributes: [OPTIONAL]
	 * @param printWidth the value to set for 'PrintWidth'.
	 */
	public void setPrintWidth(Long printWidth)
	{
		m_PrintWidth = printWidth;
	}

	/**
	 * Get the value of 'PrintFlags'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PrintFlags'.
	 */
	public Long getPrintFlags()
	{
		return m_PrintFlags;
	}

	/**
	 * Set the value of 'PrintFlags'.<br>
	 * Attributes: [OPTIONAL]
	 * @param printFlags the value to set for 'PrintFlags'.
	 */
	public void setPrintFlags(Long printFlags)
	{
		m_PrintFlags = printFlags;
	}

	/**
	 * Serialize the PrintOptions to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:PrintOptions");
		
		if (m_Recipient != null)
			xmlSetAttribute(node, "Recipient", m_Recipient);
		if (m_PrintFormat != null)
			xmlSetAttribute(node, "PrintFormat", m_PrintFormat);
		// A width read as 0 from an empty attribute is written as "0", not left out.
		if (m_PrintWidth != null)
			xmlSetAttribute(node, "PrintWidth", m_PrintWidth.toString());
		if (m_PrintFlags != null)
			xmlSetAttribute(node, "PrintFlags", m_PrintFlags.toString());
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a PrintOptions.
	 */
	public PrintOptions(PrintOptions other)
	{
		super(other);
		// Sharing the references is enough for a deep copy, since String and Long are immutable.
		m_Recipient = other.m_Recipient;
		m_PrintFormat = other.m_PrintFormat;
		m_PrintWidth = other.m_PrintWidth;
		m_PrintFlags = other.m_PrintFlags;
	}
}
