/*
 * Carries a reply in the Admin function group as a SixmlMessage that holds only header data:
 * function group, function, sequence number, result code and timestamp. It is created with its
 * identifying attributes preset, copied from another instance, or read from an XmlNode. toXmlNode
 * writes the non-null fields back as attributes of a sixml:Response element with no child
 * elements.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_CloseDialogMode extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;

    /**
     * Only the two identifying attributes are preset; the remaining fields stay null and are
     * omitted by toXmlNode.
     */
    public Response_CloseDialogMode() {
        setFunctionGroup("Admin");
        setFunction("CloseDialogMode");
    }

    /**
     * A field-by-field copy after the superclass copy; the TimeDate reference is shared with the
     * source rather than duplicated.
     */
    public Response_CloseDialogMode(Response_CloseDialogMode msg) {
        super(msg);
        this.m_FunctionGroup = msg.m_FunctionGroup;
        this.m_Function = msg.m_Function;
        this.m_SequenceNumber = msg.m_SequenceNumber;
        this.m_ResultCode = msg.m_ResultCode;
        this.m_TimeStamp = msg.m_TimeStamp;
    }

    /**
     * Nothing is preset, so a node without FunctionGroup or Function yields null for them instead
     * of the defaults.
     */
    public Response_CloseDialogMode(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        if (xmlHasAttribute(node, "Function")) this.m_Function = xmlGetAttribute(node, "Function");
        // An empty attribute gives 0 and an absent one leaves null, so toXmlNode writes "0" for an
        // input that was empty.
        if (xmlHasAttribute(node, "SequenceNumber")) this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        if (xmlHasAttribute(node, "ResultCode")) this.m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
        if (xmlHasAttribute(node, "TimeStamp")) this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
    }

    @Override
    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }
    //setter
    public void setFunctionGroup(String FunctionGroup) {
        this.m_FunctionGroup = FunctionGroup;
    }

    @Override
    public String getFunction() {
        return this.m_Function;
    }
    //setter
    public void setFunction(String Function) {
        this.m_Function = Function;
    }

    @Override
    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }
    //setter
    public void setSequenceNumber(Long SequenceNumber) {
        this.m_SequenceNumber = SequenceNumber;
    }

    @Override
    public Long getResultCode() {
        return this.m_ResultCode;
    }
    //setter
    public void setResultCode(Long ResultCode) {
        this.m_ResultCode = ResultCode;
    }

    public TimeDate getTimeStamp() {
        return this.m_TimeStamp;
    }
    //setter
    public void setTimeStamp(TimeDate TimeStamp) {
        this.m_TimeStamp = TimeStamp;
    }

    /**
     * Emits the same attribute layout the XmlNode constructor reads, using the same timestamp
     * pattern, so a parsed reply serialises back to matching attributes.
     */
    @Override
    public XmlNode toXmlNode() {
        XmlNode node = new XmlNode("sixml:Response");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (this.m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", this.m_FunctionGroup);
        if (this.m_Function != null) xmlSetAttribute(node, "Function", this.m_Function);
        if (this.m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", this.m_SequenceNumber.toString());
        if (this.m_ResultCode != null) xmlSetAttribute(node, "ResultCode", this.m_ResultCode.toString());
        if (this.m_TimeStamp != null) xmlSetAttribute(node, "TimeStamp", this.m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        return node;
    }
}
