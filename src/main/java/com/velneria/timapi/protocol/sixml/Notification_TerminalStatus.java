/*
 * Models a terminal status notification carried as a "sixml:Notification" element, converting in
 * both directions between that element and a set of nullable fields. The no-argument constructor
 * presets the function group and function attributes. The XmlNode constructor leaves every field
 * null unless the matching attribute or child is present, so a parsed message reflects only what
 * the node carried. toXmlNode writes back only non-null fields, in a fixed order, so a null field
 * is left out rather than written empty. The copy constructor duplicates the nested
 * DisplayContent, CardData and FinalAmount objects through their own copy constructors and shares
 * the strings and Booleans, which are immutable.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_TerminalStatus extends SixmlMessage {
  /**
   * Null until set; unlike most fields, toXmlNode writes this one as an attribute of the root
   * element, not as a child element.
   */
  private String m_FunctionGroup = null;
  private String m_Function = null;
  private DisplayContent m_DisplayContent = null;
  private String m_CardReaderStatus = null;
  private String m_TransactionStatus = null;
  private String m_ConnectionStatus = null;
  private String m_ManagementStatus = null;
  private String m_SleepModeStatus = null;
  /**
   * Boolean fields have three states: null leaves the element out, and true and false travel as
   * "1" and "0".
   */
  private Boolean m_ReceiptInformation = null;
  private CardData m_CardData = null;
  private Boolean m_SwUpdateAvailable = null;
  private String m_TerminalId = null;
  private FinalAmount m_FinalAmount = null;

  /**
   * Only this constructor presets the two routing attributes; the other two take them from the
   * copied object or from the node.
   */
  public Notification_TerminalStatus() {
    setFunctionGroup("Status");
    setFunction("TerminalStatus");
  }

  public Notification_TerminalStatus(final Notification_TerminalStatus other) {
    super(other);
    this.m_FunctionGroup = other.m_FunctionGroup;
    this.m_Function = other.m_Function;
    // Nested containers are copied, so changes to the copy don't reach the source; a null stays
    // null.
    this.m_DisplayContent = other.m_DisplayContent != null ? new DisplayContent(other.m_DisplayContent) : null;
    this.m_CardReaderStatus = other.m_CardReaderStatus;
    this.m_TransactionStatus = other.m_TransactionStatus;
    this.m_ConnectionStatus = other.m_ConnectionStatus;
    this.m_ManagementStatus = other.m_ManagementStatus;
    this.m_SleepModeStatus = other.m_SleepModeStatus;
    this.m_ReceiptInformation = other.m_ReceiptInformation;
    this.m_CardData = other.m_CardData != null ? new CardData(other.m_CardData) : null;
    this.m_SwUpdateAvailable = other.m_SwUpdateAvailable;
    this.m_TerminalId = other.m_TerminalId;
    this.m_FinalAmount = other.m_FinalAmount != null ? new FinalAmount(other.m_FinalAmount) : null;
  }

  /**
   * Nothing is defaulted here: if an attribute or child is missing from the node, its field stays
   * null, including FunctionGroup and Function.
   */
  public Notification_TerminalStatus(final XmlNode node) {
    if (xmlHasAttribute(node, "FunctionGroup")) {
      this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
    }
    if (xmlHasAttribute(node, "Function")) {
      this.m_Function = xmlGetAttribute(node, "Function");
    }
    if (xmlHasChild(node, "sixml:DisplayContent")) {
      this.m_DisplayContent = new DisplayContent(xmlGetChild(node, "sixml:DisplayContent"));
    }
    if (xmlHasChild(node, "sixml:CardReaderStatus")) {
      // Text content is stored as it comes, with no trimming or validation.
      this.m_CardReaderStatus = xmlGetChild(node, "sixml:CardReaderStatus").getTextContent();
    }
    if (xmlHasChild(node, "sixml:TransactionStatus")) {
      this.m_TransactionStatus = xmlGetChild(node, "sixml:TransactionStatus").getTextContent();
    }
    if (xmlHasChild(node, "sixml:ConnectionStatus")) {
      this.m_ConnectionStatus = xmlGetChild(node, "sixml:ConnectionStatus").getTextContent();
    }
    if (xmlHasChild(node, "sixml:ManagementStatus")) {
      this.m_ManagementStatus = xmlGetChild(node, "sixml:ManagementStatus").getTextContent();
    }
    if (xmlHasChild(node, "sixml:SleepModeStatus")) {
      this.m_SleepModeStatus = xmlGetChild(node, "sixml:SleepModeStatus").getTextContent();
    }
    if (xmlHasChild(node, "sixml:ReceiptInformation")) {
      // Only the exact text "1" yields true; "0", "true" or an empty element all yield false, so a
      // round trip through toXmlNode turns any of them into "0".
      this.m_ReceiptInformation = xmlGetChild(node, "sixml:ReceiptInformation").getTextContent().equals("1");
    }
    if (xmlHasChild(node, "sixml:CardData")) {
      this.m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
    }
    if (xmlHasChild(node, "sixml:SwUpdateAvailable")) {
      this.m_SwUpdateAvailable = xmlGetChild(node, "sixml:SwUpdateAvailable").getTextContent().equals("1");
    }
    if (xmlHasChild(node, "sixml:TerminalId")) {
      this.m_TerminalId = xmlGetChild(node, "sixml:TerminalId").getTextContent();
    }
    if (xmlHasChild(node, "sixml:FinalAmount")) {
      this.m_FinalAmount = new FinalAmount(xmlGetChild(node, "sixml:FinalAmount"));
    }
  }

  /**
   * Overrides the SixmlMessage accessor and returns null if the parsed node lacked the attribute.
   */
  @Override
  public String getFunctionGroup() {
    return m_FunctionGroup;
  }

  public void setFunctionGroup(final String value) {
    m_FunctionGroup = value;
  }

  @Override
  public String getFunction() {
    return m_Function;
  }

  public void setFunction(final String value) {
    m_Function = value;
  }

  public DisplayContent getDisplayContent() {
    return m_DisplayContent;
  }

  public void setDisplayContent(final DisplayContent value) {
    m_DisplayContent = value;
  }

  public String getCardReaderStatus() {
    return m_CardReaderStatus;
  }

  public void setCardReaderStatus(final String value) {
    m_CardReaderStatus = value;
  }

  public String getTransactionStatus() {
    return m_TransactionStatus;
  }

  public void setTransactionStatus(final String value) {
    m_TransactionStatus = value;
  }

  public String getConnectionStatus() {
    return m_ConnectionStatus;
  }

  public void setConnectionStatus(final String value) {
    m_ConnectionStatus = value;
  }

  public String getManagementStatus() {
    return m_ManagementStatus;
  }

  public void setManagementStatus(final String value) {
    m_ManagementStatus = value;
  }

  public String getSleepModeStatus() {
    return m_SleepModeStatus;
  }

  public void setSleepModeStatus(final String value) {
    m_SleepModeStatus = value;
  }

  public Boolean getReceiptInformation() {
    return m_ReceiptInformation;
  }

  public void setReceiptInformation(final Boolean value) {
    m_ReceiptInformation = value;
  }

  public CardData getCardData() {
    return m_CardData;
  }

  public void setCardData(final CardData value) {
    m_CardData = value;
  }

  public Boolean getSwUpdateAvailable() {
    return m_SwUpdateAvailable;
  }

  public void setSwUpdateAvailable(final Boolean value) {
    m_SwUpdateAvailable = value;
  }

  public String getTerminalId() {
    return m_TerminalId;
  }

  public void setTerminalId(final String value) {
    m_TerminalId = value;
  }

  public FinalAmount getFinalAmount() {
    return m_FinalAmount;
  }

  public void setFinalAmount(final FinalAmount value) {
    m_FinalAmount = value;
  }

  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:Notification");
    // The namespace declaration is written every time, before any optional attribute, so the
    // sixml-prefixed names below are bound.
    xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
    if (m_FunctionGroup != null) {
      xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);
    }
    if (m_Function != null) {
      xmlSetAttribute(result, "Function", m_Function);
    }
    // Children are appended in this order; reordering these blocks changes the element order in
    // the output.
    if (m_DisplayContent != null) {
      xmlAddChild(result, "sixml:DisplayContent", m_DisplayContent);
    }
    if (m_CardReaderStatus != null) {
      xmlAddChild(result, "sixml:CardReaderStatus", m_CardReaderStatus);
    }
    if (m_TransactionStatus != null) {
      xmlAddChild(result, "sixml:TransactionStatus", m_TransactionStatus);
    }
    if (m_ConnectionStatus != null) {
      xmlAddChild(result, "sixml:ConnectionStatus", m_ConnectionStatus);
    }
    if (m_ManagementStatus != null) {
      xmlAddChild(result, "sixml:ManagementStatus", m_ManagementStatus);
    }
    if (m_SleepModeStatus != null) {
      xmlAddChild(result, "sixml:SleepModeStatus", m_SleepModeStatus);
    }
    if (m_ReceiptInformation != null) {
      // Maps true to "1" and false to "0", matching the parser, which treats only "1" as true.
      xmlAddChild(result, "sixml:ReceiptInformation", m_ReceiptInformation ? "1" : "0");
    }
    if (m_CardData != null) {
      xmlAddChild(result, "sixml:CardData", m_CardData);
    }
    if (m_SwUpdateAvailable != null) {
      xmlAddChild(result, "sixml:SwUpdateAvailable", m_SwUpdateAvailable ? "1" : "0");
    }
    if (m_TerminalId != null) {
      xmlAddChild(result, "sixml:TerminalId", m_TerminalId);
    }
    if (m_FinalAmount != null) {
      xmlAddChild(result, "sixml:FinalAmount", m_FinalAmount);
    }
    return result;
  }
}
