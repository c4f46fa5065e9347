/*
 * Holds the reply to a batch close, which carries only a response header, and converts it to and
 * from a JsonNode tree whose root is named "Response".
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Response_BatchClose extends SaferpayMessage
{

  public ResponseHeader getResponseHeader()
  {
    return m_ResponseHeader;
  }

  public void setResponseHeader(ResponseHeader responseHeader)
  {
    m_ResponseHeader = responseHeader;
  }

  public Response_BatchClose()
  {
    m_ResponseHeader = null;
  }

  /**
   * The header is duplicated through its own copy constructor, or left null when the source has
   * none.
   */
  public Response_BatchClose(Response_BatchClose t_Msg)
  {
    super(t_Msg);
    // deep copy
    m_ResponseHeader = null;
    m_ResponseHeader = (t_Msg.m_ResponseHeader != null)? new ResponseHeader(t_Msg.m_ResponseHeader) : null;
  }

  public Response_BatchClose(JsonNode t_Node)
  {
    // ResponseHeader is read without a jsonHasChild check, so the tree must contain it.
    m_ResponseHeader = new ResponseHeader(jsonGetChild(t_Node, "ResponseHeader"));
  }

  @Override
  public JsonNode toJsonNode()
  {
    JsonNode t_Node = new JsonNode("Response");
    // obligatory elements without key
    jsonAddChild(t_Node, "ResponseHeader", m_ResponseHeader);
    return t_Node;
  }
  
  private ResponseHeader m_ResponseHeader;
}
