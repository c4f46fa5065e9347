/*
 * Groups receipt headers and an optional language into a sixml:ConfigData element. Every
 * sixml:ReceiptHeader child becomes one ReceiptHeader in list order, and the Language child is
 * kept as text. toXmlNode writes all headers before Language, and skips Language when it is null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class ConfigData extends SixmlContainer
{
    private final List<ReceiptHeader> m_ReceiptHeader = new ArrayList<>();
    private String                    m_Language      = null;

    public ConfigData()
    {
        // default constructor
    }

    public ConfigData(ConfigData obj)
    {
        super(obj);
        for (ReceiptHeader cls : obj.m_ReceiptHeader)
        {
            // Headers are copied through ReceiptHeader's copy constructor, so the two lists share
            // no elements. Null entries stay null.
            m_ReceiptHeader.add(cls != null ? new ReceiptHeader(cls) : null);
        }
        m_Language = obj.m_Language;
    }

    public ConfigData(XmlNode node)
    {
        for (XmlNode item : xmlGetChildren(node, "sixml:ReceiptHeader"))
        {
            m_ReceiptHeader.add(new ReceiptHeader(item));
        }
        if (xmlHasChild(node, "sixml:Language"))
        {
            m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
        }
    }

    public List<ReceiptHeader> getReceiptHeader()
    {
        // Returns the live list, not a copy, so callers edit the headers in place.
        return m_ReceiptHeader;
    }

    public String getLanguage()
    {
        return m_Language;
    }

    public void setLanguage(String language)
    {
        m_Language = language;
    }

    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:ConfigData");
        for (ReceiptHeader item : m_ReceiptHeader)
        {
            xmlAddChild(node, "sixml:ReceiptHeader", item);
        }
        if (m_Language != null)
        {
            xmlAddChild(node, "sixml:Language", m_Language);
        }
        return node;
    }
}
