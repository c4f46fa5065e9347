/*
 * Holds the optional settings of a sixml:SignatureData element and converts them to and from an
 * XmlNode tree. The XmlNode constructor reads each attribute, and the Language and
 * WatermarkItemList children, only when present, so an absent item stays null. toXmlNode writes
 * back exactly the non-null fields, so a parsed object serializes without the items it lacked.
 * Numeric attributes are parsed into Integer or Long and the rest are kept as strings. The copy
 * constructor gives a second object whose nested watermark list is independent of the original's.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class SignatureData extends SixmlContainer {
	/**
	 * Null means the attribute or child was absent and will be left out by toXmlNode; every field
	 * of this class follows that rule.
	 */
	private Integer m_ResourceId = null;
	private Long m_Timeout = null;
	private String m_Theme = null;
	private String m_ImageFileFormat = null;
	private Long m_ImageHeight = null;
	private Long m_ImageWidth = null;
	private String m_BackgroundColor = null;
	private String m_WatermarkColor = null;
	private String m_SignatureColor = null;
	private String m_Language = null;
	private WatermarkItemList m_WatermarkItemList = null;

	public SignatureData() {
	}

	/**
	 * String, Integer and Long values are immutable, so sharing them is enough. Only the watermark
	 * list, a mutable container, is rebuilt through its own copy constructor, and a null list
	 * stays null.
	 */
	public SignatureData(SignatureData other) {
		super(other);
		m_ResourceId = other.m_ResourceId;
		m_Timeout = other.m_Timeout;
		m_Theme = other.m_Theme;
		m_ImageFileFormat = other.m_ImageFileFormat;
		m_ImageHeight = other.m_ImageHeight;
		m_ImageWidth = other.m_ImageWidth;
		m_BackgroundColor = other.m_BackgroundColor;
		m_WatermarkColor = other.m_WatermarkColor;
		m_SignatureColor = other.m_SignatureColor;
		m_Language = other.m_Language;
		m_WatermarkItemList = (other.m_WatermarkItemList != null)
			? new WatermarkItemList(other.m_WatermarkItemList)
			: null;
	}

	/**
	 * A numeric attribute that is present but empty is parsed as "0", so ImageHeight="" gives 0L
	 * while a missing ImageHeight leaves null. Text that is not a decimal number makes parseInt or
	 * parseLong throw NumberFormatException, and construction fails.
	 */
	public SignatureData(XmlNode node) {
		if (xmlHasAttribute(node, "ResourceId")) {
			// ResourceId uses Integer.parseInt, so a value such as 3000000000, which the Long
			// fields would accept, throws here.
			m_ResourceId = Integer.parseInt((!xmlGetAttribute(node, "ResourceId").isEmpty())
				? xmlGetAttribute(node, "ResourceId")
				: "0");
		}
		if (xmlHasAttribute(node, "Timeout")) {
			m_Timeout = Long.parseLong((!xmlGetAttribute(node, "Timeout").isEmpty())
				? xmlGetAttribute(node, "Timeout")
				: "0");
		}
		if (xmlHasAttribute(node, "Theme")) {
			m_Theme = xmlGetAttribute(node, "Theme");
		}
		if (xmlHasAttribute(node, "ImageFileFormat")) {
			m_ImageFileFormat = xmlGetAttribute(node, "ImageFileFormat");
		}
		if (xmlHasAttribute(node, "ImageHeight")) {
			m_ImageHeight = Long.parseLong((!xmlGetAttribute(node, "ImageHeight").isEmpty())
				? xmlGetAttribute(node, "ImageHeight")
				: "0");
		}
		if (xmlHasAttribute(node, "ImageWidth")) {
			m_ImageWidth = Long.parseLong((!xmlGetAttribute(node, "ImageWidth").isEmpty())
				? xmlGetAttribute(node, "ImageWidth")
				: "0");
		}
		if (xmlHasAttribute(node, "BackgroundColor")) {
			m_BackgroundColor = xmlGetAttribute(node, "BackgroundColor");
		}
		if (xmlHasAttribute(node, "WatermarkColor")) {
			m_WatermarkColor = xmlGetAttribute(node, "WatermarkColor");
		}
		if (xmlHasAttribute(node, "SignatureColor")) {
			m_SignatureColor = xmlGetAttribute(node, "SignatureColor");
		}
		// Language is a child element rather than an attribute, so its value is the child's text
		// content.
		if (xmlHasChild(node, "sixml:Language")) {
			m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
		}
		// The nested list parses its own child node; an absent child leaves the field null.
		if (xmlHasChild(node, "sixml:WatermarkItemList")) {
			m_WatermarkItemList = new WatermarkItemList(xmlGetChild(node, "sixml:WatermarkItemList"));
		}
	}

	/**
	 * @return the m_ResourceId
	 */
	public Integer getResourceId() {
		return m_ResourceId;
	}

	/**
	 * @param m_ResourceId the m_ResourceId to set
	 */
	public void setResourceId(Integer m_ResourceId) {
		this.m_ResourceId = m_ResourceId;
	}

	/**
	 * @return the m_Timeout
	 */
	public Long getTimeout() {
		return m_Timeout;
	}

	/**
	 * @param m_Timeout the m_Timeout to set
	 */
	public void setTimeout(Long m_Timeout) {
		this.m_Timeout = m_Timeout;
	}

	/**
	 * @return the m_Theme
	 */
	public String getTheme() {
		return m_Theme;
	}

	/**
	 * @param m_Theme the m_Theme to set
	 */
	public void setTheme(String m_Theme) {
		this.m_Theme = m_Theme;
	}

	/**
	 * @return the m_ImageFileFormat
	 */
	public String getImageFileFormat() {
		return m_ImageFileFormat;
	}

	/**
	 * @param m_ImageFileFormat the m_ImageFileFormat to set
	 */
	public void setImageFileFormat(String m_ImageFileFormat) {
		this.m_ImageFileFormat = m_ImageFileFormat;
	}

	/**
	 * @return the m_ImageHeight
	 */
	public Long getImageHeight() {
		return m_ImageHeight;
	}

	/**
	 * @param m_ImageHeight the m_ImageHeight to set
	 */
	public void setImageHeight(Long m_ImageHeight) {
		this.m_ImageHeight = m_ImageHeight;
	}

	/**
	 * @return the m_ImageWidth
	 */
	public Long getImageWidth() {
		return m_ImageWidth;
	}

	/**
	 * @param m_ImageWidth the m_ImageWidth to set
	 */
	public void setImageWidth(Long m_ImageWidth) {
		this.m_ImageWidth = m_ImageWidth;
	}

	/**
	 * @return the m_BackgroundColor
	 */
	public String getBackgroundColor() {
		return m_BackgroundColor;
	}

	/**
	 * @param m_BackgroundColor the m_BackgroundColor to set
	 */
	public void setBackgroundColor(String m_BackgroundColor) {
		this.m_BackgroundColor = m_BackgroundColor;
	}

	/**
	 * @return the m_WatermarkColor
	 */
	public String getWatermarkColor() {
		return m_WatermarkColor;
	}

	/**
	 * @param m_WatermarkColor the m_WatermarkColor to set
	 */
	public void setWatermarkColor(String m_WatermarkColor) {
		this.m_WatermarkColor = m_WatermarkColor;
	}

	/**
	 * @return the m_SignatureColor
	 */
	public String getSignatureColor() {
		return m_SignatureColor;
	}

	/**
	 * @param m_SignatureColor the m_SignatureColor to set
	 */
	public void setSignatureColor(String m_SignatureColor) {
		this.m_SignatureColor = m_SignatureColor;
	}

	/**
	 * @return the m_Language
	 */
	public String getLanguage() {
		return m_Language;
	}

	/**
	 * @param m_Language the m_Language to set
	 */
	public void setLanguage(String m_Language) {
		this.m_Language = m_Language;
	}

	/**
	 * @return the m_WatermarkItemList
	 */
	public WatermarkItemList getWatermarkItemList() {
		return m_WatermarkItemList;
	}

	/**
	 * @param m_WatermarkItemList the m_WatermarkItemList to set
	 */
	public void setWatermarkItemList(WatermarkItemList m_WatermarkItemList) {
		this.m_WatermarkItemList = m_WatermarkItemList;
	}

	/**
	 * Output is emitted only for non-null fields, so a round trip turns an empty numeric attribute
	 * into "0": ImageWidth="" is parsed to 0 and written back as ImageWidth="0".
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:SignatureData");
		if (m_ResourceId != null) {
			xmlSetAttribute(node, "ResourceId", m_ResourceId.toString());
		}
		if (m_Timeout != null) {
			xmlSetAttribute(node, "Timeout", m_Timeout.toString());
		}
		if (m_Theme != null) {
			xmlSetAttribute(node, "Theme", m_Theme);
		}
		if (m_ImageFileFormat != null) {
			xmlSetAttribute(node, "ImageFileFormat", m_ImageFileFormat);
		}
		if (m_ImageHeight != null) {
			xmlSetAttribute(node, "ImageHeight", m_ImageHeight.toString());
		}
		if (m_ImageWidth != null) {
			xmlSetAttribute(node, "ImageWidth", m_ImageWidth.toString());
		}
		if (m_BackgroundColor != null) {
			xmlSetAttribute(node, "BackgroundColor", m_BackgroundColor);
		}
		if (m_WatermarkColor != null) {
			xmlSetAttribute(node, "WatermarkColor", m_WatermarkColor);
		}
		if (m_SignatureColor != null) {
			xmlSetAttribute(node, "SignatureColor", m_SignatureColor);
		}
		// Language is written as a child element carrying the string, mirroring how the XmlNode
		// constructor reads it.
		if (m_Language != null) {
			xmlAddChild(node, "sixml:Language", m_Language);
		}
		// The watermark list is handed to xmlAddChild as a container, under the same child name
		// the XmlNode constructor looks for.
		if (m_WatermarkItemList != null) {
			xmlAddChild(node, "sixml:WatermarkItemList", m_WatermarkItemList);
		}
		return node;
	}
}
