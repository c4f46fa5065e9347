package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Generic SIXml request carrying the function group, function, sequence number and repeat value.
 */
public class Request extends SixmlMessage {
    /**
     * A value indicating which group of functions is incorporated in the message. 
     */
    private String m_FunctionGroup;

    /**
     * A value indicating the function within the function group incorporated in the message.
     */
    private String m_Function;

    /**
     * The sequence number of the message.
     */
    private Long m_SequenceNumber;

    /**
     * The repeat value of the request.
     */
    private Long m_Repeat;

    
    /**
     * Constructor which initializes all children.
     */
    public Request() {
        // All fields start null, and unlike the typed Request_ subclasses no function group or
        // function is preset, so the caller must set both before sending.
        this.m_FunctionGroup = null;
        this.m_Function = null;
        this.m_SequenceNumber = null;
        this.m_Repeat = null;
    }

    /**
     * Copy constructor 
     * @param original The request object to copy from.
     */
    public Request(Request original) {
        // All four fields are immutable String or Long values, so copying the references is enough
        // to make the copy independent.
        super(original);
        this.m_FunctionGroup = original.m_FunctionGroup;
        this.m_Function = original.m_Function;
        this.m_SequenceNumber = original.m_SequenceNumber;
        this.m_Repeat = original.m_Repeat;
    }

    /**
     * Constructor which initializes all elements based on an existing XmlNode. 
     * @param node The node to read from.
     */
    public Request(XmlNode node) {
        // Each attribute is read only when present, so a missing attribute leaves the field null
        // and toXmlNode omits it again on output.
        if(xmlHasAttribute(node, "FunctionGroup")) {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if(xmlHasAttribute(node, "Function")) {
            this.m_Function = xmlGetAttribute(node, "Function");
        }
        if(xmlHasAttribute(node, "SequenceNumber")) {
            // An empty SequenceNumber attribute becomes 0 rather than null, so an empty value
            // round-trips as "0"; a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        }
        if(xmlHasAttribute(node, "Repeat")) {
            // An empty Repeat attribute likewise becomes 0, while a non-numeric value throws
            // NumberFormatException.
            this.m_Repeat = !xmlGetAttribute(node, "Repeat").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "Repeat")) : 0L;
        }
    }

    /**
     * Gets a value indicating which group of functions is incorporated in the message. 
     * @return Returns a value indicating which group of functions is incorporated in the message.
     * @see #setFunctionGroup
     */
    @Override
    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }

    /**
     * Sets a value indicating which group of functions is incorporated in the message. 
     * @param functionGroup A value indicating which group of functions is incorporated in the message.
     * @see #getFunctionGroup
     */
    public void setFunctionGroup(String functionGroup) {
        this.m_FunctionGroup = functionGroup;
    }

    /**
     * Gets a value indicating the function within the function group incorporated in the message.
     * @return Returns a value indicating the function within the function group incorporated in the message.
     * @see #setFunction
     */
    @Override
    public String getFunction() {
        return this.m_Function;
    }

    /**
     * Sets a value indicating the function within the function group incorporated in the message.
     * @param function A value indicating the function within the function group incorporated in the message.
     * @see #getFunction
     */
    public void setFunction(String function) {
        this.m_Function = function;
    }

    /**
     * Gets the sequence number of the message.
     * @return Returns the sequence number of the message.
     * @see #setSequenceNumber
     */
    @Override
    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }

    /**
     * Sets the sequence number of the message.
     * @param sequenceNumber The sequence number of the message.
     * @see #getSequenceNumber
     */
    public void setSequenceNumber(Long sequenceNumber) {
        this.m_SequenceNumber = sequenceNumber;
    }

    /**
     * Gets the repeat value of the request.
     * @return Returns the repeat value of the request.
     * @see #setRepeat
     */
    public Long getRepeat() {
        return this.m_Repeat;
    }

    /**
     * Sets the repeat value of the request.
     * @param repeat The repeat value of the request.
     * @see #getRepeat
     */
    public void setRepeat(Long repeat) {
        this.m_Repeat = repeat;
    }

    /**
     * Returns the XML representation of this request message.
     */
    @Override
    public XmlNode toXmlNode() {
        // The namespace declaration is always written, and each attribute is written only when its
        // field is non-null, so a default-constructed Request produces a bare sixml:Request
        // element.
        XmlNode nodeCiTM = new XmlNode("sixml:Request");

        xmlSetAttribute(nodeCiTM, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (this.m_FunctionGroup != null) {
            xmlSetAttribute(nodeCiTM, "FunctionGroup", this.m_FunctionGroup);
        }
        if (this.m_Function != null) {
            xmlSetAttribute(nodeCiTM, "Function", this.m_Function);
        }
        if (this.m_SequenceNumber != null) {
            xmlSetAttribute(nodeCiTM, "SequenceNumber", this.m_SequenceNumber.toString());
        }
        // Repeat is written only when it has been set.
        if(this.m_Repeat != null) {
            xmlSetAttribute(nodeCiTM, "Repeat", this.m_Repeat.toString());
        }

        return nodeCiTM;
    }

}
