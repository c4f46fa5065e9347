/*
 * Wraps an ordered list of LoyaltyDiscount entries as a sixml:LoyaltyDiscountList node. Reading
 * builds one entry for each sixml:LoyaltyDiscount child, and writing adds each entry back under
 * that tag in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyDiscountList extends SixmlContainer {

    private final List<LoyaltyDiscount> m_LoyaltyDiscount = new ArrayList<>();

    /**
     * Returns the live, final list, so callers change its contents in place.
     */
    public List<LoyaltyDiscount> getLoyaltyDiscount() {
        return m_LoyaltyDiscount;
    }

    public LoyaltyDiscountList() {
        super();
    }

    public LoyaltyDiscountList(LoyaltyDiscountList sixmlObject) {
        super(sixmlObject);
        // Copies each discount through LoyaltyDiscount's copy constructor and keeps null entries
        // as null.
        for (LoyaltyDiscount data : sixmlObject.m_LoyaltyDiscount)
            this.m_LoyaltyDiscount.add(data != null ? new LoyaltyDiscount(data) : null);
    }

    public LoyaltyDiscountList(XmlNode data) {

        List<XmlNode> xmlNodes = this.xmlGetChildren(data, "sixml:LoyaltyDiscount");
        for (XmlNode xmlNode : xmlNodes)
            m_LoyaltyDiscount.add(new LoyaltyDiscount(xmlNode));

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyDiscountList");

        for (LoyaltyDiscount ele : m_LoyaltyDiscount)
            this.xmlAddChild(xmlNode, "sixml:LoyaltyDiscount", ele);

        return xmlNode;
    }

}
