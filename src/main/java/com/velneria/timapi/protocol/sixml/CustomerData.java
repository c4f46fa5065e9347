/*
 * Holds the ordered sixml:CustomerDataItem children of a sixml:CustomerData element: the XmlNode
 * constructor turns each matching child into a CustomerDataItem, and toXmlNode writes the list
 * back as children in the same order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CustomerData extends SixmlContainer {
    private final List<CustomerDataItem> m_CustomerDataItem = new ArrayList<>();

    public CustomerData() {
    }

    public CustomerData(CustomerData other) {
        super(other);
        for (CustomerDataItem o : other.m_CustomerDataItem) {
            // The copy is deep per item, so edits to a copied item leave the source untouched;
            // null entries are kept as null.
            m_CustomerDataItem.add(o != null ? new CustomerDataItem(o) : null);
        }
    }

    public CustomerData(XmlNode node) {
        for (XmlNode n : xmlGetChildren(node, ("sixml:CustomerDataItem"))) {
            m_CustomerDataItem.add(new CustomerDataItem(n));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<CustomerDataItem> getCustomerDataItem() {
        return m_CustomerDataItem;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:CustomerData"));
        for (CustomerDataItem o : m_CustomerDataItem) {
            xmlAddChild(n, ("sixml:CustomerDataItem"), o);
        }
        return n;
    }
}
