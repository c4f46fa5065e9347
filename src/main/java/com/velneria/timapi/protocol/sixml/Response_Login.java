/*
 * Holds the reply to an Admin/Login request and converts it to and from a sixml:Response XML
 * element. A reply is built empty with its function group and function preset, copied from another
 * instance, or read from a received node. toXmlNode then writes back every member that is not
 * null. Numeric members are parsed from attribute text, the time stamp goes through TimeDate with
 * one pattern string in both directions, and the management status travels as the text of a child
 * element rather than as an attribute.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Login extends SixmlMessage {

	/**
	 * message members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;
	/**
	 * Text of the sixml:ManagementStatus child element; null when that child is absent or never
	 * set.
	 */
	private String m_ManagementStatus;


	/**
	 * Default constructor
	 */
	public Response_Login() {

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_ManagementStatus = null;

		// Set through the setters after the nulling above, so a new reply names Admin and Login
		// while every other member stays null until set.
		setFunctionGroup("Admin");
		setFunction("Login");

	}

	/**
	 * Copy constructor
	 */
	public Response_Login(Response_Login otherInstance) {

		// Runs the SixmlMessage copy constructor first; the members below are then assigned by
		// reference, so both instances share the same TimeDate object.
		super(otherInstance);

		m_FunctionGroup = otherInstance.m_FunctionGroup;
		m_Function = otherInstance.m_Function;
		m_SequenceNumber = otherInstance.m_SequenceNumber;
		m_ResultCode = otherInstance.m_ResultCode;
		m_TimeStamp = otherInstance.m_TimeStamp;
		m_ManagementStatus = otherInstance.m_ManagementStatus;

	}

	/**
	 * Constructor initializing members from XML node
	 */
	public Response_Login(XmlNode xmlNode) {

		// Every member starts null and stays null when its attribute or child is missing; unlike
		// the default constructor, no function group or function is preset here.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_ManagementStatus = null;

		if ( xmlHasAttribute(xmlNode, "FunctionGroup") == true ) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}

		if ( xmlHasAttribute(xmlNode, "Function") == true ) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}

		if ( xmlHasAttribute(xmlNode, "SequenceNumber") == true ) {
			// An empty attribute yields 0 instead of a parse error, while text that is not a
			// decimal long makes Long.parseLong throw NumberFormatException; for example "17"
			// gives 17 and "" gives 0.
			m_SequenceNumber = (xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "ResultCode") == true ) {
			m_ResultCode = (xmlGetAttribute(xmlNode, "ResultCode").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "TimeStamp") == true ) {
			// Parsed with the same pattern string that toXmlNode uses when it writes the
			// attribute.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}

		if ( xmlHasChild(xmlNode, "sixml:ManagementStatus") == true ) {
			// Only the child's text is kept, so any markup nested inside it is not stored as
			// structure.
			m_ManagementStatus = xmlGetChild(xmlNode, "sixml:ManagementStatus").getTextContent();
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
	 * Gets the management status (string)
	 */
	public String getManagementStatus() {
		return m_ManagementStatus;
	}

	/**
	 * Sets the management status (string)
	 */
	public void setManagementStatus(String managementStatus) {
		m_ManagementStatus = managementStatus;
	}


	/**
	 * Converts into an XML fragment
	 */
	@Override
	public XmlNode toXmlNode() {

		XmlNode xmlNode;
		xmlNode = new XmlNode("sixml:Response");
		
		// Set namespace
		xmlSetAttribute(xmlNode, "xmlns:sixml", "http://www.six-payment-services.com/");


		// Write members to XML fragment

		if ( m_FunctionGroup != null ) {
			// Each member is written only when non-null, so a member left null is absent from the
			// output, and reading that output back leaves it null again.
			xmlSetAttribute(xmlNode, "FunctionGroup", m_FunctionGroup);
		}

		if ( m_Function != null ) {
			xmlSetAttribute(xmlNode, "Function", m_Function);
		}

		if ( m_SequenceNumber != null ) {
			xmlSetAttribute(xmlNode, "SequenceNumber", m_SequenceNumber.toString());
		}

		if ( m_ResultCode != null ) {
			xmlSetAttribute(xmlNode, "ResultCode", m_ResultCode.toString());
		}

		if ( m_TimeStamp != null ) {
			xmlSetAttribute(xmlNode, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}

		if ( m_ManagementStatus != null ) {
			xmlAddChild(xmlNode, "sixml:ManagementStatus", m_ManagementStatus);
		}

		return xmlNode;
	}

}
