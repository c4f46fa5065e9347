/*
 * Models the VAS-result reply as a SIXML message with routing attributes, a sequence number, a
 * result code, a timestamp and an optional VasInformationList. An instance comes from the default
 * constructor, from a copy of another reply, or from an XmlNode. Getters and setters edit it, and
 * toXmlNode turns it back into an element. TimeStamp is parsed and written with one pattern
 * string, so reading and writing stay in step.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_ProvideVasResult extends SixmlMessage
{
	private String m_FunctionGroup = null;
	private String m_Function = null;
	private Long m_SequenceNumber = null;
	private Long m_ResultCode = null;
	private TimeDate m_TimeStamp = null;
	private VasInformationList m_VasInformationList = null;
	
	/**
	 * Sets FunctionGroup and Function through the setters; every other field stays null until it
	 * is assigned.
	 */
	public Response_ProvideVasResult()
	{
		super();
		
		setFunctionGroup("NonFinTransaction");
		setFunction("ProvideVasResult");
	}
	
	public Response_ProvideVasResult(Response_ProvideVasResult val)
	{
		super(val);
		
		m_FunctionGroup = val.m_FunctionGroup;
		m_Function = val.m_Function;
		m_SequenceNumber = val.m_SequenceNumber;
		m_ResultCode = val.m_ResultCode;
		m_TimeStamp = val.m_TimeStamp;
		// The information list is cloned with its own copy constructor. The Strings and Longs are
		// assigned by reference, which is harmless because they are immutable, but the TimeDate
		// object ends up shared between the two replies.
		m_VasInformationList = (val.m_VasInformationList != null) ? new VasInformationList(val.m_VasInformationList) : null;
	}
	
	public Response_ProvideVasResult(XmlNode node)
	{
		if(xmlHasAttribute(node, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if(xmlHasAttribute(node, "Function"))
		{
			m_Function = xmlGetAttribute(node, "Function");
		}
		if(xmlHasAttribute(node, "SequenceNumber"))
		{
			m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : (long)0;
		}
		if(xmlHasAttribute(node, "ResultCode"))
		{
			// As with SequenceNumber, an empty ResultCode becomes 0 rather than null, so
			// ResultCode="" and ResultCode="0" both give 0 and cannot be told apart afterwards.
			m_ResultCode = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : (long)0;
		}
		if(xmlHasAttribute(node, "TimeStamp"))
		{
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		// The child is matched by its prefixed name; if no child has exactly that name, it is not
		// read and the field stays null.
		if(xmlHasChild(node, "sixml:VasInformationList"))
		{
			m_VasInformationList = new VasInformationList(xmlGetChild(node, "sixml:VasInformationList"));
		}
	}
	
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}
	
	public void setFunctionGroup(String value)
	{
		m_FunctionGroup = value;
	}
	
	public String getFunction()
	{
		return m_Function;
	}
	
	public void setFunction(String value)
	{
		m_Function = value;
	}
	
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}
	
	public void setSequenceNumber(Long value)
	{
		m_SequenceNumber = value;
	}
	
	public Long getResultCode()
	{
		return m_ResultCode;
	}
	
	public void setResultCode(Long value)
	{
		m_ResultCode = value;
	}

	public TimeDate getTimeStamp()
	{
		return m_TimeStamp;
	}
	
	public void setTimeStamp(TimeDate value)
	{
		m_TimeStamp = value;
	}
	
	public VasInformationList getVasInformationList()
	{
		return m_VasInformationList;
	}
	
	public void setVasInformationList(VasInformationList value)
	{
		m_VasInformationList = value;
	}

	public XmlNode toXmlNode()
	{
		XmlNode node = new XmlNode("sixml:Response");
		
		// The namespace declaration is written before any of the optional attributes and does not
		// depend on them, so the sixml prefix on the root and its child is declared even when
		// every field is null.
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if(m_FunctionGroup != null)
		{
			xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		}
		if(m_Function != null)
		{
			xmlSetAttribute(node, "Function", m_Function);
		}
		if(m_SequenceNumber != null)
		{
			xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		}
		if(m_ResultCode != null)
		{
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		}
		if(m_TimeStamp != null)
		{
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		if(m_VasInformationList != null)
		{
			xmlAddChild(node, "sixml:VasInformationList", m_VasInformationList);
		}
		
		
		return node;
	}
}
