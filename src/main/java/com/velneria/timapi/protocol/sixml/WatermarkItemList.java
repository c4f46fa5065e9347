package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * List of watermark items
 */
public class WatermarkItemList extends SixmlContainer {
	/**
	 * The list is final and returned directly by getWatermarkItem, so callers add or remove items
	 * in place.
	 */
	private final List<String> m_WatermarkItem = new ArrayList<String>();

	/**
	 * Basic constructor, used to generate a mutable object
	 */
	public WatermarkItemList() {
		super();
	}

	/**
	 * Copy-constructor, will deep-copy the given object
	 */
	public WatermarkItemList(WatermarkItemList other) {
		super(other);
		for (String item : other.m_WatermarkItem)
			m_WatermarkItem.add(item);
	}

	/**
	 * XMLNode-constructor, will create a WatermarkItemList from the given XML representation
	 */
	public WatermarkItemList(XmlNode xml) {
		super();
		for (XmlNode node : xmlGetChildren(xml, "sixml:WatermarkItem"))
			m_WatermarkItem.add((node.getTextContent()));
	}

	/**
	 * Return m_WatermarkItem Custom item
	 */
	public List<String> getWatermarkItem() {
		return m_WatermarkItem;
	}

	/**
	 * Returns a XmlNode representation of this class
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:WatermarkItemList");
		for (String item : m_WatermarkItem)
			xmlAddChild(xml, "sixml:WatermarkItem", item);
		return xml;
	}
}
