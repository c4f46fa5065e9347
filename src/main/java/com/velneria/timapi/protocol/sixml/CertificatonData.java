package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/** Certification data. */
public class CertificatonData extends SixmlContainer {

    /**
     * The value defaults to an empty array, so toXmlNode always has bytes to encode.
     */
    private byte[] m_value = new byte[0];
    private String m_CertificatonDataType = null;

    /** Constructs an empty object. */
    public CertificatonData() {

    }

    /** Constructs a copy. */
    public CertificatonData(final CertificatonData original) {
        super(original);

        // The array reference is shared with the original, not copied, so changing its contents
        // affects both objects.
        m_value = original.m_value;
        m_CertificatonDataType = original.m_CertificatonDataType;
    }

    /** Constructs a new object from the <tt>XmlNode</tt> passed as argument. */
    public CertificatonData(final XmlNode node) {
        super();

        // The element text is read as a hex string and converted to bytes. toXmlNode turns them
        // back into hex with byteToHexString.
        m_value = ConversionHelper.hexStringToByte(node.getTextContent());
        if (xmlHasAttribute(node, "CertificatonDataType")) {
            m_CertificatonDataType = xmlGetAttribute(node, "CertificatonDataType");
        }

    }

    /** Returns the value. */
    public byte[] getValue() {
        return m_value;
    }

    /** Sets the value passed as argument. */
    public void setValue(final byte[] value) {
        this.m_value = value;
    }

    /** Returns the CertificatonDataType attribute. */
    public String getCertificatonDataType() {
        return m_CertificatonDataType;
    }

    /**
     * Sets the CertificatonDataType attribute to the value passed as argument.
     */
    public void setCertificatonDataType(final String CertificatonDataType) {
        this.m_CertificatonDataType = CertificatonDataType;
    }

    /** Returns an XmlNode representation of this object. */
    @Override
    public XmlNode toXmlNode() {
        final XmlNode node = new XmlNode("sixml:CertificatonData");

        // The bytes are always written as hex text. The type attribute is written only when it is
        // non-null.
        node.setTextContent(ConversionHelper.byteToHexString(m_value));
        if (m_CertificatonDataType != null) {
            xmlSetAttribute(node, "CertificatonDataType", m_CertificatonDataType);
        }

        return node;
    }

}
