/*
 * Models the NonFinTransaction/StartCheckout request, which holds just the function group,
 * function name and sequence number, and maps it to and from a sixml:Request XmlNode. The
 * no-argument constructor sets the group and function name, and the other constructors copy them
 * or read them from attributes.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_StartCheckout extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;

    public Request_StartCheckout() {
        setFunctionGroup("NonFinTransaction");
        setFunction("StartCheckout");
    }

    public Request_StartCheckout(Request_StartCheckout other) {
        super(other);
        this.m_FunctionGroup = other.m_FunctionGroup;
        this.m_Function = other.m_Function;
        this.m_SequenceNumber = other.m_SequenceNumber;
    }

    /**
     * Nothing is defaulted here, so a node lacking FunctionGroup or Function yields null for those
     * fields.
     */
    public Request_StartCheckout(XmlNode xml) {
        if (xmlHasAttribute(xml, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        } 
        if (xmlHasAttribute(xml, "Function")) {
            m_Function = xmlGetAttribute(xml, "Function");
        } 
        if (xmlHasAttribute(xml, "SequenceNumber")) {
            // SequenceNumber="" becomes 0L and "5" becomes 5L; a value that is not numeric throws
            // NumberFormatException.
            m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L); // nullable
        }
    }

    @Override
    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String value) {
        m_FunctionGroup = value;
    }

    @Override
    public String getFunction() {
        return m_Function;
    }

    public void setFunction(String value) {
        m_Function = value;
    }

    @Override
    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long value) {
        m_SequenceNumber = value;
    }

    /**
     * The node has no children, only the namespace attribute plus any non-null FunctionGroup,
     * Function and SequenceNumber attributes.
     */
    @Override
    public XmlNode toXmlNode() {
        XmlNode xml = new XmlNode("sixml:Request");
        xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null) {
            xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
        }
        if (m_Function != null) {
            xmlSetAttribute(xml, "Function", m_Function);
        }
        if (m_SequenceNumber != null) {
            xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
        }
        return xml;
    }
}
