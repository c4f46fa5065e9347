/*
 * Models the header carried by each request type here: four scalar values plus an optional nested
 * ClientInfo. A header can be built empty and filled by setters, copied from another header, or
 * parsed from a JsonNode. toJsonNode emits the same child names that the JSON constructor reads,
 * so parsing and serializing are symmetric. ClientInfo is the only child treated as optional in
 * both directions.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class RequestHeader extends SaferpayContainer
{
	private String m_SpecVersion = null;
	private String m_RequestId = null;
	private Long m_CustomerId = null;
	private Long m_RetryIndicator = null;
	private ClientInfo m_ClientInfo = null;
	

	public RequestHeader()
	{
	}
	

	public RequestHeader(RequestHeader instance)
	{
        super(instance);

        this.m_SpecVersion = instance.m_SpecVersion;
        this.m_RequestId = instance.m_RequestId;
        this.m_CustomerId = instance.m_CustomerId;
        this.m_RetryIndicator = instance.m_RetryIndicator;
        // ClientInfo is copied through its own copy constructor, so the new header does not share
        // that object with the source. The String and Long fields are immutable and are shared as
        // they are.
        this.m_ClientInfo = (instance.m_ClientInfo != null) ? new ClientInfo(instance.m_ClientInfo) : null;
	}


	public RequestHeader(JsonNode json)
	{
        m_SpecVersion = (String) jsonGetChild(json, "SpecVersion").getValue();
        m_RequestId = (String) jsonGetChild(json, "RequestId").getValue();
        // Both numeric children are cast to Long and unboxed. A value stored as another type
        // throws ClassCastException, and a null value throws NullPointerException.
        m_CustomerId = ((Long) jsonGetChild(json, "CustomerId").getValue()).longValue();
        m_RetryIndicator = ((Long) jsonGetChild(json, "RetryIndicator").getValue()).longValue();
        if (jsonHasChild(json, "ClientInfo"))
        	m_ClientInfo = new ClientInfo(jsonGetChild(json, "ClientInfo"));
    }


    public String getSpecVersion()
    {
        return m_SpecVersion;
    }

    
	public void setSpecVersion(String value)
	{
        m_SpecVersion = value;
    }

    
	public String getRequestId()
	{
        return m_RequestId;
    }

    
	public void setRequestId(String value)
	{
        m_RequestId = value;
    }

    
	public Long getCustomerId()
	{
        return m_CustomerId;
    }

    
	public void setCustomerId(Long value)
	{
        m_CustomerId = value;
    }

    
	public Long getRetryIndicator()
	{
        return m_RetryIndicator;
    }

    
	public void setRetryIndicator(Long value)
	{
        m_RetryIndicator = value;
    }

    
	public ClientInfo getClientInfo()
	{
        return m_ClientInfo;
    }

    
	public void setClientInfo(ClientInfo value)
	{
        m_ClientInfo = value;
    }

    
	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("RequestHeader");

        jsonAddChild(json, "SpecVersion", m_SpecVersion);
        jsonAddChild(json, "RequestId", m_RequestId);
        jsonAddChild(json, "CustomerId", m_CustomerId);
        jsonAddChild(json, "RetryIndicator", m_RetryIndicator);
        // Leaving the child out when it is unset mirrors the jsonHasChild check in the JSON
        // constructor, so a header without ClientInfo round-trips without one.
        if (m_ClientInfo != null)
            jsonAddChild(json, "ClientInfo", m_ClientInfo);
        return json;
    }
}
