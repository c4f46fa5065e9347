/*
 * Models the reply to a NonFinTransaction/FinishCheckout exchange. It holds the header values, a
 * timestamp and an optional VasCheckoutInformation part. The no-argument constructor presets the
 * function pair, the XmlNode constructor parses a received element, and the copy constructor
 * duplicates another instance. toXmlNode writes a sixml:Response element that contains only the
 * non-null fields, with null standing for "absent" throughout.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * NonFinTransaction/FinishCheckout
 */

public class Response_FinishCheckout extends SixmlMessage
{
    /**
     * The constructor presets these to "NonFinTransaction" and "FinishCheckout". Parsing
     * overwrites them only with values present on the node.
     */
    private String m_FunctionGroup = null;
    private String m_Function = null;
    /**
     * A null Long means the attribute was absent, while an empty attribute is parsed as 0.
     */
    private Long m_SequenceNumber = null;
    private Long m_ResultCode = null;
    private TimeDate m_TimeStamp = null;
    private VasCheckoutInformation m_VasCheckoutInformation = null;

    public Response_FinishCheckout()
    {
        setFunctionGroup("NonFinTransaction");
        setFunction("FinishCheckout");
    }

    /**
     * Header values and the TimeDate are shared by reference with the source. A non-null
     * VasCheckoutInformation is rebuilt through its copy constructor, so the two messages hold
     * different part objects.
     */
    public Response_FinishCheckout(Response_FinishCheckout arg)
    {
        super(arg);

        this.m_FunctionGroup = arg.m_FunctionGroup;
        this.m_Function = arg.m_Function;
        this.m_SequenceNumber = arg.m_SequenceNumber;
        this.m_ResultCode = arg.m_ResultCode;
        this.m_TimeStamp = arg.m_TimeStamp;

        if (arg.m_VasCheckoutInformation != null)
        {
            this.m_VasCheckoutInformation = new VasCheckoutInformation(arg.m_VasCheckoutInformation);
        }
    }

    /**
     * Fields whose attribute or child is missing stay null, including FunctionGroup and Function,
     * because this constructor does not apply the defaults.
     */
    public Response_FinishCheckout(XmlNode node)
    {

        if (xmlHasAttribute(node, "FunctionGroup"))
        {
            this.m_FunctionGroup = xmlGetAttribute(node, "FunctionGroup");
        }

        if (xmlHasAttribute(node, "Function"))
        {
            this.m_Function = xmlGetAttribute(node, "Function");
        }

        // SequenceNumber="" gives 0 and "5" gives 5. Text that is not a number throws
        // NumberFormatException out of the constructor.
        if (xmlHasAttribute(node, "SequenceNumber"))
        {
            this.m_SequenceNumber = (xmlGetAttribute(node, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "SequenceNumber")));
        }

        if (xmlHasAttribute(node, "ResultCode"))
        {
            this.m_ResultCode = (xmlGetAttribute(node, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ResultCode")));
        }

        if (xmlHasAttribute(node, "TimeStamp"))
        {
            // Uses the same pattern that toXmlNode formats with, keeping parse and output
            // consistent.
            this.m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(node, "TimeStamp"));
        }

        // The child element, if present, is parsed by VasCheckoutInformation's own XmlNode
        // constructor.
        if (xmlHasChild(node, "sixml:VasCheckoutInformation"))
        {
            this.m_VasCheckoutInformation = new VasCheckoutInformation(xmlGetChild(node, "sixml:VasCheckoutInformation"));
        }
    }

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup;
    }

    public void setFunctionGroup(String m_FunctionGroup)
    {
        this.m_FunctionGroup = m_FunctionGroup;
    }

    @Override
    public String getFunction()
    {
        return m_Function;
    }

    public void setFunction(String m_Function)
    {
        this.m_Function = m_Function;
    }

    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber;
    }

    public void setSequenceNumber(Long m_SequenceNumber)
    {
        this.m_SequenceNumber = m_SequenceNumber;
    }

    @Override
    public Long getResultCode()
    {
        return m_ResultCode;
    }

    public void setResultCode(Long m_ResultCode)
    {
        this.m_ResultCode = m_ResultCode;
    }

    public TimeDate getTimeStamp()
    {
        return m_TimeStamp;
    }

    public void setTimeStamp(TimeDate m_TimeStamp)
    {
        this.m_TimeStamp = m_TimeStamp;
    }

    public VasCheckoutInformation getVasCheckoutInformation()
    {
        return m_VasCheckoutInformation;
    }

    public void setVasCheckoutInformation(VasCheckoutInformation m_VasCheckoutInformation)
    {
        this.m_VasCheckoutInformation = m_VasCheckoutInformation;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Every call returns a fresh node whose root is sixml:Response with the namespace
        // declaration, even for an empty message.
        XmlNode node = new XmlNode("sixml:Response");
        xmlSetAttribute(node, "xmlns:sixml", "http://www.six-payment-services.com/");

        if (this.m_FunctionGroup != null)
        {
            xmlSetAttribute(node, "FunctionGroup", this.m_FunctionGroup);
        }

        if (this.m_Function != null)
        {
            xmlSetAttribute(node, "Function", this.m_Function);
        }

        // A Long is written with toString, so a parsed empty SequenceNumber comes back as "0".
        if (this.m_SequenceNumber != null)
        {
            xmlSetAttribute(node, "SequenceNumber", this.m_SequenceNumber.toString());
        }

        if (this.m_ResultCode != null)
        {
            xmlSetAttribute(node, "ResultCode", this.m_ResultCode.toString());
        }

        if (this.m_TimeStamp != null)
        {
            xmlSetAttribute(node, "TimeStamp", this.m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }

        // The only child element, added last and only when it has been set or parsed.
        if (this.m_VasCheckoutInformation != null)
        {
            xmlAddChild(node, "sixml:VasCheckoutInformation", this.m_VasCheckoutInformation);
        }

        return node;
    }
}
