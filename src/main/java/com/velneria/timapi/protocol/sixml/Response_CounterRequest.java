/*
 * Models the response to an administrative counter request, carrying the header attributes and an
 * optional Counters child, and converts it to and from a sixml:Response XmlNode. The no-argument
 * constructor stamps the Admin function group and the CounterRequest function. Parsing and setters
 * fill the rest, and toXmlNode omits every field left null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_CounterRequest extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private Counters m_Counters = null;

    public Response_CounterRequest()
    {
        setFunctionGroup("Admin");
        setFunction("CounterRequest");
    }

    /**
     * The Counters part is rebuilt with its copy constructor when present. The header fields,
     * including the TimeStamp object, are assigned directly.
     */
    public Response_CounterRequest(final Response_CounterRequest sixml)
    {
        super(sixml);
        this.m_FunctionGroup = sixml.m_FunctionGroup;
        this.m_Function = sixml.m_Function;
        this.m_SequenceNumber = sixml.m_SequenceNumber;
        this.m_ResultCode = sixml.m_ResultCode;
        this.m_TimeStamp = sixml.m_TimeStamp;
        this.m_Counters = sixml.m_Counters != null ? new Counters(sixml.m_Counters) : null;
    }

    /**
     * A field stays null for any attribute or child missing from the node; unlike the no-argument
     * constructor, nothing is defaulted here.
     */
    public Response_CounterRequest(XmlNode xmlelem)
    {
        if (xmlHasAttribute(xmlelem, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(xmlelem, "FunctionGroup");
        if (xmlHasAttribute(xmlelem, "Function"))
            m_Function = xmlGetAttribute(xmlelem, "Function");
        if (xmlHasAttribute(xmlelem, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(xmlelem, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "SequenceNumber")) : 0;
        if (xmlHasAttribute(xmlelem, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(xmlelem, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "ResultCode")) : 0;
        if (xmlHasAttribute(xmlelem, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlelem, "TimeStamp"));

        if (xmlHasChild(xmlelem, "sixml:Counters"))
            m_Counters = new Counters(xmlGetChild(xmlelem, "sixml:Counters"));
    }

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String functionGroup)
    {
        m_FunctionGroup = functionGroup;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is needed for the value to
     * land in the field.
     */
    public void setFunction(String m_Function)
    {
        this.m_Function = m_Function;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber)
    {
        m_SequenceNumber = sequenceNumber;
    }

    @Override
    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long resultCode)
    {
        m_ResultCode = resultCode;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate timeStamp)
    {
        m_TimeStamp = timeStamp;
    }

    public Counters getCounters()
    {
        return m_Counters;
    }

    /**
     * Stores the given Counters object itself, so later changes to it appear in this response.
     * Null drops the child from the XML.
     */
    public void setCounters(Counters counters)
    {
        m_Counters = counters;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The root is always sixml:Response with the sixml prefix declared. Attributes go out
        // first and Counters last, each only when non-null.
        XmlNode xmlelem = new XmlNode("sixml:Response");
        xmlSetAttribute(xmlelem, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(xmlelem, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(xmlelem, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(xmlelem, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(xmlelem, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(xmlelem, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        if (m_Counters != null)
            xmlAddChild(xmlelem, "sixml:Counters", m_Counters);
        return xmlelem;
    }
}
