/*
 * Represents a giro payment request. Its header holds a function group, a function and an optional
 * sequence number, and its body holds an optional amount, language text, transaction data and
 * merchant option list. Instances are preset for sending, copied from another instance, or parsed
 * from an XmlNode, and toXmlNode writes them as a sixml:Request element. The parser and serializer
 * share the same attribute and child names. The language is carried as the plain text of its child
 * element, while the other body parts are nested message objects.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_Giro extends SixmlMessage
{
    //----------------------------------------------------------------------------------------------------------------
    // PRIVATE MEMBER VARIABLES
    //----------------------------------------------------------------------------------------------------------------
    

    private String                  m_FunctionGroup         = null ;                                                              
    private String                  m_Function              = null ;                                                              
    /**
     * Null until set or parsed. While it is null, no SequenceNumber attribute is written.
     */
    private Long                    m_SequenceNumber        = null ;                                                              
    
    private Amount                  m_Amount                = null ;                                                              
    /**
     * Plain text, unlike the other body fields. It is read from and written to the text of the
     * sixml:Language child.
     */
    private String                  m_Language              = null ;                                                              
    private TransactionData         m_TransactionData       = null ;                                                              
    private MerchantOptionList      m_MerchantOptionList    = null ;                                                              
    
    
    


    //--------------------------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTION
    //--------------------------------------------------------------------------------------------------------------------

    public Request_Giro()
    {
        // Presets the header only for requests created in code. The XmlNode constructor leaves
        // these fields null when the attributes are absent.
        setFunctionGroup( "FinTransaction" ) ;
        setFunction( "Giro" ) ;
    }


    public Request_Giro( Request_Giro other )
    {
        super( other ) ;

        m_FunctionGroup      = other.m_FunctionGroup ;
        m_Function           = other.m_Function ;
        m_SequenceNumber     = other.m_SequenceNumber ;
                             
        // Nested objects are rebuilt with their copy constructors so the copy holds its own
        // instances, and null parts stay null.
        m_Amount             = (other.m_Amount               != null) ? (new Amount            ( other.m_Amount               )) : null ;
        // A String is immutable, so the reference is shared rather than rebuilt.
        m_Language           = other.m_Language ;
        m_TransactionData    = (other.m_TransactionData      != null) ? (new TransactionData   ( other.m_TransactionData      )) : null ;
        m_MerchantOptionList = (other.m_MerchantOptionList   != null) ? (new MerchantOptionList( other.m_MerchantOptionList   )) : null ;
    }


    public Request_Giro( XmlNode node )
    {
        if( xmlHasAttribute( node, "FunctionGroup" ) ) m_FunctionGroup = xmlGetAttribute( node, "FunctionGroup" ) ;
        if( xmlHasAttribute( node, "Function" ) ) m_Function = xmlGetAttribute( node, "Function" ) ;
        // "" becomes 0 and "9" becomes 9. Text that is not a number makes Long.parseLong throw
        // NumberFormatException.
        if( xmlHasAttribute( node, "SequenceNumber" ) ) m_SequenceNumber = xmlGetAttribute( node, "SequenceNumber" ).length() > 0 ? Long.parseLong( xmlGetAttribute( node, "SequenceNumber" ) ) : 0 ;

        // A missing child leaves its field null, so only the body parts present in the node are
        // filled in.
        if( xmlHasChild( node, "sixml:Amount" ) )                m_Amount             = new Amount            ( xmlGetChild( node, "sixml:Amount" ) ) ;
        // Takes the child's text content directly, with no further conversion of the language
        // value.
        if( xmlHasChild( node, "sixml:Language" ) )              m_Language           = xmlGetChild( node, "sixml:Language" ).getTextContent() ;
        if( xmlHasChild( node, "sixml:TransactionData" ) )       m_TransactionData    = new TransactionData   ( xmlGetChild( node, "sixml:TransactionData" ) ) ;
        if( xmlHasChild( node, "sixml:MerchantOptionList" ) )    m_MerchantOptionList = new MerchantOptionList( xmlGetChild( node, "sixml:MerchantOptionList" ) ) ;
    }




    //--------------------------------------------------------------------------------------------------------------------
    // PUBLIC PROPERTIES
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    public String getFunctionGroup()
    {
        return m_FunctionGroup ;
    }


    public void setFunctionGroup( String value )
    {
        m_FunctionGroup = value ;
    }


    @Override
    public String getFunction()
    {
        return m_Function ;
    }


    public void setFunction( String value )
    {
        m_Function = value ;
    }


    @Override
    public Long getSequenceNumber()
    {
        return m_SequenceNumber ;
    }


    public void setSequenceNumber( Long value )
    {
        m_SequenceNumber = value ;
    }

    public Amount getAmount()
    {
        return m_Amount ;
    }


    public void setAmount( Amount value )
    {
        m_Amount = value ;
    }


    public String getLanguage()
    {
        return m_Language ;
    }


    public void setLanguage( String value )
    {
        m_Language = value ;
    }


    /**
     * Returns the stored object itself, so edits through it show up in this request's next
     * serialization.
     */
    public TransactionData getTransactionData()
    {
        return m_TransactionData ;
    }


    public void setTransactionData( TransactionData value )
    {
        m_TransactionData = value ;
    }


    public MerchantOptionList getMerchantOptionList()
    {
        return m_MerchantOptionList ;
    }


    /**
     * Keeps the given reference without copying. Null drops the MerchantOptionList child from the
     * output.
     */
    public void setMerchantOptionList( MerchantOptionList value )
    {
        m_MerchantOptionList = value ;
    }
    
    
    
    
    
    //--------------------------------------------------------------------------------------------------------------------
    // PUBLIC OVERRIDES
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    public XmlNode toXmlNode()
    {
        // The root element name and namespace declaration do not depend on any field.
        XmlNode node = new XmlNode( "sixml:Request" ) ;

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" ) ; 

        if( m_FunctionGroup != null ) xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup ) ;
        if( m_Function != null ) xmlSetAttribute( node, "Function", m_Function ) ;
        if( m_SequenceNumber != null ) xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() ) ;

        // Children follow a fixed order: Amount, Language, TransactionData, MerchantOptionList.
        // Null fields are skipped without leaving an empty element.
        if( m_Amount != null )                xmlAddChild( node, "sixml:Amount",            m_Amount ) ;
        // Language is passed as a String, unlike the object-valued children around it, so it
        // becomes the text of its element.
        if( m_Language != null )              xmlAddChild( node, "sixml:Language",          m_Language ) ;
        if( m_TransactionData != null )       xmlAddChild( node, "sixml:TransactionData",   m_TransactionData ) ;
        if( m_MerchantOptionList != null )    xmlAddChild( node, "sixml:MerchantOptionList",m_MerchantOptionList ) ;

        return node ;
    }
}
