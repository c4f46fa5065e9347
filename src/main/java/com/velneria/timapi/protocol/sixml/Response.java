package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Generic SIXml response header carrying only attributes, all optional and null when absent.
 */
public class Response extends SixmlMessage {

	/**
	* XSD definition:
	* <sixml:Response>
	*     <Attribute name="FunctionGroup">string</Attribute> Optional
	*     <Attribute name="Function">string</Attribute> Optional
	*     <Attribute name="SequenceNumber">integer</Attribute> Optional
	*     <Attribute name="ResultCode">integer</Attribute> Optional
	*     <Attribute name="TimeStamp">datetime</Attribute> Optional
	*     <Attribute name="Repeat">integer</Attribute> Optional
	* </sixml:Response>
	*/

	/** Represents the FunctionGroup Attribute of the Response Element. */
	private String m_FunctionGroup = null;
	/** Represents the Function Attribute of the Response Element. */
	private String m_Function = null;
	/** Represents the SequenceNumber Attribute of the Response Element. */
	private Long m_SequenceNumber = null;
	/** Represents the ResultCode Attribute of the Response Element. */
	private Long m_ResultCode = null;
	/** Represents the TimeStamp Attribute of the Response Element. */
	private TimeDate m_TimeStamp = null;
	/** Represents the Repeat Attribute of the Response Element. */
	private Long m_Repeat = null;

	/**
	 * Constructor for Response
	 */
	public Response() {
	}

	/**
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param response Reference object.
	 */
	public Response(Response response) {
		super(response);
		m_FunctionGroup = response.m_FunctionGroup;
		m_Function = response.m_Function;
		m_SequenceNumber = response.m_SequenceNumber;
		m_ResultCode = response.m_ResultCode;
		// The TimeDate reference is shared with the source, not copied.
		m_TimeStamp = response.m_TimeStamp;
		m_Repeat = response.m_Repeat;
	}

	/**
	 * Constructor for Response
	 * @param node XmlNode representation of the Object.
	 */
	public Response(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		if (xmlHasAttribute(node, "SequenceNumber")) {
			// An empty attribute parses to 0, not null, so it is later written back as "0";
			// non-numeric text throws NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}
		if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}
		if (xmlHasAttribute(node, "TimeStamp")) {
			// TimeStamp must match yyyyMMdd'T'HHmmssZ, the same pattern used when writing, so a
			// parsed value round-trips in that form.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		if (xmlHasAttribute(node, "Repeat")) {
			m_Repeat = (!xmlGetAttribute(node, "Repeat").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "Repeat")) : 0;
		}
	}

	/**
	 * Getter for Element 'FunctionGroup' of type 'String'.
	 */
	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	/**
	 * Setter for Element 'FunctionGroup' of type 'String'.
	 */
	public void setFunctionGroup(String functiongroup) {
		this.m_FunctionGroup = functiongroup;
	}

	/**
	 * Getter for Element 'Function' of type 'String'.
	 */
	@Override
	public String getFunction() {
		return m_Function;
	}

	/**
	 * Setter for Element 'Function' of type 'String'.
	 */
	public void setFunction(String function) {
		this.m_Function = function;
	}

	/**
	 * Getter for Element 'SequenceNumber' of type 'Long'.
	 */
	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * Setter for Element 'SequenceNumber' of type 'Long'.
	 */
	public void setSequenceNumber(Long sequencenumber) {
		this.m_SequenceNumber = sequencenumber;
	}

	/**
	 * Getter for Element 'ResultCode' of type 'Long'.
	 */
	@Override
	public Long getResultCode() {
		return m_ResultCode;
	}

	/**
	 * Setter for Element 'ResultCode' of type 'Long'.
	 */
	public void setResultCode(Long resultcode) {
		this.m_ResultCode = resultcode;
	}

	/**
	 * Getter for Element 'TimeStamp' of type 'TimeDate'.
	 */
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}

	/**
	 * Setter for Element 'TimeStamp' of type 'TimeDate'.
	 */
	public void setTimeStamp(TimeDate timestamp) {
		this.m_TimeStamp = timestamp;
	}

	/**
	 * Getter for Element 'Repeat' of type 'Long'.
	 */
	public Long getRepeat() {
		return m_Repeat;
	}

	/**
	 * Setter for Element 'Repeat' of type 'Long'.
	 */
	public void setRepeat(Long repeat) {
		this.m_Repeat = repeat;
	}

	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");
		// The sixml namespace declaration is always set so the prefixed element name resolves when
		// this is the root.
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
		if (m_Repeat != null) {
			xmlSetAttribute(node, "Repeat", m_Repeat.toString());
		}
		return node;
	}
}
