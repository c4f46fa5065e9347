/*
 * Holds an alias made of a required Id and an optional verification code, and converts between a
 * Saferpay JSON node and these fields. The JsonNode constructor reads a node, toJsonNode writes
 * one back, and the copy constructor copies both fields after calling the base copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Alias extends SaferpayContainer {

    //
    // Fields
    //
    private String m_Id = null;
    private String m_VerificationCode = null;

    //
    // Constructors
    //
    public Alias() {
    }

    public Alias(Alias obj) {
        super(obj);

        // Copy all fields
        m_Id = obj.m_Id;
        m_VerificationCode = obj.m_VerificationCode;
    }

    public Alias(JsonNode jsonNode) {
        // Id is read without a jsonHasChild check, unlike VerificationCode, so the node given here
        // is expected to carry an Id child.
        m_Id = (String) jsonGetChild(jsonNode, "Id").getValue();
        if (jsonHasChild(jsonNode, "VerificationCode")) m_VerificationCode = (String) jsonGetChild(jsonNode, "VerificationCode").getValue();
    }

    //
    // Getters and Setters
    //
    public String getId() {
        return m_Id;
    }

    public void setId(String value) {
        m_Id = value;
    }

    public String getVerificationCode() {
        return m_VerificationCode;
    }

    public void setVerificationCode(String value) {
        m_VerificationCode = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Alias");

        // Add all fields
        jsonAddChild(jsonNode, "Id", m_Id);
        // Id is written even when null, while a null VerificationCode is left out, so reading this
        // node back leaves that field null again.
        if (m_VerificationCode != null) jsonAddChild(jsonNode, "VerificationCode", m_VerificationCode);

        return jsonNode;
    }

}
