package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Request message with function group "NonFinTransaction" and function "ProvideVasResult". Each
 * member is optional: a null member is left out of the XML, and a missing attribute or child
 * leaves it null when parsed.
 */
public class Request_ProvideVasResult extends SixmlMessage {
	/**
	 *	sixml:Request members
	 */
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private VasInformationList m_VasInformationList;
	
	/**
	 *	Request_ProvideVasResult constructor. Initialize members.
	 */
	public Request_ProvideVasResult()
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_VasInformationList = null;
		
		// The no-argument constructor presets these two names so a new message is ready to send.
		// The XML constructor does not set them, so a parsed message keeps whatever the node
		// carried, or null.
		setFunctionGroup("NonFinTransaction");
		setFunction("ProvideVasResult");
	}
	
	/**
	 *	Request_ProvideVasResult copy-constructor. Allocate data from src message.
	 */
	public Request_ProvideVasResult(final Request_ProvideVasResult src)
	{
		// The superclass copies its own state first. Strings and the Long are immutable and are
		// shared, while the list is copied so later changes to either message stay separate.
		super(src);
		
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_VasInformationList = (src.m_VasInformationList == null) ? null : (new VasInformationList(src.m_VasInformationList));
	}
	
	/** 
	 *	Request_ProvideVasResult xml-constructor. Use the xml node passed
	 *	in to initialize all members.
	 */
	public Request_ProvideVasResult(final XmlNode node)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_VasInformationList = null;
		
		/* get attributes first before going deeper */
		if (xmlHasAttribute(node, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function"))
		{
			m_Function = xmlGetAttribute(node, "Function");
		}
		if (xmlHasAttribute(node, "SequenceNumber"))
		{
			// An attribute that is present but empty gives 0, not null. Any other non-numeric text
			// makes Long.parseLong throw NumberFormatException, so the constructor fails instead
			// of returning a half-filled message.
			m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() == false) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}
		
		/* go through child nodes now */
		if (xmlHasChild(node, "sixml:VasInformationList"))
		{
			m_VasInformationList = new VasInformationList(xmlGetChild(node, "sixml:VasInformationList"));
		}
	}
	
	/**
	 *	Get FunctionGroup
	 * 	@return FunctionGroup member
	 */
	@Override
	public String getFunctionGroup()
	{
		return m_FunctionGroup;
	}
	
	/**
	 *	Set FunctionGroup, sent in the request if not null.
	 *	@param m_FunctionGroup FunctionGroup member
	 */
	public void setFunctionGroup(final String m_FunctionGroup)
	{
		this.m_FunctionGroup = m_FunctionGroup;
	}
	
	/**
	 *	Get Function
	 *	@return Function member
	 */
	@Override
	public String getFunction()
	{
		return m_Function;
	}
	
	/**
	 *	Set Function, sent in the request if not null.
	 *	@param m_Function Function member
	 */
	public void setFunction(String m_Function)
	{
		this.m_Function = m_Function;
	}
	
	/**
	 *	Get sequence number.
	 *	@return sequence number member
	 */
	@Override
	public Long getSequenceNumber()
	{
		return m_SequenceNumber;
	}
	
	/**
	 *	Set sequence number.
	 *	@param m_SequenceNumber sequence number
	 */
	public void setSequenceNumber(final Long m_SequenceNumber)
	{
		this.m_SequenceNumber = m_SequenceNumber;
	}
	
	/**
	 *	Get VasInformationList.
	 *	@return VasInformationList
	 */
	public VasInformationList getVasInformationList()
	{
		return m_VasInformationList;
	}
	
	/**
	 *	Set VasInformationList.
	 *	@param m_VasInformationList VasInformationList
	 */
	public void setVasInformationList(VasInformationList m_VasInformationList)
	{
		this.m_VasInformationList = m_VasInformationList;
	}
	
	/**
	 * 	Converts the current xml-object to an xml-node.
	 *
	 * 	@return xml-node from current xml-object
	 */
	 @Override
	public XmlNode toXmlNode()
	{
		XmlNode node_out = new XmlNode("sixml:Request");
		
		/* set attributes */
		xmlSetAttribute(node_out, "xmlns:sixml", "http://www.six-payment-services.com/");
		
		/* convert members to xml */
		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(node_out, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null)
		{
			xmlSetAttribute(node_out, "Function", m_Function);
		}
		// A null sequence number leaves out the attribute. Zero is written as "0", and reading
		// that back gives 0 again.
		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(node_out, "SequenceNumber", m_SequenceNumber.toString());
		}
		
		/* add it to our tree */
		if (m_VasInformationList != null)
		{
			xmlAddChild(node_out, "sixml:VasInformationList", m_VasInformationList);
		}
		
		/* return xml node tree */
		return node_out;
	}
}
