/*
 * Represents an Item element made of four optional attributes and eight optional child containers.
 * The XmlNode constructor reads the attributes, then builds each child container from its matching
 * sixml child element. toXmlNode reverses this, writing attributes first and then children in a
 * fixed order, skipping anything null. The copy constructor deep-copies the child containers,
 * while setters and getters hand over references directly.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Container for element Item
 */
public class Item extends SixmlContainer {

    /**
     * Field declaration order matches the order in which toXmlNode writes attributes and then
     * children.
     */
    private Long m_ItemAuthResult = null;
    private String m_ItemId = null;
    private String m_ProdDescription = null;
    private String m_LoyaltyId = null;
    private Amount m_Amount = null;
    private AmountTotal m_AmountTotal = null;
    private AmountDiscount m_AmountDiscount = null;
    private AmountGross m_AmountGross = null;
    private UnitAmountGross m_UnitAmountGross = null;
    private UnitAmountDiscount m_UnitAmountDiscount = null;
    private AmountTax m_AmountTax = null;
    private ItemQuantity m_ItemQuantity = null;

    /**
     * All fields start null, so a fresh Item serializes as an empty sixml:Item element.
     */
    public Item() {
        super();
    }

    /**
     * Attribute fields are immutable types and are copied by reference. Each child container is
     * rebuilt with its own copy constructor, and a null child stays null, so the new Item shares
     * none of these container objects with the source.
     */
    public Item(final Item aOther) {
        super(aOther);
        m_ItemAuthResult = aOther.m_ItemAuthResult;
        m_ItemId = aOther.m_ItemId;
        m_ProdDescription = aOther.m_ProdDescription;
        m_LoyaltyId = aOther.m_LoyaltyId;
        m_Amount = aOther.m_Amount == null ? null : new Amount(aOther.m_Amount);
        m_AmountTotal = aOther.m_AmountTotal == null ? null : new AmountTotal(aOther.m_AmountTotal);
        m_AmountDiscount = aOther.m_AmountDiscount == null ? null : new AmountDiscount(aOther.m_AmountDiscount);
        m_AmountGross = aOther.m_AmountGross == null ? null : new AmountGross(aOther.m_AmountGross);
        m_UnitAmountGross = aOther.m_UnitAmountGross == null ? null : new UnitAmountGross(aOther.m_UnitAmountGross);
        m_UnitAmountDiscount = aOther.m_UnitAmountDiscount == null ? null
                : new UnitAmountDiscount(aOther.m_UnitAmountDiscount);
        m_AmountTax = aOther.m_AmountTax == null ? null : new AmountTax(aOther.m_AmountTax);
        m_ItemQuantity = aOther.m_ItemQuantity == null ? null : new ItemQuantity(aOther.m_ItemQuantity);
    }

    /**
     * Constructor for element "Item" (XmlNode overload)
     * 
     * @param aXmlNode
     *            XML node containing the information
     */
    public Item(final XmlNode aXmlNode) {
        // An empty ItemAuthResult attribute becomes 0 and is later written as "0". Text such as
        // "A1" makes Long.parseLong throw NumberFormatException, and the Item is not constructed.
        super();

        // Attributes
        if (xmlHasAttribute(aXmlNode, "ItemAuthResult"))
            m_ItemAuthResult = xmlGetAttribute(aXmlNode, "ItemAuthResult").isEmpty()
                    ? 0
                    : Long.parseLong(xmlGetAttribute(aXmlNode, "ItemAuthResult"));

        // String attributes are kept verbatim, including empty values.
        if (xmlHasAttribute(aXmlNode, "ItemId"))
            m_ItemId = xmlGetAttribute(aXmlNode, "ItemId");

        if (xmlHasAttribute(aXmlNode, "ProdDescription"))
            m_ProdDescription = xmlGetAttribute(aXmlNode, "ProdDescription");

        if (xmlHasAttribute(aXmlNode, "LoyaltyId"))
            m_LoyaltyId = xmlGetAttribute(aXmlNode, "LoyaltyId");

        // Children
        if (xmlHasChild(aXmlNode, "sixml:Amount"))
            m_Amount = new Amount(xmlGetChild(aXmlNode, "sixml:Amount"));

        // As with Amount, each child is looked up by its namespaced element name and parsed by the
        // matching container's XmlNode constructor. A missing child leaves the field null rather
        // than creating an empty container.
        if (xmlHasChild(aXmlNode, "sixml:AmountTotal"))
            m_AmountTotal = new AmountTotal(xmlGetChild(aXmlNode, "sixml:AmountTotal"));

        if (xmlHasChild(aXmlNode, "sixml:AmountDiscount"))
            m_AmountDiscount = new AmountDiscount(xmlGetChild(aXmlNode, "sixml:AmountDiscount"));

        if (xmlHasChild(aXmlNode, "sixml:AmountGross"))
            m_AmountGross = new AmountGross(xmlGetChild(aXmlNode, "sixml:AmountGross"));

        if (xmlHasChild(aXmlNode, "sixml:UnitAmountGross"))
            m_UnitAmountGross = new UnitAmountGross(xmlGetChild(aXmlNode, "sixml:UnitAmountGross"));

        if (xmlHasChild(aXmlNode, "sixml:UnitAmountDiscount"))
            m_UnitAmountDiscount = new UnitAmountDiscount(xmlGetChild(aXmlNode, "sixml:UnitAmountDiscount"));

        if (xmlHasChild(aXmlNode, "sixml:AmountTax"))
            m_AmountTax = new AmountTax(xmlGetChild(aXmlNode, "sixml:AmountTax"));

        if (xmlHasChild(aXmlNode, "sixml:ItemQuantity"))
            m_ItemQuantity = new ItemQuantity(xmlGetChild(aXmlNode, "sixml:ItemQuantity"));

    }

    /**
     * Null when ItemAuthResult was absent, 0 when it was present but empty.
     */
    public Long getItemAuthResult() {
        return m_ItemAuthResult;
    }

    public void setItemAuthResult(final Long aItemAuthResult) {
        m_ItemAuthResult = aItemAuthResult;
    }

    public String getItemId() {
        return m_ItemId;
    }

    public void setItemId(final String aItemId) {
        m_ItemId = aItemId;
    }

    public String getProdDescription() {
        return m_ProdDescription;
    }

    public void setProdDescription(final String aProdDescription) {
        m_ProdDescription = aProdDescription;
    }

    public String getLoyaltyId() {
        return m_LoyaltyId;
    }

    public void setLoyaltyId(final String aLoyaltyId) {
        m_LoyaltyId = aLoyaltyId;
    }

    public Amount getAmount() {
        return m_Amount;
    }

    /**
     * Stores the given object itself, not a copy, so later changes the caller makes to it show up
     * in toXmlNode output; passing null drops the child.
     */
    public void setAmount(final Amount aAmount) {
        m_Amount = aAmount;
    }

    public AmountTotal getAmountTotal() {
        return m_AmountTotal;
    }

    public void setAmountTotal(final AmountTotal aAmountTotal) {
        m_AmountTotal = aAmountTotal;
    }

    public AmountDiscount getAmountDiscount() {
        return m_AmountDiscount;
    }

    public void setAmountDiscount(final AmountDiscount aAmountDiscount) {
        m_AmountDiscount = aAmountDiscount;
    }

    public AmountGross getAmountGross() {
        return m_AmountGross;
    }

    public void setAmountGross(final AmountGross aAmountGross) {
        m_AmountGross = aAmountGross;
    }

    public UnitAmountGross getUnitAmountGross() {
        return m_UnitAmountGross;
    }

    public void setUnitAmountGross(final UnitAmountGross aUnitAmountGross) {
        m_UnitAmountGross = aUnitAmountGross;
    }

    public UnitAmountDiscount getUnitAmountDiscount() {
        return m_UnitAmountDiscount;
    }

    public void setUnitAmountDiscount(final UnitAmountDiscount aUnitAmountDiscount) {
        m_UnitAmountDiscount = aUnitAmountDiscount;
    }

    public AmountTax getAmountTax() {
        return m_AmountTax;
    }

    public void setAmountTax(final AmountTax aAmountTax) {
        m_AmountTax = aAmountTax;
    }

    public ItemQuantity getItemQuantity() {
        return m_ItemQuantity;
    }

    /**
     * Like the other child setters, null removes ItemQuantity from the output.
     */
    public void setItemQuantity(final ItemQuantity aItemQuantity) {
        m_ItemQuantity = aItemQuantity;
    }

    /**
     * Attributes are written before children, and the sequence of xmlAddChild calls below is
     * fixed, so the output order of children does not depend on the order of setter calls.
     */
    @Override
    public XmlNode toXmlNode() {

        // body
        XmlNode out = new XmlNode("sixml:Item");

        // Attributes
        if (m_ItemAuthResult != null)
            xmlSetAttribute(out, "ItemAuthResult", m_ItemAuthResult.toString());

        if (m_ItemId != null)
            xmlSetAttribute(out, "ItemId", m_ItemId);

        if (m_ProdDescription != null)
            xmlSetAttribute(out, "ProdDescription", m_ProdDescription);

        if (m_LoyaltyId != null)
            xmlSetAttribute(out, "LoyaltyId", m_LoyaltyId);

        // Children
        if (m_Amount != null)
            xmlAddChild(out, "sixml:Amount", m_Amount);

        // Each present child is serialized under its sixml element name, the same name the XmlNode
        // constructor looks for, so parsing the output finds the same set of children.
        if (m_AmountTotal != null)
            xmlAddChild(out, "sixml:AmountTotal", m_AmountTotal);

        if (m_AmountDiscount != null)
            xmlAddChild(out, "sixml:AmountDiscount", m_AmountDiscount);

        if (m_AmountGross != null)
            xmlAddChild(out, "sixml:AmountGross", m_AmountGross);

        if (m_UnitAmountGross != null)
            xmlAddChild(out, "sixml:UnitAmountGross", m_UnitAmountGross);

        if (m_UnitAmountDiscount != null)
            xmlAddChild(out, "sixml:UnitAmountDiscount", m_UnitAmountDiscount);

        if (m_AmountTax != null)
            xmlAddChild(out, "sixml:AmountTax", m_AmountTax);

        if (m_ItemQuantity != null)
            xmlAddChild(out, "sixml:ItemQuantity", m_ItemQuantity);

        // Returns a newly built node on each call; unset attributes and children are simply absent
        // from it.
        return out;
    }
}
