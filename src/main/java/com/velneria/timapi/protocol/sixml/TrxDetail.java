/*
 * Holds one sixml:TrxDetail element as nullable fields and converts it in both directions. The
 * XmlNode constructor reads each attribute that is present. toXmlNode writes back only the
 * non-null fields, so null means the attribute is absent. There are no child elements; every value
 * is a string, a 0/1 flag or a whole number.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class TrxDetail  extends SixmlContainer
{
	
	private String m_Aid;
	private Boolean m_DccFlag;
	private String m_TransactionType;
	private Long m_Count;
	private Long m_Markup;
	private Long m_MarkupExponent;
	private Long m_AmountSum;
	private Long m_AmountSumOther;
	private Long m_AmountSumTip;
	private Boolean m_NGVUsedFlag;
		
	/**
	 * Default Constructor
	 */
	public TrxDetail()
	{
		// Setting each field to null matches Java's default for reference fields and keeps every
		// attribute out of toXmlNode output until a setter runs.
		m_Aid = null;
			m_DccFlag = null;
			m_TransactionType = null;
			m_Count = null;
			m_Markup = null;
			m_MarkupExponent = null;
			m_AmountSum = null;
			m_AmountSumOther = null;
			m_AmountSumTip = null;
			m_NGVUsedFlag = null;
			
	}
	
	/**
	 * Copy constructor
	 * @param rhs the instance to copy
	 */
	public TrxDetail(TrxDetail rhs)
	{
		// All fields are Strings or immutable boxed values, so copying the references gives an
		// instance whose setters never affect rhs.
		super(rhs);
		m_Aid = rhs.m_Aid;
		m_DccFlag = rhs.m_DccFlag;
		m_TransactionType = rhs.m_TransactionType;
		m_Count = rhs.m_Count;
		m_Markup = rhs.m_Markup;
		m_MarkupExponent = rhs.m_MarkupExponent;
		m_AmountSum = rhs.m_AmountSum;
		m_AmountSumOther = rhs.m_AmountSumOther;
		m_AmountSumTip = rhs.m_AmountSumTip;
		m_NGVUsedFlag = rhs.m_NGVUsedFlag;
	}
	
	/**
	 * Fields whose attribute is missing keep Java's default null, so this constructor and the
	 * default one treat absent attributes alike.
	 */
	public TrxDetail(XmlNode node)
	{
		if (xmlHasAttribute(node, "Aid"))
		{
			m_Aid = xmlGetAttribute(node, "Aid");
		}
		if (xmlHasAttribute(node, "DccFlag"))
		{
			// DccFlag is true only for the exact text "1"; any other value, including "0" or
			// "true", gives false.
			m_DccFlag = xmlGetAttribute(node, "DccFlag").equals("1");
		}
		if (xmlHasAttribute(node, "TransactionType"))
		{
			m_TransactionType = xmlGetAttribute(node, "TransactionType");
		}
		if (xmlHasAttribute(node, "Count"))
		{
			// Count through AmountSumTip share one rule: empty text gives 0, and other text goes
			// to Long.parseLong, which throws NumberFormatException for values such as "12a". For
			// example, Count="3" gives 3, and Count="" gives 0, which toXmlNode later writes as
			// "0".
			m_Count = (! xmlGetAttribute(node, "Count").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "Count")) : 0;
		}
		if (xmlHasAttribute(node, "Markup"))
		{
			m_Markup = (! xmlGetAttribute(node, "Markup").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "Markup")) : 0;
		}
		if (xmlHasAttribute(node, "MarkupExponent"))
		{
			m_MarkupExponent = (! xmlGetAttribute(node, "MarkupExponent").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "MarkupExponent")) : 0;
		}
		if (xmlHasAttribute(node, "AmountSum"))
		{
			m_AmountSum = (! xmlGetAttribute(node, "AmountSum").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "AmountSum")) : 0;
		}
		if (xmlHasAttribute(node, "AmountSumOther"))
		{
			m_AmountSumOther = (! xmlGetAttribute(node, "AmountSumOther").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "AmountSumOther")) : 0;
		}
		if (xmlHasAttribute(node, "AmountSumTip"))
		{
			m_AmountSumTip = (! xmlGetAttribute(node, "AmountSumTip").isEmpty()) ? Long.parseLong( xmlGetAttribute(node, "AmountSumTip")) : 0;
		}
		if (xmlHasAttribute(node, "NGVUsedFlag"))
		{
			m_NGVUsedFlag = xmlGetAttribute(node, "NGVUsedFlag").equals("1");
		}
		
	}
	
	/**
	 * Getters return null for attributes absent at parse time and never set, so check before
	 * unboxing.
	 */
	public String getAid()
	{
		return m_Aid;
	}
	
		public void setAid(String value)
	{
		m_Aid = value;
	}

	public Boolean getDccFlag()
	{
		return m_DccFlag;
	}
	
		public void setDccFlag(Boolean value)
	{
		m_DccFlag = value;
	}

	public String getTransactionType()
	{
		return m_TransactionType;
	}
	
		public void setTransactionType(String value)
	{
		m_TransactionType = value;
	}

	public Long getCount()
	{
		return m_Count;
	}
	
		public void setCount(Long value)
	{
		m_Count = value;
	}

	public Long getMarkup()
	{
		return m_Markup;
	}
	
		public void setMarkup(Long value)
	{
		m_Markup = value;
	}

	public Long getMarkupExponent()
	{
		return m_MarkupExponent;
	}
	
		public void setMarkupExponent(Long value)
	{
		m_MarkupExponent = value;
	}

	public Long getAmountSum()
	{
		return m_AmountSum;
	}
	
		public void setAmountSum(Long value)
	{
		m_AmountSum = value;
	}

	public Long getAmountSumOther()
	{
		return m_AmountSumOther;
	}
	
		public void setAmountSumOther(Long value)
	{
		m_AmountSumOther = value;
	}

	public Long getAmountSumTip()
	{
		return m_AmountSumTip;
	}
	
		public void setAmountSumTip(Long value)
	{
		m_AmountSumTip = value;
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
	 * A new node is created on each call, so later changes to this object do not alter nodes
	 * already returned.
	 */
	public XmlNode toXmlNode()
    {
		
		XmlNode node = new XmlNode("sixml:TrxDetail");
		if ( m_Aid != null)
		{
			xmlSetAttribute(node, "Aid", m_Aid);
		}
	
		if ( m_DccFlag != null)
		{
			// Flags are written as "1" or "0", matching the test in the XmlNode constructor, so
			// true and false round-trip.
			xmlSetAttribute(node, "DccFlag", (m_DccFlag) ? "1" : "0");
		}
	
		if ( m_TransactionType != null)
		{
			xmlSetAttribute(node, "TransactionType", m_TransactionType);
		}
	
		if ( m_Count != null)
		{
			xmlSetAttribute(node, "Count", m_Count.toString() );
		}
	
		if ( m_Markup != null)
		{
			xmlSetAttribute(node, "Markup", m_Markup.toString() );
		}
	
		if ( m_MarkupExponent != null)
		{
			xmlSetAttribute(node, "MarkupExponent", m_MarkupExponent.toString() );
		}
	
		if ( m_AmountSum != null)
		{
			xmlSetAttribute(node, "AmountSum", m_AmountSum.toString() );
		}
	
		if ( m_AmountSumOther != null)
		{
			xmlSetAttribute(node, "AmountSumOther", m_AmountSumOther.toString() );
		}
	
		if ( m_AmountSumTip != null)
		{
			xmlSetAttribute(node, "AmountSumTip", m_AmountSumTip.toString() );
		}
	
		if ( m_NGVUsedFlag != null)
		{
			xmlSetAttribute(node, "NGVUsedFlag", (m_NGVUsedFlag) ? "1" : "0");
		}
	
		
		return node;
	}
	
}
