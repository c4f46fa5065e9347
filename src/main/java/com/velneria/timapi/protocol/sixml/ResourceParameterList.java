package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the repeated ResourceParameter children in document order.
 */
public class ResourceParameterList extends SixmlContainer {

	/**
	* XSD definition:
	* <sixml:ResourceParameterList>
	*     <sixml:ResourceParameter></sixml:ResourceParameter>
	* </sixml:ResourceParameterList>
	*/

	/** Represents the ResourceParameter elements in the ResourceParameterList Element. */
	private final List<ResourceParameter> m_ResourceParameter = new ArrayList<ResourceParameter>();

	/**
	 * Constructor for ResourceParameterList
	 */
	public ResourceParameterList() {
	}

	/**
	 * Copy constructor, makes a deep copy of the given Object.
	 * @param resourceparameterlist Reference object.
	 */
	public ResourceParameterList(ResourceParameterList resourceparameterlist) {
		super(resourceparameterlist);
		for (final ResourceParameter resourceparameter : resourceparameterlist.m_ResourceParameter) {
			// Null entries are kept as null so the copy has the same size and order as the source.
			this.m_ResourceParameter.add((resourceparameter != null) ? (new ResourceParameter(resourceparameter)) : null);
		}
	}

	/**
	 * Constructor for ResourceParameterList
	 * @param node XmlNode representation of the Object.
	 */
	public ResourceParameterList(XmlNode node) {
		for (final XmlNode childNode : xmlGetChildren(node, "sixml:ResourceParameter")) {
			m_ResourceParameter.add(new ResourceParameter(childNode));
		}
	}

	/**
	 * Getter for Element 'ResourceParameter' of type 'List<ResourceParameter>'.
	 */
	public List<ResourceParameter> getResourceParameter() {
		// Returns the live list; callers add or remove parameters through it.
		return m_ResourceParameter;
	}

	/**
	 * Overrides the SixMLContainer toXMLNode Method.
	 * @return XML Reprensentation of the object.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:ResourceParameterList");
		for (final ResourceParameter resourceparameter : m_ResourceParameter) {
			// Entries are written in list order with no null check.
			xmlAddChild(node, "sixml:ResourceParameter", resourceparameter);
		}
		return node;
	}
}
