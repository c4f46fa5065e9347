/*
 * Holds a long amount with optional Currency and Exponent attributes, and converts it to and from
 * a sixml:LoyaltyCashbackAmount node. Reading parses the text as a long and copies only the
 * attributes that are present. toXmlNode writes the amount as text and adds each attribute only
 * when its field is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyCashbackAmount extends SixmlContainer {

    /**
     * Defaults to 0 when the text is empty. It must not be null when toXmlNode runs, because that
     * method calls toString on it.
     */
    private Long m_value = 0L;

    public Long getValue() {
        return m_value;
    }

    public void setValue(Long m_value) {
        this.m_value = m_value;
    }

    private String m_Currency = null;

    public String getCurrency() {
        return m_Currency;
    }

    public void setCurrency(String m_Currency) {
        this.m_Currency = m_Currency;
    }

    private Long m_Exponent = null;

    public Long getExponent() {
        return m_Exponent;
    }

    public void setExponent(Long m_Exponent) {
        this.m_Exponent = m_Exponent;
    }

    public LoyaltyCashbackAmount() {
        super();
    }

    public LoyaltyCashbackAmount(LoyaltyCashbackAmount sixmlObject) {
        super(sixmlObject);
        this.m_value = sixmlObject.m_value;
        this.m_Currency = sixmlObject.m_Currency;
        this.m_Exponent = sixmlObject.m_Exponent;
    }

    public LoyaltyCashbackAmount(XmlNode data) {
        // Text such as "1500" parses to 1500, while non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        if (!data.getTextContent().isEmpty())
            m_value = Long.parseLong(data.getTextContent());
        if (this.xmlHasAttribute(data, "Currency")) {
            this.m_Currency = this.xmlGetAttribute(data, "Currency");
        }
        if (this.xmlHasAttribute(data, "Exponent")) {
            // An Exponent that is present but empty becomes 0 and is later written as "0". An
            // absent one stays null and is left out of the output.
            if (!this.xmlGetAttribute(data, "Exponent").isEmpty())
                this.m_Exponent = Long.parseLong(this.xmlGetAttribute(data, "Exponent"));
            else
                this.m_Exponent = 0L;
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyCashbackAmount");
        xmlNode.setTextContent(this.m_value.toString());

        if (m_Currency != null)
            this.xmlSetAttribute(xmlNode, "Currency", this.m_Currency);

        if (m_Exponent != null)
            this.xmlSetAttribute(xmlNode, "Exponent", this.m_Exponent.toString());

        return xmlNode;
    }

}
