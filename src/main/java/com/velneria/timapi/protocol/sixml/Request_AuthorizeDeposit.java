/*
 * Holds a FinTransaction/AuthorizeDeposit request as mutable fields and converts it to and from an
 * XmlNode tree. The no-argument constructor presets the function group and function. The XmlNode
 * constructor fills only the fields whose attributes or child elements it finds. toXmlNode writes
 * back a "sixml:Request" node that holds only the non-null fields. The copy constructor rebuilds
 * the nested Amount, TransactionData and MerchantOptionList through their own copy constructors
 * and shares the immutable String and Long values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_AuthorizeDeposit extends SixmlMessage
{
//	Attributes
	private java.lang.String m_FunctionGroup = null;
	private java.lang.String m_Function = null;
	/**
	 * Stays null after the no-argument constructor, so toXmlNode emits no SequenceNumber attribute
	 * until setSequenceNumber is called.
	 */
	private java.lang.Long m_SequenceNumber = null;
	
//	Elements
	private Amount m_Amount = null;
	/**
	 * Held as plain text and written as the text of a "sixml:Language" child rather than as a
	 * nested object.
	 */
	private java.lang.String m_Language = null;
	private TransactionData m_TransactionData = null;
	private MerchantOptionList m_MerchantOptionList = null;

//	Constructor
	public Request_AuthorizeDeposit()
	{
		super();
		
		setFunctionGroup("FinTransaction");
		setFunction("AuthorizeDeposit");			
	}
	
	//	Copy-Constructor	
	public Request_AuthorizeDeposit(Request_AuthorizeDeposit other)
	{
		super(other);
		
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		// A new Amount is built from the other's through Amount's copy constructor instead of
		// sharing the reference; a null source stays null.
		m_Amount = (other.m_Amount != null) ? new Amount(other.m_Amount) : null;
		m_Language = other.m_Language;
		m_TransactionData = (other.m_TransactionData != null) ? new TransactionData(other.m_TransactionData) : null;
		m_MerchantOptionList = (other.m_MerchantOptionList != null) ? new MerchantOptionList(other.m_MerchantOptionList) : null;
	}

//	Constructor (Xml)
	public Request_AuthorizeDeposit(XmlNode xml)
	{
		// Calls super() rather than this class's no-argument constructor, so FunctionGroup and
		// Function are not preset here and stay null when the attributes are absent.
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
			// An empty attribute yields 0 and any other text goes through Long.parseLong, so "17"
			// gives 17 and "abc" throws NumberFormatException; the attribute is looked up twice,
			// once for the check and once to parse.
			m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty())?Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")):0;
		}
		if (xmlHasChild(xml, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
		}
		if (xmlHasChild(xml, "sixml:Language"))
		{
			// Copies the element's text content into the field as is, with no trimming or
			// validation.
			m_Language = xmlGetChild(xml, "sixml:Language").getTextContent();
		}
		if (xmlHasChild(xml, "sixml:TransactionData"))
		{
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
	
	public Amount getAmount()
	{
		return m_Amount;
	}	
	public void setAmount(Amount value)
	{
		m_Amount = value;
	}
	
	public java.lang.String getLanguage()
	{
		return m_Language;
	}	
	public void setLanguage(java.lang.String value)
	{
		m_Language = value;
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
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}
		
//		Elements
		//	- Set the 'Amount'
		if (m_Amount != null)
		{
			// Children are appended in a fixed order (Amount, Language, TransactionData,
			// MerchantOptionList) whatever order the setters were called in, and a null field
			// leaves no element.
			xmlAddChild(xml, "sixml:Amount", m_Amount);
		}
		//	- Set the 'Language'
		if (m_Language != null)
		{
			xmlAddChild(xml, "sixml:Language", m_Language);
		}
		//	- Set the 'TransactionData'
		if (m_TransactionData != null)
		{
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
