/*
 * Holds the reply to a mail-ordered purchase in the SIXML protocol and converts it to and from an
 * XmlNode. Every field is optional, and null means absent. The XML constructor fills only the
 * fields whose attribute or child element is present, and toXmlNode writes only the non-null
 * fields. Both use the same names and the same timestamp pattern, so a parsed reply re-encodes
 * with the same attributes and children. A copy constructor rebuilds the nested element objects
 * through their own copy constructors, and plain getters and setters sit between parsing and
 * encoding.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

public class Response_PurchaseMailOrdered extends SixmlMessage {
    /**
     * The first five fields are encoded as attributes of the response element; the remaining ones
     * become child elements.
     */
    private String                     m_FunctionGroup;
    private String                     m_Function;
    /**
     * Numeric attributes are kept as boxed Long so that null can mark a missing attribute, which
     * stays distinct from an empty one that parses as 0.
     */
    private Long                       m_SequenceNumber;
    private Long                       m_ResultCode;
    private TimeDate                   m_TimeStamp;
    private TransactionInformation     m_TransactionInformation;
    private Amount                     m_Amount;
    private AmountDue                  m_AmountDue;
    private AmountDcc                  m_AmountDcc;
    private AmountSaldo                m_AmountSaldo;
    private String                     m_DccDisclaimer;
    private String                     m_Disclaimer;
    private CardData                   m_CardData;
    private PrintData                  m_PrintData;
    private CustomerData               m_CustomerData;

    /**
     * Starts with every field null and then presets FunctionGroup and Function through the
     * setters, so a response built in code carries its message type without extra calls.
     */
    public Response_PurchaseMailOrdered() {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;
        
    //
    // Set default message type

    setFunctionGroup( "FinTransaction" );
    setFunction( "PurchaseMailOrdered" );
    }
    
    /**
     * Strings, Longs and the TimeDate are shared by reference with other_. Each nested element
     * object is instead built anew through its own copy constructor, so the copy holds different
     * Amount, CardData and other element instances.
     */
    public Response_PurchaseMailOrdered( Response_PurchaseMailOrdered other_ ) {
        super( other_ );
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;
        
    //
    // Copy elements

        m_FunctionGroup = other_.m_FunctionGroup;
        m_Function = other_.m_Function;
        m_SequenceNumber = other_.m_SequenceNumber;
        m_ResultCode = other_.m_ResultCode;
        m_TimeStamp = other_.m_TimeStamp;
        // The null checks keep absent elements absent instead of passing null into a copy
        // constructor.
        m_TransactionInformation = other_.m_TransactionInformation !=null ? new TransactionInformation( other_.m_TransactionInformation ) : null;
        m_Amount = other_.m_Amount !=null ? new Amount( other_.m_Amount ) : null;
        m_AmountDue = other_.m_AmountDue !=null ? new AmountDue( other_.m_AmountDue ) : null;
        m_AmountDcc = other_.m_AmountDcc !=null ? new AmountDcc( other_.m_AmountDcc ) : null;
        m_AmountSaldo = other_.m_AmountSaldo !=null ? new AmountSaldo( other_.m_AmountSaldo ) : null;
        m_DccDisclaimer = other_.m_DccDisclaimer;
        m_Disclaimer = other_.m_Disclaimer;
        m_CardData = other_.m_CardData !=null ? new CardData( other_.m_CardData ) : null;
        m_PrintData = other_.m_PrintData !=null ? new PrintData( other_.m_PrintData ) : null;
        m_CustomerData = other_.m_CustomerData !=null ? new CustomerData( other_.m_CustomerData ) : null;
    }
    
    /**
     * Unlike the default constructor, this one presets no message type: FunctionGroup and Function
     * stay null unless node_ carries those attributes. Child elements are looked up by their
     * sixml-prefixed names, and any child whose name is not listed here is ignored.
     */
    public Response_PurchaseMailOrdered( XmlNode node_ ) {
        super();
        m_FunctionGroup = null;
        m_Function = null;
        m_SequenceNumber = null;
        m_ResultCode = null;
        m_TimeStamp = null;
        m_TransactionInformation = null;
        m_Amount = null;
        m_AmountDue = null;
        m_AmountDcc = null;
        m_AmountSaldo = null;
        m_DccDisclaimer = null;
        m_Disclaimer = null;
        m_CardData = null;
        m_PrintData = null;
        m_CustomerData = null;
        
    //
    // Create from xml node

        if ( xmlHasAttribute( node_, "FunctionGroup" ) ) 
             m_FunctionGroup = xmlGetAttribute( node_, "FunctionGroup" );
        if ( xmlHasAttribute( node_, "Function" ) ) 
             m_Function = xmlGetAttribute( node_, "Function" );
        // An attribute that is present but empty yields 0 rather than null. A non-numeric value
        // makes Long.parseLong throw NumberFormatException, which escapes the constructor. For
        // example, SequenceNumber="" gives 0, SequenceNumber="17" gives 17, and a missing
        // attribute leaves null.
        if ( xmlHasAttribute( node_, "SequenceNumber" ) ) 
             m_SequenceNumber = !xmlGetAttribute( node_, "SequenceNumber" ).isEmpty() ? Long.parseLong( xmlGetAttribute( node_, "SequenceNumber" ) ) : 0;
        if ( xmlHasAttribute( node_, "ResultCode" ) ) 
             m_ResultCode = !xmlGetAttribute( node_, "ResultCode" ).isEmpty() ? Long.parseLong( xmlGetAttribute( node_, "ResultCode" ) ) : 0;
        // This pattern must match the one toXmlNode formats with; otherwise an encoded timestamp
        // could not be read back by this constructor.
        if ( xmlHasAttribute( node_, "TimeStamp" ) ) 
             m_TimeStamp = new TimeDate( "yyyyMMdd'T'HHmmssZ", xmlGetAttribute( node_, "TimeStamp" ) );
        if ( xmlHasChild( node_, "sixml:TransactionInformation" ) ) 
             m_TransactionInformation = new TransactionInformation( xmlGetChild( node_, "sixml:TransactionInformation" ) );
        if ( xmlHasChild( node_, "sixml:Amount" ) ) 
             m_Amount = new Amount( xmlGetChild( node_, "sixml:Amount" ) );
        if ( xmlHasChild( node_, "sixml:AmountDue" ) ) 
             m_AmountDue = new AmountDue( xmlGetChild( node_, "sixml:AmountDue" ) );
        if ( xmlHasChild( node_, "sixml:AmountDcc" ) ) 
             m_AmountDcc = new AmountDcc( xmlGetChild( node_, "sixml:AmountDcc" ) );
        if ( xmlHasChild( node_, "sixml:AmountSaldo" ) ) 
             m_AmountSaldo = new AmountSaldo( xmlGetChild( node_, "sixml:AmountSaldo" ) );
        // The two disclaimers are stored as the element's plain text content rather than as nested
        // objects, and toXmlNode writes them back as text children.
        if ( xmlHasChild( node_, "sixml:DccDisclaimer" ) ) 
             m_DccDisclaimer = xmlGetChild( node_, "sixml:DccDisclaimer" ).getTextContent();
        if ( xmlHasChild( node_, "sixml:Disclaimer" ) ) 
             m_Disclaimer = xmlGetChild( node_, "sixml:Disclaimer" ).getTextContent();
        if ( xmlHasChild( node_, "sixml:CardData" ) ) 
             m_CardData = new CardData( xmlGetChild( node_, "sixml:CardData" ) );
        if ( xmlHasChild( node_, "sixml:PrintData" ) ) 
             m_PrintData = new PrintData( xmlGetChild( node_, "sixml:PrintData" ) );
        if ( xmlHasChild( node_, "sixml:CustomerData" ) ) 
             m_CustomerData = new CustomerData( xmlGetChild( node_, "sixml:CustomerData" ) );
    }
    
    /**
     * The accessors return and store references directly, so mutating a returned nested object
     * changes this message, and a setter given null drops that field from later encoding.
     */
    public String     getFunctionGroup() {return( m_FunctionGroup );}
    public void       setFunctionGroup( String member_ ) {m_FunctionGroup = member_;}
    
    public String     getFunction() {return( m_Function );}
    public void       setFunction( String member_ ) {m_Function = member_;}
    
    public Long       getSequenceNumber() {return( m_SequenceNumber );}
    public void       setSequenceNumber( Long member_ ) {m_SequenceNumber = member_;}
    
    public Long       getResultCode() {return( m_ResultCode );}
    public void       setResultCode( Long member_ ) {m_ResultCode = member_;}
    
    public TimeDate   getTimeStamp() {return( m_TimeStamp );}
    public void       setTimeStamp( TimeDate member_ ) {m_TimeStamp = member_;}
    
    public TransactionInformation   getTransactionInformation() {return( m_TransactionInformation );}
    public void       setTransactionInformation( TransactionInformation member_ ) {m_TransactionInformation = member_;}
    
    public Amount     getAmount() {return( m_Amount );}
    public void       setAmount( Amount member_ ) {m_Amount = member_;}
    
    public AmountDue  getAmountDue() {return( m_AmountDue );}
    public void       setAmountDue( AmountDue member_ ) {m_AmountDue = member_;}
    
    public AmountDcc  getAmountDcc() {return( m_AmountDcc );}
    public void       setAmountDcc( AmountDcc member_ ) {m_AmountDcc = member_;}
    
    public AmountSaldo   getAmountSaldo() {return( m_AmountSaldo );}
    public void       setAmountSaldo( AmountSaldo member_ ) {m_AmountSaldo = member_;}
    
    public String     getDccDisclaimer() {return( m_DccDisclaimer );}
    public void       setDccDisclaimer( String member_ ) {m_DccDisclaimer = member_;}
    
    public String     getDisclaimer() {return( m_Disclaimer );}
    public void       setDisclaimer( String member_ ) {m_Disclaimer = member_;}
    
    public CardData   getCardData() {return( m_CardData );}
    public void       setCardData( CardData member_ ) {m_CardData = member_;}
    
    public PrintData  getPrintData() {return( m_PrintData );}
    public void       setPrintData( PrintData member_ ) {m_PrintData = member_;}
    
    public CustomerData   getCustomerData() {return( m_CustomerData );}
    public void       setCustomerData( CustomerData member_ ) {m_CustomerData = member_;}
    
    /**
     * Builds a fresh sixml:Response node on every call and leaves this object unchanged. Fields
     * that are null are omitted entirely rather than written as empty values.
     */
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode( "sixml:Response" );
        
    //
    // Namespace

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" );
        
    //
    // Encode attributes

        if ( m_FunctionGroup != null ) 
             xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup );
        if ( m_Function != null ) 
             xmlSetAttribute( node, "Function", m_Function );
        if ( m_SequenceNumber != null ) 
             xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() );
        if ( m_ResultCode != null ) 
             xmlSetAttribute( node, "ResultCode", m_ResultCode.toString() );
        if ( m_TimeStamp != null ) 
             xmlSetAttribute( node, "TimeStamp", m_TimeStamp.format( "yyyyMMdd'T'HHmmssZ" ) );
        
    //
    // Encode children

        if ( m_TransactionInformation != null ) 
             xmlAddChild( node, "sixml:TransactionInformation", m_TransactionInformation );
        if ( m_Amount != null ) 
             xmlAddChild( node, "sixml:Amount", m_Amount );
        if ( m_AmountDue != null ) 
             xmlAddChild( node, "sixml:AmountDue", m_AmountDue );
        if ( m_AmountDcc != null ) 
             xmlAddChild( node, "sixml:AmountDcc", m_AmountDcc );
        if ( m_AmountSaldo != null ) 
             xmlAddChild( node, "sixml:AmountSaldo", m_AmountSaldo );
        // Unlike the other children, the disclaimers are passed as strings and become text
        // elements, matching how the XML constructor reads their text content.
        if ( m_DccDisclaimer != null ) 
             xmlAddChild( node, "sixml:DccDisclaimer", m_DccDisclaimer );
        if ( m_Disclaimer != null ) 
             xmlAddChild( node, "sixml:Disclaimer", m_Disclaimer );
        if ( m_CardData != null ) 
             xmlAddChild( node, "sixml:CardData", m_CardData );
        if ( m_PrintData != null ) 
             xmlAddChild( node, "sixml:PrintData", m_PrintData );
        if ( m_CustomerData != null ) 
             xmlAddChild( node, "sixml:CustomerData", m_CustomerData );
        
        return( node );
    }
}
