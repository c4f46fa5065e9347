/*
 * Wraps an ordered list of KernelVersion entries as a sixml:KernelVersionList node. Reading builds
 * one entry for each sixml:KernelVersion child that xmlGetChildren returns. toXmlNode adds each
 * entry back under that tag in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class KernelVersionList extends SixmlContainer {

    private final List<KernelVersion> m_KernelVersion = new ArrayList<>();

    /**
     * Returns the live list, so callers fill or change its contents in place. The field is final
     * and is never replaced.
     */
    public List<KernelVersion> getKernelVersion() {
        return m_KernelVersion;
    }

    public KernelVersionList() {
        super();
    }

    public KernelVersionList(KernelVersionList sixmlObject) {
        super(sixmlObject);
        // Copies each entry through KernelVersion's copy constructor and keeps null entries as
        // null.
        for (KernelVersion data : sixmlObject.m_KernelVersion)
            this.m_KernelVersion.add(data != null ? new KernelVersion(data) : null);
    }

    public KernelVersionList(XmlNode data) {

        List<XmlNode> xmlNodes = this.xmlGetChildren(data, "sixml:KernelVersion");
        for (XmlNode xmlNode : xmlNodes)
            m_KernelVersion.add(new KernelVersion(xmlNode));

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode xmlNode = new XmlNode("sixml:KernelVersionList");

        for (KernelVersion ele : m_KernelVersion)
            this.xmlAddChild(xmlNode, "sixml:KernelVersion", ele);

        return xmlNode;
    }

}
