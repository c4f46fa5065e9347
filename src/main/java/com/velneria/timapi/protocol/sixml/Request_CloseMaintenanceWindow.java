/*
 * Holds an Admin/CloseMaintenanceWindow request and converts it to and from a sixml:Request XML
 * node with no child elements. The no-argument constructor presets the function group and
 * function, but the XML constructor reads only the attributes that are present, so a parsed
 * request may hold null names. toXmlNode emits the namespace declaration on every call and each
 * remaining attribute only when its field is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CloseMaintenanceWindow extends SixmlMessage {


	///////////////////////////
	// Constructors

	public Request_CloseMaintenanceWindow() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;

		// Only the two names get defaults; the sequence number is null until set, and toXmlNode
		// then omits it.
		setFunctionGroup("Admin");
		setFunction("CloseMaintenanceWindow");
	}

	public Request_CloseMaintenanceWindow(Request_CloseMaintenanceWindow original) {
		super(original);

		// copy container elements by value
		m_FunctionGroup = original.m_FunctionGroup;
		m_Function = original.m_Function;
		// Every field is immutable, so copying the references is enough for the copy to be
		// independent.
		m_SequenceNumber = original.m_SequenceNumber;
	}

	public Request_CloseMaintenanceWindow(XmlNode xml) {
		super();

		// parse xml attributes
		if (xmlHasAttribute(xml, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function")) {
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber")) {
			// The attribute is read twice, once to test for empty text and once to parse; an empty
			// value gives 0 and "15" gives 15.
			m_SequenceNumber = !xmlGetAttribute(xml, "SequenceNumber")
					.isEmpty() ? Long.parseLong(xmlGetAttribute(xml,
					"SequenceNumber")) : 0l;
		}

		// parse xml child nodes
		// no child nodes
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
		// no child nodes

		return xml;
	}


	///////////////////////////
	// Data

	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;

}
