/*
 * Represents a non-financial request that hands a loyalty basket to the terminal. It has the usual
 * header attributes and one optional nested LoyaltyBasket. New instances are preset to
 * "NonFinTransaction" / "ProvideLoyaltyBasket". The copy constructor builds its own basket from
 * the source's, and the XmlNode constructor lets LoyaltyBasket parse its own element. toXmlNode
 * writes the header as attributes of sixml:Request and adds the basket as a child only when one is
 * set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ProvideLoyaltyBasket extends SixmlMessage 
{
	public Request_ProvideLoyaltyBasket()
	{
		super();
		
		// No basket is set here, so a request sent before setLoyaltyBasket carries only header
		// attributes.
		setFunctionGroup("NonFinTransaction");
		setFunction("ProvideLoyaltyBasket");
	}

	public Request_ProvideLoyaltyBasket(Request_ProvideLoyaltyBasket src)
	{
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		// Builds a new LoyaltyBasket from the source's, so the two requests do not share one
		// basket object. A null basket stays null.
		m_LoyaltyBasket = (src.m_LoyaltyBasket != null) ? new LoyaltyBasket(src.m_LoyaltyBasket) : null;
	}

	public Request_ProvideLoyaltyBasket(XmlNode inputXmlNode)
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
			// An empty attribute yields 0. Digits such as "3" yield 3, and anything else throws
			// NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(inputXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(inputXmlNode, "SequenceNumber")) : 0;
		}

		if (xmlHasChild(inputXmlNode, "sixml:LoyaltyBasket"))
		{
			// The whole LoyaltyBasket element is passed to the basket's own XmlNode constructor. A
			// missing element leaves the field null.
			m_LoyaltyBasket=new LoyaltyBasket(xmlGetChild(inputXmlNode, "sixml:LoyaltyBasket"));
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

	public LoyaltyBasket getLoyaltyBasket() {
		return m_LoyaltyBasket;
	}

	/**
	 * Keeps the caller's object by reference, so changes made to it afterwards appear in the next
	 * toXmlNode result.
	 */
	public void setLoyaltyBasket(LoyaltyBasket value) {
		this.m_LoyaltyBasket = value;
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

		// The basket is written as a nested sixml:LoyaltyBasket element built from the object, the
		// same element name the XmlNode constructor looks for.
		if (m_LoyaltyBasket != null)
		{
			xmlAddChild(outputNode,"sixml:LoyaltyBasket", m_LoyaltyBasket);
		}

		return outputNode;
	}

	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;
	private LoyaltyBasket m_LoyaltyBasket = null;
}
