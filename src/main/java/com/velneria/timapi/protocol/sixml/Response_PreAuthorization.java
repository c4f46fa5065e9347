package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PreAuthorization extends SixmlMessage {

    /**
     * Header fields map to attributes of the root element; the fields from m_Amount down map to
     * child elements.
     */
    private String                  m_FunctionGroup;
    private String                  m_Function;
    private Long                    m_SequenceNumber;
    private Long                    m_ResultCode;
    private TimeDate                m_TimeStamp;
    private Amount                  m_Amount;
    private AmountDcc               m_AmountDcc;
    private Basket                  m_Basket;
    private AdditionalInfoList      m_AdditionalInfoList;
    private PrintData               m_PrintData;
    /**
     * Plain text taken from the element's text content, not a nested message object.
     */
    private String                  m_DccDisclaimer;
    private String                  m_Disclaimer;
    private AmountSaldo             m_AmountSaldo;
    private CardData                m_CardData;
    private TransactionInformation  m_TransactionInformation;
    private CustomerData            m_CustomerData;

    /**
     * Every field starts null apart from the FunctionGroup/Function pair set at the end. A new
     * response therefore serialises as a bare header until the caller sets amounts or other
     * children.
     */
    public Response_PreAuthorization() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountDcc = null;
        m_Basket = null;
        m_AdditionalInfoList = null;
        m_PrintData = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_AmountSaldo = null;
        m_CardData = null;
        m_TransactionInformation = null;
        m_CustomerData = null;
        setFunctionGroup("FinTransaction");
        setFunction("PreAuthorization");
    }

    /**
     * The two String disclaimers and the header fields are assigned directly, and the TimeDate
     * reference stays shared with the source. Each non-null nested object is rebuilt through its
     * own copy constructor, and a null one stays null.
     */
    public Response_PreAuthorization(Response_PreAuthorization value) {
        super(value);
        m_FunctionGroup = value.m_FunctionGroup;
        m_Function = value.m_Function;
        m_SequenceNumber = value.m_SequenceNumber;
        m_ResultCode = value.m_ResultCode;
        m_TimeStamp = value.m_TimeStamp;
        // The null check is needed because the copy constructors are called with the source value.
        m_Amount = value.m_Amount != null ? new Amount(value.m_Amount) : null;
        m_AmountDcc = value.m_AmountDcc != null ? new AmountDcc(value.m_AmountDcc) : null;
        m_Basket = value.m_Basket != null ? new Basket(value.m_Basket) : null;
        m_AdditionalInfoList = value.m_AdditionalInfoList != null ? new AdditionalInfoList(value.m_AdditionalInfoList) : null;
        m_PrintData = value.m_PrintData != null ? new PrintData(value.m_PrintData) : null;
        m_DccDisclaimer = value.m_DccDisclaimer;
        m_Disclaimer = value.m_Disclaimer;
        m_AmountSaldo = value.m_AmountSaldo != null ? new AmountSaldo(value.m_AmountSaldo) : null;
        m_CardData = value.m_CardData != null ? new CardData(value.m_CardData) : null;
        m_TransactionInformation = value.m_TransactionInformation != null ? new TransactionInformation(value.m_TransactionInformation) : null;
        m_CustomerData = value.m_CustomerData != null ? new CustomerData(value.m_CustomerData) : null;
    }

    /**
     * Absent attributes or children leave fields null, including FunctionGroup and Function, since
     * no default identity is set on this path.
     */
    public Response_PreAuthorization(XmlNode node) {
        if (xmlHasAttribute(node, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if (xmlHasAttribute(node, "Function")) {
            m_Function = xmlGetAttribute(node, "Function");
        }
        // Empty text becomes 0, not null: ResultCode="" yields 0 and ResultCode="5" yields 5.
        // Non-numeric text throws NumberFormatException out of the constructor.
        if (xmlHasAttribute(node, "SequenceNumber")) {
            m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : (long) 0;
        }
        if (xmlHasAttribute(node, "ResultCode")) {
            m_ResultCode = !xmlGetAttribute(node, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "ResultCode")) : (long) 0;
        }
        // Parsed with the same pattern toXmlNode formats with, so a round trip keeps the layout.
        if (xmlHasAttribute(node, "TimeStamp")) {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }
        // Each child is handed to its class's XmlNode constructor, so any parse failure in a
        // nested element propagates out of this constructor.
        if (xmlHasChild(node, "sixml:Amount")) {
            m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        }
        if (xmlHasChild(node, "sixml:AmountDcc")) {
            m_AmountDcc = new AmountDcc(xmlGetChild(node, "sixml:AmountDcc"));
        }
        if (xmlHasChild(node, "sixml:Basket")) {
            m_Basket = new Basket(xmlGetChild(node, "sixml:Basket"));
        }
        if (xmlHasChild(node, "sixml:AdditionalInfoList")) {
            m_AdditionalInfoList = new AdditionalInfoList(xmlGetChild(node, "sixml:AdditionalInfoList"));
        }
        if (xmlHasChild(node, "sixml:PrintData")) {
            m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
        }
        // Only the text of the element is kept; any attributes on it are not read.
        if (xmlHasChild(node, "sixml:DccDisclaimer")) {
            m_DccDisclaimer = xmlGetChild(node, "sixml:DccDisclaimer").getTextContent();
        }
        if (xmlHasChild(node, "sixml:Disclaimer")) {
            m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
        }
        if (xmlHasChild(node, "sixml:AmountSaldo")) {
            m_AmountSaldo = new AmountSaldo(xmlGetChild(node, "sixml:AmountSaldo"));
        }
        if (xmlHasChild(node, "sixml:CardData")) {
            m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
        }
        if (xmlHasChild(node, "sixml:TransactionInformation")) {
            m_TransactionInformation = new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
        }
        if (xmlHasChild(node, "sixml:CustomerData")) {
            m_CustomerData = new CustomerData(xmlGetChild(node, "sixml:CustomerData"));
        }
    }

    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String value) {
        m_FunctionGroup = value;
    }

    public String getFunction() {
        return m_Function;
    }

    public void setFunction(String value) {
        m_Function = value;
    }

    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long value) {
        m_SequenceNumber = value;
    }

    public Long getResultCode() {
        return m_ResultCode;
    }

    public void setResultCode(Long value) {
        m_ResultCode = value;
    }

    public TimeDate getTimeStamp() {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate value) {
        m_TimeStamp = value;
    }

    public Amount getAmount() {
        return m_Amount;
    }

    public void setAmount(Amount value) {
        m_Amount = value;
    }

    public AmountDcc getAmountDcc() {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc value) {
        m_AmountDcc = value;
    }

    public Basket getBasket() {
        return m_Basket;
    }

    public void setBasket(Basket value) {
        m_Basket = value;
    }

    public AdditionalInfoList getAdditionalInfoList() {
        return m_AdditionalInfoList;
    }

    public void setAdditionalInfoList(AdditionalInfoList value) {
        m_AdditionalInfoList = value;
    }

    public PrintData getPrintData() {
        return m_PrintData;
    }

    public void setPrintData(PrintData value) {
        m_PrintData = value;
    }

    public String getDccDisclaimer() {
        return m_DccDisclaimer;
    }

    public void setDccDisclaimer(String value) {
        m_DccDisclaimer = value;
    }

    public String getDisclaimer() {
        return m_Disclaimer;
    }

    public void setDisclaimer(String value) {
        m_Disclaimer = value;
    }

    public AmountSaldo getAmountSaldo() {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo value) {
        m_AmountSaldo = value;
    }

    public CardData getCardData() {
        return m_CardData;
    }

    public void setCardData(CardData value) {
        m_CardData = value;
    }

    public TransactionInformation getTransactionInformation() {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation value) {
        m_TransactionInformation = value;
    }

    public CustomerData getCustomerData() {
        return m_CustomerData;
    }

    public void setCustomerData(CustomerData value) {
        m_CustomerData = value;
    }

    /**
     * Output order is fixed by the sequence of checks below, not by the order in which fields were
     * set or parsed. A field set to null through its setter disappears from the XML.
     */
    public XmlNode toXmlNode() {
        XmlNode node = new XmlNode("sixml:Response");
        // The namespace declaration is written on every call, even when all other fields are null.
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
        // Nested objects are passed to xmlAddChild together with the element name, which becomes
        // the child's tag.
        if (m_Amount != null) {
            xmlAddChild(node, "sixml:Amount", m_Amount);
        }
        if (m_AmountDcc != null) {
            xmlAddChild(node, "sixml:AmountDcc", m_AmountDcc);
        }
        if (m_Basket != null) {
            xmlAddChild(node, "sixml:Basket", m_Basket);
        }
        if (m_AdditionalInfoList != null) {
            xmlAddChild(node, "sixml:AdditionalInfoList", m_AdditionalInfoList);
        }
        if (m_PrintData != null) {
            xmlAddChild(node, "sixml:PrintData", m_PrintData);
        }
        // The disclaimer strings go through the same xmlAddChild call as the nested objects. They
        // are emitted under the tag names the XmlNode constructor looks for, so parsed text comes
        // back out under the same elements.
        if (m_DccDisclaimer != null) {
            xmlAddChild(node, "sixml:DccDisclaimer", m_DccDisclaimer);
        }
        if (m_Disclaimer != null) {
            xmlAddChild(node, "sixml:Disclaimer", m_Disclaimer);
        }
        if (m_AmountSaldo != null) {
            xmlAddChild(node, "sixml:AmountSaldo", m_AmountSaldo);
        }
        if (m_CardData != null) {
            xmlAddChild(node, "sixml:CardData", m_CardData);
        }
        if (m_TransactionInformation != null) {
            xmlAddChild(node, "sixml:TransactionInformation", m_TransactionInformation);
        }
        if (m_CustomerData != null) {
            xmlAddChild(node, "sixml:CustomerData", m_CustomerData);
        }

        return node;
    }
}
