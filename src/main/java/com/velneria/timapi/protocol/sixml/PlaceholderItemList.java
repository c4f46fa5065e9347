/*
 * Wraps an ordered list of PlaceholderItem objects as a "sixml:PlaceholderItemList" element with
 * one child per item. Parsing appends the children in the order xmlGetChildren returns them, and
 * toXmlNode emits them in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class PlaceholderItemList extends SixmlContainer {
  // elements - properties
  private final List<PlaceholderItem> m_PlaceholderItem = new ArrayList<>();

  public PlaceholderItemList() {
  }

  public PlaceholderItemList(final PlaceholderItemList other) {
    super(other);
    for (final PlaceholderItem item : other.m_PlaceholderItem) {
      // Each item is copied through its copy constructor, and null entries stay null so positions
      // match.
      this.m_PlaceholderItem.add(item != null ? new PlaceholderItem(item) : null);
    }
  }

  public PlaceholderItemList(final XmlNode node) {
    for (final XmlNode child : xmlGetChildren(node, "sixml:PlaceholderItem")) {
      m_PlaceholderItem.add(new PlaceholderItem(child));
    }
  }

  /**
   * Returns the live list, not a copy, so additions and removals by callers show up in the next
   * toXmlNode.
   */
  public List<PlaceholderItem> getPlaceholderItem() {
    return m_PlaceholderItem;
  }

  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:PlaceholderItemList");
    for (final PlaceholderItem item : m_PlaceholderItem) {
      // Adds one child per list entry, in list order; an empty list gives an element with no
      // children.
      xmlAddChild(result, "sixml:PlaceholderItem", item);
    }
    return result;
  }
}
