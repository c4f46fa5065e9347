/*
 * Builds a request message that carries only header attributes (a function group, a function and
 * an optional sequence number) and converts it to and from a sixml:Request XmlNode. The
 * no-argument constructor presets the header for a new request. The copy constructor duplicates
 * another instance, and the XmlNode constructor reads back whichever attributes the node holds.
 * Each value may be null, and toXmlNode writes an attribute only for the values that are set.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.XmlNode;

public class Request_FeatureRequest extends SixmlMessage
{
    
  
    //----------------------------------------------------------------------------------------------------------------
    // PRIVATE MEMBER VARIABLES
    //----------------------------------------------------------------------------------------------------------------
   
    private String  m_FunctionGroup                 = null ;                                                     
    private String  m_Function                      = null ;                                                     
    /**
     * Null means no sequence number: the field stays null until a setter or a parsed
     * SequenceNumber attribute fills it, and toXmlNode then omits the attribute.
     */
    private Long    m_SequenceNumber                = null ;                                                     
    
    
    
    
    //----------------------------------------------------------------------------------------------------------------
    // PUBLIC CONSTRUCTION
    //----------------------------------------------------------------------------------------------------------------

    public Request_FeatureRequest()
    {
        // Only this constructor presets the group and function. A request built from an XmlNode
        // leaves them null when the node lacks those attributes.
        setFunctionGroup( "Status" ) ;
        setFunction( "FeatureRequest" ) ;
    }


    public Request_FeatureRequest( Request_FeatureRequest other )
    {
        // The three fields hold immutable String and Long values, so copying the references is
        // enough to keep the two requests independent.
        super( other ) ;

        m_FunctionGroup     = other.m_FunctionGroup ;
        m_Function          = other.m_Function ;
        m_SequenceNumber    = other.m_SequenceNumber ;
    }


    public Request_FeatureRequest( XmlNode node )
    {
        if( xmlHasAttribute( node, "FunctionGroup" ) ) m_FunctionGroup = xmlGetAttribute( node, "FunctionGroup" ) ;
        if( xmlHasAttribute( node, "Function" ) ) m_Function = xmlGetAttribute( node, "Function" ) ;
        // An empty attribute gives 0 rather than null, and a non-numeric value makes
        // Long.parseLong throw NumberFormatException. For example "42" gives 42, "" gives 0, and a
        // missing attribute leaves the field null.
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
        // The root element and namespace declaration are written every time, even when all three
        // fields are null.
        XmlNode node = new XmlNode( "sixml:Request" ) ;

        xmlSetAttribute( node, "xmlns:sixml", "http://www.six-payment-services.com/" ) ; 

        if( m_FunctionGroup != null ) xmlSetAttribute( node, "FunctionGroup", m_FunctionGroup ) ;
        if( m_Function != null ) xmlSetAttribute( node, "Function", m_Function ) ;
        // Skipping null keeps the attribute absent instead of writing the text "null", so parsing
        // the node back leaves the field null.
        if( m_SequenceNumber != null ) xmlSetAttribute( node, "SequenceNumber", m_SequenceNumber.toString() ) ;

        return node ;
    }
}
