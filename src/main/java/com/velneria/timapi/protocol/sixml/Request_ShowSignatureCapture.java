/*
 * Models the Dialog/ShowSignatureCapture request, with optional signature data and a brand bar,
 * and converts it to and from a sixml:Request XmlNode. The default constructor presets the group
 * and function name. The copy constructor duplicates the nested objects. The XmlNode constructor
 * mirrors toXmlNode by reading the same attribute and element names. Fields are null until set,
 * and only non-null ones are written.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ShowSignatureCapture extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private SignatureData m_SignatureData = null;
    private BrandBar m_BrandBar = null;

    public Request_ShowSignatureCapture() {
        setFunctionGroup("Dialog");
        setFunction("ShowSignatureCapture");
    }

    /**
     * SignatureData and BrandBar are copied into new instances when present, so the copy does not
     * hold the same nested objects as the source.
     */
    public Request_ShowSignatureCapture(Request_ShowSignatureCapture other) {
        super(other);
        this.m_FunctionGroup = other.m_FunctionGroup;
        this.m_Function = other.m_Function;
        this.m_SequenceNumber = other.m_SequenceNumber;
        this.m_SignatureData = (other.m_SignatureData != null ? new SignatureData(other.m_SignatureData) : null);
        this.m_BrandBar = (other.m_BrandBar != null ? new BrandBar(other.m_BrandBar) : null);
    }

    /**
     * Defaults are not applied; absent attributes and children stay null.
     */
    public Request_ShowSignatureCapture(XmlNode xml) {
        if (xmlHasAttribute(xml, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        } 
        if (xmlHasAttribute(xml, "Function")) {
            m_Function = xmlGetAttribute(xml, "Function");
        } 
        if (xmlHasAttribute(xml, "SequenceNumber")) {
            // An empty SequenceNumber becomes 0L, not null; text that Long.parseLong cannot parse
            // throws NumberFormatException.
            m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L); // nullable
        }         
        if (xmlHasChild(xml, "sixml:SignatureData")) {
            m_SignatureData = new SignatureData(xmlGetChild(xml, "sixml:SignatureData"));
        } 
        if (xmlHasChild(xml, "sixml:BrandBar")) {
            m_BrandBar = new BrandBar(xmlGetChild(xml, "sixml:BrandBar"));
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

    public SignatureData getSignatureData() {
        return m_SignatureData;
    }

    public void setSignatureData(SignatureData value) {
        m_SignatureData = value;
    }

    public BrandBar getBrandBar() {
        return m_BrandBar;
    }

    public void setBrandBar(BrandBar value) {
        m_BrandBar = value;
    }

    /**
     * The namespace attribute is always written. SequenceNumber is written through Long.toString,
     * so 0L comes out as "0", and SignatureData is appended before BrandBar.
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
        if (m_SignatureData != null) {
            xmlAddChild(xml, "sixml:SignatureData", m_SignatureData);
        }
        if (m_BrandBar != null) {
            xmlAddChild(xml, "sixml:BrandBar", m_BrandBar);
        }
        return xml;
    }
}
