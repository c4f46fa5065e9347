/*
 * Represents card details exchanged with Saferpay: a masked number, expiry year and expiry month
 * that are read and written unconditionally, plus an optional holder name and verification code.
 * The JsonNode constructor and toJsonNode treat the same three fields as required and the same two
 * as optional, and the copy constructor copies all five after calling the base copy constructor.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class Card extends SaferpayContainer {

    //
    // Fields
    //
    private String m_MaskedNumber = null;
    /**
     * Expiry year and month are boxed Longs, so they are null on a Card made with the no-argument
     * constructor.
     */
    private Long m_ExpYear = null;
    private Long m_ExpMonth = null;
    private String m_HolderName = null;
    private String m_VerificationCode = null;

    //
    // Constructors
    //
    public Card() {
    }

    public Card(Card obj) {
        super(obj);

        // Copy all fields
        m_MaskedNumber = obj.m_MaskedNumber;
        m_ExpYear = obj.m_ExpYear;
        m_ExpMonth = obj.m_ExpMonth;
        m_HolderName = obj.m_HolderName;
        m_VerificationCode = obj.m_VerificationCode;
    }

    public Card(JsonNode jsonNode) {
        m_MaskedNumber = (String) jsonGetChild(jsonNode, "MaskedNumber").getValue();
        // Both expiry values must arrive as Long for the cast to succeed; no range check is made,
        // so a month such as 13 is kept as read.
        m_ExpYear = ((Long) jsonGetChild(jsonNode, "ExpYear").getValue()).longValue();
        m_ExpMonth = ((Long) jsonGetChild(jsonNode, "ExpMonth").getValue()).longValue();
        if (jsonHasChild(jsonNode, "HolderName")) m_HolderName = (String) jsonGetChild(jsonNode, "HolderName").getValue();
        if (jsonHasChild(jsonNode, "VerificationCode")) m_VerificationCode = (String) jsonGetChild(jsonNode, "VerificationCode").getValue();
    }

    //
    // Getters and Setters
    //
    public String getMaskedNumber() {
        return m_MaskedNumber;
    }

    public void setMaskedNumber(String value) {
        m_MaskedNumber = value;
    }

    public Long getExpYear() {
        return m_ExpYear;
    }

    public void setExpYear(Long value) {
        m_ExpYear = value;
    }

    public Long getExpMonth() {
        return m_ExpMonth;
    }

    public void setExpMonth(Long value) {
        m_ExpMonth = value;
    }

    public String getHolderName() {
        return m_HolderName;
    }

    public void setHolderName(String value) {
        m_HolderName = value;
    }

    public String getVerificationCode() {
        return m_VerificationCode;
    }

    public void setVerificationCode(String value) {
        m_VerificationCode = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("Card");

        // Add all fields
        jsonAddChild(jsonNode, "MaskedNumber", m_MaskedNumber);
        // ExpYear and ExpMonth are added without a null check, so a default Card passes null
        // values here unless both setters were called.
        jsonAddChild(jsonNode, "ExpYear", m_ExpYear);
        jsonAddChild(jsonNode, "ExpMonth", m_ExpMonth);
        if (m_HolderName != null) jsonAddChild(jsonNode, "HolderName", m_HolderName);
        if (m_VerificationCode != null) jsonAddChild(jsonNode, "VerificationCode", m_VerificationCode);

        return jsonNode;
    }

}
