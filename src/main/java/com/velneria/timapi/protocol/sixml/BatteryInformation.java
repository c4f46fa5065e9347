/*
 * Carries an optional battery level and an optional charging flag as attributes of a
 * sixml:BatteryInformation element. It parses them from XML and writes back only the ones that are
 * set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class BatteryInformation extends SixmlContainer
{              
    /**
     * Both fields start as null, so toXmlNode can tell a value that was never received or set
     * apart from a real 0 or false.
     */
    private Long m_BatteryLevel = null;
    private Boolean m_BatteryChargingFlag = null;

    public BatteryInformation()
    {        
    }

    public BatteryInformation(BatteryInformation other)
    {        
        super(other);        
        m_BatteryLevel = other.m_BatteryLevel;
        m_BatteryChargingFlag = other.m_BatteryChargingFlag;
    }
    
    public BatteryInformation(XmlNode node)
    {
        if (xmlHasAttribute(node, "BatteryLevel"))
            m_BatteryLevel = (!xmlGetAttribute(node, "BatteryLevel").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "BatteryLevel")) : 0l;
        if (xmlHasAttribute(node, "BatteryChargingFlag"))
            m_BatteryChargingFlag = (xmlGetAttribute(node, "BatteryChargingFlag").equals("1"));
    }

    public Long getBatteryLevel()
    {
        return m_BatteryLevel;
    }
    
    public void setBatteryLevel(Long value)
    {
        m_BatteryLevel = value;
    }
    
    public Boolean getBatteryChargingFlag()
    {
        return m_BatteryChargingFlag;
    }
    
    public void setBatteryChargingFlag(Boolean value)
    {
        m_BatteryChargingFlag = value;
    }
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:BatteryInformation");        
        
        if (m_BatteryLevel != null)
            xmlSetAttribute(node, "BatteryLevel", m_BatteryLevel.toString());
        if (m_BatteryChargingFlag != null)
            xmlSetAttribute(node, "BatteryChargingFlag", (m_BatteryChargingFlag) ? "1" : "0");
                
        return node;
    }
}
