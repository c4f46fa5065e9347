/*
 * Holds a text version value with an optional integer KernelType attribute, and converts it to and
 * from a sixml:KernelVersion XML node. toXmlNode writes the text and adds KernelType only when
 * that field is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class KernelVersion extends SixmlContainer {

    private String m_value = "";

    public String getValue() {
        return m_value;
    }

    public void setValue(String m_value) {
        this.m_value = m_value;
    }

    private Integer m_KernelType = null;

    public Integer getKernelType() {
        return m_KernelType;
    }

    public void setKernelType(Integer m_KernelType) {
        this.m_KernelType = m_KernelType;
    }

    public KernelVersion() {
        super();
    }

    public KernelVersion(KernelVersion sixmlObject) {
        super(sixmlObject);
        this.m_value = sixmlObject.m_value;
        this.m_KernelType = sixmlObject.m_KernelType;
    }

    public KernelVersion(XmlNode data) {
        // The text is taken as-is with no parsing, so empty text gives an empty value rather than
        // a numeric default.
        m_value = data.getTextContent();
        if (this.xmlHasAttribute(data, "KernelType")) {
            // A KernelType that is present but empty becomes 0, and an absent one stays null.
            // Non-numeric text makes Integer.parseInt throw NumberFormatException.
            if (!this.xmlGetAttribute(data, "KernelType").isEmpty())
                this.m_KernelType = Integer.parseInt(this.xmlGetAttribute(data, "KernelType"));
            else
                this.m_KernelType = 0;
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:KernelVersion");
        xmlNode.setTextContent(this.m_value);

        if (m_KernelType != null)
            this.xmlSetAttribute(xmlNode, "KernelType", this.m_KernelType.toString());

        return xmlNode;
    }

}
