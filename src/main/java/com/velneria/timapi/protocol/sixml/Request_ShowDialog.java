/*
 * Models the Dialog/ShowDialog request, which carries optional resource parameters, resource data
 * and a brand bar, and maps it to and from a sixml:Request XmlNode. The default constructor fills
 * in the group and function name. The copy constructor gives the copy its own nested objects. The
 * XmlNode constructor reads the same attribute and element names that toXmlNode emits. Null fields
 * are skipped on output and stay null on input, so unset parts do not appear in the XML.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ShowDialog extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private ResourceParameterList m_ResourceParameterList = null;
    private ResourceData m_ResourceData = null;
    private BrandBar m_BrandBar = null;

    public Request_ShowDialog() {
        setFunctionGroup("Dialog");
        setFunction("ShowDialog");
    }

    /**
     * Each non-null nested object is rebuilt through its own copying constructor, so the copy
     * holds separate ResourceParameterList, ResourceData and BrandBar instances. The strings and
     * the Long are immutable and are simply shared.
     */
    public Request_ShowDialog(Request_ShowDialog other) {
        super(other);
        this.m_FunctionGroup = other.m_FunctionGroup;
        this.m_Function = other.m_Function;
        this.m_SequenceNumber = other.m_SequenceNumber;
        this.m_ResourceParameterList = (other.m_ResourceParameterList != null ? new ResourceParameterList(other.m_ResourceParameterList) : null);
        this.m_ResourceData = (other.m_ResourceData != null ? new ResourceData(other.m_ResourceData) : null);
        this.m_BrandBar = (other.m_BrandBar != null ? new BrandBar(other.m_BrandBar) : null);
    }

    /**
     * Only what the node contains is taken. A node without FunctionGroup or Function leaves those
     * fields null instead of falling back to Dialog/ShowDialog.
     */
    public Request_ShowDialog(XmlNode xml) {
        if (xmlHasAttribute(xml, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        } 
        if (xmlHasAttribute(xml, "Function")) {
            m_Function = xmlGetAttribute(xml, "Function");
        } 
        if (xmlHasAttribute(xml, "SequenceNumber")) {
            // An empty attribute value maps to 0L, and an absent attribute leaves the field null.
            // A value that is not numeric, such as "x", throws NumberFormatException from
            // Long.parseLong.
            m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L); // nullable
        }         
        if (xmlHasChild(xml, "sixml:ResourceParameterList")) {
            m_ResourceParameterList = new ResourceParameterList(xmlGetChild(xml, "sixml:ResourceParameterList"));
        } 
        if (xmlHasChild(xml, "sixml:ResourceData")) {
            m_ResourceData = new ResourceData(xmlGetChild(xml, "sixml:ResourceData"));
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

    public void setSequenceNumber(Long Value) {
        m_SequenceNumber = Value;
    }

    public ResourceParameterList getResourceParameterList() {
        return m_ResourceParameterList;
    }

    public void setResourceParameterList(ResourceParameterList value) {
        m_ResourceParameterList = value;
    }

    public ResourceData getResourceData() {
        return m_ResourceData;
    }

    public void setResourceData(ResourceData value) {
        m_ResourceData = value;
    }

    public BrandBar getBrandBar() {
        return m_BrandBar;
    }

    public void setBrandBar(BrandBar value) {
        m_BrandBar = value;
    }

    /**
     * Attributes come first, followed by the present children in the order ResourceParameterList,
     * ResourceData, BrandBar. A request built with the default constructor and nothing else set
     * becomes a sixml:Request with only the namespace, FunctionGroup and Function attributes.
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
        if (m_ResourceParameterList != null) {
            xmlAddChild(xml, "sixml:ResourceParameterList", m_ResourceParameterList);
        }
        if (m_ResourceData != null) {
            xmlAddChild(xml, "sixml:ResourceData", m_ResourceData);
        }
        if (m_BrandBar != null) {
            xmlAddChild(xml, "sixml:BrandBar", m_BrandBar);
        }
        return xml;
    }
}
