/*
 * Models a FinTransaction credit request and maps it to and from a sixml:Request XML element.
 * Group, function and sequence number travel as attributes. The user id, amount, transaction data,
 * merchant options, customer data, basket and language become child elements. The default
 * constructor presets group and function, and the copy constructor rebuilds each nested object.
 * The XML constructor fills only what the node contains and leaves the rest null, and toXmlNode
 * writes only non-null fields.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Credit extends SixmlMessage
{
	private String				m_FunctionGroup;
	private String				m_Function;
	private Long				m_SequenceNumber;
	private Long				m_UsrId;
	private Amount				m_Amount;
	private TransactionData		m_TransactionData;
	private MerchantOptionList	m_MerchantOptionList;
	private CustomerData		m_CustomerData;
	private Basket				m_Basket;
	private String				m_Language;

	public Request_Credit()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_Basket = null;
		m_Language = null;

		setFunctionGroup("FinTransaction");
		setFunction("Credit");
	}

	public Request_Credit(Request_Credit _clone)
	{
		super(_clone);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_Basket = null;
		m_Language = null;

		m_FunctionGroup = _clone.m_FunctionGroup;
		m_Function = _clone.m_Function;
		m_SequenceNumber = _clone.m_SequenceNumber;
		m_UsrId = _clone.m_UsrId;
		// Each nested structure is rebuilt through its own constructor instead of sharing the
		// reference, so changing the copy's Basket through its methods leaves the source's Basket
		// untouched; Strings and Longs are immutable and shared.
		m_Amount = _clone.m_Amount != null ? new Amount(_clone.m_Amount) : null;
		m_TransactionData = _clone.m_TransactionData != null ? new TransactionData(_clone.m_TransactionData) : null;
		m_MerchantOptionList = _clone.m_MerchantOptionList != null ? new MerchantOptionList(_clone.m_MerchantOptionList) : null;
		m_CustomerData = _clone.m_CustomerData != null ? new CustomerData(_clone.m_CustomerData) : null;
		m_Basket = _clone.m_Basket != null ? new Basket(_clone.m_Basket) : null;
		m_Language = _clone.m_Language;
	}

	public Request_Credit(XmlNode _node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_Basket = null;
		m_Language = null;

		if(xmlHasAttribute(_node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(_node, "FunctionGroup");

		if(xmlHasAttribute(_node, "Function"))
			m_Function = xmlGetAttribute(_node, "Function");

		// Empty attribute text reads as 0, so SequenceNumber="" gives 0 and serializes as "0";
		// text such as "12a" makes Long.parseLong throw NumberFormatException and the constructor
		// fails.
		if(xmlHasAttribute(_node, "SequenceNumber"))
			m_SequenceNumber = (xmlGetAttribute(_node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(_node, "SequenceNumber")));

		// UsrId applies the same empty-means-0 rule, but to a child element's text rather than an
		// attribute; the child is looked up twice, once for the emptiness test and once to parse.
		if(xmlHasChild(_node, "sixml:UsrId"))
			m_UsrId = (xmlGetChild(_node, "sixml:UsrId").getTextContent().isEmpty() ? 0 : Long.parseLong(xmlGetChild(_node, "sixml:UsrId").getTextContent()));

		// Each nested element is handed to the matching class's XmlNode constructor, which parses
		// that subtree itself.
		if(xmlHasChild(_node, "sixml:Amount"))
			m_Amount = new Amount(xmlGetChild(_node, "sixml:Amount"));

		if(xmlHasChild(_node, "sixml:TransactionData"))
			m_TransactionData = new TransactionData(xmlGetChild(_node, "sixml:TransactionData"));

		if(xmlHasChild(_node, "sixml:MerchantOptionList"))
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(_node, "sixml:MerchantOptionList"));

		if(xmlHasChild(_node, "sixml:CustomerData"))
			m_CustomerData = new CustomerData(xmlGetChild(_node, "sixml:CustomerData"));

		if(xmlHasChild(_node, "sixml:Basket"))
			m_Basket = new Basket(xmlGetChild(_node, "sixml:Basket"));

		// Language is kept as the raw text of its child, with no conversion.
		if(xmlHasChild(_node, "sixml:Language"))
			m_Language = xmlGetChild(_node, "sixml:Language").getTextContent();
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

	public Long getUsrId()
	{
		return m_UsrId;
	}

	public void setUsrId(Long _value)
	{
		m_UsrId = _value;
	}

	public Amount getAmount()
	{
		return m_Amount;
	}

	public void setAmount(Amount _value)
	{
		m_Amount = _value;
	}

	public TransactionData getTransactionData()
	{
		return m_TransactionData;
	}

	public void setTransactionData(TransactionData _value)
	{
		m_TransactionData = _value;
	}

	public MerchantOptionList getMerchantOptionList()
	{
		return m_MerchantOptionList;
	}

	public void setMerchantOptionList(MerchantOptionList _value)
	{
		m_MerchantOptionList = _value;
	}

	public CustomerData getCustomerData()
	{
		return m_CustomerData;
	}

	public void setCustomerData(CustomerData _value)
	{
		m_CustomerData = _value;
	}

	public Basket getBasket()
	{
		return m_Basket;
	}

	public void setBasket(Basket _value)
	{
		m_Basket = _value;
	}

	public String getLanguage()
	{
		return m_Language;
	}

	public void setLanguage(String _value)
	{
		m_Language = _value;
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

		// The user id is written as a child holding its decimal text, the same form the XML
		// constructor reads, so a parsed 0 comes back out as "0".
		if(m_UsrId != null)
			xmlAddChild(result, "sixml:UsrId", m_UsrId.toString());

		// Children are appended in the order of these statements, whatever order the setters ran
		// in; null fields produce no element.
		if(m_Amount != null)
			xmlAddChild(result, "sixml:Amount", m_Amount);

		if(m_TransactionData != null)
			xmlAddChild(result, "sixml:TransactionData", m_TransactionData);

		if(m_MerchantOptionList != null)
			xmlAddChild(result, "sixml:MerchantOptionList", m_MerchantOptionList);

		if(m_CustomerData != null)
			xmlAddChild(result, "sixml:CustomerData", m_CustomerData);

		if(m_Basket != null)
			xmlAddChild(result, "sixml:Basket", m_Basket);

		if(m_Language != null)
			xmlAddChild(result, "sixml:Language", m_Language);

		return result;
	}
}
