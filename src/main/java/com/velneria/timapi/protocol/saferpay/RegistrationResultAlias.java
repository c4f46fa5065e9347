/*
 * Holds an alias Id and Lifetime and converts them to and from a JsonNode. The JSON constructor
 * reads both children without presence checks, and toJsonNode writes both under a node named
 * "Alias", so parsing and serializing use the same two child names.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class RegistrationResultAlias extends SaferpayContainer
{
	private String m_Id = null;
	private Long m_Lifetime = null;
	

	public RegistrationResultAlias()
	{
	}
	

	public RegistrationResultAlias(RegistrationResultAlias instance)
	{
        super(instance);

        this.m_Id = instance.m_Id;
        this.m_Lifetime = instance.m_Lifetime;
	}


	public RegistrationResultAlias(JsonNode json)
	{
        m_Id = (String) jsonGetChild(json, "Id").getValue();
        // The value must already be a Long: another numeric type fails the cast, and a null value
        // throws NullPointerException when unboxed.
        m_Lifetime = ((Long) jsonGetChild(json, "Lifetime").getValue()).longValue();
    }


    public String getId()
    {
        return m_Id;
    }

    
	public void setId(String value)
	{
        m_Id = value;
    }

    
	public Long getLifetime()
	{
        return m_Lifetime;
    }

    
	public void setLifetime(Long value)
	{
        m_Lifetime = value;
    }

    
	@Override
	public JsonNode toJsonNode()
	{
        JsonNode json = new JsonNode("Alias");

        jsonAddChild(json, "Id", m_Id);
        jsonAddChild(json, "Lifetime", m_Lifetime);
        return json;
    }
}
