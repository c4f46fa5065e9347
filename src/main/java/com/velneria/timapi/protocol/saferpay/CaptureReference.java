/*
 * Holds a reference to a capture by transaction id and order id, both optional, and converts them
 * to and from a Saferpay JSON node.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class CaptureReference extends SaferpayContainer {

    //
    // Fields
    //
    private String m_TransactionId = null;
    private String m_OrderId = null;

    //
    // Constructors
    //
    public CaptureReference() {
    }

    public CaptureReference(CaptureReference obj) {
        super(obj);

        // Copy all fields
        m_TransactionId = obj.m_TransactionId;
        m_OrderId = obj.m_OrderId;
    }

    /**
     * Either key may be missing, and nothing here requires at least one of them, so an empty node
     * yields an object with both fields null.
     */
    public CaptureReference(JsonNode jsonNode) {
        if (jsonHasChild(jsonNode, "TransactionId")) m_TransactionId = (String) jsonGetChild(jsonNode, "TransactionId").getValue();
        if (jsonHasChild(jsonNode, "OrderId")) m_OrderId = (String) jsonGetChild(jsonNode, "OrderId").getValue();
    }

    //
    // Getters and Setters
    //
    public String getTransactionId() {
        return m_TransactionId;
    }

    public void setTransactionId(String value) {
        m_TransactionId = value;
    }

    public String getOrderId() {
        return m_OrderId;
    }

    public void setOrderId(String value) {
        m_OrderId = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("CaptureReference");

        // Add all fields
        if (m_TransactionId != null) jsonAddChild(jsonNode, "TransactionId", m_TransactionId);
        if (m_OrderId != null) jsonAddChild(jsonNode, "OrderId", m_OrderId);

        return jsonNode;
    }

}
