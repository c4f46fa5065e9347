package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wallet class is used in the transaction creator interface normally in mobile environments. By 
 * using the Wallet class the customer will be forced to authorize via the corresponding mobile app.
 */
public class Wallet extends SaferpayContainer {
	
	/**
	 * This should be always set to MasterpassSPXML.
	 */
	private String m_Type = null;

	/**
	 * The payment method can be restricted via this parameter. The following values are possible:
	 * <ul>
	 * 	<li>CARD - VISA, Mastercard, American Express etc.
	 * 	<li>INVOICE - Swiss Invoice Payment
	 * 	<li>GIROPAY - German Online Bank Transfer System
	 * 	<li>EPS - Austrian Online Bank Transfer System
	 * 	<li>IDEAL - Netherland Online Bank Transfer System
	 * 	<li>DIRECTDEBIT - SEPA direct debit
	 * 	<li>PAYPAL - PayPal e-commerce
	 * 	<li>BANCONTACT - Belgian credit card scheme
	 * 	<li>PAYOLUTION_INVOICE - Payolution invoice payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING - Payolution invoice pro non-recourse factoring
	 * 	<li>PAYOLUTION_INSTALLMENT - Payolution installment payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING_INSTALLMENT - Payolution installment pro non-recourse factoring
	 * 	<li>MONETA - Moneta PostFinance e-commerce
	 * </ul>
	 */
	private List< String> m_PaymentMethods = null;

	/**
	 * Flag indicates whether a Masterpass payment should be fulfilled without a delivery address.
	 */
	private Boolean m_RequestDeliveryAddress = null;

	/**
	 * Flag indicates whether amount adjustment is enabled during Masterpass flow.
	 */
	private Boolean m_EnableAmountAdjustment = null;
	
	/**
	 * Default constructor.
	 */
	public Wallet() {}
	
	/**
	 * Copy constructor.
	 */
	public Wallet( Wallet _Wallet ) {
		// The payment method list is rebuilt element by element, so later changes to either
		// Wallet's list do not affect the other. A null list stays null rather than becoming
		// empty.
		super( _Wallet );
		m_Type = _Wallet.m_Type;
		if ( _Wallet.m_PaymentMethods != null ) { 
			m_PaymentMethods = new ArrayList<String>();
			for ( String paymentMethod : _Wallet.m_PaymentMethods ) {
				m_PaymentMethods.add( paymentMethod );
			}			
		}
		m_RequestDeliveryAddress = _Wallet.m_RequestDeliveryAddress;
		m_EnableAmountAdjustment = _Wallet.m_EnableAmountAdjustment;
	}
	
	/**
	 * Initializing this object from a JsonNode object.
	 * @param _JsonNode - the JsonNode object with the data.
	 */
	public Wallet( JsonNode _JsonNode ) {
		// Type is read without a presence check and so must be in the node. Every other key is
		// optional.
		m_Type = (String)jsonGetChild( _JsonNode, "Type" ).getValue();
		// An absent PaymentMethods key leaves the list null. A present but empty array gives an
		// empty list, and the two are serialised differently.
		if ( jsonHasChild( _JsonNode, "PaymentMethods" ) ) {
			m_PaymentMethods = new ArrayList<String>();
			JsonNode paymentMethodsNode = jsonGetChild( _JsonNode, "PaymentMethods" );
			// Each array element is taken as a bare string value; element order is kept.
			for ( JsonNode paymentMethodNode : paymentMethodsNode.getChildren() ) {
				m_PaymentMethods.add( (String)paymentMethodNode.getValue() );
			}
		}
		if ( jsonHasChild( _JsonNode, "RequestDeliveryAddress" ) ) {
			// The boolean cast requires a boolean value; absent keys leave the Boolean field null.
			m_RequestDeliveryAddress = (boolean)jsonGetChild( _JsonNode, "RequestDeliveryAddress" ).getValue();
		}
		if ( jsonHasChild( _JsonNode, "EnableAmountAdjustment" ) ) {
			m_EnableAmountAdjustment = (boolean)jsonGetChild( _JsonNode, "EnableAmountAdjustment" ).getValue();
		}
	}

	/**
	 * Obtain the wallet type. This should always be "MasterpassSPXML".
	 * @return the wallet type.
	 */
	public String getType() {
		return m_Type;
	}

	/**
	 * Sets the wallet type. This should always be "MasterpassSPXML".
	 * @param _Type - the wallet type.
	 */
	public void setType( String _Type ) {
		m_Type = _Type;
	}

	/**
	 * Obtain the list with the payment methods.
	 * <ul>
	 * 	<li>CARD - VISA, Mastercard, American Express etc.
	 * 	<li>INVOICE - Swiss Invoice Payment
	 * 	<li>GIROPAY - German Online Bank Transfer System
	 * 	<li>EPS - Austrian Online Bank Transfer System
	 * 	<li>IDEAL - Netherland Online Bank Transfer System
	 * 	<li>DIRECTDEBIT - SEPA direct debit
	 * 	<li>PAYPAL - PayPal e-commerce
	 * 	<li>BANCONTACT - Belgian credit card scheme
	 * 	<li>PAYOLUTION_INVOICE - Payolution invoice payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING - Payolution invoice pro non-recourse factoring
	 * 	<li>PAYOLUTION_INSTALLMENT - Payolution installment payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING_INSTALLMENT - Payolution installment pro non-recourse factoring
	 * 	<li>MONETA - Moneta PostFinance e-commerce
	 * </ul>
	 * @return the list with the payment methods.
	 */
	public List<String> getPaymentMethods() {
		// This returns the internal list itself, so changes made by the caller alter this Wallet's
		// state and its serialised output.
		return m_PaymentMethods;
	}

	/**
	 * Sets the list with the payment methods.
	 * <ul>
	 * 	<li>CARD - VISA, Mastercard, American Express etc.
	 * 	<li>INVOICE - Swiss Invoice Payment
	 * 	<li>GIROPAY - German Online Bank Transfer System
	 * 	<li>EPS - Austrian Online Bank Transfer System
	 * 	<li>IDEAL - Netherland Online Bank Transfer System
	 * 	<li>DIRECTDEBIT - SEPA direct debit
	 * 	<li>PAYPAL - PayPal e-commerce
	 * 	<li>BANCONTACT - Belgian credit card scheme
	 * 	<li>PAYOLUTION_INVOICE - Payolution invoice payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING - Payolution invoice pro non-recourse factoring
	 * 	<li>PAYOLUTION_INSTALLMENT - Payolution installment payment
	 * 	<li>PAYOLUTION_SINGLE_INVOICE_FACTORING_INSTALLMENT - Payolution installment pro non-recourse factoring
	 * 	<li>MONETA - Moneta PostFinance e-commerce
	 * </ul>
	 * @param _PaymentMethods - the list with the payment methods.
	 */
	public void setPaymentMethods( List<String> _PaymentMethods ) {
		// The given list is stored without copying, so the caller and this Wallet share it.
		m_PaymentMethods = _PaymentMethods;
	}

	/**
	 * Obtain the flag whether a Masterpass payment should be fulfilled without a delivery address.
	 * @return the flag whether a Masterpass payment should be fulfilled without a delivery address.
	 */
	public Boolean getRequestDeliveryAddress() {
		return m_RequestDeliveryAddress;
	}

	/**
	 * Sets the Boolean flag whether a payment should be fulfilled without a delivery address.
	 * @param _RequestDeliveryAddress - the flag.
	 */
	public void setRequestDeliveryAddress( Boolean _RequestDeliveryAddress ) {
		m_RequestDeliveryAddress = _RequestDeliveryAddress;
	}

	/**
	 * Obtain the Boolean flag whether amount adjustment is possible during Masterpass flow.
	 * @return the Boolean flag whether amount adjustment is possible.
	 */
	public Boolean getEnableAmountAdjustment() {
		return m_EnableAmountAdjustment;
	}

	/**
	 * Sets the Boolean flag whether amount adjustment is enabled or not during Masterpass flow.
	 * @param _EnableAmountAdjustment - the Boolean flag whether amount adjustment is possible or not.
	 */
	public void setEnableAmountAdjustment( Boolean _EnableAmountAdjustment ) {
		m_EnableAmountAdjustment = _EnableAmountAdjustment;
	}

	/**
	 * Creates and returns a JsonNode object from this object.
	 * @return the JsonNode object created.
	 */
	@Override
	public JsonNode toJsonNode() {
	
		JsonNode node = new JsonNode( "Wallet" ); 		
		// Type is written unconditionally, matching its required read in the JSON constructor.
		jsonAddChild( node, "Type", m_Type );

		//
		// if there are any payment methods of the list we add them as child to 
		// the node.
		//
		if ( m_PaymentMethods != null ) {
			JsonNode paymentMethodsNode = new JsonNode( "PaymentMethods" );
			// Marking the node as a non-dictionary makes the children a plain array of values
			// rather than named keys. This matches the bare-value read in the JSON constructor.
			paymentMethodsNode.setIsDictionary( false );
			for ( String paymentMethod : m_PaymentMethods ) {
				jsonAddListChild( paymentMethodsNode, paymentMethod );
			}
			// The list node is appended directly instead of through jsonAddChild, because it was
			// built by hand as an array. An empty list still produces an empty array.
			node.getChildren().add( paymentMethodsNode );
		}
		
		// Unset flags are omitted; false is still written.
		if ( m_RequestDeliveryAddress != null ) {
			jsonAddChild( node, "RequestDeliveryAddress", m_RequestDeliveryAddress );
		}
		if ( m_EnableAmountAdjustment != null ) {
			jsonAddChild( node, "EnableAmountAdjustment", m_EnableAmountAdjustment );
		}
		return( node );
	}
}
