/*
 * Holds the attributes of one sixml:TransactionInformation element and converts it in both
 * directions. The XmlNode constructor reads each attribute that is present into a nullable field.
 * toXmlNode writes back only the fields that are non-null, so a null field stands for an absent
 * attribute both ways. The only nested element, sixml:SignatureInformation, is parsed and
 * serialized through its own class. The copy constructor gives callers a separate instance to
 * change through the setters.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class TransactionInformation extends SixmlContainer
{
	/**
	 * Every field starts as null, meaning the attribute was never read or set; toXmlNode relies on
	 * this to decide which attributes to emit.
	 */
	private Integer m_PosEntryMode = null;
	private String m_Cvm = null;
	private String m_MerchantAction = null;
	private String m_AuthCode = null;
	private TimeDate m_TimeStamp = null;
	private Long m_TransRef = null;
	private Long m_TransSeq = null;
	private Long m_AcqId = null;
	private String m_TrmTransRef = null;
	private String m_AcqTransRef = null;
	private Long m_EcrSeqCounter = null;
	private SignatureInformation m_SignatureInformation = null;
	private String m_CardholderName = null;
	private String m_ClientIdentifier = null;
	private String m_AccountNumber = null;
	private Long m_PersonOid = null;
	private String m_CardId = null;
	private Boolean m_NGVUsedFlag = null;
	
	
	/**
	 * Empty Default constructor
	 */
	public TransactionInformation()
	{
		

	}
	
	/**
	 * Copy ("clone") constructor
	 * 
	 * @param rhs
	 * 		The instance to clone.
	 */
	public TransactionInformation(TransactionInformation rhs)
	{
		// The SixmlContainer copy constructor runs first, as Java requires before any field of
		// this class is assigned.
		super(rhs);
		
		// Strings, Integer, Long and Boolean are immutable, so sharing their references still
		// leaves the two instances independent for these fields.
		m_PosEntryMode = rhs.m_PosEntryMode;
		m_Cvm = rhs.m_Cvm;
		m_MerchantAction = rhs.m_MerchantAction;
		m_AuthCode = rhs.m_AuthCode;
		// Only the TimeDate reference is assigned, so the copy and rhs share one TimeDate object
		// and a change made to that object is seen by both.
		m_TimeStamp = rhs.m_TimeStamp;
		m_TransRef = rhs.m_TransRef;
		m_TransSeq = rhs.m_TransSeq;
		m_AcqId = rhs.m_AcqId;
		m_TrmTransRef = rhs.m_TrmTransRef;
		m_AcqTransRef = rhs.m_AcqTransRef;
		m_EcrSeqCounter = rhs.m_EcrSeqCounter;
		// SignatureInformation is copied through its own copy constructor, so the new instance
		// gets its own object instead of sharing the one in rhs; null stays null.
		m_SignatureInformation = (rhs.m_SignatureInformation != null)
				? new SignatureInformation(rhs.m_SignatureInformation)
				: null;
		m_CardholderName = rhs.m_CardholderName;
		m_ClientIdentifier = rhs.m_ClientIdentifier;
		m_AccountNumber = rhs.m_AccountNumber;
		m_PersonOid = rhs.m_PersonOid;
		m_CardId = rhs.m_CardId;
		m_NGVUsedFlag = rhs.m_NGVUsedFlag;
		
	}
	
    /**
     * XmlNode constructor
     *  
     * @param node the xml Node to parse
     */
	public TransactionInformation(XmlNode node)
	{
		
		// Every numeric attribute follows one rule. An absent attribute leaves the field null and
		// an empty value becomes 0. Any other value goes through Integer.parseInt or
		// Long.parseLong, which throw NumberFormatException for non-numeric text. For example,
		// PosEntryMode="" gives 0 and PosEntryMode="5" gives 5.
		if (xmlHasAttribute(node, "PosEntryMode"))
		{
			m_PosEntryMode = (! xmlGetAttribute(node, "PosEntryMode").isEmpty() ) ? Integer.parseInt(xmlGetAttribute(node, "PosEntryMode")) : 0;
		}
	
		if (xmlHasAttribute(node, "Cvm"))
		{
			m_Cvm = xmlGetAttribute(node, "Cvm");
		}
	
		if (xmlHasAttribute(node, "MerchantAction"))
		{
			m_MerchantAction = xmlGetAttribute(node, "MerchantAction");
		}
	
		if (xmlHasAttribute(node, "AuthCode"))
		{
			m_AuthCode = xmlGetAttribute(node, "AuthCode");
		}
	
		if (xmlHasAttribute(node, "TimeStamp"))
		{
			// The timestamp is parsed with the pattern yyyyMMdd'T'HHmmssZ, the same pattern
			// toXmlNode formats with, so both must change together for values to round-trip.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
	
		if (xmlHasAttribute(node, "TransRef"))
		{
			m_TransRef = (! xmlGetAttribute(node, "TransRef").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "TransRef")) : 0;
		}
	
		if (xmlHasAttribute(node, "TransSeq"))
		{
			m_TransSeq = (! xmlGetAttribute(node, "TransSeq").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "TransSeq")) : 0;
		}
	
		if (xmlHasAttribute(node, "AcqId"))
		{
			m_AcqId = (! xmlGetAttribute(node, "AcqId").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "AcqId")) : 0;
		}
	
		if (xmlHasAttribute(node, "TrmTransRef"))
		{
			m_TrmTransRef = xmlGetAttribute(node, "TrmTransRef");
		}
	
		if (xmlHasAttribute(node, "AcqTransRef"))
		{
			m_AcqTransRef = xmlGetAttribute(node, "AcqTransRef");
		}
	
		if (xmlHasAttribute(node, "EcrSeqCounter"))
		{
			m_EcrSeqCounter = (! xmlGetAttribute(node, "EcrSeqCounter").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "EcrSeqCounter")) : 0;
		}
	
		// SignatureInformation is a child element rather than an attribute, so it is found by its
		// prefixed name and parsed by its own XmlNode constructor.
		if (xmlHasChild(node, "sixml:SignatureInformation"))
		{
			m_SignatureInformation = new SignatureInformation(xmlGetChild(node, "sixml:SignatureInformation"));
		}
	
		if (xmlHasAttribute(node, "CardholderName"))
		{
			m_CardholderName = xmlGetAttribute(node, "CardholderName");
		}
	
		if (xmlHasAttribute(node, "ClientIdentifier"))
		{
			m_ClientIdentifier = xmlGetAttribute(node, "ClientIdentifier");
		}
	
		if (xmlHasAttribute(node, "AccountNumber"))
		{
			m_AccountNumber = xmlGetAttribute(node, "AccountNumber");
		}
	
		if (xmlHasAttribute(node, "PersonOid"))
		{
			m_PersonOid = (! xmlGetAttribute(node, "PersonOid").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "PersonOid")) : 0;
		}
	
		if (xmlHasAttribute(node, "CardId"))
		{
			m_CardId = xmlGetAttribute(node, "CardId");
		}
	
		if (xmlHasAttribute(node, "NGVUsedFlag"))
		{
			// Only the exact text "1" gives true; "0", "true" or an empty value all give false,
			// while an absent attribute leaves the flag null.
			m_NGVUsedFlag = xmlGetAttribute(node, "NGVUsedFlag").equals("1");
		}
	
		
	}

	
	/**
	 * Getters return null when the attribute was absent from the parsed node and never set, so
	 * callers must check before unboxing numeric or Boolean values.
	 */
	public Integer getPosEntryMode()
	{
		return m_PosEntryMode;
	}
	
		public void setPosEntryMode(Integer value)
	{
		m_PosEntryMode = value;
	}

	public String getCvm()
	{
		return m_Cvm;
	}
	
		public void setCvm(String value)
	{
		m_Cvm = value;
	}

	public String getMerchantAction()
	{
		return m_MerchantAction;
	}
	
		public void setMerchantAction(String value)
	{
		m_MerchantAction = value;
	}

	public String getAuthCode()
	{
		return m_AuthCode;
	}
	
		public void setAuthCode(String value)
	{
		m_AuthCode = value;
	}

	public TimeDate getTimeStamp()
	{
		return m_TimeStamp;
	}
	
		public void setTimeStamp(TimeDate value)
	{
		m_TimeStamp = value;
	}

	public Long getTransRef()
	{
		return m_TransRef;
	}
	
		public void setTransRef(Long value)
	{
		m_TransRef = value;
	}

	public Long getTransSeq()
	{
		return m_TransSeq;
	}
	
		public void setTransSeq(Long value)
	{
		m_TransSeq = value;
	}

	public Long getAcqId()
	{
		return m_AcqId;
	}
	
		public void setAcqId(Long value)
	{
		m_AcqId = value;
	}

	public String getTrmTransRef()
	{
		return m_TrmTransRef;
	}
	
		public void setTrmTransRef(String value)
	{
		m_TrmTransRef = value;
	}

	public String getAcqTransRef()
	{
		return m_AcqTransRef;
	}
	
		public void setAcqTransRef(String value)
	{
		m_AcqTransRef = value;
	}

	public Long getEcrSeqCounter()
	{
		return m_EcrSeqCounter;
	}
	
		public void setEcrSeqCounter(Long value)
	{
		m_EcrSeqCounter = value;
	}

	public SignatureInformation getSignatureInformation()
	{
		return m_SignatureInformation;
	}
	
		/**
		 * The setter stores the given object itself, so later changes the caller makes to it show
		 * up here and in toXmlNode output; passing null drops the child element from that output.
		 */
		public void setSignatureInformation(SignatureInformation value)
	{
		m_SignatureInformation = value;
	}

	public String getCardholderName()
	{
		return m_CardholderName;
	}
	
		public void setCardholderName(String value)
	{
		m_CardholderName = value;
	}

	public String getClientIdentifier()
	{
		return m_ClientIdentifier;
	}
	
		public void setClientIdentifier(String value)
	{
		m_ClientIdentifier = value;
	}

	public String getAccountNumber()
	{
		return m_AccountNumber;
	}
	
		public void setAccountNumber(String value)
	{
		m_AccountNumber = value;
	}

	public Long getPersonOid()
	{
		return m_PersonOid;
	}
	
		public void setPersonOid(Long value)
	{
		m_PersonOid = value;
	}

	public String getCardId()
	{
		return m_CardId;
	}
	
		public void setCardId(String value)
	{
		m_CardId = value;
	}

	public Boolean getNGVUsedFlag()
	{
		return m_NGVUsedFlag;
	}
	
		public void setNGVUsedFlag(Boolean value)
	{
		m_NGVUsedFlag = value;
	}

	/**
	 * Builds a fresh node on each call and skips every null field, so an instance from the empty
	 * constructor yields an element with no attributes or children.
	 */
	public XmlNode toXmlNode()
    {
    	XmlNode node = new XmlNode("sixml:TransactionInformation");
    	
    
    	if (m_PosEntryMode != null)
    	{
    		// A numeric attribute that was empty when parsed comes back as "0" here, because
    		// parsing stored 0 rather than null.
    		xmlSetAttribute(node, "PosEntryMode", m_PosEntryMode.toString());
    	}
    
    	if (m_Cvm != null)
    	{
    		xmlSetAttribute(node, "Cvm", m_Cvm);
    	}
    
    	if (m_MerchantAction != null)
    	{
    		xmlSetAttribute(node, "MerchantAction", m_MerchantAction);
    	}
    
    	if (m_AuthCode != null)
    	{
    		xmlSetAttribute(node, "AuthCode", m_AuthCode);
    	}
    
		if (m_TimeStamp  != null)
		{
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
    
    	if (m_TransRef != null)
    	{
    		xmlSetAttribute(node, "TransRef", m_TransRef.toString());
    	}
    
    	if (m_TransSeq != null)
    	{
    		xmlSetAttribute(node, "TransSeq", m_TransSeq.toString());
    	}
    
    	if (m_AcqId != null)
    	{
    		xmlSetAttribute(node, "AcqId", m_AcqId.toString());
    	}
    
    	if (m_TrmTransRef != null)
    	{
    		xmlSetAttribute(node, "TrmTransRef", m_TrmTransRef);
    	}
    
    	if (m_AcqTransRef != null)
    	{
    		xmlSetAttribute(node, "AcqTransRef", m_AcqTransRef);
    	}
    
    	if (m_EcrSeqCounter != null)
    	{
    		xmlSetAttribute(node, "EcrSeqCounter", m_EcrSeqCounter.toString());
    	}
    
    	if (m_SignatureInformation != null)
    	{
    		// The child is added under the same name the XmlNode constructor looks for, so parsing
    		// and output stay symmetrical.
    		xmlAddChild(node, "sixml:SignatureInformation", m_SignatureInformation); 
    	}
    
    	if (m_CardholderName != null)
    	{
    		xmlSetAttribute(node, "CardholderName", m_CardholderName);
    	}
    
    	if (m_ClientIdentifier != null)
    	{
    		xmlSetAttribute(node, "ClientIdentifier", m_ClientIdentifier);
    	}
    
    	if (m_AccountNumber != null)
    	{
    		xmlSetAttribute(node, "AccountNumber", m_AccountNumber);
    	}
    
    	if (m_PersonOid != null)
    	{
    		xmlSetAttribute(node, "PersonOid", m_PersonOid.toString());
    	}
    
    	if (m_CardId != null)
    	{
    		xmlSetAttribute(node, "CardId", m_CardId);
    	}
    
    	if (m_NGVUsedFlag != null)
    	{
    		// The flag is written as "1" or "0", the form the XmlNode constructor reads back, so
    		// both true and false survive a round trip.
    		xmlSetAttribute(node, "NGVUsedFlag", m_NGVUsedFlag ? "1" : "0");
    	}
    
    
    	return node;
    }

}
