/*
 * Represents the request that opens dialog mode. An instance can be built three ways: preset with
 * function group "Admin" and function "OpenDialogMode", copied from another instance, or read back
 * from an XML node. toXmlNode writes the three header fields as attributes of a sixml:Request
 * element, and the XmlNode constructor reads those same attribute names. No body elements are
 * carried.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_OpenDialogMode extends SixmlMessage 
{
	public Request_OpenDialogMode()
	{
		super();
		
		// The sequence number stays null here, so toXmlNode leaves that attribute out until
		// setSequenceNumber is called.
		setFunctionGroup("Admin");
		setFunction("OpenDialogMode");
	}

	public Request_OpenDialogMode(Request_OpenDialogMode src)
	{
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
	}

	public Request_OpenDialogMode(XmlNode inputXmlNode)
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
			// An empty attribute gives 0, not null. Text such as "42" parses to 42, and
			// non-numeric text makes Long.parseLong throw NumberFormatException.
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
