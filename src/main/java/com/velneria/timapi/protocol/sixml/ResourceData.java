package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Holds the ResourceData element: three optional attributes and two optional children, each null
 * when absent and then left out of the XML.
 */
public class ResourceData extends SixmlContainer {

	/**
	* XSD definition:
	* <sixml:ResourceData>
	*     <sixml:Language>string</sixml:Language> Optional
	*     <sixml:PlaceholderItemList></sixml:PlaceholderItemList> Optional
	* </sixml:ResourceData>
	*/

	/** Represents the ResourceId Attribute of the ResourceData Element. */
	private Integer m_ResourceId = null;
	/** Represents the Timeout Attribute of the ResourceData Element. */
	private Long m_Timeout = null;
	/** Represents the Theme Attribute of the ResourceData Element. */
	private String m_Theme = null;
	/** Represents the Language Element inside the ResourceData Element. */
	private String m_Language = null;
	/** Represents the PlaceholderItemList Element inside the ResourceData Element. */
	private PlaceholderItemList m_PlaceholderItemList = null;

	/**
	 * Constructor for ResourceData
	 */
	public ResourceData() {
	}

	/**
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param resourcedata Reference object.
	 */
	public ResourceData(ResourceData resourcedata) {
		super(resourcedata);
		m_ResourceId = resourcedata.m_ResourceId;
		m_Timeout = resourcedata.m_Timeout;
		m_Theme = resourcedata.m_Theme;
		m_Language = resourcedata.m_Language;
		// The nested list is copied through its own copy constructor so the copy does not share
		// it; the other fields are immutable values.
		m_PlaceholderItemList = (resourcedata.m_PlaceholderItemList != null) ? (new PlaceholderItemList(resourcedata.m_PlaceholderItemList)) : null;
	}

	/**
	 * Constructor for ResourceData
	 * @param node XmlNode representation of the Object.
	 */
	public ResourceData(XmlNode node) {
		if (xmlHasAttribute(node, "ResourceId")) {
			// An attribute that is present but empty becomes 0 rather than null, so after a round
			// trip it is written back as "0"; a non-numeric value throws NumberFormatException.
			m_ResourceId = (!xmlGetAttribute(node, "ResourceId").isEmpty()) ? Integer.parseInt(xmlGetAttribute(node, "ResourceId")) : 0;
		}
		if (xmlHasAttribute(node, "Timeout")) {
			m_Timeout = (!xmlGetAttribute(node, "Timeout").isEmpty()) ? Long.parseLong(xmlGetAttribute(node, "Timeout")) : 0;
		}
		if (xmlHasAttribute(node, "Theme")) {
			m_Theme = xmlGetAttribute(node, "Theme");
		}
		if (xmlHasChild(node, "sixml:Language")) {
			m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
		}
		if (xmlHasChild(node, "sixml:PlaceholderItemList")) {
			// Only the first matching child is read, as xmlGetChild returns a single node.
			m_PlaceholderItemList = new PlaceholderItemList(xmlGetChild(node, "sixml:PlaceholderItemList"));
		}
	}

	/**
	 * Getter for Element 'ResourceId' of type 'Integer'.
	 */
	public Integer getResourceId() {
		return m_ResourceId;
	}

	/**
	 * Setter for Element 'ResourceId' of type 'Integer'.
	 */
	public void setResourceId(Integer resourceid) {
		this.m_ResourceId = resourceid;
	}

	/**
	 * Getter for Element 'Timeout' of type 'Long'.
	 */
	public Long getTimeout() {
		return m_Timeout;
	}

	/**
	 * Setter for Element 'Timeout' of type 'Long'.
	 */
	public void setTimeout(Long timeout) {
		this.m_Timeout = timeout;
	}

	/**
	 * Getter for Element 'Theme' of type 'String'.
	 */
	public String getTheme() {
		return m_Theme;
	}

	/**
	 * Setter for Element 'Theme' of type 'String'.
	 */
	public void setTheme(String theme) {
		this.m_Theme = theme;
	}

	/**
	 * Getter for Element 'Language' of type 'String'.
	 */
	public String getLanguage() {
		return m_Language;
	}

	/**
	 * Setter for Element 'Language' of type 'String'.
	 */
	public void setLanguage(String language) {
		this.m_Language = language;
	}

	/**
	 * Getter for Element 'PlaceholderItemList' of type 'PlaceholderItemList'.
	 */
	public PlaceholderItemList getPlaceholderItemList() {
		return m_PlaceholderItemList;
	}

	/**
	 * Setter for Element 'PlaceholderItemList' of type 'PlaceholderItemList'.
	 */
	public void setPlaceholderItemList(PlaceholderItemList placeholderitemlist) {
		this.m_PlaceholderItemList = placeholderitemlist;
	}

	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		// Attributes and children are emitted only when non-null, so a freshly built object
		// serialises to a bare element.
		XmlNode node = new XmlNode("sixml:ResourceData");
		if (m_ResourceId != null) {
			xmlSetAttribute(node, "ResourceId", m_ResourceId.toString());
		}
		if (m_Timeout != null) {
			xmlSetAttribute(node, "Timeout", m_Timeout.toString());
		}
		if (m_Theme != null) {
			xmlSetAttribute(node, "Theme", m_Theme);
		}
		if (m_Language != null) {
			xmlAddChild(node, "sixml:Language", m_Language);
		}
		if (m_PlaceholderItemList != null) {
			xmlAddChild(node, "sixml:PlaceholderItemList", m_PlaceholderItemList);
		}
		return node;
	}
}
