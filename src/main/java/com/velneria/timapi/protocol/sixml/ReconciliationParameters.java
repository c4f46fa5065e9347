package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Holds only the optional ReconciliationMode attribute. When it is null, the serialized element
 * has no attributes at all.
 */
public class ReconciliationParameters extends SixmlContainer
{
	private String m_ReconciliationMode = null;

	/**
	 * Deserialize an element of type ReconciliationParameters from an XML-Node.
	 */
	public ReconciliationParameters(XmlNode node)
	{
		super();
		// Left null when absent, so toXmlNode omits it again.
		if (xmlHasAttribute(node, "ReconciliationMode"))
			m_ReconciliationMode = xmlGetAttribute(node, "ReconciliationMode");
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ReconciliationParameters()
	{
		super();
	}

	/**
	 * Get the value of 'ReconciliationMode'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'ReconciliationMode'.
	 */
	public String getReconciliationMode()
	{
		return m_ReconciliationMode;
	}

	/**
	 * Set the value of 'ReconciliationMode'.<br>
	 * Attributes: [OPTIONAL]
	 * @param reconciliationMode the value to set for 'ReconciliationMode'.
	 */
	public void setReconciliationMode(String reconciliationMode)
	{
		m_ReconciliationMode = reconciliationMode;
	}

	/**
	 * Serialize the ReconciliationParameters to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ReconciliationParameters");
		
		if (m_ReconciliationMode != null)
			xmlSetAttribute(node, "ReconciliationMode", m_ReconciliationMode);
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ReconciliationParameters.
	 */
	public ReconciliationParameters(ReconciliationParameters other)
	{
		super(other);
		// Copying the string reference is enough, since String is immutable.
		m_ReconciliationMode = other.m_ReconciliationMode;
	}
}
