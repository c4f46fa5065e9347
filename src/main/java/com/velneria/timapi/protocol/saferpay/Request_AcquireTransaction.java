/*
 * Represents an acquire-transaction request message: a RequestHeader, a terminal id, a
 * SixTransactionReference string and an optional order id. Instances come from setters, from a
 * copy of another request, or from a JsonNode, and toJsonNode writes them under a root named
 * "Request". The JSON constructor reads RequestHeader, TerminalId and SixTransactionReference
 * without checks, and toJsonNode always writes them. OrderId is read and written only when
 * present.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_AcquireTransaction extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private Long m_TerminalId = null;
	private String m_SixTransactionReference = null;
	private String m_OrderId = null;


	public Request_AcquireTransaction()
	{
	}
	

	public Request_AcquireTransaction(Request_AcquireTransaction instance)
	{
        super(instance);

        // The header is copied through RequestHeader's copy constructor, which in turn copies its
        // ClientInfo, so the two requests share no nested header objects.
        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_TerminalId = instance.m_TerminalId;
        this.m_SixTransactionReference = instance.m_SixTransactionReference;
        this.m_OrderId = instance.m_OrderId;
	}


	public Request_AcquireTransaction(JsonNode json)
	{
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        m_TerminalId = ((Long) jsonGetChild(json, "TerminalId").getValue()).longValue();
        m_SixTransactionReference = (String) jsonGetChild(json, "SixTransactionReference").getValue();
        // An absent OrderId leaves the field null. toJsonNode then skips it, which keeps the round
        // trip symmetric.
        if (jsonHasChild(json, "OrderId"))
        	m_OrderId = (String) jsonGetChild(json, "OrderId").getValue();
    }


    public RequestHeader getRequestHeader()
    {
        return m_RequestHeader;
    }


    public void setRequestHeader(RequestHeader value)
    {
        m_RequestHeader = value;
    }


    public Long getTerminalId()
    {
        return m_TerminalId;
    }


    public void setTerminalId(Long value)
    {
        m_TerminalId = value;
    }


    public String getSixTransactionReference()
    {
        return m_SixTransactionReference;
    }


    public void setSixTransactionReference(String value)
    {
        m_SixTransactionReference = value;
    }


    public String getOrderId()
    {
        return m_OrderId;
    }


    public void setOrderId(String value)
    {
        m_OrderId = value;
    }


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");

        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "TerminalId", m_TerminalId);
        jsonAddChild(json, "SixTransactionReference", m_SixTransactionReference);
        if (m_OrderId != null)
            jsonAddChild(json, "OrderId", m_OrderId);

        return json;
    }
}
