/*
 * Holds one immutable result of a card command: its order, response type, the card's reply, uid
 * and atr, all fixed in the constructor and read only through getters.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.ResponseType;

public class CommandResponse {
    private final int order;
    private final ResponseType responseType;
    private final String cardResponse;
    private final String uid;
    private final String atr;

    /**
     * Stores each argument unchanged; nulls are accepted and later returned as null.
     */
    public CommandResponse(int order, ResponseType responseType, String cardResponse, String uid, String atr) {
        this.order = order;
        this.responseType = responseType;
        this.cardResponse = cardResponse;
        this.uid = uid;
        this.atr = atr;
    }

    public int getOrder() {
        return order;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public String getCardResponse() {
        return cardResponse;
    }

    public String getUid() {
        return uid;
    }

    public String getAtr() {
        return atr;
    }
}
