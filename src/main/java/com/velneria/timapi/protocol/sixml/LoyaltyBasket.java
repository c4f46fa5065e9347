/*
 * Wraps an ordered list of LoyaltyItem entries as a sixml:LoyaltyBasket node. Reading builds one
 * entry for each sixml:LoyaltyItem child, and writing adds each entry back under that tag in list
 * order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyBasket extends SixmlContainer {

    private final List<LoyaltyItem> m_LoyaltyItem = new ArrayList<>();

    /**
     * Returns the live, final list, so callers add or remove items in place.
     */
    public List<LoyaltyItem> getLoyaltyItem() {
        return m_LoyaltyItem;
    }

    public LoyaltyBasket() {
        super();
    }

    public LoyaltyBasket(LoyaltyBasket sixmlObject) {
        super(sixmlObject);
        // Copies each item through LoyaltyItem's copy constructor and keeps null entries as null.
        for (LoyaltyItem data : sixmlObject.m_LoyaltyItem)
            this.m_LoyaltyItem.add(data != null ? new LoyaltyItem(data) : null);
    }

    public LoyaltyBasket(XmlNode data) {

        List<XmlNode> xmlNodes = this.xmlGetChildren(data, "sixml:LoyaltyItem");
        for (XmlNode xmlNode : xmlNodes)
            m_LoyaltyItem.add(new LoyaltyItem(xmlNode));

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyBasket");

        for (LoyaltyItem ele : m_LoyaltyItem)
            this.xmlAddChild(xmlNode, "sixml:LoyaltyItem", ele);

        return xmlNode;
    }

}
