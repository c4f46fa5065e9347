/*
 * Wraps a sixml:BrandBar element whose text content is a plain string, together with an optional
 * BrandMode attribute. It reads both from XML and writes them back.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class BrandBar extends SixmlContainer
{              
    /**
     * The default is the empty string, so toXmlNode writes an empty element text when no value was
     * read or set.
     */
    private String m_value = "";
    private String m_BrandMode = null;

    public BrandBar()
    {        
    }

    public BrandBar(BrandBar other)
    {        
        super(other);        
        m_value = other.m_value;        
        m_BrandMode = other.m_BrandMode;
    }
    
    public BrandBar(XmlNode node)
    {
        // The text is kept exactly as received, with no trimming or parsing, unlike the value in
        // the numeric Amount classes.
        m_value = node.getTextContent();

        if (xmlHasAttribute(node, "BrandMode"))
            m_BrandMode = xmlGetAttribute(node, "BrandMode");
    }

    public String getValue()
    {
        return m_value;
    }
    
    public void setValue(String value)
    {
        m_value = value;
    }
    
    public String getBrandMode()
    {
        return m_BrandMode;
    }
    
    public void setBrandMode(String value)
    {
        m_BrandMode = value;
    }
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:BrandBar");        
        
        node.setTextContent(m_value);
        if (m_BrandMode != null)
            xmlSetAttribute(node, "BrandMode", m_BrandMode);
                
        return node;
    }
}
