package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_LoyaltyData extends SixmlMessage  {
	// Attributes
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	
	// Elements
	private LoyaltyData m_LoyaltyData;
	/**
	 * Null means the element is absent, which is different from an explicit false.
	 */
	private Boolean m_RetainCardFlag;
	
	// Constructor
	public Request_LoyaltyData() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_LoyaltyData = null;
		m_RetainCardFlag = null;
		// Defaults applied after nulling, so a new request already names its group and function.
		setFunctionGroup("NonFinTransaction");
		setFunction("LoyaltyData");
	}
	public Request_LoyaltyData(Request_LoyaltyData anotherRequest_LoyaltyData) {
		super(anotherRequest_LoyaltyData);
		m_FunctionGroup = anotherRequest_LoyaltyData.m_FunctionGroup;
		m_Function = anotherRequest_LoyaltyData.m_Function;
		m_SequenceNumber = anotherRequest_LoyaltyData.m_SequenceNumber;
		// The nested LoyaltyData is rebuilt through its copy constructor so that the copy does not
		// share it; the Boolean is immutable and is shared.
		m_LoyaltyData = (anotherRequest_LoyaltyData.m_LoyaltyData != null) ? new LoyaltyData(anotherRequest_LoyaltyData.m_LoyaltyData) : null;
		m_RetainCardFlag = anotherRequest_LoyaltyData.m_RetainCardFlag;
	}
	/**
	 * A missing attribute or child leaves its field null; no defaults are set on this path.
	 */
	public Request_LoyaltyData(XmlNode xmlNode) {
		
		//Read Atributes
		if (xmlHasAttribute(xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode, "Function")) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		if (xmlHasAttribute(xmlNode, "SequenceNumber")) {
			// Empty text yields 0L and "3" yields 3L; non-numeric text makes Long.parseLong throw
			// NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		//Read Elements
		if (xmlHasChild(xmlNode, "sixml:LoyaltyData")) {
			m_LoyaltyData = new LoyaltyData(xmlGetChild(xmlNode, "sixml:LoyaltyData"));
		}
		if (xmlHasChild(xmlNode, "sixml:RetainCardFlag")) {
			// Only the exact text 1 gives true; any other content, empty included, gives false.
			m_RetainCardFlag = (xmlGetChild(xmlNode, "sixml:RetainCardFlag").getTextContent().equals("1")) ? true : false;
		}
	}
	
	// Getters and Setters
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String anotherFunctionGroup) {
		m_FunctionGroup = anotherFunctionGroup;
	}
	
	public String getFunction() {
		return m_Function;
	}
	public void setFunction(String anotherFunction) {
		m_Function = anotherFunction;
	}
	
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long anotherSequenceNumber) {
		m_SequenceNumber = anotherSequenceNumber;
	}
	
	public LoyaltyData getLoyaltyData() {
		return m_LoyaltyData;
	}
	public void setLoyaltyData(LoyaltyData anotherLoyaltyData) {
		m_LoyaltyData = anotherLoyaltyData;
	}
	
	public Boolean getRetainCardFlag() {
		return m_RetainCardFlag;
	}
	public void setRetainCardFlag(Boolean anotherRetainCardFlag) {
		m_RetainCardFlag = anotherRetainCardFlag;
	}
	
	// To Xml Mapping
	public XmlNode toXmlNode() {
		// The root is named sixml:Request for every request type and declares the namespace prefix
		// used below.
		XmlNode node = new XmlNode("sixml:Request");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		
		if (m_LoyaltyData != null) xmlAddChild(node, "sixml:LoyaltyData", m_LoyaltyData);
		// Written as 1 or 0, which the XML constructor reads back as true or false.
		if (m_RetainCardFlag != null) xmlAddChild(node, "sixml:RetainCardFlag", m_RetainCardFlag ? "1" : "0");
		
		return node;
	}
}
