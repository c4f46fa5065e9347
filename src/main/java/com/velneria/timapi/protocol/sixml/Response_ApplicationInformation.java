/*
 * Holds a response message for the application-information status function, whose only payload is
 * an optional brand list, and converts it to and from an XmlNode tree. Parsing, copying and
 * serializing all follow one pattern: header attributes plus one child element, each kept in a
 * nullable field and written out only when set. The copy constructor rebuilds the brand list and
 * shares the other values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ApplicationInformation extends SixmlMessage
{
	public Response_ApplicationInformation()
	{
		super();
		
		m_FunctionGroup = null;
		m_Function = null;
		
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp  = null;
		
		m_BrandList = null;
		
		// Set after the nulling, so a new message already names its function group and function.
		setFunctionGroup("Status");
		setFunction("ApplicationInformation");
	}
	
	public Response_ApplicationInformation(Response_ApplicationInformation copyMessage)
	{
		super(copyMessage);
		
		m_FunctionGroup = null;
		m_Function = null;
		
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp  = null;
		
		m_BrandList = null;
		
		// The TimeDate and the other header values are assigned by reference.
		m_FunctionGroup = copyMessage.m_FunctionGroup;
		m_Function = copyMessage.m_Function;
		
		m_SequenceNumber = copyMessage.m_SequenceNumber;
		m_ResultCode = copyMessage.m_ResultCode;
		m_TimeStamp  = copyMessage.m_TimeStamp;
		
		// The brand list goes through its own copy constructor, so the copy does not share it with
		// the source.
		m_BrandList = copyMessage.m_BrandList != null ? new BrandList(copyMessage.m_BrandList) : null;
	}
	
	/**
	 * FunctionGroup and Function stay null unless the node carries those attributes.
	 */
	public Response_ApplicationInformation(XmlNode xmlNode)
	{
		m_FunctionGroup = null;
		m_Function = null;
		
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		
		m_BrandList = null;
		
		if (xmlHasAttribute(xmlNode,"FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(xmlNode,"FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode,"Function"))
		{
			m_Function = xmlGetAttribute(xmlNode,"Function");
		}
		
		if (xmlHasAttribute(xmlNode,"SequenceNumber"))
		{
			// An absent attribute stays null, an empty one becomes 0L, and non-numeric text makes
			// Long.parseLong throw NumberFormatException.
			m_SequenceNumber = !xmlGetAttribute(xmlNode,"SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode,"SequenceNumber")) : 0L;
		}
		if (xmlHasAttribute(xmlNode,"ResultCode"))
		{
			m_ResultCode = !xmlGetAttribute(xmlNode,"ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode,"ResultCode")) : 0L; 
		}
		if (xmlHasAttribute(xmlNode,"TimeStamp"))
		{
			// Parsed with the same pattern that toXmlNode formats with.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ",xmlGetAttribute(xmlNode,"TimeStamp"));
		}
		
		if (xmlHasChild(xmlNode,"sixml:BrandList"))
		{
			m_BrandList = new BrandList(xmlGetChild(xmlNode,"sixml:BrandList"));
		}
	}
	
	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String functionGroup)
	{
		m_FunctionGroup = functionGroup;
	}
	
	@Override
	public String getFunction()
	{
		return m_Function;
	}
	public void setFunction(String function)
	{
		m_Function = function;
	}
	
	@Override
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long sequenceNumber)
	{
		m_SequenceNumber = sequenceNumber;
	}
	
	@Override
	public Long getResultCode()
	{
		return m_ResultCode;
	}
	public void setResultCode(Long resultCode)
	{
		m_ResultCode = resultCode;
	}
	
	public TimeDate getTimeStamp()
	{
		return m_TimeStamp;
	}
	public void setTimeStamp(TimeDate timeStamp)
	{
		m_TimeStamp = timeStamp;
	}
	
	public BrandList getBrandList()
	{
		return m_BrandList;
	}
	public void setBrandList(BrandList brandList)
	{
		m_BrandList = brandList;
	}
	
	
	/**
	 * Always sets the namespace declaration. Each header attribute and the BrandList child are
	 * added only when their field is non-null.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		XmlNode msgNode = new XmlNode("sixml:Response");
		
		xmlSetAttribute(msgNode,"xmlns:sixml","http://www.six-payment-services.com/");
		
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(msgNode,"FunctionGroup",m_FunctionGroup);
		}
		if (m_Function != null)
		{
			xmlSetAttribute(msgNode,"Function",m_Function);
		}
		
		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(msgNode,"SequenceNumber",m_SequenceNumber.toString());
		}
		if (m_ResultCode != null)
		{
			xmlSetAttribute(msgNode,"ResultCode",m_ResultCode.toString());
		}
		if (m_TimeStamp != null)
		{
			xmlSetAttribute(msgNode,"TimeStamp",m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		
		if (m_BrandList != null)
		{
			xmlAddChild(msgNode,"sixml:BrandList",m_BrandList);
		}
		
		return msgNode;
	}
	
	
	/**
	 * These initializers run before each constructor body, and the constructors then assign null
	 * again before filling in values.
	 */
	private String m_FunctionGroup = null;
	private String m_Function = null;
	
	private Long m_SequenceNumber = null;
	private Long m_ResultCode = null;
	private TimeDate m_TimeStamp = null;
	
	private BrandList m_BrandList = null;
}
