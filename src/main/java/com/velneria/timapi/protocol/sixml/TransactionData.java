/*
 * Holds the optional attributes of a SIXML TransactionData element, and moves them between an
 * XmlNode and typed fields. A field left null means the attribute or child is absent, and
 * toXmlNode then leaves it out. Numbers are parsed with Long.parseLong and written with toString.
 * Flags read true only for "1" and are written as "1" or "0". Dates use fixed TimeDate patterns,
 * and the AllowedAppList is nested as a child element. The XML constructor and toXmlNode use the
 * same names and patterns, so a parsed node can be written back in the same form.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class TransactionData extends SixmlContainer {
	/**
	 * Each field is a boxed type so that null can stand for "not sent", which is kept apart from a
	 * sent zero or false.
	 */
	private Long m_AcqId;
	private Boolean m_DccAllowed;
	private Boolean m_PartialApprovalAllowed;
	private TimeDate m_TrxOriginalDate;
	private Long m_EcrSeqCounter;
	private Long m_TransRef;
	private Long m_TransSeq;
	private Long m_ForcePosEntryModes;
	private String m_CardRef;
	private String m_TrmTransRef;
	private String m_AcqTransRef;
	private Long m_Cvc2;
	private TimeDate m_AppExpirationDate;
	private AllowedAppList m_AllowedAppList;
	private String m_PhoneAuthCode;
	private Boolean m_MultiCurrencyFlag;
	private Boolean m_TipAllowed;
	private String m_NGVMode;
	private Long m_NGVClearingDelay;
	
	/**
	 * With every field null, toXmlNode on a fresh instance yields a bare sixml:TransactionData
	 * element with no attributes or children.
	 */
	public TransactionData() {
		m_AcqId = null;
		m_DccAllowed = null;
		m_PartialApprovalAllowed = null;
		m_TrxOriginalDate = null;
		m_EcrSeqCounter = null;
		m_TransRef = null;
		m_TransSeq = null;
		m_ForcePosEntryModes = null;
		m_CardRef = null;
		m_TrmTransRef = null;
		m_AcqTransRef = null;
		m_Cvc2 = null;
		m_AppExpirationDate = null;
		m_AllowedAppList = null;
		m_PhoneAuthCode = null;
		m_MultiCurrencyFlag = null;
	
		m_TipAllowed = null;
		
		m_NGVMode = null;
		m_NGVClearingDelay = null;
	}
	
	/**
	 * super(transactionData) runs first so that any inherited container state is copied before the
	 * fields below are set.
	 */
	public TransactionData(final TransactionData transactionData) {
		super(transactionData);
		
		m_AcqId = null;
		m_DccAllowed = null;
		m_PartialApprovalAllowed = null;
		m_TrxOriginalDate = null;
		m_EcrSeqCounter = null;
		m_TransRef = null;
		m_TransSeq = null;
		m_ForcePosEntryModes = null;
		m_CardRef = null;
		m_TrmTransRef = null;
		m_AcqTransRef = null;
		m_Cvc2 = null;
		m_AppExpirationDate = null;
		m_AllowedAppList = null;
		m_PhoneAuthCode = null;
		m_MultiCurrencyFlag = null;
		
		m_TipAllowed = null;

		m_NGVMode = null;
		m_NGVClearingDelay = null;
		
		// Strings, boxed numbers and TimeDate values are assigned by reference, so the copy and
		// the source point at the same objects for these fields.
		m_AcqId = transactionData.m_AcqId;
		m_DccAllowed = transactionData.m_DccAllowed;
		m_PartialApprovalAllowed = transactionData.m_PartialApprovalAllowed;
		m_TrxOriginalDate = transactionData.m_TrxOriginalDate;
		m_EcrSeqCounter = transactionData.m_EcrSeqCounter;
		m_TransRef = transactionData.m_TransRef;
		m_TransSeq = transactionData.m_TransSeq;
		m_ForcePosEntryModes = transactionData.m_ForcePosEntryModes;
		m_CardRef = transactionData.m_CardRef;
		m_TrmTransRef = transactionData.m_TrmTransRef;
		m_AcqTransRef = transactionData.m_AcqTransRef;
		m_Cvc2 = transactionData.m_Cvc2;
		m_AppExpirationDate = transactionData.m_AppExpirationDate;
		// The AllowedAppList is the only field rebuilt through its own copy constructor, so the
		// copy holds a distinct list object; a null source list stays null.
		m_AllowedAppList = (transactionData.m_AllowedAppList != null ? new AllowedAppList(transactionData.m_AllowedAppList) : null);
		m_PhoneAuthCode = transactionData.m_PhoneAuthCode;
		m_MultiCurrencyFlag = transactionData.m_MultiCurrencyFlag;

		m_TipAllowed = transactionData.m_TipAllowed;
		
		m_NGVMode = transactionData.m_NGVMode;
		m_NGVClearingDelay = transactionData.m_NGVClearingDelay;
	}
	
	/**
	 * There is no explicit super call here, so the superclass no-argument constructor runs and
	 * nothing inherited is read from the node.
	 */
	public TransactionData(final XmlNode xml) {
		m_AcqId = null;
		m_DccAllowed = null;
		m_PartialApprovalAllowed = null;
		m_TrxOriginalDate = null;
		m_EcrSeqCounter = null;
		m_TransRef = null;
		m_TransSeq = null;
		m_ForcePosEntryModes = null;
		m_CardRef = null;
		m_TrmTransRef = null;
		m_AcqTransRef = null;
		m_Cvc2 = null;
		m_AppExpirationDate = null;
		m_AllowedAppList = null;
		m_PhoneAuthCode = null;
		m_MultiCurrencyFlag = null;
		
		m_TipAllowed = null;

		m_NGVMode = null;
		m_NGVClearingDelay = null;
		
		// Three cases apply: a missing attribute leaves null, an empty one gives 0, and any other
		// text goes through Long.parseLong. For example AcqId="42" gives 42L, while a non-numeric
		// value throws NumberFormatException and aborts construction. The int literal 0 is widened
		// to long by the conditional before boxing.
		if (xmlHasAttribute(xml, "AcqId"))
			m_AcqId = !xmlGetAttribute(xml, "AcqId").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "AcqId")) : 0;
		// Only the exact text "1" counts as true; "0", "true" or an empty value all give false.
		if (xmlHasAttribute(xml, "DccAllowed"))
			m_DccAllowed = xmlGetAttribute(xml, "DccAllowed").equals("1");
		if (xmlHasAttribute(xml, "PartialApprovalAllowed"))
			m_PartialApprovalAllowed = xmlGetAttribute(xml, "PartialApprovalAllowed").equals("1");
		// The pattern matches the one toXmlNode formats with, so a parsed TrxOriginalDate is
		// written back in the same layout.
		if (xmlHasAttribute(xml, "TrxOriginalDate"))
			m_TrxOriginalDate = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xml, "TrxOriginalDate"));
		// This follows the same empty-to-zero rule as AcqId. Because the value becomes a number,
		// leading zeros are lost, so "007" is written back as "7".
		if (xmlHasAttribute(xml, "EcrSeqCounter"))
			m_EcrSeqCounter = !xmlGetAttribute(xml, "EcrSeqCounter").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "EcrSeqCounter")) : 0L;
		if (xmlHasAttribute(xml, "TransRef"))
			m_TransRef = !xmlGetAttribute(xml, "TransRef").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "TransRef")) : 0L;
		if (xmlHasAttribute(xml, "TransSeq"))
			m_TransSeq = !xmlGetAttribute(xml, "TransSeq").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "TransSeq")) : 0L;
		if (xmlHasAttribute(xml, "ForcePosEntryModes"))
			m_ForcePosEntryModes = !xmlGetAttribute(xml, "ForcePosEntryModes").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "ForcePosEntryModes")) : 0L;
		if (xmlHasAttribute(xml, "CardRef"))
			m_CardRef = xmlGetAttribute(xml, "CardRef");
		if (xmlHasAttribute(xml, "TrmTransRef"))
			m_TrmTransRef = xmlGetAttribute(xml, "TrmTransRef");
		if (xmlHasAttribute(xml, "AcqTransRef"))
			m_AcqTransRef = xmlGetAttribute(xml, "AcqTransRef");
		// Cvc2 is kept as a number, so leading zeros are lost on a round trip: "012" parses to 12
		// and toXmlNode writes "12".
		if (xmlHasAttribute(xml, "Cvc2"))
			m_Cvc2 = !xmlGetAttribute(xml, "Cvc2").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "Cvc2")) : 0L;
		// The "MMyy" pattern carries only month and two-digit year, so any finer date detail is
		// not represented.
		if (xmlHasAttribute(xml, "AppExpirationDate"))
			m_AppExpirationDate = new TimeDate("MMyy", xmlGetAttribute(xml, "AppExpirationDate"));
		// Unlike every other field, this one is read from a child element rather than an
		// attribute, and the child is parsed by the AllowedAppList XML constructor.
		if (xmlHasChild(xml, "sixml:AllowedAppList"))
			m_AllowedAppList = new AllowedAppList(xmlGetChild(xml, "sixml:AllowedAppList"));
		if (xmlHasAttribute(xml, "PhoneAuthCode"))
			m_PhoneAuthCode = xmlGetAttribute(xml, "PhoneAuthCode");
		if (xmlHasAttribute(xml, "MultiCurrencyFlag"))
			m_MultiCurrencyFlag = xmlGetAttribute(xml, "MultiCurrencyFlag").equals("1");
		if (xmlHasAttribute(xml, "TipAllowed"))
			m_TipAllowed = xmlGetAttribute(xml, "TipAllowed").equals("1");

		// NGVMode is kept as raw text with no check of its content.
		if (xmlHasAttribute(xml, "NGVMode"))
			m_NGVMode = xmlGetAttribute(xml, "NGVMode");
		// This uses the same empty-to-zero rule as the other numeric attributes.
		if (xmlHasAttribute(xml, "NGVClearingDelay"))
			m_NGVClearingDelay = !xmlGetAttribute(xml, "NGVClearingDelay").isEmpty() ? Long.parseLong(xmlGetAttribute(xml, "NGVClearingDelay")) : 0L;
	}
	
	public Long getAcqId() {
		return m_AcqId;
	}
	
	/**
	 * Setters store the argument as given, with no range or format check. Passing null removes the
	 * attribute from the next toXmlNode output.
	 */
	public void setAcqId(final Long acqId) {
		m_AcqId = acqId;
	}
	
	public Boolean getDccAllowed() {
		return m_DccAllowed;
	}
	
	public void setDccAllowed(final Boolean dccAllowed) {
		m_DccAllowed = dccAllowed;
	}
	
	public Boolean getPartialApprovalAllowed() {
		return m_PartialApprovalAllowed;
	}
	
	public void setPartialApprovalAllowed(final Boolean partialApprovalAllowed) {
		m_PartialApprovalAllowed = partialApprovalAllowed;
	}
	
	public TimeDate getTrxOriginalDate() {
		return m_TrxOriginalDate;
	}
	
	public void setTrxOriginalDate(final TimeDate trxOriginalDate) {
		m_TrxOriginalDate = trxOriginalDate;
	}
	
	public Long getEcrSeqCounter() {
		return m_EcrSeqCounter;
	}
	
	public void setEcrSeqCounter(final Long ecrSeqCounter) {
		m_EcrSeqCounter = ecrSeqCounter;
	}
	
	public Long getTransRef() {
		return m_TransRef;
	}
	
	public void setTransRef(final Long transRef) {
		m_TransRef = transRef;
	}
	
	public Long getTransSeq() {
		return m_TransSeq;
	}
	
	public void setTransSeq(final Long transSeq) {
		m_TransSeq = transSeq;
	}
	
	public Long getForcePosEntryModes() {
		return m_ForcePosEntryModes;
	}
	
	public void setForcePosEntryModes(final Long forcePosEntryModes) {
		m_ForcePosEntryModes = forcePosEntryModes;
	}
	
	public String getCardRef() {
		return m_CardRef;
	}
	
	public void setCardRef(final String cardRef) {
		m_CardRef = cardRef;
	}
	
	public String getTrmTransRef() {
		return m_TrmTransRef;
	}
	
	public void setTrmTransRef(final String trmTransRef) {
		m_TrmTransRef = trmTransRef;
	}
	
	public String getAcqTransRef() {
		return m_AcqTransRef;
	}
	
	public void setAcqTransRef(final String acqTransRef) {
		m_AcqTransRef = acqTransRef;
	}
	
	public Long getCvc2() {
		return m_Cvc2;
	}
	
	/**
	 * Any Long is accepted here. toXmlNode writes it with Long.toString, so a value that was sent
	 * with leading zeros comes back without them.
	 */
	public void setCvc2(final Long cvc2) {
		m_Cvc2 = cvc2;
	}
	
	public TimeDate getAppExpirationDate() {
		return m_AppExpirationDate;
	}
	
	/**
	 * Only month and year of this value reach the XML, since toXmlNode formats it with "MMyy".
	 */
	public void setAppExpirationDate(final TimeDate appExpirationDate) {
		m_AppExpirationDate = appExpirationDate;
	}
	
	public AllowedAppList getAllowedAppList() {
		return m_AllowedAppList;
	}
	
	/**
	 * This stores the caller's list object itself, not a new list as the copy constructor builds,
	 * so later changes the caller makes to that list show up in this object.
	 */
	public void setAllowedAppList(final AllowedAppList allowedAppList) {
		m_AllowedAppList = allowedAppList;
	}
	
	public String getPhoneAuthCode() {
		return m_PhoneAuthCode;
	}
	
	public void setPhoneAuthCode(final String phoneAuthCode) {
		m_PhoneAuthCode = phoneAuthCode;
	}
	
	public Boolean getMultiCurrencyFlag() {
		return m_MultiCurrencyFlag;
	}
	
	public void setMultiCurrencyFlag(final Boolean multiCurrencyFlag) {
		m_MultiCurrencyFlag = multiCurrencyFlag;
	}
	
	public Boolean getTipAllowed() {
		return m_TipAllowed;
	}
	
	public void setTipAllowed(final Boolean tipAllowed) {
		m_TipAllowed = tipAllowed;
	}	
	
	public String getNGVMode() {
		return m_NGVMode;
	}

	public void setNGVMode(final String mode) {
		m_NGVMode = mode;
	}

	public Long getNGVClearingDelay() {
		return m_NGVClearingDelay;
	}

	public void setNGVClearingDelay(final Long value) {
		m_NGVClearingDelay = value;
	}
	
	/**
	 * Builds a new node on every call. Only non-null fields are emitted, attributes in the order
	 * of the checks below, so a parse followed by this call reproduces the attributes that were
	 * present.
	 */
	@Override
	public XmlNode toXmlNode() {
		final XmlNode xml = new XmlNode("sixml:TransactionData");

		if (m_AcqId != null)
			xmlSetAttribute(xml, "AcqId", m_AcqId.toString());
		// Flags are written as "1" or "0". A source value such as "true" was read as false and so
		// comes back as "0".
		if (m_DccAllowed != null)
			xmlSetAttribute(xml, "DccAllowed", m_DccAllowed ? "1" : "0");
		if (m_PartialApprovalAllowed != null)
			xmlSetAttribute(xml, "PartialApprovalAllowed", m_PartialApprovalAllowed ? "1" : "0");
		if (m_TrxOriginalDate != null)
			xmlSetAttribute(xml, "TrxOriginalDate", m_TrxOriginalDate.format("yyyyMMdd'T'HHmmssZ"));
		if (m_EcrSeqCounter != null)
			xmlSetAttribute(xml, "EcrSeqCounter", m_EcrSeqCounter.toString());
		if (m_TransRef != null)
			xmlSetAttribute(xml, "TransRef", m_TransRef.toString());
		if (m_TransSeq != null)
			xmlSetAttribute(xml, "TransSeq", m_TransSeq.toString());
		if (m_ForcePosEntryModes != null)
			xmlSetAttribute(xml, "ForcePosEntryModes", m_ForcePosEntryModes.toString());
		if (m_CardRef != null)
			xmlSetAttribute(xml, "CardRef", m_CardRef);
		if (m_TrmTransRef != null)
			xmlSetAttribute(xml, "TrmTransRef", m_TrmTransRef);
		if (m_AcqTransRef != null)
			xmlSetAttribute(xml, "AcqTransRef", m_AcqTransRef);
		if (m_Cvc2 != null)
			xmlSetAttribute(xml, "Cvc2", m_Cvc2.toString());
		if (m_AppExpirationDate != null)
			xmlSetAttribute(xml, "AppExpirationDate", m_AppExpirationDate.format("MMyy"));
		// The list is added as a child named sixml:AllowedAppList, which is the name the XML
		// constructor looks for.
		if (m_AllowedAppList != null)
			xmlAddChild(xml, "sixml:AllowedAppList", m_AllowedAppList);
		if (m_PhoneAuthCode != null)
			xmlSetAttribute(xml, "PhoneAuthCode", m_PhoneAuthCode);
		if (m_MultiCurrencyFlag != null)
			xmlSetAttribute(xml, "MultiCurrencyFlag", m_MultiCurrencyFlag ? "1" : "0");
		if (m_TipAllowed != null)
			xmlSetAttribute(xml, "TipAllowed", m_TipAllowed ? "1" : "0");
		if (m_NGVMode != null)
			xmlSetAttribute(xml, "NGVMode", m_NGVMode);
		
		// This is the last optional attribute; after it the node is complete and nothing else is
		// added.
		if (m_NGVClearingDelay != null)
			xmlSetAttribute(xml, "NGVClearingDelay", m_NGVClearingDelay.toString());

		
		// The caller receives a fresh node each time, so changes to it do not reach this object's
		// fields.
		return xml;
	}
}
