/*
 * Maps a sixml:CustomerDataItem element to its text value plus an optional CustomerDataType
 * attribute, reading both from an XmlNode and writing both back in toXmlNode.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class CustomerDataItem extends SixmlContainer {
    /**
     * Starts as an empty string, so a default-constructed item serializes with empty text content.
     */
    private String m_value = "";
    private String m_CustomerDataType = null;

    public CustomerDataItem() {
    }

    public CustomerDataItem(CustomerDataItem other) {
        super(other);
        m_value = other.m_value;
        m_CustomerDataType = other.m_CustomerDataType;
    }

    public CustomerDataItem(XmlNode node) {
        m_value = node.getTextContent();

        // The attribute is copied only when present, leaving the field null otherwise.
        if (xmlHasAttribute(node, ("CustomerDataType"))) {
            m_CustomerDataType = (xmlGetAttribute(node, ("CustomerDataType")));
        }
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getCustomerDataType() {
        return m_CustomerDataType;
    }

    public void setCustomerDataType(String CustomerDataType) {
        m_CustomerDataType = CustomerDataType;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:CustomerDataItem"));

        n.setTextContent(m_value);

        // Skipping the attribute only when null keeps absent and empty apart: an empty string is
        // still written as an attribute.
        if (m_CustomerDataType != null) {
            xmlSetAttribute(n, ("CustomerDataType"), m_CustomerDataType);
        }

        return n;
    }
}
