/*
 * Models the terminal status response: header values (function group and name, sequence number,
 * result code, timestamp) travel as XML attributes, while display content, status strings for card
 * reader, transaction, connection, management and sleep mode, two flags, card data and the
 * terminal ID travel as child elements. An instance is built empty with the
 * "Status"/"TerminalStatus" identifiers, copied from another instance, or read from a parsed node,
 * and toXmlNode writes it back as a sixml:Response element. Null means absent throughout: parsing
 * leaves missing parts null and serialization skips them.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_TerminalStatus extends SixmlMessage {
    private String m_FunctionGroup;

    @Override
    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String m_FunctionGroup) {
        this.m_FunctionGroup = m_FunctionGroup;
    }

    private String m_Function;

    @Override
    public String getFunction() {
        return m_Function;
    }

    public void setFunction(String m_Function) {
        this.m_Function = m_Function;
    }

    private Long m_SequenceNumber;

    @Override
    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long m_SequenceNumber) {
        this.m_SequenceNumber = m_SequenceNumber;
    }

    private Long m_ResultCode;

    @Override
    public Long getResultCode() {
        return m_ResultCode;
    }

    public void setResultCode(Long m_ResultCode) {
        this.m_ResultCode = m_ResultCode;
    }

    private TimeDate m_TimeStamp;

    public TimeDate getTimeStamp() {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate m_TimeStamp) {
        this.m_TimeStamp = m_TimeStamp;
    }

    /**
     * Nested display content, parsed from and written as its own sixml:DisplayContent child.
     */
    private DisplayContent m_DisplayContent;

    public DisplayContent getDisplayContent() {
        return m_DisplayContent;
    }

    public void setDisplayContent(DisplayContent m_DisplayContent) {
        this.m_DisplayContent = m_DisplayContent;
    }

    /**
     * Each status value is kept as the raw text of its child element, so whatever string is read
     * is stored and written back as is, with no mapping to a fixed set of values.
     */
    private String m_CardReaderStatus;

    public String getCardReaderStatus() {
        return m_CardReaderStatus;
    }

    public void setCardReaderStatus(String m_CardReaderStatus) {
        this.m_CardReaderStatus = m_CardReaderStatus;
    }

    private String m_TransactionStatus;

    public String getTransactionStatus() {
        return m_TransactionStatus;
    }

    public void setTransactionStatus(String m_TransactionStatus) {
        this.m_TransactionStatus = m_TransactionStatus;
    }

    private String m_ConnectionStatus;

    public String getConnectionStatus() {
        return m_ConnectionStatus;
    }

    public void setConnectionStatus(String m_ConnectionStatus) {
        this.m_ConnectionStatus = m_ConnectionStatus;
    }

    private String m_ManagementStatus;

    public String getManagementStatus() {
        return m_ManagementStatus;
    }

    public void setManagementStatus(String m_ManagementStatus) {
        this.m_ManagementStatus = m_ManagementStatus;
    }

    private String m_SleepModeStatus;

    public String getSleepModeStatus() {
        return m_SleepModeStatus;
    }

    public void setSleepModeStatus(String m_SleepModeStatus) {
        this.m_SleepModeStatus = m_SleepModeStatus;
    }

    /**
     * Three states: null when the child is absent, otherwise true only for the text "1".
     */
    private Boolean m_ReceiptInformation;

    public Boolean getReceiptInformation() {
        return m_ReceiptInformation;
    }

    public void setReceiptInformation(Boolean m_ReceiptInformation) {
        this.m_ReceiptInformation = m_ReceiptInformation;
    }

    private CardData m_CardData;

    public CardData getCardData() {
        return m_CardData;
    }

    public void setCardData(CardData m_CardData) {
        this.m_CardData = m_CardData;
    }

    /**
     * Same three states and the same "1"/"0" text encoding as m_ReceiptInformation.
     */
    private Boolean m_SwUpdateAvailable;

    public Boolean getSwUpdateAvailable() {
        return m_SwUpdateAvailable;
    }

    public void setSwUpdateAvailable(Boolean m_SwUpdateAvailable) {
        this.m_SwUpdateAvailable = m_SwUpdateAvailable;
    }

    private String m_TerminalId;

    public String getTerminalId() {
        return m_TerminalId;
    }

    public void setTerminalId(String m_TerminalId) {
        this.m_TerminalId = m_TerminalId;
    }

    /**
     * Only this constructor presets FunctionGroup "Status" and Function "TerminalStatus"; a node
     * parsed from XML without those attributes keeps them null.
     */
    public Response_TerminalStatus() {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_DisplayContent = null;
        m_CardReaderStatus = null;
        m_TransactionStatus = null;
        m_ConnectionStatus = null;
        m_ManagementStatus = null;
        m_SleepModeStatus = null;
        m_ReceiptInformation = null;
        m_CardData = null;
        m_SwUpdateAvailable = null;
        m_TerminalId = null;



        setFunctionGroup("Status");
        setFunction("TerminalStatus");

    }

    /**
     * Copies every field from other; the strings, Longs, Booleans and TimeDate are shared
     * references, while DisplayContent and CardData are rebuilt through their copy constructors so
     * the copy's nested objects are independent of the original's.
     */
    public Response_TerminalStatus(final Response_TerminalStatus other) {
        super(other);

        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_DisplayContent = null;
        m_CardReaderStatus = null;
        m_TransactionStatus = null;
        m_ConnectionStatus = null;
        m_ManagementStatus = null;
        m_SleepModeStatus = null;
        m_ReceiptInformation = null;
        m_CardData = null;
        m_SwUpdateAvailable = null;
        m_TerminalId = null;


        m_FunctionGroup = other.m_FunctionGroup;
        m_Function = other.m_Function;
        m_SequenceNumber = other.m_SequenceNumber;
        m_ResultCode = other.m_ResultCode;
        m_TimeStamp = other.m_TimeStamp;
        m_DisplayContent = ((other.m_DisplayContent != null)
            ? new DisplayContent(other.m_DisplayContent)
            : null);
        m_CardReaderStatus = other.m_CardReaderStatus;
        m_TransactionStatus = other.m_TransactionStatus;
        m_ConnectionStatus = other.m_ConnectionStatus;
        m_ManagementStatus = other.m_ManagementStatus;
        m_SleepModeStatus = other.m_SleepModeStatus;
        m_ReceiptInformation = other.m_ReceiptInformation;
        m_CardData = ((other.m_CardData != null)
            ? new CardData(other.m_CardData)
            : null);
        m_SwUpdateAvailable = other.m_SwUpdateAvailable;
        m_TerminalId = other.m_TerminalId;

    }

    /**
     * Header values come from attributes and everything else from child elements; each part
     * missing from nd stays null, and nothing is defaulted here.
     */
    public Response_TerminalStatus(final XmlNode nd) {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_DisplayContent = null;
        m_CardReaderStatus = null;
        m_TransactionStatus = null;
        m_ConnectionStatus = null;
        m_ManagementStatus = null;
        m_SleepModeStatus = null;
        m_ReceiptInformation = null;
        m_CardData = null;
        m_SwUpdateAvailable = null;
        m_TerminalId = null;


        if (xmlHasAttribute(nd, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(nd, "FunctionGroup");
        }
        if (xmlHasAttribute(nd, "Function")) {
            m_Function = xmlGetAttribute(nd, "Function");
        }
        // A present but empty attribute gives 0, e.g. ResultCode="" becomes 0 and ResultCode="7"
        // becomes 7; non-numeric text makes Long.parseLong throw NumberFormatException.
        if (xmlHasAttribute(nd, "SequenceNumber")) {
            m_SequenceNumber = !xmlGetAttribute(nd, "SequenceNumber").isEmpty()
                ? Long.parseLong(xmlGetAttribute(nd, "SequenceNumber"))
                : 0;
        }
        if (xmlHasAttribute(nd, "ResultCode")) {
            m_ResultCode = !xmlGetAttribute(nd, "ResultCode").isEmpty()
                ? Long.parseLong(xmlGetAttribute(nd, "ResultCode"))
                : 0;
        }
        // Parsed with the same pattern that toXmlNode writes, so timestamps round-trip through
        // this class.
        if (xmlHasAttribute(nd, "TimeStamp")) {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(nd, "TimeStamp"));
        }
        if (xmlHasChild(nd, "sixml:DisplayContent")) {
            m_DisplayContent = new DisplayContent(xmlGetChild(nd, "sixml:DisplayContent"));
        }
        // The element's text is stored without any conversion in this constructor.
        if (xmlHasChild(nd, "sixml:CardReaderStatus")) {
            m_CardReaderStatus = xmlGetChild(nd, "sixml:CardReaderStatus").getTextContent();
        }
        if (xmlHasChild(nd, "sixml:TransactionStatus")) {
            m_TransactionStatus = xmlGetChild(nd, "sixml:TransactionStatus").getTextContent();
        }
        if (xmlHasChild(nd, "sixml:ConnectionStatus")) {
            m_ConnectionStatus = xmlGetChild(nd, "sixml:ConnectionStatus").getTextContent();
        }
        if (xmlHasChild(nd, "sixml:ManagementStatus")) {
            m_ManagementStatus = xmlGetChild(nd, "sixml:ManagementStatus").getTextContent();
        }
        if (xmlHasChild(nd, "sixml:SleepModeStatus")) {
            m_SleepModeStatus = xmlGetChild(nd, "sixml:SleepModeStatus").getTextContent();
        }
        // Only the exact text "1" yields true; "0", an empty element or any other text such as
        // "true" yields false, so the flag is null only when the child is missing.
        if (xmlHasChild(nd, "sixml:ReceiptInformation")) {
            m_ReceiptInformation = xmlGetChild(nd, "sixml:ReceiptInformation").getTextContent().equals("1");
        }
        // CardData parses its own child node, the same way DisplayContent does above.
        if (xmlHasChild(nd, "sixml:CardData")) {
            m_CardData = new CardData(xmlGetChild(nd, "sixml:CardData"));
        }
        if (xmlHasChild(nd, "sixml:SwUpdateAvailable")) {
            m_SwUpdateAvailable = xmlGetChild(nd, "sixml:SwUpdateAvailable").getTextContent().equals("1");
        }
        if (xmlHasChild(nd, "sixml:TerminalId")) {
            m_TerminalId = xmlGetChild(nd, "sixml:TerminalId").getTextContent();
        }

    }

    /**
     * Writes the namespace declaration, then attributes, then children in field declaration order,
     * skipping every null field.
     */
    @Override
    public XmlNode toXmlNode() {
        XmlNode nd = new XmlNode("sixml:Response");
        xmlSetAttribute(nd, "xmlns:sixml", "http://www.six-payment-services.com/");

        if (m_FunctionGroup != null) {
            xmlSetAttribute(nd, "FunctionGroup", m_FunctionGroup);
        }
        if (m_Function != null) {
            xmlSetAttribute(nd, "Function", m_Function);
        }
        if (m_SequenceNumber != null) {
            xmlSetAttribute(nd, "SequenceNumber", m_SequenceNumber.toString());
        }
        if (m_ResultCode != null) {
            xmlSetAttribute(nd, "ResultCode", m_ResultCode.toString());
        }
        if (m_TimeStamp != null) {
            xmlSetAttribute(nd, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }
        if (m_DisplayContent != null) {
            xmlAddChild(nd, "sixml:DisplayContent", m_DisplayContent);
        }
        // Plain string fields become text-only child elements.
        if (m_CardReaderStatus != null) {
            xmlAddChild(nd, "sixml:CardReaderStatus", m_CardReaderStatus);
        }
        if (m_TransactionStatus != null) {
            xmlAddChild(nd, "sixml:TransactionStatus", m_TransactionStatus);
        }
        if (m_ConnectionStatus != null) {
            xmlAddChild(nd, "sixml:ConnectionStatus", m_ConnectionStatus);
        }
        if (m_ManagementStatus != null) {
            xmlAddChild(nd, "sixml:ManagementStatus", m_ManagementStatus);
        }
        if (m_SleepModeStatus != null) {
            xmlAddChild(nd, "sixml:SleepModeStatus", m_SleepModeStatus);
        }
        // Booleans are encoded as "1" or "0", the form the XML constructor maps back, so a set
        // flag survives a write and re-read.
        if (m_ReceiptInformation != null) {
            xmlAddChild(nd, "sixml:ReceiptInformation", m_ReceiptInformation.booleanValue() ? "1" : "0");
        }
        if (m_CardData != null) {
            xmlAddChild(nd, "sixml:CardData", m_CardData);
        }
        if (m_SwUpdateAvailable != null) {
            xmlAddChild(nd, "sixml:SwUpdateAvailable", m_SwUpdateAvailable.booleanValue() ? "1" : "0");
        }
        // Written last; output order follows the field order, not the order of the input document.
        if (m_TerminalId != null) {
            xmlAddChild(nd, "sixml:TerminalId", m_TerminalId);
        }
        return nd;
    }
}
