/*
 * Holds an ordered list of answer strings and maps it to a "sixml:PositiveAnswerList" element with
 * one "sixml:PositiveAnswer" child per string.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class PositiveAnswerList extends SixmlContainer {
  // properties
  private final List<String> m_PositiveAnswer = new ArrayList<>();

  public PositiveAnswerList() {
  }

  public PositiveAnswerList(final PositiveAnswerList other) {
    super(other);
    // Copying the references is enough because strings are immutable; null entries are carried
    // over as well.
    for (final String item : other.m_PositiveAnswer) {
      this.m_PositiveAnswer.add(item);
    }
  }

  public PositiveAnswerList(final XmlNode node) {
    for (final XmlNode child : xmlGetChildren(node, "sixml:PositiveAnswer")) {
      // Each child's text becomes one entry, in the order xmlGetChildren returns the children.
      m_PositiveAnswer.add(child.getTextContent());
    }
  }

  // properties
  public List<String> getPositiveAnswer() {
    return m_PositiveAnswer;
  }

  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:PositiveAnswerList");
    // An empty list yields an element with no children.
    for(String answer : m_PositiveAnswer) {
      xmlAddChild(result, "sixml:PositiveAnswer", answer);
    }
    return result;
  }
}
