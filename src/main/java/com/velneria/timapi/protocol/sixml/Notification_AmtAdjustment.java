/*
 * Holds an amount-adjustment notification as a SIXML message. The no-argument constructor stamps
 * the FinTransaction/AmtAdjustment function attributes for a message to be sent, the XmlNode
 * constructor fills the fields from a received Notification element, and toXmlNode turns the
 * fields back into such an element. Every field is optional: null means the attribute or child is
 * absent, and both directions skip it, so a parsed message re-serializes with the same parts
 * present, plus the namespace declaration.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_AmtAdjustment extends SixmlMessage {

	private String m_FunctionGroup = null;

	private String m_Function = null;

	private Amount m_Amount = null;

	private LoyaltyCouponList m_LoyaltyCouponList = null;

	private AmountDiscount m_AmountDiscount = null;

	private LoyaltyInformationList m_LoyaltyInformationList = null;

	/**
	 * These defaults identify the message type for outgoing use. The XmlNode constructor does not
	 * set them, so a parsed notification keeps whatever the element carried, or null.
	 */
	public Notification_AmtAdjustment() {
		setFunctionGroup("FinTransaction");
		setFunction("AmtAdjustment");
	}

	/**
	 * Deep copy: the nested amount, coupon, discount and loyalty objects are rebuilt through their
	 * own copy constructors, so edits to the copy do not reach the source. The two Strings are
	 * shared, which is harmless because String is immutable.
	 */
	public Notification_AmtAdjustment(Notification_AmtAdjustment other) {
		super(other);
		m_FunctionGroup = other.m_FunctionGroup;
		m_Function = other.m_Function;
		m_Amount = other.m_Amount != null ? new Amount(other.m_Amount) : null;
		m_LoyaltyCouponList = other.m_LoyaltyCouponList != null ? new LoyaltyCouponList(other.m_LoyaltyCouponList) : null;
		m_AmountDiscount = other.m_AmountDiscount != null ? new AmountDiscount(other.m_AmountDiscount) : null;
		m_LoyaltyInformationList = other.m_LoyaltyInformationList != null ? new LoyaltyInformationList(
				other.m_LoyaltyInformationList) : null;

	}

	/**
	 * Each part is read only if it is present, and absent ones stay null rather than getting
	 * defaults. Child names carry the sixml: prefix and must match what toXmlNode writes for a
	 * round trip to work.
	 */
	public Notification_AmtAdjustment(XmlNode node) {
		if (xmlHasAttribute(node, "FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
		}
		if (xmlHasAttribute(node, "Function")) {
			m_Function = xmlGetAttribute(node, "Function");
		}
		if (xmlHasChild(node, "sixml:Amount")) {
			m_Amount = new Amount(xmlGetChild(node, "sixml:Amount"));
		}
		if (xmlHasChild(node, "sixml:LoyaltyCouponList")) {
			m_LoyaltyCouponList = new LoyaltyCouponList(xmlGetChild(node, "sixml:LoyaltyCouponList"));
		}
		if (xmlHasChild(node, "sixml:AmountDiscount")) {
			m_AmountDiscount = new AmountDiscount(xmlGetChild(node, "sixml:AmountDiscount"));
		}
		if (xmlHasChild(node, "sixml:LoyaltyInformationList")) {
			m_LoyaltyInformationList = new LoyaltyInformationList(xmlGetChild(node, "sixml:LoyaltyInformationList"));
		}
	}

	@Override
	public String getFunctionGroup() {
		return m_FunctionGroup;
	}

	public void setFunctionGroup(String FunctionGroup) {
		m_FunctionGroup = FunctionGroup;
	}

	@Override
	public String getFunction() {
		return m_Function;
	}

	public void setFunction(String Function) {
		m_Function = Function;
	}

	public Amount getAmount() {
		return m_Amount;
	}

	public void setAmount(Amount Amount) {
		m_Amount = Amount;
	}

	public LoyaltyCouponList getLoyaltyCouponList() {
		return m_LoyaltyCouponList;
	}

	public void setLoyaltyCouponList(LoyaltyCouponList LoyaltyCouponList) {
		m_LoyaltyCouponList = LoyaltyCouponList;
	}

	public AmountDiscount getAmountDiscount() {
		return m_AmountDiscount;
	}

	public void setAmountDiscount(AmountDiscount AmountDiscount) {
		m_AmountDiscount = AmountDiscount;
	}

	public LoyaltyInformationList getLoyaltyInformationList() {
		return m_LoyaltyInformationList;
	}

	public void setLoyaltyInformationList(LoyaltyInformationList LoyaltyInformationList) {
		m_LoyaltyInformationList = LoyaltyInformationList;
	}

	@Override
	public XmlNode toXmlNode() {
		// Writes the namespace declaration first, then the two attributes, then the children in a
		// fixed order. Null fields are skipped, so an object parsed from an element without an
		// Amount produces no Amount child.
		XmlNode result = new XmlNode("sixml:Notification");
		xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
		if (m_FunctionGroup != null) {
			xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(result, "Function", m_Function);
		}
		if (m_Amount != null) {
			xmlAddChild(result, "sixml:Amount", m_Amount);
		}
		if (m_LoyaltyCouponList != null) {
			xmlAddChild(result, "sixml:LoyaltyCouponList", m_LoyaltyCouponList);
		}
		if (m_AmountDiscount != null) {
			xmlAddChild(result, "sixml:AmountDiscount", m_AmountDiscount);
		}
		if (m_LoyaltyInformationList != null) {
			xmlAddChild(result, "sixml:LoyaltyInformationList", m_LoyaltyInformationList);
		}
		return result;
	}
	
}
