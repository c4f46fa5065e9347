/*
 * Holds the reply to a capture call and converts it to and from a JsonNode tree. Response header,
 * capture id and status are required, while the date and Invoice are optional. Optional parts are
 * parsed only when jsonHasChild finds them and written only when non-null, so an absent date stays
 * absent across a read and write. Dates use one text pattern for both parsing and formatting.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;
import com.velneria.timapi.protocol.TimeDate;

public class Response_Capture extends SaferpayMessage
{

  public ResponseHeader getResponseHeader()
  {
    return m_ResponseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader)
  {
    m_ResponseHeader = responseHeader;
  }

  public String getCaptureId()
  {
    return m_CaptureId;
  }

  public void setCaptureId(String captureId)
  {
    m_CaptureId = captureId;
  }

  public String getStatus()
  {
    return m_Status;
  }

  public void setStatus(String status)
  {
    m_Status = status;
  }

  public TimeDate getDate()
  {
    return m_Date;
  }

  public void setDate(TimeDate date)
  {
    m_Date = date;
  }

  public Invoice getInvoice()
  {
    return m_Invoice;
  }

  public void setInvoice(Invoice invoice)
  {
    m_Invoice = invoice;
  }
  
  public Response_Capture()
  {
    m_ResponseHeader = null;
    m_CaptureId = null;
    m_Status = null;
    m_Date = null;
    m_Invoice = null;
  }

  /**
   * ResponseHeader and Invoice are duplicated through their copy constructors; the strings and the
   * TimeDate are assigned by reference and so shared with the source.
   */
  public Response_Capture(Response_Capture t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_CaptureId = null;
    m_Status = null;
    m_Date = null;
    m_Invoice = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
    m_CaptureId = t_Msg.m_CaptureId;
    m_Status = t_Msg.m_Status;
    m_Date = t_Msg.m_Date;
    m_Invoice = (t_Msg.m_Invoice != null)? new Invoice(t_Msg.m_Invoice) : null;
  }

  public Response_Capture(JsonNode t_Node)
  {
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
    // Both casts require String values; a non-string CaptureId or Status throws
    // ClassCastException.
    m_CaptureId = (String)jsonGetChild(t_Node, "CaptureId").getValue();
    m_Status = (String)jsonGetChild(t_Node, "Status").getValue();
    // Unlike Response_Cancel, Date is optional here: a missing Date leaves m_Date null, and
    // toJsonNode then skips it instead of calling format on null.
    if (jsonHasChild(t_Node, "Date"))
    {
      m_Date = new TimeDate("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", ((String)jsonGetChild(t_Node, "Date").getValue()));
    }
    if (jsonHasChild(t_Node, "Invoice"))
    {
      m_Invoice = new Invoice(jsonGetChild(t_Node, "Invoice"));
    }
  }

  @Override
  public JsonNode toJsonNode()
  {
    JsonNode t_Node = new JsonNode("Response");
    // obligatory elements without key
    jsonAddChild(t_Node, "ResponseHeader", m_ResponseHeader);
    jsonAddChild(t_Node, "CaptureId", m_CaptureId);
    jsonAddChild(t_Node, "Status", m_Status);
    // optional elements
    if (m_Date != null)
    {
      jsonAddChild(t_Node, "Date", m_Date.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }
    if (m_Invoice != null)
    {
      jsonAddChild(t_Node, "Invoice", m_Invoice);
    }
    return t_Node;
  }
  
  private ResponseHeader m_ResponseHeader;
  private String m_CaptureId;
  private String m_Status;
  private TimeDate m_Date;
  private Invoice m_Invoice;
}
