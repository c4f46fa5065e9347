/*
 * Represents the PurchaseWithCashback request of the Sixml protocol and converts it to and from an
 * XmlNode tree. Besides the header attributes, it carries a numeric UsrId, two amounts,
 * transaction data, merchant options and customer data as child elements. The no-argument
 * constructor presets the function group and function. The XmlNode constructor reads only the
 * attributes and children present in the source, and toXmlNode writes every non-null field back
 * under the same names. The copy constructor rebuilds all nested parts instead of sharing them.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_PurchaseWithCashback extends SixmlMessage
{
	private String              m_FunctionGroup       = null;
	private String              m_Function            = null;
	/**
	 * SequenceNumber is carried as an attribute of the root element, while UsrId below is carried
	 * as the text of its own child element.
	 */
	private Long                m_SequenceNumber      = null;
	private Long                m_UsrId               = null;
	/**
	 * Amount and AmountOther are kept in separate fields and written as separate children, so each
	 * can be set or left out on its own.
	 */
	private Amount              m_Amount              = null;
	private AmountOther         m_AmountOther         = null;
	private TransactionData     m_TransactionData     = null;
	private MerchantOptionList  m_MerchantOptionList  = null;
	private CustomerData        m_CustomerData        = null;

	/**
	 * Only the function group and function are preset; all other fields stay null until set, and
	 * toXmlNode omits them.
	 */
	public Request_PurchaseWithCashback()
	{
		// For the Sixml protocol, some fields have essentially one value only and can therefore be initiated in the constructor
		setFunctionGroup ("FinTransaction");
		setFunction      ("PurchaseWithCashback");
	}

	// Construct object from a passed earlier created object (copy constructor)
	public Request_PurchaseWithCashback (Request_PurchaseWithCashback other)
	{
		// The base class copies its own state first; the fields are then cleared and filled from
		// the source object.
		super (other);
		m_FunctionGroup      = null;
		m_Function           = null;
		m_SequenceNumber     = null;
		m_UsrId              = null;
		m_Amount             = null;
		m_AmountOther        = null;
		m_TransactionData    = null;
		m_MerchantOptionList = null;
		m_CustomerData       = null;
		// String and Long are immutable, so the header values and UsrId can share references with
		// the source.
		this.m_FunctionGroup      = other.m_FunctionGroup;
		this.m_Function           = other.m_Function;
		this.m_SequenceNumber     = other.m_SequenceNumber;
		this.m_UsrId              = other.m_UsrId;
		// Each nested part present in the source is rebuilt through its own copy constructor, and
		// an absent one stays null.
		this.m_Amount             = other.m_Amount             != null ? new Amount             (other.m_Amount            ) : null;
		this.m_AmountOther        = other.m_AmountOther        != null ? new AmountOther        (other.m_AmountOther       ) : null;
		this.m_TransactionData    = other.m_TransactionData    != null ? new TransactionData    (other.m_TransactionData   ) : null;
		this.m_MerchantOptionList = other.m_MerchantOptionList != null ? new MerchantOptionList (other.m_MerchantOptionList) : null;
		this.m_CustomerData       = other.m_CustomerData       != null ? new CustomerData       (other.m_CustomerData      ) : null;
	}

	// For construing from a parsed XmlNode
	public Request_PurchaseWithCashback (XmlNode source)
	{
		// Every field starts out null, and the no-argument constructor is not run, so anything
		// missing from the XML, including FunctionGroup and Function, stays null.
		m_FunctionGroup      = null;
		m_Function           = null;
		m_SequenceNumber     = null;
		m_UsrId              = null;
		m_Amount             = null;
		m_AmountOther        = null;
		m_TransactionData    = null;
		m_MerchantOptionList = null;
		m_CustomerData       = null;
		if (xmlHasAttribute (source, "FunctionGroup"))       this.m_FunctionGroup = xmlGetAttribute (source, "FunctionGroup");
		if (xmlHasAttribute (source, "Function"))            this.m_Function = xmlGetAttribute (source, "Function");
		// An empty attribute becomes 0L and "12" becomes 12L; text that is not a number makes
		// Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute (source, "SequenceNumber"))      this.m_SequenceNumber = !xmlGetAttribute (source, "SequenceNumber").isEmpty() ? Long.parseLong (xmlGetAttribute (source, "SequenceNumber")) : 0L;
		// UsrId is read from the child element's text content rather than from an attribute: empty
		// text gives 0L, "1234" gives 1234L, and text that is not a number throws
		// NumberFormatException.
		if (xmlHasChild     (source, "sixml:UsrId"))         this.m_UsrId = !xmlGetChild (source, "sixml:UsrId").getTextContent().isEmpty() ? Long.parseLong (xmlGetChild     (source, "sixml:UsrId").getTextContent()) : 0L;

		// Each present child is passed to the nested type's XmlNode constructor, and a missing
		// child leaves its field null.
		if (xmlHasChild     (source, "sixml:Amount"))             this.m_Amount             = new Amount             (xmlGetChild (source, "sixml:Amount"));
		if (xmlHasChild     (source, "sixml:AmountOther"))        this.m_AmountOther        = new AmountOther        (xmlGetChild (source, "sixml:AmountOther"));
		if (xmlHasChild     (source, "sixml:TransactionData"))    this.m_TransactionData    = new TransactionData    (xmlGetChild (source, "sixml:TransactionData"));
		if (xmlHasChild     (source, "sixml:MerchantOptionList")) this.m_MerchantOptionList = new MerchantOptionList (xmlGetChild (source, "sixml:MerchantOptionList"));
		if (xmlHasChild     (source, "sixml:CustomerData"))       this.m_CustomerData       = new CustomerData       (xmlGetChild (source, "sixml:CustomerData"));
	}

	// Interface methods required by the abstract base class://
	public String getFunctionGroup  () { return m_FunctionGroup;  }
	public void   setFunctionGroup  (String value) { m_FunctionGroup  = value; }
	public String getFunction       () { return m_Function;       }
	public void   setFunction       (String value) { m_Function       = value; }
	public Long   getSequenceNumber () { return m_SequenceNumber; }
	public void   setSequenceNumber (Long value) { m_SequenceNumber = value; }

	// Getters and setters for all fields of the message://
	public Long               getUsrId              () { return m_UsrId;              }
	public void               setUsrId              (Long               value) { m_UsrId              = value;    }
	public Amount             getAmount             () { return m_Amount;             }
	public void               setAmount             (Amount             value) { m_Amount             = value;    }
	public AmountOther        getAmountOther        () { return m_AmountOther;        }
	public void               setAmountOther        (AmountOther        value) { m_AmountOther        = value;    }
	public TransactionData    getTransactionData    () { return m_TransactionData;    }
	public void               setTransactionData    (TransactionData    value) { m_TransactionData    = value;    }
	public MerchantOptionList getMerchantOptionList () { return m_MerchantOptionList; }
	public void               setMerchantOptionList (MerchantOptionList value) { m_MerchantOptionList = value; }
	public CustomerData       getCustomerData       () { return m_CustomerData;       }
	public void               setCustomerData       (CustomerData       value) { m_CustomerData       = value;    }

	// Method for de-parsing the contents into a constructed XmlNode
	@Override
	public XmlNode toXmlNode()
	{
		// The root name is the same as for the other requests here; the Function attribute tells
		// them apart.
		XmlNode result = new XmlNode ("sixml:Request");

		// The namespace declaration is written unconditionally and first, so the sixml prefix on
		// the root and its children is declared.
		xmlSetAttribute (result, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup      != null) xmlSetAttribute (result, "FunctionGroup", m_FunctionGroup);
		if (m_Function           != null) xmlSetAttribute (result, "Function", m_Function);
		// The sequence number is written as decimal text, e.g. 3L becomes "3".
		if (m_SequenceNumber     != null) xmlSetAttribute (result, "SequenceNumber", m_SequenceNumber.toString());
		// UsrId becomes a child element whose text is the decimal value, e.g. 1234L becomes
		// "1234", matching how the XmlNode constructor reads it back.
		if (m_UsrId              != null) xmlAddChild     (result, "sixml:UsrId", m_UsrId.toString());

		// The children are added in the order Amount, AmountOther, TransactionData,
		// MerchantOptionList, CustomerData.
		if (m_Amount      != null) xmlAddChild (result, "sixml:Amount", m_Amount);
		if (m_AmountOther != null) xmlAddChild (result, "sixml:AmountOther", m_AmountOther);

		if (m_TransactionData    != null) xmlAddChild (result, "sixml:TransactionData", m_TransactionData);
		if (m_MerchantOptionList != null) xmlAddChild (result, "sixml:MerchantOptionList", m_MerchantOptionList);
		if (m_CustomerData       != null) xmlAddChild (result, "sixml:CustomerData", m_CustomerData);

		return result;
	}
}
