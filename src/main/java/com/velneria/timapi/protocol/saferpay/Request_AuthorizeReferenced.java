/*
 * Combines a RequestHeader, a terminal id, a Payment and a TransactionReference with an optional
 * SuppressDcc flag. The JSON constructor builds each nested container from the child of the same
 * name and reads the flag only if it is present. toJsonNode writes the four required children, and
 * the flag only when it is non-null, under a root named "Request". The copy constructor copies the
 * three nested containers through their own copy constructors.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_AuthorizeReferenced extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private Long m_TerminalId = null;
	private Payment m_Payment = null;
	private TransactionReference m_TransactionReference = null;
	/**
	 * Being a Boolean rather than a boolean lets null stand for an unset flag, which is distinct
	 * from false.
	 */
	private Boolean m_SuppressDcc = null;
	

	public Request_AuthorizeReferenced()
	{
	}
	

	public Request_AuthorizeReferenced(Request_AuthorizeReferenced instance)
	{
        super(instance);

        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_TerminalId = instance.m_TerminalId;
        this.m_Payment = (instance.m_Payment != null) ? new Payment(instance.m_Payment) : null;
        this.m_TransactionReference = (instance.m_TransactionReference != null) ? new TransactionReference(instance.m_TransactionReference) : null;
        this.m_SuppressDcc = instance.m_SuppressDcc;
	}


	public Request_AuthorizeReferenced(JsonNode json)
	{
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        m_TerminalId = ((Long) jsonGetChild(json, "TerminalId").getValue()).longValue();
        m_Payment = new Payment(jsonGetChild(json, "Payment"));
        m_TransactionReference = new TransactionReference(jsonGetChild(json, "TransactionReference"));
        if (jsonHasChild(json, "SuppressDcc"))
        	m_SuppressDcc = ((Boolean) jsonGetChild(json, "SuppressDcc").getValue()).booleanValue();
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


    public Payment getPayment()
    {
        return m_Payment;
    }


    public void setPayment(Payment value)
    {
        m_Payment = value;
    }


    public TransactionReference getTransactionReference()
    {
        return m_TransactionReference;
    }


    public void setTransactionReference(TransactionReference value)
    {
        m_TransactionReference = value;
    }


    public Boolean getSuppressDcc()
    {
        return m_SuppressDcc;
    }


    public void setSuppressDcc(Boolean value)
    {
        m_SuppressDcc = value;
    }


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");
        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "TerminalId", m_TerminalId);
        jsonAddChild(json, "Payment", m_Payment);
        jsonAddChild(json, "TransactionReference", m_TransactionReference);
        // Only a non-null flag is written. A request parsed without SuppressDcc serializes without
        // it, while one set to false keeps an explicit false.
        if (m_SuppressDcc != null)
            jsonAddChild(json, "SuppressDcc", m_SuppressDcc);
        return json;
    }
}
