/*
 * Maps a sixml:DisplayProductInfo element, whose text content carries bytes as a hex string,
 * together with optional image format, width, height, display name and background color
 * attributes. The XmlNode constructor converts the text with ConversionHelper.hexStringToByte and
 * reads each attribute only when present; toXmlNode converts the bytes back with byteToHexString
 * and writes each attribute only when its field is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class DisplayProductInfo extends SixmlContainer {
    /**
     * Defaults to an empty array rather than null, so a default-constructed object still has bytes
     * to convert in toXmlNode.
     */
    private byte[] m_value = new byte[0];
    private String m_ImageFileFormat = null;
    /**
     * Null means the attribute is absent; width and height are held as Long once parsed.
     */
    private Long m_ImageWidth = null;
    private Long m_ImageHeight = null;
    private String m_ProductDisplayName = null;
    private String m_BackgroundColor = null;

    public DisplayProductInfo() {
    }

    public DisplayProductInfo(DisplayProductInfo other) {
        super(other);
        // Only the array reference is copied, so the copy and other share the same bytes and
        // writing into one array shows in both.
        m_value = other.m_value;
        m_ImageFileFormat = other.m_ImageFileFormat;
        m_ImageWidth = other.m_ImageWidth;
        m_ImageHeight = other.m_ImageHeight;
        m_ProductDisplayName = other.m_ProductDisplayName;
        m_BackgroundColor = other.m_BackgroundColor;
    }

    public DisplayProductInfo(XmlNode node) {
        m_value = ConversionHelper.hexStringToByte(node.getTextContent());

        if (xmlHasAttribute(node, ("ImageFileFormat"))) {
            m_ImageFileFormat = (xmlGetAttribute(node, ("ImageFileFormat")));
        }

        if (xmlHasAttribute(node, ("ImageWidth"))) {
            // An empty ImageWidth attribute reads as 0 rather than null, so it is written back as
            // "0"; a value such as "640" gives 640, and non-numeric text makes Long.parseLong
            // throw NumberFormatException.
            m_ImageWidth = (!xmlGetAttribute(node, ("ImageWidth")).isEmpty()) ? Long.parseLong(xmlGetAttribute(node, ("ImageWidth"))) : 0;
        }

        if (xmlHasAttribute(node, ("ImageHeight"))) {
            // Same rule as for the width: empty gives 0, absent leaves null.
            m_ImageHeight = (!xmlGetAttribute(node, ("ImageHeight")).isEmpty()) ? Long.parseLong(xmlGetAttribute(node, ("ImageHeight"))) : 0;
        }

        if (xmlHasAttribute(node, ("ProductDisplayName"))) {
            m_ProductDisplayName = (xmlGetAttribute(node, ("ProductDisplayName")));
        }

        if (xmlHasAttribute(node, ("BackgroundColor"))) {
            m_BackgroundColor = (xmlGetAttribute(node, ("BackgroundColor")));
        }
    }

    public byte[] getValue() {
        return m_value;
    }

    public void setValue(byte[] value) {
        // Stores the given array as is; later writes into it change what toXmlNode emits.
        m_value = value;
    }

    public String getImageFileFormat() {
        return m_ImageFileFormat;
    }

    public void setImageFileFormat(String ImageFileFormat) {
        m_ImageFileFormat = ImageFileFormat;
    }

    public Long getImageWidth() {
        return m_ImageWidth;
    }

    public void setImageWidth(Long ImageWidth) {
        m_ImageWidth = ImageWidth;
    }

    public Long getImageHeight() {
        return m_ImageHeight;
    }

    public void setImageHeight(Long ImageHeight) {
        m_ImageHeight = ImageHeight;
    }

    public String getProductDisplayName() {
        return m_ProductDisplayName;
    }

    public void setProductDisplayName(String ProductDisplayName) {
        m_ProductDisplayName = ProductDisplayName;
    }

    public String getBackgroundColor() {
        return m_BackgroundColor;
    }

    public void setBackgroundColor(String BackgroundColor) {
        m_BackgroundColor = BackgroundColor;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:DisplayProductInfo"));

        n.setTextContent(ConversionHelper.byteToHexString(m_value));

        if (m_ImageFileFormat != null) {
            xmlSetAttribute(n, ("ImageFileFormat"), m_ImageFileFormat);
        }

        if (m_ImageWidth != null) {
            xmlSetAttribute(n, ("ImageWidth"), m_ImageWidth.toString());
        }

        if (m_ImageHeight != null) {
            xmlSetAttribute(n, ("ImageHeight"), m_ImageHeight.toString());
        }

        if (m_ProductDisplayName != null) {
            xmlSetAttribute(n, ("ProductDisplayName"), m_ProductDisplayName);
        }

        if (m_BackgroundColor != null) {
            xmlSetAttribute(n, ("BackgroundColor"), m_BackgroundColor);
        }

        return n;
    }
}
