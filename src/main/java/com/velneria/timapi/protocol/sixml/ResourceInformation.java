package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Holds the ResourceInformation element: an optional Reason attribute and optional CardData and
 * InputValue children.
 */
public class ResourceInformation extends SixmlContainer {

	/**
	* XSD definition:
	* <sixml:ResourceInformation>
	*     <sixml:CardData></sixml:CardData> Optional
	*     <sixml:InputValue>string</sixml:InputValue> Optional
	* </sixml:ResourceInformation>
	*/

	/** Represents the Reason Attribute of the ResourceInformation Element. */
	private String m_Reason = null;
	/** Represents the CardData Element inside the ResourceInformation Element. */
	private CardData m_CardData = null;
	/** Represents the InputValue Element inside the ResourceInformation Element. */
	private String m_InputValue = null;

	/**
	 * Constructor for ResourceInformation
	 */
	public ResourceInformation() {
	}

	/**
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param resourceinformation Reference object.
	 */
	public ResourceInformation(ResourceInformation resourceinformation) {
		super(resourceinformation);
		m_Reason = resourceinformation.m_Reason;
		// CardData is copied through its own copy constructor so changes to the copy do not reach
		// the source.
		m_CardData = (resourceinformation.m_CardData != null) ? (new CardData(resourceinformation.m_CardData)) : null;
		m_InputValue = resourceinformation.m_InputValue;
	}

	/**
	 * Constructor for ResourceInformation
	 * @param node XmlNode representation of the Object.
	 */
	public ResourceInformation(XmlNode node) {
		if (xmlHasAttribute(node, "Reason")) {
			m_Reason = xmlGetAttribute(node, "Reason");
		}
		if (xmlHasChild(node, "sixml:CardData")) {
			m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
		}
		if (xmlHasChild(node, "sixml:InputValue")) {
			// The text content is kept as read, so an empty child gives an empty string rather
			// than null.
			m_InputValue = xmlGetChild(node, "sixml:InputValue").getTextContent();
		}
	}

	/**
	 * Getter for Element 'Reason' of type 'String'.
	 */
	public String getReason() {
		return m_Reason;
	}

	/**
	 * Setter for Element 'Reason' of type 'String'.
	 */
	public void setReason(String reason) {
		this.m_Reason = reason;
	}

	/**
	 * Getter for Element 'CardData' of type 'CardData'.
	 */
	public CardData getCardData() {
		return m_CardData;
	}

	/**
	 * Setter for Element 'CardData' of type 'CardData'.
	 */
	public void setCardData(CardData carddata) {
		this.m_CardData = carddata;
	}

	/**
	 * Getter for Element 'InputValue' of type 'String'.
	 */
	public String getInputValue() {
		return m_InputValue;
	}

	/**
	 * Setter for Element 'InputValue' of type 'String'.
	 */
	public void setInputValue(String inputvalue) {
		this.m_InputValue = inputvalue;
	}

	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		// Each part is written only when non-null, matching how the node constructor leaves absent
		// parts null.
		XmlNode node = new XmlNode("sixml:ResourceInformation");
		if (m_Reason != null) {
			xmlSetAttribute(node, "Reason", m_Reason);
		}
		if (m_CardData != null) {
			xmlAddChild(node, "sixml:CardData", m_CardData);
		}
		if (m_InputValue != null) {
			xmlAddChild(node, "sixml:InputValue", m_InputValue);
		}
		return node;
	}
}
