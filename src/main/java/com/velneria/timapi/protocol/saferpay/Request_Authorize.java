/*
 * Represents an authorize request built around a token string, with a RequestHeader and three
 * optional parts: Condition, VerificationCode and a nested RegisterAlias. The JSON constructor
 * requires the header and token and tests each optional child with jsonHasChild. toJsonNode adds
 * each optional child only when its field is non-null, so a parsed request serializes back to the
 * same set of children. The copy constructor copies the two nested containers and shares the
 * immutable strings.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

public class Request_Authorize extends SaferpayMessage
{
	private RequestHeader m_RequestHeader = null;
	private String m_Token = null;
	private String m_Condition = null;
	private String m_VerificationCode = null;
	private RegisterAlias m_RegisterAlias = null;
	

	public Request_Authorize()
	{
	}
	

	public Request_Authorize(Request_Authorize instance)
	{
        super(instance);

        // Because the nested containers are copied, changing the copy's header or alias through
        // their setters leaves the original request untouched.
        this.m_RequestHeader = (instance.m_RequestHeader != null) ? new RequestHeader(instance.m_RequestHeader) : null;
        this.m_Token = instance.m_Token;
        this.m_Condition = instance.m_Condition;
        this.m_VerificationCode = instance.m_VerificationCode;
        this.m_RegisterAlias = (instance.m_RegisterAlias != null) ? new RegisterAlias(instance.m_RegisterAlias) : null;
	}


	public Request_Authorize(JsonNode json)
	{
        // Header and token are read unconditionally, unlike the three optional children below,
        // which stay null when absent.
        m_RequestHeader = new RequestHeader(jsonGetChild(json, "RequestHeader"));
        m_Token = (String) jsonGetChild(json, "Token").getValue();
        if (jsonHasChild(json, "Condition"))
        	m_Condition = (String) jsonGetChild(json, "Condition").getValue();
        if (jsonHasChild(json, "VerificationCode"))
        	m_VerificationCode = (String) jsonGetChild(json, "VerificationCode").getValue();
        if (jsonHasChild(json, "RegisterAlias"))
        	m_RegisterAlias = new RegisterAlias(jsonGetChild(json, "RegisterAlias"));
    }


    public RequestHeader getRequestHeader()
    {
        return m_RequestHeader;
    }


    public void setRequestHeader(RequestHeader value)
    {
        m_RequestHeader = value;
    }


    public String getToken()
    {
        return m_Token;
    }


    public void setToken(String value)
    {
        m_Token = value;
    }


    public String getCondition()
    {
        return m_Condition;
    }


    public void setCondition(String value)
    {
        m_Condition = value;
    }


    public String getVerificationCode()
    {
        return m_VerificationCode;
    }


    public void setVerificationCode(String value)
    {
        m_VerificationCode = value;
    }


    public RegisterAlias getRegisterAlias()
    {
        return m_RegisterAlias;
    }


    public void setRegisterAlias(RegisterAlias value)
    {
        m_RegisterAlias = value;
    }


	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Request");

        jsonAddChild(json, "RequestHeader", m_RequestHeader);
        jsonAddChild(json, "Token", m_Token);
        // Each optional part is written only when set. For example, a request holding only a
        // header and a token yields a "Request" node with exactly those two children.
        if (m_Condition != null)
            jsonAddChild(json, "Condition", m_Condition);
        if (m_VerificationCode != null)
            jsonAddChild(json, "VerificationCode", m_VerificationCode);
        if (m_RegisterAlias != null)
            jsonAddChild(json, "RegisterAlias", m_RegisterAlias);

        return json;
    }
}
