/*
 * Models a checkout-finishing request with no body, only a function group, a function and an
 * optional sequence number, and maps it to and from a sixml:Request XmlNode. New instances get the
 * header from the no-argument constructor, copies take all three values from another instance, and
 * parsed instances take only the attributes present in the node. toXmlNode writes back the values
 * that are non-null under the same attribute names the parser reads.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_FinishCheckout extends SixmlMessage
{
    //----------------------------------------------------------------------------------------------------------------------
    // PRIVATE MEMBER VARIABLES
    //----------------------------------------------------------------------------------------------------------------------

    private String      m_FunctionGroup     = null ;                                                      
    private String      m_Function          = null ;                                                      
    /**
     * Stays null unless set or parsed, which keeps the SequenceNumber attribute out of the
     * serialized request.
     */
    private Long        m_SequenceNumber    = null ;                                                      
    
    
    
    
    //----------------------------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTION
    //----------------------------------------------------------------------------------------------------------------------


    public Request_FinishCheckout()
    {
        // Sets up the header for a request built in code. A request parsed from XML does not pass
        // through here.
        setFunctionGroup( "NonFinTransaction" ) ;
        setFunction( "FinishCheckout" ) ;
    }


    public Request_FinishCheckout( Request_FinishCheckout other )
    {
        // Strings and Long are immutable, so sharing these references cannot let one request
        // change the other.
        super( other ) ;

        m_FunctionGroup     = other.m_FunctionGroup ;
        m_Function          = other.m_Function ;
        m_SequenceNumber    = other.m_SequenceNumber ;
    }


    public Request_FinishCheckout( XmlNode node )
    {
        if( xmlHasAttribute( node, "FunctionGroup" ) ) m_FunctionGroup = xmlGetAttribute( node, "FunctionGroup" ) ;
        if( xmlHasAttribute( node, "Function" ) ) m_Function = xmlGetAttribute( node, "Function" ) ;
        // The length check maps an empty attribute to 0, for example SequenceNumber="" gives 0
        // while "15" gives 15. A non-numeric value throws NumberFormatException from
        // Long.parseLong.
        if( xmlHasAttribute( node, "SequenceNumber" ) ) m_SequenceNumber = xmlGetAttribute( node, "SequenceNumber" ).length() > 0 ? Long.parseLong( xmlGetAttribute( node, "SequenceNumber" ) ) : 0 ;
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




    //--------------------------------------------------------------------------------------------------------------------
    // PUBLIC OVERRIDES
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    public XmlNode toXmlNode()
    {
        // The element name and namespace declaration are fixed, and only the attributes below
        // depend on the fields.
        XmlNode node = new XmlNode( "sixml:Request" ) ;

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" ) ; 

        if( m_FunctionGroup != null ) xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup ) ;
        if( m_Function != null ) xmlSetAttribute( node, "Function", m_Function ) ;
        // A null field writes nothing, so a request that never received a sequence number
        // serializes without that attribute.
        if( m_SequenceNumber != null ) xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() ) ;

        return node ;
    }
}
