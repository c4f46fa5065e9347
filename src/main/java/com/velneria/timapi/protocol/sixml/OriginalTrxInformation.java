/*
 * Holds details of an earlier transaction as attributes of a "sixml:OriginalTrxInformation"
 * element that has no child elements. Each field is null until it is set or parsed. toXmlNode
 * emits an attribute only for a non-null field, so parsing and then serializing keeps absent
 * attributes absent. The copy constructor copies every field by reference, which gives a full copy
 * because String and Long are immutable.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class OriginalTrxInformation extends SixmlContainer {
  // attributes
  private String m_Aid = null;
  private String m_CardNumberPrintable = null;
  private String m_BrandName = null;
  private String m_AcqTransRef = null;
  private String m_TenderName = null;
  /**
   * The only numeric field; it is parsed from decimal text and written back as decimal text.
   */
  private Long m_CardCountryCode = null;

  public OriginalTrxInformation() {
  }

  public OriginalTrxInformation(final OriginalTrxInformation other) {
    super(other);
    this.m_Aid = other.m_Aid;
    this.m_CardNumberPrintable = other.m_CardNumberPrintable;
    this.m_BrandName = other.m_BrandName;
    this.m_AcqTransRef = other.m_AcqTransRef;
    this.m_TenderName = other.m_TenderName;
    this.m_CardCountryCode = other.m_CardCountryCode;
  }

  /**
   * Attributes missing from the node leave their fields null.
   */
  public OriginalTrxInformation(final XmlNode node) {
    if (xmlHasAttribute(node, "Aid")) {
      this.m_Aid = xmlGetAttribute(node, "Aid");
    }
    if (xmlHasAttribute(node, "CardNumberPrintable")) {
      this.m_CardNumberPrintable = xmlGetAttribute(node, "CardNumberPrintable");
    }
    if (xmlHasAttribute(node, "BrandName")) {
      this.m_BrandName = xmlGetAttribute(node, "BrandName");
    }
    if (xmlHasAttribute(node, "AcqTransRef")) {
      this.m_AcqTransRef = xmlGetAttribute(node, "AcqTransRef");
    }
    if (xmlHasAttribute(node, "TenderName")) {
      this.m_TenderName = xmlGetAttribute(node, "TenderName");
    }
    if (xmlHasAttribute(node, "CardCountryCode")) {
      // An empty attribute becomes 0 rather than null, so it is written back as "0". For example,
      // "42" gives 42L and "" gives 0L. Any other non-numeric text makes Long.parseLong throw
      // NumberFormatException, which escapes the constructor.
      this.m_CardCountryCode = xmlGetAttribute(node, "CardCountryCode").isEmpty() ? Long.valueOf(0L) : Long.parseLong(xmlGetAttribute(node, "CardCountryCode"));
    }
  }

  public String getAid() {
    return m_Aid;
  }

  public void setAid(final String value) {
    m_Aid = value;
  }

  public String getCardNumberPrintable() {
    return m_CardNumberPrintable;
  }

  public void setCardNumberPrintable(final String value) {
    m_CardNumberPrintable = value;
  }

  public String getBrandName() {
    return m_BrandName;
  }

  public void setBrandName(final String value) {
    m_BrandName = value;
  }

  public String getAcqTransRef() {
    return m_AcqTransRef;
  }

  public void setAcqTransRef(final String value) {
    m_AcqTransRef = value;
  }

  public String getTenderName() {
    return m_TenderName;
  }

  public void setTenderName(final String value) {
    m_TenderName = value;
  }

  public Long getCardCountryCode() {
    return m_CardCountryCode;
  }

  public void setCardCountryCode(final Long value) {
    m_CardCountryCode = value;
  }

  /**
   * Attributes are written in field order; the Long goes out through toString, which produces the
   * decimal form that the parser reads.
   */
  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:OriginalTrxInformation");
    if (m_Aid != null) {
      xmlSetAttribute(result, "Aid", m_Aid);
    }
    if (m_CardNumberPrintable != null) {
      xmlSetAttribute(result, "CardNumberPrintable", m_CardNumberPrintable);
    }
    if (m_BrandName != null) {
      xmlSetAttribute(result, "BrandName", m_BrandName);
    }
    if (m_AcqTransRef != null) {
      xmlSetAttribute(result, "AcqTransRef", m_AcqTransRef);
    }
    if (m_TenderName != null) {
      xmlSetAttribute(result, "TenderName", m_TenderName);
    }
    if (m_CardCountryCode != null) {
      xmlSetAttribute(result, "CardCountryCode", m_CardCountryCode.toString());
    }
    return result;
  }
}
