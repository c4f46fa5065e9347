package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Login extends SixmlMessage  {
	// Attributes
	private String m_FunctionGroup;
	private String m_Function;
	/**
	 * Null means the attribute is absent, and toXmlNode then writes no SequenceNumber.
	 */
	private Long m_SequenceNumber;
	
	// Elements
	private String m_PosId;
	private String m_IntegratorId;
	private ProtocolOptionList m_ProtocolOptionList;
	private PrintOptionList m_PrintOptionList;
	/**
	 * Boxed so that null marks a missing ManufacturerFlags element; it is carried as a plain
	 * number with no bit interpretation here.
	 */
	private Long m_ManufacturerFlags;
	
	// Constructor
	public Request_Login() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_PosId = null;
		m_IntegratorId = null;
		m_ProtocolOptionList = null;
		m_PrintOptionList = null;
		m_ManufacturerFlags = null;
		// Defaults that make a new object an Admin Login request; the setters can overwrite them
		// afterwards.
		setFunctionGroup("Admin");
		setFunction("Login");
	}
	public Request_Login(Request_Login anotherRequest_Login) {
		super(anotherRequest_Login);
		m_FunctionGroup = anotherRequest_Login.m_FunctionGroup;
		m_Function = anotherRequest_Login.m_Function;
		m_SequenceNumber = anotherRequest_Login.m_SequenceNumber;
		m_PosId = anotherRequest_Login.m_PosId;
		m_IntegratorId = anotherRequest_Login.m_IntegratorId;
		// Both option lists are rebuilt through their copy constructors so the copy owns them; the
		// PosId and IntegratorId strings and the flags are immutable and are shared.
		m_ProtocolOptionList = (anotherRequest_Login.m_ProtocolOptionList != null) ? new ProtocolOptionList(anotherRequest_Login.m_ProtocolOptionList) : null;
		m_PrintOptionList = (anotherRequest_Login.m_PrintOptionList != null) ? new PrintOptionList(anotherRequest_Login.m_PrintOptionList) : null;
		m_ManufacturerFlags = anotherRequest_Login.m_ManufacturerFlags;
	}
	/**
	 * Any field whose attribute or child is missing keeps Java's default of null, FunctionGroup
	 * and Function included.
	 */
	public Request_Login(XmlNode xmlNode) {
		
		//Read Atributes
		if (xmlHasAttribute(xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode, "Function")) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		if (xmlHasAttribute(xmlNode, "SequenceNumber")) {
			// An empty attribute becomes 0L and "12" becomes 12L; non-numeric text makes
			// Long.parseLong throw NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		//Read Elements
		if (xmlHasChild(xmlNode, "sixml:PosId")) {
			// The text content is stored as it is, with no trimming or validation.
			m_PosId = xmlGetChild(xmlNode, "sixml:PosId").getTextContent();
		}
		if (xmlHasChild(xmlNode, "sixml:IntegratorId")) {
			m_IntegratorId = xmlGetChild(xmlNode, "sixml:IntegratorId").getTextContent();
		}
		if (xmlHasChild(xmlNode, "sixml:ProtocolOptionList")) {
			m_ProtocolOptionList = new ProtocolOptionList(xmlGetChild(xmlNode, "sixml:ProtocolOptionList"));
		}
		if (xmlHasChild(xmlNode, "sixml:PrintOptionList")) {
			m_PrintOptionList = new PrintOptionList(xmlGetChild(xmlNode, "sixml:PrintOptionList"));
		}
		if (xmlHasChild(xmlNode, "sixml:ManufacturerFlags")) {
			// The text is read twice, once for the emptiness test and once to parse it: an empty
			// element gives 0L, "5" gives 5L, and text that is not a number throws
			// NumberFormatException.
			m_ManufacturerFlags = (!xmlGetChild(xmlNode, "sixml:ManufacturerFlags").getTextContent().isEmpty()) ? Long.parseLong(xmlGetChild(xmlNode, "sixml:ManufacturerFlags").getTextContent()) : 0L;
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
	
	public String getPosId() {
		return m_PosId;
	}
	public void setPosId(String anotherPosId) {
		m_PosId = anotherPosId;
	}
	
	public String getIntegratorId() {
		return m_IntegratorId;
	}
	public void setIntegratorId(String anotherIntegratorId) {
		m_IntegratorId = anotherIntegratorId;
	}
	
	public ProtocolOptionList getProtocolOptionList() {
		return m_ProtocolOptionList;
	}
	public void setProtocolOptionList(ProtocolOptionList anotherProtocolOptionList) {
		m_ProtocolOptionList = anotherProtocolOptionList;
	}
	
	public PrintOptionList getPrintOptionList() {
		return m_PrintOptionList;
	}
	public void setPrintOptionList(PrintOptionList anotherPrintOptionList) {
		m_PrintOptionList = anotherPrintOptionList;
	}
	
	public Long getManufacturerFlags() {
		return m_ManufacturerFlags;
	}
	public void setManufacturerFlags(Long anotherManufacturerFlags) {
		m_ManufacturerFlags = anotherManufacturerFlags;
	}
	
	// To Xml Mapping
	public XmlNode toXmlNode() {
		// The root is named sixml:Request whatever the function, and the namespace prefix is
		// declared on it.
		XmlNode node = new XmlNode("sixml:Request");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		
		if (m_PosId != null) xmlAddChild(node, "sixml:PosId", m_PosId);
		if (m_IntegratorId != null) xmlAddChild(node, "sixml:IntegratorId", m_IntegratorId);
		if (m_ProtocolOptionList != null) xmlAddChild(node, "sixml:ProtocolOptionList", m_ProtocolOptionList);
		if (m_PrintOptionList != null) xmlAddChild(node, "sixml:PrintOptionList", m_PrintOptionList);
		// The flags are written in decimal through Long.toString, so 5L becomes "5", which the XML
		// constructor parses back to 5L.
		if (m_ManufacturerFlags != null) xmlAddChild(node, "sixml:ManufacturerFlags", m_ManufacturerFlags.toString());
		
		return node;
	}
}
