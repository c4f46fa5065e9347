/*
 * Carries an error status notification as a SIXML message: a numeric result code attribute plus
 * optional error details, print data and a text message. The no-argument constructor presets
 * Status/Error for sending, the XmlNode constructor reads a received element, and toXmlNode writes
 * the present fields back, skipping nulls. getResultCode overrides the base message accessor, so
 * code holding a SixmlMessage can read the code without knowing the concrete class.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_Error extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	private Long m_ResultCode = null;

	private AdditionalErrorInfoList m_AdditionalErrorInfoList = null;

	private PpInfo m_PpInfo = null;

	private PrintData m_PrintData = null;

	private String m_ErrorMessage = null;

	private NativeError m_NativeError = null;

	public Notification_Error() {
		setFunctionGroup("Status");
		setFunction("Error");
	}

	/**
	 * Nested objects are rebuilt through their copy constructors so the copy owns them; ResultCode
	 * and ErrorMessage are immutable and are shared.
	 */
	public Notification_Error(Notification_Error other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_ResultCode = other.m_ResultCode;
		m_AdditionalErrorInfoList = other.m_AdditionalErrorInfoList != null ? new AdditionalErrorInfoList(
				other.m_AdditionalErrorInfoList) : null;
		m_PpInfo = other.m_PpInfo != null ? new PpInfo(other.m_PpInfo) : null;
		m_PrintData = other.m_PrintData != null ? new PrintData(other.m_PrintData) : null;
		m_ErrorMessage = other.m_ErrorMessage;
		m_NativeError = other.m_NativeError != null ? new NativeError(other.m_NativeError) : null;

	}

	public Notification_Error(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		// An empty ResultCode attribute yields 0 instead of failing. Any other text goes to
		// Long.parseLong, so "17" gives 17 and a non-numeric value throws NumberFormatException
		// out of the constructor. A missing attribute leaves null, which is distinct from 0.
		if (xmlHasAttribute(node, "ResultCode")) {
			m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
		}
		if (xmlHasChild(node, "sixml:AdditionalErrorInfoList")) {
			m_AdditionalErrorInfoList = new AdditionalErrorInfoList(xmlGetChild(node, "sixml:AdditionalErrorInfoList"));
		}
		if (xmlHasChild(node, "sixml:PpInfo")) {
			m_PpInfo = new PpInfo(xmlGetChild(node, "sixml:PpInfo"));
		}
		if (xmlHasChild(node, "sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
		}
		// The message is taken as the child's plain text and is written back under the same
		// element name.
		if (xmlHasChild(node, "sixml:ErrorMessage")) {
			m_ErrorMessage = xmlGetChild(node, "sixml:ErrorMessage").getTextContent();
		}
		if (xmlHasChild(node, "sixml:NativeError")) {
			m_NativeError = new NativeError(xmlGetChild(node, "sixml:NativeError"));
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String FunctionGroup) {
		m_FunctionGroup = FunctionGroup;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String Function) {
		m_Function = Function;
	}

	@Override
	public Long getResultCode() {
		return m_ResultCode;
	}

	public void setResultCode(Long ResultCode) {
		m_ResultCode = ResultCode;
	}

	public AdditionalErrorInfoList getAdditionalErrorInfoList() {
		return m_AdditionalErrorInfoList;
	}

	public void setAdditionalErrorInfoList(AdditionalErrorInfoList AdditionalErrorInfoList) {
		m_AdditionalErrorInfoList = AdditionalErrorInfoList;
	}

	public PpInfo getPpInfo() {
		return m_PpInfo;
	}

	public void setPpInfo(PpInfo PpInfo) {
		m_PpInfo = PpInfo;
	}

	public PrintData getPrintData() {
		return m_PrintData;
	}

	public void setPrintData(PrintData PrintData) {
		m_PrintData = PrintData;
	}

	public String getErrorMessage() {
		return m_ErrorMessage;
	}

	public void setErrorMessage(String ErrorMessage) {
		m_ErrorMessage = ErrorMessage;
	}

	public NativeError getNativeError() {
		return m_NativeError;
	}

	public void setNativeError(NativeError NativeError) {
		m_NativeError = NativeError;
	}

	@Override
	public XmlNode toXmlNode() {
		// Element and attribute names mirror those read by the XmlNode constructor, with the
		// namespace declaration added on output.
		XmlNode result = new XmlNode("sixml:Notification");
		xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(result, "Function", m_Function);
		}
		// Written as a decimal attribute, the form the parser reads back; a code of 0 that came
		// from empty input goes out as "0", not as an empty value.
		if (m_ResultCode != null) {
			xmlSetAttribute(result, "ResultCode", m_ResultCode.toString());
		}
		if (m_AdditionalErrorInfoList != null) {
			xmlAddChild(result, "sixml:AdditionalErrorInfoList", m_AdditionalErrorInfoList);
		}
		if (m_PpInfo != null) {
			xmlAddChild(result, "sixml:PpInfo", m_PpInfo);
		}
		if (m_PrintData != null) {
			xmlAddChild(result, "sixml:PrintData", m_PrintData);
		}
		if (m_ErrorMessage != null) {
			xmlAddChild(result, "sixml:ErrorMessage", m_ErrorMessage);
		}
		if (m_NativeError != null) {
			xmlAddChild(result, "sixml:NativeError", m_NativeError);
		}
		return result;
	}
	
}
