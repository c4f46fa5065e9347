/*
 * Holds the reply to a receipt request: the common header attributes, optional print data and a
 * flag telling whether further receipts remain. Instances are built empty with the
 * Admin/ReceiptRequest identifiers preset, copied from another instance, or read from a received
 * node. toXmlNode writes them back as a sixml:Response element. The flag is carried as a child
 * element whose text is "1" or "0".
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ReceiptRequest
extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private PrintData m_PrintData = null;
    private Boolean m_HasMoreReceipts = null;

    /**
     * Presets FunctionGroup "Admin" and Function "ReceiptRequest"; the XML constructor does not do
     * this.
     */
    public Response_ReceiptRequest()
    {
        super();
        setFunctionGroup("Admin");
        setFunction("ReceiptRequest");
    }

    public Response_ReceiptRequest(Response_ReceiptRequest item)
    {
        super(item);

        m_FunctionGroup = item.m_FunctionGroup;
        m_Function = item.m_Function;
        this.m_SequenceNumber = item.m_SequenceNumber;
        this.m_ResultCode = item.m_ResultCode;
        this.m_TimeStamp = item.m_TimeStamp;

        // PrintData is rebuilt through its copy constructor so the two messages do not share it.
        // The Boolean flag is immutable and copied as is.
        m_PrintData = (item.m_PrintData != null) ? new PrintData(item.m_PrintData) : null;
        m_HasMoreReceipts = item.m_HasMoreReceipts;
    }

    /**
     * Parses attributes and children independently. A missing attribute or child leaves its field
     * null, an empty SequenceNumber or ResultCode becomes 0, and non-numeric text throws
     * NumberFormatException.
     */
    public Response_ReceiptRequest(XmlNode node)
    {
        if (xmlHasAttribute(node, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");

        if (xmlHasAttribute(node, "Function"))
            m_Function = xmlGetAttribute(node, "Function");

        if (xmlHasAttribute(node, "SequenceNumber"))
            m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;

        if (xmlHasAttribute(node, "ResultCode"))
            m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;

        if (xmlHasAttribute(node, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));

        if (xmlHasChild(node, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));

        // Only the exact text "1" gives true; "0", "true", an empty element or surrounding
        // whitespace all give false. The flag stays null only when the element is absent
        // altogether.
        if (xmlHasChild(node, "sixml:HasMoreReceipts"))
            m_HasMoreReceipts = xmlGetChild(node, "sixml:HasMoreReceipts").getTextContent().equals("1");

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

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData value)
    {
        m_PrintData = value;
    }

    public Boolean getHasMoreReceipts()
    {
        return m_HasMoreReceipts;
    }

    public void setHasMoreReceipts(Boolean value)
    {
        m_HasMoreReceipts = value;
    }

    /**
     * Writes the header attributes, then PrintData, then the flag, skipping any that are null.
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

        if (m_PrintData != null)
            xmlAddChild(node, "sixml:PrintData", m_PrintData);

        // Serialises true as "1" and false as "0", the form the constructor reads. A flag read
        // from text such as "true" was stored as false and is therefore written back as "0".
        if (m_HasMoreReceipts != null)
            xmlAddChild(node, "sixml:HasMoreReceipts", (m_HasMoreReceipts ? "1" : "0"));

        return node;
    }
}
