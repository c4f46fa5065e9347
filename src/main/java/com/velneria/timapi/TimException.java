package com.velneria.timapi;

import com.velneria.timapi.constants.ResultCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the Exception of TIM.
 */
public class TimException extends Exception {
	/**
	 * additionalErrorInfo must not be null, since Collections.unmodifiableMap throws on null. The
	 * map is wrapped, not copied, so later changes to the passed map still show through.
	 */
	public TimException(final ResultCode resultCode, final String errorMessage, final NativeError nativeError, final PpInfo ppInfo, final Map<String, String> additionalErrorInfo, final PrintData printData, final Basket rejectedBasket) {
		this.resultCode = resultCode;
		this.errorMessage = errorMessage;
		this.nativeError = nativeError;
		this.ppInfo = ppInfo;
		this.additionalErrorInfo = Collections.unmodifiableMap( additionalErrorInfo );
		this.printData = printData;
		this.rejectedBasket = rejectedBasket;
	}

	/**
	 * This form always starts with an empty modifiable map, so toString() can call isEmpty()
	 * without a null check.
	 */
	public TimException(final ResultCode resultCode) {
		this.resultCode = resultCode;
		this.errorMessage = null;
		this.nativeError = null;
		this.ppInfo = null;
		this.additionalErrorInfo = new HashMap<String, String>();
		this.printData = null;
		this.rejectedBasket = null;
	}

	private static final long serialVersionUID = -4348442013266311780L;

	/**
	 * @return the message
	 */
	@Override
	public String getLocalizedMessage() {
		// Both message methods return errorMessage, which the one-argument constructor leaves
		// null.
		return errorMessage;
	}

	/**
	 * @return the message
	 */
	@Override
	public String getMessage() {
		return errorMessage;
	}

	/**
	 * @see ResultCode
	 */
	public ResultCode getResultCode() {
		return resultCode;
	}

	/**
	 * A simple RT Error string identifying the error.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @see NativeError
	 */
	public NativeError getNativeError() {
		return nativeError;
	}

	/**
	 * @see PpInfo
	 */
	public PpInfo getPpInfo() {
		return ppInfo;
	}

	public Map<String, String> getAdditionalErrorInfo() {
		return additionalErrorInfo;
	}

	/**
	 * Only set in case the system needs to print a receipt because the user interface cancelled a payment or authorization.
	 */
	public PrintData getPrintData() {
		return printData;
	}
	/**
	 * Sets the print data.
	 * @param printData the printData to set
	 */
	public void setPrintData( final PrintData printData ) {
		// printData is the only field that can change after construction; everything else is
		// final.
		this.printData = printData;
	}

	public Basket getRejectedBasket() {
		return rejectedBasket;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append( getClass().getCanonicalName() );

		result.append( "(" );

		result.append( "resultCode=" ).append( resultCode );

		if( errorMessage != null ) {
			result.append( " errorMessage='" ).append( errorMessage ).append( '\'' );
		}

		if( nativeError != null ) {
			result.append( " nativeError=" ).append( nativeError );
		}

		if( ppInfo != null ) {
			result.append( " ppInfo=" ).append( ppInfo );
		}

		// The map is never null, because both constructors set it, so only its size is checked
		// here.
		if( !additionalErrorInfo.isEmpty() ) {
			result.append( " additionalErrorInfo=" ).append( additionalErrorInfo );
		}

		if( printData != null ) {
			result.append( " printData=" ).append( printData );
		}

		if( rejectedBasket != null ) {
			result.append( " rejectedBasket=" ).append( rejectedBasket );
		}

		result.append( ")" );

		return result.toString();
	}

	/**
	 * @see TimException#getResultCode
	 */
	private final ResultCode resultCode;

	/**
	 * @see TimException#getErrorMessage
	 */
	private final String errorMessage;
	/**
	 * @see TimException#getNativeError
	 */
	private final NativeError nativeError;
	/**
	 * @see TimException#getPpInfo
	 */
	private final PpInfo ppInfo;
	/**
	 * @see TimException#getRejectedBasket
	 */
	private final Basket rejectedBasket;


	/**
	 * @see TimException#getAdditionalErrorInfo
	 */
	private final Map<String, String> additionalErrorInfo;

	/**
	 * @see TimException#getPrintData
	 */
	private PrintData printData;
}
