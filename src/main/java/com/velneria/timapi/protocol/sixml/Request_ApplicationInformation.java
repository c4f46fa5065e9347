/*
 * Models a status query with FunctionGroup "Status" and Function "ApplicationInformation" whose
 * only data are the attributes on the sixml:Request element. Instances come from the default
 * constructor with those two names set, from a copy of another instance, or from an XmlNode, where
 * only the attributes present are taken over. toXmlNode emits the namespace declaration plus every
 * non-null attribute.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ApplicationInformation extends SixmlMessage {
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;

    public Request_ApplicationInformation() {
        this.m_FunctionGroup = null;
        this.m_Function = null;
        this.m_SequenceNumber = null;

        // These names identify the query; a caller who wants a different function must overwrite
        // them through the setters after construction.
        this.setFunctionGroup("Status");
        this.setFunction("ApplicationInformation");
    }

    public Request_ApplicationInformation(Request_ApplicationInformation original) {
        super(original);
        this.m_FunctionGroup = original.m_FunctionGroup;
        this.m_Function = original.m_Function;
        this.m_SequenceNumber = original.m_SequenceNumber;
    }

    /**
     * Attributes other than FunctionGroup, Function and SequenceNumber on the node are ignored and
     * will not appear when the object is serialised again.
     */
    public Request_ApplicationInformation(XmlNode node) {
        if(xmlHasAttribute(node, "FunctionGroup")) {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if(xmlHasAttribute(node, "Function")) {
            this.m_Function = xmlGetAttribute(node, "Function");
        }
        if(xmlHasAttribute(node, "SequenceNumber")) {
            this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        }
    }

    @Override
    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }

    public void setFunctionGroup(String functionGroup) {
        this.m_FunctionGroup = functionGroup;
    }

    @Override
    public String getFunction() {
        return this.m_Function;
    }

    public void setFunction(String function) {
        this.m_Function = function;
    }

    @Override
    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.m_SequenceNumber = sequenceNumber;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode nodeRequest = new XmlNode("sixml:Request");

        xmlSetAttribute(nodeRequest, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (this.m_FunctionGroup != null) {
            xmlSetAttribute(nodeRequest, "FunctionGroup", this.m_FunctionGroup);
        }
        if (this.m_Function != null) {
            xmlSetAttribute(nodeRequest, "Function", this.m_Function);
        }
        // A null sequence number leaves the attribute out entirely, whereas 0L writes
        // SequenceNumber="0".
        if (this.m_SequenceNumber != null) {
            xmlSetAttribute(nodeRequest, "SequenceNumber", this.m_SequenceNumber.toString());
        }

        return nodeRequest;
    }
}
