/*
 * Represents a cancel request made of a RequestHeader and a TransactionReference, both treated as
 * required. The JSON constructor parses each one from the child of the same name with no presence
 * check, and toJsonNode writes both under a root named "Request".
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_Cancel extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private TransactionReference m_TransactionReference = null;


    public Request_Cancel()
    {
    }
	

	public Request_Cancel(Request_Cancel instance)
	{
        super(instance);

        // Both nested containers are copied through their own copy constructors, and a null field
        // in the source stays null in the copy. As a result, the two requests never share a header
        // or reference object.
        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_TransactionReference = (instance.m_TransactionReference != null) ? new TransactionReference(instance.m_TransactionReference) : null;
	}


	public Request_Cancel(JsonNode json)
	{
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        m_TransactionReference = new TransactionReference(jsonGetChild(json, "TransactionReference"));
    }


    public RequestHeader getRequestHeader()
    {
        return m_RequestHeader;
    }


    public void setRequestHeader(RequestHeader value)
    {
        m_RequestHeader = value;
    }


    public TransactionReference getTransactionReference()
    {
        return m_TransactionReference;
    }


    public void setTransactionReference(TransactionReference value)
    {
        m_TransactionReference = value;
    }


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");
        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "TransactionReference", m_TransactionReference);
        return json;
    }
}
