/*
 * Carries a binary signature as the hex-encoded text of a sixml:SignatureInformation element, with
 * optional image format, size and reason attributes. The XmlNode constructor always decodes the
 * text content through ConversionHelper.hexStringToByte and reads each attribute only when
 * present. toXmlNode reverses this with byteToHexString and writes only non-null attributes.
 * Unlike the attribute fields, the signature bytes have no absent state, since a fresh object
 * starts with an empty array.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class SignatureInformation extends SixmlContainer {
	private byte[] m_value = new byte[0];
	private String m_ImageFileFormat = null;
	private Long m_ImageWidth = null;
	private Long m_ImageHeight = null;
	private String m_Reason = null;

	public SignatureInformation() {
	}

	public SignatureInformation(SignatureInformation other) {
		super(other);
		// The byte array is assigned by reference, so both objects share it, and writing into its
		// elements through either one changes the other; the remaining fields are immutable
		// values.
		m_value = other.m_value;
		m_ImageFileFormat = other.m_ImageFileFormat;
		m_ImageWidth = other.m_ImageWidth;
		m_ImageHeight = other.m_ImageHeight;
		m_Reason = other.m_Reason;
	}

	public SignatureInformation(XmlNode node) {
		m_value = ConversionHelper.hexStringToByte(node.getTextContent());
		if (xmlHasAttribute(node, "ImageFileFormat")) {
			m_ImageFileFormat = xmlGetAttribute(node, "ImageFileFormat");
		}
		// A present but empty width or height is parsed as 0 rather than left null; non-numeric
		// text throws NumberFormatException.
		if (xmlHasAttribute(node, "ImageWidth")) {
			m_ImageWidth = Long.parseLong((!xmlGetAttribute(node, "ImageWidth").isEmpty())
				? xmlGetAttribute(node, "ImageWidth")
				: "0");
		}
		if (xmlHasAttribute(node, "ImageHeight")) {
			m_ImageHeight = Long.parseLong((!xmlGetAttribute(node, "ImageHeight").isEmpty())
				? xmlGetAttribute(node, "ImageHeight")
				: "0");
		}
		if (xmlHasAttribute(node, "Reason")) {
			m_Reason = xmlGetAttribute(node, "Reason");
		}
	}

	/**
	 * @return the m_value
	 */
	public byte[] getValue() {
		return m_value;
	}

	/**
	 * @param m_value the m_value to set
	 */
	public void setValue(byte[] m_value) {
		this.m_value = m_value;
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
	 * @return the m_Reason
	 */
	public String getReason() {
		return m_Reason;
	}

	/**
	 * @param m_Reason the m_Reason to set
	 */
	public void setReason(String m_Reason) {
		this.m_Reason = m_Reason;
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:SignatureInformation");
		// The text content is always set, even when m_value is empty, because the value is not
		// optional like the attributes.
		node.setTextContent(ConversionHelper.byteToHexString(m_value));
		if (m_ImageFileFormat != null) {
			xmlSetAttribute(node, "ImageFileFormat", m_ImageFileFormat);
		}
		if (m_ImageWidth != null) {
			xmlSetAttribute(node, "ImageWidth", m_ImageWidth.toString());
		}
		if (m_ImageHeight != null) {
			xmlSetAttribute(node, "ImageHeight", m_ImageHeight.toString());
		}
		if (m_Reason != null) {
			xmlSetAttribute(node, "Reason", m_Reason);
		}
		return node;
	}
}
