/*
 * Holds a card-command response in the Dialog function group and converts it between object and
 * XML form. Besides the function group, function, sequence number, result code and timestamp
 * attributes, its only content is an optional CommandResponseList that parses and serializes
 * itself. Instances come from the preset no-argument constructor, from a copy, or from an XmlNode,
 * and toXmlNode writes back a sixml:Response element with null fields left out.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_SendCardCommand extends SixmlMessage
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

	// xml child: CommandResponseList
	private CommandResponseList m_CommandResponseList = null;
	/**
	 * Null when the parsed response had no CommandResponseList element, so callers must check
	 * before use.
	 */
	public CommandResponseList getCommandResponseList() { return m_CommandResponseList; }
	public void setCommandResponseList(CommandResponseList val) { m_CommandResponseList = val; }

	// create a default instance of this message
	public Response_SendCardCommand()
	{
		// Unlike the reversal and rollback responses, this preset uses the Dialog group; the XML
		// constructor does not apply it.
		setFunctionGroup("Dialog");
		setFunction("SendCardCommand");
	}

	public Response_SendCardCommand(Response_SendCardCommand copy)
	{
		// The list is rebuilt through its copy constructor, while the other fields are shared
		// references.
		super(copy);
		m_FunctionGroup = copy.m_FunctionGroup;
		m_Function = copy.m_Function;
		m_SequenceNumber = copy.m_SequenceNumber;
		m_ResultCode = copy.m_ResultCode;
		m_TimeStamp = copy.m_TimeStamp;
		m_CommandResponseList = (copy.m_CommandResponseList != null) ? new CommandResponseList(copy.m_CommandResponseList) : null;
	}
    // from xml
    public Response_SendCardCommand(XmlNode xml)
    {
        // Each value is taken only if its attribute exists; missing ones stay null, including
        // FunctionGroup and Function.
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
            // An empty value gives 0; non-numeric text throws NumberFormatException from
            // Long.parseLong.
            m_SequenceNumber = xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "SequenceNumber"));
        }

        if (xmlHasAttribute(xml, "ResultCode"))
        {
            m_ResultCode = xmlGetAttribute(xml, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "ResultCode"));
        }

        if (xmlHasAttribute(xml, "TimeStamp"))
        {
            // The parsing pattern matches the one in toXmlNode, so timestamps round-trip in the
            // same layout.
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xml, "TimeStamp"));
        }

        if (xmlHasChild(xml, "sixml:CommandResponseList"))
        {
            m_CommandResponseList = new CommandResponseList(xmlGetChild(xml, "sixml:CommandResponseList"));
        }
    }

	// write to xml
	@Override
	public XmlNode toXmlNode()
	{
		// root node
		XmlNode xml = new XmlNode("sixml:Response");
		// The root is sixml:Response as for the other responses, and it declares the prefix used
		// by the child name below.
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");

		// attributes
		if (m_FunctionGroup != null) xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(xml, "Function", m_Function);
		// A Long such as 42 is written as "42"; a null field is skipped entirely.
		if (m_SequenceNumber != null) xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		if (m_ResultCode != null) xmlSetAttribute(xml, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null) xmlSetAttribute(xml, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));

		// child nodes
		if (m_CommandResponseList != null) xmlAddChild(xml, "sixml:CommandResponseList", m_CommandResponseList);
		return xml;
	}
}
