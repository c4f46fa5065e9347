/*
 * Holds the reply to a transaction-acquire call as three nested objects (header, transaction,
 * payment means) and converts it to and from the protocol's JsonNode tree. An instance is built
 * either from a parsed JsonNode, which reads all three children, or by copying another instance.
 * toJsonNode writes the three parts back under a node named "Response".
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Response_AcquireTransaction extends SaferpayMessage
{

  public ResponseHeader getResponseHeader()
  {
    return m_ResponseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader)
  {
    m_ResponseHeader = responseHeader;
  }

  public Transaction getTransaction()
  {
    return m_Transaction;
  }

  public void setTransaction(Transaction transaction)
  {
    m_Transaction = transaction;
  }

  public PaymentMeans getPaymentMeans()
  {
    return m_PaymentMeans;
  }

  public void setPaymentMeans(PaymentMeans paymentMeans)
  {
    m_PaymentMeans = paymentMeans;
  }

  public Response_AcquireTransaction()
  {
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
  }

  /**
   * Each nested object is duplicated through its own copy constructor, so later edits to the copy
   * don't reach the source; a null field in the source stays null.
   */
  public Response_AcquireTransaction(Response_AcquireTransaction t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_Transaction = (t_Msg.m_Transaction != null)? new Transaction(t_Msg.m_Transaction) : null;
    m_PaymentMeans = (t_Msg.m_PaymentMeans != null)? new PaymentMeans(t_Msg.m_PaymentMeans) : null;
  }

  /**
   * All three children are read without a jsonHasChild check, so each one is treated as required
   * in the incoming tree.
   */
  public Response_AcquireTransaction(JsonNode t_Node)
  {
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
    m_Transaction = new Transaction(jsonGetChild(t_Node, "Transaction"));
    m_PaymentMeans = new PaymentMeans(jsonGetChild(t_Node, "PaymentMeans"));
  }

  @Override
  public JsonNode toJsonNode()
  {
    JsonNode t_Node = new JsonNode("Response");
    // obligatory elements without key
    jsonAddChild(t_Node, "ResponseHeader", m_ResponseHeader);
    jsonAddChild(t_Node, "Transaction", m_Transaction);
    jsonAddChild(t_Node, "PaymentMeans", m_PaymentMeans);
    return t_Node;
  }
  
  /**
   * None of these is checked for null before being handed to jsonAddChild in toJsonNode.
   */
  private ResponseHeader m_ResponseHeader;
  private Transaction m_Transaction;
  private PaymentMeans m_PaymentMeans;
}
