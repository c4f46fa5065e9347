package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * List of VAS information
 */
public class VasInformationList extends SixmlContainer {
	private String m_VasInfoListType = null;
	/**
	 * The list is final and handed out directly by getVasInformation. Callers change the contents
	 * in place, and there is no setter.
	 */
	private final List<VasInformation> m_VasInformation = new ArrayList<VasInformation>();

	/**
	 * Basic constructor, used to generate a mutable object
	 */
	public VasInformationList() {
		super();
	}

	/**
	 * Copy-constructor, will deep-copy the given object
	 */
	public VasInformationList(VasInformationList other) {
		super(other);
		m_VasInfoListType = other.m_VasInfoListType;
		for (VasInformation item : other.m_VasInformation)
			m_VasInformation.add(item != null ? new VasInformation(item) : null);
	}

	/**
	 * XMLNode-constructor, will create a VasInformationList from the given XML representation
	 */
	public VasInformationList(XmlNode xml) {
		super();
		if (xmlHasAttribute(xml, "VasInfoListType"))
			m_VasInfoListType = xmlGetAttribute(xml, "VasInfoListType");
		// Only children named sixml:VasInformation are read, in document order. Other children are
		// ignored, and if none are present the list stays empty.
		for (XmlNode node : xmlGetChildren(xml, "sixml:VasInformation"))
			m_VasInformation.add(new VasInformation(node));
	}

	/**
	 * Return m_VasInfoListType, Multiple VAS Information may be sent to the terminal, e.g. as a list
	 * of information about height and age of a person subject to youth protection,
	 * all authorizations for unique tickets for an event and travel permits for
	 * a day ticket of unique.
	 */
	public String getVasInfoListType() {
		return m_VasInfoListType;
	}

	/**
	 * Set m_VasInfoListType, Multiple VAS Information may be sent to the terminal, e.g. as a list
	 * of information about height and age of a person subject to youth protection,
	 * all authorizations for unique tickets for an event and travel permits for
	 * a day ticket of unique.
	 */
	public void setVasInfoListType(String value) {
		m_VasInfoListType = value;
	}

	/**
	 * Return m_VasInformation
	 */
	public List<VasInformation> getVasInformation() {
		return m_VasInformation;
	}

	/**
	 * Returns a XmlNode representation of this class
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:VasInformationList");
		if (m_VasInfoListType != null)
			xmlSetAttribute(xml, "VasInfoListType", m_VasInfoListType);
		// Each entry becomes its own sixml:VasInformation element, in list order. Null entries are
		// passed through to xmlAddChild unchecked.
		for (VasInformation item : m_VasInformation)
			xmlAddChild(xml, "sixml:VasInformation", item);
		return xml;
	}
}
