/*
 * Holds the reply to a CollectPoints request and converts it between fields and a sixml:Response
 * XmlNode. It carries the header attributes shared with the other responses (function group,
 * function, sequence number, result code and time stamp). It also carries optional child elements:
 * transaction information, Amount, AmountSaldo, a disclaimer text, card data and print data. The
 * XmlNode constructor builds each nested object from its matching child element, and toXmlNode
 * adds these back as children after writing the attributes. The copy constructor duplicates nested
 * objects through their own copy constructors but shares the strings, numbers and time stamp.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Rückmeldung auf CollectPoints-Request.
 */
@SuppressWarnings("javadoc")
public class Response_CollectPoints extends SixmlMessage
{
  /**
   * The first five fields map to XML attributes and the rest to child elements; every field is
   * optional, and null means it is omitted from the XML.
   */
  private String m_FunctionGroup;
  private String m_Function;
  private Long m_SequenceNumber;
  private Long m_ResultCode;
  private TimeDate m_TimeStamp;
  private TransactionInformation m_TransactionInformation;
  private Amount m_Amount;
  private AmountSaldo m_AmountSaldo;
  private String m_Disclaimer;
  private CardData m_CardData;
  private PrintData m_PrintData;

  /**
   * Presets function group FinTransaction and function CollectPoints; every other field starts
   * null.
   */
  public Response_CollectPoints()
  {
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;
    m_TransactionInformation = null;
    m_Amount = null;
    m_AmountSaldo = null;
    m_Disclaimer = null;
    m_CardData = null;
    m_PrintData = null;

    setFunctionGroup("FinTransaction");
    setFunction("CollectPoints");
  }

  public Response_CollectPoints(Response_CollectPoints source)
  {
    super(source);
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;
    m_TransactionInformation = null;
    m_Amount = null;
    m_AmountSaldo = null;
    m_Disclaimer = null;
    m_CardData = null;
    m_PrintData = null;

    m_FunctionGroup = source.m_FunctionGroup;
    m_Function = source.m_Function;
    m_SequenceNumber = source.m_SequenceNumber;
    m_ResultCode = source.m_ResultCode;
    // The TimeDate is copied by reference, unlike the nested objects below.
    m_TimeStamp = source.m_TimeStamp;
    // Each non-null nested object is rebuilt through its type's copy constructor, so the copy
    // holds its own TransactionInformation, Amount, AmountSaldo, CardData and PrintData instances;
    // a null source field stays null.
    m_TransactionInformation = source.m_TransactionInformation != null ? new TransactionInformation(source.m_TransactionInformation) : null;
    m_Amount = source.m_Amount != null ? new Amount(source.m_Amount) : null;
    m_AmountSaldo = source.m_AmountSaldo != null ? new AmountSaldo(source.m_AmountSaldo) : null;
    m_Disclaimer = source.m_Disclaimer;
    m_CardData = source.m_CardData != null ? new CardData(source.m_CardData) : null;
    m_PrintData = source.m_PrintData != null ? new PrintData(source.m_PrintData) : null;
  }

  /**
   * Starts with every field null and fills a field only from an attribute or child that is
   * present; no FinTransaction or CollectPoints defaults are applied.
   */
  public Response_CollectPoints(XmlNode source)
  {
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;
    m_TransactionInformation = null;
    m_Amount = null;
    m_AmountSaldo = null;
    m_Disclaimer = null;
    m_CardData = null;
    m_PrintData = null;

    if (xmlHasAttribute(source, "FunctionGroup"))
    {
      m_FunctionGroup = xmlGetAttribute(source, "FunctionGroup");
    }
    if (xmlHasAttribute(source, "Function"))
    {
      m_Function = xmlGetAttribute(source, "Function");
    }
    if (xmlHasAttribute(source, "SequenceNumber"))
    {
      // Empty attribute text maps to 0, so SequenceNumber="" gives 0 and "15" gives 15;
      // non-numeric text throws NumberFormatException from Long.parseLong.
      m_SequenceNumber = xmlGetAttribute(source, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "SequenceNumber"));
    }
    if (xmlHasAttribute(source, "ResultCode"))
    {
      m_ResultCode = xmlGetAttribute(source, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "ResultCode"));
    }
    if (xmlHasAttribute(source, "TimeStamp"))
    {
      // The stamp is parsed with the pattern that toXmlNode formats with, so a value read here is
      // written back in the same layout.
      m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(source, "TimeStamp"));
    }
    // Each child element is handed to the matching type's XmlNode constructor, which does the
    // nested parsing.
    if (xmlHasChild(source, "sixml:TransactionInformation"))
    {
      m_TransactionInformation = new TransactionInformation(xmlGetChild(source, "sixml:TransactionInformation"));
    }
    if (xmlHasChild(source, "sixml:Amount"))
    {
      m_Amount = new Amount(xmlGetChild(source, "sixml:Amount"));
    }
    if (xmlHasChild(source, "sixml:AmountSaldo"))
    {
      m_AmountSaldo = new AmountSaldo(xmlGetChild(source, "sixml:AmountSaldo"));
    }
    if (xmlHasChild(source, "sixml:Disclaimer"))
    {
      // The disclaimer is plain text, taken from the child's text content rather than parsed into
      // an object.
      m_Disclaimer = xmlGetChild(source, "sixml:Disclaimer").getTextContent();
    }
    if (xmlHasChild(source, "sixml:CardData"))
    {
      m_CardData = new CardData(xmlGetChild(source, "sixml:CardData"));
    }
    if (xmlHasChild(source, "sixml:PrintData"))
    {
      m_PrintData = new PrintData(xmlGetChild(source, "sixml:PrintData"));
    }
  }

  @Override
  public String getFunctionGroup()
  {
    return m_FunctionGroup;
  }

  public void setFunctionGroup(String value)
  {
    m_FunctionGroup = value;
  }

  @Override
  public String getFunction()
  {
    return m_Function;
  }

  public void setFunction(String value)
  {
    m_Function = value;
  }

  @Override
  public Long getSequenceNumber()
  {
    return m_SequenceNumber;
  }

  public void setSequenceNumber(Long value)
  {
    m_SequenceNumber = value;
  }

  @Override
  public Long getResultCode()
  {
    return m_ResultCode;
  }

  public void setResultCode(Long value)
  {
    m_ResultCode = value;
  }

  public TimeDate getTimeStamp()
  {
    return m_TimeStamp;
  }

  public void setTimeStamp(TimeDate value)
  {
    m_TimeStamp = value;
  }

  public TransactionInformation getTransactionInformation()
  {
    return m_TransactionInformation;
  }

  public void setTransactionInformation(TransactionInformation value)
  {
    m_TransactionInformation = value;
  }

  public Amount getAmount()
  {
    return m_Amount;
  }

  public void setAmount(Amount value)
  {
    m_Amount = value;
  }

  public AmountSaldo getAmountSaldo()
  {
    return m_AmountSaldo;
  }

  public void setAmountSaldo(AmountSaldo value)
  {
    m_AmountSaldo = value;
  }

  public String getDisclaimer()
  {
    return m_Disclaimer;
  }

  public void setDisclaimer(String value)
  {
    m_Disclaimer = value;
  }

  public CardData getCardData()
  {
    return m_CardData;
  }

  public void setCardData(CardData value)
  {
    m_CardData = value;
  }

  public PrintData getPrintData()
  {
    return m_PrintData;
  }

  public void setPrintData(PrintData value)
  {
    m_PrintData = value;
  }

  @Override
  public XmlNode toXmlNode()
  {
    // Attributes are set first, and then child elements are added in a fixed order:
    // TransactionInformation, Amount, AmountSaldo, Disclaimer, CardData, PrintData.
    final XmlNode xmlResponse = new XmlNode("sixml:Response");
    xmlSetAttribute(xmlResponse, "xmlns:sixml", "http://www.six-payment-services.com/");
    if (m_FunctionGroup != null)
    {
      xmlSetAttribute(xmlResponse, "FunctionGroup", m_FunctionGroup);
    }
    if (m_Function != null)
    {
      xmlSetAttribute(xmlResponse, "Function", m_Function);
    }
    if (m_SequenceNumber != null)
    {
      xmlSetAttribute(xmlResponse, "SequenceNumber", m_SequenceNumber.toString());
    }
    if (m_ResultCode != null)
    {
      xmlSetAttribute(xmlResponse, "ResultCode", m_ResultCode.toString());
    }
    if (m_TimeStamp != null)
    {
      xmlSetAttribute(xmlResponse, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
    }
    // Null children are skipped, so an unset object produces no child element at all.
    if (m_TransactionInformation != null)
    {
      xmlAddChild(xmlResponse, "sixml:TransactionInformation", m_TransactionInformation);
    }
    if (m_Amount != null)
    {
      xmlAddChild(xmlResponse, "sixml:Amount", m_Amount);
    }
    if (m_AmountSaldo != null)
    {
      xmlAddChild(xmlResponse, "sixml:AmountSaldo", m_AmountSaldo);
    }
    if (m_Disclaimer != null)
    {
      // The disclaimer is passed as a string, the counterpart of the XmlNode constructor reading
      // it from the child's text content.
      xmlAddChild(xmlResponse, "sixml:Disclaimer", m_Disclaimer);
    }
    if (m_CardData != null)
    {
      xmlAddChild(xmlResponse, "sixml:CardData", m_CardData);
    }
    if (m_PrintData != null)
    {
      xmlAddChild(xmlResponse, "sixml:PrintData", m_PrintData);
    }
    return xmlResponse;
  }
}
