package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_LoadVoucher extends SixmlMessage  {
	// Attributes
	private String m_FunctionGroup;
	private String m_Function;
	/**
	 * Boxed so that null can stand for an absent attribute, which toXmlNode then skips.
	 */
	private Long m_SequenceNumber;
	
	// Elements
	private Amount m_Amount;
	private TransactionData m_TransactionData;
	private MerchantOptionList m_MerchantOptionList;
	
	// Constructor
	public Request_LoadVoucher() {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_Amount = null;
		m_TransactionData = null;
		m_MerchantOptionList = null;
		// These defaults make a fresh object a LoadVoucher request in the FinTransaction group
		// until a setter replaces them.
		setFunctionGroup("FinTransaction");
		setFunction("LoadVoucher");
	}
	public Request_LoadVoucher(Request_LoadVoucher anotherRequest_LoadVoucher) {
		super(anotherRequest_LoadVoucher);
		m_FunctionGroup = anotherRequest_LoadVoucher.m_FunctionGroup;
		m_Function = anotherRequest_LoadVoucher.m_Function;
		m_SequenceNumber = anotherRequest_LoadVoucher.m_SequenceNumber;
		m_Amount = (anotherRequest_LoadVoucher.m_Amount != null) ? new Amount(anotherRequest_LoadVoucher.m_Amount) : null;
		// Each nested object gets a new instance from its own copy constructor, so changing the
		// copy's TransactionData or MerchantOptionList leaves the source untouched.
		m_TransactionData = (anotherRequest_LoadVoucher.m_TransactionData != null) ? new TransactionData(anotherRequest_LoadVoucher.m_TransactionData) : null;
		m_MerchantOptionList = (anotherRequest_LoadVoucher.m_MerchantOptionList != null) ? new MerchantOptionList(anotherRequest_LoadVoucher.m_MerchantOptionList) : null;
	}
	/**
	 * Any field whose attribute or child is missing stays null; unlike the no-argument
	 * constructor, this one does not default FunctionGroup or Function.
	 */
	public Request_LoadVoucher(XmlNode xmlNode) {
		
		//Read Atributes
		if (xmlHasAttribute(xmlNode, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(xmlNode, "FunctionGroup");
		}
		if (xmlHasAttribute(xmlNode, "Function")) {
			m_Function = xmlGetAttribute(xmlNode, "Function");
		}
		if (xmlHasAttribute(xmlNode, "SequenceNumber")) {
			// An empty attribute becomes 0L, and "7" becomes 7L; non-numeric text makes
			// Long.parseLong throw NumberFormatException.
			m_SequenceNumber = (!xmlGetAttribute(xmlNode, "SequenceNumber").isEmpty()) ? Long.parseLong(xmlGetAttribute(xmlNode, "SequenceNumber")) : 0L;
		}
		
		//Read Elements
		if (xmlHasChild(xmlNode, "sixml:Amount")) {
			// Each nested element is handed whole to its class's XmlNode constructor, which reads
			// that subtree.
			m_Amount = new Amount(xmlGetChild(xmlNode, "sixml:Amount"));
		}
		if (xmlHasChild(xmlNode, "sixml:TransactionData")) {
			m_TransactionData = new TransactionData(xmlGetChild(xmlNode, "sixml:TransactionData"));
		}
		if (xmlHasChild(xmlNode, "sixml:MerchantOptionList")) {
			m_MerchantOptionList = new MerchantOptionList(xmlGetChild(xmlNode, "sixml:MerchantOptionList"));
		}
	}
	
	// Getters and Setters
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String anotherFunctionGroup) {
		m_FunctionGroup = anotherFunctionGroup;
	}
	
	public String getFunction() {
		return m_Function;
	}
	public void setFunction(String anotherFunction) {
		m_Function = anotherFunction;
	}
	
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long anotherSequenceNumber) {
		m_SequenceNumber = anotherSequenceNumber;
	}
	
	public Amount getAmount() {
		return m_Amount;
	}
	public void setAmount(Amount anotherAmount) {
		m_Amount = anotherAmount;
	}
	
	public TransactionData getTransactionData() {
		return m_TransactionData;
	}
	public void setTransactionData(TransactionData anotherTransactionData) {
		m_TransactionData = anotherTransactionData;
	}
	
	public MerchantOptionList getMerchantOptionList() {
		return m_MerchantOptionList;
	}
	public void setMerchantOptionList(MerchantOptionList anotherMerchantOptionList) {
		m_MerchantOptionList = anotherMerchantOptionList;
	}
	
	// To Xml Mapping
	public XmlNode toXmlNode() {
		// The root is named sixml:Request for every function and declares the namespace prefix
		// used by the attribute and child names.
		XmlNode node = new XmlNode("sixml:Request");
		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup);
		if (m_Function != null) xmlSetAttribute(node, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString());
		
		// Children are added in the order Amount, TransactionData, MerchantOptionList, and each
		// one that is null is skipped.
		if (m_Amount != null) xmlAddChild(node, "sixml:Amount", m_Amount);
		if (m_TransactionData != null) xmlAddChild(node, "sixml:TransactionData", m_TransactionData);
		if (m_MerchantOptionList != null) xmlAddChild(node, "sixml:MerchantOptionList", m_MerchantOptionList);
		
		return node;
	}
}
