/*
 * Models a purchase-phone-ordered response and moves it between three forms. It can be built as an
 * empty instance with its function group and function names preset, as a copy of another instance,
 * or as a parsed XmlNode. toXmlNode writes it back out as XML. Every field is optional, and null
 * means absent: parsing sets only the fields whose attribute or child element is present, and
 * serialization emits only the non-null ones. Numbers and the timestamp are converted from text on
 * the way in and back to text on the way out, with one timestamp pattern for both directions.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchasePhoneOrdered extends SixmlMessage {
    /**
     * Function group and function are the two attributes that identify the message kind; the
     * SixmlMessage getters overridden below return them.
     */
    private String m_FunctionGroup;
    private String m_Function;
    /**
     * SequenceNumber and ResultCode are boxed, so null can mean the attribute was absent, distinct
     * from an explicit or empty value, which parses to 0.
     */
    private Long m_SequenceNumber;
    private Long m_ResultCode;
    private TimeDate m_TimeStamp;
    private TransactionInformation m_TransactionInformation;
    private Amount m_Amount;
    private AmountDue m_AmountDue;
    private AmountDcc m_AmountDcc;
    private AmountSaldo m_AmountSaldo;
    private String m_DccDisclaimer;
    private String m_Disclaimer;
    private CardData m_CardData;
    private PrintData m_PrintData;
    private CustomerData m_CustomerData;

    /**
     * Builds an empty response for outgoing use with only function group and function set, so
     * toXmlNode on a fresh instance yields a root with just those two attributes plus the
     * namespace declaration.
     */
    public Response_PurchasePhoneOrdered() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;
        
        // The presets are applied through the setters after all fields are nulled; the XML
        // constructor does not apply them.
        setFunctionGroup("FinTransaction");
        setFunction("PurchasePhoneOrdered");
    }

    /**
     * String and Long fields are shared by reference, and these types are immutable. The TimeDate
     * reference is also shared, so both instances point to the same TimeDate object. A null source
     * field stays null.
     */
    public Response_PurchasePhoneOrdered(Response_PurchasePhoneOrdered from) {
        super(from);
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;
        
        m_FunctionGroup = from.m_FunctionGroup;
        m_Function = from.m_Function;
        m_SequenceNumber = from.m_SequenceNumber;
        m_ResultCode = from.m_ResultCode;
        m_TimeStamp = from.m_TimeStamp;
        // Each non-null nested structure is rebuilt through its own copy constructor, so the two
        // responses do not hold the same nested instance.
        m_TransactionInformation = (from.m_TransactionInformation != null) ? new TransactionInformation(from.m_TransactionInformation) : null;
        m_Amount = (from.m_Amount != null) ? new Amount(from.m_Amount) : null;
        m_AmountDue = (from.m_AmountDue != null) ? new AmountDue(from.m_AmountDue) : null;
        m_AmountDcc = (from.m_AmountDcc != null) ? new AmountDcc(from.m_AmountDcc) : null;
        m_AmountSaldo = (from.m_AmountSaldo != null) ? new AmountSaldo(from.m_AmountSaldo) : null;
        m_DccDisclaimer = from.m_DccDisclaimer;
        m_Disclaimer = from.m_Disclaimer;
        m_CardData = (from.m_CardData != null) ? new CardData(from.m_CardData) : null;
        m_PrintData = (from.m_PrintData != null) ? new PrintData(from.m_PrintData) : null;
        m_CustomerData = (from.m_CustomerData != null) ? new CustomerData(from.m_CustomerData) : null;
    }

    /**
     * Parses a response element after the superclass no-arg constructor runs; no function group or
     * function defaults are set, so these come only from the element's attributes.
     */
    public Response_PurchasePhoneOrdered(final XmlNode from) {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;

        // Each attribute is read only when present; an absent one leaves its field null rather
        // than giving it a default.
        if (xmlHasAttribute(from, "FunctionGroup"))
        {
            m_FunctionGroup = xmlGetAttribute(from, "FunctionGroup");
        }

        if (xmlHasAttribute(from, "Function"))
        {
            m_Function = xmlGetAttribute(from, "Function");
        }

        if (xmlHasAttribute(from, "SequenceNumber"))
        {
            // An empty attribute becomes 0: SequenceNumber="" gives 0 and "17" gives 17. Text such
            // as "abc" makes Long.parseLong throw NumberFormatException, which aborts
            // construction.
            m_SequenceNumber = !xmlGetAttribute(from, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(from, "SequenceNumber")) : Long.parseLong("0");
        }

        if (xmlHasAttribute(from, "ResultCode"))
        {
            // Same rule as the sequence number, so after parsing an empty result code cannot be
            // told apart from an explicit "0".
            m_ResultCode = !xmlGetAttribute(from, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(from, "ResultCode")) : Long.parseLong("0");
        }

        if (xmlHasAttribute(from, "TimeStamp"))
        {
            // This pattern must match the one in toXmlNode for a parsed timestamp to be written
            // back in the same form.
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(from, "TimeStamp"));
        }

        // Child elements are looked up by their prefixed "sixml:" names and handed to the nested
        // type's XmlNode constructor, which parses the subtree.
        if (xmlHasChild(from, "sixml:TransactionInformation"))
        {
            m_TransactionInformation = new TransactionInformation(xmlGetChild(from, "sixml:TransactionInformation"));
        }

        if (xmlHasChild(from, "sixml:Amount"))
        {
            m_Amount = new Amount(xmlGetChild(from, "sixml:Amount"));
        }

        if (xmlHasChild(from, "sixml:AmountDue"))
        {
            m_AmountDue = new AmountDue(xmlGetChild(from, "sixml:AmountDue"));
        }

        if (xmlHasChild(from, "sixml:AmountDcc"))
        {
            m_AmountDcc = new AmountDcc(xmlGetChild(from, "sixml:AmountDcc"));
        }

        if (xmlHasChild(from, "sixml:AmountSaldo"))
        {
            m_AmountSaldo = new AmountSaldo(xmlGetChild(from, "sixml:AmountSaldo"));
        }

        if (xmlHasChild(from, "sixml:DccDisclaimer"))
        {
            // Both disclaimers are plain text children, taken as the element's text content
            // without conversion.
            m_DccDisclaimer = xmlGetChild(from, "sixml:DccDisclaimer").getTextContent();
        }

        if (xmlHasChild(from, "sixml:Disclaimer"))
        {
            m_Disclaimer = xmlGetChild(from, "sixml:Disclaimer").getTextContent();
        }

        if (xmlHasChild(from, "sixml:CardData"))
        {
            m_CardData = new CardData(xmlGetChild(from, "sixml:CardData"));
        }

        if (xmlHasChild(from, "sixml:PrintData"))
        {
            m_PrintData = new PrintData(xmlGetChild(from, "sixml:PrintData"));
        }

        if (xmlHasChild(from, "sixml:CustomerData"))
        {
            m_CustomerData = new CustomerData(xmlGetChild(from, "sixml:CustomerData"));
        }
    }

    /**
     * Overrides the SixmlMessage accessor, so code working with the base type sees this instance's
     * function group.
     */
    @Override
    public String getFunctionGroup(
            ) {
        return m_FunctionGroup;
    }

    /**
     * Replaces the preset; passing null drops the FunctionGroup attribute from toXmlNode output.
     */
    public void setFunctionGroup(String FunctionGroup) {
        m_FunctionGroup = FunctionGroup;
    }

    @Override
    public String getFunction(
            ) {
        return m_Function;
    }

    public void setFunction(String Function) {
        m_Function = Function;
    }

    @Override
    public Long getSequenceNumber(
            ) {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long SequenceNumber) {
        m_SequenceNumber = SequenceNumber;
    }

    @Override
    public Long getResultCode(
            ) {
        return m_ResultCode;
    }

    public void setResultCode(Long ResultCode) {
        m_ResultCode = ResultCode;
    }

    public TimeDate getTimeStamp(
            ) {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate TimeStamp) {
        m_TimeStamp = TimeStamp;
    }

    public TransactionInformation getTransactionInformation(
            ) {
        return m_TransactionInformation;
    }

    /**
     * Setters for nested objects store the given instance itself, so later changes made to that
     * object are seen by this response.
     */
    public void setTransactionInformation(TransactionInformation TransactionInformation) {
        m_TransactionInformation = TransactionInformation;
    }

    public Amount getAmount(
            ) {
        return m_Amount;
    }

    public void setAmount(Amount Amount) {
        m_Amount = Amount;
    }

    public AmountDue getAmountDue(
            ) {
        return m_AmountDue;
    }

    public void setAmountDue(AmountDue AmountDue) {
        m_AmountDue = AmountDue;
    }

    public AmountDcc getAmountDcc(
            ) {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc AmountDcc) {
        m_AmountDcc = AmountDcc;
    }

    public AmountSaldo getAmountSaldo(
            ) {
        return m_AmountSaldo;
    }

    public void setAmountSaldo(AmountSaldo AmountSaldo) {
        m_AmountSaldo = AmountSaldo;
    }

    public String getDccDisclaimer(
            ) {
        return m_DccDisclaimer;
    }

    public void setDccDisclaimer(String DccDisclaimer) {
        m_DccDisclaimer = DccDisclaimer;
    }

    public String getDisclaimer(
            ) {
        return m_Disclaimer;
    }

    public void setDisclaimer(String Disclaimer) {
        m_Disclaimer = Disclaimer;
    }

    public CardData getCardData(
            ) {
        return m_CardData;
    }

    public void setCardData(CardData CardData) {
        m_CardData = CardData;
    }

    public PrintData getPrintData(
            ) {
        return m_PrintData;
    }

    public void setPrintData(PrintData PrintData) {
        m_PrintData = PrintData;
    }

    public CustomerData getCustomerData(
            ) {
        return m_CustomerData;
    }

    public void setCustomerData(CustomerData CustomerData) {
        m_CustomerData = CustomerData;
    }

    /**
     * Builds a fresh "sixml:Response" element on each call, so the result reflects the field
     * values at call time.
     */
    @Override
    public XmlNode toXmlNode(
            ) {
        XmlNode r = new XmlNode("sixml:Response");
        // The namespace declaration is written as an ordinary attribute, so the sixml prefix on
        // the child names is bound in the output.
        xmlSetAttribute(r, "xmlns:sixml", "http://www.six-payment-services.com/");

        // Null fields are skipped entirely; no empty attribute or element is emitted for them.
        if (m_FunctionGroup != null)
            xmlSetAttribute(r, "FunctionGroup", m_FunctionGroup);

        if (m_Function != null)
            xmlSetAttribute(r, "Function", m_Function);

        if (m_SequenceNumber != null)
            xmlSetAttribute(r, "SequenceNumber", m_SequenceNumber.toString());

        if (m_ResultCode != null)
            xmlSetAttribute(r, "ResultCode", m_ResultCode.toString());

        // Formats with the same pattern that the XML constructor parses.
        if (m_TimeStamp != null)
            xmlSetAttribute(r, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));

        // Children are appended in this fixed order, whatever order they had when parsed.
        if (m_TransactionInformation != null)
            xmlAddChild(r, "sixml:TransactionInformation", m_TransactionInformation);

        if (m_Amount != null)
            xmlAddChild(r, "sixml:Amount", m_Amount);

        if (m_AmountDue != null)
            xmlAddChild(r, "sixml:AmountDue", m_AmountDue);

        if (m_AmountDcc != null)
            xmlAddChild(r, "sixml:AmountDcc", m_AmountDcc);

        if (m_AmountSaldo != null)
            xmlAddChild(r, "sixml:AmountSaldo", m_AmountSaldo);

        // Text fields are passed as strings, the counterpart of reading them via getTextContent in
        // the XML constructor.
        if (m_DccDisclaimer != null)
            xmlAddChild(r, "sixml:DccDisclaimer", m_DccDisclaimer);

        if (m_Disclaimer != null)
            xmlAddChild(r, "sixml:Disclaimer", m_Disclaimer);

        if (m_CardData != null)
            xmlAddChild(r, "sixml:CardData", m_CardData);

        if (m_PrintData != null)
            xmlAddChild(r, "sixml:PrintData", m_PrintData);

        if (m_CustomerData != null)
            xmlAddChild(r, "sixml:CustomerData", m_CustomerData);

        return r;
    }
}
