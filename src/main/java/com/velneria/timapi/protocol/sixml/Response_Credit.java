/*
 * Holds the reply to a credit transaction and converts it to and from an XML element named
 * sixml:Response. The no-argument constructor presets the function group and function. The XmlNode
 * constructor fills each field only from the attributes and child elements that are present, and
 * toXmlNode writes back only the fields that are not null. The copy constructor deep-copies the
 * nested structures but shares the timestamp reference. Every field starts as null, so null means
 * "absent" throughout and decides what appears in the output.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Credit extends SixmlMessage
{
	/**
	 * FunctionGroup through TimeStamp map to attributes of the root element;
	 * TransactionInformation onward map to child elements, in the same order toXmlNode writes
	 * them.
	 */
	private String               m_FunctionGroup       = null;
	private String               m_Function            = null;
	private Long                 m_SequenceNumber      = null;
	private Long                 m_ResultCode          = null;
	private TimeDate             m_TimeStamp           = null;
	private TransactionInformation m_TransactionInformation = null;
	private Amount                 m_Amount               = null;
	private AmountDcc              m_AmountDcc            = null;
	private AmountSaldo            m_AmountSaldo          = null;
	private String               m_DccDisclaimer       = null;
	private String               m_Disclaimer          = null;
	private CardData               m_CardData             = null;
	private PrintData              m_PrintData            = null;
	private CustomerData           m_CustomerData         = null;
	private Basket                 m_Basket               = null;
	private AdditionalInfoList     m_AdditionalInfoList   = null;

	/**
	 * Presets the identifying attributes to FinTransaction and Credit; sequence number, result
	 * code and every other field stay null until set.
	 */
	public Response_Credit()
	{
		super();
		setFunctionGroup("FinTransaction");
		setFunction("Credit");
	}
	
	/**
	 * Nested structures go through their own copy constructors, so editing the copy's amount or
	 * card data leaves the source untouched; strings, Longs and the TimeStamp reference are shared
	 * with the source.
	 */
	public Response_Credit(Response_Credit source)
	{
		super(source);
		m_FunctionGroup       = source.m_FunctionGroup;
		m_Function            = source.m_Function;
		m_SequenceNumber      = source.m_SequenceNumber;
		m_ResultCode          = source.m_ResultCode;
		m_TimeStamp           = source.m_TimeStamp;
		m_TransactionInformation = source.m_TransactionInformation != null ? new TransactionInformation(source.m_TransactionInformation) : null;
		m_Amount               = source.m_Amount != null ? new Amount(source.m_Amount) : null;
		m_AmountDcc            = source.m_AmountDcc != null ? new AmountDcc(source.m_AmountDcc) : null;
		m_AmountSaldo          = source.m_AmountSaldo != null ? new AmountSaldo(source.m_AmountSaldo) : null;
		m_DccDisclaimer       = source.m_DccDisclaimer;
		m_Disclaimer          = source.m_Disclaimer;
		m_CardData             = source.m_CardData != null ? new CardData(source.m_CardData) : null;
		m_PrintData            = source.m_PrintData != null ? new PrintData(source.m_PrintData) : null;
		m_CustomerData         = source.m_CustomerData != null ? new CustomerData(source.m_CustomerData) : null;
		m_Basket               = source.m_Basket != null ? new Basket(source.m_Basket) : null;
		m_AdditionalInfoList   = source.m_AdditionalInfoList != null ? new AdditionalInfoList(source.m_AdditionalInfoList) : null;
	}
	
	/**
	 * Unlike the no-argument constructor, this does not preset FunctionGroup or Function, so an
	 * element without those attributes leaves them null and toXmlNode omits them.
	 */
	public Response_Credit(XmlNode xmlNode)
	{
		super();
		
		if(xmlHasAttribute(xmlNode, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		
		if(xmlHasAttribute(xmlNode, "Function"))
		{
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		
		// An absent attribute leaves the field null and an empty one yields 0. Any other text goes
		// through Long.parseLong, so SequenceNumber="17" gives 17, while non-numeric text throws
		// NumberFormatException and aborts the whole construction.
		if(xmlHasAttribute(xmlNode, "SequenceNumber"))
		{
			m_SequenceNumber = !xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		if(xmlHasAttribute(xmlNode, "ResultCode"))
		{
			// Same rule as SequenceNumber: ResultCode="" is read as 0, indistinguishable
			// afterwards from ResultCode="0".
			m_ResultCode = !xmlGetAttribute(xmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0L;
		}
		
		if(xmlHasAttribute(xmlNode, "TimeStamp"))
		{
			// Parsed with the same pattern string toXmlNode formats with, so a parsed timestamp is
			// written back in the same layout.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:TransactionInformation"))
		{
			m_TransactionInformation = new TransactionInformation(xmlGetChild(xmlNode, "sixml:TransactionInformation"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(xmlNode, "sixml:Amount"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:AmountDcc"))
		{
			m_AmountDcc = new AmountDcc(xmlGetChild(xmlNode, "sixml:AmountDcc"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:AmountSaldo"))
		{
			m_AmountSaldo = new AmountSaldo(xmlGetChild(xmlNode, "sixml:AmountSaldo"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:DccDisclaimer"))
		{
			// Both disclaimers are kept as the plain text content of their elements rather than as
			// nested objects.
			m_DccDisclaimer = xmlGetChild(xmlNode, "sixml:DccDisclaimer").getTextContent();
		}
		
		if(xmlHasChild(xmlNode, "sixml:Disclaimer"))
		{
			m_Disclaimer = xmlGetChild(xmlNode, "sixml:Disclaimer").getTextContent();
		}
		
		if(xmlHasChild(xmlNode, "sixml:CardData"))
		{
			m_CardData = new CardData(xmlGetChild(xmlNode, "sixml:CardData"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:PrintData"))
		{
			m_PrintData = new PrintData(xmlGetChild(xmlNode, "sixml:PrintData"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:CustomerData"))
		{
			m_CustomerData = new CustomerData(xmlGetChild(xmlNode, "sixml:CustomerData"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:Basket"))
		{
			m_Basket = new Basket(xmlGetChild(xmlNode, "sixml:Basket"));
		}
		
		if(xmlHasChild(xmlNode, "sixml:AdditionalInfoList"))
		{
			m_AdditionalInfoList = new AdditionalInfoList(xmlGetChild(xmlNode, "sixml:AdditionalInfoList"));
		}
	}

	/**
	 * Returns null for a message parsed from an element that had no FunctionGroup attribute.
	 */
	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String FunctionGroup)
	{
		m_FunctionGroup = FunctionGroup;
	}

	@Override
	public String getFunction()
	{
		return m_Function;
	}

	public void setFunction(String Function)
	{
		m_Function = Function;
	}

	@Override
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long SequenceNumber)
	{
		m_SequenceNumber = SequenceNumber;
	}

	@Override
	public Long getResultCode()
	{
		return m_ResultCode;
	}

	public void setResultCode(Long ResultCode)
	{
		m_ResultCode = ResultCode;
	}

	public TimeDate getTimeStamp()
	{
		return m_TimeStamp;
	}

	public void setTimeStamp(TimeDate TimeStamp)
	{
		m_TimeStamp = TimeStamp;
	}

	public TransactionInformation getTransactionInformation()
	{
		return m_TransactionInformation;
	}

	/**
	 * Stores the caller's object itself, not a copy, so later changes to it show up in this
	 * message; passing null drops the element from the next toXmlNode output.
	 */
	public void setTransactionInformation(TransactionInformation TransactionInformation)
	{
		m_TransactionInformation = TransactionInformation;
	}

	public Amount getAmount()
	{
		return m_Amount;
	}

	public void setAmount(Amount Amount)
	{
		m_Amount = Amount;
	}

	public AmountDcc getAmountDcc()
	{
		return m_AmountDcc;
	}

	public void setAmountDcc(AmountDcc AmountDcc)
	{
		m_AmountDcc = AmountDcc;
	}

	public AmountSaldo getAmountSaldo()
	{
		return m_AmountSaldo;
	}

	public void setAmountSaldo(AmountSaldo AmountSaldo)
	{
		m_AmountSaldo = AmountSaldo;
	}

	public String getDccDisclaimer()
	{
		return m_DccDisclaimer;
	}

	public void setDccDisclaimer(String DccDisclaimer)
	{
		m_DccDisclaimer = DccDisclaimer;
	}

	public String getDisclaimer()
	{
		return m_Disclaimer;
	}

	public void setDisclaimer(String Disclaimer)
	{
		m_Disclaimer = Disclaimer;
	}

	public CardData getCardData()
	{
		return m_CardData;
	}

	public void setCardData(CardData CardData)
	{
		m_CardData = CardData;
	}

	public PrintData getPrintData()
	{
		return m_PrintData;
	}

	public void setPrintData(PrintData PrintData)
	{
		m_PrintData = PrintData;
	}

	public CustomerData getCustomerData()
	{
		return m_CustomerData;
	}

	public void setCustomerData(CustomerData CustomerData)
	{
		m_CustomerData = CustomerData;
	}

	public Basket getBasket()
	{
		return m_Basket;
	}

	public void setBasket(Basket Basket)
	{
		m_Basket = Basket;
	}

	public AdditionalInfoList getAdditionalInfoList()
	{
		return m_AdditionalInfoList;
	}

	public void setAdditionalInfoList(AdditionalInfoList AdditionalInfoList)
	{
		m_AdditionalInfoList = AdditionalInfoList;
	}

	/**
	 * Builds a fresh element on each call: attributes first, then child elements in a fixed order,
	 * each written only when its field is non-null.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xmlNode = new XmlNode("sixml:Response");
		
		// The namespace declaration is set unconditionally, because every child element name below
		// uses the sixml prefix.
		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");
		
		if(m_FunctionGroup != null)
		{
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}
		
		if(m_Function != null)
		{
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}
		
		if(m_SequenceNumber != null)
		{
			// A SequenceNumber that was parsed from an empty attribute is now 0 and is written as
			// "0", so empty input does not round-trip unchanged.
			xmlSetAttribute(xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		if(m_ResultCode != null)
		{
			xmlSetAttribute(xmlNode, "ResultCode", m_ResultCode.toString());
		}
		
		if(m_TimeStamp != null)
		{
			xmlSetAttribute(xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		
		if(m_TransactionInformation != null)
		{
			// The order of these blocks fixes the order of child elements in the output; moving a
			// block reorders the XML.
			xmlAddChild(xmlNode, "sixml:TransactionInformation", m_TransactionInformation);
		}
		
		if(m_Amount != null)
		{
			xmlAddChild(xmlNode, "sixml:Amount", m_Amount);
		}
		
		if(m_AmountDcc != null)
		{
			xmlAddChild(xmlNode, "sixml:AmountDcc", m_AmountDcc);
		}
		
		if(m_AmountSaldo != null)
		{
			xmlAddChild(xmlNode, "sixml:AmountSaldo", m_AmountSaldo);
		}
		
		if(m_DccDisclaimer != null)
		{
			xmlAddChild(xmlNode, "sixml:DccDisclaimer", m_DccDisclaimer);
		}
		
		if(m_Disclaimer != null)
		{
			xmlAddChild(xmlNode, "sixml:Disclaimer", m_Disclaimer);
		}
		
		if(m_CardData != null)
		{
			xmlAddChild(xmlNode, "sixml:CardData", m_CardData);
		}
		
		if(m_PrintData != null)
		{
			xmlAddChild(xmlNode, "sixml:PrintData", m_PrintData);
		}
		
		if(m_CustomerData != null)
		{
			xmlAddChild(xmlNode, "sixml:CustomerData", m_CustomerData);
		}
		
		if(m_Basket != null)
		{
			xmlAddChild(xmlNode, "sixml:Basket", m_Basket);
		}
		
		if(m_AdditionalInfoList != null)
		{
			xmlAddChild(xmlNode, "sixml:AdditionalInfoList", m_AdditionalInfoList);
		}
		
		return xmlNode;
	}
}
