/*
 * Holds the Admin/Balance request, which carries only the FunctionGroup, Function and
 * SequenceNumber attributes and no child elements, and converts it to and from an XmlNode. The
 * no-argument constructor presets the group and function. The XmlNode constructor reads whichever
 * attributes are present, and toXmlNode writes a "sixml:Request" node that leaves out any null
 * attribute.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Balance extends SixmlMessage
{
//	Attributes
	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;

//	Constructor
	public Request_Balance()
	{
		super();

		setFunctionGroup("Admin");
		setFunction("Balance");
	}
	
	//	Copy-Constructor	
	public Request_Balance(Request_Balance other)
	{
		super(other);

		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
	}

//	Constructor (Xml)
	public Request_Balance(XmlNode xml)
	{
		// Does not chain to the no-argument constructor, so the group and function remain null
		// unless the XML supplies them.
		super();

		if (xmlHasAttribute(xml, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function"))
		{
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber"))
		{
			// An empty SequenceNumber attribute becomes 0 and text such as "5" becomes 5;
			// non-numeric text makes Long.parseLong throw.
			m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0;
		}
	}

//	Getters/Setters
	@Override
	public java.lang.String getFunctionGroup()
	{
		return m_FunctionGroup;
	}	
	public void setFunctionGroup(java.lang.String value)
	{
		m_FunctionGroup = value;
	}
	
	@Override	
	public java.lang.String getFunction()
	{
		return m_Function;
	}	
	public void setFunction(java.lang.String value)
	{
		m_Function = value;
	}
	
	@Override
	public java.lang.Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}	
	public void setSequenceNumber(java.lang.Long value)
	{
		m_SequenceNumber = value;
	}
	
//	Methods	
	@Override
	public XmlNode toXmlNode()
	{
		//	Create the node
		XmlNode xml = new XmlNode("sixml:Request");

		//	Set the namespace
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
		
//		Base-Members
		//	- Set the 'FunctionGroup'
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		}
		//	- Set the 'Function'
		if (m_Function != null)
		{
			xmlSetAttribute(xml, "Function", m_Function);
		}
		//	- Set the 'SequenceNumber'
		if (m_SequenceNumber != null)
		{
			// SequenceNumber is written with Long.toString, the same decimal form the XmlNode
			// constructor parses, so the value round-trips.
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		//return the node
		return xml;
	}
}
