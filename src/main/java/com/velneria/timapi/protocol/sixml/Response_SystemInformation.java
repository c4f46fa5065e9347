/*
 * Holds a status response carrying system information: function group and name, sequence number,
 * result code, a timestamp, and optional configuration and network sub-objects. An instance is
 * built empty with fixed identifiers, copied from another instance, or read from a parsed XML
 * node, and toXmlNode turns it back into a sixml:Response element. Null means absent for every
 * field: parsing leaves missing attributes or children null, and serialization skips null fields,
 * so a read followed by a write carries over only what was present.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_SystemInformation extends SixmlMessage {
    private String m_FunctionGroup;

    @Override
    public String getFunctionGroup() {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String m_FunctionGroup) {
        this.m_FunctionGroup = m_FunctionGroup;
    }

    private String m_Function;

    @Override
    public String getFunction() {
        return m_Function;
    }

    public void setFunction(String m_Function) {
        this.m_Function = m_Function;
    }

    private Long m_SequenceNumber;

    @Override
    public Long getSequenceNumber() {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long m_SequenceNumber) {
        this.m_SequenceNumber = m_SequenceNumber;
    }

    private Long m_ResultCode;

    @Override
    public Long getResultCode() {
        return m_ResultCode;
    }

    public void setResultCode(Long m_ResultCode) {
        this.m_ResultCode = m_ResultCode;
    }

    private TimeDate m_TimeStamp;

    public TimeDate getTimeStamp() {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate m_TimeStamp) {
        this.m_TimeStamp = m_TimeStamp;
    }

    private ConfigData m_ConfigData;

    public ConfigData getConfigData() {
        return m_ConfigData;
    }

    public void setConfigData(ConfigData m_ConfigData) {
        this.m_ConfigData = m_ConfigData;
    }

    private NetworkInformation m_NetworkInformation;

    public NetworkInformation getNetworkInformation() {
        return m_NetworkInformation;
    }

    public void setNetworkInformation(NetworkInformation m_NetworkInformation) {
        this.m_NetworkInformation = m_NetworkInformation;
    }

    /**
     * Only this constructor fills in FunctionGroup "Status" and Function "SystemInformation"; the
     * other two constructors take them from their source, so a node without those attributes
     * leaves them null.
     */
    public Response_SystemInformation() {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_ConfigData = null;
        m_NetworkInformation = null;



        setFunctionGroup("Status");
        setFunction("SystemInformation");

    }

    /**
     * The strings, Longs and TimeDate are shared by reference with other, while ConfigData and
     * NetworkInformation get fresh instances through their own copy constructors, so editing the
     * copy's nested objects leaves the original untouched.
     */
    public Response_SystemInformation(final Response_SystemInformation other) {
        super(other);

        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_ConfigData = null;
        m_NetworkInformation = null;


        m_FunctionGroup = other.m_FunctionGroup;
        m_Function = other.m_Function;
        m_SequenceNumber = other.m_SequenceNumber;
        m_ResultCode = other.m_ResultCode;
        m_TimeStamp = other.m_TimeStamp;
        m_ConfigData = ((other.m_ConfigData != null)
            ? new ConfigData(other.m_ConfigData)
            : null);
        m_NetworkInformation = ((other.m_NetworkInformation != null)
            ? new NetworkInformation(other.m_NetworkInformation)
            : null);

    }

    public Response_SystemInformation(final XmlNode nd) {
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_ConfigData = null;
        m_NetworkInformation = null;


        if (xmlHasAttribute(nd, "FunctionGroup")) {
            m_FunctionGroup = xmlGetAttribute(nd, "FunctionGroup");
        }
        if (xmlHasAttribute(nd, "Function")) {
            m_Function = xmlGetAttribute(nd, "Function");
        }
        // An attribute that is present but empty becomes 0 rather than null, e.g.
        // SequenceNumber="" gives 0 and SequenceNumber="42" gives 42; text that is not a decimal
        // long makes Long.parseLong throw NumberFormatException, which aborts the whole
        // construction.
        if (xmlHasAttribute(nd, "SequenceNumber")) {
            m_SequenceNumber = !xmlGetAttribute(nd, "SequenceNumber").isEmpty()
                ? Long.parseLong(xmlGetAttribute(nd, "SequenceNumber"))
                : 0;
        }
        if (xmlHasAttribute(nd, "ResultCode")) {
            m_ResultCode = !xmlGetAttribute(nd, "ResultCode").isEmpty()
                ? Long.parseLong(xmlGetAttribute(nd, "ResultCode"))
                : 0;
        }
        // toXmlNode formats with the same pattern, so a timestamp written by this class parses
        // back here.
        if (xmlHasAttribute(nd, "TimeStamp")) {
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(nd, "TimeStamp"));
        }
        // Child element names carry the sixml: prefix, unlike attribute names, and each nested
        // object parses its own child node.
        if (xmlHasChild(nd, "sixml:ConfigData")) {
            m_ConfigData = new ConfigData(xmlGetChild(nd, "sixml:ConfigData"));
        }
        if (xmlHasChild(nd, "sixml:NetworkInformation")) {
            m_NetworkInformation = new NetworkInformation(xmlGetChild(nd, "sixml:NetworkInformation"));
        }

    }

    @Override
    public XmlNode toXmlNode() {
        XmlNode nd = new XmlNode("sixml:Response");
        // The namespace declaration is written on every output, whatever fields are set, so the
        // sixml: prefixed names always resolve.
        xmlSetAttribute(nd, "xmlns:sixml", "http://www.six-payment-services.com/");

        // Attributes and then children are emitted in a fixed order, and each null field is left
        // out entirely rather than written empty.
        if (m_FunctionGroup != null) {
            xmlSetAttribute(nd, "FunctionGroup", m_FunctionGroup);
        }
        if (m_Function != null) {
            xmlSetAttribute(nd, "Function", m_Function);
        }
        if (m_SequenceNumber != null) {
            xmlSetAttribute(nd, "SequenceNumber", m_SequenceNumber.toString());
        }
        if (m_ResultCode != null) {
            xmlSetAttribute(nd, "ResultCode", m_ResultCode.toString());
        }
        if (m_TimeStamp != null) {
            xmlSetAttribute(nd, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }
        if (m_ConfigData != null) {
            xmlAddChild(nd, "sixml:ConfigData", m_ConfigData);
        }
        if (m_NetworkInformation != null) {
            xmlAddChild(nd, "sixml:NetworkInformation", m_NetworkInformation);
        }
        return nd;
    }
}
