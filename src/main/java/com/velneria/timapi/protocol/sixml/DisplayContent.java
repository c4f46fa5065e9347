/*
 * Holds the ordered sixml:DisplayLine children of a sixml:DisplayContent element, parsing each
 * into a DisplayLine and writing them back in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DisplayContent extends SixmlContainer {
    /**
     * Final and returned live by getDisplayLine, so lines are added by mutating that list.
     */
    private final List<DisplayLine> m_DisplayLine = new ArrayList<>();

    public DisplayContent() {
    }

    public DisplayContent(DisplayContent other) {
        super(other);
        for (DisplayLine o : other.m_DisplayLine) {
            // Copies each DisplayLine, keeping null entries as null.
            m_DisplayLine.add(o != null ? new DisplayLine(o) : null);
        }
    }

    public DisplayContent(XmlNode node) {
        for (XmlNode n : xmlGetChildren(node, ("sixml:DisplayLine"))) {
            m_DisplayLine.add(new DisplayLine(n));
        }
    }

    public List<DisplayLine> getDisplayLine() {
        return m_DisplayLine;
    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode n = new XmlNode(("sixml:DisplayContent"));
        for (DisplayLine o : m_DisplayLine) {
            xmlAddChild(n, ("sixml:DisplayLine"), o);
        }
        return n;
    }
}
