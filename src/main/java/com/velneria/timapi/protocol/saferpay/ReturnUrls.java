package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

/**
 * ReturnUrls container for Saferpay communication protocol.
 * 
 * 
 * <pre>
 * # Example
 * ReturnUrls {
 *   Success!string { (mandatory) Return point in the case of a successful transaction }
 *   Fail   !string { (mandatory) Return point in the case of a failed transaction }
 *   Abort  !string { (optional) Return point in the case of a unsuccessful transaction }
 * }
 * </pre>
 */
public class ReturnUrls extends SaferpayContainer {
	/** (mandatory) Return point in the case of a successful transaction */
	private String m_Success = null;
	/** (mandatory) Return point in the case of a failed transaction */
	private String m_Fail = null;
	/** (optional) Return point in the case of a unsuccessful transaction */
	private String m_Abort = null;

	/** Default constructor. */
	public ReturnUrls() {
	}

	/** Copy constructor. Clone an instance. */
	public ReturnUrls(ReturnUrls a_cSrc) {
		// All members are immutable strings, so copying the references gives an independent clone.
		super(a_cSrc);
		m_Success = a_cSrc.m_Success;
		m_Fail = a_cSrc.m_Fail;
		m_Abort = a_cSrc.m_Abort;
	}

	/**
	 * Constructor. Parse members from the provided JSON tree.
	 * 
	 * @param node The JSON tree to be parsed.
	 */
	public ReturnUrls(final JsonNode node) {
		super();
		// Success and Fail are read without presence checks; a missing key fails here instead of
		// leaving the field null.
		m_Success = (String) jsonGetChild(node, "Success").getValue();
		m_Fail = (String) jsonGetChild(node, "Fail").getValue();
		// Abort is optional; when absent it stays null and is omitted again by toJsonNode.
		if (jsonHasChild(node, "Abort")) {
			m_Abort = (String) jsonGetChild(node, "Abort").getValue();
		}
	}

	/** Get (mandatory) Return point in the case of a successful transaction */
	public String getSuccess() {
		return m_Success;
	}

	/** Set (mandatory) Return point in the case of a successful transaction */
	public void setSuccess(final String a_Success) {
		m_Success = a_Success;
	}

	/** Get (mandatory) Return point in the case of a failed transaction */
	public String getFail() {
		return m_Fail;
	}

	/** Set (mandatory) Return point in the case of a failed transaction */
	public void setFail(final String a_Fail) {
		m_Fail = a_Fail;
	}

	/** Get (optional) Return point in the case of a unsuccessful transaction */
	public String getAbort() {
		return m_Abort;
	}

	/** Set (optional) Return point in the case of a unsuccessful transaction */
	public void setAbort(final String a_Abort) {
		m_Abort = a_Abort;
	}

	/** Convert member data to a JSON tree. */
	@Override
	public JsonNode toJsonNode() {
		// Success and Fail are written even when null; Abort only when set.
		JsonNode node = new JsonNode("ReturnUrls");
		jsonAddChild(node, "Success", m_Success);
		jsonAddChild(node, "Fail", m_Fail);
		if (m_Abort != null) {
			jsonAddChild(node, "Abort", m_Abort);
		}
		return node;
	}
}
