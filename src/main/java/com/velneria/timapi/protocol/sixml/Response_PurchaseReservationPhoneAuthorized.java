/*
 * Holds one sixml:Response message and converts it to and from an XmlNode. The five header values
 * become attributes of the element, and the other nine fields become child elements, with null
 * meaning the attribute or child is absent. It has three constructors. The no-argument one presets
 * FunctionGroup and Function for an outgoing message. The copy constructor duplicates another
 * instance. The XmlNode constructor parses a received element. toXmlNode writes the element back
 * out and skips every null field, so parsing its output gives back the same values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchaseReservationPhoneAuthorized
	extends SixmlMessage {

	/**
	 * Header values stored as attributes of the response element; each stays null until set or
	 * parsed, and a null one is left out of the generated XML.
	 */
	private String								m_FunctionGroup;
	private String								m_Function;
	private Long								m_SequenceNumber;
	private Long								m_ResultCode;
	private TimeDate							m_TimeStamp;

	/**
	 * Optional nested elements; a null field means the child element is omitted when writing and
	 * was not present when reading.
	 */
	private Amount								m_Amount;
	private AmountDcc							m_AmountDcc;
	private AmountTip							m_AmountTip;
	private AmountDue							m_AmountDue;
	private TransactionInformation				m_TransactionInformation;
	private String								m_DccDisclaimer;
	private String								m_Disclaimer;
	private CardData							m_CardData;
	private PrintData							m_PrintData;

	/**
	 * Starts every field at null, then sets only the two identifying attributes, so a fresh object
	 * serializes to an element carrying just the namespace, FunctionGroup and Function.
	 */
	public Response_PurchaseReservationPhoneAuthorized() {
		super();

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		m_Amount = null;
		m_AmountDcc = null;
		m_AmountTip = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		m_CardData = null;
		m_PrintData = null;

		// Applied after the nulling above so these two values are the only ones preset.
		setFunctionGroup("FinTransaction");
		setFunction("PurchaseReservationPhoneAuthorized");
	}

	/**
	 * Strings, Longs and the TimeDate are taken from param by reference, while each nested element
	 * object is rebuilt through its own copy constructor.
	 */
	public Response_PurchaseReservationPhoneAuthorized(
		Response_PurchaseReservationPhoneAuthorized param) {
		super(param);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		m_Amount = null;
		m_AmountDcc = null;
		m_AmountTip = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		m_CardData = null;
		m_PrintData = null;

		m_FunctionGroup = param.m_FunctionGroup;
		m_Function = param.m_Function;

		m_SequenceNumber = param.m_SequenceNumber;
		m_ResultCode = param.m_ResultCode;
		// The same TimeDate instance is shared between this object and param rather than
		// duplicated.
		m_TimeStamp = param.m_TimeStamp;

		// A non-null source is copied with new Amount(...), and a null source stays null; the
		// other nested fields below follow the same pattern.
		m_Amount = param.m_Amount != null ? new Amount(param.m_Amount) : null;
		m_AmountDcc = param.m_AmountDcc != null ? new AmountDcc(param.m_AmountDcc) : null;
		m_AmountTip = param.m_AmountTip != null ? new AmountTip(param.m_AmountTip) : null;
		m_AmountDue = param.m_AmountDue != null ? new AmountDue(param.m_AmountDue) : null;
		m_TransactionInformation =
			param.m_TransactionInformation != null ? new TransactionInformation(
				param.m_TransactionInformation) : null;
		m_DccDisclaimer = param.m_DccDisclaimer;
		m_Disclaimer = param.m_Disclaimer;
		m_CardData = param.m_CardData != null ? new CardData(param.m_CardData) : null;
		m_PrintData = param.m_PrintData != null ? new PrintData(param.m_PrintData) : null;
	}

	/**
	 * Unlike the no-argument constructor, nothing is preset: FunctionGroup and Function are only
	 * set when the node carries those attributes.
	 */
	public Response_PurchaseReservationPhoneAuthorized(XmlNode node) {
		super();

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;

		m_Amount = null;
		m_AmountDcc = null;
		m_AmountTip = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		m_CardData = null;
		m_PrintData = null;

		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}

		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}

		if (xmlHasAttribute(node, "SequenceNumber")) {
			// An attribute that is present but empty becomes 0 rather than null, so
			// SequenceNumber="" gives 0 and SequenceNumber="17" gives 17. Non-numeric text makes
			// Long.parseLong throw NumberFormatException, which escapes the constructor.
			if (!xmlGetAttribute(node, "SequenceNumber").isEmpty()) {
				m_SequenceNumber = Long.parseLong(xmlGetAttribute(node, "SequenceNumber"));
			} else {
				m_SequenceNumber = 0L;
			}
		}

		if (xmlHasAttribute(node, "ResultCode")) {
			// Same empty-to-zero rule as SequenceNumber: an empty ResultCode reads as 0, while a
			// missing one stays null.
			if (!xmlGetAttribute(node, "ResultCode").isEmpty()) {
				m_ResultCode = Long.parseLong(xmlGetAttribute(node, "ResultCode"));
			} else {
				m_ResultCode = 0L;
			}
		}

		if (xmlHasAttribute(node, "TimeStamp")) {
			// Uses the same pattern string that toXmlNode formats with, so a timestamp written by
			// this class parses back.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
		}
		// Child lookups use the prefixed element name, and each present child is handed to its
		// class's XmlNode constructor.
		if (xmlHasChild(node, "sixml:Amount")) {
			m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
		}

		if (xmlHasChild(node, "sixml:AmountDcc")) {
			m_AmountDcc = new AmountDcc(xmlGetChild(node, "sixml:AmountDcc"));
		}

		if (xmlHasChild(node, "sixml:AmountTip")) {
			m_AmountTip = new AmountTip(xmlGetChild(node, "sixml:AmountTip"));
		}

		if (xmlHasChild(node, "sixml:AmountDue")) {
			m_AmountDue = new AmountDue(xmlGetChild(node, "sixml:AmountDue"));
		}

		if (xmlHasChild(node, "sixml:TransactionInformation")) {
			m_TransactionInformation =
				new TransactionInformation(xmlGetChild(node, "sixml:TransactionInformation"));
		}

		if (xmlHasChild(node, "sixml:DccDisclaimer")) {
			// The two disclaimer children are plain text, so only their text content is kept, not
			// a nested object.
			m_DccDisclaimer = xmlGetChild(node, "sixml:DccDisclaimer").getTextContent();
		}

		if (xmlHasChild(node, "sixml:Disclaimer")) {
			m_Disclaimer = xmlGetChild(node, "sixml:Disclaimer").getTextContent();
		}

		if (xmlHasChild(node, "sixml:CardData")) {
			m_CardData = new CardData(xmlGetChild(node, "sixml:CardData"));
		}

		if (xmlHasChild(node, "sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(node, "sixml:PrintData"));
		}
	}

	/**
	 * Returns whatever was preset, set or parsed, and may be null.
	 */
	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	/**
	 * Setters store the given reference directly without copying, so later changes to a passed-in
	 * object show through this message.
	 */
	public void setFunctionGroup(String newFunctionGroup) {
		m_FunctionGroup = newFunctionGroup;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String newFunction) {
		m_Function = newFunction;
	}

	@Override
	public Long getSequenceNumber() {
		return m_SequenceNumber;
	}

	public void setSequenceNumber(Long newSequenceNumber) {
		m_SequenceNumber = newSequenceNumber;
	}

	@Override
	public Long getResultCode() {
		return m_ResultCode;
	}

	public void setResultCode(Long newResultCode) {
		m_ResultCode = newResultCode;
	}

	public TimeDate getTimeStamp() {
		return m_TimeStamp;
	}

	public void setTimeStamp(TimeDate newTimeStamp) {
		m_TimeStamp = newTimeStamp;
	}

	public Amount getAmount() {
		return m_Amount;
	}

	public void setAmount(Amount newAmount) {
		m_Amount = newAmount;
	}

	public AmountDcc getAmountDcc() {
		return m_AmountDcc;
	}

	public void setAmountDcc(AmountDcc newAmountDcc) {
		m_AmountDcc = newAmountDcc;
	}

	public AmountTip getAmountTip() {
		return m_AmountTip;
	}

	public void setAmountTip(AmountTip newAmountTip) {
		m_AmountTip = newAmountTip;
	}

	public AmountDue getAmountDue() {
		return m_AmountDue;
	}

	public void setAmountDue(AmountDue newAmountDue) {
		m_AmountDue = newAmountDue;
	}

	public TransactionInformation getTransactionInformation() {
		return m_TransactionInformation;
	}

	public void setTransactionInformation(TransactionInformation newTransactionInformation) {
		m_TransactionInformation = newTransactionInformation;
	}

	public String getDccDisclaimer() {
		return m_DccDisclaimer;
	}

	public void setDccDisclaimer(String newDccDisclaimer) {
		m_DccDisclaimer = newDccDisclaimer;
	}

	public String getDisclaimer() {
		return m_Disclaimer;
	}

	public void setDisclaimer(String newDisclaimer) {
		m_Disclaimer = newDisclaimer;
	}

	public CardData getCardData() {
		return m_CardData;
	}

	public void setCardData(CardData newCardData) {
		m_CardData = newCardData;
	}

	public PrintData getPrintData() {
		return m_PrintData;
	}

	public void setPrintData(PrintData newPrintData) {
		m_PrintData = newPrintData;
	}

	/**
	 * Builds the element in a fixed order: namespace declaration, then the attributes, then the
	 * children in field order. Fields that are null are simply not emitted.
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode node = new XmlNode("sixml:Response");

		xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

		// Each field is read into a local once, and that local is both null-checked and written.
		String funcGroup = m_FunctionGroup;
		if (funcGroup != null) {
			xmlSetAttribute(node, "FunctionGroup", funcGroup);
		}

		String function = m_Function;
		if (function != null) {
			xmlSetAttribute(node, "Function", function);
		}

		Long sequenceNumber = m_SequenceNumber;
		if (sequenceNumber != null) {
			// Written as the plain decimal form of the Long, which the parsing constructor reads
			// back with Long.parseLong.
			xmlSetAttribute(node, "SequenceNumber", sequenceNumber.toString());
		}

		Long resultCode = m_ResultCode;
		if (resultCode != null) {
			xmlSetAttribute(node, "ResultCode", resultCode.toString());
		}

		TimeDate timeStamp = m_TimeStamp;
		if (timeStamp != null) {
			// Formatted with the pattern the parsing constructor expects.
			xmlSetAttribute(node, "TimeStamp", timeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}

		Amount amount = m_Amount;
		if (amount != null) {
			xmlAddChild(node, "sixml:Amount", amount);
		}

		AmountDcc amountDcc = m_AmountDcc;
		if (amountDcc != null) {
			xmlAddChild(node, "sixml:AmountDcc", amountDcc);
		}

		AmountTip amountTip = m_AmountTip;
		if (amountTip != null) {
			xmlAddChild(node, "sixml:AmountTip", amountTip);
		}

		AmountDue amountDue = m_AmountDue;
		if (amountDue != null) {
			xmlAddChild(node, "sixml:AmountDue", amountDue);
		}

		TransactionInformation transactionInformation = m_TransactionInformation;
		if (transactionInformation != null) {
			xmlAddChild(node, "sixml:TransactionInformation", transactionInformation);
		}

		String dccDisclaimer = m_DccDisclaimer;
		if (dccDisclaimer != null) {
			// A String child is added as a text element, matching the getTextContent read in the
			// parsing constructor.
			xmlAddChild(node, "sixml:DccDisclaimer", dccDisclaimer);
		}

		String disclaimer = m_Disclaimer;
		if (disclaimer != null) {
			xmlAddChild(node, "sixml:Disclaimer", disclaimer);
		}

		CardData cardData = m_CardData;
		if (cardData != null) {
			// Nested objects are passed whole to xmlAddChild under the element name used when
			// parsing.
			xmlAddChild(node, "sixml:CardData", cardData);
		}

		PrintData printData = m_PrintData;
		if (printData != null) {
			xmlAddChild(node, "sixml:PrintData", printData);
		}

		// The returned node is newly created on each call; nested objects passed to xmlAddChild
		// are the ones held in this message's fields.
		return node;
	}

}
