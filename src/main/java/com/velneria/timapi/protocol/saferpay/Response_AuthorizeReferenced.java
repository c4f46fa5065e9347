/*
 * Holds the reply to a referenced authorization and converts it to and from a JsonNode tree.
 * Header, transaction and payment means are required. Payer and Dcc are optional: they are read
 * only when jsonHasChild finds them and written only when non-null. Copying another instance
 * duplicates each nested part, so the copy shares none with the source.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Response_AuthorizeReferenced extends SaferpayMessage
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

  public Dcc getDcc()
  {
    return m_Dcc;
  }

  public void setDcc(Dcc dcc)
  {
    m_Dcc = dcc;
  }
  
  public Response_AuthorizeReferenced()
  {
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_Dcc = null;
  }

  /**
   * Each non-null part is rebuilt through its own copy constructor; nulls in the source carry over
   * unchanged.
   */
  public Response_AuthorizeReferenced(Response_AuthorizeReferenced t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_Dcc = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_Transaction = (t_Msg.m_Transaction != null)? new Transaction(t_Msg.m_Transaction) : null;
    m_PaymentMeans = (t_Msg.m_PaymentMeans != null)? new PaymentMeans(t_Msg.m_PaymentMeans) : null;
    m_Payer = (t_Msg.m_Payer != null)? new Payer(t_Msg.m_Payer) : null;
    m_Dcc = (t_Msg.m_Dcc != null)? new Dcc(t_Msg.m_Dcc) : null;
  }

  /**
   * Required children are read without checking for them, and optional ones default to null. So a
   * tree lacking Dcc yields getDcc() == null, and toJsonNode later omits the Dcc child.
   */
  public Response_AuthorizeReferenced(JsonNode t_Node)
  {
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
    m_Transaction = new Transaction(jsonGetChild(t_Node, "Transaction"));
    m_PaymentMeans = new PaymentMeans(jsonGetChild(t_Node, "PaymentMeans"));
    if (jsonHasChild(t_Node, "Payer"))
    {
      m_Payer = new Payer(jsonGetChild(t_Node, "Payer"));
    }
    if (jsonHasChild(t_Node, "Dcc"))
    {
      m_Dcc = new Dcc(jsonGetChild(t_Node, "Dcc"));
    }
  }

  @Override
  public JsonNode toJsonNode()
  {
    // Child order in the output is fixed: the required parts, then Payer, then Dcc when present.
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
    if (m_Dcc != null)
    {
      jsonAddChild(t_Node, "Dcc", m_Dcc);
    }
    return t_Node;
  }
  
  /**
   * Setters accept null for any field; for Payer and Dcc that simply drops the child from the next
   * toJsonNode output.
   */
  private ResponseHeader m_ResponseHeader;
  private Transaction m_Transaction;
  private PaymentMeans m_PaymentMeans;
  private Payer m_Payer;
  private Dcc m_Dcc;
}
