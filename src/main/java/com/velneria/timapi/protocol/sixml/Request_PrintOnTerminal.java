/*
 * Represents a dialog request that asks the terminal to print ticket data. It has the usual header
 * attributes plus one optional text body, TicketData. New instances are preset to "Dialog" /
 * "PrintOnTerminal". The copy and XmlNode constructors take all values from their source.
 * toXmlNode writes the header as attributes of sixml:Request and, when present, TicketData as a
 * child element with its text.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_PrintOnTerminal extends SixmlMessage 
{
	public Request_PrintOnTerminal()
	{
		super();
		
		// The sequence number and ticket data stay null here, so toXmlNode emits neither until
		// they are set.
		setFunctionGroup("Dialog");
		setFunction("PrintOnTerminal");
	}

	public Request_PrintOnTerminal(Request_PrintOnTerminal src)
	{
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		// All four fields are immutable String or Long values, so copying references gives an
		// independent copy.
		m_TicketData = src.m_TicketData;
	}

	public Request_PrintOnTerminal(XmlNode inputXmlNode)
	{
		if (xmlHasAttribute(inputXmlNode, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(inputXmlNode, "FunctionGroup");
		}

		if (xmlHasAttribute(inputXmlNode, "Function"))
		{
			m_Function = xmlGetAttribute(inputXmlNode, "Function");
		}

		if (xmlHasAttribute(inputXmlNode, "SequenceNumber"))
		{
			// Empty text is mapped to 0, and non-numeric text throws NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(inputXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(inputXmlNode, "SequenceNumber")) : 0;
		}

		if (xmlHasChild(inputXmlNode, "sixml:TicketData"))
		{
			// The ticket text is stored exactly as the node's text content, without trimming or
			// parsing. A missing child leaves it null.
			m_TicketData = xmlGetChild(inputXmlNode, "sixml:TicketData").getTextContent();
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String value) {
		this.m_FunctionGroup = value;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String value) {
		this.m_Function = value;
	}

	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long value) {
		this.m_SequenceNumber = value;
	}

	public String getTicketData() {
		return m_TicketData;
	}

	public void setTicketData(String value) {
		this.m_TicketData = value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode outputNode = new XmlNode("sixml:Request");
		xmlSetAttribute(outputNode, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(outputNode, "FunctionGroup", m_FunctionGroup);
		}

		if (m_Function != null)
		{
			xmlSetAttribute(outputNode, "Function", m_Function);
		}

		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(outputNode, "SequenceNumber", m_SequenceNumber.toString());
		}

		// Only null is skipped here, so an empty string still produces a TicketData child.
		if (m_TicketData != null)
		{
			xmlAddChild(outputNode,"sixml:TicketData", m_TicketData);
		}

		return outputNode;
	}

	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;
	private String m_TicketData = null;
}
