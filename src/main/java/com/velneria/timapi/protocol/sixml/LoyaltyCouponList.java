/*
 * Wraps an ordered list of LoyaltyCoupon entries as a sixml:LoyaltyCouponList node. Reading builds
 * one entry for each sixml:LoyaltyCoupon child, and writing adds each entry back under that tag in
 * list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCouponList extends SixmlContainer {

    private final List<LoyaltyCoupon> m_LoyaltyCoupon = new ArrayList<>();

    /**
     * Returns the live, final list so callers can change its contents in place.
     */
    public List<LoyaltyCoupon> getLoyaltyCoupon() {
        return m_LoyaltyCoupon;
    }

    public LoyaltyCouponList() {
        super();
    }

    public LoyaltyCouponList(LoyaltyCouponList sixmlObject) {
        super(sixmlObject);
        // Copies each coupon through LoyaltyCoupon's copy constructor, so the two lists share no
        // coupon objects. Null entries stay null.
        for (LoyaltyCoupon data : sixmlObject.m_LoyaltyCoupon)
            this.m_LoyaltyCoupon.add(data != null ? new LoyaltyCoupon(data) : null);
    }

    public LoyaltyCouponList(XmlNode data) {

        List<XmlNode> xmlNodes = this.xmlGetChildren(data, "sixml:LoyaltyCoupon");
        for (XmlNode xmlNode : xmlNodes)
            m_LoyaltyCoupon.add(new LoyaltyCoupon(xmlNode));

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:LoyaltyCouponList");

        for (LoyaltyCoupon ele : m_LoyaltyCoupon)
            this.xmlAddChild(xmlNode, "sixml:LoyaltyCoupon", ele);

        return xmlNode;
    }

}
