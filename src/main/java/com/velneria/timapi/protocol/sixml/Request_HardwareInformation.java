/*
 * Describes a hardware-information request that consists only of header attributes (function
 * group, function and optional sequence number) and serializes to and from a sixml:Request
 * XmlNode. The default constructor fills in the group and function for a new request. The copy
 * constructor takes over all three values, and the XmlNode constructor keeps whichever attributes
 * the node provides. On output, toXmlNode includes only the non-null values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_HardwareInformation extends SixmlMessage
{
    //----------------------------------------------------------------------------------------------------------------
    // PRIVATE MEMBER VARIABLES
    //----------------------------------------------------------------------------------------------------------------

    private String      m_FunctionGroup     = null ;                                                     
    private String      m_Function          = null ;                                                     
    /**
     * Null means the request carries no sequence number, and it remains null until a setter or
     * parsed attribute supplies one.
     */
    private Long        m_SequenceNumber    = null ;                
    
               
    
    //----------------------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTION
    //----------------------------------------------------------------------------------------------------------------

    public Request_HardwareInformation()
    {
        // Used for requests built in code. Parsed requests do not run this and may leave both
        // header fields null.
        setFunctionGroup( "Status" ) ;
        setFunction( "HardwareInformation" ) ;
    }


    public Request_HardwareInformation( Request_HardwareInformation other )
    {
        // The fields are immutable String and Long values, so reference copies keep source and
        // copy independent.
        super( other ) ;

        m_FunctionGroup     = other.m_FunctionGroup ;
        m_Function          = other.m_Function ;
        m_SequenceNumber    = other.m_SequenceNumber ;
    }


    public Request_HardwareInformation( XmlNode node )
    {
        if( xmlHasAttribute( node, "FunctionGroup" ) ) m_FunctionGroup = xmlGetAttribute( node, "FunctionGroup" ) ;
        if( xmlHasAttribute( node, "Function" ) ) m_Function = xmlGetAttribute( node, "Function" ) ;
        // An attribute present but empty gives 0, a value such as "3" gives 3, and a non-numeric
        // value throws NumberFormatException. A missing attribute leaves the field null.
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
        // The element name and namespace declaration are always written, so even an empty request
        // yields a valid root element.
        XmlNode node = new XmlNode( "sixml:Request" ) ;

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" ) ; 

        if( m_FunctionGroup != null ) xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup ) ;
        if( m_Function != null ) xmlSetAttribute( node, "Function", m_Function ) ;
        // Null fields add no attribute, so a parsed node without a sequence number serializes back
        // without one.
        if( m_SequenceNumber != null ) xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() ) ;

        return node ;
    }
}
