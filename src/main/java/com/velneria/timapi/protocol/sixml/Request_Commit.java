/*
 * Models a FinTransaction request that asks for a commit, with an optional sequence number, repeat
 * count and amount, and converts it to and from a sixml:Request XML element. Only the default
 * constructor presets the group and function names. The XML constructor fills only what the node
 * holds and leaves everything else null. toXmlNode writes back only the fields that are not null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Commit extends SixmlMessage
{
	private String	m_FunctionGroup;
	private String	m_Function;
	private Long	m_SequenceNumber;
	private Long	m_Repeat;
	private Amount	m_Amount;

	public Request_Commit()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Repeat = null;
		m_Amount = null;

		// A parsed node without these attributes keeps them null, and toXmlNode then omits them.
		setFunctionGroup("FinTransaction");
		setFunction("Commit");
	}

	public Request_Commit(Request_Commit _clone)
	{
		super(_clone);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Repeat = null;
		m_Amount = null;

		m_FunctionGroup = _clone.m_FunctionGroup;
		m_Function = _clone.m_Function;
		m_SequenceNumber = _clone.m_SequenceNumber;
		m_Repeat = _clone.m_Repeat;
		// The Amount is rebuilt through its own constructor rather than shared, so mutating the
		// nested object of one request leaves the other alone; Strings and Longs are immutable and
		// shared as is.
		m_Amount = _clone.m_Amount != null ? new Amount(_clone.m_Amount) : null;
	}

	public Request_Commit(XmlNode _node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Repeat = null;
		m_Amount = null;

		if(xmlHasAttribute(_node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(_node, "FunctionGroup");

		if(xmlHasAttribute(_node, "Function"))
			m_Function = xmlGetAttribute(_node, "Function");

		// A present but empty attribute reads as 0, so SequenceNumber="" becomes 0 and is written
		// back as "0"; non-numeric text makes Long.parseLong throw NumberFormatException and
		// construction fails.
		if(xmlHasAttribute(_node, "SequenceNumber"))
			m_SequenceNumber = (xmlGetAttribute(_node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(_node, "SequenceNumber")));

		// Repeat follows the same empty-means-0 rule.
		if(xmlHasAttribute(_node, "Repeat"))
			m_Repeat = (xmlGetAttribute(_node, "Repeat").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(_node, "Repeat")));

		if(xmlHasChild(_node, "sixml:Amount"))
			m_Amount = new Amount(xmlGetChild(_node, "sixml:Amount"));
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

	public Long getRepeat()
	{
		return m_Repeat;
	}

	public void setRepeat(Long _value)
	{
		m_Repeat = _value;
	}

	public Amount getAmount()
	{
		return m_Amount;
	}

	public void setAmount(Amount _value)
	{
		m_Amount = _value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode result = new XmlNode("sixml:Request");

		// The namespace attribute is always written, ahead of the optional fields.
		xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
		if(m_FunctionGroup != null)
			xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);

		if(m_Function != null)
			xmlSetAttribute(result, "Function", m_Function);

		if(m_SequenceNumber != null)
			xmlSetAttribute(result, "SequenceNumber", m_SequenceNumber.toString());

		if(m_Repeat != null)
			xmlSetAttribute(result, "Repeat", m_Repeat.toString());

		// A null Amount produces no child element at all, not an empty one.
		if(m_Amount != null)
			xmlAddChild(result, "sixml:Amount", m_Amount);

		return result;
	}
}
