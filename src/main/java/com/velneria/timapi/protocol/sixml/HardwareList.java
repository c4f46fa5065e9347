/*
 * Wraps a list of Hardware elements. The XmlNode constructor parses every sixml:Hardware child in
 * order, getHardware exposes the list, and toXmlNode emits one child per entry.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for element HardwareList
 */
public class HardwareList extends SixmlContainer {
    /** Containing information about hardware components */
    private final List<Hardware> m_Hardware = new ArrayList<>();

    public HardwareList() {
        super();
    }

    /**
     * Deep-copies each entry through the Hardware copy constructor and keeps null entries as null,
     * so the two lists share no Hardware objects.
     */
    public HardwareList(final HardwareList aOther) {
        super(aOther);
        for (final Hardware element : aOther.m_Hardware)
            m_Hardware.add(element == null ? null : new Hardware(element));
    }

    /**
     * Constructor for element "HardwareList" (XmlNode overload)
     * 
     * @param  aXmlNode
     *                XML node containing the information
     */
    public HardwareList(final XmlNode aXmlNode) {
        super();
        for (final XmlNode child : xmlGetChildren(aXmlNode, "sixml:Hardware"))
            m_Hardware.add(new Hardware(child));
    }

    /**
     * Returns the internal list itself; adding or removing entries through it changes what
     * toXmlNode writes.
     */
    public List<Hardware> getHardware() {
        return m_Hardware;
    }

    @Override
    public XmlNode toXmlNode() {
        // body
        XmlNode out = new XmlNode("sixml:HardwareList");
        for (Hardware item : m_Hardware)
            xmlAddChild(out, "sixml:Hardware", item);
        return out;
    }

}
