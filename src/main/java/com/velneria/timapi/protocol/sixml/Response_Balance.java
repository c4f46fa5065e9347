package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * The Class Response_Balance.
 * 
 * This class contains the corresponding response for balance.
 * <table>
 * <tr>
 * <td>Header</td>
 * <td>xmlns:sixml</td>
 * <td>Set to value "http://www.six-payment-services.com/".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>FunctionGroup</td>
 * <td>For BALANCE set value to: "Admin".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>Function</td>
 * <td>For BALANCE set value to: "Balance".</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>SequenceNumber</td>
 * <td>Sequence number of the balance response.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>ResultCode</td>
 * <td>Result Code of the balance request.</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>TimeStamp</td>
 * <td>Time stamp in the format yyyyMMdd'T'HHmmssZ.</td>
 * </tr>
 * <tr>
 * <td>Body</td>
 * <td>PrintData</td>
 * <td>For details see PrintData</td>
 * </tr>
 * <tr>
 * <td></td>
 * <td>Counters</td>
 * <td>For details see Counters</td>
 * </tr>
 * </table><br>
 */
public class Response_Balance extends SixmlMessage {

	/* (non-Javadoc)
	 * @see com.velneria.timapi.protocol.SixmlMessage#getFunctionGroup()
	 */
	@Override
	public String getFunctionGroup(){
		// Returns whatever was last stored; the no-argument constructor starts it as "Admin", but
		// the XML constructor leaves it null when the attribute is absent.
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

    public PrintData getPrintData(){
		return m_PrintData;
	}
	public void setPrintData(PrintData data){
		this.m_PrintData = data;
	}
    private PrintData m_PrintData;

    public Counters getCounters(){
		return m_Counters;
	}
	public void setCounters(Counters c){
		this.m_Counters = c;
	}
    private Counters m_Counters;

	/**
	 * Instantiates a new response_ balance.
	 */
	public Response_Balance() {
		m_FunctionGroup = null;
	    m_Function = null;
	    m_SequenceNumber = null;
	    m_ResultCode = null;
	    m_TimeStamp = null;
	    m_PrintData = null;
	    m_Counters = null;

	    // Both header values are set after the fields are cleared, so a freshly built response
	    // always serializes with FunctionGroup "Admin" and Function "Balance".
	    setFunctionGroup("Admin");
	    setFunction("Balance");
	}

	/**
	 * Instantiates a new response_ balance.
	 *
	 * @param arg the arg
	 */
	public Response_Balance(final Response_Balance arg) {
		// The superclass copy runs first; every field below is then cleared and refilled from the
		// source object.
		super(arg);

		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_PrintData = null;
		m_Counters = null;

		m_FunctionGroup = arg.m_FunctionGroup;
		m_Function = arg.m_Function;
		m_SequenceNumber = arg.m_SequenceNumber;
		m_ResultCode = arg.m_ResultCode;
		// TimeStamp, SequenceNumber and ResultCode share their references with the source, while
		// PrintData and Counters get their own copies through their copy constructors.
		m_TimeStamp = arg.m_TimeStamp;
		m_PrintData = (arg.m_PrintData != null) ? new PrintData(
				arg.m_PrintData) : null;
		m_Counters = (arg.m_Counters != null) ? new Counters(
				arg.m_Counters) : null;
	}

	/**
	 * Fields are filled only from attributes and children that are present; anything missing stays
	 * null and is left out again by toXmlNode.
	 */
	public Response_Balance(final XmlNode n) {
		m_FunctionGroup = null;
		m_Function = null;
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		m_PrintData = null;
		m_Counters = null;

		if (xmlHasAttribute(n,"FunctionGroup")) {
			m_FunctionGroup = xmlGetAttribute(n,"FunctionGroup");
		}
		if (xmlHasAttribute(n,"Function")) {
			m_Function = xmlGetAttribute(n,"Function");
		}
		if (xmlHasAttribute(n,"SequenceNumber")) {
			String attrSN = xmlGetAttribute(n,"SequenceNumber");
			// An empty attribute gives 0 rather than null, so it is written back as "0"; a
			// non-numeric value makes Long.parseLong throw NumberFormatException.
			m_SequenceNumber = (!attrSN.isEmpty()) ? Long.parseLong(attrSN) : 0; 
		}
		if (xmlHasAttribute(n,"ResultCode")) {
			String attrRC = xmlGetAttribute(n,"ResultCode");
			m_ResultCode = (!attrRC.isEmpty()) ? Long.parseLong(attrRC) : 0;
		}
		if (xmlHasAttribute(n,"TimeStamp")) {
			// The same pattern is used in toXmlNode, so a value read here is written back in the
			// same form.
			m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ", 
					xmlGetAttribute(n,"TimeStamp"));
		}
		if (xmlHasChild(n,"sixml:PrintData")) {
			m_PrintData = new PrintData(xmlGetChild(n,"sixml:PrintData"));
		}
		if (xmlHasChild(n,"sixml:Counters")) {
			m_Counters = new Counters(xmlGetChild(n,"sixml:Counters"));
		}
	}

	@Override
	public XmlNode toXmlNode() {
		XmlNode n = new XmlNode("sixml:Response");
		// The namespace attribute is always written, even when every other field is null.
		xmlSetAttribute(n, "xmlns:sixml","http://www.six-payment-services.com/");
		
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
		// Children are added in a fixed order, PrintData before Counters, regardless of the order
		// they had in the parsed node.
		if (m_PrintData != null) {
			xmlAddChild(n, "sixml:PrintData", m_PrintData);
		}
		if (m_Counters != null) {
			xmlAddChild(n, "sixml:Counters", m_Counters);
		}
		return n;
	}
}
