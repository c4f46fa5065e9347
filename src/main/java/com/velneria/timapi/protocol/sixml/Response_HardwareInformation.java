/*
 * Holds one hardware-information status reply and converts it to and from an XmlNode tree. An
 * instance is built empty with its addressing pair preset, copied from another reply, or parsed
 * from a received element. Its fields are then read or replaced through the accessors, and
 * toXmlNode writes every non-null field back out. Each attribute and child is optional, so null
 * means absent throughout. Parsing and writing use the same element names and timestamp pattern,
 * so a parsed reply is written back in the same shape.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_HardwareInformation extends SixmlMessage {

	/*Constant attribute values (implied attributes)*/
	 /*
	 * Addressing  Values: ("Status")
	 */ 		 
	private String m_FunctionGroup; 
	 /*
	 * Addressing  Values: ("HardwareInformation")
	 */ 		 
	private String m_Function; 
	/*Possible optional attributes*/
	 /*
	 * Unique ID of transaction in scope of the connected application in base 10. Type sixml:AttributeInteger
	 */ 	
	private Long m_SequenceNumber; 
	 /*
	 * Result code of processed function request. Type sixml:AttributeInteger CD_ResultCode
	 */ 	
	private Long m_ResultCode; 
	 /*
	 Type sixml:AttributeDateTimeISO8601Basic
	 */ 
	private TimeDate m_TimeStamp; 
	/*Possible optional child elements*/
	/*
	 * Error code. Type sixml:SimpleIntegerType; occurrence [0..1]
	 */ 
	private Long m_ErrorCode; 
	/*
	 * List of Hardware Information. Type HardwareList; occurrence [0..1] 
	 */ 
	private HardwareList m_HardwareList; 
	/*
	 * List of Kernel Version Information. Type KernelVersionList; occurrence [0..1] 
	 */ 
	private KernelVersionList m_KernelVersionList; 
	/*
	 * List of Settings for Application and APN. Type SettingsList; occurrence [0..1] 
	 */ 
	private SettingsList m_SettingsList; 
	/*
	 * Battery information. Type BatteryInformation; occurrence [0..1] 
	 */ 
	private BatteryInformation m_BatteryInformation; 
	/*
	 * List of Statistics. Type StatisticsList; occurrence [0..1] 
	 */ 
	private StatisticsList m_StatisticsList; 

	/**
	 * Starts with every field null and then presets the two addressing attributes. Until other
	 * setters are called, a new instance serializes with only FunctionGroup and Function.
	 */
	public Response_HardwareInformation()
	{
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_ErrorCode=null; 
		this.m_HardwareList=null; 
		this.m_KernelVersionList=null; 
		this.m_SettingsList=null; 
		this.m_BatteryInformation=null; 
		this.m_StatisticsList=null; 
		setFunctionGroup("Status");
		setFunction("HardwareInformation");
	}
	/**
	 * Strings, Longs and the TimeDate are taken by reference, so both replies share one TimeDate
	 * instance. Each non-null nested list or information object is rebuilt through its own copy
	 * constructor, so the copy holds separate nested objects.
	 */
	public Response_HardwareInformation(Response_HardwareInformation src)
	{
		 // The SixmlMessage copy constructor handles base-class state; the lines below cover only
		 // the fields declared here.
		 super(src);
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_ErrorCode=null; 
		this.m_HardwareList=null; 
		this.m_KernelVersionList=null; 
		this.m_SettingsList=null; 
		this.m_BatteryInformation=null; 
		this.m_StatisticsList=null; 
		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_ResultCode = src.m_ResultCode;
		m_TimeStamp = src.m_TimeStamp;
		m_ErrorCode = src.m_ErrorCode;
		m_HardwareList = src.m_HardwareList != null ? new HardwareList(src.m_HardwareList) : null;
		m_KernelVersionList = src.m_KernelVersionList != null ? new KernelVersionList(src.m_KernelVersionList) : null;
		m_SettingsList = src.m_SettingsList != null ? new SettingsList(src.m_SettingsList) : null;
		m_BatteryInformation = src.m_BatteryInformation != null ? new BatteryInformation(src.m_BatteryInformation) : null;
		m_StatisticsList = src.m_StatisticsList != null ? new StatisticsList(src.m_StatisticsList) : null;		
	}
	/**
	 * Unlike the no-argument constructor, this presets nothing. FunctionGroup or Function stay
	 * null when the element lacks those attributes, and every other field is filled only if its
	 * attribute or child is present.
	 */
	public Response_HardwareInformation(XmlNode node)
	{
		
		this.m_FunctionGroup=null; 
		this.m_Function=null; 
		this.m_SequenceNumber=null; 
		this.m_ResultCode=null; 
		this.m_TimeStamp=null; 
		this.m_ErrorCode=null; 
		this.m_HardwareList=null; 
		this.m_KernelVersionList=null; 
		this.m_SettingsList=null; 
		this.m_BatteryInformation=null; 
		this.m_StatisticsList=null; 
		if (xmlHasAttribute(node, "FunctionGroup"))
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		if (xmlHasAttribute(node, "Function"))
			m_Function = xmlGetAttribute(node, "Function");
		// A present but empty attribute becomes 0 rather than null. Otherwise Long.parseLong must
		// succeed: "42" gives 42, while "4x" or a value beyond the long range throws
		// NumberFormatException out of the constructor.
		if (xmlHasAttribute(node, "SequenceNumber"))
			m_SequenceNumber = (Long)(xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
		if (xmlHasAttribute(node, "ResultCode"))
			m_ResultCode = (Long)(xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
		// The pattern expects an eight-digit date, a literal T, a six-digit time and a numeric
		// zone offset. toXmlNode formats with the same pattern.
		if (xmlHasAttribute(node, "TimeStamp"))
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		// ErrorCode is a child element, so its text content is parsed under the same empty-means-0
		// rule as the numeric attributes.
		if (xmlHasChild(node, "sixml:ErrorCode"))
			m_ErrorCode = (Long)(xmlGetChild(node, "sixml:ErrorCode").getTextContent().isEmpty() ? 0 : Long.parseLong(xmlGetChild(node, "sixml:ErrorCode").getTextContent()));
		// Nested children go to their own node constructors, which parse the subtree; this class
		// never looks inside them.
		if (xmlHasChild(node, "sixml:HardwareList"))
			m_HardwareList = new HardwareList(xmlGetChild(node, "sixml:HardwareList"));
		if (xmlHasChild(node, "sixml:KernelVersionList"))
			m_KernelVersionList = new KernelVersionList(xmlGetChild(node, "sixml:KernelVersionList"));
		if (xmlHasChild(node, "sixml:SettingsList"))
			m_SettingsList = new SettingsList(xmlGetChild(node, "sixml:SettingsList"));
		if (xmlHasChild(node, "sixml:BatteryInformation"))
			m_BatteryInformation = new BatteryInformation(xmlGetChild(node, "sixml:BatteryInformation"));
		if (xmlHasChild(node, "sixml:StatisticsList"))
			m_StatisticsList = new StatisticsList(xmlGetChild(node, "sixml:StatisticsList"));		
	}

	@Override
	public String getFunctionGroup() 
	{
		return m_FunctionGroup;
	}
	/**
	 * Setters store the given reference without copying and accept null, which drops that
	 * attribute or child from the next toXmlNode output.
	 */
	public void setFunctionGroup(String value) 
	{
		m_FunctionGroup = value;
	}

	@Override
	public String getFunction() 
	{
		return m_Function;
	}
	public void setFunction(String value) 
	{
		m_Function = value;
	}
	
	@Override
	public Long getSequenceNumber() 
	{
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long value) 
	{
		m_SequenceNumber = value;
	}
	
	@Override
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
	
	public Long getErrorCode() 
	{
		return m_ErrorCode;
	}
	public void setErrorCode(Long value) 
	{
		m_ErrorCode = value;
	}
	
	public HardwareList getHardwareList() 
	{
		return m_HardwareList;
	}
	public void setHardwareList(HardwareList value) 
	{
		m_HardwareList = value;
	}
	
	public KernelVersionList getKernelVersionList() 
	{
		return m_KernelVersionList;
	}
	public void setKernelVersionList(KernelVersionList value) 
	{
		m_KernelVersionList = value;
	}
	
	public SettingsList getSettingsList() 
	{
		return m_SettingsList;
	}
	public void setSettingsList(SettingsList value) 
	{
		m_SettingsList = value;
	}
	
	public BatteryInformation getBatteryInformation() 
	{
		return m_BatteryInformation;
	}
	public void setBatteryInformation(BatteryInformation value) 
	{
		m_BatteryInformation = value;
	}
	
	public StatisticsList getStatisticsList() 
	{
		return m_StatisticsList;
	}
	public void setStatisticsList(StatisticsList value) 
	{
		m_StatisticsList = value;
	}
	

	/**
	 * Builds a fresh tree on every call with nothing cached, so setter calls made in between show
	 * up in the next result.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");
		// The namespace declaration is written unconditionally, so the sixml: prefix on the
		// element names below is always declared.
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		// Numbers are written with Long.toString. A ResultCode that arrived as an empty attribute
		// and was read as 0 therefore goes back out as "0", not as an empty value.
		if (m_FunctionGroup != null)
			xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null)
			xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null)
			xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		if (m_ResultCode != null)
			xmlSetAttribute(node, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null)
			xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		// Children are appended in this fixed order whatever order they were parsed or set in, so
		// reordering these blocks changes the produced XML.
		if (m_ErrorCode != null)
			xmlAddChild(node, "sixml:ErrorCode",m_ErrorCode.toString());
		if (m_HardwareList != null)
			xmlAddChild(node, "sixml:HardwareList",m_HardwareList);
		if (m_KernelVersionList != null)
			xmlAddChild(node, "sixml:KernelVersionList",m_KernelVersionList);
		if (m_SettingsList != null)
			xmlAddChild(node, "sixml:SettingsList",m_SettingsList);
		if (m_BatteryInformation != null)
			xmlAddChild(node, "sixml:BatteryInformation",m_BatteryInformation);
		if (m_StatisticsList != null)
			xmlAddChild(node, "sixml:StatisticsList",m_StatisticsList);
		return node;
	}
}
