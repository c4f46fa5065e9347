package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

/**
 * The transaction reference is used by the transaction container or if either a transaction ID is
 * needed or the order number was applied.
 */
public class TransactionReference extends SaferpayContainer {

	/**
	 * SIX Payment Services transaction ID. Alphanumeric (max. 30 chars).
	 */
	private String m_TransactionId = null;

	/**
	 * Order Number (merchant transaction ID). Alphanumeric (max. 80 chars).
	 */
	private String m_OrderId = null;
	
    /**
     * Default constructor.
     */
    public TransactionReference() {}
    
	/**
	 * Copy constructor.
	 * @param _TransactionReference - the transaction object to be cloned.
	 */
    public TransactionReference( TransactionReference _TransactionReference ) {
      // Both fields are immutable Strings, so the copy is independent of the source.
      super( _TransactionReference );
      m_TransactionId = _TransactionReference.m_TransactionId;
      m_OrderId = _TransactionReference.m_OrderId;
	}   

    /**
     * Initializes this object from the JsonNode object.
     * @param _JsonNode - the JsonNode object.
     */
    public TransactionReference( JsonNode _JsonNode ) {
    	// Both keys are optional. A reference may carry a transaction ID, an order ID or both, and
    	// the missing one stays null.
    	if ( jsonHasChild( _JsonNode, "TransactionId" ) ) {
    		m_TransactionId = (String)jsonGetChild( _JsonNode, "TransactionId" ).getValue();
    	}    	
    	if ( jsonHasChild( _JsonNode, "OrderId" ) ) {
    		m_OrderId = (String)jsonGetChild( _JsonNode, "OrderId" ).getValue();
    	}    	
    }
    
	/**
	 * SIX Payment Services transaction ID. Alphanumeric (max. 30 chars).
	 * @return the transaction ID.
	 */
	public String getTransactionId() {
		return m_TransactionId;
	}

	/**
	 * Sets a SIX Payment Services transaction ID. Alphanumeric (max. 30 chars).
	 * @param _TransactionId - the transaction ID.
	 */
	public void setTransactionId( String _TransactionId ) {
		m_TransactionId = _TransactionId;
	}

	/**
	 * Obtains the order number (merchant transaction ID). Alphanumeric (max. 80 chars).
	 * @return the order number (merchant transaction ID).
	 */
	public String getOrderId() {
		return m_OrderId;
	}

	/**
	 * Sets the order number (merchant transaction ID). Alphanumeric (max. 80 chars).
	 * @param _OrderId - the order number (merchant transaction ID).
	 */
	public void setOrderId( String _OrderId ) {
		m_OrderId = _OrderId;
	}

	/**
	 * Creates and returns a JsonNode object from this object.
	 * @return the JsonNode object created.
	 */
	@Override
	public JsonNode toJsonNode() {
	
		JsonNode node = new JsonNode( "TransactionReference" ); 		
		// Only set identifiers are written. If neither is set, this produces an empty
		// TransactionReference node.
		if ( m_TransactionId != null ) {
			jsonAddChild( node, "TransactionId", m_TransactionId );
		}
		if ( m_OrderId != null ) {
			jsonAddChild( node, "OrderId", m_OrderId );
		}
		return( node );
	}
}
