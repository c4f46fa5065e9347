/*
 * Holds a response message for the adjust-reservation function and converts it between an
 * in-memory object and an XmlNode tree. The XmlNode constructor reads header attributes and named
 * child elements into nullable fields, and callers can fill or change them through the setters.
 * toXmlNode writes back only the fields that are non-null, so a field left null is simply absent
 * from the output. The copy constructor rebuilds the nested Amount, AmountDcc, AmountDue,
 * TransactionInformation, CardData and PrintData objects, and shares the remaining values with the
 * source.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_AdjustReservation extends SixmlMessage
{
    public Response_AdjustReservation()
    {
        // Every field starts null so toXmlNode omits it. Only the function group and function get
        // values, and they are set last, after the nulling.
        super();
        
        m_FunctionGroup = null;
        m_Function = null;
        
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		
		m_Amount = null;
		m_AmountDcc = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		
		m_CardData = null;
		
		m_PrintData = null;

		setFunctionGroup("NonFinTransaction");
		setFunction("AdjustReservation");
    }

    /**
     * Each field is first nulled and then overwritten from copyMessage, so no value from the
     * nulling survives.
     */
    public Response_AdjustReservation(Response_AdjustReservation copyMessage)
    {
        super(copyMessage);
        
        m_FunctionGroup = null;
        m_Function = null;
        
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		
		m_Amount = null;
		m_AmountDcc = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		
		m_CardData = null;
		
		m_PrintData = null;
        
		
		// Strings and Longs are assigned by reference.
		m_FunctionGroup = copyMessage.m_FunctionGroup;
		m_Function = copyMessage.m_Function;
		
		m_SequenceNumber = copyMessage.m_SequenceNumber;
		m_ResultCode = copyMessage.m_ResultCode;
		// The TimeDate is assigned directly, so the copy and the source refer to the same TimeDate
		// instance.
		m_TimeStamp  = copyMessage.m_TimeStamp;
		
		// Each nested element object is rebuilt through its own copy constructor, so the copy and
		// the source do not share these objects; a null source field stays null.
		m_Amount = copyMessage.m_Amount != null ? new Amount(copyMessage.m_Amount) : null;
		m_AmountDcc = copyMessage.m_AmountDcc != null ? new AmountDcc(copyMessage.m_AmountDcc) : null;
		m_AmountDue = copyMessage.m_AmountDue != null ? new AmountDue(copyMessage.m_AmountDue) : null;
		m_TransactionInformation = copyMessage.m_TransactionInformation != null ? new TransactionInformation(copyMessage.m_TransactionInformation) : null;
		
		m_DccDisclaimer = copyMessage.m_DccDisclaimer;
		m_Disclaimer = copyMessage.m_Disclaimer;
		
		m_CardData = copyMessage.m_CardData != null ? new CardData(copyMessage.m_CardData) : null;
		
		m_PrintData = copyMessage.m_PrintData != null ? new PrintData(copyMessage.m_PrintData) : null;
    }
    
    /**
     * Unlike the no-argument constructor, this one sets no default function group or function:
     * they stay null unless the node carries those attributes.
     */
    public Response_AdjustReservation(XmlNode xmlNode)
    {
        m_FunctionGroup = null;
        m_Function = null;
        
		m_SequenceNumber = null;
		m_ResultCode = null;
		m_TimeStamp = null;
		
		m_Amount = null;
		m_AmountDcc = null;
		m_AmountDue = null;
		m_TransactionInformation = null;
		
		m_DccDisclaimer = null;
		m_Disclaimer = null;
		
		m_CardData = null;
		
		m_PrintData = null;
		
        if (xmlHasAttribute(xmlNode,"FunctionGroup"))
        {
        	m_FunctionGroup = xmlGetAttribute(xmlNode,"FunctionGroup");
        }
        if (xmlHasAttribute(xmlNode,"Function"))
        {
        	m_Function = xmlGetAttribute(xmlNode,"Function");
        }

        if (xmlHasAttribute(xmlNode,"SequenceNumber"))
        {
        	// An absent attribute leaves null and an empty one yields 0. Text that is not a
        	// decimal long makes Long.parseLong throw NumberFormatException, which aborts
        	// construction. Example: SequenceNumber="17" gives 17L, while SequenceNumber="" gives
        	// 0L, which toXmlNode later writes back as "0".
        	m_SequenceNumber = !xmlGetAttribute(xmlNode,"SequenceNumber").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode,"SequenceNumber")) : 0L;
        }
        if (xmlHasAttribute(xmlNode,"ResultCode"))
        {
        	m_ResultCode = !xmlGetAttribute(xmlNode,"ResultCode").isEmpty() ? Long.parseLong(xmlGetAttribute(xmlNode,"ResultCode")) : 0L; 
        }
        if (xmlHasAttribute(xmlNode,"TimeStamp"))
        {
        	// The same pattern string is used in toXmlNode, so a parsed stamp is written back in
        	// the same layout.
        	m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ",xmlGetAttribute(xmlNode,"TimeStamp"));
        }

        // Child lookups use the same prefixed element names that toXmlNode writes, so a node built
        // by toXmlNode parses back into the same fields.
        if (xmlHasChild(xmlNode,"sixml:Amount"))
        {
        	m_Amount = new Amount(xmlGetChild(xmlNode,"sixml:Amount"));
        }
        if (xmlHasChild(xmlNode,"sixml:AmountDcc"))
        {
        	m_AmountDcc = new AmountDcc(xmlGetChild(xmlNode,"sixml:AmountDcc"));
        }
        if (xmlHasChild(xmlNode,"sixml:AmountDue"))
        {
        	m_AmountDue = new AmountDue(xmlGetChild(xmlNode,"sixml:AmountDue"));
        }
        if (xmlHasChild(xmlNode,"sixml:TransactionInformation"))
        {
        	m_TransactionInformation = new TransactionInformation(xmlGetChild(xmlNode,"sixml:TransactionInformation"));
        }
        
        if (xmlHasChild(xmlNode,"sixml:DccDisclaimer"))
        {
        	// Both disclaimers are kept as the element's plain text content rather than as wrapped
        	// objects.
        	m_DccDisclaimer = xmlGetChild(xmlNode,"sixml:DccDisclaimer").getTextContent();
        }
        if (xmlHasChild(xmlNode,"sixml:Disclaimer"))
        {
        	m_Disclaimer = xmlGetChild(xmlNode,"sixml:Disclaimer").getTextContent();
        }

        if (xmlHasChild(xmlNode,"sixml:CardData"))
        {
        	m_CardData = new CardData(xmlGetChild(xmlNode,"sixml:CardData"));
        }
        
        if (xmlHasChild(xmlNode,"sixml:PrintData"))
        {
        	m_PrintData = new PrintData(xmlGetChild(xmlNode,"sixml:PrintData"));
        }
    }
    
    @Override
    public String getFunctionGroup()
    {
    	return m_FunctionGroup;
    }
    public void setFunctionGroup(String functionGroup)
    {
    	m_FunctionGroup = functionGroup;
    }

    @Override
    public String getFunction()
    {
    	return m_Function;
    }
    public void setFunction(String function)
    {
    	m_Function = function;
    }

    @Override
    public Long getSequenceNumber()
    {
    	return m_SequenceNumber;
    }
    public void setSequenceNumber(Long sequenceNumber)
    {
    	m_SequenceNumber = sequenceNumber;
    }

    @Override
    public Long getResultCode()
    {
    	return m_ResultCode;
    }
    public void setResultCode(Long resultCode)
    {
    	m_ResultCode = resultCode;
    }

    public TimeDate getTimeStamp()
    {
    	return m_TimeStamp;
    }
    public void setTimeStamp(TimeDate timeStamp)
    {
    	m_TimeStamp = timeStamp;
    }
    
    public Amount getAmount()
    {
    	return m_Amount;
    }
    public void setAmount(Amount amount)
    {
    	m_Amount = amount;
    }

    public AmountDcc getAmountDcc()
    {
    	return m_AmountDcc;
    }
    public void setAmountDcc(AmountDcc amountDcc)
    {
    	m_AmountDcc = amountDcc;
    }

    public AmountDue getAmountDue()
    {
    	return m_AmountDue;
    }
    public void setAmountDue(AmountDue amountDue)
    {
    	m_AmountDue = amountDue;
    }
    
    public TransactionInformation getTransactionInformation()
    {
    	return m_TransactionInformation;
    }
    public void setTransactionInformation(TransactionInformation transactionInformation)
    {
    	m_TransactionInformation = transactionInformation;
    }

    public String getDccDisclaimer()
    {
    	return m_DccDisclaimer;
    }
    public void setDccDisclaimer(String dccDisclaimer)
    {
    	m_DccDisclaimer = dccDisclaimer;
    }

    public String getDisclaimer()
    {
    	return m_Disclaimer;
    }
    public void setDisclaimer(String disclaimer)
    {
    	m_Disclaimer = disclaimer;
    }

    public CardData getCardData()
    {
    	return m_CardData;
    }
    public void setCardData(CardData cardData)
    {
    	m_CardData = cardData;
    }
    
    public PrintData getPrintData()
    {
    	return m_PrintData;
    }
    public void setPrintData(PrintData printData)
    {
    	m_PrintData = printData;
    }

    
    
    
    /**
     * Builds a fresh node on each call. The namespace declaration is always set, while each
     * attribute and child is added only when its field is non-null. Children are appended in a
     * fixed order: Amount, AmountDcc, AmountDue, TransactionInformation, DccDisclaimer,
     * Disclaimer, CardData, PrintData. Moving a block changes the element order in the output.
     */
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode msgNode = new XmlNode("sixml:Response");

        xmlSetAttribute(msgNode,"xmlns:sixml","http://www.six-payment-services.com/");

        if (m_FunctionGroup != null)
        {
        	xmlSetAttribute(msgNode,"FunctionGroup",m_FunctionGroup);
        }
        if (m_Function != null)
        {
        	xmlSetAttribute(msgNode,"Function",m_Function);
        }

        if (m_SequenceNumber != null)
        {
        	xmlSetAttribute(msgNode,"SequenceNumber",m_SequenceNumber.toString());
        }
        if (m_ResultCode != null)
        {
        	xmlSetAttribute(msgNode,"ResultCode",m_ResultCode.toString());
        }
        if (m_TimeStamp != null)
        {
        	// Formats with the same pattern the XmlNode constructor parses, keeping the two
        	// directions symmetric.
        	xmlSetAttribute(msgNode,"TimeStamp",m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
        }

        if (m_Amount != null)
        {
        	xmlAddChild(msgNode,"sixml:Amount",m_Amount);
        }
        if (m_AmountDcc != null)
        {
        	xmlAddChild(msgNode,"sixml:AmountDcc",m_AmountDcc);
        }
        if (m_AmountDue != null)
        {
        	xmlAddChild(msgNode,"sixml:AmountDue",m_AmountDue);
        }
        if (m_TransactionInformation != null)
        {
        	xmlAddChild(msgNode,"sixml:TransactionInformation",m_TransactionInformation);
        }

        // Written from the String values, matching the getTextContent reads in the XmlNode
        // constructor.
        if (m_DccDisclaimer != null)
        {
        	xmlAddChild(msgNode,"sixml:DccDisclaimer",m_DccDisclaimer);
        }
        if (m_Disclaimer != null)
        {
        	xmlAddChild(msgNode,"sixml:Disclaimer",m_Disclaimer);
        }

        if (m_CardData != null)
        {
        	xmlAddChild(msgNode,"sixml:CardData",m_CardData);
        }
        
        if (m_PrintData != null)
        {
        	xmlAddChild(msgNode,"sixml:PrintData",m_PrintData);
        }
 
        return msgNode;
    }


    /**
     * A null field means "absent" both when parsing and when building XML, so no setter rejects
     * null.
     */
    private String m_FunctionGroup;
    private String m_Function;
    
    private Long m_SequenceNumber;
    private Long m_ResultCode;
    private TimeDate m_TimeStamp;
    
    private Amount m_Amount;
    private AmountDcc m_AmountDcc;
    private AmountDue m_AmountDue;
    private TransactionInformation m_TransactionInformation;
    
    private String m_DccDisclaimer;
    private String m_Disclaimer;
    
    private CardData m_CardData;
    
    private PrintData m_PrintData;
}
