/*
 * Models a request with FunctionGroup "NonFinTransaction" and Function "AdjustReservation" that
 * can carry an Amount, TransactionData and a MerchantOptionList as nested elements. The XmlNode
 * constructor builds each nested object from its matching child element, and toXmlNode hands each
 * non-null nested object back to xmlAddChild under the same element name. Copying creates new
 * nested instances, while the setters and getters hand over references to the stored objects.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_AdjustReservation extends SixmlMessage {
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    /**
     * Null means no Amount element; when present it is parsed and written as a child element, not
     * an attribute.
     */
    private Amount m_Amount;
    private TransactionData m_TransactionData;
    private MerchantOptionList m_MerchantOptionList;

    public Request_AdjustReservation() {
        this.m_FunctionGroup = null;
        this.m_Function = null;
        this.m_SequenceNumber = null;
        this.m_Amount = null;
        this.m_TransactionData = null;
        this.m_MerchantOptionList = null;

        this.setFunctionGroup("NonFinTransaction");
        this.setFunction("AdjustReservation");
    }

    public Request_AdjustReservation(Request_AdjustReservation original) {
        super(original);
        this.m_FunctionGroup = original.m_FunctionGroup;
        this.m_Function = original.m_Function;
        this.m_SequenceNumber = original.m_SequenceNumber;
        // Each nested object is rebuilt through its own copy constructor, so replacing or editing
        // the copy's top-level Amount, TransactionData or MerchantOptionList object leaves the
        // original's object untouched; null stays null.
        this.m_Amount = original.m_Amount != null ? new Amount(original.m_Amount) : null;
        this.m_TransactionData = original.m_TransactionData != null ? new TransactionData(original.m_TransactionData) : null;
        this.m_MerchantOptionList = original.m_MerchantOptionList != null ? new MerchantOptionList(original.m_MerchantOptionList) : null;
    }

    /**
     * Only the implicit superclass constructor runs here, and every field whose attribute or child
     * is absent keeps its default of null, including FunctionGroup and Function.
     */
    public Request_AdjustReservation(XmlNode node) {
        if(xmlHasAttribute(node, "FunctionGroup")) {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if(xmlHasAttribute(node, "Function")) {
            this.m_Function = xmlGetAttribute(node, "Function");
        }
        if(xmlHasAttribute(node, "SequenceNumber")) {
            this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        }
        // The child element itself is passed to the Amount constructor, so parsing that element's
        // contents is left to that class.
        if(xmlHasChild(node, "sixml:Amount")) {
            this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        }
        if(xmlHasChild(node, "sixml:TransactionData")) {
            this.m_TransactionData = new TransactionData(xmlGetChild(node, "sixml:TransactionData"));
        }
        if(xmlHasChild(node, "sixml:MerchantOptionList")) {
            this.m_MerchantOptionList = new MerchantOptionList(xmlGetChild(node, "sixml:MerchantOptionList"));
        }
    }

    @Override
    public String getFunctionGroup() {
        return this.m_FunctionGroup;
    }

    public void setFunctionGroup(String functionGroup) {
        this.m_FunctionGroup = functionGroup;
    }

    @Override
    public String getFunction() {
        return this.m_Function;
    }

    public void setFunction(String function) {
        this.m_Function = function;
    }

    @Override
    public Long getSequenceNumber() {
        return this.m_SequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.m_SequenceNumber = sequenceNumber;
    }

    public Amount getAmount() {
        return this.m_Amount;
    }

    /**
     * The reference is stored as given, so later changes made through the caller's Amount object
     * also show up in this request's output.
     */
    public void setAmount(Amount amount) {
        this.m_Amount = amount;
    }

    public TransactionData getTransactionData() {
        return this.m_TransactionData;
    }

    public void setTransactionData(TransactionData transactionData) {
        this.m_TransactionData = transactionData;
    }

    public MerchantOptionList getMerchantOptionList() {
        return this.m_MerchantOptionList;
    }

    public void setMerchantOptionList(MerchantOptionList merchantOptionList) {
        this.m_MerchantOptionList = merchantOptionList;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode nodeRequest = new XmlNode("sixml:Request");

        xmlSetAttribute(nodeRequest, "xmlns:sixml", "http://www.six-payment-services.com/");
        if (this.m_FunctionGroup != null) {
            xmlSetAttribute(nodeRequest, "FunctionGroup", this.m_FunctionGroup);
        }
        if (this.m_Function != null) {
            xmlSetAttribute(nodeRequest, "Function", this.m_Function);
        }
        if (this.m_SequenceNumber != null) {
            xmlSetAttribute(nodeRequest, "SequenceNumber", this.m_SequenceNumber.toString());
        }
        // The children are added in the order Amount, TransactionData, MerchantOptionList, the
        // same order in which the XmlNode constructor checks for them.
        if (this.m_Amount != null) {
            xmlAddChild(nodeRequest, "sixml:Amount", this.m_Amount);
        }
        if (this.m_TransactionData != null) {
            xmlAddChild(nodeRequest, "sixml:TransactionData", this.m_TransactionData);
        }
        if (this.m_MerchantOptionList != null) {
            xmlAddChild(nodeRequest, "sixml:MerchantOptionList", this.m_MerchantOptionList);
        }

        return nodeRequest;
    }
}
