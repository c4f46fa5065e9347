/*
 * Carries the request that opens the reader, which has only header fields: function group,
 * function name and sequence number. A new instance is preset to "Admin" / "OpenReader". A copy
 * takes the source's values, and an XML-built instance takes whatever attributes the node holds.
 * toXmlNode emits a sixml:Request element with those values as attributes.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_OpenReader extends SixmlMessage 
{
	public Request_OpenReader()
	{
		super();
		
		setFunctionGroup("Admin");
		setFunction("OpenReader");
	}

	public Request_OpenReader(Request_OpenReader src)
	{
		// All three copied fields are String or Long, which are immutable, so sharing the
		// references with the source is enough.
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
	}

	public Request_OpenReader(XmlNode inputXmlNode)
	{
		if (xmlHasAttribute(inputXmlNode, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(inputXmlNode, "FunctionGroup");
		}

		if (xmlHasAttribute(inputXmlNode, "Function"))
		{
			m_Function = xmlGetAttribute(inputXmlNode, "Function");
		}

		if (xmlHasAttribute(inputXmlNode, "SequenceNumber"))
		{
			// A present but empty attribute becomes 0. Digits such as "15" become 15, and any
			// other text throws NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(inputXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(inputXmlNode, "SequenceNumber")) : 0;
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String value) {
		this.m_FunctionGroup = value;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String value) {
		this.m_Function = value;
	}

	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long value) {
		this.m_SequenceNumber = value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode outputNode = new XmlNode("sixml:Request");
		xmlSetAttribute(outputNode, "xmlns:sixml", "http://www.six-payment-services.com/");

		// A null field produces no attribute at all, so a value read back from this node would
		// stay null.
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(outputNode, "FunctionGroup", m_FunctionGroup);
		}

		if (m_Function != null)
		{
			xmlSetAttribute(outputNode, "Function", m_Function);
		}

		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(outputNode, "SequenceNumber", m_SequenceNumber.toString());
		}

		return outputNode;
	}

	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;
}
