/*
 * Represents an error reply: the common message attributes plus optional child elements carrying
 * the error text, native error details, PpInfo, additional error info, print data and a basket.
 * Instances are created empty, copied, or parsed from an XmlNode. Each nested child is parsed by
 * its own type's XmlNode constructor and written back through xmlAddChild. Every field is
 * optional, and the XML form holds only the fields that are non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_Error extends SixmlMessage {
	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_ResultCode;
	private TimeDate m_TimeStamp;
	private String m_ErrorMessage;
	private NativeError m_NativeError;
	private PpInfo m_PpInfo;
	private AdditionalErrorInfoList m_AdditionalErrorInfoList;
	private PrintData m_PrintData;
	private Basket m_Basket;


	/**
	 * Unlike a reply that presets its function identifiers, this leaves FunctionGroup and Function
	 * null, so toXmlNode omits both until the setters are called.
	 */
	public Response_Error() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_ErrorMessage = null;
		m_NativeError = null;
		m_PpInfo = null;
		m_AdditionalErrorInfoList = null;
		m_PrintData = null;
		m_Basket = null;
	}
	
	
	/**
	 * Strings, Longs and the TimeDate are shared with the source. Each non-null nested object is
	 * rebuilt through its own copy constructor, so replacing or changing that top-level object on
	 * the copy leaves the source's object alone. A null nested field stays null.
	 */
	public Response_Error(Response_Error other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_SequenceNumber = other.m_SequenceNumber;
		m_ResultCode = other.m_ResultCode;
		m_TimeStamp = other.m_TimeStamp;
		m_ErrorMessage = other.m_ErrorMessage;
		m_NativeError = other.m_NativeError != null ? new NativeError(other.m_NativeError) : null;
		m_PpInfo = other.m_PpInfo != null ? new PpInfo(other.m_PpInfo) : null;
		m_AdditionalErrorInfoList = other.m_AdditionalErrorInfoList != null ? new AdditionalErrorInfoList(other.m_AdditionalErrorInfoList) : null;
		m_PrintData = other.m_PrintData != null ? new PrintData(other.m_PrintData) : null;
		m_Basket = other.m_Basket != null ? new Basket(other.m_Basket) : null;
	}
	
	
	/**
	 * Attributes and children are read independently, and each one stays null when absent, so a
	 * node carrying only ErrorMessage yields a reply with every other field null.
	 */
	public Response_Error(XmlNode node) {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_ErrorMessage = null;
		m_NativeError = null;
		m_PpInfo = null;
		m_AdditionalErrorInfoList = null;
		m_PrintData = null;
		m_Basket = null;
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		
		if (xmlHasAttribute(node, "SequenceNumber")) {
			// "" becomes 0, digits such as "7" become 7, and anything else non-numeric throws
			// NumberFormatException from Long.parseLong.
			m_SequenceNumber = xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber"));
		}
		
		if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode = xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode"));
		}
		
		if (xmlHasAttribute(node, "TimeStamp")) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		
		if (xmlHasChild(node, "sixml:ErrorMessage")) {
			// Only the element's text is kept; any attributes or nested elements inside
			// ErrorMessage are not read.
			m_ErrorMessage = xmlGetChild(node, "sixml:ErrorMessage").getTextContent();
		}
		
		if (xmlHasChild(node, "sixml:NativeError")) {
			// The nested NativeError type parses the child node itself, so its layout rules live
			// there, not here.
			m_NativeError = new NativeError(xmlGetChild(node, "sixml:NativeError"));
		}
		
		if (xmlHasChild(node, "sixml:PpInfo")) {
			m_PpInfo = new PpInfo(xmlGetChild(node, "sixml:PpInfo"));
		}
		
		if (xmlHasChild(node, "sixml:AdditionalErrorInfoList")) {
			m_AdditionalErrorInfoList = new AdditionalErrorInfoList(xmlGetChild(node, "sixml:AdditionalErrorInfoList"));
		}
		
		if (xmlHasChild(node, "sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
		}
		
		if (xmlHasChild(node, "sixml:Basket")) {
			m_Basket = new Basket(xmlGetChild(node, "sixml:Basket"));
		}
		
	}
	
	
	@Override public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	
	
	public void setFunctionGroup(String functionGroup) {
		m_FunctionGroup = functionGroup;
	}
	
	
	@Override public String getFunction() {
		return m_Function;
	}
	
	
	public void setFunction(String function) {
		m_Function = function;
	}
	
	
	@Override public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	
	
	public void setSequenceNumber(Long sequenceNumber) {
		m_SequenceNumber = sequenceNumber;
	}
	
	
	@Override public Long getResultCode() {
		return m_ResultCode;
	}
	
	
	public void setResultCode(Long resultCode) {
		m_ResultCode = resultCode;
	}
	
	
	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}
	
	
	public void setTimeStamp(TimeDate timeStamp) {
		m_TimeStamp = timeStamp;
	}
	
	
	public String getErrorMessage() {
		return m_ErrorMessage;
	}
	
	
	public void setErrorMessage(String errorMessage) {
		m_ErrorMessage = errorMessage;
	}
	
	
	public NativeError getNativeError() {
		return m_NativeError;
	}
	
	
	public void setNativeError(NativeError nativeError) {
		m_NativeError = nativeError;
	}
	
	
	public PpInfo getPpInfo() {
		return m_PpInfo;
	}
	
	
	public void setPpInfo(PpInfo ppInfo) {
		m_PpInfo = ppInfo;
	}
	
	
	public AdditionalErrorInfoList getAdditionalErrorInfoList() {
		return m_AdditionalErrorInfoList;
	}
	
	
	public void setAdditionalErrorInfoList(AdditionalErrorInfoList additionalErrorInfoList) {
		m_AdditionalErrorInfoList = additionalErrorInfoList;
	}
	
	
	public PrintData getPrintData() {
		return m_PrintData;
	}
	
	
	public void setPrintData(PrintData printData) {
		m_PrintData = printData;
	}
	
	
	public Basket getBasket() {
		return m_Basket;
	}
	
	
	public void setBasket(Basket basket) {
		m_Basket = basket;
	}
	
	
	/**
	 * Attributes are written first, then the children in a fixed order: ErrorMessage, NativeError,
	 * PpInfo, AdditionalErrorInfoList, PrintData, Basket. This matches the order the XML
	 * constructor checks them.
	 */
	@Override public XmlNode toXmlNode() {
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
		
		// The message goes out as a text child, mirroring the getTextContent read in the XML
		// constructor.
		if (m_ErrorMessage != null) {
				xmlAddChild(node, "sixml:ErrorMessage", m_ErrorMessage);
		}
		
		if (m_NativeError != null) {
				xmlAddChild(node, "sixml:NativeError", m_NativeError);
		}
		
		if (m_PpInfo != null) {
				xmlAddChild(node, "sixml:PpInfo", m_PpInfo);
		}
		
		if (m_AdditionalErrorInfoList != null) {
				xmlAddChild(node, "sixml:AdditionalErrorInfoList", m_AdditionalErrorInfoList);
		}
		
		if (m_PrintData != null) {
				xmlAddChild(node, "sixml:PrintData", m_PrintData);
		}
		
		if (m_Basket != null) {
				xmlAddChild(node, "sixml:Basket", m_Basket);
		}
		
		return node;
	}
	
}
