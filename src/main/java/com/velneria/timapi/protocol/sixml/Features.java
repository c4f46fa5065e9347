/*
 * Holds the ordered sixml:Feature children of a sixml:Features element, building a Feature from
 * each matching child and writing them back as children in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Features extends SixmlContainer {
    private final List<Feature> m_Feature = new ArrayList<>();

    public Features() {
    }

    public Features(Features other) {
        super(other);
        for (Feature o : other.m_Feature) {
            // Deep copy per element; null entries stay null.
            m_Feature.add(o != null ? new Feature(o) : null);
        }
    }

    public Features(XmlNode node) {
        for (XmlNode n : xmlGetChildren(node, ("sixml:Feature"))) {
            m_Feature.add(new Feature(n));
        }
    }

    /**
     * Returns the live, final list for callers to fill or read.
     */
    public List<Feature> getFeature() {
        return m_Feature;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:Features"));
        for (Feature o : m_Feature) {
            xmlAddChild(n, ("sixml:Feature"), o);
        }
        return n;
    }
}
