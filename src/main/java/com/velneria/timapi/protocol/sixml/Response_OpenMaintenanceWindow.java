/*
 * Holds the reply to an Admin/OpenMaintenanceWindow request and converts between it and a
 * sixml:Response element. A reply built by the default constructor names its function group and
 * function, while one built from a node takes both from attributes and may leave them null. The
 * sequence number and result code are parsed from decimal text and the time stamp through
 * TimeDate. toXmlNode writes back each member that is not null as an attribute next to the sixml
 * namespace declaration.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_OpenMaintenanceWindow extends SixmlMessage {

	/**
	 * message members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;


	/**
	 * Default constructor
	 */
	public Response_OpenMaintenanceWindow() {

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		// Both values go through the setters after the fields were nulled, so every object from
		// this constructor starts with this function pair.
		setFunctionGroup("Admin");
		setFunction("OpenMaintenanceWindow");

	}

	/**
	 * Copy constructor
	 */
	public Response_OpenMaintenanceWindow(Response_OpenMaintenanceWindow otherInstance) {

		// Base state comes from the SixmlMessage copy constructor; the members are copied by
		// reference, so the TimeDate object is shared.
		super(otherInstance);

		m_FunctionGroup = otherInstance.m_FunctionGroup;
		m_Function = otherInstance.m_Function;
		m_SequenceNumber = otherInstance.m_SequenceNumber;
		m_ResultCode = otherInstance.m_ResultCode;
		m_TimeStamp = otherInstance.m_TimeStamp;

	}

	/**
	 * Constructor initializing members from XML node
	 */
	public Response_OpenMaintenanceWindow(XmlNode xmlNode) {

		// Nulling first matters because each if below runs only when its attribute exists; a node
		// with none of these attributes gives an object with all five members null.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		if ( xmlHasAttribute(xmlNode, "FunctionGroup") == true ) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}

		if ( xmlHasAttribute(xmlNode, "Function") == true ) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}

		if ( xmlHasAttribute(xmlNode, "SequenceNumber") == true ) {
			// For example "42" becomes 42; an empty value becomes 0, and text Long.parseLong
			// cannot read throws NumberFormatException.
			m_SequenceNumber = (xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "ResultCode") == true ) {
			// An empty ResultCode attribute reads as 0 and afterwards cannot be told apart from a
			// node that carried "0" explicitly.
			m_ResultCode = (xmlGetAttribute(xmlNode, "ResultCode").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "TimeStamp") == true ) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}
	}

	/**
	 * Gets the function group (string)
	 */
	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	/**
	 * Sets the function group (string)
	 */
	public void setFunctionGroup(String functionGroup) {
		m_FunctionGroup = functionGroup;
	}

	/**
	 * Gets the function (string)
	 */
	@Override
	public String getFunction() {
		return m_Function;
	}

	/**
	 * Sets the function (string)
	 */
	public void setFunction(String function) {
		m_Function = function;
	}

	/**
	 * Gets the sequence number (long)
	 */
	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * Sets the sequence number (long)
	 */
	public void setSequenceNumber(Long sequenceNumber) {
		m_SequenceNumber = sequenceNumber;
	}

	/**
	 * Gets the result code (long)
	 */
	@Override
	public Long getResultCode() {
		// Null when the node had no ResultCode attribute and no setter has run.
		return m_ResultCode;
	}

	/**
	 * Sets the result code (long)
	 */
	public void setResultCode(Long resultCode) {
		m_ResultCode = resultCode;
	}

	/**
	 * Gets the time stamp (TimeDate)
	 */
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}

	/**
	 * Sets the time stamp (TimeDate)
	 */
	public void setTimeStamp(TimeDate timeStamp) {
		m_TimeStamp = timeStamp;
	}


	/**
	 * Converts into an XML fragment
	 */
	@Override
	public XmlNode toXmlNode() {

		XmlNode xmlNode;
		// Each call builds a fresh element and writes the namespace declaration before any member.
		xmlNode = new XmlNode("sixml:Response");
		
		// Set namespace
		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");


		// Write members to XML fragment

		if ( m_FunctionGroup != null ) {
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}

		if ( m_Function != null ) {
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}

		if ( m_SequenceNumber != null ) {
			// Long.toString gives plain decimal text, e.g. 42 becomes "42", which Long.parseLong
			// in the node constructor reads back.
			xmlSetAttribute(xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}

		if ( m_ResultCode != null ) {
			xmlSetAttribute(xmlNode, "ResultCode", m_ResultCode.toString());
		}

		if ( m_TimeStamp != null ) {
			xmlSetAttribute(xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}

		return xmlNode;
	}

}
