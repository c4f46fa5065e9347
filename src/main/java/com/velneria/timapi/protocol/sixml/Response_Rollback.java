/*
 * Holds one rollback response and converts it between object and XML form in the same way as the
 * reversal response, but with an extra Repeat attribute and PrintData as its only child. It can be
 * built with the function group and function preset, copied from another instance, or read from an
 * XmlNode that supplies only the attributes and child present. toXmlNode emits a sixml:Response
 * element and omits each null field.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Rollback extends SixmlMessage
{
	// xml attribute: FunctionGroup
	private String m_FunctionGroup = null;
	public String getFunctionGroup() { return m_FunctionGroup; }
	public void setFunctionGroup(String val) { m_FunctionGroup = val; }

	// xml attribute: Function
	private String m_Function = null;
	public String getFunction() { return m_Function; }
	public void setFunction(String val) { m_Function = val; }

	// xml attribute: SequenceNumber
	private Long m_SequenceNumber = null;
	public Long getSequenceNumber() { return m_SequenceNumber; }
	public void setSequenceNumber(Long val) { m_SequenceNumber = val; }

	// xml attribute: ResultCode
	private Long m_ResultCode = null;
	public Long getResultCode() { return m_ResultCode; }
	public void setResultCode(Long val) { m_ResultCode = val; }

	// xml attribute: TimeStamp
	private TimeDate m_TimeStamp = null;
	public TimeDate getTimeStamp() { return m_TimeStamp; }
	public void setTimeStamp(TimeDate val) { m_TimeStamp = val; }

	// xml attribute: Repeat
	private Long m_Repeat = null;
	/**
	 * Repeat is numeric like SequenceNumber: null means the attribute was absent, and an empty
	 * attribute is read as 0.
	 */
	public Long getRepeat() { return m_Repeat; }
	public void setRepeat(Long val) { m_Repeat = val; }

	// xml child: PrintData
	private PrintData m_PrintData = null;
	public PrintData getPrintData() { return m_PrintData; }
	public void setPrintData(PrintData val) { m_PrintData = val; }

	// create a default instance of this message
	public Response_Rollback()
	{
		// Only this constructor presets these values; parsing leaves them null when the attributes
		// are missing.
		setFunctionGroup("FinTransaction");
		setFunction("Rollback");
	}

	public Response_Rollback(Response_Rollback copy)
	{
		// The scalars and TimeStamp are shared with the source; PrintData is rebuilt through its
		// copy constructor, or left null.
		super(copy);
		m_FunctionGroup = copy.m_FunctionGroup;
		m_Function = copy.m_Function;
		m_SequenceNumber = copy.m_SequenceNumber;
		m_ResultCode = copy.m_ResultCode;
		m_TimeStamp = copy.m_TimeStamp;
		m_Repeat = copy.m_Repeat;
		m_PrintData = (copy.m_PrintData != null) ? new PrintData(copy.m_PrintData) : null;
	}
    // from xml
    public Response_Rollback(XmlNode xml)
    {
        // No defaults are applied here, so any missing attribute or child remains null.
        if (xmlHasAttribute(xml, "FunctionGroup"))
        {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        }

        if (xmlHasAttribute(xml, "Function"))
        {
            m_Function = xmlGetAttribute(xml, "Function");
        }

        if (xmlHasAttribute(xml, "SequenceNumber"))
        {
            m_SequenceNumber = xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "SequenceNumber"));
        }

        if (xmlHasAttribute(xml, "ResultCode"))
        {
            m_ResultCode = xmlGetAttribute(xml, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "ResultCode"));
        }

        if (xmlHasAttribute(xml, "TimeStamp"))
        {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xml, "TimeStamp"));
        }

        if (xmlHasAttribute(xml, "Repeat"))
        {
            // An empty Repeat gives 0, e.g. Repeat="" becomes 0 and is written back as "0";
            // non-numeric text throws NumberFormatException.
            m_Repeat = xmlGetAttribute(xml, "Repeat").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "Repeat"));
        }

        if (xmlHasChild(xml, "sixml:PrintData"))
        {
            m_PrintData = new PrintData(xmlGetChild(xml, "sixml:PrintData"));
        }
    }

	// write to xml
	@Override
	public XmlNode toXmlNode()
	{
		// root node
		XmlNode xml = new XmlNode("sixml:Response");
		// The root name is the same for every response here, so only the Function attribute tells
		// a rollback apart from the others.
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");

		// attributes
		if (m_FunctionGroup != null) xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(xml, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		if (m_ResultCode != null) xmlSetAttribute(xml, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null) xmlSetAttribute(xml, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		// Repeat is written only when set, after TimeStamp, which keeps the attribute order fixed.
		if (m_Repeat != null) xmlSetAttribute(xml, "Repeat", m_Repeat.toString());

		// child nodes
		if (m_PrintData != null) xmlAddChild(xml, "sixml:PrintData", m_PrintData);
		return xml;
	}
}
