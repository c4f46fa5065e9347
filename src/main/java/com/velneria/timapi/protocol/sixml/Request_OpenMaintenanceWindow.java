/*
 * Holds the header of the request that opens a maintenance window: function group, function name
 * and sequence number. The no-argument constructor presets "Admin" and "OpenMaintenanceWindow".
 * The copy constructor and the XmlNode constructor instead take their values from a source object
 * or from attributes. toXmlNode turns the non-null fields into attributes of a sixml:Request
 * element, using the same attribute names the XmlNode constructor reads.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_OpenMaintenanceWindow extends SixmlMessage 
{
	public Request_OpenMaintenanceWindow()
	{
		super();
		
		setFunctionGroup("Admin");
		setFunction("OpenMaintenanceWindow");
	}

	public Request_OpenMaintenanceWindow(Request_OpenMaintenanceWindow src)
	{
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
	}

	/**
	 * Attributes missing from the node leave their fields null. Unlike the no-argument
	 * constructor, this one fills in no "Admin" defaults.
	 */
	public Request_OpenMaintenanceWindow(XmlNode inputXmlNode)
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
			// Empty text maps to 0; "7" maps to 7. Malformed digits throw NumberFormatException
			// from Long.parseLong.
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

		// Each attribute is written only for a non-null field, so an unset field is absent rather
		// than empty.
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
