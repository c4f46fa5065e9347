package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Container for VAS and loyalty information about the payments basket.
 * This structure can be send to the terminal in the POSGoodsIssue request to pass the VAS/loyalty
 * data to the terminal and vice versa from terminal to POS in the POSAuthorisation request.
 */
public class VasCheckoutInformation extends SixmlContainer {
	private Boolean m_ProvideBasketFlag = null;
	private LoyaltyInformationList m_LoyaltyInformationList = null;
	private LoyaltyCouponList m_LoyaltyCouponList = null;
	private VasInformationList m_VasInformationList = null;

	/**
	 * Basic constructor, used to generate a mutable object
	 */
	public VasCheckoutInformation() {
		super();
	}

	/**
	 * Copy-constructor, will deep-copy the given object
	 */
	public VasCheckoutInformation(VasCheckoutInformation other) {
		super(other);
		// Boolean and the boxed values are immutable, so sharing the reference is enough. Only the
		// three lists need fresh copies.
		m_ProvideBasketFlag = other.m_ProvideBasketFlag;
		m_LoyaltyInformationList = other.m_LoyaltyInformationList != null ? new LoyaltyInformationList(other.m_LoyaltyInformationList)
		                                                             : null;
		m_LoyaltyCouponList = other.m_LoyaltyCouponList != null ? new LoyaltyCouponList(other.m_LoyaltyCouponList)
		                                                     : null;
		m_VasInformationList = other.m_VasInformationList != null ? new VasInformationList(other.m_VasInformationList)
		                                                       : null;
	}

	/**
	 * XMLNode-constructor, will create a VasCheckoutInformation from the given XML representation
	 */
	public VasCheckoutInformation(XmlNode xml) {
		// Each child element is optional. A missing element leaves its field null, and toXmlNode
		// then omits it again.
		super();
		if (xmlHasChild(xml, "sixml:ProvideBasketFlag"))
			m_ProvideBasketFlag = xmlGetChild(xml, "sixml:ProvideBasketFlag").getTextContent().equals("1");
		if (xmlHasChild(xml, "sixml:LoyaltyInformationList"))
			m_LoyaltyInformationList = new LoyaltyInformationList(xmlGetChild(xml, "sixml:LoyaltyInformationList"));
		if (xmlHasChild(xml, "sixml:LoyaltyCouponList"))
			m_LoyaltyCouponList = new LoyaltyCouponList(xmlGetChild(xml, "sixml:LoyaltyCouponList"));
		if (xmlHasChild(xml, "sixml:VasInformationList"))
			m_VasInformationList = new VasInformationList(xmlGetChild(xml, "sixml:VasInformationList"));
	}

	/**
	 * Return m_ProvideBasketFlag, Only valid when used in POSAuthorisation request. If True, the VAS device will place
	 * information about the payments basket into the POSAuthorisation request.
	 */
	public Boolean getProvideBasketFlag() {
		return m_ProvideBasketFlag;
	}

	/**
	 * Set m_ProvideBasketFlag, Only valid when used in POSAuthorisation request. If True, the VAS device will place
	 * information about the payments basket into the POSAuthorisation request.
	 */
	public void setProvideBasketFlag(Boolean value) {
		m_ProvideBasketFlag = value;
	}

	/**
	 * Return m_LoyaltyInformationList
	 */
	public LoyaltyInformationList getLoyaltyInformationList() {
		return m_LoyaltyInformationList;
	}

	/**
	 * Set m_LoyaltyInformationList
	 */
	public void setLoyaltyInformationList(LoyaltyInformationList value) {
		m_LoyaltyInformationList = value;
	}

	/**
	 * Return m_LoyaltyCouponList
	 */
	public LoyaltyCouponList getLoyaltyCouponList() {
		return m_LoyaltyCouponList;
	}

	/**
	 * Set m_LoyaltyCouponList
	 */
	public void setLoyaltyCouponList(LoyaltyCouponList value) {
		m_LoyaltyCouponList = value;
	}

	/**
	 * Return m_VasInformationList, will be send to the terminal in POSGoodsIssue transactions.
	 */
	public VasInformationList getVasInformationList() {
		return m_VasInformationList;
	}

	/**
	 * Set m_VasInformationList, will be send to the terminal in POSGoodsIssue transactions.
	 */
	public void setVasInformationList(VasInformationList value) {
		m_VasInformationList = value;
	}

	/**
	 * Returns a XmlNode representation of this class
	 */
	@Override
	public XmlNode toXmlNode() {
		XmlNode xml = new XmlNode("sixml:VasCheckoutInformation");
		if (m_ProvideBasketFlag != null)
			xmlAddChild(xml, "sixml:ProvideBasketFlag", m_ProvideBasketFlag ? "1" : "0");
		// Children are added in a fixed order: flag, loyalty information, coupons, VAS
		// information. Changing this order changes the element order in the produced XML.
		if (m_LoyaltyInformationList != null)
			xmlAddChild(xml, "sixml:LoyaltyInformationList", m_LoyaltyInformationList);
		if (m_LoyaltyCouponList != null)
			xmlAddChild(xml, "sixml:LoyaltyCouponList", m_LoyaltyCouponList);
		if (m_VasInformationList != null)
			xmlAddChild(xml, "sixml:VasInformationList", m_VasInformationList);
		return xml;
	}
}
