/*
 * Holds the attribute-only Hardware element. The XmlNode constructor reads up to twelve optional
 * attributes and keeps them as strings, except the two dates, which are parsed with the pattern
 * yyyyMMdd into TimeDate objects. toXmlNode writes back only the non-null fields and formats dates
 * with the same pattern, so attributes missing from a parsed node are also missing from its
 * output. No child elements are read or written.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Container for element Hardware
 */
public class Hardware extends SixmlContainer {
    /** Hardware type */
    private String m_HardwareType = null;
    /** Serial number */
    private String m_SerialNumber = null;
    /** Production date */
    private TimeDate m_ProductionDate = null;
    /** Product version */
    private String m_ProductVersion = null;
    /** Firmware version */
    private String m_FirmwareVersion = null;
    /** Status of security element */
    private String m_SecurityStatus = null;
    /** Last cleaning date */
    private TimeDate m_LastCleaningDate = null;
    /** IMEI number */
    private String m_Imei = null;
    /** IMSI number */
    private String m_Imsi = null;
    /** ICCID number of SIM card */
    private String m_Iccid = null;
    /** Hardware address */
    private String m_HardwareAddress = null;
    /** Hardware description */
    private String m_HardwareDescription = null;

    /**
     * Leaves every field null, so toXmlNode on a fresh instance yields an element with no
     * attributes.
     */
    public Hardware() {
        super();
    }

    /**
     * The String fields are immutable, but the two TimeDate fields are assigned by reference, so
     * the copy and the source share the same TimeDate instances.
     */
    public Hardware(final Hardware aOther) {
        super(aOther);
        m_HardwareType = aOther.m_HardwareType;
        m_SerialNumber = aOther.m_SerialNumber;
        m_ProductionDate = aOther.m_ProductionDate;
        m_ProductVersion = aOther.m_ProductVersion;
        m_FirmwareVersion = aOther.m_FirmwareVersion;
        m_SecurityStatus = aOther.m_SecurityStatus;
        m_LastCleaningDate = aOther.m_LastCleaningDate;
        m_Imei = aOther.m_Imei;
        m_Imsi = aOther.m_Imsi;
        m_Iccid = aOther.m_Iccid;
        m_HardwareAddress = aOther.m_HardwareAddress;
        m_HardwareDescription = aOther.m_HardwareDescription;
    }

    /**
     * Constructor for element "Hardware" (XmlNode overload)
     * 
     * @param aXmlNode
     *                     XML node containing the information
     */
    public Hardware(final XmlNode aXmlNode) {
        // Only attributes are examined; any child elements of the node are ignored, and each field
        // whose attribute is absent stays null.
        super();

        // Attributes
        if (xmlHasAttribute(aXmlNode, "HardwareType"))
            m_HardwareType = xmlGetAttribute(aXmlNode, "HardwareType");

        // String attributes are stored verbatim, so an empty attribute stays an empty string
        // rather than null and is written back as an empty attribute.
        if (xmlHasAttribute(aXmlNode, "SerialNumber"))
            m_SerialNumber = xmlGetAttribute(aXmlNode, "SerialNumber");

        // The attribute text is handed to TimeDate with the yyyyMMdd pattern: four-digit year,
        // two-digit month and two-digit day with no separators. toXmlNode formats with the
        // identical pattern, so the value round-trips in the same shape.
        if (xmlHasAttribute(aXmlNode, "ProductionDate"))
            m_ProductionDate = new TimeDate("yyyyMMdd", xmlGetAttribute(aXmlNode, "ProductionDate"));

        if (xmlHasAttribute(aXmlNode, "ProductVersion"))
            m_ProductVersion = xmlGetAttribute(aXmlNode, "ProductVersion");

        if (xmlHasAttribute(aXmlNode, "FirmwareVersion"))
            m_FirmwareVersion = xmlGetAttribute(aXmlNode, "FirmwareVersion");

        if (xmlHasAttribute(aXmlNode, "SecurityStatus"))
            m_SecurityStatus = xmlGetAttribute(aXmlNode, "SecurityStatus");

        // Parsed the same way as ProductionDate; both patterns here must stay in step with the
        // ones used in toXmlNode.
        if (xmlHasAttribute(aXmlNode, "LastCleaningDate"))
            m_LastCleaningDate = new TimeDate("yyyyMMdd", xmlGetAttribute(aXmlNode, "LastCleaningDate"));

        // Imei, Imsi and Iccid are kept as text, so leading zeros and any non-digit characters
        // survive unchanged.
        if (xmlHasAttribute(aXmlNode, "Imei"))
            m_Imei = xmlGetAttribute(aXmlNode, "Imei");

        if (xmlHasAttribute(aXmlNode, "Imsi"))
            m_Imsi = xmlGetAttribute(aXmlNode, "Imsi");

        if (xmlHasAttribute(aXmlNode, "Iccid"))
            m_Iccid = xmlGetAttribute(aXmlNode, "Iccid");

        if (xmlHasAttribute(aXmlNode, "HardwareAddress"))
            m_HardwareAddress = xmlGetAttribute(aXmlNode, "HardwareAddress");

        if (xmlHasAttribute(aXmlNode, "HardwareDescription"))
            m_HardwareDescription = xmlGetAttribute(aXmlNode, "HardwareDescription");

    }

    public String getHardwareType() {
        return m_HardwareType;
    }

    public void setHardwareType(final String aHardwareType) {
        m_HardwareType = aHardwareType;
    }

    public String getSerialNumber() {
        return m_SerialNumber;
    }

    public void setSerialNumber(final String aSerialNumber) {
        m_SerialNumber = aSerialNumber;
    }

    /**
     * Returns the stored TimeDate itself, so callers share it with this object and with any copy
     * made by the copy constructor.
     */
    public TimeDate getProductionDate() {
        return m_ProductionDate;
    }

    /**
     * Passing null here removes the ProductionDate attribute from the next toXmlNode output.
     */
    public void setProductionDate(final TimeDate aProductionDate) {
        m_ProductionDate = aProductionDate;
    }

    public String getProductVersion() {
        return m_ProductVersion;
    }

    public void setProductVersion(final String aProductVersion) {
        m_ProductVersion = aProductVersion;
    }

    public String getFirmwareVersion() {
        return m_FirmwareVersion;
    }

    public void setFirmwareVersion(final String aFirmwareVersion) {
        m_FirmwareVersion = aFirmwareVersion;
    }

    public String getSecurityStatus() {
        return m_SecurityStatus;
    }

    public void setSecurityStatus(final String aSecurityStatus) {
        m_SecurityStatus = aSecurityStatus;
    }

    public TimeDate getLastCleaningDate() {
        return m_LastCleaningDate;
    }

    public void setLastCleaningDate(final TimeDate aLastCleaningDate) {
        m_LastCleaningDate = aLastCleaningDate;
    }

    public String getImei() {
        return m_Imei;
    }

    public void setImei(final String aImei) {
        m_Imei = aImei;
    }

    public String getImsi() {
        return m_Imsi;
    }

    public void setImsi(final String aImsi) {
        m_Imsi = aImsi;
    }

    public String getIccid() {
        return m_Iccid;
    }

    public void setIccid(final String aIccid) {
        m_Iccid = aIccid;
    }

    public String getHardwareAddress() {
        return m_HardwareAddress;
    }

    public void setHardwareAddress(final String aHardwareAddress) {
        m_HardwareAddress = aHardwareAddress;
    }

    public String getHardwareDescription() {
        return m_HardwareDescription;
    }

    public void setHardwareDescription(final String aHardwareDescription) {
        m_HardwareDescription = aHardwareDescription;
    }

    /**
     * Attributes are added in declaration order; each null check also means an unset field
     * produces no attribute at all.
     */
    @Override
    public XmlNode toXmlNode() {
        // body
        XmlNode out = new XmlNode("sixml:Hardware");

        // Attributes
        if (m_HardwareType != null)
            xmlSetAttribute(out, "HardwareType", m_HardwareType);

        if (m_SerialNumber != null)
            xmlSetAttribute(out, "SerialNumber", m_SerialNumber);

        // Formats with yyyyMMdd to match the pattern the XmlNode constructor parses with.
        if (m_ProductionDate != null)
            xmlSetAttribute(out, "ProductionDate", m_ProductionDate.format("yyyyMMdd"));

        if (m_ProductVersion != null)
            xmlSetAttribute(out, "ProductVersion", m_ProductVersion);

        if (m_FirmwareVersion != null)
            xmlSetAttribute(out, "FirmwareVersion", m_FirmwareVersion);

        if (m_SecurityStatus != null)
            xmlSetAttribute(out, "SecurityStatus", m_SecurityStatus);

        if (m_LastCleaningDate != null)
            xmlSetAttribute(out, "LastCleaningDate", m_LastCleaningDate.format("yyyyMMdd"));

        if (m_Imei != null)
            xmlSetAttribute(out, "Imei", m_Imei);

        if (m_Imsi != null)
            xmlSetAttribute(out, "Imsi", m_Imsi);

        if (m_Iccid != null)
            xmlSetAttribute(out, "Iccid", m_Iccid);

        if (m_HardwareAddress != null)
            xmlSetAttribute(out, "HardwareAddress", m_HardwareAddress);

        if (m_HardwareDescription != null)
            xmlSetAttribute(out, "HardwareDescription", m_HardwareDescription);

        // Returns a new node on every call, built from strings, so later changes to this object's
        // fields do not alter a node already returned.
        return out;
    }

}
