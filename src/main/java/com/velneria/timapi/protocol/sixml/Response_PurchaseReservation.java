/*
 * Holds a purchase-reservation response and converts it between an XmlNode tree and typed fields.
 * The no-argument constructor prepares an outgoing message with function group and function
 * preset. The copy constructor duplicates another instance with fresh nested objects. The XmlNode
 * constructor fills only what the element carries. toXmlNode reverses the parse and leaves out
 * every null field, so this class's fields that are absent on input stay absent on output.
 * Amounts, including a tip amount, transaction details, card data and print data travel as nested
 * types that parse and serialize their own subtrees.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchaseReservation extends SixmlMessage {
    private String m_FunctionGroup;
    private String m_Function;
    /**
     * Long wrappers let null stand for an absent attribute; an empty attribute is parsed to 0
     * instead.
     */
    private Long m_SequenceNumber;
    private Long m_ResultCode;
    /**
     * Parsed from text and written back to text with one shared pattern, "yyyyMMdd'T'HHmmssZ", in
     * both directions.
     */
    private TimeDate m_TimeStamp;
    private Amount m_Amount;
    private AmountDcc m_AmountDcc;
    private AmountTip m_AmountTip;
    private AmountDue m_AmountDue;
    private TransactionInformation m_TransactionInformation;
    private String m_DccDisclaimer;
    private String m_Disclaimer;
    private CardData m_CardData;
    private PrintData m_PrintData;

    /**
     * After nulling, the setters install the identifying names, so a new instance serializes with
     * FunctionGroup and Function attributes before anything else is set.
     */
    public Response_PurchaseReservation() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountDcc = null;
        m_AmountTip = null;
        m_AmountDue = null;
        m_TransactionInformation = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        setFunctionGroup("FinTransaction");
        setFunction("PurchaseReservation");
    }

    /**
     * Function names, numbers, timestamp and disclaimers are assigned by reference, so the
     * TimeDate object is shared with the source. Each non-null nested object is rebuilt with its
     * copy constructor, so the copy owns separate instances.
     */
    public Response_PurchaseReservation(Response_PurchaseReservation from) {
        super(from);
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountDcc = null;
        m_AmountTip = null;
        m_AmountDue = null;
        m_TransactionInformation = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_FunctionGroup = from.m_FunctionGroup;
        m_Function = from.m_Function;
        m_SequenceNumber = from.m_SequenceNumber;
        m_ResultCode = from.m_ResultCode;
        m_TimeStamp = from.m_TimeStamp;
        m_Amount = (from.m_Amount != null) ? new Amount(from.m_Amount) : null;
        m_AmountDcc = (from.m_AmountDcc != null) ? new AmountDcc(from.m_AmountDcc) : null;
        m_AmountTip = (from.m_AmountTip != null) ? new AmountTip(from.m_AmountTip) : null;
        m_AmountDue = (from.m_AmountDue != null) ? new AmountDue(from.m_AmountDue) : null;
        m_TransactionInformation = (from.m_TransactionInformation != null) ? new TransactionInformation(from.m_TransactionInformation) : null;
        m_DccDisclaimer = from.m_DccDisclaimer;
        m_Disclaimer = from.m_Disclaimer;
        m_CardData = (from.m_CardData != null) ? new CardData(from.m_CardData) : null;
        m_PrintData = (from.m_PrintData != null) ? new PrintData(from.m_PrintData) : null;
    }

    /**
     * Unlike the no-argument constructor, this one leaves function group and function null unless
     * the element has those attributes.
     */
    public Response_PurchaseReservation(final XmlNode from) {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_Amount = null;
        m_AmountDcc = null;
        m_AmountTip = null;
        m_AmountDue = null;
        m_TransactionInformation = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;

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
            // Empty text maps to 0: SequenceNumber="" gives 0, while "305" gives 305. Non-numeric
            // or out-of-range text makes Long.parseLong throw NumberFormatException, and the
            // half-built object is discarded.
            m_SequenceNumber = !xmlGetAttribute(from, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(from, "SequenceNumber")) : Long.parseLong("0");
        }

        if (xmlHasAttribute(from, "ResultCode"))
        {
            // An empty ResultCode also reads as 0, so after parsing it looks the same as an
            // explicit zero.
            m_ResultCode = !xmlGetAttribute(from, "ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(from, "ResultCode")) : Long.parseLong("0");
        }

        if (xmlHasAttribute(from, "TimeStamp"))
        {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(from, "TimeStamp"));
        }

        // Nested elements are found by their "sixml:"-prefixed names and parsed by the matching
        // type's XmlNode constructor; missing elements leave the field null.
        if (xmlHasChild(from, "sixml:Amount"))
        {
            m_Amount = new Amount(xmlGetChild(from, "sixml:Amount"));
        }

        if (xmlHasChild(from, "sixml:AmountDcc"))
        {
            m_AmountDcc = new AmountDcc(xmlGetChild(from, "sixml:AmountDcc"));
        }

        // The tip amount is read the same way as the other amounts, and only when the element is
        // present.
        if (xmlHasChild(from, "sixml:AmountTip"))
        {
            m_AmountTip = new AmountTip(xmlGetChild(from, "sixml:AmountTip"));
        }

        if (xmlHasChild(from, "sixml:AmountDue"))
        {
            m_AmountDue = new AmountDue(xmlGetChild(from, "sixml:AmountDue"));
        }

        if (xmlHasChild(from, "sixml:TransactionInformation"))
        {
            m_TransactionInformation = new TransactionInformation(xmlGetChild(from, "sixml:TransactionInformation"));
        }

        if (xmlHasChild(from, "sixml:DccDisclaimer"))
        {
            // Disclaimers are taken as raw text content, with no trimming or conversion here.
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
    }

    /**
     * Overrides the base-class accessor, so SixmlMessage-level code reads this instance's value.
     */
    @Override
    public String getFunctionGroup(
            ) {
        return m_FunctionGroup;
    }

    /**
     * Setting null removes the attribute from the next toXmlNode result.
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

    public Amount getAmount(
            ) {
        return m_Amount;
    }

    public void setAmount(Amount Amount) {
        m_Amount = Amount;
    }

    public AmountDcc getAmountDcc(
            ) {
        return m_AmountDcc;
    }

    public void setAmountDcc(AmountDcc AmountDcc) {
        m_AmountDcc = AmountDcc;
    }

    public AmountTip getAmountTip(
            ) {
        return m_AmountTip;
    }

    /**
     * Stores the passed object itself, not a copy, so later changes made to it through its own
     * methods are seen by this response.
     */
    public void setAmountTip(AmountTip AmountTip) {
        m_AmountTip = AmountTip;
    }

    public AmountDue getAmountDue(
            ) {
        return m_AmountDue;
    }

    public void setAmountDue(AmountDue AmountDue) {
        m_AmountDue = AmountDue;
    }

    public TransactionInformation getTransactionInformation(
            ) {
        return m_TransactionInformation;
    }

    public void setTransactionInformation(TransactionInformation TransactionInformation) {
        m_TransactionInformation = TransactionInformation;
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

    /**
     * Produces a new element on each call from the current field values.
     */
    @Override
    public XmlNode toXmlNode(
            ) {
        XmlNode r = new XmlNode("sixml:Response");
        // Declares the sixml prefix on the root so the prefixed child names resolve.
        xmlSetAttribute(r, "xmlns:sixml", "http://www.six-payment-services.com/");
        
        // Each field is written only when non-null, so an unset value produces neither an empty
        // attribute nor an empty element.
        if (m_FunctionGroup != null)
            xmlSetAttribute(r, "FunctionGroup", m_FunctionGroup);
        
        if (m_Function != null)
            xmlSetAttribute(r, "Function", m_Function);
        
        if (m_SequenceNumber != null)
            xmlSetAttribute(r, "SequenceNumber", m_SequenceNumber.toString());
        
        if (m_ResultCode != null)
            xmlSetAttribute(r, "ResultCode", m_ResultCode.toString());
        
        if (m_TimeStamp != null)
            xmlSetAttribute(r, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        
        // Children go out in a fixed order whatever order the input had: the amounts first, then
        // transaction information, disclaimers, card data and print data.
        if (m_Amount != null)
            xmlAddChild(r, "sixml:Amount", m_Amount);
        
        if (m_AmountDcc != null)
            xmlAddChild(r, "sixml:AmountDcc", m_AmountDcc);
        
        if (m_AmountTip != null)
            xmlAddChild(r, "sixml:AmountTip", m_AmountTip);
        
        if (m_AmountDue != null)
            xmlAddChild(r, "sixml:AmountDue", m_AmountDue);
        
        if (m_TransactionInformation != null)
            xmlAddChild(r, "sixml:TransactionInformation", m_TransactionInformation);
        
        // Disclaimer strings are added as text children, matching how the XML constructor reads
        // them with getTextContent.
        if (m_DccDisclaimer != null)
            xmlAddChild(r, "sixml:DccDisclaimer", m_DccDisclaimer);
        
        if (m_Disclaimer != null)
            xmlAddChild(r, "sixml:Disclaimer", m_Disclaimer);
        
        if (m_CardData != null)
            xmlAddChild(r, "sixml:CardData", m_CardData);
        
        if (m_PrintData != null)
            xmlAddChild(r, "sixml:PrintData", m_PrintData);

        return r;
    }
}
