/*
 * Models an Admin request for counters, optionally narrowed by a counter type, and converts it to
 * and from a sixml:Request XML element. The default constructor presets the group and function
 * names, and the copy constructor shares every field. The XML constructor reads only what the node
 * holds and leaves the rest null. toXmlNode writes back only the fields that are not null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CounterRequest extends SixmlMessage
{
	private String	m_FunctionGroup;
	private String	m_Function;
	private Long	m_SequenceNumber;
	private String	m_CounterType;

	public Request_CounterRequest()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_CounterType = null;

		// These presets exist only here; a node lacking the attributes parses to nulls, which
		// toXmlNode then leaves out.
		setFunctionGroup("Admin");
		setFunction("CounterRequest");
	}

	public Request_CounterRequest(Request_CounterRequest _clone)
	{
		super(_clone);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_CounterType = null;

		m_FunctionGroup = _clone.m_FunctionGroup;
		m_Function = _clone.m_Function;
		m_SequenceNumber = _clone.m_SequenceNumber;
		// All four fields are immutable Strings or a Long, so copying references keeps the two
		// objects independent.
		m_CounterType = _clone.m_CounterType;
	}

	public Request_CounterRequest(XmlNode _node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_CounterType = null;

		if(xmlHasAttribute(_node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(_node, "FunctionGroup");

		if(xmlHasAttribute(_node, "Function"))
			m_Function = xmlGetAttribute(_node, "Function");

		// Empty text gives 0; non-numeric text throws NumberFormatException from Long.parseLong.
		if(xmlHasAttribute(_node, "SequenceNumber"))
			m_SequenceNumber = (xmlGetAttribute(_node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(_node, "SequenceNumber")));

		// The counter type is read from a child element's text, not from an attribute like the
		// fields above.
		if(xmlHasChild(_node, "sixml:CounterType"))
			m_CounterType = xmlGetChild(_node, "sixml:CounterType").getTextContent();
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

	public String getCounterType()
	{
		return m_CounterType;
	}

	public void setCounterType(String _value)
	{
		m_CounterType = _value;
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

		if(m_SequenceNumber != null)
			xmlSetAttribute(result, "SequenceNumber", m_SequenceNumber.toString());

		// The counter type goes out as a child element after all attributes; when null, no
		// CounterType child appears.
		if(m_CounterType != null)
			xmlAddChild(result, "sixml:CounterType", m_CounterType);

		return result;
	}
}
