package com.velneria.timapi.statemachine.saferpay;

import com.velneria.timapi.Terminal;
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.backends.SixTransactionReference;
import com.velneria.timapi.protocol.constants.saferpay.SpecVersion;
import com.velneria.timapi.protocol.saferpay.Alias;
import com.velneria.timapi.protocol.saferpay.Amount;
import com.velneria.timapi.protocol.saferpay.CaptureReference;
import com.velneria.timapi.protocol.saferpay.Payment;
import com.velneria.timapi.protocol.saferpay.PaymentMeans;
import com.velneria.timapi.protocol.saferpay.Refund;
import com.velneria.timapi.protocol.saferpay.RequestHeader;
import com.velneria.timapi.protocol.saferpay.TransactionReference;

import java.math.BigDecimal;

/**
 * Converts TIM API objects into Saferpay protocol request objects; all methods are static.
 */
public class ConvertTimApi2Saferpay
{
    public static RequestHeader createRequestHeader(final Terminal terminal){
        RequestHeader result = new RequestHeader();

        result.setSpecVersion(SpecVersion.V1_12.value);
        // Saferpay customer number taken from the terminal settings
        result.setCustomerId(Long.parseLong(terminal.getSettings().getSaferpayCustomerId()));

        return result;
    }

    /**
     * Converts the amount, rescaling it when its exponent differs from the currency exponent.
     * @param amount
     * @return convertedAmount
     */
    public static Amount convertAmount( final com.velneria.timapi.Amount amount) {
        Amount convertedAmount = new Amount();
        convertedAmount.setCurrencyCode(amount.getCurrency().code);
        // The amount is sent unchanged only when its exponent already matches the currency
        // exponent.
        if (amount.getExponent() == amount.getCurrency().exponent) {
            convertedAmount.setValue(Long.toString(amount.getAmount()));
        } else {
            BigDecimal quotient = BigDecimal.valueOf(amount.getAmount(), amount.getExponent());
            // The BigDecimal carries the amount exponent as its scale; setScale rescales it to the
            // currency exponent (rounding half-even) and the unscaled value is sent.
            convertedAmount.setValue(Long.toString(quotient.setScale(amount.getCurrency().exponent, BigDecimal.ROUND_HALF_EVEN).unscaledValue().longValue()));
        }
        return convertedAmount;
    }

    public static Amount convertAmountOrNull(final com.velneria.timapi.Amount amount) {
        return amount!=null ? convertAmount(amount):null;
    }

    public static Payment createPayment(final com.velneria.timapi.Amount amount ) {
        Payment result = new Payment();

        Amount amountCh = convertAmount(amount);
        result.setAmount(amountCh);

        return result;
    }

    
    /**
     * The Saferpay alias is taken from the transaction data; createAlias throws when it is absent.
     */
    public static PaymentMeans createPaymentMeans(final TransactionData alias) {
        PaymentMeans result = new PaymentMeans();
        Alias aliasS = createAlias(alias.getSaferpayAlias());
        result.setAlias(aliasS);
        return result;
    }
    public static Refund createRefund(final com.velneria.timapi.Amount amount ) {
        Refund result = new Refund();

        Amount amountCh = convertAmount(amount);
        result.setAmount(amountCh);
        return result;
    }

    public static Alias createAlias(final String alias)
    {
        if ( alias==null){
            throw new IllegalArgumentException("alias is null");
        }
        Alias obj = new Alias();
        obj.setId(alias);
        return obj;
    }

    /**
     * Set the transaction reference for Saferpay API / Saferpay Backend
     * to identify (reference) original Saferpay transaction
     * @param referenceId
     * @return
     */
    public static TransactionReference createTransactionReference(String referenceId) {
        TransactionReference transactionReference = new TransactionReference();

        // Only references this backend created (special source, acquirer 0, Saferpay type) carry a
        // transaction id; any other reference yields an empty TransactionReference.
        SixTransactionReference sixRefID = new SixTransactionReference(referenceId);
        if ((sixRefID.getSourceID() == SixTransactionReference.SourceID.SOURCE_SPECIAL) && (sixRefID.getAcqID() == 0) && sixRefID
                        .getRefType() == SixTransactionReference.ReferenceType.REFTYPE_SAFERPAY) {
            /* This is a reference created from a saferpay backend implementation */
            transactionReference.setTransactionId(sixRefID.getReference());
        }
        return transactionReference;
    }

    /**
     * Set the transaction reference for Saferpay API / Saferpay Backend
     * to identify (reference) original Saferpay transaction
     * @param referenceId
     * @return
     */
    public static CaptureReference createCaptureReference(String referenceId) {

        CaptureReference captureReference = new CaptureReference();

        // Applies the same recognition rule as createTransactionReference, and leaves the
        // transaction id unset for foreign references.
        SixTransactionReference sixRefID = new SixTransactionReference(referenceId);
        if ((sixRefID.getSourceID() == SixTransactionReference.SourceID.SOURCE_SPECIAL) && 
        		(sixRefID.getAcqID() == 0) && 
        		(sixRefID.getRefType() == SixTransactionReference.ReferenceType.REFTYPE_SAFERPAY)) {
            /* This is a reference created from a saferpay backend implementation */
            captureReference.setTransactionId(sixRefID.getReference());
        }
        return captureReference;
    }

}
