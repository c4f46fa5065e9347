package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Logout extends SixmlMessage  {
	// Attributes
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	
	// Constructor
	public Request_Logout() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		// These defaults make a new object a Logout request in the Admin group until a setter
		// replaces them.
		setFunctionGroup("Admin");
		setFunction("Logout");
	}
	public Request_Logout(Request_Logout anotherRequest_Logout) {
		super(anotherRequest_Logout);
		m_FunctionGroup = anotherRequest_Logout.m_FunctionGroup;
		m_Function = anotherRequest_Logout.m_Function;
		m_SequenceNumber = anotherRequest_Logout.m_SequenceNumber;
	}
	/**
	 * A missing attribute leaves its field null, and unlike the no-argument constructor this one
	 * sets no defaults.
	 */
	public Request_Logout(XmlNode xmlNode) {
		
		//Read Atributes
		if (xmlHasAttribute(xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode, "Function")) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		if (xmlHasAttribute(xmlNode, "SequenceNumber")) {
			// An empty attribute becomes 0L; text that is not a number makes Long.parseLong throw
			// NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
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
	
	// To Xml Mapping
	public XmlNode toXmlNode() {
		// The root is always named sixml:Request and carries only the namespace declaration and
		// the non-null attributes, with no children.
		XmlNode node = new XmlNode("sixml:Request");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		
		return node;
	}
}
