/*
 * Represents the reply to a purchase forced-acceptance request as a message object, with plain
 * attribute fields and nested sixml element objects that are each optional. An instance comes from
 * one of three constructors: fresh with its two function names preset, a copy of another response,
 * or parsed from an XmlNode. The getters and setters read and replace the fields directly.
 * toXmlNode turns the object back into a sixml:Response node. The XML constructor and toXmlNode
 * share the same attribute names, child names and timestamp pattern, so a parsed response can be
 * written back in the same shape.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Every field starts as null, and null means absent. The XML constructor leaves a field null when
 * its attribute or child is missing, and toXmlNode skips any null field.
 */
public class Response_PurchaseForcedAcceptance extends SixmlMessage {
	/**
	 * These two strings become the FunctionGroup and Function attributes of the root element; only
	 * the no-argument constructor gives them values.
	 */
	private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * Boxed Long rather than long, so a missing attribute (null) stays distinct from a value of
     * zero.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private TransactionInformation m_TransactionInformation = null;
    private Amount m_Amount = null;
    private AmountDue m_AmountDue = null;
    private AmountDcc m_AmountDcc = null;
    private AmountSaldo m_AmountSaldo = null;
    private AmountTip m_AmountTip = null;
    private String m_DccDisclaimer = null;
    private String m_Disclaimer = null;
    private CardData m_CardData = null;
    private PrintData m_PrintData = null;
    private CustomerData m_CustomerData = null;

    
    /**
     * The preset values name this message type on output; the setters can still overwrite or clear
     * them afterwards.
     */
    public Response_PurchaseForcedAcceptance() {
        super();

        this.setFunctionGroup("FinTransaction");
        this.setFunction("PurchaseForcedAcceptance");
    }

    
    public Response_PurchaseForcedAcceptance(Response_PurchaseForcedAcceptance source) {
        // The cast selects the base-class copy constructor, so whatever state SixmlMessage holds
        // is copied before the fields here.
        super((SixmlMessage)source);

    	// Strings and Longs are immutable, so assigning the references is enough for them.
    	this.m_FunctionGroup = source.m_FunctionGroup;
        this.m_Function = source.m_Function;
        this.m_SequenceNumber = source.m_SequenceNumber;
        this.m_ResultCode = source.m_ResultCode;
        // The TimeDate reference is assigned, not rebuilt, so the copy and the source point to the
        // same TimeDate instance.
        this.m_TimeStamp = source.m_TimeStamp;
        // Each nested element object is rebuilt through its own copy constructor when present, so
        // changing it through one response leaves the other unchanged; a null source field stays
        // null.
        this.m_TransactionInformation = source.m_TransactionInformation != null ? new TransactionInformation(source.m_TransactionInformation) : null;
        this.m_Amount = source.m_Amount != null ? new Amount(source.m_Amount) : null;
        this.m_AmountDue = source.m_AmountDue != null ? new AmountDue(source.m_AmountDue) : null;
        this.m_AmountDcc = source.m_AmountDcc != null ? new AmountDcc(source.m_AmountDcc) : null;
        this.m_AmountSaldo = source.m_AmountSaldo != null ? new AmountSaldo(source.m_AmountSaldo) : null;
        this.m_AmountTip = source.m_AmountTip != null ? new AmountTip(source.m_AmountTip) : null;
        this.m_DccDisclaimer = source.m_DccDisclaimer;
        this.m_Disclaimer = source.m_Disclaimer;
        this.m_CardData = source.m_CardData != null ? new CardData(source.m_CardData) : null;
        this.m_PrintData = source.m_PrintData != null ? new PrintData(source.m_PrintData) : null;
        this.m_CustomerData = source.m_CustomerData != null ? new CustomerData(source.m_CustomerData) : null;
    }


    /**
     * Unlike the no-argument constructor, this one sets no default function names, so
     * FunctionGroup and Function stay null if the node lacks those attributes.
     */
    public Response_PurchaseForcedAcceptance(XmlNode node) {
    	super();

    	if (xmlHasAttribute(node, "FunctionGroup")) { this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup"); }
        if (xmlHasAttribute(node, "Function")) { this.m_Function = xmlGetAttribute(node, "Function"); }
        // An empty attribute value maps to 0 and any other value goes through Long.parseLong, so
        // "" gives 0 and "42" gives 42. A non-numeric value such as "4x" throws
        // NumberFormatException out of the constructor, and the response is not built.
        if (xmlHasAttribute(node, "SequenceNumber")) { this.m_SequenceNumber = xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")); }
        if (xmlHasAttribute(node, "ResultCode")) { this.m_ResultCode = xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")); }
        // The pattern expects an eight-digit date, a literal T, a six-digit time and a zone
        // offset; toXmlNode formats with the identical pattern string.
        if (xmlHasAttribute(node, "TimeStamp")) { this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp")); }
        // Children are looked up by their prefixed sixml name, so the order of elements in the
        // input does not matter; each nested type parses its own subtree.
        if (xmlHasChild(node, "sixml:TransactionInformation")) { this.m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation")); }
        if (xmlHasChild(node, "sixml:Amount")) { this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount")); }
        if (xmlHasChild(node, "sixml:AmountDue")) { this.m_AmountDue = new AmountDue(xmlGetChild(node, "sixml:AmountDue")); }
        if (xmlHasChild(node, "sixml:AmountDcc")) { this.m_AmountDcc = new AmountDcc(xmlGetChild(node, "sixml:AmountDcc")); }
        if (xmlHasChild(node, "sixml:AmountSaldo")) { this.m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo")); }
        if (xmlHasChild(node, "sixml:AmountTip")) { this.m_AmountTip = new AmountTip(xmlGetChild(node, "sixml:AmountTip")); }
        // The two disclaimers are kept as the raw text content of their elements rather than as
        // nested objects.
        if (xmlHasChild(node, "sixml:DccDisclaimer")) { this.m_DccDisclaimer = xmlGetChild(node, "sixml:DccDisclaimer").getTextContent(); }
        if (xmlHasChild(node, "sixml:Disclaimer")) { this.m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent(); }
        if (xmlHasChild(node, "sixml:CardData")) { this.m_CardData = new CardData(xmlGetChild(node, "sixml:CardData")); }
        if (xmlHasChild(node, "sixml:PrintData")) { this.m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData")); }
        if (xmlHasChild(node, "sixml:CustomerData")) { this.m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData")); }
    }


    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }

    public void setFunctionGroup(String functionGroup) {
        this.m_FunctionGroup = functionGroup;
    }
    
    public String getFunction() {
        return this.m_Function;
    }

    public void setFunction(String function) {
        this.m_Function = function;
    }

    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }

    /**
     * Passing null clears the value, and toXmlNode then leaves out the SequenceNumber attribute;
     * the same holds for every setter here.
     */
    public void setSequenceNumber(Long sequenceNumber) {
        this.m_SequenceNumber = sequenceNumber;
    }

    public Long getResultCode() {
        return this.m_ResultCode;
    }

    public void setResultCode(Long resultCode) {
        this.m_ResultCode = resultCode;
    }
    
    public TimeDate getTimeStamp() {
        return this.m_TimeStamp;
    }

    public void setTimeStamp(TimeDate timeStamp) {
        this.m_TimeStamp = timeStamp;
    }

    public TransactionInformation getTransactionInformation() {
        return this.m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation transactionInformation) {
        this.m_TransactionInformation = transactionInformation;
    }

    public Amount getAmount() {
        return this.m_Amount;
    }

    public void setAmount(Amount amount) {
        this.m_Amount = amount;
    }

    public AmountDue getAmountDue() {
        return this.m_AmountDue;
    }

    public void setAmountDue(AmountDue amountDue) {
        this.m_AmountDue = amountDue;
    }

    public AmountDcc getAmountDcc() {
        return this.m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc amountDcc) {
        this.m_AmountDcc = amountDcc;
    }

    public AmountSaldo getAmountSaldo() {
        return this.m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo amountSaldo) {
        this.m_AmountSaldo = amountSaldo;
    }

    public AmountTip getAmountTip() {
        return this.m_AmountTip;
    }

    public void setAmountTip(AmountTip amountTip) {
        this.m_AmountTip = amountTip;
    }

    public String getDccDisclaimer() {
        return this.m_DccDisclaimer;
    }

    public void setDccDisclaimer(String dccDisclaimer) {
        this.m_DccDisclaimer = dccDisclaimer;
    }

    public String getDisclaimer() {
        return this.m_Disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.m_Disclaimer = disclaimer;
    }

    public CardData getCardData() {
        return this.m_CardData;
    }

    public void setCardData(CardData cardData) {
        this.m_CardData = cardData;
    }

    public PrintData getPrintData() {
        return this.m_PrintData;
    }

    public void setPrintData(PrintData printData) {
        this.m_PrintData = printData;
    }

    public CustomerData getCustomerData() {
        return this.m_CustomerData;
    }

    public void setCustomerData(CustomerData customerData) {
        this.m_CustomerData = customerData;
    }


    /**
     * Builds a new node on each call from the current field values, so a setter call made after a
     * call to toXmlNode has no effect on the node already returned.
     */
    @Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");

		// The namespace declaration is written unconditionally, because the root and every child
		// name use the sixml prefix.
		this.xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) { this.xmlSetAttribute(node, "FunctionGroup", m_FunctionGroup); }
		if (m_Function != null) { this.xmlSetAttribute(node, "Function", m_Function); }
		// Numbers are written with Long.toString, so a value of 0 read from an empty attribute is
		// written back as "0", not as an empty string.
		if (m_SequenceNumber != null) { this.xmlSetAttribute(node, "SequenceNumber", m_SequenceNumber.toString()); }
		if (m_ResultCode != null) { this.xmlSetAttribute(node, "ResultCode", m_ResultCode.toString()); }
		if (m_TimeStamp != null) { this.xmlSetAttribute(node, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ")); }
		// Children are appended in a fixed sequence, from transaction information through customer
		// data, whatever order the setters were called in.
		if (m_TransactionInformation != null) { this.xmlAddChild(node, "sixml:TransactionInformation", m_TransactionInformation); }
		if (m_Amount != null) { this.xmlAddChild(node, "sixml:Amount", m_Amount); }
		if (m_AmountDue != null) { this.xmlAddChild(node, "sixml:AmountDue", m_AmountDue); }
		if (m_AmountDcc != null) { this.xmlAddChild(node, "sixml:AmountDcc", m_AmountDcc); }
		if (m_AmountSaldo != null) { this.xmlAddChild(node, "sixml:AmountSaldo", m_AmountSaldo); }
		if (m_AmountTip != null) { this.xmlAddChild(node, "sixml:AmountTip", m_AmountTip); }
		// The disclaimers go in as plain strings, matching how the XML constructor reads them back
		// as text content.
		if (m_DccDisclaimer != null) { this.xmlAddChild(node, "sixml:DccDisclaimer", m_DccDisclaimer); }
		if (m_Disclaimer != null) { this.xmlAddChild(node, "sixml:Disclaimer", m_Disclaimer); }
		if (m_CardData != null) { this.xmlAddChild(node, "sixml:CardData", m_CardData); }
		if (m_PrintData != null) { this.xmlAddChild(node, "sixml:PrintData", m_PrintData); }
		// The customer data child is appended last, and the node then holds only the attributes
		// and children whose fields were non-null.
		if (m_CustomerData != null) { this.xmlAddChild(node, "sixml:CustomerData", m_CustomerData); }

		return node;
	}
}
