/*
 * Carries the settings for one card command as a mutable bean: the reader it targets, its order,
 * the command text, four resource ids and a list of accepted answers. Values are set through
 * setters after the empty constructor, or taken over from another request by the copy constructor.
 * The answer list has no setter and is filled through the list its getter returns.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.CardReader;
import com.velneria.timapi.constants.ResourceId;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
    private CardReader cardReader;
    private int order;
    private String cardCommand;
    private ResourceId positiveResource;
    private ResourceId negativeResource;
    private ResourceId executionResource;
    private ResourceId preResource;
    /**
     * Starts as an empty list, not null, so the getter and the copy constructor can use it without
     * a null check.
     */
    private List<String> positiveAnswers = new ArrayList<String>();

    public CommandRequest() {
    }

    /**
     * Copies the reader, command text and resource ids by reference, so they are shared with the
     * source. Only the answer list is duplicated, so answers added to the copy leave the source
     * unchanged. A null argument throws NullPointerException.
     */
    public CommandRequest(CommandRequest commandRequest){
        this.cardReader = commandRequest.cardReader;
        this.order = commandRequest.order;
        this.cardCommand = commandRequest.cardCommand;
        this.positiveResource = commandRequest.positiveResource;
        this.negativeResource = commandRequest.negativeResource;
        this.executionResource = commandRequest.executionResource;
        this.preResource = commandRequest.preResource;
        this.positiveAnswers = new ArrayList<String>(commandRequest.positiveAnswers);
    }

    public CardReader getCardReader() {
        return cardReader;
    }

    public void setCardReader(CardReader cardReader) {
        this.cardReader = cardReader;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCardCommand() {
        return cardCommand;
    }

    public void setCardCommand(String cardCommand) {
        this.cardCommand = cardCommand;
    }

    public ResourceId getPositiveResource() {
        return positiveResource;
    }

    public void setPositiveResource(ResourceId positiveResource) {
        this.positiveResource = positiveResource;
    }

    public ResourceId getNegativeResource() {
        return negativeResource;
    }

    public void setNegativeResource(ResourceId negativeResource) {
        this.negativeResource = negativeResource;
    }

    public ResourceId getExecutionResource() {
        return executionResource;
    }

    public void setExecutionResource(ResourceId executionResource) {
        this.executionResource = executionResource;
    }

    public ResourceId getPreResource() {
        return preResource;
    }

    public void setPreResource(ResourceId preResource) {
        this.preResource = preResource;
    }

    /**
     * Returns the live list, not a copy, so anything the caller adds becomes part of this request.
     */
    public List<String> getPositiveAnswers() {
        return positiveAnswers;
    }
}
