/*
 * Represents the ReceiptRequest admin request of the Sixml protocol and converts it to and from an
 * XmlNode tree. Besides the header attributes, it carries only a receipt request type, held as
 * plain text in a child element. The no-argument constructor presets the function group and
 * function. The XmlNode constructor fills only what is present, and toXmlNode writes every
 * non-null field under the same names.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_ReceiptRequest extends SixmlMessage
{
	private String              m_FunctionGroup       = null;
	private String              m_Function            = null;
	private Long                m_SequenceNumber      = null;
	/**
	 * The receipt request type is held as an unchecked string; any text, including an empty
	 * string, is stored and written back unchanged.
	 */
	private String              m_ReceiptRequestType  = null;
	
	/**
	 * SequenceNumber and ReceiptRequestType stay null here, so toXmlNode omits them until they are
	 * set.
	 */
	public Request_ReceiptRequest ()
	{
		// For the Sixml protocol, some fields have essentially one value only and can therefore be initiated in the constructor
		setFunctionGroup ("Admin");
		setFunction      ("ReceiptRequest");
	}

	// Construct object from a passed earlier created object (copy constructor)
	public Request_ReceiptRequest (Request_ReceiptRequest other)
	{
		// Every field is an immutable String or Long, so sharing references after the base copy is
		// enough.
		super (other);
		this.m_FunctionGroup      = other.m_FunctionGroup;
		this.m_Function           = other.m_Function;
		this.m_SequenceNumber     = other.m_SequenceNumber;
		this.m_ReceiptRequestType = other.m_ReceiptRequestType;
	}

	// For construing from a parsed XmlNode
	public Request_ReceiptRequest(XmlNode source)
	{
		// The no-argument constructor is not called, so a header attribute missing from the XML
		// leaves its field null instead of preset.
		if (xmlHasAttribute (source, "FunctionGroup"))   this.m_FunctionGroup = xmlGetAttribute (source, "FunctionGroup");
		if (xmlHasAttribute (source, "Function"))        this.m_Function = xmlGetAttribute (source, "Function");
		// An empty attribute becomes 0L; non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		if (xmlHasAttribute (source, "SequenceNumber"))  this.m_SequenceNumber = !xmlGetAttribute (source, "SequenceNumber").isEmpty() ? Long.parseLong (xmlGetAttribute (source, "SequenceNumber")) : 0L;
		
		// The child's text content is taken as it is, with no check against a set of allowed
		// values.
		if (xmlHasChild     (source, "sixml:ReceiptRequestType"))  this.m_ReceiptRequestType = xmlGetChild (source, "sixml:ReceiptRequestType").getTextContent ();
	}

	// Interface methods required by the abstract base class://
	public String getFunctionGroup  () { return m_FunctionGroup;  }
	public void   setFunctionGroup  (String value) { m_FunctionGroup  = value; }
	public String getFunction       () { return m_Function;       }
	public void   setFunction       (String value) { m_Function       = value; }
	public Long   getSequenceNumber () { return m_SequenceNumber; }
	public void   setSequenceNumber (Long value) { m_SequenceNumber = value; }

	// Getters and setters for all fields of the message://
	public String getReceiptRequestType() { return m_ReceiptRequestType; }
	public void   setReceiptRequestType (String value) { m_ReceiptRequestType = value; }

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode result = new XmlNode("sixml:Request");

		xmlSetAttribute (result, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup       != null) xmlSetAttribute (result, "FunctionGroup", m_FunctionGroup);
		if (m_Function            != null) xmlSetAttribute (result, "Function", m_Function);
		if (m_SequenceNumber      != null) xmlSetAttribute (result, "SequenceNumber", m_SequenceNumber.toString());
		// The type is written as the text of a child element, which the XmlNode constructor reads
		// back through getTextContent.
		if (m_ReceiptRequestType  != null) xmlAddChild     (result, "sixml:ReceiptRequestType", m_ReceiptRequestType);

		return result;
	}
}
