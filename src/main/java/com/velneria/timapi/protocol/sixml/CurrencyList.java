/*
 * Holds the ordered sixml:CurrencyItem children of a sixml:CurrencyList element, parsing each
 * child into a CurrencyItem and writing them back out in list order under the same element name.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CurrencyList extends SixmlContainer {
    /**
     * Final and handed out live by getCurrencyItem, so callers add or remove items on this list
     * directly.
     */
    private final List<CurrencyItem> m_CurrencyItem = new ArrayList<>();

    public CurrencyList() {
    }

    public CurrencyList(CurrencyList other) {
        super(other);
        for (CurrencyItem o : other.m_CurrencyItem) {
            // Each entry gets its own CurrencyItem copy, while null entries stay null.
            m_CurrencyItem.add(o != null ? new CurrencyItem(o) : null);
        }
    }

    public CurrencyList(XmlNode node) {
        for (XmlNode n : xmlGetChildren(node, ("sixml:CurrencyItem"))) {
            m_CurrencyItem.add(new CurrencyItem(n));
        }
    }

    public List<CurrencyItem> getCurrencyItem() {
        return m_CurrencyItem;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:CurrencyList"));
        for (CurrencyItem o : m_CurrencyItem) {
            xmlAddChild(n, ("sixml:CurrencyItem"), o);
        }
        return n;
    }
}
