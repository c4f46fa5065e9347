/*
 * Holds one optional whole-number delay in days and converts it to and from a Saferpay JSON node;
 * a null delay is left out of the output.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Billpay extends SaferpayContainer {

    //
    // Fields
    //
    private Long m_DelayInDays = null;

    //
    // Constructors
    //
    public Billpay() {
    }

    public Billpay(Billpay obj) {
        super(obj);

        // Copy all fields
        m_DelayInDays = obj.m_DelayInDays;
    }

    public Billpay(JsonNode jsonNode) {
        // The child value is cast to Long, so a number stored as another type fails with
        // ClassCastException; the unboxed long is boxed back into the field.
        if (jsonHasChild(jsonNode, "DelayInDays")) m_DelayInDays = ((Long) jsonGetChild(jsonNode, "DelayInDays").getValue()).longValue();
    }

    //
    // Getters and Setters
    //
    public Long getDelayInDays() {
        return m_DelayInDays;
    }

    public void setDelayInDays(Long value) {
        m_DelayInDays = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Billpay");

        // Add all fields
        if (m_DelayInDays != null) jsonAddChild(jsonNode, "DelayInDays", m_DelayInDays);

        return jsonNode;
    }

}
