package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PrintOnTerminal extends SixmlMessage {

    private String   m_FunctionGroup;
    private String   m_Function;
    private Long     m_SequenceNumber;
    private Long     m_ResultCode;
    private TimeDate m_TimeStamp;

    /**
     * Sets the Dialog/PrintOnTerminal identity after nulling everything, so a caller only needs to
     * add sequence number, result code and timestamp.
     */
    public Response_PrintOnTerminal() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        setFunctionGroup("Dialog");
        setFunction("PrintOnTerminal");
    }

    /**
     * Field-by-field assignment; the copy shares the same TimeDate object as the source.
     */
    public Response_PrintOnTerminal(Response_PrintOnTerminal value) {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        m_ResultCode = value.m_ResultCode;
        m_TimeStamp = value.m_TimeStamp;
    }

    /**
     * No identity defaults apply here: if FunctionGroup or Function is missing from the node, the
     * field stays null.
     */
    public Response_PrintOnTerminal(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if (xmlHasAttribute(node, "Function")) {
            m_Function = xmlGetAttribute(node, "Function");
        }
        // An empty attribute is read as 0, e.g. SequenceNumber="" gives 0 and is written back by
        // toXmlNode as "0". Text that Long.parseLong rejects throws NumberFormatException.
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
     * Always emits the namespace declaration, then one attribute per non-null field, in a fixed
     * order.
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
