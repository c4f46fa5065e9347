/*
 * Holds the reply to a balance inquiry and converts it to and from an XML tree. A response is
 * built in one of three ways. The no-argument constructor presets the two header values that
 * identify the message. The copy constructor duplicates another response. The XmlNode constructor
 * reads header attributes and body children from a received element. toXmlNode writes the same
 * fields back out, header values as attributes and body parts as child elements, and skips every
 * field that is null; both directions use the same names and the same timestamp pattern.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The Class Response_BalanceInquiry.
 * 
 * This class contains the corresponding response for balanceInquiry.
 * <table>
 * <tr>
 * <td>Header</td>
 * <td>xmlns:sixml</td>
 * <td>Set to value "http://www.six-payment-services.com/".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>FunctionGroup</td>
 * <td>For BALANCEINQUIRY set value to: "NonFinTransaction".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>Function</td>
 * <td>For BALANCEINQUIRY set value to: "BalanceInquiry".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>SequenceNumber</td>
 * <td>Sequence number of the balanceInquiry response.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>ResultCode</td>
 * <td>Result Code of the balanceInquiry request.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>TimeStamp</td>
 * <td>Time stamp in the format yyyyMMdd'T'HHmmssZ.</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td>AmountSaldo</td>
 * <td>For details see AmountSaldo</td>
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
 * <tr>
 * <td></td>
 * <td>CardData</td>
 * <td>For details see CardData</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>CustomerData</td>
 * <td>For details see CustomerData</td>
 * </tr>
 * </table><br>
 */
public class Response_BalanceInquiry extends SixmlMessage {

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
	 * Null until a setter, the copy constructor or a ResultCode attribute fills it; an empty
	 * attribute yields 0 rather than null.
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

    public AmountSaldo getAmountSaldo(){
		return m_AmountSaldo;
	}
	public void setAmountSaldo(AmountSaldo data){
		this.m_AmountSaldo = data;
	}
    private AmountSaldo m_AmountSaldo;

    public TransactionInformation getTransactionInformation(){
		return m_TransactionInformation;
	}
	public void setTransactionInformation(TransactionInformation data){
		this.m_TransactionInformation = data;
	}
    private TransactionInformation m_TransactionInformation;

    /**
     * Unlike the other body parts, the disclaimer is plain text: it is read from the Disclaimer
     * child's text content and written back as a text child.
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

    public CardData getCardData(){
		return m_CardData;
	}
	public void setCardData(CardData data){
		this.m_CardData = data;
	}
    private CardData m_CardData;

    public CustomerData getCustomerData(){
		return m_CustomerData;
	}
	public void setCustomerData(CustomerData data){
		this.m_CustomerData = data;
	}
    private CustomerData m_CustomerData;

	/**
	 * Instantiates a new response_ balance inquiry.
	 */
	public Response_BalanceInquiry() {

		// Every field is cleared, then only the two header values that mark this response type are
		// set; sequence number, result code, timestamp and body stay null until set, so toXmlNode
		// leaves them out.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_AmountSaldo = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;
		m_CardData = null;
		m_CustomerData = null;

		setFunctionGroup("NonFinTransaction");
		setFunction("BalanceInquiry");		
	}

	/**
	 * Instantiates a new response_ balance inquiry.
	 *
	 * @param arg the arg
	 */
	public Response_BalanceInquiry(final Response_BalanceInquiry arg) {
		// The source goes to the SixmlMessage copy constructor before this class copies its own
		// fields.
		super(arg);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_AmountSaldo = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;
		m_CardData = null;
		m_CustomerData = null;

		// Strings and Long values are immutable and are shared as they are; the TimeDate is shared
		// by reference too, so both responses hold the same timestamp object.
		m_FunctionGroup = arg.m_FunctionGroup;
		m_Function = arg.m_Function;
		m_SequenceNumber = arg.m_SequenceNumber;
		m_ResultCode = arg.m_ResultCode;
		m_TimeStamp = arg.m_TimeStamp;
		// Each body object that is present is rebuilt through its type's constructor taking the
		// source object, so the new response gets a distinct instance; a null part stays null.
		m_AmountSaldo = (arg.m_AmountSaldo != null) ? new AmountSaldo(
				arg.m_AmountSaldo) : null;
		m_TransactionInformation = (arg.m_TransactionInformation != null) ? 
				new TransactionInformation(arg.m_TransactionInformation) : null;
		m_Disclaimer = arg.m_Disclaimer;
		m_PrintData = (arg.m_PrintData != null) ? new PrintData(
				arg.m_PrintData) : null;
		m_CardData = (arg.m_CardData != null) ? new CardData(
				arg.m_CardData) : null;
		m_CustomerData = (arg.m_CustomerData != null) ? new CustomerData(
				arg.m_CustomerData) : null;
	}

	/**
	 * Builds a response from a received element; no default header values are set here, so a node
	 * without FunctionGroup or Function leaves those fields null.
	 */
	public Response_BalanceInquiry(final XmlNode n) {
		
		// Starting from all-null means any attribute or child missing from the node leaves its
		// field unset.
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_AmountSaldo = null;
		m_TransactionInformation = null;
		m_Disclaimer = null;
		m_PrintData = null;
		m_CardData = null;
		m_CustomerData = null;

		if (xmlHasAttribute(n,"FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(n,"FunctionGroup");
		}
		if (xmlHasAttribute(n,"Function")) {
			m_Function = xmlGetAttribute(n,"Function");
		}
		// An empty SequenceNumber attribute becomes 0 instead of a parse error; otherwise the text
		// is parsed as a decimal long, e.g. "17" gives 17, and non-numeric text makes
		// Long.parseLong throw NumberFormatException out of the constructor.
		if (xmlHasAttribute(n,"SequenceNumber")) {
			String attrSN = xmlGetAttribute(n,"SequenceNumber");
			m_SequenceNumber = (!attrSN.isEmpty()) ? Long.parseLong(attrSN) : 0; 
		}
		// Same rule as the sequence number: both "" and "0" give 0, so the two cannot be told
		// apart afterwards.
		if (xmlHasAttribute(n,"ResultCode")) {
			String attrRC = xmlGetAttribute(n,"ResultCode");
			m_ResultCode = (!attrRC.isEmpty()) ? Long.parseLong(attrRC) : 0;
		}
		// The text is parsed with the pattern yyyyMMdd'T'HHmmssZ, the same pattern toXmlNode
		// formats with.
		if (xmlHasAttribute(n,"TimeStamp")) {
			m_TimeStamp = new TimeDate(
					"yyyyMMdd'T'HHmmssZ",xmlGetAttribute(n,"TimeStamp"));
		}
		// Each body child is looked up by its sixml-prefixed name and handed whole to the matching
		// type's XmlNode constructor.
		if (xmlHasChild(n,"sixml:AmountSaldo")) {
			m_AmountSaldo = new AmountSaldo(xmlGetChild(n,"sixml:AmountSaldo"));
		}	
		if (xmlHasChild(n,"sixml:TransactionInformation")) {
			m_TransactionInformation = new TransactionInformation(
					xmlGetChild(n,"sixml:TransactionInformation"));
		}
		if (xmlHasChild(n,"sixml:Disclaimer")) {
			m_Disclaimer = xmlGetChild(n,"sixml:Disclaimer").getTextContent();
		}	
		if (xmlHasChild(n,"sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(n,"sixml:PrintData"));
		}
		if (xmlHasChild(n,"sixml:CardData")) {
			m_CardData = new CardData(xmlGetChild(n,"sixml:CardData"));
		}
		if (xmlHasChild(n,"sixml:CustomerData")) {
			m_CustomerData = new CustomerData(
					xmlGetChild(n,"sixml:CustomerData"));
		}
	}

	@Override
	public XmlNode toXmlNode() {
		// The root is always named sixml:Response and always carries the sixml namespace
		// declaration, whatever the fields hold.
		XmlNode n = new XmlNode("sixml:Response");
		xmlSetAttribute(n, "xmlns:sixml","http://www.six-payment-services.com/");

		// Header fields become attributes only when non-null; numbers are written with
		// Long.toString, e.g. 17 becomes "17", which the XmlNode constructor parses back.
		if (m_FunctionGroup != null) {
			xmlSetAttribute(n, "FunctionGroup", m_FunctionGroup);
		}
		if (m_Function != null) {
			xmlSetAttribute(n, "Function", m_Function);
		}
		if (m_SequenceNumber != null) {
			xmlSetAttribute(n, "SequenceNumber", m_SequenceNumber.toString());
		}
		if (m_ResultCode != null) {
			xmlSetAttribute(n, "ResultCode", m_ResultCode.toString());
		}
		if (m_TimeStamp != null) {
			xmlSetAttribute(n, "TimeStamp", m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
		}
		// Body parts are added in this fixed order: AmountSaldo, TransactionInformation,
		// Disclaimer, PrintData, CardData, CustomerData; any null part is left out.
		if (m_AmountSaldo != null) {
			xmlAddChild(n, "sixml:AmountSaldo", m_AmountSaldo);
		}
		if (m_TransactionInformation != null) {
			xmlAddChild(n, "sixml:TransactionInformation", 
					m_TransactionInformation);
		}
		// The disclaimer is passed as a string, so it goes out as a text child rather than a
		// nested object.
		if (m_Disclaimer != null) {
			xmlAddChild(n, "sixml:Disclaimer", m_Disclaimer);
		}
		if (m_PrintData != null) {
			xmlAddChild(n, "sixml:PrintData", m_PrintData);
		}
		if (m_CardData != null) {
			xmlAddChild(n, "sixml:CardData", m_CardData);
		}
		if (m_CustomerData != null) {
			xmlAddChild(n, "sixml:CustomerData", m_CustomerData);
		}
		return n;
	}
}
