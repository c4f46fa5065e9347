/*
 * Holds the reply to a NonFinTransaction/LoyaltyData request, including optional card data, and
 * maps it to and from a sixml:Response element. The scalar members travel as attributes, while the
 * card data is a nested sixml:CardData element that CardData itself builds from the child node.
 * Objects are made with a preset function group and function, copied from another reply, or read
 * from a received node. toXmlNode writes back whatever is non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_LoyaltyData extends SixmlMessage {

	/**
	 * message members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;
	/**
	 * Nested card details: the only member here that the copy constructor rebuilds as a new object
	 * and the only one read from a child element.
	 */
	private CardData m_CardData;


	/**
	 * Default constructor
	 */
	public Response_LoyaltyData() {

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_CardData = null;

		// This reply belongs to the NonFinTransaction group, not Admin; the setters run after the
		// fields were nulled, so these two values win.
		setFunctionGroup("NonFinTransaction");
		setFunction("LoyaltyData");

	}

	/**
	 * Copy constructor
	 */
	public Response_LoyaltyData(Response_LoyaltyData otherInstance) {

		super(otherInstance);

		m_FunctionGroup = otherInstance.m_FunctionGroup;
		m_Function = otherInstance.m_Function;
		m_SequenceNumber = otherInstance.m_SequenceNumber;
		m_ResultCode = otherInstance.m_ResultCode;
		m_TimeStamp = otherInstance.m_TimeStamp;
		// Built through CardData's copy constructor, so the copy gets its own CardData object,
		// whereas the TimeDate above is shared by reference; a null CardData stays null.
		m_CardData = (otherInstance.m_CardData != null) ? new CardData(otherInstance.m_CardData) : null;

	}

	/**
	 * Constructor initializing members from XML node
	 */
	public Response_LoyaltyData(XmlNode xmlNode) {

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		// All six members start null, so a node without a given attribute or child leaves that
		// member null, including function group and function.
		m_CardData = null;

		if ( xmlHasAttribute(xmlNode, "FunctionGroup") == true ) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}

		if ( xmlHasAttribute(xmlNode, "Function") == true ) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}

		if ( xmlHasAttribute(xmlNode, "SequenceNumber") == true ) {
			// An empty SequenceNumber reads as 0, e.g. "" gives 0 and "8" gives 8; non-numeric
			// text makes Long.parseLong throw.
			m_SequenceNumber = (xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "ResultCode") == true ) {
			m_ResultCode = (xmlGetAttribute(xmlNode, "ResultCode").isEmpty()==false) ? Long.parseLong(xmlGetAttribute(xmlNode, "ResultCode")) : 0;
		}

		if ( xmlHasAttribute(xmlNode, "TimeStamp") == true ) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xmlNode, "TimeStamp"));
		}

		if ( xmlHasChild(xmlNode, "sixml:CardData") == true ) {
			// The whole child node is passed to CardData, which reads its own fields from it; a
			// missing child leaves the member null.
			m_CardData = new CardData(xmlGetChild(xmlNode, "sixml:CardData"));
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
	 * Gets the card data (CardData)
	 */
	public CardData getCardData() {
		return m_CardData;
	}

	/**
	 * Sets the card data (CardData)
	 */
	public void setCardData(CardData cardData) {
		// Stores the given object itself, so changes made later through the caller's reference
		// show up in this reply and in toXmlNode output.
		m_CardData = cardData;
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

		if ( m_CardData != null ) {
			// The CardData object is handed to xmlAddChild under the name sixml:CardData; when it
			// is null, no child element is written.
			xmlAddChild(xmlNode, "sixml:CardData", m_CardData);
		}

		return xmlNode;
	}

}
