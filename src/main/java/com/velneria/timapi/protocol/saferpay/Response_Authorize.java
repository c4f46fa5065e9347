/*
 * Holds the reply to an authorize call and converts it to and from a JsonNode tree. Three parts
 * are required (response header, transaction, payment means) and four are optional (Payer,
 * RegistrationResult, ThreeDs, Dcc). Parsing reads the required parts unconditionally and each
 * optional one only when jsonHasChild finds it, leaving it null otherwise. toJsonNode mirrors this
 * by writing optional parts only when non-null, so absent parts stay absent across a read and
 * write. Copying duplicates every nested part through its own copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Response_Authorize extends SaferpayMessage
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

  public ThreeDs getThreeDs()
  {
    return m_ThreeDs;
  }

  public void setThreeDs(ThreeDs threeDs)
  {
    m_ThreeDs = threeDs;
  }

  public Dcc getDcc()
  {
    return m_Dcc;
  }

  public void setDcc(Dcc dcc)
  {
    m_Dcc = dcc;
  }
  
  public Response_Authorize()
  {
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_RegistrationResult = null;
    m_ThreeDs = null;
    m_Dcc = null;
  }

  /**
   * Nulls in the source are kept as nulls; each non-null part becomes a new instance, so the two
   * messages share no nested objects.
   */
  public Response_Authorize(Response_Authorize t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_RegistrationResult = null;
    m_ThreeDs = null;
    m_Dcc = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_Transaction = (t_Msg.m_Transaction != null)? new Transaction(t_Msg.m_Transaction) : null;
    m_PaymentMeans = (t_Msg.m_PaymentMeans != null)? new PaymentMeans(t_Msg.m_PaymentMeans) : null;
    m_Payer = (t_Msg.m_Payer != null)? new Payer(t_Msg.m_Payer) : null;
    m_RegistrationResult = (t_Msg.m_RegistrationResult != null)? new RegistrationResult(t_Msg.m_RegistrationResult) : null;
    m_ThreeDs = (t_Msg.m_ThreeDs != null)? new ThreeDs(t_Msg.m_ThreeDs) : null;
    m_Dcc = (t_Msg.m_Dcc != null)? new Dcc(t_Msg.m_Dcc) : null;
  }

  /**
   * Every optional field starts at null and is replaced only when jsonHasChild reports the child.
   * For example, a tree with ResponseHeader, Transaction, PaymentMeans and Dcc yields a non-null
   * getDcc(), while getPayer(), getRegistrationResult() and getThreeDs() return null.
   */
  public Response_Authorize(JsonNode t_Node)
  {
    m_ResponseHeader = null;
    m_Transaction = null;
    m_PaymentMeans = null;
    m_Payer = null;
    m_RegistrationResult = null;
    m_ThreeDs = null;
    m_Dcc = null;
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
    if (jsonHasChild(t_Node, "ThreeDs"))
    {
      m_ThreeDs = new ThreeDs(jsonGetChild(t_Node, "ThreeDs"));
    }
    if (jsonHasChild(t_Node, "Dcc"))
    {
      m_Dcc = new Dcc(jsonGetChild(t_Node, "Dcc"));
    }
  }

  @Override
  public JsonNode toJsonNode()
  {
    // The root node is named "Response", as in every reply type here. Required parts are added
    // first, then the optional ones in the same order the JSON constructor checks them.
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
    if (m_ThreeDs != null)
    {
      jsonAddChild(t_Node, "ThreeDs", m_ThreeDs);
    }
    if (m_Dcc != null)
    {
      jsonAddChild(t_Node, "Dcc", m_Dcc);
    }
    return t_Node;
  }
  
  /**
   * Only the first three fields are written unconditionally; the other four may stay null and are
   * then left out of the output.
   */
  private ResponseHeader m_ResponseHeader;
  private Transaction m_Transaction;
  private PaymentMeans m_PaymentMeans;
  private Payer m_Payer;
  private RegistrationResult m_RegistrationResult;
  private ThreeDs m_ThreeDs;
  private Dcc m_Dcc;
}
