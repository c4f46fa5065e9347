/*
 * Models the response to a financial-transaction commit: header attributes, a Repeat count and
 * optional print data, read from and written to a sixml:Response XmlNode. An object starts from
 * the no-argument constructor, which stamps the FunctionGroup and Function, from a copy, or from
 * parsed XML. toXmlNode writes back only the fields that are non-null, so null means "absent"
 * throughout.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Commit extends SixmlMessage
{
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private Long m_Repeat = null;
    private PrintData m_PrintData = null;

    public Response_Commit()
    {
        setFunctionGroup("FinTransaction");
        setFunction("Commit");
    }

    /**
     * Only the print data is rebuilt through its copy constructor. The other fields are assigned
     * directly, so the TimeDate object is shared with the source.
     */
    public Response_Commit(final Response_Commit sixml)
    {
        super(sixml);
        this.m_FunctionGroup = sixml.m_FunctionGroup;
        this.m_Function = sixml.m_Function;
        this.m_SequenceNumber = sixml.m_SequenceNumber;
        this.m_ResultCode = sixml.m_ResultCode;
        this.m_TimeStamp = sixml.m_TimeStamp;
        this.m_Repeat = sixml.m_Repeat;
        this.m_PrintData = sixml.m_PrintData != null ? new PrintData(sixml.m_PrintData) : null;
    }

    /**
     * Any absent attribute or child leaves its field null, so FunctionGroup and Function stay null
     * unless the node carries them.
     */
    public Response_Commit(XmlNode xmlelem)
    {
        if (xmlHasAttribute(xmlelem, "FunctionGroup"))
            m_FunctionGroup = xmlGetAttribute(xmlelem, "FunctionGroup");
        if (xmlHasAttribute(xmlelem, "Function"))
            m_Function = xmlGetAttribute(xmlelem, "Function");
        if (xmlHasAttribute(xmlelem, "SequenceNumber"))
            m_SequenceNumber = !xmlGetAttribute(xmlelem, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "SequenceNumber")) : 0L;
        if (xmlHasAttribute(xmlelem, "ResultCode"))
            m_ResultCode = !xmlGetAttribute(xmlelem, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "ResultCode")) : 0;
        if (xmlHasAttribute(xmlelem, "TimeStamp"))
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlelem, "TimeStamp"));
        if (xmlHasAttribute(xmlelem, "Repeat"))
            m_Repeat = !xmlGetAttribute(xmlelem, "Repeat").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlelem, "Repeat")) : 0L;

        if (xmlHasChild(xmlelem, "sixml:PrintData"))
            m_PrintData = new PrintData(xmlGetChild(xmlelem, "sixml:PrintData"));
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
     * The parameter has the same name as the field, so the this. prefix is what makes the
     * assignment reach the field instead of the parameter.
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

    public Long getRepeat()
    {
        return m_Repeat;
    }

    /**
     * A null Repeat drops the attribute from toXmlNode output rather than writing 0.
     */
    public void setRepeat(Long repeat)
    {
        m_Repeat = repeat;
    }

    public PrintData getPrintData()
    {
        return m_PrintData;
    }

    public void setPrintData(PrintData printData)
    {
        m_PrintData = printData;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Builds a sixml:Response root with the namespace declaration, then adds attributes in a
        // fixed order, with PrintData as the only possible child.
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
        if (m_Repeat != null)
            xmlSetAttribute(xmlelem, "Repeat", m_Repeat.toString());
        if (m_PrintData != null)
            xmlAddChild(xmlelem, "sixml:PrintData", m_PrintData);
        return xmlelem;
    }
}
