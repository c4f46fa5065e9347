package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Response_Error message for Saferpay communication protocol.
 * 
 * 
 * <pre>
 * # Example
 * Response_Error {
 *   ResponseHeader        !reference { ResponseHeader }         { (mandatory) Message header }
 *   Behavior              !string                               { (mandatory) Error behavior.}
 *   ErrorName             !string                               { (mandatory) A short description of the error, e.g. "INVALID_FIELDVALUE".}
 *   ErrorMessage          !string                               { (mandatory) A detailed description of the error in English.}
 *   TransactionId         !string                               { (optional) Reference to a previous transaction.}
 *   ErrorDetail       d-   []!string                            { (optional) A list of specific error messages.}
 *   ProcessorName         !string use="optional"                { Name of the processors or associated service programs.}
 *   ProcessorResult       !string use="optional"                { Result code of the processor, like the authorization reference.}
 *   ProcessorMessage      !string use="optional"                { Message of the processor corresponding to :ProcessorResult:.}
 * }
 * </pre>
 */
public class Response_Error extends SaferpayMessage {
	/** (mandatory) Message header */
	private ResponseHeader m_ResponseHeader = null;
	/** (mandatory) Error behavior. */
	private String m_Behavior = null;
	/** (mandatory) A short description of the error, e.g. "INVALID_FIELDVALUE". */
	private String m_ErrorName = null;
	/** (mandatory) A detailed description of the error in English. */
	private String m_ErrorMessage = null;
	/** (optional) Reference to a previous transaction. */
	private String m_TransactionId = null;
	/** (optional) A list of specific error messages. */
	private List<String> m_ErrorDetail = null;
	/** Name of the processors or associated service programs. */
	private String m_ProcessorName = null;
	/** Result code of the processor, like the authorization reference. */
	private String m_ProcessorResult = null;
	/** Message of the processor corresponding to :ProcessorResult:. */
	private String m_ProcessorMessage = null;

	/** Default constructor. */
	public Response_Error() {
	}

	/** Copy constructor. Clone an instance. */
	public Response_Error(Response_Error a_cSrc) {
		// Scalar strings are shared by reference, but the header and the error detail list are
		// copied so that changes to the clone do not reach the source.
		super(a_cSrc);
		m_ResponseHeader = (a_cSrc.m_ResponseHeader != null) ? new ResponseHeader(a_cSrc.m_ResponseHeader) : null;
		m_Behavior = a_cSrc.m_Behavior;
		m_ErrorName = a_cSrc.m_ErrorName;
		m_ErrorMessage = a_cSrc.m_ErrorMessage;
		m_TransactionId = a_cSrc.m_TransactionId;
		// A null list stays null rather than becoming an empty list, so toJsonNode still omits
		// ErrorDetail for the clone.
		if (a_cSrc.m_ErrorDetail != null) {
			// A fresh list is used because setErrorDetail stores the caller's list directly;
			// sharing it would couple the clone to the source.
			m_ErrorDetail = new ArrayList<String>();
			for (String list_item : a_cSrc.m_ErrorDetail) {
				m_ErrorDetail.add(list_item);
			}
		}
		m_ProcessorName = a_cSrc.m_ProcessorName;
		m_ProcessorResult = a_cSrc.m_ProcessorResult;
		m_ProcessorMessage = a_cSrc.m_ProcessorMessage;
	}

	/**
	 * Constructor. Parse members from the provided JSON tree.
	 * 
	 * @param node The JSON tree to be parsed.
	 */
	public Response_Error(final JsonNode node) {
		super();
		// Mandatory fields are read without a presence check, so a reply lacking one of them fails
		// here rather than producing a half-filled message.
		m_ResponseHeader = new ResponseHeader(jsonGetChild(node, "ResponseHeader"));
		// The cast assumes the node holds a string value; any other JSON type raises a
		// ClassCastException.
		m_Behavior = (String) jsonGetChild(node, "Behavior").getValue();
		m_ErrorName = (String) jsonGetChild(node, "ErrorName").getValue();
		m_ErrorMessage = (String) jsonGetChild(node, "ErrorMessage").getValue();
		// Optional fields are read only when present, so an absent key leaves the member null.
		if (jsonHasChild(node, "TransactionId")) {
			m_TransactionId = (String) jsonGetChild(node, "TransactionId").getValue();
		}
		// An ErrorDetail key with no entries gives an empty list, which is kept apart from the
		// null of an absent key.
		if (jsonHasChild(node, "ErrorDetail")) {
			m_ErrorDetail = new ArrayList<String>();
			for (JsonNode list_item : jsonGetChild(node, "ErrorDetail").getChildren()) {
				// Each list entry must be a string value, in the same order as received.
				m_ErrorDetail.add((String) list_item.getValue());
			}
		}
		if (jsonHasChild(node, "ProcessorName")) {
			m_ProcessorName = (String) jsonGetChild(node, "ProcessorName").getValue();
		}
		if (jsonHasChild(node, "ProcessorResult")) {
			m_ProcessorResult = (String) jsonGetChild(node, "ProcessorResult").getValue();
		}
		if (jsonHasChild(node, "ProcessorMessage")) {
			m_ProcessorMessage = (String) jsonGetChild(node, "ProcessorMessage").getValue();
		}
	}

	/** Get (mandatory) Message header */
	public ResponseHeader getResponseHeader() {
		return m_ResponseHeader;
	}

	/** Set (mandatory) Message header */
	public void setResponseHeader(final ResponseHeader a_ResponseHeader) {
		m_ResponseHeader = a_ResponseHeader;
	}

	/** Get (mandatory) Error behavior. */
	public String getBehavior() {
		return m_Behavior;
	}

	/** Set (mandatory) Error behavior. */
	public void setBehavior(final String a_Behavior) {
		m_Behavior = a_Behavior;
	}

	/** Get (mandatory) A short description of the error, e.g. "INVALID_FIELDVALUE". */
	public String getErrorName() {
		return m_ErrorName;
	}

	/** Set (mandatory) A short description of the error, e.g. "INVALID_FIELDVALUE". */
	public void setErrorName(final String a_ErrorName) {
		m_ErrorName = a_ErrorName;
	}

	/** Get (mandatory) A detailed description of the error in English. */
	public String getErrorMessage() {
		return m_ErrorMessage;
	}

	/** Set (mandatory) A detailed description of the error in English. */
	public void setErrorMessage(final String a_ErrorMessage) {
		m_ErrorMessage = a_ErrorMessage;
	}

	/** Get (optional) Reference to a previous transaction. */
	public String getTransactionId() {
		return m_TransactionId;
	}

	/** Set (optional) Reference to a previous transaction. */
	public void setTransactionId(final String a_TransactionId) {
		m_TransactionId = a_TransactionId;
	}

	/** Get (optional) A list of specific error messages. */
	public List<String> getErrorDetail() {
		return m_ErrorDetail;
	}

	/** Set (optional) A list of specific error messages. */
	public void setErrorDetail(final List<String> a_ErrorDetail) {
		m_ErrorDetail = a_ErrorDetail;
	}

	/** Get Name of the processors or associated service programs. */
	public String getProcessorName() {
		return m_ProcessorName;
	}

	/** Set Name of the processors or associated service programs. */
	public void setProcessorName(final String a_ProcessorName) {
		m_ProcessorName = a_ProcessorName;
	}

	/** Get Result code of the processor, like the authorization reference. */
	public String getProcessorResult() {
		return m_ProcessorResult;
	}

	/** Set Result code of the processor, like the authorization reference. */
	public void setProcessorResult(final String a_ProcessorResult) {
		m_ProcessorResult = a_ProcessorResult;
	}

	/** Get Message of the processor corresponding to :ProcessorResult:. */
	public String getProcessorMessage() {
		return m_ProcessorMessage;
	}

	/** Set Message of the processor corresponding to :ProcessorResult:. */
	public void setProcessorMessage(final String a_ProcessorMessage) {
		m_ProcessorMessage = a_ProcessorMessage;
	}

	/** Convert member data to a JSON tree. */
	@Override
	public JsonNode toJsonNode() {
		// This is the only message here whose root node is named "Message"; the other responses
		// use "Response".
		JsonNode node = new JsonNode("Message");
		// Mandatory members are added even when null, so a message built by the default
		// constructor is serialised with those fields unset.
		jsonAddChild(node, "ResponseHeader", m_ResponseHeader);
		jsonAddChild(node, "Behavior", m_Behavior);
		jsonAddChild(node, "ErrorName", m_ErrorName);
		jsonAddChild(node, "ErrorMessage", m_ErrorMessage);
		// Optional members are written only when non-null, mirroring the presence checks in the
		// parsing constructor.
		if (m_TransactionId != null) {
			jsonAddChild(node, "TransactionId", m_TransactionId);
		}
		if (m_ErrorDetail != null) {
			// The list is built as a non-dictionary node so its children become array items rather
			// than named keys.
			JsonNode child = new JsonNode("ErrorDetail");
			child.setIsDictionary(false);
			for (String list_item : m_ErrorDetail) {
				jsonAddListChild(child, list_item);
			}
			// Added through getChildren directly, because jsonAddChild takes a single value rather
			// than a prepared list node.
			node.getChildren().add(child);
		}
		if (m_ProcessorName != null) {
			jsonAddChild(node, "ProcessorName", m_ProcessorName);
		}
		if (m_ProcessorResult != null) {
			jsonAddChild(node, "ProcessorResult", m_ProcessorResult);
		}
		if (m_ProcessorMessage != null) {
			jsonAddChild(node, "ProcessorMessage", m_ProcessorMessage);
		}
		return node;
	}
}
