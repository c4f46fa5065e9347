/*
 * Holds the reply to a reboot request, which carries only header data: function group, function,
 * sequence number, result code and timestamp. It can be built empty with the Admin/Reboot
 * identifiers preset, copied from another instance, or read from the attributes of a received
 * node. toXmlNode writes those attributes back onto a new sixml:Response element and omits any
 * that are null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Reboot
extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;

    /**
     * Presets FunctionGroup "Admin" and Function "Reboot" so a reply built in code identifies
     * itself without further setter calls.
     */
    public Response_Reboot()
    {
        super();
        setFunctionGroup("Admin");
        setFunction("Reboot");
    }

    /**
     * item must not be null. The copy shares the same TimeDate reference with item; the other
     * fields are immutable values.
     */
    public Response_Reboot(Response_Reboot item)
    {
        super(item);

        m_FunctionGroup = item.m_FunctionGroup;
        m_Function = item.m_Function;
        this.m_SequenceNumber = item.m_SequenceNumber;
        this.m_ResultCode = item.m_ResultCode;
        this.m_TimeStamp = item.m_TimeStamp;
    }

    /**
     * Unlike the default constructor, nothing is preset here, so attributes missing from the node
     * stay null.
     */
    public Response_Reboot(XmlNode node)
    {
        if (xmlHasAttribute(node, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");

        if (xmlHasAttribute(node, "Function"))
            m_Function = xmlGetAttribute(node, "Function");

        // An empty attribute becomes 0 and non-numeric text throws NumberFormatException; the same
        // rule applies to ResultCode below.
        if (xmlHasAttribute(node, "SequenceNumber"))
            m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;

        if (xmlHasAttribute(node, "ResultCode"))
            m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;

        if (xmlHasAttribute(node, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));

    }

    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String value)
    {
        m_FunctionGroup = value;
    }

    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String value)
    {
        m_Function = value;
    }

    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long value)
    {
        m_SequenceNumber = value;
    }

    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long value)
    {
        m_ResultCode = value;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate value)
    {
        m_TimeStamp = value;
    }

    /**
     * Only attributes are produced, because this message has no child elements; null fields are
     * omitted.
     */
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:Response");

        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

        if (m_FunctionGroup != null)
            xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);

        if (m_Function != null)
            xmlSetAttribute(node, "Function", m_Function);

        if (m_SequenceNumber != null)
            xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());

        if (m_ResultCode != null)
            xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());

        if (m_TimeStamp != null)
            xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));

        return node;
    }
}
