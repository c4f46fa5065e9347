/*
 * Turns the optional Aid and ApplicationLabel attributes of a sixml:Application element into two
 * nullable strings and back. Brand creates one of these for each Application child it reads and
 * copies them through the copy constructor here.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class Application extends SixmlContainer
{              
    private String m_Aid = null;
    private String m_ApplicationLabel = null;

    public Application()
    {        
    }

    public Application(Application other)
    {        
        super(other);        
        m_Aid = other.m_Aid;
        m_ApplicationLabel = other.m_ApplicationLabel;
    }
    
    public Application(XmlNode node)
    {
        // Each attribute is read only when it exists, so an absent attribute stays null and
        // toXmlNode skips it. An attribute that is present but empty is kept as an empty string
        // and is written again.
        if (xmlHasAttribute(node, "Aid"))
            m_Aid = xmlGetAttribute(node, "Aid");
        if (xmlHasAttribute(node, "ApplicationLabel"))
            m_ApplicationLabel = xmlGetAttribute(node, "ApplicationLabel");
    }

    public String getAid()
    {
        return m_Aid;
    }
    
    public void setAid(String value)
    {
        m_Aid = value;
    }
    
    public String getApplicationLabel()
    {
        return m_ApplicationLabel;
    }
    
    public void setApplicationLabel(String value)
    {
        m_ApplicationLabel = value;
    }
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:Application");        
        
        if (m_Aid != null)
            xmlSetAttribute(node, "Aid", m_Aid);
        if (m_ApplicationLabel != null)
            xmlSetAttribute(node, "ApplicationLabel", m_ApplicationLabel);
                
        return node;
    }
}
