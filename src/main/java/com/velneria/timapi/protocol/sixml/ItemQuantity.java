/*
 * Holds a long quantity with optional ItemQuantityType and Exponent attributes, and converts it to
 * and from a sixml:ItemQuantity XML node. An object is built empty, copied field by field from
 * another, or read from a node. toXmlNode writes the value as text and adds an attribute only when
 * its field is non-null, so a null field means the attribute is absent.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class ItemQuantity extends SixmlContainer {

    /**
     * Stays 0 when the node text is empty. It must be non-null when toXmlNode runs, because that
     * method calls toString on it.
     */
    private Long m_value = 0L;

    public Long getValue() {
        return m_value;
    }

    public void setValue(Long m_value) {
        this.m_value = m_value;
    }

    private String m_ItemQuantityType = null;

    public String getItemQuantityType() {
        return m_ItemQuantityType;
    }

    public void setItemQuantityType(String m_ItemQuantityType) {
        this.m_ItemQuantityType = m_ItemQuantityType;
    }

    /**
     * Null means there is no Exponent attribute. An Exponent attribute that is present but empty
     * is read as 0, so it is written back as "0".
     */
    private Long m_Exponent = null;

    public Long getExponent() {
        return m_Exponent;
    }

    public void setExponent(Long m_Exponent) {
        this.m_Exponent = m_Exponent;
    }

    public ItemQuantity() {
        super();
    }

    public ItemQuantity(ItemQuantity sixmlObject) {
        super(sixmlObject);
        this.m_value = sixmlObject.m_value;
        this.m_ItemQuantityType = sixmlObject.m_ItemQuantityType;
        this.m_Exponent = sixmlObject.m_Exponent;
    }

    public ItemQuantity(XmlNode data) {
        // Text "250" gives 250, while text such as "2.5" makes Long.parseLong throw
        // NumberFormatException.
        if (!data.getTextContent().isEmpty())
            m_value = Long.parseLong(data.getTextContent());
        if (this.xmlHasAttribute(data, "ItemQuantityType")) {
            this.m_ItemQuantityType = this.xmlGetAttribute(data, "ItemQuantityType");
        }
        if (this.xmlHasAttribute(data, "Exponent")) {
            if (!this.xmlGetAttribute(data, "Exponent").isEmpty())
                this.m_Exponent = Long.parseLong(this.xmlGetAttribute(data, "Exponent"));
            else
                this.m_Exponent = 0L;
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:ItemQuantity");
        xmlNode.setTextContent(this.m_value.toString());

        if (m_ItemQuantityType != null)
            this.xmlSetAttribute(xmlNode, "ItemQuantityType", this.m_ItemQuantityType);

        if (m_Exponent != null)
            this.xmlSetAttribute(xmlNode, "Exponent", this.m_Exponent.toString());

        return xmlNode;
    }

}
