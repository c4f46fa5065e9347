package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Request message with function group "FinTransaction" and function "PurchaseForcedAcceptance". It
 * has the same Amount, AmountTip, TransactionData, MerchantOptionList and CustomerData handling as
 * Request_Purchase, but no basket, language, coupon or discount members.
 */
public class Request_PurchaseForcedAcceptance extends SixmlMessage {
	/**
	 *	sixml:Request members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_UsrId;
	private Amount m_Amount;
	private AmountTip m_AmountTip;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;
	private CustomerData m_CustomerData;

	/**
	 *	PurchaseForcedAcceptance constructor. Initialize members.
	 */
	public Request_PurchaseForcedAcceptance()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_AmountTip = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;

		// Only the no-argument constructor presets these names. A message built from XML takes
		// FunctionGroup and Function from the node alone.
		setFunctionGroup("FinTransaction");
		setFunction("PurchaseForcedAcceptance");
	}
	
	/**
	 *	PurchaseForcedAcceptance copy-constructor. Allocate data from src message.
	 */
	public Request_PurchaseForcedAcceptance(final Request_PurchaseForcedAcceptance src)
	{
		// The superclass state is copied first. The nulls below are replaced right away by the
		// values from src.
		super(src);
		
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_AmountTip = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_UsrId = src.m_UsrId;
		// Structured members are rebuilt from src, so the copy and the source can be changed
		// independently. Null stays null.
		m_Amount = ((src.m_Amount == null) ? null : (new Amount(src.m_Amount)));
		m_AmountTip = ((src.m_AmountTip == null) ? null : (new AmountTip(src.m_AmountTip)));
		m_TransactionData = (src.m_TransactionData == null) ? null : (new TransactionData(src.m_TransactionData));
		m_MerchantOptionList = (src.m_MerchantOptionList == null) ? null : (new MerchantOptionList(src.m_MerchantOptionList));
		m_CustomerData = (src.m_CustomerData == null) ? null : (new CustomerData(src.m_CustomerData));
	}
	
	/** 
	 *	PurchaseForcedAcceptance xml-constructor. Use the xml node passed in to initialize all members.
	 */
	public Request_PurchaseForcedAcceptance(final XmlNode node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_AmountTip = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		
		/* get attributes first before going deeper */
		if (xmlHasAttribute(node, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function"))
		{
			m_Function = xmlGetAttribute(node, "Function");
		}
		if (xmlHasAttribute(node, "SequenceNumber"))
		{
			// An empty SequenceNumber attribute gives 0, and non-numeric text throws
			// NumberFormatException.
			m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() == false) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}
		
		/* go through child nodes now */
		if (xmlHasChild(node, "sixml:UsrId"))
		{
			// UsrId follows the same rule: empty text gives 0 and non-numeric text throws. Parsing
			// reads the child a second time.
			m_UsrId = (xmlGetChild(node, "sixml:UsrId").getTextContent().isEmpty() == false) ? Long.parseLong(xmlGetChild(node, "sixml:UsrId").getTextContent()) : 0;
		}
		if (xmlHasChild(node, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
		}
		// AmountTip is read right after Amount here, and toXmlNode writes it in the same place.
		// Request_Purchase writes it later, after Language.
		if (xmlHasChild(node, "sixml:AmountTip"))
		{
			m_AmountTip = new AmountTip(xmlGetChild(node, "sixml:AmountTip"));
		}
		if (xmlHasChild(node, "sixml:TransactionData"))
		{
			m_TransactionData = new TransactionData(xmlGetChild(node, "sixml:TransactionData"));
		}
		if (xmlHasChild(node, "sixml:MerchantOptionList"))
		{
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(node, "sixml:MerchantOptionList"));
		}
		if (xmlHasChild(node, "sixml:CustomerData"))
		{
			m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData"));
		}
	}
	
	/**
	 *	Get FunctionGroup
	 * 	@return FunctionGroup member
	 */
	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}
	
	/**
	 *	Set FunctionGroup, sent in the request if not null.
	 *	@param m_FunctionGroup FunctionGroup member
	 */
	public void setFunctionGroup(final String m_FunctionGroup)
	{
		this.m_FunctionGroup = m_FunctionGroup;
	}
	
	/**
	 *	Get Function
	 *	@return Function member
	 */
	@Override
	public String getFunction()
	{
		return m_Function;
	}
	
	/**
	 *	Set Function, sent in the request if not null.
	 *	@param m_Function Function member
	 */
	public void setFunction(String m_Function)
	{
		this.m_Function = m_Function;
	}
	
	/**
	 *	Get sequence number.
	 *	@return sequence number member
	 */
	@Override
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}
	
	/**
	 *	Set sequence number.
	 *	@param m_SequenceNumber sequence number
	 */
	public void setSequenceNumber(final Long m_SequenceNumber)
	{
		this.m_SequenceNumber = m_SequenceNumber;
	}
	
	/**
	 *	Get UsrId.
	 *	@return UsrId
	 */
	public Long getUsrId()
	{
		return m_UsrId;
	}
	
	/**
	 *	Set UsrId.
	 *	@param m_UsrId UsrId
	 */
	public void setUsrId(final Long m_UsrId)
	{
		this.m_UsrId = m_UsrId;
	}
	
	/**
	 *	Get Amount.
	 *	@return Amount
	 */
	public Amount getAmount()
	{
		return m_Amount;
	}
	
	/**
	 *	Set Amount.
	 *	@param m_Amount Amount
	 */
	public void setAmount(final Amount m_Amount)
	{
		this.m_Amount = m_Amount;
	}
	
	/**
	 *	Gets AmountTip.
	 *	@return AmountTip
	 */
	public AmountTip getAmountTip()
	{
		return m_AmountTip;
	}
	
	/**
	 *	Set AmountTip.
	 *	@param m_AmountTip AmountTip
	 */
	public void setAmountTip(final AmountTip m_AmountTip)
	{
		this.m_AmountTip = m_AmountTip;
	}
	
	/**
	 *	Get TransactionData.
	 *	@return TransactionData
	 */
	public TransactionData getTransactionData()
	{
		return m_TransactionData;
	}
	
	/**
	 *	Set TransactionData.
	 *	@param m_TransactionData TransactionData
	 */
	public void setTransactionData(final TransactionData m_TransactionData)
	{
		this.m_TransactionData = m_TransactionData;
	}
	
	/**
	 *	Get MerchantOptionList.
	 *	@return MerchantOptionList
	 */
	public MerchantOptionList getMerchantOptionList()
	{
		return m_MerchantOptionList;
	}
	
	/**
	 *	Set MerchantOptionList.
	 *	@param m_MerchantOptionList MerchantOptionList
	 */
	public void setMerchantOptionList(MerchantOptionList m_MerchantOptionList)
	{
		this.m_MerchantOptionList = m_MerchantOptionList;
	}
	
	/**
	 *	Get CustomerData.
	 *	@return CustomerData
	 */
	public CustomerData getCustomerData()
	{
		return m_CustomerData;
	}
	
	/**
	 *	Set CustomerData.
	 *	@param m_CustomerData CustomerData
	 */
	public void setCustomerData(final CustomerData m_CustomerData)
	{
		this.m_CustomerData = m_CustomerData;
	}
	
	/**
	 * 	Converts the current xml-object to an xml-node.
	 *
	 * 	@return xml-node from current xml-object
	 */
	 @Override
	public XmlNode toXmlNode()
	{
		XmlNode node_out = new XmlNode("sixml:Request");
		
		/* set attributes */
		xmlSetAttribute(node_out, "xmlns:sixml", "http://www.six-payment-services.com/");
		
		/* convert members to xml */
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(node_out, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null)
		{
			xmlSetAttribute(node_out, "Function", m_Function);
		}
		// A null sequence number is left out entirely. It is never written as an empty attribute,
		// so an empty SequenceNumber attribute can only come from some other sender.
		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(node_out, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		/* add it to our tree */
		if (m_UsrId != null)
		{
			xmlAddChild(node_out, "sixml:UsrId", m_UsrId.toString());
		}
		if (m_Amount != null)
		{
			xmlAddChild(node_out, "sixml:Amount", m_Amount);
		}
		// AmountTip is written just after Amount. This order matches the XML constructor above.
		if (m_AmountTip != null)
		{
			xmlAddChild(node_out, "sixml:AmountTip", m_AmountTip);
		}
		if (m_TransactionData != null)
		{
			xmlAddChild(node_out, "sixml:TransactionData", m_TransactionData);
		}
		if (m_MerchantOptionList != null)
		{
			xmlAddChild(node_out, "sixml:MerchantOptionList", m_MerchantOptionList);
		}
		if (m_CustomerData != null)
		{
			xmlAddChild(node_out, "sixml:CustomerData", m_CustomerData);
		}
		
		/* return xml node tree */
		return node_out;
	}
}
