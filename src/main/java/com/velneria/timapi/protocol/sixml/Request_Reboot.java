package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Admin request that carries only the header attributes, with no child elements.
 */
public class Request_Reboot extends SixmlMessage
{
	private String              m_FunctionGroup       = null;
	private String              m_Function            = null;
	private Long                m_SequenceNumber      = null;
	
	public Request_Reboot ()
	{
		// For the Sixml protocol, some fields have essentially one value only and can therefore be initiated in the constructor
		setFunctionGroup ("Admin");
		setFunction      ("Reboot");
	}

	// Construct object from a passed earlier created object (copy constructor)
	public Request_Reboot (Request_Reboot other)
	{
		super (other);
		this.m_FunctionGroup      = other.m_FunctionGroup;
		this.m_Function           = other.m_Function;
		this.m_SequenceNumber     = other.m_SequenceNumber;
	}

	// For construing from a parsed XmlNode
	public Request_Reboot(XmlNode source)
	{
		// Without these attributes in the source, FunctionGroup and Function stay null, unlike in
		// the default constructor.
		if (xmlHasAttribute (source, "FunctionGroup"))   this.m_FunctionGroup = xmlGetAttribute (source, "FunctionGroup");
		if (xmlHasAttribute (source, "Function"))        this.m_Function = xmlGetAttribute (source, "Function");
		// An empty SequenceNumber attribute becomes 0 rather than null; non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		if (xmlHasAttribute (source, "SequenceNumber"))  this.m_SequenceNumber = !xmlGetAttribute (source, "SequenceNumber").isEmpty() ? Long.parseLong (xmlGetAttribute (source, "SequenceNumber")) : 0L;
	}

	// Interface methods required by the abstract base class://
	public String getFunctionGroup  () { return m_FunctionGroup;  }
	public void   setFunctionGroup  (String value) { m_FunctionGroup  = value; }
	public String getFunction       () { return m_Function;       }
	public void   setFunction       (String value) { m_Function       = value; }
	public Long   getSequenceNumber () { return m_SequenceNumber; }
	public void   setSequenceNumber (Long value) { m_SequenceNumber = value; }

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode result = new XmlNode("sixml:Request");

		// Declares the sixml prefix used by the root element name.
		xmlSetAttribute (result, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup      != null) xmlSetAttribute (result, "FunctionGroup", m_FunctionGroup);
		if (m_Function           != null) xmlSetAttribute (result, "Function", m_Function);
		if (m_SequenceNumber     != null) xmlSetAttribute (result, "SequenceNumber", m_SequenceNumber.toString());

		return result;
	}
}
