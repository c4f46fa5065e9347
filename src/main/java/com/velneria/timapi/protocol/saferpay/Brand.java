/*
 * Describes a payment brand by a required name and an optional payment method, converting both to
 * and from a Saferpay JSON node.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Brand extends SaferpayContainer {

    //
    // Fields
    //
    private String m_PaymentMethod = null;
    private String m_Name = null;

    //
    // Constructors
    //
    public Brand() {
    }

    public Brand(Brand obj) {
        super(obj);

        // Copy all fields
        m_PaymentMethod = obj.m_PaymentMethod;
        m_Name = obj.m_Name;
    }

    public Brand(JsonNode jsonNode) {
        // PaymentMethod is checked for presence first, while Name is read without a check, so the
        // node is expected to carry a Name child.
        if (jsonHasChild(jsonNode, "PaymentMethod")) m_PaymentMethod = (String) jsonGetChild(jsonNode, "PaymentMethod").getValue();
        m_Name = (String) jsonGetChild(jsonNode, "Name").getValue();
    }

    //
    // Getters and Setters
    //
    public String getPaymentMethod() {
        return m_PaymentMethod;
    }

    public void setPaymentMethod(String value) {
        m_PaymentMethod = value;
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String value) {
        m_Name = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Brand");

        // Add all fields
        if (m_PaymentMethod != null) jsonAddChild(jsonNode, "PaymentMethod", m_PaymentMethod);
        // Name is written even when null; only PaymentMethod is skipped when unset, which matches
        // how the JsonNode constructor reads them.
        jsonAddChild(jsonNode, "Name", m_Name);

        return jsonNode;
    }

}
