/*
 * Holds a byte payload with optional LoyaltyDataType and LoyaltyFunctionType attributes, and
 * converts it to and from a sixml:LoyaltyData node. On reading, ConversionHelper.hexStringToByte
 * turns the node text into bytes. On writing, ConversionHelper.byteToHexString turns the bytes
 * back into text. The attributes are copied as strings and written only when they are non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyData extends SixmlContainer {

    /**
     * Starts as an empty array rather than null, so toXmlNode has bytes to convert even when no
     * value was set.
     */
    private byte[] m_value = new byte[0];

    public byte[] getValue() {
        return m_value;
    }

    public void setValue(byte[] m_value) {
        this.m_value = m_value;
    }

    private String m_LoyaltyDataType = null;

    public String getLoyaltyDataType() {
        return m_LoyaltyDataType;
    }

    public void setLoyaltyDataType(String m_LoyaltyDataType) {
        this.m_LoyaltyDataType = m_LoyaltyDataType;
    }

    private String m_LoyaltyFunctionType = null;

    public String getLoyaltyFunctionType() {
        return m_LoyaltyFunctionType;
    }

    public void setLoyaltyFunctionType(String m_LoyaltyFunctionType) {
        this.m_LoyaltyFunctionType = m_LoyaltyFunctionType;
    }

    public LoyaltyData() {
        super();
    }

    public LoyaltyData(LoyaltyData sixmlObject) {
        super(sixmlObject);
        // Assigns the array reference, so the copy and the source share one byte array. A write
        // into its elements shows up in both objects.
        this.m_value = sixmlObject.m_value;
        this.m_LoyaltyDataType = sixmlObject.m_LoyaltyDataType;
        this.m_LoyaltyFunctionType = sixmlObject.m_LoyaltyFunctionType;
    }

    public LoyaltyData(XmlNode data) {
        // Unlike the numeric classes, there is no empty-text check here, so the text always passes
        // through the converter.
        m_value = ConversionHelper.hexStringToByte(data.getTextContent());
        if (this.xmlHasAttribute(data, "LoyaltyDataType")) {
            this.m_LoyaltyDataType = this.xmlGetAttribute(data, "LoyaltyDataType");
        }
        if (this.xmlHasAttribute(data, "LoyaltyFunctionType")) {
            this.m_LoyaltyFunctionType = this.xmlGetAttribute(data, "LoyaltyFunctionType");
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyData");
        xmlNode.setTextContent(ConversionHelper.byteToHexString(this.m_value));

        if (m_LoyaltyDataType != null)
            this.xmlSetAttribute(xmlNode, "LoyaltyDataType", this.m_LoyaltyDataType);

        if (m_LoyaltyFunctionType != null)
            this.xmlSetAttribute(xmlNode, "LoyaltyFunctionType", this.m_LoyaltyFunctionType);

        return xmlNode;
    }

}
