/*
 * Models an activation request as an XML element named sixml:Request, with FunctionGroup "Admin"
 * and Function "Activate" filled in by the no-argument constructor and an optional numeric UsrId
 * child. An instance is built empty with those defaults, copied from another instance, or read
 * from an XmlNode through the helpers inherited from SixmlMessage. toXmlNode reverses the XmlNode
 * reading: the function group, function and sequence number become attributes, UsrId becomes a
 * child element, and each null field is left out of the output.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Activate extends SixmlMessage {
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    /**
     * Null means no UsrId element is written; reading an empty UsrId element yields 0 rather than
     * null.
     */
    private Long m_UsrId;

    public Request_Activate() {
        this.m_FunctionGroup = null;
        this.m_Function = null;
        this.m_SequenceNumber = null;
        this.m_UsrId = null;

        // Applied after the null assignments, so these defaults are what a new instance starts
        // with; an instance built from an XmlNode does not get them and keeps null when the node
        // lacks the attributes.
        this.setFunctionGroup("Admin");
        this.setFunction("Activate");
    }

    public Request_Activate(Request_Activate original) {
        super(original);
        this.m_FunctionGroup = original.m_FunctionGroup;
        this.m_Function = original.m_Function;
        this.m_SequenceNumber = original.m_SequenceNumber;
        // All copied fields are immutable String or Long values, so sharing the references with
        // the original is enough.
        this.m_UsrId = original.m_UsrId;
    }

    public Request_Activate(XmlNode node) {
        if(xmlHasAttribute(node, "FunctionGroup")) {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if(xmlHasAttribute(node, "Function")) {
            this.m_Function = xmlGetAttribute(node, "Function");
        }
        if(xmlHasAttribute(node, "SequenceNumber")) {
            // An empty attribute maps to 0, for example SequenceNumber="" gives 0L and "17" gives
            // 17L; non-numeric text makes Long.parseLong throw NumberFormatException.
            this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        }
        if(xmlHasChild(node, "sixml:UsrId")) {
            this.m_UsrId = xmlGetChild(node, "sixml:UsrId").getTextContent().isEmpty() ? 0L : Long.parseLong(xmlGetChild(node, "sixml:UsrId").getTextContent());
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

    public Long getUsrId() {
        return this.m_UsrId;
    }

    public void setUsrId(Long usrId) {
        this.m_UsrId = usrId;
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
        if (this.m_SequenceNumber != null) {
            xmlSetAttribute(nodeRequest, "SequenceNumber", this.m_SequenceNumber.toString());
        }
        // The id goes out as element text rather than as an attribute, matching how the XmlNode
        // constructor reads it back through getTextContent.
        if (this.m_UsrId != null) {
            xmlAddChild(nodeRequest, "sixml:UsrId", this.m_UsrId.toString());
        }

        return nodeRequest;
    }
}
