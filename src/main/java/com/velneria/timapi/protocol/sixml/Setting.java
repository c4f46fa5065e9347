/*
 * Holds one setting as element text plus an optional SettingType attribute, read from and written
 * to a sixml:Setting element.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class Setting extends SixmlContainer {
    /**
     * Starts as the empty string rather than null, so toXmlNode always has text to write, and the
     * element is written even when no value was set.
     */
    private String m_value = "";

    public String getValue() {
        return m_value;
    }

    public void setValue(String m_value) {
        this.m_value = m_value;
    }

    private String m_SettingType;

    public String getSettingType() {
        return m_SettingType;
    }

    public void setSettingType(String m_SettingType) {
        this.m_SettingType = m_SettingType;
    }

    public Setting() {
        m_SettingType = null;


    }

    public Setting(final Setting other) {
        super(other);

        m_SettingType = null;


        m_value = other.m_value;
        m_SettingType = other.m_SettingType;

    }

    /**
     * The node's text becomes the value directly; an absent SettingType attribute leaves the type
     * null, which toXmlNode then omits.
     */
    public Setting(final XmlNode nd) {
        m_SettingType = null;


        m_value = nd.getTextContent();
        if (xmlHasAttribute(nd, "SettingType")) {
            m_SettingType = xmlGetAttribute(nd, "SettingType");
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode nd = new XmlNode("sixml:Setting");
        nd.setTextContent(m_value);

        if (m_SettingType != null) {
            xmlSetAttribute(nd, "SettingType", m_SettingType);
        }
        return nd;
    }
}
