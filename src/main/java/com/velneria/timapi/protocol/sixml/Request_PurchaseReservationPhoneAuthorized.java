/*
 * Represents the PurchaseReservationPhoneAuthorized request of the Sixml protocol and converts it
 * to and from an XmlNode tree. It carries the same header values and nested parts as the plain
 * reservation request and differs only in the preset function name. The no-argument constructor
 * presets the function group and function. The XmlNode constructor fills only what the source
 * contains. toXmlNode emits every non-null field under the names that constructor reads back, and
 * the copy constructor rebuilds the nested parts.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_PurchaseReservationPhoneAuthorized extends SixmlMessage
{
	/**
	 * These three header values become attributes of the root element and are omitted there while
	 * null.
	 */
	private String              m_FunctionGroup       = null;
	private String              m_Function            = null;
	private Long                m_SequenceNumber      = null;
	/**
	 * These nested parts become child elements and are omitted while null.
	 */
	private TransactionData     m_TransactionData     = null;
	private Amount              m_Amount              = null;
	private MerchantOptionList  m_MerchantOptionList  = null;
	
	/**
	 * Only the function group and function are preset; SequenceNumber remains null until a caller
	 * sets it.
	 */
	public Request_PurchaseReservationPhoneAuthorized()
	{
		// For the Sixml protocol, some fields have essentially one value only and can therefore be initiated in the constructor
		setFunctionGroup ("FinTransaction");
		setFunction      ("PurchaseReservationPhoneAuthorized");
	}

	// Construct object from a passed earlier created object (copy constructor)
	public Request_PurchaseReservationPhoneAuthorized (Request_PurchaseReservationPhoneAuthorized other)
	{
		// The base class copies its own state before the field assignments below.
		super (other);
		// Sharing the String and Long references is enough because both types are immutable.
		this.m_FunctionGroup      = other.m_FunctionGroup;
		this.m_Function           = other.m_Function;
		this.m_SequenceNumber     = other.m_SequenceNumber;
		// Nested parts are duplicated through their copy constructors, so the copy holds its own
		// instances.
		this.m_TransactionData    = other.m_TransactionData    != null ? new TransactionData    (other.m_TransactionData   ) : null;
		this.m_Amount             = other.m_Amount             != null ? new Amount             (other.m_Amount            ) : null;
		this.m_MerchantOptionList = other.m_MerchantOptionList != null ? new MerchantOptionList (other.m_MerchantOptionList) : null;
	}

	// For construing from a parsed XmlNode
	public Request_PurchaseReservationPhoneAuthorized(XmlNode source)
	{
		// The no-argument constructor is not run here, so a header attribute missing from the XML
		// leaves its field null rather than preset.
		if (xmlHasAttribute (source, "FunctionGroup"))      this.m_FunctionGroup = xmlGetAttribute (source, "FunctionGroup");
		if (xmlHasAttribute (source, "Function"))           this.m_Function = xmlGetAttribute (source, "Function");
		// An empty attribute yields 0L and "5" yields 5L; text that is not a number makes
		// Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute (source, "SequenceNumber"))     this.m_SequenceNumber = !xmlGetAttribute (source, "SequenceNumber").isEmpty() ? Long.parseLong (xmlGetAttribute (source, "SequenceNumber")) : 0L;
		
		// A child that is present is parsed by the nested type's own XmlNode constructor; one that
		// is missing leaves the field null.
		if (xmlHasChild     (source, "sixml:TransactionData"))    this.m_TransactionData    = new TransactionData    (xmlGetChild (source, "sixml:TransactionData"));
		if (xmlHasChild     (source, "sixml:Amount"))             this.m_Amount             = new Amount             (xmlGetChild (source, "sixml:Amount"));
		if (xmlHasChild     (source, "sixml:MerchantOptionList")) this.m_MerchantOptionList = new MerchantOptionList (xmlGetChild (source, "sixml:MerchantOptionList"));
	}

	// Interface methods required by the abstract base class://
	public String getFunctionGroup  () { return m_FunctionGroup;  }
	public void   setFunctionGroup  (String value) { m_FunctionGroup  = value; }
	public String getFunction       () { return m_Function;       }
	public void   setFunction       (String value) { m_Function       = value; }
	public Long   getSequenceNumber () { return m_SequenceNumber; }
	public void   setSequenceNumber (Long value) { m_SequenceNumber = value; }

	// Getters and setters for all fields of the message://
	public TransactionData    getTransactionData    () { return m_TransactionData;    }
	public void               setTransactionData    (TransactionData    value) { m_TransactionData    = value;    }
	public Amount             getAmount             () { return m_Amount;             }
	public void               setAmount             (Amount             value) { m_Amount             = value;    }
	public MerchantOptionList getMerchantOptionList () { return m_MerchantOptionList; }
	public void               setMerchantOptionList (MerchantOptionList value) { m_MerchantOptionList = value; }

	@Override
	public XmlNode toXmlNode()
	{
		// The root name is shared with the other requests here, so only the Function attribute
		// identifies the request type.
		XmlNode result = new XmlNode("sixml:Request");

		// The namespace declaration is added before every other attribute and child, whatever the
		// field values are.
		xmlSetAttribute (result, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup      != null) xmlSetAttribute (result, "FunctionGroup", m_FunctionGroup);
		if (m_Function           != null) xmlSetAttribute (result, "Function", m_Function);
		// The sequence number is written as decimal text, e.g. 9L becomes "9".
		if (m_SequenceNumber     != null) xmlSetAttribute (result, "SequenceNumber", m_SequenceNumber.toString());
		// The children are added in the order TransactionData, Amount, MerchantOptionList.
		if (m_TransactionData    != null) xmlAddChild     (result, "sixml:TransactionData", m_TransactionData);
		if (m_Amount             != null) xmlAddChild     (result, "sixml:Amount", m_Amount);
		if (m_MerchantOptionList != null) xmlAddChild     (result, "sixml:MerchantOptionList", m_MerchantOptionList);

		return result;
	}
}
