/*
 * Carries a notification as a "sixml:Notification" element with a FunctionGroup and Function
 * attribute pair and an optional VasCheckoutInformation child, converting in both directions
 * between that element and nullable fields. The plain constructor presets both attributes. The
 * XmlNode constructor reads each part only if it is present. toXmlNode writes back only what is
 * non-null.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Notification_VasInfo extends SixmlMessage {
  private String m_FunctionGroup = null;
  private String m_Function = null;
  private VasCheckoutInformation m_VasCheckoutInformation = null;

  public Notification_VasInfo() {
    setFunctionGroup("Status");
    setFunction("VasInfo");
  }

  public Notification_VasInfo(final Notification_VasInfo other) {
    super(other);
    this.m_FunctionGroup = other.m_FunctionGroup;
    this.m_Function = other.m_Function;
    // The nested checkout information is copied through its copy constructor, so the copy does not
    // share it; a null stays null.
    this.m_VasCheckoutInformation = other.m_VasCheckoutInformation != null ? new VasCheckoutInformation(other.m_VasCheckoutInformation) : null;
  }

  /**
   * Anything missing from the node leaves its field null, and toXmlNode then omits it; no
   * attribute defaults are applied here.
   */
  public Notification_VasInfo(final XmlNode node) {
    if (xmlHasAttribute(node, "FunctionGroup")) {
      this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
    }
    if (xmlHasAttribute(node, "Function")) {
      this.m_Function = xmlGetAttribute(node, "Function");
    }
    if (xmlHasChild(node, "sixml:VasCheckoutInformation")) {
      this.m_VasCheckoutInformation = new VasCheckoutInformation(xmlGetChild(node, "sixml:VasCheckoutInformation"));
    }
  }

  @Override
  public String getFunctionGroup() {
    return m_FunctionGroup;
  }

  public void setFunctionGroup(final String value) {
    m_FunctionGroup = value;
  }

  @Override
  public String getFunction() {
    return m_Function;
  }

  public void setFunction(final String value) {
    m_Function = value;
  }

  public VasCheckoutInformation getVasCheckoutInformation() {
    return m_VasCheckoutInformation;
  }

  public void setVasCheckoutInformation(final VasCheckoutInformation value) {
    m_VasCheckoutInformation = value;
  }

  @Override
  public XmlNode toXmlNode() {
    final XmlNode result = new XmlNode("sixml:Notification");
    // The namespace declaration is always written, so the prefixed child name resolves even when
    // no optional attribute is set.
    xmlSetAttribute(result, "xmlns:sixml", "http://www.six-payment-services.com/");
    if (m_FunctionGroup != null) {
      xmlSetAttribute(result, "FunctionGroup", m_FunctionGroup);
    }
    if (m_Function != null) {
      xmlSetAttribute(result, "Function", m_Function);
    }
    if (m_VasCheckoutInformation != null) {
      xmlAddChild(result, "sixml:VasCheckoutInformation", m_VasCheckoutInformation);
    }
    return result;
  }
}
