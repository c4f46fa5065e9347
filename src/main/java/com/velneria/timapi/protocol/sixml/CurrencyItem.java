/*
 * Maps a sixml:CurrencyItem element to an object holding its text content and an optional
 * CurrencyType attribute, and back again. The XmlNode constructor reads both, the copy constructor
 * duplicates them, and toXmlNode rebuilds the element from the current fields.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class CurrencyItem extends SixmlContainer {
    private String m_value = "";
    /**
     * Null means the attribute is absent; toXmlNode writes it only when set, so an attribute
     * missing on input is also missing on output.
     */
    private String m_CurrencyType = null;

    public CurrencyItem() {
    }

    public CurrencyItem(CurrencyItem other) {
        super(other);
        m_value = other.m_value;
        m_CurrencyType = other.m_CurrencyType;
    }

    public CurrencyItem(XmlNode node) {
        m_value = node.getTextContent();

        if (xmlHasAttribute(node, ("CurrencyType"))) {
            m_CurrencyType = (xmlGetAttribute(node, ("CurrencyType")));
        }
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getCurrencyType() {
        return m_CurrencyType;
    }

    public void setCurrencyType(String CurrencyType) {
        m_CurrencyType = CurrencyType;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:CurrencyItem"));

        n.setTextContent(m_value);

        if (m_CurrencyType != null) {
            xmlSetAttribute(n, ("CurrencyType"), m_CurrencyType);
        }

        return n;
    }
}
