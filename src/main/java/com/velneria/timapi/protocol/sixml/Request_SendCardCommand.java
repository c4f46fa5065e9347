/*
 * Models the Dialog/SendCardCommand request as a SIXML message and converts it to and from an
 * XmlNode tree. The no-argument constructor presets the function group and function name. The copy
 * constructor duplicates another request. The XmlNode constructor reads back the attributes and
 * child elements that toXmlNode writes. Each field is null unless set, and toXmlNode writes only
 * non-null fields, so an absent value stays absent across a round trip.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_SendCardCommand extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private String m_Language = null;
    private CommandRequestList m_CommandRequestList = null;

    public Request_SendCardCommand() {
        setFunctionGroup("Dialog");
        setFunction("SendCardCommand");
    }

    /**
     * The strings and the Long are immutable, so sharing them lets neither request change the
     * other's values; the command list gets its own instance built from the other's.
     */
    public Request_SendCardCommand(Request_SendCardCommand other) {
        super(other);
        this.m_FunctionGroup = other.m_FunctionGroup;
        this.m_Function = other.m_Function;
        this.m_SequenceNumber = other.m_SequenceNumber;
        this.m_Language = other.m_Language;
        this.m_CommandRequestList = (other.m_CommandRequestList != null ? 
                new CommandRequestList(other.m_CommandRequestList) : null);
    }

    /**
     * The Dialog/SendCardCommand defaults are not applied here, so any attribute or child missing
     * from the node leaves its field null.
     */
    public Request_SendCardCommand(XmlNode xml) {
        if (xmlHasAttribute(xml, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        } 
        if (xmlHasAttribute(xml, "Function")) {
            m_Function = xmlGetAttribute(xml, "Function");
        } 
        if (xmlHasAttribute(xml, "SequenceNumber")) {
            // An empty attribute gives 0 rather than null: SequenceNumber="" reads as 0L, and "17"
            // reads as 17L. Text that is not a decimal long makes Long.parseLong throw
            // NumberFormatException.
            m_SequenceNumber = (!xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "SequenceNumber")) : 0L); // nullable
        }         
        // The language is read as the element's plain text, matching the string child that
        // toXmlNode writes.
        if (xmlHasChild(xml, "sixml:Language")) {
            m_Language = xmlGetChild(xml, "sixml:Language").getTextContent();
        } 
        if (xmlHasChild(xml, "sixml:CommandRequestList")) {
            m_CommandRequestList = new CommandRequestList(xmlGetChild(xml, "sixml:CommandRequestList"));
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

    public String getLanguage() {
        return m_Language;
    }

    public void setLanguage(String value) {
        m_Language = value;
    }

    public CommandRequestList getCommandRequestList() {
        return m_CommandRequestList;
    }

    public void setCommandRequestList(CommandRequestList value) {
        m_CommandRequestList = value;
    }

    /**
     * Builds a new sixml:Request node on each call, and always declares the namespace so that the
     * sixml: prefix on the element and its children resolves.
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
        if (m_Language != null) {
            xmlAddChild(xml, "sixml:Language", m_Language);
        }
        if (m_CommandRequestList != null) {
            xmlAddChild(xml, "sixml:CommandRequestList", m_CommandRequestList);
        }
        return xml;
    }
}
