/*
 * Maps one FinalAmount XML element to a value object and back. The XmlNode constructor parses the
 * element's text as a long and reads three optional attributes. The setters and getters expose
 * these fields, and toXmlNode writes them out again. Attributes left null are omitted on output,
 * while the value starts at zero and so is written as text even when never set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Container for element FinalAmount
 */
public class FinalAmount extends SixmlContainer {

    /**
     * Defaults to 0 so an instance built with the no-argument constructor still serializes a
     * numeric text body.
     */
    private Long m_value = 0L;
    private String m_Currency = null;
    private Long m_Exponent = null;
    private Integer m_AdjustmentResult = null;

    public FinalAmount() {
        super();
    }

    /**
     * Copies field references; Long, String and Integer are immutable, so the copy stays
     * independent of the source.
     */
    public FinalAmount(final FinalAmount aOther) {
        super(aOther);
        m_value = aOther.m_value;
        m_Currency = aOther.m_Currency;
        m_Exponent = aOther.m_Exponent;
        m_AdjustmentResult = aOther.m_AdjustmentResult;
    }  

    /**
    * Constructor for element "FinalAmount" (XmlNode overload)
    *
    * @param  node  XML node containing the information
    */
    public FinalAmount(final XmlNode node) {
        // Empty text yields 0, and "1250" parses to 1250. Text such as "12.50" makes
        // Long.parseLong throw NumberFormatException, so the object is never constructed.
        m_value = node.getTextContent().isEmpty() ? 0 : Long.parseLong(node.getTextContent());

        if (xmlHasAttribute(node, "Currency"))
            m_Currency = xmlGetAttribute(node, "Currency");

        // A present but empty Exponent becomes 0 and is later written back as "0" rather than as
        // an empty attribute; an absent one stays null and is omitted from toXmlNode output.
        if (xmlHasAttribute(node, "Exponent"))
            m_Exponent = xmlGetAttribute(node, "Exponent").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "Exponent"));

        if (xmlHasAttribute(node, "AdjustmentResult")) 
            m_AdjustmentResult = xmlGetAttribute(node, "AdjustmentResult").isEmpty() ? 0 : Integer.parseInt(xmlGetAttribute(node, "AdjustmentResult"));
        
    }

    public Long getValue() {
        return m_value;
    }

    public void setValue(final Long aValue) {
        m_value = aValue;
    }

    public String getCurrency() {
        return m_Currency;
    }

    public void setCurrency(final String aCurrency) {
        m_Currency = aCurrency;
    }

    public Long getExponent() {
        return m_Exponent;
    }
    
    public void setExponent(final Long aExponent) {
        m_Exponent = aExponent;
    }
    
    public Integer getAdjustmentResult() {
        return m_AdjustmentResult;
    }

    public void setAdjustmentResult(final Integer aAdjustmentResult) {
        m_AdjustmentResult = aAdjustmentResult;
    }

    @Override
    public XmlNode toXmlNode() {
        // body
        XmlNode out = new XmlNode("sixml:FinalAmount");
        out.setTextContent(m_value.toString());

        if (m_Currency != null)
            xmlSetAttribute(out, "Currency", m_Currency);

        if (m_Exponent != null)
            xmlSetAttribute(out, "Exponent", m_Exponent.toString());

        if (m_AdjustmentResult != null)
            xmlSetAttribute(out, "AdjustmentResult", m_AdjustmentResult.toString());

        return out;
    }

}
