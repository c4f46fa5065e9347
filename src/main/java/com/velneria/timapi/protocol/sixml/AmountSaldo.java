/*
 * Holds one whole-number amount and its optional Currency and Exponent attributes, and converts
 * between them and a sixml:AmountSaldo XML node. The XmlNode constructor reads the element text
 * and the attributes. toXmlNode writes them back the same way, and the copy constructor carries
 * over all three fields.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class AmountSaldo extends SixmlContainer
{              
    /**
     * This starts at 0 rather than null, so toXmlNode always has text to write, even when setValue
     * was never called.
     */
    private Long m_value = 0l;
    private String m_Currency = null;
    private Long m_Exponent = null;

    public AmountSaldo()
    {        
    }

    public AmountSaldo(AmountSaldo other)
    {        
        super(other);        
        m_value = other.m_value;
        m_Currency = other.m_Currency;
        m_Exponent = other.m_Exponent;
    }
    
    public AmountSaldo(XmlNode node)
    {
        // Empty element text gives 0, so an empty element comes back out as "0". Text that is not
        // a number makes Long.parseLong throw NumberFormatException.
        m_value = (!node.getTextContent().isEmpty()) ? Long.parseLong(node.getTextContent()) : 0l;

        if (xmlHasAttribute(node, "Currency"))
            m_Currency = xmlGetAttribute(node, "Currency");
        // If the Exponent attribute is absent, the field stays null and toXmlNode leaves the
        // attribute out. An empty Exponent attribute becomes 0 and is written back as "0".
        if (xmlHasAttribute(node, "Exponent"))
            m_Exponent = (!xmlGetAttribute(node, "Exponent").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "Exponent")) : 0l;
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
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:AmountSaldo");        
        
        node.setTextContent(m_value.toString());
        if (m_Currency != null)
            xmlSetAttribute(node, "Currency", m_Currency);
        if (m_Exponent != null)
            xmlSetAttribute(node, "Exponent", m_Exponent.toString());
                
        return node;
    }
}
