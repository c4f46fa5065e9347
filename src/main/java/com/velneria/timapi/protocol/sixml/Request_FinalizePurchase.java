/*
 * Represents a request that finalizes a purchase. Its header holds a function group, a function
 * and an optional sequence number, and its body holds up to four optional nested parts:
 * transaction data, an amount, a basket and an additional-info list. Instances are created with
 * preset header values, copied from another instance, or parsed from an XmlNode, and toXmlNode
 * turns them back into a sixml:Request element. Parsing and serializing use the same attribute and
 * child element names. Any null field is left out of the output.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_FinalizePurchase extends SixmlMessage
{
    //----------------------------------------------------------------------------------------------------------------
    // PRIVATE MEMBER VARIABLES
    //----------------------------------------------------------------------------------------------------------------
    
    
    private String                  m_FunctionGroup     = null ;                                                          
    private String                  m_Function          = null ;                                                          
    /**
     * Null until set or parsed. While it is null, toXmlNode leaves out the SequenceNumber
     * attribute.
     */
    private Long                    m_SequenceNumber    = null ;
    
    /**
     * Each nested part is optional and becomes a child element of the request only when it is
     * non-null.
     */
    private TransactionData         m_TransactionData       = null ;                                                      
    private Amount                  m_Amount                = null ;                                                      
    private Basket                  m_Basket                = null ;                                                      
    private AdditionalInfoList      m_AdditionalInfoList    = null ;                                                      
    
    
    
    //----------------------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTION
    //----------------------------------------------------------------------------------------------------------------
    
    public Request_FinalizePurchase()
    {
        // These header values apply only to requests created here for sending. The XmlNode
        // constructor does not call this one, so a parsed request keeps only what the node holds.
        setFunctionGroup( "FinTransaction" ) ;
        setFunction( "FinalizePurchase" ) ;
    }


    public Request_FinalizePurchase( Request_FinalizePurchase other )
    {
        super( other ) ;

        m_FunctionGroup     = other.m_FunctionGroup ;
        m_Function          = other.m_Function ;
        m_SequenceNumber    = other.m_SequenceNumber ;

        // Each nested part is rebuilt through its own copy constructor, so the new request holds
        // new objects rather than the source's. A null part stays null instead of being passed to
        // a copy constructor.
        m_TransactionData       = (other.m_TransactionData       != null) ? (new TransactionData      ( other.m_TransactionData     )) : null ;
        m_Amount                = (other.m_Amount                != null) ? (new Amount               ( other.m_Amount               )) : null ;
        m_Basket                = (other.m_Basket                != null) ? (new Basket               ( other.m_Basket               )) : null ;
        m_AdditionalInfoList    = (other.m_AdditionalInfoList    != null) ? (new AdditionalInfoList   ( other.m_AdditionalInfoList   )) : null ;
    }


    public Request_FinalizePurchase( XmlNode node )
    {
        if( xmlHasAttribute( node, "FunctionGroup" ) ) m_FunctionGroup = xmlGetAttribute( node, "FunctionGroup" ) ;
        if( xmlHasAttribute( node, "Function" ) ) m_Function = xmlGetAttribute( node, "Function" ) ;
        // An empty SequenceNumber attribute yields 0, and text that is not a number throws
        // NumberFormatException. For example "7" yields 7.
        if( xmlHasAttribute( node, "SequenceNumber" ) ) m_SequenceNumber = xmlGetAttribute( node, "SequenceNumber" ).length() > 0 ? Long.parseLong( xmlGetAttribute( node, "SequenceNumber" ) ) : 0 ;

        // Each child is found by its prefixed element name and passed to the matching type's
        // XmlNode constructor. A missing child leaves that field null.
        if( xmlHasChild( node, "sixml:TransactionData" ) )      m_TransactionData       = new TransactionData       ( xmlGetChild( node, "sixml:TransactionData" ) ) ;
        if( xmlHasChild( node, "sixml:Amount" ) )               m_Amount                = new Amount                ( xmlGetChild( node, "sixml:Amount" ) ) ;
        if( xmlHasChild( node, "sixml:Basket" ) )               m_Basket                = new Basket                ( xmlGetChild( node, "sixml:Basket" ) ) ;
        if( xmlHasChild( node, "sixml:AdditionalInfoList" ) )   m_AdditionalInfoList    = new AdditionalInfoList    ( xmlGetChild( node, "sixml:AdditionalInfoList" ) ) ;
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


    /**
     * Returns the held object itself, not a copy, so changes made through it alter this request
     * and its next serialization.
     */
    public TransactionData getTransactionData()
    {
        return m_TransactionData ;
    }


    /**
     * Stores the reference as given. Passing null removes the TransactionData child from later
     * toXmlNode output.
     */
    public void setTransactionData( TransactionData value )
    {
        m_TransactionData = value ;
    }


    public Amount getAmount()
    {
        return m_Amount ;
    }


    /**
     * Stores the reference without copying, so the caller and this request share the Amount object
     * afterwards.
     */
    public void setAmount( Amount value )
    {
        m_Amount = value ;
    }


    public Basket getBasket()
    {
        return m_Basket ;
    }


    public void setBasket( Basket value )
    {
        m_Basket = value ;
    }


    public AdditionalInfoList getAdditionalInfoList()
    {
        return m_AdditionalInfoList ;
    }


    public void setAdditionalInfoList( AdditionalInfoList value )
    {
        m_AdditionalInfoList = value ;
    }




    //--------------------------------------------------------------------------------------------------------------------
    // PUBLIC OVERRIDES
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    public XmlNode toXmlNode()
    {
        // Header attributes are written first, then children in a fixed order: TransactionData,
        // Amount, Basket, AdditionalInfoList. Changing this order changes the element order in the
        // produced XML.
        XmlNode node = new XmlNode( "sixml:Request" ) ;

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" ) ; 

        if( m_FunctionGroup != null ) xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup ) ;
        if( m_Function != null ) xmlSetAttribute( node, "Function", m_Function ) ;
        if( m_SequenceNumber != null ) xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() ) ;

        // Each non-null part is serialized under its element name, and a null part produces no
        // element at all.
        if( m_TransactionData != null )     xmlAddChild( node, "sixml:TransactionData", m_TransactionData ) ;
        if( m_Amount != null )              xmlAddChild( node, "sixml:Amount",          m_Amount ) ;
        if( m_Basket != null )              xmlAddChild( node, "sixml:Basket",          m_Basket ) ;
        if( m_AdditionalInfoList != null )  xmlAddChild( node, "sixml:AdditionalInfoList",  m_AdditionalInfoList ) ;

        return node ;
    }




 
    
}
