/*
 * Carries two optional descriptive strings, shop info and OS info, and converts them to and from a
 * Saferpay JSON node.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

public class ClientInfo extends SaferpayContainer {

    //
    // Fields
    //
    private String m_ShopInfo = null;
    private String m_OsInfo = null;

    //
    // Constructors
    //
    public ClientInfo() {
    }

    public ClientInfo(ClientInfo obj) {
        super(obj);

        // Copy all fields
        m_ShopInfo = obj.m_ShopInfo;
        m_OsInfo = obj.m_OsInfo;
    }

    public ClientInfo(JsonNode jsonNode) {
        // Each key is read only when present, so a node with neither key yields an object whose
        // fields both stay null.
        if (jsonHasChild(jsonNode, "ShopInfo")) m_ShopInfo = (String) jsonGetChild(jsonNode, "ShopInfo").getValue();
        if (jsonHasChild(jsonNode, "OsInfo")) m_OsInfo = (String) jsonGetChild(jsonNode, "OsInfo").getValue();
    }

    //
    // Getters and Setters
    //
    public String getShopInfo() {
        return m_ShopInfo;
    }

    public void setShopInfo(String value) {
        m_ShopInfo = value;
    }

    public String getOsInfo() {
        return m_OsInfo;
    }

    public void setOsInfo(String value) {
        m_OsInfo = value;
    }

    @Override
    public JsonNode toJsonNode() {
        JsonNode jsonNode = new JsonNode("ClientInfo");

        // Add all fields
        if (m_ShopInfo != null) jsonAddChild(jsonNode, "ShopInfo", m_ShopInfo);
        if (m_OsInfo != null) jsonAddChild(jsonNode, "OsInfo", m_OsInfo);

        return jsonNode;
    }

}
