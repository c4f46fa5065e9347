/*
 * Represents the reply to a feature query: the common message attributes plus an optional Features
 * child and a TerminalId text child. An instance is built with preset identifiers, copied, or
 * parsed from an XmlNode. toXmlNode emits attributes and then children, leaving out anything null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_FeatureRequest extends SixmlMessage {
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;
	private Features m_Features;
	private String m_TerminalId;


	/**
	 * After clearing every field, the setters assign FunctionGroup "Status" and Function
	 * "FeatureRequest", so a freshly built reply serializes with those two attributes.
	 */
	public Response_FeatureRequest() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_Features = null;
		m_TerminalId = null;
		setFunctionGroup("Status");
		setFunction("FeatureRequest");
	}
	
	
	/**
	 * Features is rebuilt through its copy constructor when present, while TerminalId, the Longs
	 * and the TimeDate are shared by reference with the source.
	 */
	public Response_FeatureRequest(Response_FeatureRequest other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		m_ResultCode = other.m_ResultCode;
		m_TimeStamp = other.m_TimeStamp;
		m_Features = other.m_Features != null ? new Features(other.m_Features) : null;
		m_TerminalId = other.m_TerminalId;
	}
	
	
	/**
	 * No defaults are applied here, so a node lacking FunctionGroup or Function leaves those
	 * fields null, and toXmlNode then omits them.
	 */
	public Response_FeatureRequest(XmlNode node) {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_Features = null;
		m_TerminalId = null;
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		
		if (xmlHasAttribute(node, "SequenceNumber")) {
			// "" parses to 0, "15" to 15, and non-numeric text throws NumberFormatException.
			m_SequenceNumber = xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber"));
		}
		
		if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode = xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode"));
		}
		
		if (xmlHasAttribute(node, "TimeStamp")) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		
		// Features parses its own child node, while TerminalId below is taken as plain element
		// text.
		if (xmlHasChild(node, "sixml:Features")) {
			m_Features = new Features(xmlGetChild(node, "sixml:Features"));
		}
		
		if (xmlHasChild(node, "sixml:TerminalId")) {
			m_TerminalId = xmlGetChild(node, "sixml:TerminalId").getTextContent();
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
	
	
	public Features getFeatures() {
		return m_Features;
	}
	
	
	public void setFeatures(Features features) {
		m_Features = features;
	}
	
	
	public String getTerminalId() {
		return m_TerminalId;
	}
	
	
	public void setTerminalId(String terminalId) {
		m_TerminalId = terminalId;
	}
	
	
	/**
	 * Attributes come first and the two children follow in the order Features then TerminalId. A
	 * null field produces neither an attribute nor an element.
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
		
		if (m_Features != null) {
				xmlAddChild(node, "sixml:Features", m_Features);
		}
		
		// Written as a text child so that the XML constructor's getTextContent read recovers the
		// same string.
		if (m_TerminalId != null) {
				xmlAddChild(node, "sixml:TerminalId", m_TerminalId);
		}
		
		return node;
	}
	
}
