/*
 * Models an Admin request to eject the card, holding only group, function and sequence number as
 * attributes of a sixml:Request element. The default constructor presets group and function, and
 * the XML constructor reads just the attributes that are present. toXmlNode emits only fields that
 * are not null, so a parse followed by serialization keeps absent attributes absent.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_EjectCard extends SixmlMessage
{
	private String	m_FunctionGroup;
	private String	m_Function;
	private Long	m_SequenceNumber;

	public Request_EjectCard()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;

		setFunctionGroup("Admin");
		// A parsed node missing these attributes leaves them null rather than using these values.
		setFunction("EjectCard");
	}

	public Request_EjectCard(Request_EjectCard _clone)
	{
		super(_clone);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;

		m_FunctionGroup = _clone.m_FunctionGroup;
		m_Function = _clone.m_Function;
		// Every field is immutable, so reference copies are sufficient.
		m_SequenceNumber = _clone.m_SequenceNumber;
	}

	public Request_EjectCard(XmlNode _node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;

		if(xmlHasAttribute(_node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(_node, "FunctionGroup");

		if(xmlHasAttribute(_node, "Function"))
			m_Function = xmlGetAttribute(_node, "Function");

		// Empty text maps to 0, for example SequenceNumber="" becomes 0 and is written back as
		// "0"; non-numeric text throws NumberFormatException.
		if(xmlHasAttribute(_node, "SequenceNumber"))
			m_SequenceNumber = (xmlGetAttribute(_node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(_node, "SequenceNumber")));
	}

	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String _value)
	{
		m_FunctionGroup = _value;
	}

	@Override
	public String getFunction()
	{
		return m_Function;
	}

	public void setFunction(String _value)
	{
		m_Function = _value;
	}

	@Override
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long _value)
	{
		m_SequenceNumber = _value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode result = new XmlNode("sixml:Request");

		xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
		if(m_FunctionGroup != null)
			xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);

		if(m_Function != null)
			xmlSetAttribute(result, "Function", m_Function);

		// The attribute is omitted while the sequence number is null.
		if(m_SequenceNumber != null)
			xmlSetAttribute(result, "SequenceNumber", m_SequenceNumber.toString());

		return result;
	}
}
