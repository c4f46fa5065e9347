/*
 * Models the FinTransaction/CashAdvance request: three attributes plus optional UsrId, Amount,
 * TransactionData, MerchantOptionList and CustomerData children, converted to and from an XmlNode.
 * The no-argument constructor presets only the group and function. The XmlNode constructor fills
 * each field whose attribute or child is present. toXmlNode writes a "sixml:Request" node with
 * every non-null field, attributes first and then children in declaration order. The copy
 * constructor rebuilds the four nested objects through their copy constructors and shares the
 * immutable Long and String values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CashAdvance extends SixmlMessage
{
//	Attributes
	private java.lang.String m_FunctionGroup = null;
	private java.lang.String m_Function = null;
	private java.lang.Long m_SequenceNumber = null;

//	Elements
	private java.lang.Long m_UsrId = null;
	private Amount m_Amount = null;
	private TransactionData m_TransactionData = null;
	private MerchantOptionList m_MerchantOptionList = null;
	private CustomerData m_CustomerData = null;

//	Constructor
	public Request_CashAdvance()
	{
		super();
		
		setFunctionGroup("FinTransaction");
		setFunction("CashAdvance");			
	}
	
	//	Copy-Constructor	
	public Request_CashAdvance(Request_CashAdvance other)
	{
		super(other);
		
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		// Long is immutable, so sharing the reference is equivalent to copying the number.
		m_UsrId = other.m_UsrId;
		m_Amount = (other.m_Amount != null) ? new Amount(other.m_Amount) : null;
		m_TransactionData = (other.m_TransactionData != null) ? new TransactionData(other.m_TransactionData) : null;
		m_MerchantOptionList = (other.m_MerchantOptionList != null) ? new MerchantOptionList(other.m_MerchantOptionList) : null;
		// Each nested object is built anew from the source through its own copy constructor, and a
		// null source stays null.
		m_CustomerData = (other.m_CustomerData != null) ? new CustomerData(other.m_CustomerData) : null;
	}

//	Constructor (Xml)
	public Request_CashAdvance(XmlNode xml)
	{
		// Does not apply the presets of the no-argument constructor, so missing FunctionGroup or
		// Function attributes leave those fields null.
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
			// Empty text becomes 0 and "3" becomes 3; Long.parseLong throws NumberFormatException
			// on anything non-numeric.
			m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty())?Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")):0;
		}
		if (xmlHasChild(xml, "sixml:UsrId"))
		{
			// Parsed the same way as SequenceNumber but from the child's text content: an empty
			// "sixml:UsrId" element gives 0 and "1024" gives 1024, and the child is looked up
			// twice.
			m_UsrId = (!xmlGetChild(xml, "sixml:UsrId").getTextContent().isEmpty())?Long.parseLong(xmlGetChild(xml, "sixml:UsrId").getTextContent()):0;
		}
		if (xmlHasChild(xml, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
		}
		if (xmlHasChild(xml, "sixml:TransactionData"))
		{
			m_TransactionData = new TransactionData(xmlGetChild(xml, "sixml:TransactionData"));
		}
		if (xmlHasChild(xml, "sixml:MerchantOptionList"))
		{
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(xml, "sixml:MerchantOptionList"));
		}
		if (xmlHasChild(xml, "sixml:CustomerData"))
		{
			m_CustomerData = new CustomerData(xmlGetChild(xml, "sixml:CustomerData"));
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
	
	public java.lang.Long getUsrId()
	{
		return m_UsrId;
	}	
	public void setUsrId(java.lang.Long value)
	{
		m_UsrId = value;
	}
	
	public Amount getAmount()
	{
		return m_Amount;
	}	
	public void setAmount(Amount value)
	{
		m_Amount = value;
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
	
	public CustomerData getCustomerData()
	{
		return m_CustomerData;
	}	
	public void setCustomerData(CustomerData value)
	{
		m_CustomerData = value;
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
		//	- Set the 'UsrId'
		if (m_UsrId != null)
		{
			// Written with Long.toString, so 1024 becomes "1024", which matches what the XmlNode
			// constructor parses back.
			xmlAddChild(xml, "sixml:UsrId", m_UsrId.toString());
		}
		//	- Set the 'Amount'
		if (m_Amount != null)
		{
			xmlAddChild(xml, "sixml:Amount", m_Amount);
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
		//	- Set the 'CustomerData'
		if (m_CustomerData != null)
		{
			// CustomerData comes last among the children; the code fixes this order, not the order
			// in which the setters were called.
			xmlAddChild(xml, "sixml:CustomerData", m_CustomerData);
		}
		
		//return the node
		return xml;
	}
}
