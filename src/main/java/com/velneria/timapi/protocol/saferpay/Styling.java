package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

/**
 * The styling is used to configure the appearance of the Saferpay payment page to match your service.
 * CSS can be used to adjust the design of the Saferpay payment page.
 */
public class Styling extends SaferpayContainer {

	/**
	 * URL to obtain your company's primary CSS theme.
	 * This URL is called by the SaferPay servers. 
	 */
	private String m_CssUrl = null;
	
	/**
	 * Boolean value flags whether content security features are disabled or enabled.
	 * These security features are used to protect against cross-site scripting(XSS) attacks.
	 */
	private Boolean m_ContentSecurityEnabled = null;
	
	/**
	 * The name of the theme.  
	 */
	private String m_Theme = null;

	/**
	 * Default constructor.
	 */
	public Styling() {}
	
	/**
	 * Copy constructor.
	 * @param _Styling - the object to be copied.
	 */
	public Styling( Styling _Styling ) {
		// Fields are copied one by one after the base copy; all three are immutable String or
		// Boolean values, so sharing them leaves the copy independent.
		super( _Styling );
		m_CssUrl = _Styling.m_CssUrl;
		m_ContentSecurityEnabled = _Styling.m_ContentSecurityEnabled;
		m_Theme = _Styling.m_Theme;
	}
	
	/**
	 * Initializing this object from the JsonNode object passed.
	 * @param _JsonNode - the JsonNode object containing the data.
	 */
	public Styling( JsonNode _JsonNode  ) {
		// Each key is optional. An absent key leaves its field null, so toJsonNode will not write
		// it back.
		if ( jsonHasChild( _JsonNode, "CssUrl" ) ) {
			m_CssUrl = (String)jsonGetChild( _JsonNode, "CssUrl" ).getValue();
		}
		if ( jsonHasChild( _JsonNode, "ContentSecurityEnabled" ) ) {
			// The cast to primitive boolean unboxes the node value, so a present key must hold a
			// boolean. The result is boxed again into the Boolean field.
			m_ContentSecurityEnabled = (boolean)jsonGetChild( _JsonNode, "ContentSecurityEnabled" ).getValue();
		}
		if ( jsonHasChild( _JsonNode, "Theme" ) ) {
			m_Theme = (String)jsonGetChild( _JsonNode, "Theme" ).getValue();
		}
	}

	/**
	 * Obtain the URL to obtain your company's primary CSS theme. This is called by the SaferPay servers.
	 * @return the URL to obtain your company's primary CSS theme. This is called by the SaferPay servers.
	 */
	public String getCssUrl() {
		return m_CssUrl;
	}

	/**
	 * Sets the URL to obtain your company's primary CSS theme.
	 * This URL is called by the SaferPay servers.
	 * 
	 * @param _CssUrl - the URL string to obtain your company's primary CSS theme.
	 */
	public void setCssUrl( String _CssUrl ) {
		m_CssUrl = _CssUrl;
	}

	/**
	 * Boolean value flags whether content security features are disabled or enabled. 
	 * These security features are used to protect against cross-site scripting(XSS) attacks.
	 * @return Boolean value flags whether content security features are disabled or enabled.
	 */	
	public Boolean getContentSecurityEnabled() {
		return m_ContentSecurityEnabled;
	}

	/**
	 * Sets the Boolean value to flag whether content security features are disabled or enabled. 
	 * These security features are used to protect against cross-site scripting(XSS) attacks.
	 * 
	 * @param _ContentSecurityEnabled - true if content security features should be enabled, false otherwise.
	 */
	public void setContentSecurityEnabled( Boolean _ContentSecurityEnabled ) {
		m_ContentSecurityEnabled = _ContentSecurityEnabled;
	}

	/**
	 * Obtain the name of the theme.
	 * @return the name of the theme.
	 */
	public String getTheme() {
		return m_Theme;
	}

	/**
	 * Sets the name of the theme.
	 * @param _Theme - the name of the theme.
	 */
	public void setTheme( String _Theme ) {
		m_Theme = _Theme;
	}

	/**
	 * Creates a JsonNode object from this Styling object.
	 * @return the JsonNode object created.
	 */
	@Override
	public JsonNode toJsonNode() {
	
		// Only non-null fields become children. A field that was never set is left out of the
		// output rather than written as an explicit null.
		JsonNode node = new JsonNode( "Styling" ); 
		if ( m_CssUrl != null ) {
			jsonAddChild( node, "CssUrl", m_CssUrl );
		}
		if ( m_ContentSecurityEnabled != null ) {
			// False is written, because only null is skipped; an explicit false differs from an
			// unset flag.
			jsonAddChild( node, "ContentSecurityEnabled", m_ContentSecurityEnabled );
		}
		if ( m_Theme != null ) {
			jsonAddChild( node, "Theme", m_Theme );
		}
		return( node );
	}
}
