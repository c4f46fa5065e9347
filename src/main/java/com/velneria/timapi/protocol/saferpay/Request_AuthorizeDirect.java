/*
 * Models a direct authorize request that carries payment data inline: header, terminal id, Payment
 * and PaymentMeans, plus optional RegisterAlias and Payer. Parsing from a JsonNode builds each
 * nested container through its own JSON constructor. toJsonNode reverses this under a root named
 * "Request", writing the four required parts unconditionally and the two optional ones only when
 * non-null. The copy constructor gives the new request its own instance of every nested container
 * that is set.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_AuthorizeDirect extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private Long m_TerminalId = null;
	private Payment m_Payment = null;
	private PaymentMeans m_PaymentMeans = null;
	private RegisterAlias m_RegisterAlias = null;
	private Payer m_Payer = null;


	public Request_AuthorizeDirect()
	{
	}
	

	public Request_AuthorizeDirect(Request_AuthorizeDirect instance)
	{
        super(instance);

        // Each nested container is copied through its own copy constructor when present, and a
        // null source field stays null. Only TerminalId, an immutable Long, is shared.
        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_TerminalId = instance.m_TerminalId;
        this.m_Payment = (instance.m_Payment != null) ? new Payment(instance.m_Payment) : null;
        this.m_PaymentMeans = (instance.m_PaymentMeans != null) ? new PaymentMeans(instance.m_PaymentMeans) : null;
        this.m_RegisterAlias = (instance.m_RegisterAlias != null) ? new RegisterAlias(instance.m_RegisterAlias) : null;
        this.m_Payer = (instance.m_Payer != null) ? new Payer(instance.m_Payer) : null;
	}


	public Request_AuthorizeDirect(JsonNode json)
	{
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        // The terminal id must be stored as a Long. Otherwise the cast throws ClassCastException,
        // or unboxing a null value throws NullPointerException.
        m_TerminalId = ((Long) jsonGetChild(json, "TerminalId").getValue()).longValue();
        m_Payment = new Payment(jsonGetChild(json, "Payment"));
        m_PaymentMeans = new PaymentMeans(jsonGetChild(json, "PaymentMeans"));
        // RegisterAlias and Payer are the optional children. When they are absent their fields
        // stay null, and toJsonNode leaves them out again.
        if (jsonHasChild(json, "RegisterAlias"))
        	m_RegisterAlias = new RegisterAlias(jsonGetChild(json, "RegisterAlias"));
        if (jsonHasChild(json, "Payer"))
        	m_Payer = new Payer(jsonGetChild(json, "Payer"));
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


    public PaymentMeans getPaymentMeans()
    {
        return m_PaymentMeans;
    }


    public void setPaymentMeans(PaymentMeans value)
    {
        m_PaymentMeans = value;
    }


    public RegisterAlias getRegisterAlias()
    {
        return m_RegisterAlias;
    }


    public void setRegisterAlias(RegisterAlias value)
    {
        m_RegisterAlias = value;
    }


    public Payer getPayer()
    {
        return m_Payer;
    }


    public void setPayer(Payer value)
    {
        m_Payer = value;
    }


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");
        // Children are added in the same order the JSON constructor reads them: header, terminal
        // id, Payment, PaymentMeans, then the optional parts.
        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "TerminalId", m_TerminalId);
        jsonAddChild(json, "Payment", m_Payment);
        jsonAddChild(json, "PaymentMeans", m_PaymentMeans);
        if (m_RegisterAlias != null)
            jsonAddChild(json, "RegisterAlias", m_RegisterAlias);
        if (m_Payer != null)
            jsonAddChild(json, "Payer", m_Payer);
        return json;
    }
}
