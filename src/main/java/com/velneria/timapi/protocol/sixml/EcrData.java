/*
 * Holds the ordered sixml:EcrInfo children of a sixml:EcrData element, parsing each into an
 * EcrInfo and writing them back in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EcrData extends SixmlContainer {
    private final List<EcrInfo> m_EcrInfo = new ArrayList<>();

    public EcrData() {
    }

    public EcrData(EcrData other) {
        super(other);
        for (EcrInfo o : other.m_EcrInfo) {
            // Each entry becomes a new EcrInfo, so the two lists hold no shared items; nulls stay
            // null.
            m_EcrInfo.add(o != null ? new EcrInfo(o) : null);
        }
    }

    public EcrData(XmlNode node) {
        for (XmlNode n : xmlGetChildren(node, ("sixml:EcrInfo"))) {
            m_EcrInfo.add(new EcrInfo(n));
        }
    }

    /**
     * Returns the live list.
     */
    public List<EcrInfo> getEcrInfo() {
        return m_EcrInfo;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:EcrData"));
        for (EcrInfo o : m_EcrInfo) {
            xmlAddChild(n, ("sixml:EcrInfo"), o);
        }
        return n;
    }
}
