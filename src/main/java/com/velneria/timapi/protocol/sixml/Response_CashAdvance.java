/*
 * Holds the reply to a cash advance request as a SixmlMessage and converts it to and from an
 * XmlNode. An instance is created empty with its function group and function preset, copied from
 * another instance, or read from a node. In between, its fields are read and changed through the
 * getter and setter pairs, and toXmlNode writes them back under a sixml:Response element. Every
 * field starts null and stays null when its attribute or child is absent, and toXmlNode leaves
 * null fields out, so an absent part stays absent after a read-then-write cycle.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_CashAdvance extends SixmlMessage {
    private String m_FunctionGroup = null;
    private String m_Function = null;
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private TransactionInformation m_TransactionInformation = null;
    private Amount m_Amount = null;
    private AmountDue m_AmountDue = null;
    private AmountDcc m_AmountDcc = null;
    private AmountSaldo m_AmountSaldo = null;
    private String m_DccDisclaimer = null;
    private String m_Disclaimer = null;
    private CardData m_CardData = null;
    private PrintData m_PrintData = null;
    private CustomerData m_CustomerData = null;

    /**
     * Only the two identifying attributes are preset; every other field stays null, so toXmlNode
     * on a fresh instance emits just those two attributes and the namespace declaration.
     */
    public Response_CashAdvance() {
        setFunctionGroup("FinTransaction");
        setFunction("CashAdvance");
    }

    /**
     * The superclass part is copied first. Strings, Longs and the TimeDate are assigned by
     * reference, so both messages hold the same TimeDate object, while each non-null nested block
     * is rebuilt through its own copy constructor and a null block stays null.
     */
    public Response_CashAdvance(Response_CashAdvance msg) {
        super(msg);
        this.m_FunctionGroup = msg.m_FunctionGroup;
        this.m_Function = msg.m_Function;
        this.m_SequenceNumber = msg.m_SequenceNumber;
        this.m_ResultCode = msg.m_ResultCode;
        this.m_TimeStamp = msg.m_TimeStamp;
        this.m_TransactionInformation = (msg.m_TransactionInformation != null) ? new TransactionInformation(msg.m_TransactionInformation) : null;
        this.m_Amount = (msg.m_Amount != null) ? new Amount(msg.m_Amount) : null;
        this.m_AmountDue = (msg.m_AmountDue != null) ? new AmountDue(msg.m_AmountDue) : null;
        this.m_AmountDcc = (msg.m_AmountDcc != null) ? new AmountDcc(msg.m_AmountDcc) : null;
        this.m_AmountSaldo = (msg.m_AmountSaldo != null) ? new AmountSaldo(msg.m_AmountSaldo) : null;
        this.m_DccDisclaimer = msg.m_DccDisclaimer;
        this.m_Disclaimer = msg.m_Disclaimer;
        this.m_CardData = (msg.m_CardData != null) ? new CardData(msg.m_CardData) : null;
        this.m_PrintData = (msg.m_PrintData != null) ? new PrintData(msg.m_PrintData) : null;
        this.m_CustomerData = (msg.m_CustomerData != null) ? new CustomerData(msg.m_CustomerData) : null;
    }

    /**
     * Unlike the no-argument constructor this presets nothing, so FunctionGroup and Function stay
     * null when the node lacks them; each attribute and child is read independently, and a missing
     * one just leaves its field null.
     */
    public Response_CashAdvance(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        if (xmlHasAttribute(node, "Function")) this.m_Function = xmlGetAttribute(node, "Function");
        // An empty attribute becomes 0, not null: "" gives 0, "42" gives 42, and an absent
        // attribute leaves null. A non-numeric value makes Long.parseLong throw
        // NumberFormatException and aborts the construction.
        if (xmlHasAttribute(node, "SequenceNumber")) this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0;
        // Because of the empty-to-0 rule, toXmlNode later writes "0" where the input held an empty
        // string.
        if (xmlHasAttribute(node, "ResultCode")) this.m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : 0;
        // This pattern has to match the one in toXmlNode for the timestamp to keep its layout
        // through a read-then-write cycle.
        if (xmlHasAttribute(node, "TimeStamp")) this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        if (xmlHasChild(node, "sixml:TransactionInformation")) this.m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
        if (xmlHasChild(node, "sixml:Amount")) this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        if (xmlHasChild(node, "sixml:AmountDue")) this.m_AmountDue = new AmountDue(xmlGetChild(node, "sixml:AmountDue"));
        if (xmlHasChild(node, "sixml:AmountDcc")) this.m_AmountDcc = new AmountDcc(xmlGetChild(node, "sixml:AmountDcc"));
        if (xmlHasChild(node, "sixml:AmountSaldo")) this.m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
        // The two disclaimers are plain text elements, kept as their text content rather than as
        // nested objects.
        if (xmlHasChild(node, "sixml:DccDisclaimer")) this.m_DccDisclaimer = xmlGetChild(node, "sixml:DccDisclaimer").getTextContent();
        if (xmlHasChild(node, "sixml:Disclaimer")) this.m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
        if (xmlHasChild(node, "sixml:CardData")) this.m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
        if (xmlHasChild(node, "sixml:PrintData")) this.m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        if (xmlHasChild(node, "sixml:CustomerData")) this.m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData"));
    }

    @Override
    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }
    //setter
    public void setFunctionGroup(String FunctionGroup) {
        this.m_FunctionGroup = FunctionGroup;
    }

    @Override
    public String getFunction() {
        return this.m_Function;
    }
    //setter
    public void setFunction(String Function) {
        this.m_Function = Function;
    }

    @Override
    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }
    //setter
    public void setSequenceNumber(Long SequenceNumber) {
        this.m_SequenceNumber = SequenceNumber;
    }

    @Override
    public Long getResultCode() {
        return this.m_ResultCode;
    }
    //setter
    public void setResultCode(Long ResultCode) {
        this.m_ResultCode = ResultCode;
    }

    public TimeDate getTimeStamp() {
        return this.m_TimeStamp;
    }
    //setter
    public void setTimeStamp(TimeDate TimeStamp) {
        this.m_TimeStamp = TimeStamp;
    }

    public TransactionInformation getTransactionInformation() {
        return this.m_TransactionInformation;
    }
    //setter
    public void setTransactionInformation(TransactionInformation TransactionInformation) {
        this.m_TransactionInformation = TransactionInformation;
    }

    public Amount getAmount() {
        return this.m_Amount;
    }
    //setter
    public void setAmount(Amount Amount) {
        this.m_Amount = Amount;
    }

    public AmountDue getAmountDue() {
        return this.m_AmountDue;
    }
    //setter
    public void setAmountDue(AmountDue AmountDue) {
        this.m_AmountDue = AmountDue;
    }

    public AmountDcc getAmountDcc() {
        return this.m_AmountDcc;
    }
    //setter
    public void setAmountDcc(AmountDcc AmountDcc) {
        this.m_AmountDcc = AmountDcc;
    }

    public AmountSaldo getAmountSaldo() {
        return this.m_AmountSaldo;
    }
    //setter
    public void setAmountSaldo(AmountSaldo AmountSaldo) {
        this.m_AmountSaldo = AmountSaldo;
    }

    public String getDccDisclaimer() {
        return this.m_DccDisclaimer;
    }
    //setter
    public void setDccDisclaimer(String DccDisclaimer) {
        this.m_DccDisclaimer = DccDisclaimer;
    }

    public String getDisclaimer() {
        return this.m_Disclaimer;
    }
    //setter
    public void setDisclaimer(String Disclaimer) {
        this.m_Disclaimer = Disclaimer;
    }

    public CardData getCardData() {
        return this.m_CardData;
    }
    //setter
    public void setCardData(CardData CardData) {
        this.m_CardData = CardData;
    }

    public PrintData getPrintData() {
        return this.m_PrintData;
    }
    //setter
    public void setPrintData(PrintData PrintData) {
        this.m_PrintData = PrintData;
    }

    public CustomerData getCustomerData() {
        return this.m_CustomerData;
    }
    //setter
    public void setCustomerData(CustomerData CustomerData) {
        this.m_CustomerData = CustomerData;
    }

    /**
     * Builds a new node on each call, skipping null fields; the order of the statements below
     * fixes the order of the children in the output.
     */
    @Override
    public XmlNode toXmlNode() {
        XmlNode node = new XmlNode("sixml:Response");
        // The namespace declaration is set unconditionally, so the sixml: prefix is bound even for
        // a reply with no other content.
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (this.m_FunctionGroup != null) xmlSetAttribute(node, "FunctionGroup", this.m_FunctionGroup);
        if (this.m_Function != null) xmlSetAttribute(node, "Function", this.m_Function);
        if (this.m_SequenceNumber != null) xmlSetAttribute(node, "SequenceNumber", this.m_SequenceNumber.toString());
        if (this.m_ResultCode != null) xmlSetAttribute(node, "ResultCode", this.m_ResultCode.toString());
        if (this.m_TimeStamp != null) xmlSetAttribute(node, "TimeStamp", this.m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        if (this.m_TransactionInformation != null) xmlAddChild(node, "sixml:TransactionInformation", m_TransactionInformation);
        if (this.m_Amount != null) xmlAddChild(node, "sixml:Amount", m_Amount);
        if (this.m_AmountDue != null) xmlAddChild(node, "sixml:AmountDue", m_AmountDue);
        if (this.m_AmountDcc != null) xmlAddChild(node, "sixml:AmountDcc", m_AmountDcc);
        if (this.m_AmountSaldo != null) xmlAddChild(node, "sixml:AmountSaldo", m_AmountSaldo);
        if (this.m_DccDisclaimer != null) xmlAddChild(node, "sixml:DccDisclaimer", this.m_DccDisclaimer);
        if (this.m_Disclaimer != null) xmlAddChild(node, "sixml:Disclaimer", this.m_Disclaimer);
        if (this.m_CardData != null) xmlAddChild(node, "sixml:CardData", m_CardData);
        if (this.m_PrintData != null) xmlAddChild(node, "sixml:PrintData", m_PrintData);
        if (this.m_CustomerData != null) xmlAddChild(node, "sixml:CustomerData", m_CustomerData);
        return node;
    }
}
