/*
 * Serialises an XmlNode tree as compact XML with no added whitespace: writeXml emits the
 * declaration and writeXmlNode recurses through the elements, escaping attribute values and text
 * through escapeXmlString. The constructor flags choose the quote used for attributes and the
 * declaration, and the encoding name written there.
 */
package com.velneria.timapi.protocol;

import java.util.Map;

public class XmlWriter {

	private final char stringDelimiter;
	private final String encoding;

	/**
	 * Same result as the two-argument constructor called with true and false: double quotes and
	 * UTF-8.
	 */
	public XmlWriter() {
		this.stringDelimiter = '"';
		this.encoding = "UTF-8";
	}

	public XmlWriter(boolean preferDoubleQuotes, boolean preferAscii) {
		if (preferDoubleQuotes) {
			this.stringDelimiter = '"';
		} else {
			this.stringDelimiter = '\'';
		}

		if (preferAscii) {
			this.encoding = "US-ASCII";
		} else {
			this.encoding = "UTF-8";
		}
	}

	public String writeXml(XmlNode node) {
		StringBuilder result = new StringBuilder();
		writeXml(node, result);
		return result.toString();
	}

	public void writeXml(XmlNode node, StringBuilder sb) {
		sb.append("<?xml version=");
		sb.append(stringDelimiter);
		sb.append("1.0");
		sb.append(stringDelimiter);
		sb.append(" encoding=");
		sb.append(stringDelimiter);
		sb.append(encoding);
		sb.append(stringDelimiter);
		sb.append("?>");
		writeXmlNode(node, sb);
	}

	private void writeXmlNode(XmlNode node, StringBuilder sb) {
		sb.append("<").append(node.getName());
		// Attribute names are written as stored; only their values are escaped.
		for (Map.Entry<String, String> attr : node.getAttributes().entrySet()) {
			sb.append(" ");
			sb.append(attr.getKey());
			sb.append("=");
			sb.append(stringDelimiter);
			escapeXmlString(sb, attr.getValue());
			sb.append(stringDelimiter);
		}
		// An element with neither children nor text is self-closed, so a node named A with
		// attribute x=1 becomes <A x="1"/>; text is only written when there are no children.
		if (node.getChildren().isEmpty()) {
			if (node.getTextContent().isEmpty()) {
				sb.append("/>");
			} else {
				sb.append(">");
				escapeXmlString(sb, node.getTextContent());
				sb.append("</").append(node.getName()).append(">");
			}
		} else {
			sb.append(">");
			for (XmlNode child : node.getChildren()) {
				writeXmlNode(child, sb);
			}
			sb.append("</").append(node.getName()).append(">");
		}
	}

	/**
	 * All five predefined entities are escaped, so text is written the same way with either
	 * delimiter. Characters above 0x7E become decimal references, for example 'ü' (252) becomes
	 * "&#252;".
	 */
	protected void escapeXmlString(StringBuilder sb, String text) {
		for (int i = 0, l = text.length(); i < l; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				if (c > 0x7e) {
					sb.append("&#").append((int) c).append(";");
				} else {
					sb.append(c);
				}
			}
		}
	}

}
