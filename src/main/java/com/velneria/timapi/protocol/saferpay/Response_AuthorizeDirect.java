/*
 * Holds the reply to a direct authorization and converts it to and from a JsonNode tree. Header,
 * transaction and payment means are required and always read and written. Payer and
 * RegistrationResult are optional: they are parsed only when present and serialised only when
 * non-null. The copy constructor builds a separate instance by copying each nested part through
 * its own copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Response_AuthorizeDirect extends SaferpayMessage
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

  public Payer getPayer()
  {
    return m_Payer;
  }

  public void setPayer(Payer payer)
  {
    m_Payer = payer;
  }

  public RegistrationResult getRegistrationResult()
  {
    return m_RegistrationResult;
  }

  public void setRegistrationResult(RegistrationResult registrationResult)
  {
    m_RegistrationResult = registrationResult;
  }

  public Response_AuthorizeDirect()
  {
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_RegistrationResult = null;
  }

  /**
   * A null part in the source stays null in the copy; every other part is a fresh object, so
   * changing one message's Payer does not affect the other.
   */
  public Response_AuthorizeDirect(Response_AuthorizeDirect t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_RegistrationResult = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_Transaction = (t_Msg.m_Transaction != null)? new Transaction(t_Msg.m_Transaction) : null;
    m_PaymentMeans = (t_Msg.m_PaymentMeans != null)? new PaymentMeans(t_Msg.m_PaymentMeans) : null;
    m_Payer = (t_Msg.m_Payer != null)? new Payer(t_Msg.m_Payer) : null;
    m_RegistrationResult = (t_Msg.m_RegistrationResult != null)? new RegistrationResult(t_Msg.m_RegistrationResult) : null;
  }

  /**
   * Unlike the Response_Authorize parser, fields are not cleared first, but Java's default null
   * for object fields still leaves an absent Payer or RegistrationResult null. For example, a tree
   * with only the three required children gives getPayer() == null.
   */
  public Response_AuthorizeDirect(JsonNode t_Node)
  {
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
    m_Transaction = new Transaction(jsonGetChild(t_Node, "Transaction"));
    m_PaymentMeans = new PaymentMeans(jsonGetChild(t_Node, "PaymentMeans"));
    if (jsonHasChild(t_Node, "Payer"))
    {
      m_Payer = new Payer(jsonGetChild(t_Node, "Payer"));
    }
    if (jsonHasChild(t_Node, "RegistrationResult"))
    {
      m_RegistrationResult = new RegistrationResult(jsonGetChild(t_Node, "RegistrationResult"));
    }
  }

  @Override
  public JsonNode toJsonNode()
  {
    // Output mirrors the parser: a message read from a tree without RegistrationResult is written
    // back without it too.
    JsonNode t_Node = new JsonNode("Response");
    // obligatory elements without key
    jsonAddChild(t_Node, "ResponseHeader", m_ResponseHeader);
    jsonAddChild(t_Node, "Transaction", m_Transaction);
    jsonAddChild(t_Node, "PaymentMeans", m_PaymentMeans);
    // optional elements
    if (m_Payer != null)
    {
      jsonAddChild(t_Node, "Payer", m_Payer);
    }
    if (m_RegistrationResult != null)
    {
      jsonAddChild(t_Node, "RegistrationResult", m_RegistrationResult);
    }
    return t_Node;
  }
  
  private ResponseHeader m_ResponseHeader;
  private Transaction m_Transaction;
  private PaymentMeans m_PaymentMeans;
  private Payer m_Payer;
  private RegistrationResult m_RegistrationResult;
}
