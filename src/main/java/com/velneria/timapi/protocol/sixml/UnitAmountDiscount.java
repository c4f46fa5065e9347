/*
 * Holds one sixml:UnitAmountDiscount element, whose whole-number value is the element's text
 * content, with optional Currency and Exponent attributes. It converts the element to and from
 * XmlNode. Unlike the optional attributes, the value starts at 0 rather than null and is always
 * written.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class UnitAmountDiscount extends SixmlContainer
{
    
	private Long m_value;
	private String m_Currency;
	private Long m_Exponent;
	
	public UnitAmountDiscount()
	{
		m_value = 0L;
		m_Currency = null;
		m_Exponent = null;
	}
	
	public UnitAmountDiscount(UnitAmountDiscount rhs)
	{
		super(rhs);
		m_value = 0L;
		m_Currency = null;
		m_Exponent = null;
		m_value = rhs.m_value;
		m_Currency = rhs.m_Currency;
		m_Exponent = rhs.m_Exponent;
	}
	
    public UnitAmountDiscount(XmlNode node)
	{
        m_value = 0L;
        m_Currency = null;
        m_Exponent = null;
        // Empty text gives 0, and other text goes to Long.parseLong, which throws
        // NumberFormatException if it is not a whole number; for example, text "150" gives 150.
        m_value = (! node.getTextContent().isEmpty() ) ? Long.parseLong(node.getTextContent()) : 0;
	    if (xmlHasAttribute(node, "Currency"))
	    {
	        m_Currency = xmlGetAttribute(node, "Currency");
	    }
	    if (xmlHasAttribute(node, "Exponent"))
	    {
	        m_Exponent = (! xmlGetAttribute(node, "Exponent").isEmpty() ) ? Long.parseLong(xmlGetAttribute(node, "Exponent")) : 0;
	    }
	}

	public Long getValue()
	{
		return m_value;
	}
	
		public void setValue(Long value)
	{
		m_value = value;
	}

	public String getCurrency()
	{
		return m_Currency;
	}
	
		public void setCurrency(String value)
	{
		m_Currency = value;
	}

	public Long getExponent()
	{
		return m_Exponent;
	}
	
		public void setExponent(Long value)
	{
		m_Exponent = value;
	}

	

	
	public XmlNode toXmlNode()
    {
		XmlNode node = new XmlNode("sixml:UnitAmountDiscount");
		// The value is written as text content on every call, so a default instance produces the
		// text "0".
		node.setTextContent(m_value.toString());
	    if (m_Currency != null)
	    {
	        xmlSetAttribute(node, "Currency", m_Currency);
	    }
	    if (m_Exponent != null)
	    {
	        xmlSetAttribute(node, "Exponent", m_Exponent.toString());
	    }
		
		return node;
	}
	
}
