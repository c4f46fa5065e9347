/*
 * Maps a sixml:EcrInfo element, which carries only attributes and no text content, to eight
 * optional string fields. The XmlNode constructor copies each attribute that exists, the copy
 * constructor copies all eight fields, and toXmlNode writes back each field that is non-null, so
 * an attribute missing on input is also missing on output. Unlike the value-bearing classes here,
 * there is no m_value and no text content is read or set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

@SuppressWarnings("WeakerAccess")
public class EcrInfo extends SixmlContainer {
    /**
     * Every field starts null, meaning its attribute is absent; an empty string is kept as a
     * present, empty attribute.
     */
    private String m_EcrInfoType = null;
    private String m_EcrInfoName = null;
    private String m_EcrInfoManufacturerName = null;
    private String m_EcrInfoVers = null;
    private String m_EcrInfoSerialNumber = null;
    private String m_EcrInfoArchitecture = null;
    /**
     * Stored as plain text; no address format is checked here.
     */
    private String m_RemoteIp = null;
    private String m_IntegratorSolution = null;

    public EcrInfo() {
    }

    /**
     * Strings are immutable, so copying the references gives an independent copy of all eight
     * fields.
     */
    public EcrInfo(EcrInfo other) {
        super(other);
        m_EcrInfoType = other.m_EcrInfoType;
        m_EcrInfoName = other.m_EcrInfoName;
        m_EcrInfoManufacturerName = other.m_EcrInfoManufacturerName;
        m_EcrInfoVers = other.m_EcrInfoVers;
        m_EcrInfoSerialNumber = other.m_EcrInfoSerialNumber;
        m_EcrInfoArchitecture = other.m_EcrInfoArchitecture;
        m_RemoteIp = other.m_RemoteIp;
        m_IntegratorSolution = other.m_IntegratorSolution;
    }

    public EcrInfo(XmlNode node) {
        // Each attribute is checked with xmlHasAttribute before reading, so missing ones leave
        // their field null instead of being overwritten.
        if (xmlHasAttribute(node, ("EcrInfoType"))) {
            m_EcrInfoType = (xmlGetAttribute(node, ("EcrInfoType")));
        }

        if (xmlHasAttribute(node, ("EcrInfoName"))) {
            m_EcrInfoName = (xmlGetAttribute(node, ("EcrInfoName")));
        }

        if (xmlHasAttribute(node, ("EcrInfoManufacturerName"))) {
            m_EcrInfoManufacturerName = (xmlGetAttribute(node, ("EcrInfoManufacturerName")));
        }

        if (xmlHasAttribute(node, ("EcrInfoVers"))) {
            m_EcrInfoVers = (xmlGetAttribute(node, ("EcrInfoVers")));
        }

        if (xmlHasAttribute(node, ("EcrInfoSerialNumber"))) {
            m_EcrInfoSerialNumber = (xmlGetAttribute(node, ("EcrInfoSerialNumber")));
        }

        if (xmlHasAttribute(node, ("EcrInfoArchitecture"))) {
            m_EcrInfoArchitecture = (xmlGetAttribute(node, ("EcrInfoArchitecture")));
        }

        if (xmlHasAttribute(node, ("RemoteIp"))) {
            m_RemoteIp = (xmlGetAttribute(node, ("RemoteIp")));
        }

        if (xmlHasAttribute(node, ("IntegratorSolution"))) {
            // IntegratorSolution is the last attribute read; adding an attribute needs a matching
            // branch here, in the copy constructor, in toXmlNode and a getter and setter.
            m_IntegratorSolution = (xmlGetAttribute(node, ("IntegratorSolution")));
        }
    }

    public String getEcrInfoType() {
        return m_EcrInfoType;
    }

    public void setEcrInfoType(String EcrInfoType) {
        // Setters accept any value including null; setting null drops the attribute from the next
        // toXmlNode output.
        m_EcrInfoType = EcrInfoType;
    }

    public String getEcrInfoName() {
        return m_EcrInfoName;
    }

    public void setEcrInfoName(String EcrInfoName) {
        m_EcrInfoName = EcrInfoName;
    }

    public String getEcrInfoManufacturerName() {
        return m_EcrInfoManufacturerName;
    }

    public void setEcrInfoManufacturerName(String EcrInfoManufacturerName) {
        m_EcrInfoManufacturerName = EcrInfoManufacturerName;
    }

    public String getEcrInfoVers() {
        return m_EcrInfoVers;
    }

    public void setEcrInfoVers(String EcrInfoVers) {
        m_EcrInfoVers = EcrInfoVers;
    }

    public String getEcrInfoSerialNumber() {
        return m_EcrInfoSerialNumber;
    }

    public void setEcrInfoSerialNumber(String EcrInfoSerialNumber) {
        m_EcrInfoSerialNumber = EcrInfoSerialNumber;
    }

    public String getEcrInfoArchitecture() {
        return m_EcrInfoArchitecture;
    }

    public void setEcrInfoArchitecture(String EcrInfoArchitecture) {
        m_EcrInfoArchitecture = EcrInfoArchitecture;
    }

    public String getRemoteIp() {
        return m_RemoteIp;
    }

    public void setRemoteIp(String RemoteIp) {
        m_RemoteIp = RemoteIp;
    }

    public String getIntegratorSolution() {
        return m_IntegratorSolution;
    }

    public void setIntegratorSolution(String IntegratorSolution) {
        m_IntegratorSolution = IntegratorSolution;
    }

    @Override
    public XmlNode toXmlNode() {
        // The element is created without text content because EcrInfo holds none.
        XmlNode n = new XmlNode(("sixml:EcrInfo"));

        // Attributes are written in field declaration order, each only when non-null.
        if (m_EcrInfoType != null) {
            xmlSetAttribute(n, ("EcrInfoType"), m_EcrInfoType);
        }

        if (m_EcrInfoName != null) {
            xmlSetAttribute(n, ("EcrInfoName"), m_EcrInfoName);
        }

        if (m_EcrInfoManufacturerName != null) {
            xmlSetAttribute(n, ("EcrInfoManufacturerName"), m_EcrInfoManufacturerName);
        }

        if (m_EcrInfoVers != null) {
            xmlSetAttribute(n, ("EcrInfoVers"), m_EcrInfoVers);
        }

        if (m_EcrInfoSerialNumber != null) {
            xmlSetAttribute(n, ("EcrInfoSerialNumber"), m_EcrInfoSerialNumber);
        }

        if (m_EcrInfoArchitecture != null) {
            xmlSetAttribute(n, ("EcrInfoArchitecture"), m_EcrInfoArchitecture);
        }

        if (m_RemoteIp != null) {
            xmlSetAttribute(n, ("RemoteIp"), m_RemoteIp);
        }

        if (m_IntegratorSolution != null) {
            xmlSetAttribute(n, ("IntegratorSolution"), m_IntegratorSolution);
        }

        // A default-constructed EcrInfo yields a bare sixml:EcrInfo element with no attributes.
        return n;
    }
}
