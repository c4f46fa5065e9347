/*
 * Holds the reply to a cancel call (a response header, the transaction id, an optional order id
 * and a timestamp) and converts it to and from a JsonNode tree. The timestamp is parsed and
 * formatted with one shared pattern, so a value read from a tree is written out in the same form.
 * OrderId is the only optional element; the rest are read without a presence check.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;
import com.velneria.timapi.protocol.TimeDate;

public class Response_Cancel extends SaferpayMessage
{

  public ResponseHeader getResponseHeader()
  {
    return m_ResponseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader)
  {
    m_ResponseHeader = responseHeader;
  }

  public String getTransactionId()
  {
    return m_TransactionId;
  }

  public void setTransactionId(String transactionId)
  {
    m_TransactionId = transactionId;
  }

  public String getOrderId()
  {
    return m_OrderId;
  }

  public void setOrderId(String orderId)
  {
    m_OrderId = orderId;
  }

  public TimeDate getDate()
  {
    return m_Date;
  }

  public void setDate(TimeDate date)
  {
    m_Date = date;
  }
  
  public Response_Cancel()
  {
    m_ResponseHeader = null;
    m_TransactionId = null;
    m_OrderId = null;
    m_Date = null;
  }

  /**
   * The header is duplicated; the two strings and the TimeDate are assigned by reference, so both
   * messages point at the same TimeDate object.
   */
  public Response_Cancel(Response_Cancel t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_TransactionId = null;
    m_OrderId = null;
    m_Date = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_TransactionId = t_Msg.m_TransactionId;
    m_OrderId = t_Msg.m_OrderId;
    m_Date = t_Msg.m_Date;
  }

  public Response_Cancel(JsonNode t_Node)
  {
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
    // The cast requires the TransactionId value to be a String; any other type throws
    // ClassCastException.
    m_TransactionId = (String)jsonGetChild(t_Node, "TransactionId").getValue();
    if (jsonHasChild(t_Node, "OrderId"))
    {
      m_OrderId = (String)jsonGetChild(t_Node, "OrderId").getValue();
    }
    m_Date = new TimeDate("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", ((String)jsonGetChild(t_Node, "Date").getValue()));
  }

  @Override
  public JsonNode toJsonNode()
  {
    JsonNode t_Node = new JsonNode("Response");
    // obligatory elements without key
    jsonAddChild(t_Node, "ResponseHeader", m_ResponseHeader);
    jsonAddChild(t_Node, "TransactionId", m_TransactionId);
    // optional elements
    if (m_OrderId != null)
    {
      jsonAddChild(t_Node, "OrderId", m_OrderId);
    }
    // m_Date must be non-null here because format is called on it directly, so a
    // default-constructed message needs setDate before serialising.
    jsonAddChild(t_Node, "Date", m_Date.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    return t_Node;
  }
  
  private ResponseHeader m_ResponseHeader;
  private String m_TransactionId;
  private String m_OrderId;
  private TimeDate m_Date;
}
