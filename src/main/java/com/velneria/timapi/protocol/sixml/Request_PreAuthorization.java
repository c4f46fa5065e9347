/*
 * Models a pre-authorization financial request: header attributes plus an optional body of user
 * id, amount, merchant options, customer data, transaction data, language and a retain-card flag.
 * The three constructors fill the fields from defaults, from another instance, or from an XML
 * node. toXmlNode writes the header as attributes and each non-null body field as a child of
 * sixml:Request. Nested objects (Amount, MerchantOptionList, CustomerData, TransactionData) are
 * built from and written as their own XML elements. Every field may be null, and null means absent
 * in both directions.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_PreAuthorization extends SixmlMessage 
{
	public Request_PreAuthorization()
	{
		super();
		
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_TransactionData = null;
		m_Language = null;
		m_RetainCardFlag = null;

		// Only the header is preset, to "FinTransaction" / "PreAuthorization". All body fields
		// stay null until set, so toXmlNode emits no children for them.
		setFunctionGroup("FinTransaction");
		setFunction("PreAuthorization");
	}

	public Request_PreAuthorization(Request_PreAuthorization src)
	{
		super(src);
		
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_TransactionData = null;
		m_Language = null;
		m_RetainCardFlag = null;

		m_FunctionGroup = src.m_FunctionGroup;
		m_Function = src.m_Function;
		m_SequenceNumber = src.m_SequenceNumber;
		m_UsrId = src.m_UsrId;
		// Builds a new Amount from the source's rather than sharing it, so the copy and the source
		// hold separate Amount objects. The three lines below do the same for their nested types.
		m_Amount = (src.m_Amount != null) ? new Amount(src.m_Amount) : null;
		m_MerchantOptionList = (src.m_MerchantOptionList != null) ? new MerchantOptionList(src.m_MerchantOptionList) : null;
		m_CustomerData = (src.m_CustomerData != null) ? new CustomerData(src.m_CustomerData) : null;
		m_TransactionData = (src.m_TransactionData != null) ? new TransactionData(src.m_TransactionData) : null;
		// String and Boolean are immutable, so these two are shared by reference.
		m_Language = src.m_Language;
		m_RetainCardFlag = src.m_RetainCardFlag;
	}

	/**
	 * Any attribute or child missing from the node leaves its field null. No header defaults are
	 * applied here.
	 */
	public Request_PreAuthorization(XmlNode inputXmlNode)
	{
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_UsrId = null;
		m_Amount = null;
		m_MerchantOptionList = null;
		m_CustomerData = null;
		m_TransactionData = null;
		m_Language = null;
		m_RetainCardFlag = null;

		if (xmlHasAttribute(inputXmlNode, "FunctionGroup"))
		{
			m_FunctionGroup = xmlGetAttribute(inputXmlNode, "FunctionGroup");
		}

		if (xmlHasAttribute(inputXmlNode, "Function"))
		{
			m_Function = xmlGetAttribute(inputXmlNode, "Function");
		}

		if (xmlHasAttribute(inputXmlNode, "SequenceNumber"))
		{
			m_SequenceNumber = !xmlGetAttribute(inputXmlNode, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(inputXmlNode, "SequenceNumber")) : 0;
		}

		if (xmlHasChild(inputXmlNode, "sixml:UsrId"))
		{
			// Reads the UsrId child's text: empty gives 0, "1234" gives 1234, and non-numeric text
			// throws NumberFormatException.
			m_UsrId = !xmlGetChild(inputXmlNode, "sixml:UsrId").getTextContent().isEmpty() ? Long.parseLong(xmlGetChild(inputXmlNode, "sixml:UsrId").getTextContent()) : 0;
		}

		if (xmlHasChild(inputXmlNode, "sixml:Amount"))
		{
			// The nested element is handed whole to Amount's own XmlNode constructor, which does
			// the parsing.
			m_Amount=new Amount(xmlGetChild(inputXmlNode, "sixml:Amount"));
		}

		if (xmlHasChild(inputXmlNode, "sixml:MerchantOptionList"))
		{
			m_MerchantOptionList=new MerchantOptionList(xmlGetChild(inputXmlNode, "sixml:MerchantOptionList"));
		}

		if (xmlHasChild(inputXmlNode, "sixml:CustomerData"))
		{
			m_CustomerData=new CustomerData(xmlGetChild(inputXmlNode, "sixml:CustomerData"));
		}

		if (xmlHasChild(inputXmlNode, "sixml:TransactionData"))
		{
			m_TransactionData=new TransactionData(xmlGetChild(inputXmlNode, "sixml:TransactionData"));
		}

		if (xmlHasChild(inputXmlNode, "sixml:Language"))
		{
			m_Language = xmlGetChild(inputXmlNode, "sixml:Language").getTextContent();
		}

		if (xmlHasChild(inputXmlNode, "sixml:RetainCardFlag"))
		{
			// Only the exact text "1" gives true. "0", "true" or empty text all give false, while
			// a missing element keeps null, so the flag has three states.
			m_RetainCardFlag = xmlGetChild(inputXmlNode, "sixml:RetainCardFlag").getTextContent().equals("1");
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String value) {
		this.m_FunctionGroup = value;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String value) {
		this.m_Function = value;
	}

	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long value) {
		this.m_SequenceNumber = value;
	}

	public Long getUsrId() {
		return m_UsrId;
	}

	public void setUsrId(Long value) {
		this.m_UsrId = value;
	}

	public Amount getAmount() {
		return m_Amount;
	}

	/**
	 * Stores the caller's object itself, so later changes to it show up in this request and in
	 * toXmlNode output.
	 */
	public void setAmount(Amount value) {
		this.m_Amount = value;
	}

	public MerchantOptionList getMerchantOptionList() {
		return m_MerchantOptionList;
	}

	public void setMerchantOptionList(MerchantOptionList value) {
		this.m_MerchantOptionList = value;
	}

	public CustomerData getCustomerData() {
		return m_CustomerData;
	}

	public void setCustomerData(CustomerData value) {
		this.m_CustomerData = value;
	}

	public TransactionData getTransactionData() {
		return m_TransactionData;
	}

	public void setTransactionData(TransactionData value) {
		this.m_TransactionData = value;
	}

	public String getLanguage() {
		return m_Language;
	}

	public void setLanguage(String value) {
		this.m_Language = value;
	}

	public Boolean getRetainCardFlag() {
		return m_RetainCardFlag;
	}

	public void setRetainCardFlag(Boolean value) {
		this.m_RetainCardFlag = value;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode outputNode = new XmlNode("sixml:Request");
		xmlSetAttribute(outputNode, "xmlns:sixml", "http://www.six-payment-services.com/");

		if (m_FunctionGroup != null)
		{
			xmlSetAttribute(outputNode, "FunctionGroup", m_FunctionGroup);
		}

		if (m_Function != null)
		{
			xmlSetAttribute(outputNode, "Function", m_Function);
		}

		if (m_SequenceNumber != null)
		{
			xmlSetAttribute(outputNode, "SequenceNumber", m_SequenceNumber.toString());
		}

		// Children are appended in this fixed order. Reading does not depend on it, since the
		// XmlNode constructor looks each child up by name.
		if (m_UsrId != null)
		{
			xmlAddChild(outputNode,"sixml:UsrId", m_UsrId.toString());
		}

		if (m_Amount != null)
		{
			xmlAddChild(outputNode,"sixml:Amount", m_Amount);
		}

		if (m_MerchantOptionList != null)
		{
			xmlAddChild(outputNode,"sixml:MerchantOptionList", m_MerchantOptionList);
		}

		if (m_CustomerData != null)
		{
			xmlAddChild(outputNode,"sixml:CustomerData", m_CustomerData);
		}

		if (m_TransactionData != null)
		{
			xmlAddChild(outputNode,"sixml:TransactionData", m_TransactionData);
		}

		if (m_Language != null)
		{
			xmlAddChild(outputNode,"sixml:Language", m_Language);
		}

		if (m_RetainCardFlag != null)
		{
			// Writes "1" or "0", the only forms the parser maps back, so true survives a round
			// trip as true.
			xmlAddChild(outputNode,"sixml:RetainCardFlag", (m_RetainCardFlag ? "1" : "0"));
		}

		return outputNode;
	}

	private String m_FunctionGroup;
	private String m_Function;
	private Long m_SequenceNumber;
	private Long m_UsrId;
	private Amount m_Amount;
	private MerchantOptionList m_MerchantOptionList;
	private CustomerData m_CustomerData;
	private TransactionData m_TransactionData;
	private String m_Language;
	private Boolean m_RetainCardFlag;
}
