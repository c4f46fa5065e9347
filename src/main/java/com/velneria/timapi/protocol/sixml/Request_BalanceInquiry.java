/*
 * Models the NonFinTransaction/BalanceInquiry request: three attributes plus optional CustomerData
 * and Language child elements, convertible to and from an XmlNode. Fields start null, and the
 * no-argument constructor sets only the group and function. The XmlNode constructor sets whatever
 * attributes and children exist, and toXmlNode emits a "sixml:Request" node holding the non-null
 * ones. The copy constructor rebuilds CustomerData through its copy constructor and shares the
 * immutable String and Long values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_BalanceInquiry extends SixmlMessage
{
//	Attributes
	private java.lang.String m_FunctionGroup = null;
	private java.lang.String m_Function = null;
	private java.lang.Long m_SequenceNumber = null;
	
//	Elements
	private CustomerData m_CustomerData = null;
	private java.lang.String m_Language = null;

//	Constructor
	public Request_BalanceInquiry()
	{
		super();
		
		setFunctionGroup("NonFinTransaction");
		setFunction("BalanceInquiry");			
	}
	
	//	Copy-Constructor	
	public Request_BalanceInquiry(Request_BalanceInquiry other)
	{
		super(other);
		
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		// A fresh CustomerData is built from the source's, so the copy does not hold the same
		// CustomerData reference; null stays null.
		m_CustomerData = (other.m_CustomerData != null) ? new CustomerData(other.m_CustomerData) : null;
		m_Language = other.m_Language;
	}

//	Constructor (Xml)
	public Request_BalanceInquiry(XmlNode xml)
	{
		// Only super() runs here, so a node without FunctionGroup or Function attributes leaves
		// those fields null instead of taking the preset defaults.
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
			// Empty text yields 0; otherwise Long.parseLong converts the value, so "42" becomes
			// 42, and it throws NumberFormatException on non-digits.
			m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty())?Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")):0;
		}
		if (xmlHasChild(xml, "sixml:CustomerData"))
		{
			m_CustomerData = new CustomerData(xmlGetChild(xml, "sixml:CustomerData"));
		}
		if (xmlHasChild(xml, "sixml:Language"))
		{
			// Stored as the element's text content, not as a nested object, and toXmlNode writes
			// it back as a text child.
			m_Language = xmlGetChild(xml, "sixml:Language").getTextContent();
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
	
	public CustomerData getCustomerData()
	{
		return m_CustomerData;
	}	
	public void setCustomerData(CustomerData value)
	{
		m_CustomerData = value;
	}
	
	public java.lang.String getLanguage()
	{
		return m_Language;
	}	
	public void setLanguage(java.lang.String value)
	{
		m_Language = value;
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
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}
		
//		Elements
		//	- Set the 'CustomerData'
		if (m_CustomerData != null)
		{
			// CustomerData is always placed before Language when both are set.
			xmlAddChild(xml, "sixml:CustomerData", m_CustomerData);
		}
		//	- Set the 'Language'
		if (m_Language != null)
		{
			xmlAddChild(xml, "sixml:Language", m_Language);
		}
		
		//return the node
		return xml;
	}
}
