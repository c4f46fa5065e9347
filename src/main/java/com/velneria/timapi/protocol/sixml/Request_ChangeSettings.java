/*
 * Holds an Admin/ChangeSettings request and converts it to and from a sixml:Request XML node. The
 * no-argument constructor fills in the function group and function itself, while the XML
 * constructor takes only what the node carries, so a parsed request keeps null for any absent
 * attribute. toXmlNode writes back only non-null fields, so a null field is left out of the XML
 * and stays null when that XML is parsed again. The settings list travels as a nested
 * sixml:SettingsList child.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ChangeSettings extends SixmlMessage {


	///////////////////////////
	// Constructors

	public Request_ChangeSettings() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_SettingsList = null;

		// Defaults go through the setters after every field is cleared; nothing here sets the
		// sequence number or settings list, so both stay null until their setters are called.
		setFunctionGroup("Admin");
		setFunction("ChangeSettings");
	}

	public Request_ChangeSettings(Request_ChangeSettings original) {
		super(original);

		// copy container elements by value
		m_FunctionGroup = original.m_FunctionGroup;
		m_Function = original.m_Function;
		m_SequenceNumber = original.m_SequenceNumber;
		// A new SettingsList is built from the original's, so the copy does not hold the same
		// object; a null list stays null.
		m_SettingsList = (original.m_SettingsList != null) ? new SettingsList(original.m_SettingsList) : null;
	}

	public Request_ChangeSettings(XmlNode xml) {
		super();

		// parse xml attributes
		if (xmlHasAttribute(xml, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function")) {
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber")) {
			// An empty attribute yields 0 and text such as "42" yields 42; text that is not a
			// decimal long makes Long.parseLong throw NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(xml, "SequenceNumber")
					.isEmpty() ? Long.parseLong(xmlGetAttribute(xml,
					"SequenceNumber")) : 0l;
		}

		// parse xml child nodes
		if (xmlHasChild(xml, "sixml:SettingsList")) {
			m_SettingsList = new SettingsList(
					xmlGetChild(xml, "sixml:SettingsList"));
		}
	}


	///////////////////////////
	// Properties

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String value) {
		m_FunctionGroup = value;
	}


	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String value) {
		m_Function = value;
	}


	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long value) {
		m_SequenceNumber = value;
	}


	public SettingsList getSettingsList() {
		return m_SettingsList;
	}

	public void setSettingsList(SettingsList value) {
		// Keeps the caller's object itself, so later changes to it show up in the XML this request
		// produces.
		m_SettingsList = value;
	}


	///////////////////////////
	// Methods

	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:Request");

		// set xml attributes
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(xml, "Function", m_Function);
		}
		if (m_SequenceNumber != null) {
			xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		}

		// add xml child nodes
		if (m_SettingsList != null) {
			xmlAddChild(xml, "sixml:SettingsList", m_SettingsList);
		}

		return xml;
	}


	///////////////////////////
	// Data

	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private SettingsList m_SettingsList;

}
