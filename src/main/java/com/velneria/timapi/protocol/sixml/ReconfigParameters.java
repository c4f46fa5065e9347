package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class ReconfigParameters extends SixmlContainer
{
	private String m_ReconfigMode = null;
	private Long m_AcqId = null;

	/**
	 * Deserialize an element of type ReconfigParameters from an XML-Node.
	 */
	public ReconfigParameters(XmlNode node)
	{
		super();
		if (xmlHasAttribute(node, "ReconfigMode"))
			m_ReconfigMode = xmlGetAttribute(node, "ReconfigMode");
		// An empty AcqId reads as 0 and is written back as "0". Non-numeric or out-of-range text
		// makes Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute(node, "AcqId"))
			m_AcqId = xmlGetAttribute(node, "AcqId").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "AcqId"));
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public ReconfigParameters()
	{
		super();
	}

	/**
	 * Get the value of 'ReconfigMode'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'ReconfigMode'.
	 */
	public String getReconfigMode()
	{
		return m_ReconfigMode;
	}

	/**
	 * Set the value of 'ReconfigMode'.<br>
	 * Attributes: [OPTIONAL]
	 * @param reconfigMode the value to set for 'ReconfigMode'.
	 */
	public void setReconfigMode(String reconfigMode)
	{
		m_ReconfigMode = reconfigMode;
	}

	/**
	 * Get the value of 'AcqId'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'AcqId'.
	 */
	public Long getAcqId()
	{
		return m_AcqId;
	}

	/**
	 * Set the value of 'AcqId'.<br>
	 * Attributes: [OPTIONAL]
	 * @param acqId the value to set for 'AcqId'.
	 */
	public void setAcqId(Long acqId)
	{
		m_AcqId = acqId;
	}

	/**
	 * Serialize the ReconfigParameters to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:ReconfigParameters");
		
		if (m_ReconfigMode != null)
			xmlSetAttribute(node, "ReconfigMode", m_ReconfigMode);
		// AcqId is written only when it is not null. A value of 0 is still written.
		if (m_AcqId != null)
			xmlSetAttribute(node, "AcqId", m_AcqId.toString());
		
		return node;
	}

	/**
	 * CopyConstructor. Make a deep copy of a ReconfigParameters.
	 */
	public ReconfigParameters(ReconfigParameters other)
	{
		super(other);
		m_ReconfigMode = other.m_ReconfigMode;
		// Long and String are immutable, so sharing the references keeps the copy independent.
		m_AcqId = other.m_AcqId;
	}
}
