/*
 * Parses XML into an XmlNode tree with a namespace-aware SAX parser, acting as its own
 * ContentHandler. readXml wires the handler and parses; startElement pushes each element onto a
 * stack and attaches it to the element below, endElement pops, and characters collects text for
 * the element on top. The stack exists only while a parse runs, so its null state marks the reader
 * as idle and one instance handles one document at a time.
 */
package com.velneria.timapi.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.DataFormatException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlReader implements ContentHandler {
	
	/**
	 * Kept so a parse error can report line and column.
	 */
	private Locator m_locator = null;
	private XmlNode m_rootNode = null;
	private Deque<XmlNode> m_nodeStack = null;
	
	final Charset m_charset = Charset.forName("UTF-8");

	@Override
	public void setDocumentLocator(Locator locator) {
		m_locator = locator;
	}

	@Override
	public void startDocument() throws SAXException {
		m_nodeStack = new ArrayDeque<XmlNode>();
		m_rootNode = null;
	}
	
	@Override
	public void endDocument() throws SAXException {
		m_nodeStack = null;
		m_locator = null;
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrs) throws SAXException {
		XmlNode node = new XmlNode(name);
		for (int i = 0, l = attrs.getLength(); i < l; i++) {
			node.getAttributes().put(attrs.getLocalName(i), attrs.getValue(i));
		}

		// The first element started is the document root; later elements only become children.
		if (m_rootNode == null) {
			m_rootNode = node;
		}
		if (!m_nodeStack.isEmpty()) {
			XmlNode parent = m_nodeStack.peek();
			parent.getChildren().add(node);
			// Once an element has a child, text gathered so far is cleared and characters ignores
			// further text for it, so mixed content keeps only the child elements.
			parent.setTextContent("");
		}
		m_nodeStack.push(node);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		m_nodeStack.pop();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		XmlNode node = m_nodeStack.peek();
		if (!node.getChildren().isEmpty()) {
			return;
		}
		// SAX may split one text run over several calls, so pieces are appended rather than
		// replacing each other.
		node.setTextContent(node.getTextContent() + new String(ch, start, length));
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}
	
	public XmlNode readXml(InputStream in) throws DataFormatException {
		// A non-null stack means a parse is already running on this instance.
		if (m_nodeStack != null) {
			throw new IllegalStateException("Reading is in progress");
		}

		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			sf.setNamespaceAware(true);
			// Do not resolve external entities
			try {
				sf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException | ParserConfigurationException e) {
				// parser does not support these features
			}
			XMLReader reader = sf.newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			reader.parse(new InputSource(in));
		} catch (SAXException | ParserConfigurationException | IOException ex) {
			// The locator is copied before the state is reset, so the message can still give line
			// and column, such as "Failed parsing XML at 3:17".
			Locator locator = m_locator;
			ex.printStackTrace();
			m_nodeStack = null;
			m_locator = null;
			if (locator == null) {
				throw new DataFormatException("Failed parsing XML");
			} else {
				throw new DataFormatException(
						"Failed parsing XML at " + locator.getLineNumber() + ":" + locator.getColumnNumber());
			}
		}

		XmlNode node = m_rootNode;
		// Cleared so the reader keeps no reference to the finished tree.
		m_rootNode = null;
		return node;
	}
	
	public XmlNode readXml(String text) throws DataFormatException {
		// The string is encoded as UTF-8 bytes before parsing.
		return readXml(new ByteArrayInputStream(text.getBytes(m_charset)));
	}

}
