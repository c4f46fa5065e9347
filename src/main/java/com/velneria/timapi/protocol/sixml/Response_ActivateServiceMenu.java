package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Response to the Admin/ActivateServiceMenu request, made only of header attributes.
 */
public class Response_ActivateServiceMenu extends SixmlMessage {

    /**
     * XSD definition:
     * <sixml:Response_ActivateServiceMenu>
     * <Attribute name="FunctionGroup">Admin</Attribute> Value = Admin
     * <Attribute name="Function">ActivateServiceMenu</Attribute> Value =
     * ActivateServiceMenu
     * <Attribute name="SequenceNumber">integer</Attribute>
     * <Attribute name="ResultCode">integer</Attribute>
     * <Attribute name="TimeStamp">dateTime</Attribute>
     * </sixml:Response_ActivateServiceMenu>
     */
    /**
     * function_group of the request or repsonse as an attribute
     */
    private String m_FunctionGroup = null;
    /**
     * function of the request or response as an attribute
     */
    private String m_Function = null;
    /**
     * number of the request as an attribute
     */
    private Long m_SequenceNumber = null;
    /**
     * result code as an attribute
     */
    private Long m_ResultCode = null;
    /**
     * timestamp of the message encode with yyyyMMdd'T'HHmmssZ as an attribute
     */
    private TimeDate m_TimeStamp = null;

    /**
     * Constructor for Response_ActivateServiceMenu
     */
    public Response_ActivateServiceMenu() {
        // Defaults the fixed FunctionGroup and Function values; the node constructor does not, and
        // keeps whatever the XML holds.
        setFunctionGroup("Admin");
        setFunction("ActivateServiceMenu");
    }

    /**
     * Copy constructor, makes a deep copy of the given Object.
     *
     * @param response_activateservicemenu Reference object.
     */
    public Response_ActivateServiceMenu(Response_ActivateServiceMenu response_activateservicemenu) {
        super(response_activateservicemenu);

        m_FunctionGroup = response_activateservicemenu.m_FunctionGroup;
        m_Function = response_activateservicemenu.m_Function;
        m_SequenceNumber = response_activateservicemenu.m_SequenceNumber;
        m_ResultCode = response_activateservicemenu.m_ResultCode;
        // TimeDate is shared with the source rather than copied.
        m_TimeStamp = response_activateservicemenu.m_TimeStamp;
    }

    /**
     * Constructor for Response_ActivateServiceMenu
     *
     * @param node XmlNode representation of the Object.
     */
    public Response_ActivateServiceMenu(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if (xmlHasAttribute(node, "Function")) {
            m_Function = xmlGetAttribute(node, "Function");
        }
        if (xmlHasAttribute(node, "SequenceNumber")) {
            // An empty attribute gives 0 rather than null; non-numeric text throws
            // NumberFormatException.
            m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        }
        if (xmlHasAttribute(node, "ResultCode")) {
            m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
        }
        if (xmlHasAttribute(node, "TimeStamp")) {
            // Parsed with the same pattern used in toXmlNode so the value round-trips.
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }
    }

    /**
     * @return the FunctionGroup
     */
    @Override
    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    /**
     * @param functionGroup the FunctionGroup to set
     */
    public void setFunctionGroup(String functionGroup) {
        this.m_FunctionGroup = functionGroup;
    }

    /**
     * @return the Function
     */
    @Override
    public String getFunction() {
        return m_Function;
    }

    /**
     * @param function the Function to set
     */
    public void setFunction(String function) {
        this.m_Function = function;
    }

    /**
     * @return the SequenceNumber
     */
    @Override
    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    /**
     * @param sequenceNumber the SequenceNumber to set
     */
    public void setSequenceNumber(Long sequenceNumber) {
        this.m_SequenceNumber = sequenceNumber;
    }

    /**
     * @return the ResultCode
     */
    @Override
    public Long getResultCode() {
        return m_ResultCode;
    }

    /**
     * @param resultCode the ResultCode to set
     */
    public void setResultCode(Long resultCode) {
        this.m_ResultCode = resultCode;
    }

    /**
     * @return the TimeStamp
     */
    public TimeDate getTimeStamp() {
        return m_TimeStamp;
    }

    /**
     * @param timeStamp the TimeStamp to set
     */
    public void setTimeStamp(TimeDate timeStamp) {
        this.m_TimeStamp = timeStamp;
    }

    /**
     * Overrides the SixMLContainer toXMLNode Method.
     *
     * @return XML Reprensentation of the object.
     */
    @Override
    public XmlNode toXmlNode() {
        // Written as sixml:Response with the namespace declared, like the other responses, not
        // under the class name.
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
