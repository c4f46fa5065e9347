/*
 * Holds the fields of an OpenReader response and converts it to and from an XmlNode tree. An
 * instance is built empty with the Admin/OpenReader identity, copied from another instance, or
 * read from a parsed node. Setters then adjust fields, and toXmlNode writes each non-null field as
 * an attribute of a sixml:Response element. The timestamp is read and written with the same
 * pattern, so a parsed value formats back in the same layout.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_OpenReader extends SixmlMessage {

    private String   m_FunctionGroup;
    private String   m_Function;
    private Long     m_SequenceNumber;
    private Long     m_ResultCode;
    private TimeDate m_TimeStamp;

    /**
     * All five fields start null, then the identity pair is set, so a new response already names
     * its group and function. Sequence number, result code and timestamp stay out of the XML until
     * they are set.
     */
    public Response_OpenReader() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        setFunctionGroup("Admin");
        setFunction("OpenReader");
    }

    /**
     * Copies each field by assignment; the TimeDate reference is shared with the source rather
     * than rebuilt.
     */
    public Response_OpenReader(Response_OpenReader value) {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        m_ResultCode = value.m_ResultCode;
        m_TimeStamp = value.m_TimeStamp;
    }

    /**
     * Sets no default identity, unlike the no-argument constructor: any attribute missing from the
     * node leaves its field null, and toXmlNode then omits it too.
     */
    public Response_OpenReader(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if (xmlHasAttribute(node, "Function")) {
            m_Function = xmlGetAttribute(node, "Function");
        }
        // An empty attribute becomes 0 rather than null, e.g. SequenceNumber="" gives 0 and "17"
        // gives 17. Non-numeric text makes Long.parseLong throw NumberFormatException, so
        // construction fails.
        if (xmlHasAttribute(node, "SequenceNumber")) {
            m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : (long) 0;
        }
        if (xmlHasAttribute(node, "ResultCode")) {
            m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : (long) 0;
        }
        if (xmlHasAttribute(node, "TimeStamp")) {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }
    }

    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String value) {
        m_FunctionGroup = value;
    }

    public String getFunction() {
        return m_Function;
    }

    public void setFunction(String value) {
        m_Function = value;
    }

    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long value) {
        m_SequenceNumber = value;
    }

    public Long getResultCode() {
        return m_ResultCode;
    }

    public void setResultCode(Long value) {
        m_ResultCode = value;
    }

    public TimeDate getTimeStamp() {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate value) {
        m_TimeStamp = value;
    }

    /**
     * Builds a new node on every call. The namespace declaration is always written, so setting a
     * field to null drops that attribute from the output.
     */
    public XmlNode toXmlNode() {
        XmlNode node = new XmlNode("sixml:Response");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null) {
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
        }
        if (m_Function != null) {
            xmlSetAttribute(node, "Function", m_Function);
        }
        if (m_SequenceNumber != null) {
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
        }
        if (m_ResultCode != null) {
            xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
        }
        if (m_TimeStamp != null) {
            xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }

        return node;
    }
}
