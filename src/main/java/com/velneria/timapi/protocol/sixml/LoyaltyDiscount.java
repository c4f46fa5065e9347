/*
 * Holds a discount as a long value with optional DiscountDescription, Currency and Exponent
 * attributes, and converts it to and from a sixml:LoyaltyDiscount node. Reading parses the text as
 * a long and copies only the attributes that exist. toXmlNode writes the value as text and adds
 * each attribute only when its field is non-null. The copy constructor copies each field directly.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyDiscount extends SixmlContainer {

    /**
     * Stays 0 when the node text is empty. It must be non-null before toXmlNode runs, because that
     * method calls toString on it.
     */
    private Long m_value = 0L;

    public Long getValue() {
        return m_value;
    }

    public void setValue(Long m_value) {
        this.m_value = m_value;
    }

    private String m_DiscountDescription = null;

    public String getDiscountDescription() {
        return m_DiscountDescription;
    }

    public void setDiscountDescription(String m_DiscountDescription) {
        this.m_DiscountDescription = m_DiscountDescription;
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

    public LoyaltyDiscount() {
        super();
    }

    public LoyaltyDiscount(LoyaltyDiscount sixmlObject) {
        super(sixmlObject);
        this.m_value = sixmlObject.m_value;
        this.m_DiscountDescription = sixmlObject.m_DiscountDescription;
        this.m_Currency = sixmlObject.m_Currency;
        this.m_Exponent = sixmlObject.m_Exponent;
    }

    public LoyaltyDiscount(XmlNode data) {
        // Text "120" parses to 120. Other non-numeric text, or a number outside the long range,
        // makes Long.parseLong throw NumberFormatException.
        if (!data.getTextContent().isEmpty())
            m_value = Long.parseLong(data.getTextContent());
        if (this.xmlHasAttribute(data, "DiscountDescription")) {
            this.m_DiscountDescription = this.xmlGetAttribute(data, "DiscountDescription");
        }
        if (this.xmlHasAttribute(data, "Currency")) {
            this.m_Currency = this.xmlGetAttribute(data, "Currency");
        }
        if (this.xmlHasAttribute(data, "Exponent")) {
            // An Exponent attribute that is present but empty becomes 0 and is written back as
            // "0". Without the attribute the field stays null, and toXmlNode leaves it out.
            if (!this.xmlGetAttribute(data, "Exponent").isEmpty())
                this.m_Exponent = Long.parseLong(this.xmlGetAttribute(data, "Exponent"));
            else
                this.m_Exponent = 0L;
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyDiscount");
        xmlNode.setTextContent(this.m_value.toString());

        if (m_DiscountDescription != null)
            this.xmlSetAttribute(xmlNode, "DiscountDescription", this.m_DiscountDescription);

        if (m_Currency != null)
            this.xmlSetAttribute(xmlNode, "Currency", this.m_Currency);

        if (m_Exponent != null)
            this.xmlSetAttribute(xmlNode, "Exponent", this.m_Exponent.toString());

        return xmlNode;
    }

}
