/*
 * Holds the reply to an Admin/Reconciliation request and converts it to and from an XmlNode tree
 * rooted at sixml:Response. The XmlNode constructor reads attributes plus the optional
 * sixml:Counters and sixml:PrintData children. The copy constructor rebuilds those two nested
 * objects through their own copy constructors. The no-argument constructor only presets the two
 * name fields. toXmlNode writes back just the non-null fields, under the same attribute and child
 * names the XmlNode constructor reads, so an untouched parsed message keeps its shape.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Reconciliation extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * Boxed so that null can mark an absent attribute, which is distinct from the 0 stored when
     * the attribute is present but empty.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private Counters m_Counters = null;
    private PrintData m_PrintData = null;

    /**
     * Presets the names for a reply built in code; every other field stays null until a setter
     * fills it.
     */
    public Response_Reconciliation()
    {
        setFunctionGroup("Admin");
        setFunction("Reconciliation");
    }

    /**
     * Strings, Longs and the TimeDate are assigned by reference, while Counters and PrintData get
     * new instances from their copy constructors, so the nested objects are not shared; a null
     * nested field stays null.
     */
    public Response_Reconciliation(Response_Reconciliation aOther)
    {
        super(aOther);
        m_FunctionGroup = aOther.m_FunctionGroup;
        m_Function = aOther.m_Function;
        m_SequenceNumber = aOther.m_SequenceNumber;
        m_ResultCode = aOther.m_ResultCode;
        m_TimeStamp = aOther.m_TimeStamp;
        m_Counters = (aOther.m_Counters != null) ? new Counters(aOther.m_Counters) : null;
        m_PrintData = (aOther.m_PrintData != null) ? new PrintData(aOther.m_PrintData) : null;
    }

    /**
     * No Admin/Reconciliation defaults are applied here, so a node lacking FunctionGroup or
     * Function leaves those fields null and toXmlNode later omits them.
     */
    public Response_Reconciliation(XmlNode aXmlNode)
    {
        if (xmlHasAttribute(aXmlNode, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(aXmlNode, "FunctionGroup");
        if (xmlHasAttribute(aXmlNode, "Function"))
            m_Function = xmlGetAttribute(aXmlNode, "Function");
        // An empty attribute becomes 0: SequenceNumber="" gives 0L, "17" gives 17L, and a
        // non-numeric value lets Long.parseLong throw NumberFormatException out of the
        // constructor.
        if (xmlHasAttribute(aXmlNode, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(aXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "SequenceNumber")) : 0L;
        if (xmlHasAttribute(aXmlNode, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(aXmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "ResultCode")) : 0L;
        // Uses the same pattern that toXmlNode formats with, so a parsed time stamp is written
        // back in the same layout.
        if (xmlHasAttribute(aXmlNode, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(aXmlNode, "TimeStamp"));
        if (xmlHasChild(aXmlNode, "sixml:Counters"))
            m_Counters = new Counters(xmlGetChild(aXmlNode, "sixml:Counters"));
        if (xmlHasChild(aXmlNode, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(aXmlNode, "sixml:PrintData"));
    }

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String aVal)
    {
        m_FunctionGroup = aVal;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String aVal)
    {
        m_Function = aVal;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long aVal)
    {
        m_SequenceNumber = aVal;
    }

    @Override
    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long aVal)
    {
        m_ResultCode = aVal;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate aVal)
    {
        m_TimeStamp = aVal;
    }

    public Counters getCounters()
    {
        return m_Counters;
    }

    public void setCounters(Counters aVal)
    {
        m_Counters = aVal;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData aVal)
    {
        m_PrintData = aVal;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // The namespace declaration is always written; every other attribute and child appears
        // only when non-null, with Counters always placed before PrintData.
        XmlNode hResult = new XmlNode("sixml:Response");

        xmlSetAttribute(hResult, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (m_FunctionGroup != null)
            xmlSetAttribute(hResult, "FunctionGroup", m_FunctionGroup);
        if (m_Function != null)
            xmlSetAttribute(hResult, "Function", m_Function);
        if (m_SequenceNumber != null)
            xmlSetAttribute(hResult, "SequenceNumber", m_SequenceNumber.toString());
        if (m_ResultCode != null)
            xmlSetAttribute(hResult, "ResultCode", m_ResultCode.toString());
        if (m_TimeStamp != null)
            xmlSetAttribute(hResult, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        if (m_Counters != null)
            xmlAddChild(hResult, "sixml:Counters", m_Counters);
        if (m_PrintData != null)
            xmlAddChild(hResult, "sixml:PrintData", m_PrintData);

        return hResult;
    }
}
