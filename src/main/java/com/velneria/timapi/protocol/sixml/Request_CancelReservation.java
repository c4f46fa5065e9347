/*
 * Models the NonFinTransaction/CancelReservation request, which has no Amount and carries only the
 * three attributes plus optional TransactionData and MerchantOptionList children. The no-argument
 * constructor presets the group and function. The XmlNode constructor reads the attributes and the
 * two "sixml:" children when present, and toXmlNode rebuilds a "sixml:Request" node from the
 * non-null fields. The copy constructor gives the new message its own TransactionData and
 * MerchantOptionList, built through their copy constructors.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CancelReservation extends SixmlMessage
{
//	Attributes
	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;

//	Elements
	private TransactionData m_TransactionData = null;
	/**
	 * As with every field here, null means the element is left out of the XML.
	 */
	private MerchantOptionList m_MerchantOptionList = null;

//	Constructor
	public Request_CancelReservation()
	{
		super();

		setFunctionGroup("NonFinTransaction");
		setFunction("CancelReservation");
	}
	
	//	Copy-Constructor	
	public Request_CancelReservation(Request_CancelReservation other)
	{
		super(other);

		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		m_TransactionData = (other.m_TransactionData != null) ? new TransactionData(other.m_TransactionData) : null;
		// Built through MerchantOptionList's copy constructor rather than by sharing the
		// reference; a null source stays null.
		m_MerchantOptionList = (other.m_MerchantOptionList != null) ? new MerchantOptionList(other.m_MerchantOptionList) : null;
	}

//	Constructor (Xml)
	public Request_CancelReservation(XmlNode xml)
	{
		// This path does not preset FunctionGroup or Function, so both remain null when the
		// attributes are missing.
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
			// Empty text gives 0 and "8" gives 8; non-numeric text makes Long.parseLong throw
			// NumberFormatException out of the constructor.
			m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0;
		}
		if (xmlHasChild(xml, "sixml:TransactionData"))
		{
			// The child node is handed to TransactionData's XmlNode constructor, which does the
			// nested parsing.
			m_TransactionData = new TransactionData(xmlGetChild(xml, "sixml:TransactionData"));
		}
		if (xmlHasChild(xml, "sixml:MerchantOptionList"))
		{
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(xml, "sixml:MerchantOptionList"));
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

	public TransactionData getTransactionData()
	{
		return m_TransactionData;
	}	
	public void setTransactionData(TransactionData value)
	{
		m_TransactionData = value;
	}
	
	public MerchantOptionList getMerchantOptionList()
	{
		return m_MerchantOptionList;
	}	
	public void setMerchantOptionList(MerchantOptionList value)
	{
		m_MerchantOptionList = value;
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
			// Left out entirely while the sequence number is null, which is the state the
			// no-argument constructor leaves it in.
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}
		
//		Elements
		//	- Set the 'TransactionData'
		if (m_TransactionData != null)
		{
			// TransactionData is appended before MerchantOptionList regardless of the order in
			// which the setters were called.
			xmlAddChild(xml, "sixml:TransactionData", m_TransactionData);
		}
		//	- Set the 'MerchantOptionList'
		if (m_MerchantOptionList != null)
		{
			xmlAddChild(xml, "sixml:MerchantOptionList", m_MerchantOptionList);
		}
		
		//return the node
		return xml;
	}
}
