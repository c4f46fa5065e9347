/*
 * Models a financial request with FunctionGroup "FinTransaction" and Function "AuthorizeCredit"
 * that can carry an Amount, a Language text, TransactionData and a MerchantOptionList as child
 * elements. The XmlNode constructor reads attributes and then each child it finds, delegating
 * nested children to the constructors of their own classes, and toXmlNode writes the same
 * attributes and children back for each non-null field. The copy constructor rebuilds the nested
 * objects, while plain String and Long fields are shared.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_AuthorizeCredit extends SixmlMessage {
    private String m_FunctionGroup;
    private String m_Function;
    private Long m_SequenceNumber;
    private Amount m_Amount;
    /**
     * Plain text with no format check in this class; a null value omits the Language element from
     * the output.
     */
    private String m_Language;
    private TransactionData m_TransactionData;
    private MerchantOptionList m_MerchantOptionList;

    public Request_AuthorizeCredit() {
        this.m_FunctionGroup = null;
        this.m_Function = null;
        this.m_SequenceNumber = null;
        this.m_Amount = null;
        this.m_Language = null;
        this.m_TransactionData = null;
        this.m_MerchantOptionList = null;

        this.setFunctionGroup("FinTransaction");
        this.setFunction("AuthorizeCredit");
    }

    public Request_AuthorizeCredit(Request_AuthorizeCredit original) {
        super(original);
        this.m_FunctionGroup = original.m_FunctionGroup;
        this.m_Function = original.m_Function;
        this.m_SequenceNumber = original.m_SequenceNumber;
        this.m_Amount = original.m_Amount != null ? new Amount(original.m_Amount) : null;
        // A String is immutable, so sharing it with the original is enough, unlike the nested
        // objects around it.
        this.m_Language = original.m_Language;
        this.m_TransactionData = original.m_TransactionData != null ? new TransactionData(original.m_TransactionData) : null;
        this.m_MerchantOptionList = original.m_MerchantOptionList != null ? new MerchantOptionList(original.m_MerchantOptionList) : null;
    }

    /**
     * Each field is set only when its attribute or child exists, so an element with no children
     * produces an object whose Amount, Language, TransactionData and MerchantOptionList are all
     * null.
     */
    public Request_AuthorizeCredit(XmlNode node) {
        if(xmlHasAttribute(node, "FunctionGroup")) {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }
        if(xmlHasAttribute(node, "Function")) {
            this.m_Function = xmlGetAttribute(node, "Function");
        }
        if(xmlHasAttribute(node, "SequenceNumber")) {
            this.m_SequenceNumber = !xmlGetAttribute(node, "SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(node, "SequenceNumber")) : 0L;
        }
        if(xmlHasChild(node, "sixml:Amount")) {
            this.m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
        }
        // An empty Language element yields an empty string rather than null, so toXmlNode will
        // still write a Language element for it.
        if(xmlHasChild(node, "sixml:Language")) {
            this.m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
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
     * The Amount is stored by reference without a copy; pass null to drop the Amount element from
     * the output.
     */
    public void setAmount(Amount amount) {
        this.m_Amount = amount;
    }

    public String getLanguage() {
        return this.m_Language;
    }

    public void setLanguage(String language) {
        this.m_Language = language;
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
        if (this.m_Amount != null) {
            xmlAddChild(nodeRequest, "sixml:Amount", this.m_Amount);
        }
        // Language is added as a text child between Amount and TransactionData, the same position
        // in which the XmlNode constructor looks for it.
        if (this.m_Language != null) {
            xmlAddChild(nodeRequest, "sixml:Language", this.m_Language);
        }
        if (this.m_TransactionData != null) {
            xmlAddChild(nodeRequest, "sixml:TransactionData", this.m_TransactionData);
        }
        // Written last when present, matching the final check in the XmlNode constructor.
        if (this.m_MerchantOptionList != null) {
            xmlAddChild(nodeRequest, "sixml:MerchantOptionList", this.m_MerchantOptionList);
        }

        return nodeRequest;
    }
}
