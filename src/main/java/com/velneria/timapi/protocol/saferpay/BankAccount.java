/*
 * Carries bank account details for a Saferpay message: an IBAN that is read and written
 * unconditionally, plus a holder name, BIC and bank name that appear only when present. The
 * JsonNode constructor and toJsonNode handle the three optional keys the same way, so a node that
 * is read in and written out keeps the same set of children.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class BankAccount extends SaferpayContainer {

    //
    // Fields
    //
    private String m_Iban = null;
    private String m_HolderName = null;
    private String m_Bic = null;
    private String m_BankName = null;

    //
    // Constructors
    //
    public BankAccount() {
    }

    public BankAccount(BankAccount obj) {
        super(obj);

        // Copy all fields
        m_Iban = obj.m_Iban;
        m_HolderName = obj.m_HolderName;
        m_Bic = obj.m_Bic;
        m_BankName = obj.m_BankName;
    }

    public BankAccount(JsonNode jsonNode) {
        // Iban is the only child read without a presence check; the other three stay null when
        // their key is missing.
        m_Iban = (String) jsonGetChild(jsonNode, "Iban").getValue();
        if (jsonHasChild(jsonNode, "HolderName")) m_HolderName = (String) jsonGetChild(jsonNode, "HolderName").getValue();
        if (jsonHasChild(jsonNode, "Bic")) m_Bic = (String) jsonGetChild(jsonNode, "Bic").getValue();
        if (jsonHasChild(jsonNode, "BankName")) m_BankName = (String) jsonGetChild(jsonNode, "BankName").getValue();
    }

    //
    // Getters and Setters
    //
    public String getIban() {
        return m_Iban;
    }

    public void setIban(String value) {
        m_Iban = value;
    }

    public String getHolderName() {
        return m_HolderName;
    }

    public void setHolderName(String value) {
        m_HolderName = value;
    }

    public String getBic() {
        return m_Bic;
    }

    public void setBic(String value) {
        m_Bic = value;
    }

    public String getBankName() {
        return m_BankName;
    }

    public void setBankName(String value) {
        m_BankName = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("BankAccount");

        // Add all fields
        jsonAddChild(jsonNode, "Iban", m_Iban);
        // Optional fields are skipped when null, so an account built with only setIban serialises
        // to a node with a single Iban child.
        if (m_HolderName != null) jsonAddChild(jsonNode, "HolderName", m_HolderName);
        if (m_Bic != null) jsonAddChild(jsonNode, "Bic", m_Bic);
        if (m_BankName != null) jsonAddChild(jsonNode, "BankName", m_BankName);

        return jsonNode;
    }

}
