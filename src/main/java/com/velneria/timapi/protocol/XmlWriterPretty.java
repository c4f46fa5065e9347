/*
 * Writes the same element structure as XmlWriter but one element per line, indenting each nesting
 * level with the indent string and ending every line with a newline. It reuses escapeXmlString
 * from the base class and replaces the declaration and element writing with its own recursive
 * writeXml(node, sb, level).
 */
package com.velneria.timapi.protocol;

import java.util.Map;

public class XmlWriterPretty extends XmlWriter {

	/**
	 * Repeated once per nesting level; two spaces by default.
	 */
	private String m_indent = "  ";
	private String m_linePrefix = "";
	private final String m_stringDelimiter;

	public XmlWriterPretty() {
		// Always single quote
		super(false, false);
		m_stringDelimiter = "'";
	}

	public XmlWriterPretty(boolean preferDoubleQuotes, boolean preferAscii) {
		super(preferDoubleQuotes, preferAscii);
		m_stringDelimiter = "'";
	}

	public String getIndent() {
		return m_indent;
	}

	public void setIndent(String indentation) {
		// Null is rejected up front; an empty string is allowed and turns indentation off.
		if (indentation == null) {
			throw new IllegalArgumentException("indent is null");
		}
		m_indent = indentation;
	}

	public String getLinePrefix() {
		return m_linePrefix;
	}

	public void setLinePrefix(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix is null");
		}
		m_linePrefix = prefix;
	}

	@Override
	public String writeXml(XmlNode node) {
		StringBuilder result = new StringBuilder();
		writeXml(node, result);
		return result.toString();
	}

	@Override
	public void writeXml(XmlNode node, StringBuilder sb) {
		sb.append("<?xml version=");
		sb.append(m_stringDelimiter);
		sb.append("1.0");
		sb.append(m_stringDelimiter);
		sb.append(" encoding=");
		sb.append(m_stringDelimiter);
		sb.append("UTF-8");
		sb.append(m_stringDelimiter);
		sb.append("?>\n");
		writeXml(node, sb, 0);
	}

	protected void writeXml(XmlNode node, StringBuilder sb, int level) {
		writeIndent(sb, level);
		sb.append("<").append(node.getName());
		for (Map.Entry<String, String> attr : node.getAttributes().entrySet()) {
			sb.append(" ");
			sb.append(attr.getKey());
			sb.append("=");
			sb.append(m_stringDelimiter);
			escapeXmlString(sb, attr.getValue());
			sb.append(m_stringDelimiter);
		}
		// Leaf text stays on the same line as its tags; only elements with children put the
		// closing tag on its own indented line.
		if (node.getChildren().isEmpty()) {
			if (node.getTextContent().isEmpty()) {
				sb.append("/>\n");
			} else {
				sb.append(">");
				escapeXmlString(sb, node.getTextContent());
				sb.append("</").append(node.getName()).append(">\n");
			}
		} else {
			sb.append(">\n");
			for (XmlNode child : node.getChildren()) {
				writeXml(child, sb, level + 1);
			}
			writeIndent(sb, level);
			sb.append("</").append(node.getName()).append(">\n");
		}
	}

	protected void writeIndent(StringBuilder sb, int level) {
		// At level 2 with the default indent this appends four spaces.
		for (int i = 0; i < level; i++) {
			sb.append(m_indent);
		}
	}

}
