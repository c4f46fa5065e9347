/*
 * Holds a coupon's long value with optional CouponId, Currency, Exponent and CouponRejectionReason
 * attributes, and converts it to and from a sixml:LoyaltyCoupon node. The XmlNode constructor
 * parses the text as a long and reads each attribute only if it is present. toXmlNode writes the
 * value as text and adds an attribute only when its field is non-null, so a null field and an
 * absent attribute mean the same thing in both directions. The copy constructor copies every field
 * directly.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyCoupon extends SixmlContainer {

    /**
     * Defaults to 0 for empty text. toXmlNode calls toString on it, so it must not be null at that
     * point.
     */
    private Long m_value = 0L;

    public Long getValue() {
        return m_value;
    }

    public void setValue(Long m_value) {
        this.m_value = m_value;
    }

    /**
     * The three string attributes are copied verbatim with no checks. An attribute that is present
     * with an empty value is kept as an empty string and written back as empty.
     */
    private String m_CouponId = null;

    public String getCouponId() {
        return m_CouponId;
    }

    public void setCouponId(String m_CouponId) {
        this.m_CouponId = m_CouponId;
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

    private String m_CouponRejectionReason = null;

    public String getCouponRejectionReason() {
        return m_CouponRejectionReason;
    }

    public void setCouponRejectionReason(String m_CouponRejectionReason) {
        this.m_CouponRejectionReason = m_CouponRejectionReason;
    }

    public LoyaltyCoupon() {
        super();
    }

    public LoyaltyCoupon(LoyaltyCoupon sixmlObject) {
        super(sixmlObject);
        this.m_value = sixmlObject.m_value;
        this.m_CouponId = sixmlObject.m_CouponId;
        this.m_Currency = sixmlObject.m_Currency;
        this.m_Exponent = sixmlObject.m_Exponent;
        this.m_CouponRejectionReason = sixmlObject.m_CouponRejectionReason;
    }

    public LoyaltyCoupon(XmlNode data) {
        // Text "300" gives 300, while text such as "3.00" makes Long.parseLong throw
        // NumberFormatException.
        if (!data.getTextContent().isEmpty())
            m_value = Long.parseLong(data.getTextContent());
        if (this.xmlHasAttribute(data, "CouponId")) {
            this.m_CouponId = this.xmlGetAttribute(data, "CouponId");
        }
        if (this.xmlHasAttribute(data, "Currency")) {
            this.m_Currency = this.xmlGetAttribute(data, "Currency");
        }
        if (this.xmlHasAttribute(data, "Exponent")) {
            // Exponent is the only numeric attribute. When it is present but empty it becomes 0,
            // so it comes back out as "0" rather than empty.
            if (!this.xmlGetAttribute(data, "Exponent").isEmpty())
                this.m_Exponent = Long.parseLong(this.xmlGetAttribute(data, "Exponent"));
            else
                this.m_Exponent = 0L;
        }
        if (this.xmlHasAttribute(data, "CouponRejectionReason")) {
            this.m_CouponRejectionReason = this.xmlGetAttribute(data, "CouponRejectionReason");
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyCoupon");
        xmlNode.setTextContent(this.m_value.toString());

        if (m_CouponId != null)
            this.xmlSetAttribute(xmlNode, "CouponId", this.m_CouponId);

        if (m_Currency != null)
            this.xmlSetAttribute(xmlNode, "Currency", this.m_Currency);

        if (m_Exponent != null)
            this.xmlSetAttribute(xmlNode, "Exponent", this.m_Exponent.toString());

        if (m_CouponRejectionReason != null)
            this.xmlSetAttribute(xmlNode, "CouponRejectionReason", this.m_CouponRejectionReason);

        return xmlNode;
    }

}
