/*
 * Describes one loyalty line item, made of two optional string attributes and six optional nested
 * sixml containers, mapped to and from a sixml:LoyaltyItem element. The XML constructor reads each
 * attribute or child only when it is present and leaves the rest null, and toXmlNode writes back
 * only the non-null members. Each nested member parses and serializes its own child element, so
 * this class only decides which children exist.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LoyaltyItem extends SixmlContainer
{
	private String m_ItemId;
	private String m_ProdDescription;
	private Amount m_Amount;
	private ItemQuantity m_ItemQuantity;
	private AmountTotal m_AmountTotal;
	private LoyaltyDiscountList m_LoyaltyDiscountList;
	private LoyaltyCouponList m_LoyaltyCouponList;
	private DisplayProductInfo m_DisplayProductInfo;

	public LoyaltyItem()
	{
		m_ItemId = null;
		m_ProdDescription = null;
		m_Amount = null;
		m_ItemQuantity = null;
		m_AmountTotal = null;
		m_LoyaltyDiscountList = null;
		m_LoyaltyCouponList = null;
		m_DisplayProductInfo = null;
	}

	/**
	 * Strings can be shared because they are immutable. Each nested container is rebuilt through
	 * its own copy constructor, so editing the copy's amounts or lists leaves the original
	 * unchanged.
	 */
	public LoyaltyItem(LoyaltyItem other)
	{
		super(other);
		m_ItemId = other.m_ItemId;
		m_ProdDescription = other.m_ProdDescription;
		m_Amount = other.m_Amount != null ? new Amount(other.m_Amount) : null;
		m_ItemQuantity = other.m_ItemQuantity != null ? new ItemQuantity(other.m_ItemQuantity) : null;
		m_AmountTotal = other.m_AmountTotal != null ? new AmountTotal(other.m_AmountTotal) : null;
		m_LoyaltyDiscountList = other.m_LoyaltyDiscountList != null ? new LoyaltyDiscountList(other.m_LoyaltyDiscountList) : null;
		m_LoyaltyCouponList = other.m_LoyaltyCouponList != null ? new LoyaltyCouponList(other.m_LoyaltyCouponList) : null;
		m_DisplayProductInfo = other.m_DisplayProductInfo != null ? new DisplayProductInfo(other.m_DisplayProductInfo) : null;
	}

	public LoyaltyItem(XmlNode xml)
	{
		// Every field is set to null first, so any attribute or child missing from the element
		// stays absent.
		m_ItemId = null;
		m_ProdDescription = null;
		m_Amount = null;
		m_ItemQuantity = null;
		m_AmountTotal = null;
		m_LoyaltyDiscountList = null;
		m_LoyaltyCouponList = null;
		m_DisplayProductInfo = null;
		if (xmlHasAttribute(xml, "ItemId"))
		{
			m_ItemId = xmlGetAttribute(xml, "ItemId");
		}
		if (xmlHasAttribute(xml, "ProdDescription"))
		{
			m_ProdDescription = xmlGetAttribute(xml, "ProdDescription");
		}
		// Each child is looked up by its prefixed element name. An element without a sixml:Amount
		// child leaves m_Amount null instead of creating an empty Amount.
		if (xmlHasChild(xml, "sixml:Amount"))
		{
			m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
		}
		if (xmlHasChild(xml, "sixml:ItemQuantity"))
		{
			m_ItemQuantity = new ItemQuantity(xmlGetChild(xml, "sixml:ItemQuantity"));
		}
		if (xmlHasChild(xml, "sixml:AmountTotal"))
		{
			m_AmountTotal = new AmountTotal(xmlGetChild(xml, "sixml:AmountTotal"));
		}
		if (xmlHasChild(xml, "sixml:LoyaltyDiscountList"))
		{
			m_LoyaltyDiscountList = new LoyaltyDiscountList(xmlGetChild(xml, "sixml:LoyaltyDiscountList"));
		}
		if (xmlHasChild(xml, "sixml:LoyaltyCouponList"))
		{
			m_LoyaltyCouponList = new LoyaltyCouponList(xmlGetChild(xml, "sixml:LoyaltyCouponList"));
		}
		if (xmlHasChild(xml, "sixml:DisplayProductInfo"))
		{
			m_DisplayProductInfo = new DisplayProductInfo(xmlGetChild(xml, "sixml:DisplayProductInfo"));
		}
	}

	public String getItemId()
	{
		return m_ItemId;
	}

	public void setItemId(String ItemId)
	{
		m_ItemId = ItemId;
	}

	public String getProdDescription()
	{
		return m_ProdDescription;
	}

	public void setProdDescription(String ProdDescription)
	{
		m_ProdDescription = ProdDescription;
	}

	/**
	 * Getters return the stored nested object itself, so changes made through it show up in the
	 * next toXmlNode call.
	 */
	public Amount getAmount()
	{
		return m_Amount;
	}

	public void setAmount(Amount Amount)
	{
		m_Amount = Amount;
	}

	public ItemQuantity getItemQuantity()
	{
		return m_ItemQuantity;
	}

	public void setItemQuantity(ItemQuantity ItemQuantity)
	{
		m_ItemQuantity = ItemQuantity;
	}

	public AmountTotal getAmountTotal()
	{
		return m_AmountTotal;
	}

	public void setAmountTotal(AmountTotal AmountTotal)
	{
		m_AmountTotal = AmountTotal;
	}

	public LoyaltyDiscountList getLoyaltyDiscountList()
	{
		return m_LoyaltyDiscountList;
	}

	public void setLoyaltyDiscountList(LoyaltyDiscountList LoyaltyDiscountList)
	{
		m_LoyaltyDiscountList = LoyaltyDiscountList;
	}

	public LoyaltyCouponList getLoyaltyCouponList()
	{
		return m_LoyaltyCouponList;
	}

	public void setLoyaltyCouponList(LoyaltyCouponList LoyaltyCouponList)
	{
		m_LoyaltyCouponList = LoyaltyCouponList;
	}

	public DisplayProductInfo getDisplayProductInfo()
	{
		return m_DisplayProductInfo;
	}

	public void setDisplayProductInfo(DisplayProductInfo DisplayProductInfo)
	{
		m_DisplayProductInfo = DisplayProductInfo;
	}

	@Override
	public XmlNode toXmlNode()
	{
		XmlNode xml = new XmlNode("sixml:LoyaltyItem");
		// Attributes are written only when non-null, so an empty string still counts as set and is
		// written as an empty attribute.
		if (m_ItemId != null)
		{
			xmlSetAttribute(xml, "ItemId", m_ItemId);
		}
		if (m_ProdDescription != null)
		{
			xmlSetAttribute(xml, "ProdDescription", m_ProdDescription);
		}
		// Children are always emitted in this order: Amount, ItemQuantity, AmountTotal,
		// LoyaltyDiscountList, LoyaltyCouponList, DisplayProductInfo. This holds whatever order
		// they had in the parsed element.
		if (m_Amount != null)
		{
			xmlAddChild(xml, "sixml:Amount", m_Amount);
		}
		if (m_ItemQuantity != null)
		{
			xmlAddChild(xml, "sixml:ItemQuantity", m_ItemQuantity);
		}
		if (m_AmountTotal != null)
		{
			xmlAddChild(xml, "sixml:AmountTotal", m_AmountTotal);
		}
		if (m_LoyaltyDiscountList != null)
		{
			xmlAddChild(xml, "sixml:LoyaltyDiscountList", m_LoyaltyDiscountList);
		}
		if (m_LoyaltyCouponList != null)
		{
			xmlAddChild(xml, "sixml:LoyaltyCouponList", m_LoyaltyCouponList);
		}
		if (m_DisplayProductInfo != null)
		{
			xmlAddChild(xml, "sixml:DisplayProductInfo", m_DisplayProductInfo);
		}
		return xml;
	}
}
