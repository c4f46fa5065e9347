package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Holds a ResourceParameter whose value is the element's own text, with an optional type
 * attribute.
 */
public class ResourceParameter extends SixmlContainer {

	/**
	* XSD definition:
	* <sixml:ResourceParameter>
	*     <value>string</value> Optional
	*     <Attribute name="ResourceParameterType">string</Attribute> Optional
	* </sixml:ResourceParameter>
	*/

	/** Represents the Value Element inside the ResourceParameter Element. */
	private String m_value = "";
	/** Represents the ResourceParameterType Attribute of the ResourceParameter Element. */
	private String m_ResourceParameterType = null;

	/**
	 * Constructor for ResourceParameter
	 */
	public ResourceParameter() {
	}

	/**
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param resourceparameter Reference object.
	 */
	public ResourceParameter(ResourceParameter resourceparameter) {
		super(resourceparameter);
		m_value = resourceparameter.m_value;
		m_ResourceParameterType = resourceparameter.m_ResourceParameterType;
	}

	/**
	 * Constructor for ResourceParameter
	 * @param node XmlNode representation of the Object.
	 */
	public ResourceParameter(XmlNode node) {
		// The value is always taken from the node text, so it is never left at its default here.
		m_value = node.getTextContent();
		if (xmlHasAttribute(node, "ResourceParameterType")) {
			m_ResourceParameterType = xmlGetAttribute(node, "ResourceParameterType");
		}
	}

	/**
	 * Getter for Element 'value' of type 'String'.
	 */
	public String getValue() {
		return m_value;
	}

	/**
	 * Setter for Element 'value' of type 'String'.
	 */
	public void setValue(String value) {
		this.m_value = value;
	}

	/**
	 * Getter for Element 'ResourceParameterType' of type 'String'.
	 */
	public String getResourceParameterType() {
		return m_ResourceParameterType;
	}

	/**
	 * Setter for Element 'ResourceParameterType' of type 'String'.
	 */
	public void setResourceParameterType(String resourceparametertype) {
		this.m_ResourceParameterType = resourceparametertype;
	}

	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:ResourceParameter");
		// Text is always written, even when empty, because the value starts as "" and is not
		// null-checked.
		node.setTextContent(m_value);
		if (m_ResourceParameterType != null) {
			xmlSetAttribute(node, "ResourceParameterType", m_ResourceParameterType);
		}
		return node;
	}
}
