/*
 * Represents a money amount as two strings, a value and a currency code, both read unconditionally
 * and both written by toJsonNode. The value stays a string, so no numeric parsing or rounding
 * happens here.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Amount extends SaferpayContainer {

    //
    // Fields
    //
    private String m_Value = null;
    private String m_CurrencyCode = null;

    //
    // Constructors
    //
    public Amount() {
    }

    public Amount(Amount obj) {
        super(obj);

        // Copy all fields
        m_Value = obj.m_Value;
        m_CurrencyCode = obj.m_CurrencyCode;
    }

    public Amount(JsonNode jsonNode) {
        // Both children are read without jsonHasChild, so the node is expected to carry both Value
        // and CurrencyCode.
        m_Value = (String) jsonGetChild(jsonNode, "Value").getValue();
        m_CurrencyCode = (String) jsonGetChild(jsonNode, "CurrencyCode").getValue();
    }

    //
    // Getters and Setters
    //
    public String getValue() {
        return m_Value;
    }

    public void setValue(String value) {
        m_Value = value;
    }

    public String getCurrencyCode() {
        return m_CurrencyCode;
    }

    public void setCurrencyCode(String value) {
        m_CurrencyCode = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Amount");

        // Add all fields
        jsonAddChild(jsonNode, "Value", m_Value);
        // Neither field is checked for null here, so unset fields are still handed to
        // jsonAddChild.
        jsonAddChild(jsonNode, "CurrencyCode", m_CurrencyCode);

        return jsonNode;
    }

}
