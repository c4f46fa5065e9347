/*
 * Holds an Admin/CloseDialogMode request, which has no payload beyond the function group, function
 * and sequence number, and converts it to and from a sixml:Request XML node. Requests built in
 * code get both names from the no-argument constructor; requests parsed from XML keep null for any
 * attribute the node lacks. toXmlNode leaves out null fields, so a null value also comes back as
 * null when the XML is parsed again.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_CloseDialogMode extends SixmlMessage {


	///////////////////////////
	// Constructors

	public Request_CloseDialogMode() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;

		// The sequence number stays null here and is left out of the XML until setSequenceNumber
		// supplies one.
		setFunctionGroup("Admin");
		setFunction("CloseDialogMode");
	}

	public Request_CloseDialogMode(Request_CloseDialogMode original) {
		super(original);

		// copy container elements by value
		m_FunctionGroup = original.m_FunctionGroup;
		m_Function = original.m_Function;
		// Strings and Long are immutable, so sharing the references gives an independent copy.
		m_SequenceNumber = original.m_SequenceNumber;
	}

	public Request_CloseDialogMode(XmlNode xml) {
		super();

		// parse xml attributes
		if (xmlHasAttribute(xml, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
		}
		if (xmlHasAttribute(xml, "Function")) {
			m_Function = xmlGetAttribute(xml, "Function");
		}
		if (xmlHasAttribute(xml, "SequenceNumber")) {
			// An empty SequenceNumber attribute becomes 0, "7" becomes 7, and non-numeric text
			// makes Long.parseLong throw NumberFormatException.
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
			// Long.toString writes the plain decimal form, which the XML constructor parses back
			// with Long.parseLong.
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
