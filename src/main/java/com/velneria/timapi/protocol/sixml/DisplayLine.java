/*
 * Maps a sixml:DisplayLine element to its text and an optional numeric LineNum attribute, parsing
 * the attribute to a Long on read and writing it back with toString.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class DisplayLine extends SixmlContainer {
    private String m_value = "";
    private Long m_LineNum = null;

    public DisplayLine() {
    }

    public DisplayLine(DisplayLine other) {
        super(other);
        m_value = other.m_value;
        m_LineNum = other.m_LineNum;
    }

    public DisplayLine(XmlNode node) {
        m_value = node.getTextContent();

        if (xmlHasAttribute(node, ("LineNum"))) {
            // An empty attribute becomes 0, so LineNum="" reads as 0 and is written back as "0";
            // LineNum="3" gives 3, and non-numeric text makes Long.parseLong throw
            // NumberFormatException.
            m_LineNum = (!xmlGetAttribute(node, ("LineNum")).isEmpty()) ? Long.parseLong(xmlGetAttribute(node, ("LineNum"))) : 0;
        }
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public Long getLineNum() {
        return m_LineNum;
    }

    public void setLineNum(Long LineNum) {
        m_LineNum = LineNum;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:DisplayLine"));

        n.setTextContent(m_value);

        if (m_LineNum != null) {
            xmlSetAttribute(n, ("LineNum"), m_LineNum.toString());
        }

        return n;
    }
}
