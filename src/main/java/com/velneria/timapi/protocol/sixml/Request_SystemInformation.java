/*
 * Models the Status/SystemInformation request, with optional EcrData, and converts it to and from
 * a sixml:Request XmlNode. The default constructor presets the group and function name. The copy
 * constructor gives the copy its own EcrData. The XmlNode constructor reads the attributes and the
 * sixml:EcrData child that toXmlNode writes. Unset fields stay null and are left out of the XML.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_SystemInformation extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private EcrData m_EcrData = null;

    public Request_SystemInformation() {
        setFunctionGroup("Status");
        setFunction("SystemInformation");
    }

    /**
     * EcrData is rebuilt through its copying constructor when present, so the two requests do not
     * share that instance; the strings and the Long are immutable and shared.
     */
    public Request_SystemInformation(Request_SystemInformation other) {
        super(other);
        this.m_FunctionGroup = other.m_FunctionGroup;
        this.m_Function = other.m_Function;
        this.m_SequenceNumber = other.m_SequenceNumber;
        this.m_EcrData = (other.m_EcrData != null ? new EcrData(other.m_EcrData) : null);
    }

    /**
     * Absent attributes and an absent EcrData child leave their fields null; no
     * Status/SystemInformation default is applied.
     */
    public Request_SystemInformation(XmlNode xml) {
        if (xmlHasAttribute(xml, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        } 
        if (xmlHasAttribute(xml, "Function")) {
            m_Function = xmlGetAttribute(xml, "Function");
        } 
        if (xmlHasAttribute(xml, "SequenceNumber")) {
            // An empty attribute gives 0L instead of null, and text that is not numeric makes
            // Long.parseLong throw NumberFormatException.
            m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L); // nullable
        } 
        if (xmlHasChild(xml, "sixml:EcrData")) {
            m_EcrData = new EcrData(xmlGetChild(xml, "sixml:EcrData"));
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

    public EcrData getEcrData() {
        return m_EcrData;
    }

    public void setEcrData(EcrData value) {
        m_EcrData = value;
    }

    /**
     * Always writes the namespace, then each non-null attribute, then the EcrData child if one is
     * set.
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
        if (m_EcrData != null) {
            xmlAddChild(xml, "sixml:EcrData", m_EcrData);
        }
        return xml;
    }
}
