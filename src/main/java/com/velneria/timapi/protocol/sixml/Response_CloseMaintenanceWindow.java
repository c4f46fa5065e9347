/*
 * Holds the reply to a CloseMaintenanceWindow request as a SIXML message and converts it to and
 * from an XmlNode. A new instance comes preset with function group Admin and function
 * CloseMaintenanceWindow. An instance read from XML keeps only the attributes found there.
 * toXmlNode writes each non-null field as an attribute on a sixml:Response element, so feeding its
 * output to the XmlNode constructor restores the same field values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Rückmeldung auf CloseMaintenanceWindow-Request. Bestehenden Wartungsmodus wieder beenden.
 */
@SuppressWarnings("javadoc")
public class Response_CloseMaintenanceWindow extends SixmlMessage
{
  /**
   * Each field stays null until set, and a null field is left out of toXmlNode's output rather
   * than written as an empty attribute.
   */
  private String m_FunctionGroup;
  private String m_Function;
  private Long m_SequenceNumber;
  private Long m_ResultCode;
  private TimeDate m_TimeStamp;

  /**
   * Only the function group and function are preset here; sequence number, result code and time
   * stamp stay null until a setter fills them.
   */
  public Response_CloseMaintenanceWindow()
  {
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;

    setFunctionGroup("Admin");
    setFunction("CloseMaintenanceWindow");
  }

  public Response_CloseMaintenanceWindow(Response_CloseMaintenanceWindow source)
  {
    // The field references are copied, so the copy and the source share the same TimeDate
    // instance.
    super(source);
    m_FunctionGroup = source.m_FunctionGroup;
    m_Function = source.m_Function;
    m_SequenceNumber = source.m_SequenceNumber;
    m_ResultCode = source.m_ResultCode;
    m_TimeStamp = source.m_TimeStamp;
  }

  /**
   * Unlike the no-argument constructor, this one applies no Admin or CloseMaintenanceWindow
   * defaults, so an absent attribute leaves its field null.
   */
  public Response_CloseMaintenanceWindow(XmlNode source)
  {
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;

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
      // An empty attribute yields 0 instead of null, so SequenceNumber="" reads as 0 and "42" as
      // 42; text that is not a whole number makes Long.parseLong throw NumberFormatException.
      m_SequenceNumber = xmlGetAttribute(source, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "SequenceNumber"));
    }
    if (xmlHasAttribute(source, "ResultCode"))
    {
      m_ResultCode = xmlGetAttribute(source, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "ResultCode"));
    }
    if (xmlHasAttribute(source, "TimeStamp"))
    {
      // Parsing uses the same pattern that toXmlNode uses for formatting, which keeps reading and
      // writing consistent.
      m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(source, "TimeStamp"));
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

  @Override
  public XmlNode toXmlNode()
  {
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
    return xmlResponse;
  }
}
