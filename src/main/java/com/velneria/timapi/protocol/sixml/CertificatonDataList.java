package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of certification data.
 */
public class CertificatonDataList extends SixmlContainer {

    /**
     * This list is final and never null. It is filled only through the constructors or the live
     * list that getCertificatonData returns.
     */
    private final List<CertificatonData> m_CertificatonData = new ArrayList<CertificatonData>();

    /** Constructs an empty object. */
    public CertificatonDataList() {

    }

    /** Constructs a copy. */
    public CertificatonDataList(final CertificatonDataList original) {
        super(original);

        // Each entry is copied into a new object, and null entries stay null at the same position.
        for (CertificatonData certificatonData : original.m_CertificatonData) {
            m_CertificatonData.add((certificatonData != null) ? new CertificatonData(certificatonData) : null);
        }
    }

    /** Constructs a new object from the <tt>XmlNode</tt> passed as argument. */
    public CertificatonDataList(final XmlNode node) {
        super();

        // Every CertificatonData child is read in document order. With none, the list stays empty.
        for (final XmlNode data : xmlGetChildren(node, "sixml:CertificatonData")) {
            m_CertificatonData.add(new CertificatonData(data));
        }

    }

    /** Returns the CertificatonData element. */
    public List<CertificatonData> getCertificatonData() {
        return m_CertificatonData;
    }

    /** Returns an XmlNode representation of this object. */
    @Override
    public XmlNode toXmlNode() {
        final XmlNode node = new XmlNode("sixml:CertificatonDataList");

        // Entries are written in list order. An empty list yields an element with no children.
        for (final CertificatonData certificatonData : m_CertificatonData) {
            xmlAddChild(node, "sixml:CertificatonData", certificatonData);
        }

        return node;
    }

}
