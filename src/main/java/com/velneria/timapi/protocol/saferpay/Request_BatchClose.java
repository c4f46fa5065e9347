/*
 * Represents a batch-close request holding only a RequestHeader and a terminal id, both required.
 * The JSON constructor reads them without presence checks, and toJsonNode always writes both under
 * a root named "Request".
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_BatchClose extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private Long m_TerminalId = null;


	public Request_BatchClose()
	{
	}


	public Request_BatchClose(Request_BatchClose instance)
	{
        super(instance);

        // The header is copied, so the new request can change its header without affecting the
        // source. The Long terminal id is immutable and is shared.
        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_TerminalId = instance.m_TerminalId;
	}


	public Request_BatchClose(JsonNode json)
	{
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        m_TerminalId = ((Long) jsonGetChild(json, "TerminalId").getValue()).longValue();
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


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");

        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "TerminalId", m_TerminalId);

        return json;
    }
}
