/*
 * Holds the reply to a reservation cancellation and maps it to and from an XML tree. The
 * no-argument constructor presets the header to NonFinTransaction and CancelReservation. The copy
 * constructor duplicates another reply, and the XmlNode constructor fills fields from a received
 * element's attributes and children. toXmlNode writes header values as attributes and the amount,
 * transaction information, disclaimer and print data as children, omitting any that are null; both
 * directions use the same attribute names, child names and timestamp pattern.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The Class Response_CancelReservation.
 * 
 * This class contains the corresponding response for cancelReservation.
 * <table>
 * <tr>
 * <td>Header</td>
 * <td>xmlns:sixml</td>
 * <td>Set to value "http://www.six-payment-services.com/".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>FunctionGroup</td>
 * <td>For CANCELRESERVATION set value to: "NonFinTransaction".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>Function</td>
 * <td>For CANCELRESERVATION set value to: "CancelReservation".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>SequenceNumber</td>
 * <td>Sequence number of the cancelReservation response.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>ResultCode</td>
 * <td>Result Code of the cancelReservation request.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>TimeStamp</td>
 * <td>Time stamp in the format yyyyMMdd'T'HHmmssZ.</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td>Amount</td>
 * <td>For details see Amount</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>TransactionInformation</td>
 * <td>For details see TransactionInformation</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>Disclaimer</td>
 * <td>Disclaimer text.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>PrintData</td>
 * <td>For details see PrintData</td>
 * </tr>
 * </table><br>
 */
public class Response_CancelReservation extends SixmlMessage {

	/* (non-Javadoc)
	 * @see com.velneria.timapi.protocol.SixmlMessage#getFunctionGroup()
	 */
	@Override
	public String getFunctionGroup(){
		return m_FunctionGroup;
	}
	public void setFunctionGroup(String fgroup){
		this.m_FunctionGroup = fgroup;
	}
    private String m_FunctionGroup;

	/* (non-Javadoc)
	 * @see com.velneria.timapi.protocol.SixmlMessage#getFunction()
	 */
	@Override
	public String getFunction(){
		return m_Function;
	}
	public void setFunction(String fun){
		this.m_Function = fun;
	}
    private String m_Function;

	/* (non-Javadoc)
	 * @see com.velneria.timapi.protocol.SixmlMessage#getSequenceNumber()
	 */
	@Override
	public Long getSequenceNumber(){
		return m_SequenceNumber;
	}
	public void setSequenceNumber(Long sn){
		this.m_SequenceNumber = sn;
	}
    private Long m_SequenceNumber;

	/**
	 * Null until set by a setter, a copy or a ResultCode attribute; an empty attribute yields 0,
	 * not null.
	 */
	@Override
	public Long getResultCode(){
		return m_ResultCode;
	}
	public void setResultCode(Long rs){
		this.m_ResultCode = rs;
	}
    private Long m_ResultCode;

    public TimeDate getTimeStamp(){
		return m_TimeStamp;
	}
	public void setTimeStamp(TimeDate ts){
		this.m_TimeStamp = ts;
	}
    private TimeDate m_TimeStamp;

    public Amount getAmount(){
		return m_Amount;
	}
	public void setAmount(Amount data){
		this.m_Amount = data;
	}
    private Amount m_Amount;

    public TransactionInformation getTransactionInformation(){
		return m_TransactionInformation;
	}
	public void setTransactionInformation(TransactionInformation data){
		this.m_TransactionInformation = data;
	}
    private TransactionInformation m_TransactionInformation;

    /**
     * The disclaimer is kept as plain text taken from the Disclaimer child's text content, not as
     * a nested object.
     */
    public String getDisclaimer(){
		return m_Disclaimer;
	}
	public void setDisclaimer(String diss){
		this.m_Disclaimer = diss;
	}
    private String m_Disclaimer;

    public PrintData getPrintData(){
		return m_PrintData;
	}
	public void setPrintData(PrintData data){
		this.m_PrintData = data;
	}
    private PrintData m_PrintData;

	/**
	 * Instantiates a new response_ cancel reservation.
	 */
	public Response_CancelReservation() {

		// All fields start null, then only the two header values identifying this reply type are
		// set; everything else stays unset and is omitted by toXmlNode.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_Amount = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;

		setFunctionGroup("NonFinTransaction");
		setFunction("CancelReservation");		
	}

	/**
	 * Instantiates a new response_ cancel reservation.
	 *
	 * @param arg the arg
	 */
	public Response_CancelReservation(final Response_CancelReservation arg) {
		// The SixmlMessage copy constructor runs first, then this class's own fields are copied.
		super(arg);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_Amount = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;

		// Strings and Long values are immutable and shared directly; the TimeDate reference is
		// shared as well, so both replies point to the same timestamp object.
		m_FunctionGroup = arg.m_FunctionGroup;
		m_Function = arg.m_Function;
		m_SequenceNumber = arg.m_SequenceNumber;
		m_ResultCode = arg.m_ResultCode;
		m_TimeStamp = arg.m_TimeStamp;
		// Nested body objects that are present are rebuilt through their constructors taking the
		// source object, giving the copy its own instances; null parts stay null.
		m_Amount = (arg.m_Amount != null) ? new Amount(
				arg.m_Amount) : null;
		m_TransactionInformation = (arg.m_TransactionInformation != null) ? 
				new TransactionInformation(arg.m_TransactionInformation) : null;
		m_Disclaimer = arg.m_Disclaimer;
		m_PrintData = (arg.m_PrintData != null) ? new PrintData(
				arg.m_PrintData) : null;
	}

	/**
	 * No default header values are applied here, so an element missing FunctionGroup or Function
	 * leaves those fields null.
	 */
	public Response_CancelReservation(final XmlNode n) {
		
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_Amount = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;

		if (xmlHasAttribute(n,"FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(n,"FunctionGroup");
		}
		if (xmlHasAttribute(n,"Function")) {
			m_Function = xmlGetAttribute(n,"Function");
		}
		// An empty attribute maps to 0; other text goes through Long.parseLong, e.g. "5" gives 5,
		// and non-numeric text throws NumberFormatException out of the constructor.
		if (xmlHasAttribute(n,"SequenceNumber")) {
			String attrSN = xmlGetAttribute(n,"SequenceNumber");
			m_SequenceNumber = (!attrSN.isEmpty()) ? Long.parseLong(attrSN) : 0; 
		}
		// Same handling as the sequence number, so an empty ResultCode and "0" both end up as 0.
		if (xmlHasAttribute(n,"ResultCode")) {
			String attrRC = xmlGetAttribute(n,"ResultCode");
			m_ResultCode = (!attrRC.isEmpty()) ? Long.parseLong(attrRC) : 0;
		}
		if (xmlHasAttribute(n,"TimeStamp")) {
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", 
					xmlGetAttribute(n,"TimeStamp"));
		}
		// Each body child is fetched by its sixml-prefixed name and handed to the matching type's
		// XmlNode constructor.
		if (xmlHasChild(n,"sixml:Amount")) {
			m_Amount = new Amount(xmlGetChild(n,"sixml:Amount"));
		}	
		if (xmlHasChild(n,"sixml:TransactionInformation")) {
			m_TransactionInformation = new TransactionInformation(
					xmlGetChild(n,"sixml:TransactionInformation"));
		}
		// Only the text content of the Disclaimer child is kept.
		if (xmlHasChild(n,"sixml:Disclaimer")) {
			m_Disclaimer = xmlGetChild(n,"sixml:Disclaimer").getTextContent();
		}	
		if (xmlHasChild(n,"sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(n,"sixml:PrintData"));
		}
	}

	@Override
	public XmlNode toXmlNode() {
		// The root is always sixml:Response with the sixml namespace declaration, even when every
		// field is null.
		XmlNode n = new XmlNode("sixml:Response");
		xmlSetAttribute(n, "xmlns:sixml","http://www.six-payment-services.com/");

		if (m_FunctionGroup != null) {
			xmlSetAttribute(n, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(n, "Function", m_Function);
		}
		// Numeric header values are written with Long.toString, e.g. 5 becomes "5", matching what
		// the XmlNode constructor parses.
		if (m_SequenceNumber != null) {
			xmlSetAttribute(n, "SequenceNumber", m_SequenceNumber.toString());
		}
		if (m_ResultCode != null) {
			xmlSetAttribute(n, "ResultCode", m_ResultCode.toString());
		}
		if (m_TimeStamp != null) {
			xmlSetAttribute(n, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		// Children are added in the fixed order Amount, TransactionInformation, Disclaimer,
		// PrintData, skipping any that are null; the disclaimer goes out as a text child.
		if (m_Amount != null) {
			xmlAddChild(n, "sixml:Amount", m_Amount);
		}
		if (m_TransactionInformation != null) {
			xmlAddChild(n, "sixml:TransactionInformation", 
					m_TransactionInformation);
		}
		if (m_Disclaimer != null) {
			xmlAddChild(n, "sixml:Disclaimer", m_Disclaimer);
		}
		if (m_PrintData != null) {
			xmlAddChild(n, "sixml:PrintData", m_PrintData);
		}
		return n;
	}
}
