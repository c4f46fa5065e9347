/*
 * Maps a sixml:Feature element to its text value and an optional FeatureType attribute, converting
 * in both directions through the XmlNode constructor and toXmlNode.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class Feature extends SixmlContainer {
    /**
     * Empty string by default, so a default-constructed Feature writes empty text.
     */
    private String m_value = "";
    private String m_FeatureType = null;

    public Feature() {
    }

    public Feature(Feature other) {
        super(other);
        m_value = other.m_value;
        m_FeatureType = other.m_FeatureType;
    }

    public Feature(XmlNode node) {
        m_value = node.getTextContent();

        if (xmlHasAttribute(node, ("FeatureType"))) {
            m_FeatureType = (xmlGetAttribute(node, ("FeatureType")));
        }
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getFeatureType() {
        return m_FeatureType;
    }

    public void setFeatureType(String FeatureType) {
        m_FeatureType = FeatureType;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:Feature"));

        n.setTextContent(m_value);

        // FeatureType is written only when non-null, so an element read without it is written back
        // without it.
        if (m_FeatureType != null) {
            xmlSetAttribute(n, ("FeatureType"), m_FeatureType);
        }

        return n;
    }
}
