/*
 * Represents the reply to a card-eject command as a message whose fields map one-to-one onto
 * attributes of a sixml:Response element. An instance is built fresh with preset function
 * identifiers, copied from another, or parsed from an XmlNode. toXmlNode writes the non-null
 * fields back out using the same attribute names and timestamp pattern, so a parsed reply can be
 * serialized again.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_EjectCard extends SixmlMessage {
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;


	/**
	 * The fields are cleared first and then the setters fill in the identifiers, so a new reply
	 * serializes with FunctionGroup "Admin" and Function "EjectCard" until a setter replaces them.
	 */
	public Response_EjectCard() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		setFunctionGroup("Admin");
		setFunction("EjectCard");
	}
	
	
	/**
	 * Copies field references only, so the copy and the source share one TimeDate object.
	 */
	public Response_EjectCard(Response_EjectCard other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		m_ResultCode = other.m_ResultCode;
		m_TimeStamp = other.m_TimeStamp;
	}
	
	
	/**
	 * Starts with every field null and skips the "Admin"/"EjectCard" defaults, so any attribute
	 * missing from the node stays null.
	 */
	public Response_EjectCard(XmlNode node) {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		
		if (xmlHasAttribute(node, "SequenceNumber")) {
			// An empty attribute yields 0 instead of failing, while other non-numeric text makes
			// Long.parseLong throw NumberFormatException: "42" gives 42, "" gives 0, and an absent
			// attribute leaves null.
			m_SequenceNumber = xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber"));
		}
		
		if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode = xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode"));
		}
		
		if (xmlHasAttribute(node, "TimeStamp")) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		
	}
	
	
	@Override public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	
	
	public void setFunctionGroup(String functionGroup) {
		m_FunctionGroup = functionGroup;
	}
	
	
	@Override public String getFunction() {
		return m_Function;
	}
	
	
	public void setFunction(String function) {
		m_Function = function;
	}
	
	
	@Override public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	
	
	public void setSequenceNumber(Long sequenceNumber) {
		m_SequenceNumber = sequenceNumber;
	}
	
	
	@Override public Long getResultCode() {
		return m_ResultCode;
	}
	
	
	public void setResultCode(Long resultCode) {
		m_ResultCode = resultCode;
	}
	
	
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}
	
	
	public void setTimeStamp(TimeDate timeStamp) {
		m_TimeStamp = timeStamp;
	}
	
	
	/**
	 * The namespace prefix is declared on the root before any attribute is added. A null field is
	 * left out entirely rather than written as an empty attribute.
	 */
	@Override public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		
		if (m_FunctionGroup != null) {
			xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		}
		
		if (m_Function != null) {
			xmlSetAttribute(node, "Function", m_Function);
		}
		
		if (m_SequenceNumber != null) {
			xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		if (m_ResultCode != null) {
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		}
		
		if (m_TimeStamp != null) {
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		
		return node;
	}
	
}
