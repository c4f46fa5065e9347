/*
 * Represents one sixml:Brand element with BrandName, DccAvailable, PaymentProtocol, AcqId and
 * LastInitDate attributes, a list of Application children and an optional CurrencyList child. The
 * XmlNode constructor fills the attributes first and then the children. toXmlNode writes them in
 * the same order, and the copy constructor duplicates the nested objects. BrandList holds a list
 * of these Brand objects.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class Brand extends SixmlContainer
{              
    private String m_BrandName = null;
    private Boolean m_DccAvailable = null;
    private String m_PaymentProtocol = null;
    private Long m_AcqId = null;
    private TimeDate m_LastInitDate = null;    
    /**
     * This list is final and has no setter; getApplication returns it directly, so callers edit it
     * in place, and toXmlNode writes whatever it holds.
     */
    private final List<Application> m_Application = new ArrayList<Application>();    
    private CurrencyList m_CurrencyList = null;

    public Brand()
    {        
    }

    public Brand(Brand other)
    {        
        super(other);        
        m_BrandName = other.m_BrandName;
        m_DccAvailable = other.m_DccAvailable;
        m_PaymentProtocol = other.m_PaymentProtocol;
        m_AcqId = other.m_AcqId;
        // The TimeDate reference is assigned rather than copied, so both Brand objects point to
        // the same instance. The Application entries and the CurrencyList below get new objects
        // through their copy constructors.
        m_LastInitDate = other.m_LastInitDate;

        Application toAddApplication;
        for (Application elemApplication : other.m_Application) 
        {
            // A null entry stays null in the copy, and the list keeps the same length and order as
            // the source.
            toAddApplication = (elemApplication != null) ?  (new Application(elemApplication)) : null;
            m_Application.add(toAddApplication);
        }
        m_CurrencyList = (other.m_CurrencyList != null) ? (new CurrencyList(other.m_CurrencyList)) : null;
    }
    
    public Brand(XmlNode node)
    {
        if (xmlHasAttribute(node, "BrandName"))
            m_BrandName = xmlGetAttribute(node, "BrandName");
        if (xmlHasAttribute(node, "DccAvailable"))
            m_DccAvailable = (xmlGetAttribute(node, "DccAvailable").equals("1"));
        if (xmlHasAttribute(node, "PaymentProtocol"))
            m_PaymentProtocol = xmlGetAttribute(node, "PaymentProtocol");
        if (xmlHasAttribute(node, "AcqId"))
            m_AcqId = (!xmlGetAttribute(node, "AcqId").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "AcqId")) : 0l;
        if (xmlHasAttribute(node, "LastInitDate"))
            m_LastInitDate = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "LastInitDate"));
        // Applications are added in the order xmlGetChildren returns them and are later written
        // back in list order.
        for(XmlNode elemNode : xmlGetChildren(node, "sixml:Application"))
        {
            Application toAddApplication;
            toAddApplication = new Application(elemNode);
            m_Application.add(toAddApplication);
        }

        // If the CurrencyList child is missing, the field stays null and toXmlNode emits no
        // CurrencyList element.
        if (xmlHasChild(node, "sixml:CurrencyList"))
            m_CurrencyList = new CurrencyList(xmlGetChild(node, "sixml:CurrencyList"));
    }

    public String getBrandName()
    {
        return m_BrandName;
    }
    
    public void setBrandName(String value)
    {
        m_BrandName = value;
    }
    
    public Boolean getDccAvailable()
    {
        return m_DccAvailable;
    }
    
    public void setDccAvailable(Boolean value)
    {
        m_DccAvailable = value;
    }
    
    public String getPaymentProtocol()
    {
        return m_PaymentProtocol;
    }
    
    public void setPaymentProtocol(String value)
    {
        m_PaymentProtocol = value;
    }
    
    public Long getAcqId()
    {
        return m_AcqId;
    }
    
    public void setAcqId(Long value)
    {
        m_AcqId = value;
    }
    
    public TimeDate getLastInitDate()
    {
        return m_LastInitDate;
    }
    
    public void setLastInitDate(TimeDate value)
    {
        m_LastInitDate = value;
    }

    public List<Application> getApplication()
    {
        return m_Application;
    }
        
    public CurrencyList getCurrencyList()
    {
        return m_CurrencyList;
    }
    
    public void setCurrencyList(CurrencyList value)
    {
        m_CurrencyList = value;
    }
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:Brand");        
        
        if (m_BrandName != null)
            xmlSetAttribute(node, "BrandName", m_BrandName);
        if (m_DccAvailable != null)
            xmlSetAttribute(node, "DccAvailable", (m_DccAvailable !=null && m_DccAvailable) ? "1" : "0");
        if (m_PaymentProtocol != null)
            xmlSetAttribute(node, "PaymentProtocol", m_PaymentProtocol);
        if (m_AcqId != null)
            xmlSetAttribute(node, "AcqId", m_AcqId.toString());
        if (m_LastInitDate != null)
            xmlSetAttribute(node, "LastInitDate", m_LastInitDate.format("yyyyMMdd'T'HHmmssZ"));
        for (Application elem : m_Application)
            xmlAddChild(node, "sixml:Application", elem);

        if (m_CurrencyList != null)
            xmlAddChild(node, "sixml:CurrencyList", m_CurrencyList);
                
        return node;
    }
}
