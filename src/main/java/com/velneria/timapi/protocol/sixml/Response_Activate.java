package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Response to the Admin/Activate request; attributes go on the element and PrintData and
 * ActSeqCounter are optional children.
 */
public class Response_Activate extends SixmlMessage {
	
	/**
	* XSD definition:	
	* <sixml:Response_Activate>        
	*      <Attribute name="FunctionGroup">Admin</Attribute> Value = Admin
	*      <Attribute name="Function">Activate</Attribute> Value = Activate
	*      <Attribute name="SequenceNumber">integer</Attribute> 
	*      <Attribute name="ResultCode">integer</Attribute>     
	*      <Attribute name="TimeStamp">dateTime</Attribute>       
	*      <sixml:PrintData></sixml:PrintData> Optional 
	*      <sixml:ActSeqCounter>integer</sixml:ActSeqCounter>  Optional
	* </sixml:Response_Activate>
	*/
         
	/** function_group of the request or repsonse as an attribute*/
	private String m_FunctionGroup;
	/** function of the request or response as an attribute */
	private String m_Function;
	/** number of the request as an attribute*/
	private Long m_SequenceNumber;
	/** result code as an attribute */
	private Long m_ResultCode;
        /** timestamp of the message encode with yyyyMMdd'T'HHmmssZ as an attribute */
	private TimeDate m_TimeStamp;
        /** print data as element */        
        private PrintData m_PrintData;
	/** ActSeqCounter as element */
	private Long m_ActSeqCounter;
        
	/** 
	 * Constructor for Response_Activate
	 */
	public Response_Activate() {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_PrintData = null;
        m_ActSeqCounter = null;
            
        // Defaults FunctionGroup and Function to the fixed values this response carries, so
        // callers need not set them.
        setFunctionGroup("Admin");
        setFunction("Activate");        
	}

	/** 
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param response_activate Reference object.
	 */
	public Response_Activate(Response_Activate response_activate) {
		super(response_activate);
                
                m_FunctionGroup = null;
                m_Function = null;
                m_SequenceNumber = null;
                m_ResultCode = null;
                m_TimeStamp = null;
                m_PrintData = null;
                m_ActSeqCounter = null;
                
		// Overwrites the nulls just assigned; only PrintData is copied deeply, TimeStamp is
		// shared.
		m_FunctionGroup     = response_activate.m_FunctionGroup;
		m_Function          = response_activate.m_Function;
		m_SequenceNumber 	= response_activate.m_SequenceNumber;
		m_ResultCode        = response_activate.m_ResultCode;
		m_TimeStamp         = response_activate.m_TimeStamp;
		m_PrintData         = (response_activate.m_PrintData != null) ? (new PrintData(response_activate.m_PrintData)) : null;
		m_ActSeqCounter 	= response_activate.m_ActSeqCounter;		
	}

	/** 
	 * Constructor for Response_Activate 
	 * @param node XmlNode representation of the Object.
	 */
	public Response_Activate(XmlNode node) {
        // Unlike the no-arg constructor, no Admin/Activate defaults are set here; the values come
        // only from the node.
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_PrintData = null;
        m_ActSeqCounter = null;
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
        if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		} 
        if (xmlHasAttribute(node, "SequenceNumber")) {
			m_SequenceNumber = (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
		}
        if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode 	  = (!xmlGetAttribute(node, "ResultCode").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}
        if (xmlHasAttribute(node, "TimeStamp")) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		if (xmlHasChild(node, "sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        }
		/// e.g. content is <sixml:ActSeqCounter>1</sixml:ActSeqCounter>
		if (xmlHasChild(node, "sixml:ActSeqCounter")) {
			// An empty counter element becomes 0; non-numeric text throws NumberFormatException.
			m_ActSeqCounter = (!xmlGetChild(node, "sixml:ActSeqCounter").getTextContent().isEmpty()) ? Long.parseLong(xmlGetChild(node, "sixml:ActSeqCounter").getTextContent()) : 0;
        }
	}

	/**
	 * @return the FunctionGroup
	 */
	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	/**
	 * @param functionGroup the FunctionGroup to set
	 */
	public void setFunctionGroup(String functionGroup) {
		this.m_FunctionGroup = functionGroup;
	}

	/**
	 * @return the Function
	 */
	@Override
	public String getFunction() {
		return m_Function;
	}

	/**
	 * @param function the Function to set
	 */
	public void setFunction(String function) {
		this.m_Function = function;
	}

	/**
	 * @return the SequenceNumber
	 */
	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * @param sequenceNumber the SequenceNumber to set
	 */
	public void setSequenceNumber(Long sequenceNumber) {
		this.m_SequenceNumber = sequenceNumber;
	}

	/**
	 * @return the ResultCode
	 */
	@Override
	public Long getResultCode() {
		return m_ResultCode;
	}

	/**
	 * @param resultCode the ResultCode to set
	 */
	public void setResultCode(Long resultCode) {
		this.m_ResultCode = resultCode;
	}

	/**
	 * @return the TimeStamp
	 */
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}

	/**
	 * @param timeStamp the TimeStamp to set
	 */
	public void setTimeStamp(TimeDate timeStamp) {
		this.m_TimeStamp = timeStamp;
	}    

	/**
	 * @return the PrintData
	 */
	public PrintData getPrintData() {
		return m_PrintData;
	}

	/**
	 * @param printData the PrintData to set
	 */
	public void setPrintData(PrintData printData) {
		this.m_PrintData = printData;
	}   

	/**
	 * @return the ActSeqCounter
	 */
	public Long getActSeqCounter() {
		return m_ActSeqCounter;
	}

	/**
	 * @param counter the ActSeqCounter to set
	 */
	public void setActSeqCounter(Long counter) {
		this.m_ActSeqCounter = counter;
        }    
	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		// The element is named sixml:Response, not sixml:Response_Activate, so it shares the
		// generic response root name.
		XmlNode node = new XmlNode("sixml:Response");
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
		if (m_PrintData != null) {
			xmlAddChild(node, "sixml:PrintData", m_PrintData);
        }
		// The counter is written as a child element holding its decimal text, e.g. 1 gives
		// <sixml:ActSeqCounter>1</sixml:ActSeqCounter>.
		if (m_ActSeqCounter != null) {
			// given value gets a tag sixml:ActSeqCounter as a child
			xmlAddChild(node, "sixml:ActSeqCounter", m_ActSeqCounter.toString());
		}
		return node;
	}
}
