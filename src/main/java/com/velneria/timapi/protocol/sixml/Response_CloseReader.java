/*
 * Models the reply to a CloseReader request and moves it between object form and an XmlNode. The
 * no-argument constructor presets function group Admin and function CloseReader. The XmlNode
 * constructor starts with every field null and fills only those whose attributes exist. toXmlNode
 * emits a sixml:Response element with a namespace declaration and one attribute for each non-null
 * field, which the XmlNode constructor can read back.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Rückmeldung auf CloseReader-Request.
 */
@SuppressWarnings("javadoc")
public class Response_CloseReader extends SixmlMessage
{
  private String m_FunctionGroup;
  private String m_Function;
  private Long m_SequenceNumber;
  private Long m_ResultCode;
  private TimeDate m_TimeStamp;

  public Response_CloseReader()
  {
    m_FunctionGroup = null;
    m_Function = null;
    m_SequenceNumber = null;
    m_ResultCode = null;
    m_TimeStamp = null;

    setFunctionGroup("Admin");
    setFunction("CloseReader");
  }

  /**
   * This is a shallow copy: the strings, the boxed numbers and the TimeDate reference are shared
   * with the source.
   */
  public Response_CloseReader(Response_CloseReader source)
  {
    super(source);
    m_FunctionGroup = source.m_FunctionGroup;
    m_Function = source.m_Function;
    m_SequenceNumber = source.m_SequenceNumber;
    m_ResultCode = source.m_ResultCode;
    m_TimeStamp = source.m_TimeStamp;
  }

  /**
   * Missing attributes leave their fields null, and the namespace attribute that toXmlNode writes
   * is not read back into any field.
   */
  public Response_CloseReader(XmlNode source)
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
      // There are three outcomes: an absent attribute keeps null, empty text gives 0, and digits
      // such as "7" give 7; non-numeric text makes Long.parseLong throw NumberFormatException.
      m_SequenceNumber = xmlGetAttribute(source, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "SequenceNumber"));
    }
    if (xmlHasAttribute(source, "ResultCode"))
    {
      // The same empty-to-0 rule applies, so an empty ResultCode cannot be told apart from an
      // explicit "0" after parsing.
      m_ResultCode = xmlGetAttribute(source, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(source, "ResultCode"));
    }
    if (xmlHasAttribute(source, "TimeStamp"))
    {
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
    // A response built by the no-argument constructor yields only the namespace, FunctionGroup and
    // Function attributes, because the other fields are still null.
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
