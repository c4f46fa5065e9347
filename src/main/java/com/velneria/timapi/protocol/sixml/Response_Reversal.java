/*
 * Holds one reversal response as nullable fields and converts it between object and XML form. An
 * instance comes from one of three constructors: the no-argument one presets only the function
 * group and function, the copy constructor clones another instance, and the XmlNode constructor
 * takes each attribute or child only if it is present. toXmlNode writes the message back as a
 * sixml:Response element and leaves out every null field. The five attributes are scalar values,
 * the two disclaimers are plain text elements, and the remaining children are nested message types
 * that parse and serialize themselves.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Every field starts null, which means absent, so any getter may return null.
 */
public class Response_Reversal extends SixmlMessage
{
	// xml attribute: FunctionGroup
	private String m_FunctionGroup = null;
	public String getFunctionGroup() { return m_FunctionGroup; }
	public void setFunctionGroup(String val) { m_FunctionGroup = val; }

	// xml attribute: Function
	private String m_Function = null;
	public String getFunction() { return m_Function; }
	public void setFunction(String val) { m_Function = val; }

	// xml attribute: SequenceNumber
	private Long m_SequenceNumber = null;
	/**
	 * Boxed Long so that null can mark a missing attribute; unboxing a null result into a long
	 * throws NullPointerException.
	 */
	public Long getSequenceNumber() { return m_SequenceNumber; }
	public void setSequenceNumber(Long val) { m_SequenceNumber = val; }

	// xml attribute: ResultCode
	private Long m_ResultCode = null;
	public Long getResultCode() { return m_ResultCode; }
	public void setResultCode(Long val) { m_ResultCode = val; }

	// xml attribute: TimeStamp
	private TimeDate m_TimeStamp = null;
	public TimeDate getTimeStamp() { return m_TimeStamp; }
	public void setTimeStamp(TimeDate val) { m_TimeStamp = val; }

	// xml child: TransactionInformation
	private TransactionInformation m_TransactionInformation = null;
	public TransactionInformation getTransactionInformation() { return m_TransactionInformation; }
	public void setTransactionInformation(TransactionInformation val) { m_TransactionInformation = val; }

	// xml child: Amount
	private Amount m_Amount = null;
	public Amount getAmount() { return m_Amount; }
	public void setAmount(Amount val) { m_Amount = val; }

	// xml child: AmountDcc
	private AmountDcc m_AmountDcc = null;
	public AmountDcc getAmountDcc() { return m_AmountDcc; }
	public void setAmountDcc(AmountDcc val) { m_AmountDcc = val; }

	// xml child: AmountSaldo
	private AmountSaldo m_AmountSaldo = null;
	public AmountSaldo getAmountSaldo() { return m_AmountSaldo; }
	public void setAmountSaldo(AmountSaldo val) { m_AmountSaldo = val; }

	// xml child: DccDisclaimer
	private String m_DccDisclaimer = null;
	public String getDccDisclaimer() { return m_DccDisclaimer; }
	public void setDccDisclaimer(String val) { m_DccDisclaimer = val; }

	// xml child: Disclaimer
	private String m_Disclaimer = null;
	public String getDisclaimer() { return m_Disclaimer; }
	public void setDisclaimer(String val) { m_Disclaimer = val; }

	// xml child: PrintData
	private PrintData m_PrintData = null;
	public PrintData getPrintData() { return m_PrintData; }
	public void setPrintData(PrintData val) { m_PrintData = val; }

	// xml child: CustomerData
	private CustomerData m_CustomerData = null;
	public CustomerData getCustomerData() { return m_CustomerData; }
	public void setCustomerData(CustomerData val) { m_CustomerData = val; }

	// create a default instance of this message
	public Response_Reversal()
	{
		// Only this constructor presets these two values; the XML constructor leaves them null
		// when the attributes are missing.
		setFunctionGroup("FinTransaction");
		setFunction("Reversal");
	}

	public Response_Reversal(Response_Reversal copy)
	{
		// Strings, Longs and the TimeDate are copied as shared references, while each nested
		// element is rebuilt through its own copy constructor rather than shared.
		super(copy);
		m_FunctionGroup = copy.m_FunctionGroup;
		m_Function = copy.m_Function;
		m_SequenceNumber = copy.m_SequenceNumber;
		m_ResultCode = copy.m_ResultCode;
		m_TimeStamp = copy.m_TimeStamp;
		// A null child stays null instead of being passed to the copy constructor.
		m_TransactionInformation = (copy.m_TransactionInformation != null) ? new TransactionInformation(copy.m_TransactionInformation) : null;
		m_Amount = (copy.m_Amount != null) ? new Amount(copy.m_Amount) : null;
		m_AmountDcc = (copy.m_AmountDcc != null) ? new AmountDcc(copy.m_AmountDcc) : null;
		m_AmountSaldo = (copy.m_AmountSaldo != null) ? new AmountSaldo(copy.m_AmountSaldo) : null;
		m_DccDisclaimer = copy.m_DccDisclaimer;
		m_Disclaimer = copy.m_Disclaimer;
		m_PrintData = (copy.m_PrintData != null) ? new PrintData(copy.m_PrintData) : null;
		m_CustomerData = (copy.m_CustomerData != null) ? new CustomerData(copy.m_CustomerData) : null;
	}
    // from xml
    public Response_Reversal(XmlNode xml)
    {
        // Each field is set only when its attribute or child exists, so absent ones stay null;
        // this constructor does not run the no-argument one, so FunctionGroup and Function get no
        // default.
        if (xmlHasAttribute(xml, "FunctionGroup"))
        {
            m_FunctionGroup = xmlGetAttribute(xml, "FunctionGroup");
        }

        if (xmlHasAttribute(xml, "Function"))
        {
            m_Function = xmlGetAttribute(xml, "Function");
        }

        if (xmlHasAttribute(xml, "SequenceNumber"))
        {
            // An empty attribute maps to 0, e.g. SequenceNumber="" becomes 0L and is later written
            // back as "0"; non-numeric text such as "12a" makes Long.parseLong throw
            // NumberFormatException, which is not caught here.
            m_SequenceNumber = xmlGetAttribute(xml, "SequenceNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "SequenceNumber"));
        }

        if (xmlHasAttribute(xml, "ResultCode"))
        {
            m_ResultCode = xmlGetAttribute(xml, "ResultCode").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(xml, "ResultCode"));
        }

        if (xmlHasAttribute(xml, "TimeStamp"))
        {
            // Uses the same pattern as toXmlNode, so a parsed timestamp is written back in the
            // same layout.
            m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", xmlGetAttribute(xml, "TimeStamp"));
        }

        // Children are matched by their prefixed name, and each nested type parses its own node.
        if (xmlHasChild(xml, "sixml:TransactionInformation"))
        {
            m_TransactionInformation = new TransactionInformation(xmlGetChild(xml, "sixml:TransactionInformation"));
        }

        if (xmlHasChild(xml, "sixml:Amount"))
        {
            m_Amount = new Amount(xmlGetChild(xml, "sixml:Amount"));
        }

        if (xmlHasChild(xml, "sixml:AmountDcc"))
        {
            m_AmountDcc = new AmountDcc(xmlGetChild(xml, "sixml:AmountDcc"));
        }

        if (xmlHasChild(xml, "sixml:AmountSaldo"))
        {
            m_AmountSaldo = new AmountSaldo(xmlGetChild(xml, "sixml:AmountSaldo"));
        }

        if (xmlHasChild(xml, "sixml:DccDisclaimer"))
        {
            // Only the element's text content is kept, not the node itself.
            m_DccDisclaimer = xmlGetChild(xml, "sixml:DccDisclaimer").getTextContent();
        }

        if (xmlHasChild(xml, "sixml:Disclaimer"))
        {
            m_Disclaimer = xmlGetChild(xml, "sixml:Disclaimer").getTextContent();
        }

        if (xmlHasChild(xml, "sixml:PrintData"))
        {
            m_PrintData = new PrintData(xmlGetChild(xml, "sixml:PrintData"));
        }

        if (xmlHasChild(xml, "sixml:CustomerData"))
        {
            m_CustomerData = new CustomerData(xmlGetChild(xml, "sixml:CustomerData"));
        }
    }

	// write to xml
	@Override
	public XmlNode toXmlNode()
	{
		// root node
		XmlNode xml = new XmlNode("sixml:Response");
		// The root is always sixml:Response whatever Function holds, and it declares the sixml
		// prefix that every child name below uses.
		xmlSetAttribute(xml, "xmlns:sixml", "http://www.six-payment-services.com/");

		// attributes
		if (m_FunctionGroup != null) xmlSetAttribute(xml, "FunctionGroup", m_FunctionGroup);
		// A null field produces no attribute, so a message parsed without, say, ResultCode is
		// written back without one.
		if (m_Function != null) xmlSetAttribute(xml, "Function", m_Function);
		if (m_SequenceNumber != null) xmlSetAttribute(xml, "SequenceNumber", m_SequenceNumber.toString());
		if (m_ResultCode != null) xmlSetAttribute(xml, "ResultCode", m_ResultCode.toString());
		if (m_TimeStamp != null) xmlSetAttribute(xml, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));

		// child nodes
		if (m_TransactionInformation != null) xmlAddChild(xml, "sixml:TransactionInformation", m_TransactionInformation);
		// Children are appended in this fixed order, whatever order they had in the parsed input.
		if (m_Amount != null) xmlAddChild(xml, "sixml:Amount", m_Amount);
		if (m_AmountDcc != null) xmlAddChild(xml, "sixml:AmountDcc", m_AmountDcc);
		if (m_AmountSaldo != null) xmlAddChild(xml, "sixml:AmountSaldo", m_AmountSaldo);
		// The two disclaimers are added from their strings as text elements, not as nested message
		// objects.
		if (m_DccDisclaimer != null) xmlAddChild(xml, "sixml:DccDisclaimer", m_DccDisclaimer);
		if (m_Disclaimer != null) xmlAddChild(xml, "sixml:Disclaimer", m_Disclaimer);
		if (m_PrintData != null) xmlAddChild(xml, "sixml:PrintData", m_PrintData);
		if (m_CustomerData != null) xmlAddChild(xml, "sixml:CustomerData", m_CustomerData);
		return xml;
	}
}
