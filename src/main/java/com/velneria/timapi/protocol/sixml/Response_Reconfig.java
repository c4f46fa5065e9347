/*
 * Holds the reply to an Admin/Reconfig request and maps it to and from an XmlNode rooted at
 * sixml:Response. Its only nested element is an optional sixml:PrintData. Parsing from a node
 * fills just what the node contains, copying rebuilds the PrintData, and toXmlNode emits only
 * fields that are set, so attribute and child names match in both directions.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Reconfig extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * A null Long means the attribute is left out of the XML; an empty attribute is instead read
     * as 0.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private PrintData m_PrintData = null;

    /**
     * Only the two name fields are preset; the sequence number, result code, time stamp and print
     * data remain null.
     */
    public Response_Reconfig()
    {
        setFunctionGroup("Admin");
        setFunction("Reconfig");
    }

    /**
     * PrintData is rebuilt through its copy constructor so edits to the copy's nested object do
     * not reach the source; the other fields share their references.
     */
    public Response_Reconfig(Response_Reconfig aOther)
    {
        super(aOther);
        m_FunctionGroup = aOther.m_FunctionGroup;
        m_Function = aOther.m_Function;
        m_SequenceNumber = aOther.m_SequenceNumber;
        m_ResultCode = aOther.m_ResultCode;
        m_TimeStamp = aOther.m_TimeStamp;
        m_PrintData = (aOther.m_PrintData != null) ? new PrintData(aOther.m_PrintData) : null;
    }

    /**
     * Fields whose attribute or child is missing stay null, including FunctionGroup and Function,
     * because the default names are not applied on this path.
     */
    public Response_Reconfig(XmlNode aXmlNode)
    {
        if (xmlHasAttribute(aXmlNode, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(aXmlNode, "FunctionGroup");
        if (xmlHasAttribute(aXmlNode, "Function"))
            m_Function = xmlGetAttribute(aXmlNode, "Function");
        if (xmlHasAttribute(aXmlNode, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(aXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "SequenceNumber")) : 0L;
        // Reads the attribute twice: "" yields 0L and "5" yields 5L, while text that is not a
        // decimal long makes Long.parseLong throw NumberFormatException.
        if (xmlHasAttribute(aXmlNode, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(aXmlNode, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(aXmlNode, "ResultCode")) : 0L;
        // The yyyyMMdd'T'HHmmssZ pattern must stay identical to the one in toXmlNode for a time
        // stamp to survive a read and write.
        if (xmlHasAttribute(aXmlNode, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(aXmlNode, "TimeStamp"));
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
        // Always declares the sixml namespace prefix before the conditional attributes, since
        // every child name below is written with that prefix.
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
        if (m_PrintData != null)
            xmlAddChild(hResult, "sixml:PrintData", m_PrintData);

        return hResult;
    }
}
