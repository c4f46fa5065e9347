package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Request message with function group "FinTransaction" and function "Purchase". Every member is
 * optional and written only when non-null. Reading then writing a node keeps the member values,
 * but a present-but-empty SequenceNumber or UsrId comes back as "0".
 */
public class Request_Purchase extends SixmlMessage
{
	/**
	 *	sixml:Request members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_UsrId;
	private Amount m_Amount;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;
	private CustomerData m_CustomerData;
	private Basket m_Basket;
	private String m_Language;
	private AmountTip m_AmountTip;
	private LoyaltyCouponList m_LoyaltyCouponList;
	private AmountDiscount m_AmountDiscount;
	
	/**
	 *	Purchase constructor. Initialize members.
	 */
	public Request_Purchase()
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
		m_AmountTip = null;
		m_LoyaltyCouponList = null;
		m_AmountDiscount = null;
		
		// Only this constructor presets the group and function names. Calling a setter with null
		// removes that attribute from the output.
		setFunctionGroup("FinTransaction");
		setFunction("Purchase");
	}
	
	/**
	 *	Purchase copy-constructor. Allocate data from src message.
	 */
	public Request_Purchase(final Request_Purchase src)
	{
		super(src);
		
		// These nulls are overwritten just below. The src values decide the result, including null
		// for members src never set.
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
		m_AmountTip = null;
		m_LoyaltyCouponList = null;
		m_AmountDiscount = null;
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_UsrId = src.m_UsrId;
		// Each structured member is built fresh from src when present, so changing this message
		// afterwards does not change src through these fields. Long and String values are shared
		// because they cannot be changed.
		m_Amount = ((src.m_Amount == null) ? null : (new Amount(src.m_Amount)));
		m_TransactionData = (src.m_TransactionData == null) ? null : (new TransactionData(src.m_TransactionData));
		m_MerchantOptionList = (src.m_MerchantOptionList == null) ? null : (new MerchantOptionList(src.m_MerchantOptionList));
		m_CustomerData = (src.m_CustomerData == null) ? null : (new CustomerData(src.m_CustomerData));
		m_Basket = (src.m_Basket == null) ? null : (new Basket(src.m_Basket));
		m_Language = src.m_Language;
		m_AmountTip = (src.m_AmountTip == null) ? null : (new AmountTip(src.m_AmountTip));
		m_LoyaltyCouponList = (src.m_LoyaltyCouponList) == null ? null : (new LoyaltyCouponList(src.m_LoyaltyCouponList));
		m_AmountDiscount = (src.m_AmountDiscount == null) ? null : (new AmountDiscount(src.m_AmountDiscount));
	}
	
	/** 
	 *	Purchase xml-constructor. Use the xml node passed in to initialize all members.
	 */
	public Request_Purchase(final XmlNode node)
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
		m_AmountTip = null;
		m_LoyaltyCouponList = null;
		m_AmountDiscount = null;
		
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
			// An empty attribute gives 0, and text that is not a number throws
			// NumberFormatException out of the constructor.
			m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() == false) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}
		
		/* go through child nodes now */
		if (xmlHasChild(node, "sixml:UsrId"))
		{
			// Same rule for UsrId text: empty gives 0 and non-numeric text throws. getTextContent
			// is read twice, once for the empty check and once for parsing.
			m_UsrId = (xmlGetChild(node, "sixml:UsrId").getTextContent().isEmpty() == false) ? Long.parseLong(xmlGetChild(node, "sixml:UsrId").getTextContent()) : 0;
		}
		if (xmlHasChild(node, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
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
		if (xmlHasChild(node, "sixml:Basket"))
		{
			m_Basket = new Basket(xmlGetChild(node, "sixml:Basket"));
		}
		if (xmlHasChild(node, "sixml:Language"))
		{
			// An empty Language element gives an empty string, not null, so it is written again as
			// an empty element.
			m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
		}
		if (xmlHasChild(node, "sixml:AmountTip"))
		{
			m_AmountTip = new AmountTip(xmlGetChild(node, "sixml:AmountTip"));
		}
		if (xmlHasChild(node, "sixml:LoyaltyCouponList"))
		{
			m_LoyaltyCouponList = new LoyaltyCouponList(xmlGetChild(node, "sixml:LoyaltyCouponList"));
		}
		if (xmlHasChild(node, "sixml:AmountDiscount"))
		{
			m_AmountDiscount = new AmountDiscount(xmlGetChild(node, "sixml:AmountDiscount"));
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
	 *	Get Basket.
	 *	@return Basket
	 */
	public Basket getBasket()
	{
		return m_Basket;
	}
	
	/**
	 *	Set Basket.
	 *	@param m_Basket Basket
	 */
	public void setBasket(final Basket m_Basket)
	{
		this.m_Basket = m_Basket;
	}
	
	/**
	 *	Gets Language.
	 *	@return Language
	 */
	public String getLanguage()
	{
		return m_Language;
	}
	
	/**
	 *	Set Language.
	 *	@param m_Language Language
	 */
	public void setLanguage(final String m_Language)
	{
		this.m_Language = m_Language;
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
	 *	Gets LoyaltyCouponList.
	 *	@return LoyaltyCouponList
	 */
	public LoyaltyCouponList getLoyaltyCouponList()
	{
		return m_LoyaltyCouponList;
	}
	
	/**
	 *	Set LoyaltyCouponList.
	 *	@param m_LoyaltyCouponList LoyaltyCouponList
	 */
	public void setLoyaltyCouponList(final LoyaltyCouponList m_LoyaltyCouponList)
	{
		this.m_LoyaltyCouponList = m_LoyaltyCouponList;
	}
	
	/**
	 *	Gets AmountDiscount.
	 *	@return AmountDiscount
	 */
	public AmountDiscount getAmountDiscount()
	{
		return m_AmountDiscount;
	}
	
	/**
	 *	Set AmountDiscount.
	 *	@param m_AmountDiscount AmountDiscount
	 */
	public void setAmountDiscount(final AmountDiscount m_AmountDiscount)
	{
		this.m_AmountDiscount = m_AmountDiscount;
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
		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(node_out, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		/* add it to our tree */
		if (m_UsrId != null)
		{
			// UsrId is written as its decimal string, which is the same form the XML constructor
			// parses back.
			xmlAddChild(node_out, "sixml:UsrId", m_UsrId.toString());
		}
		if (m_Amount != null)
		{
			xmlAddChild(node_out, "sixml:Amount", m_Amount);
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
		if (m_Basket != null)
		{
			xmlAddChild(node_out, "sixml:Basket", m_Basket);
		}
		if (m_Language != null)
		{
			xmlAddChild(node_out, "sixml:Language", m_Language);
		}
		if (m_AmountTip != null)
		{
			xmlAddChild(node_out, "sixml:AmountTip", m_AmountTip);
		}
		if (m_LoyaltyCouponList != null)
		{
			xmlAddChild(node_out, "sixml:LoyaltyCouponList", m_LoyaltyCouponList);
		}
		if (m_AmountDiscount != null)
		{
			xmlAddChild(node_out, "sixml:AmountDiscount", m_AmountDiscount);
		}
		
		/* return xml node tree */
		return node_out;
	}
}
