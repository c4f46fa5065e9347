/*
 * Represents one "sixml:PlaceholderItem" element: its text content is the value, and
 * PlaceholderNumber is an optional numeric attribute. Parsing and toXmlNode mirror each other, and
 * the copy constructor copies both fields.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class PlaceholderItem extends SixmlContainer {
  // properties
  private String m_value = "";

  // attributes
  private Long m_PlaceholderNumber = null;

  public PlaceholderItem() {
  }

  public PlaceholderItem(final PlaceholderItem other) {
    super(other);
    this.m_value = other.m_value;
    this.m_PlaceholderNumber = other.m_PlaceholderNumber;
  }

  public PlaceholderItem(final XmlNode node) {
    // The text is read unconditionally, replacing the empty default.
    m_value = node.getTextContent();
    if (xmlHasAttribute(node, "PlaceholderNumber")) {
      // Empty text gives 0 and non-numeric text makes Long.parseLong throw NumberFormatException;
      // for example, "3" gives 3L.
      this.m_PlaceholderNumber = xmlGetAttribute(node, "PlaceholderNumber").isEmpty() ? Long.valueOf(0L) : Long.parseLong(xmlGetAttribute(node, "PlaceholderNumber"));
    }
  }

  // properties
  public String getValue() {
    return m_value;
  }

  public void setValue(final String value) {
    m_value = value;
  }

  // attributes
  public Long getPlaceholderNumber() {
    return m_PlaceholderNumber;
  }

  public void setPlaceholderNumber(final Long value) {
    m_PlaceholderNumber = value;
  }

  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:PlaceholderItem");
    // Text is always set; only the attribute is optional.
    result.setTextContent(m_value);
    if (m_PlaceholderNumber != null) {
      xmlSetAttribute(result, "PlaceholderNumber", m_PlaceholderNumber.toString());
    }
    return result;
  }
}
