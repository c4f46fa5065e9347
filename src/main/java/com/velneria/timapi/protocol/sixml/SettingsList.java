/*
 * Holds an ordered list of Setting entries, parsed from and written as sixml:Setting children of a
 * sixml:SettingsList element in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class SettingsList extends SixmlContainer {
    private final List<Setting> m_Setting = new ArrayList<Setting>();

    /**
     * Returns the live list, so callers add or remove settings through it; the field is final, so
     * the list object itself never changes.
     */
    public List<Setting> getSetting() {
        return m_Setting;
    }

    public SettingsList() {


    }

    public SettingsList(final SettingsList other) {
        super(other);

        // Each entry is copied through Setting's copy constructor and a null entry stays null, so
        // the copy keeps the same size and order.
        for (Setting i : other.m_Setting) {
            m_Setting.add((i != null ? new Setting(i) : null));
        }

    }

    public SettingsList(final XmlNode nd) {


        for (XmlNode c : xmlGetChildren(nd, "sixml:Setting")) {
            m_Setting.add(new Setting(c));
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode nd = new XmlNode("sixml:SettingsList");
        for (Setting i : m_Setting) {
            xmlAddChild(nd, "sixml:Setting", i);
        }
        return nd;
    }
}
