/*
 * Wraps one PayerAmount container and converts it to and from a Saferpay JSON node, leaving the
 * amount's own fields to PayerAmount.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Dcc extends SaferpayContainer {

    //
    // Fields
    //
    private PayerAmount m_PayerAmount = null;

    //
    // Constructors
    //
    public Dcc() {
    }

    /**
     * Builds a new PayerAmount from the source's instead of sharing the reference, unlike
     * setPayerAmount, which stores the object passed in; a null amount stays null.
     */
    public Dcc(Dcc obj) {
        super(obj);

        // Copy all containers
        m_PayerAmount = obj.m_PayerAmount != null ? new PayerAmount(obj.m_PayerAmount) : null;
    }

    public Dcc(JsonNode jsonNode) {
        // The PayerAmount child is read without a presence check and passed to PayerAmount as a
        // node, which reads its contents.
        m_PayerAmount = new PayerAmount(jsonGetChild(jsonNode, "PayerAmount"));
    }

    //
    // Getters and Setters
    //
    public PayerAmount getPayerAmount() {
        return m_PayerAmount;
    }

    public void setPayerAmount(PayerAmount value) {
        m_PayerAmount = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Dcc");

        // Add all fields
        jsonAddChild(jsonNode, "PayerAmount", m_PayerAmount);

        return jsonNode;
    }

}
