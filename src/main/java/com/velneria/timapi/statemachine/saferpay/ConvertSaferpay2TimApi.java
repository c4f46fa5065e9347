/*
 * Turns Saferpay protocol objects into TimApi result types: amounts, the DCC payer amount,
 * timestamps, masked card data, a transaction information record keyed by the Saferpay transaction
 * id, and receipt item lists. All methods are static and share no state. Each "OrNull" method maps
 * null to null and otherwise calls the strict converter, which dereferences its input directly.
 * Amount values arrive as strings of minor units: convertAmount parses them with Long.parseLong,
 * and formatAmount turns them into decimal text using the currency exponent.
 */
package com.velneria.timapi.statemachine.saferpay;

import com.velneria.timapi.Amount;
import com.velneria.timapi.AmountDcc;
import com.velneria.timapi.CardData;
import com.velneria.timapi.ReceiptItem;
import com.velneria.timapi.ReceiptItems;
import com.velneria.timapi.TimeDate;
import com.velneria.timapi.TransactionInformation;
import com.velneria.timapi.backends.SixTransactionReference;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.MerchantAction;
import com.velneria.timapi.constants.PosEntryMode;
import com.velneria.timapi.constants.ReceiptItemType;
import com.velneria.timapi.constants.ReceiptType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.protocol.saferpay.Card;
import com.velneria.timapi.protocol.saferpay.Dcc;
import com.velneria.timapi.protocol.saferpay.PaymentMeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConvertSaferpay2TimApi
{

    static Amount convertAmountOrNull(final com.velneria.timapi.protocol.saferpay.Amount amount) {
        return amount!=null ? convertAmount(amount):null;
    }

    /**
     * The string is taken over unscaled as minor units, e.g. "1050" becomes 1050; non-numeric text
     * makes Long.parseLong throw NumberFormatException.
     */
    static Amount convertAmount(final com.velneria.timapi.protocol.saferpay.Amount amount) {
        return new Amount(Long.parseLong(amount.getValue()),Currency.withCode(amount.getCurrencyCode()));
    }

    static AmountDcc convertAmountDccOrNull(final Dcc dcc) {
        return dcc!=null ? convertAmountDcc(dcc):null;
    }

    /**
     * Only the payer amount and its currency are taken over; the remaining DCC fields stay unset.
     * @param dcc
     * @return
     */
    static AmountDcc convertAmountDcc(final Dcc dcc) {
       
        // dcc.getPayerAmount() is dereferenced twice, so a Dcc without a payer amount throws
        // NullPointerException here.
        return new AmountDcc( 
        		Long.parseLong(dcc.getPayerAmount().getValue()), 
        		Currency.withCode(dcc.getPayerAmount().getCurrencyCode()),
        		0L, 
        		0,
        		null,null);
    }

    /**
     * Fields are copied one to one and the month is not adjusted; the receipt builders add one to
     * it only when printing.
     */
    public static TimeDate convertTimeDate(final com.velneria.timapi.protocol.TimeDate date) {
        return new TimeDate(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
    }

    public static TimeDate convertTimeDateOrNull(final com.velneria.timapi.protocol.TimeDate date) {
        return date!=null ? convertTimeDate(date):null;
    }

    /**
     * paymentMeans must be non-null, while card and brand are optional and leave their fields null
     * when absent. A present card must carry both expiry year and month, since unboxing a null
     * throws. The masked number fills both card-number slots, the brand name fills both brand
     * slots, and the entry mode is always ECOMMERCE.
     */
    public static CardData convertCardData(PaymentMeans paymentMeans)  {
        String pan = null;
        TimeDate expDate = null;
        {
            Card card = paymentMeans.getCard();
            if (card != null) {
                pan = card.getMaskedNumber();
                // Only year and month carry meaning; day and time are zero.
                expDate = new TimeDate(card.getExpYear(). intValue(), card.getExpMonth().intValue(),0,0,0,0);
            }
        }

        String brand = null;
        {
            if (paymentMeans.getBrand() != null) {
                brand = paymentMeans.getBrand().getName();
            }
        }
        return new CardData(
                PosEntryMode.ECOMMERCE,
                null,
                null,
                null,
                pan,
                pan,
                null,
                0,
                expDate,
                brand,
                brand,
                new ArrayList<>(),
                new HashMap<>(),
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    public static CardData convertCardDataOrNull(final PaymentMeans paymentMeans) {
        return paymentMeans != null ? convertCardData(paymentMeans):null;
    }

    /**
     * date must be non-null because convertTimeDate dereferences it. The first reference string is
     * "01", then 0 padded to eleven digits, then the id, so id "ABC" gives "0100000000000ABC". The
     * second is a SixTransactionReference built from SOURCE_SPECIAL, acquirer 0 and
     * REFTYPE_SAFERPAY, which is the combination that createTransactionReference and
     * createCaptureReference check before they take the id back out.
     */
    public static TransactionInformation createTransactionInformation(final com.velneria.timapi.protocol.TimeDate date,
                                                                      final String transactionId) {

        return new TransactionInformation(PosEntryMode.ECOMMERCE,
                Cvm.NO_CVM,
                MerchantAction.NONE,
                null,
                convertTimeDate(date),
                null,
                null,
                0,
                null,
                null,
                String.format("01%011d%s", 0, transactionId),
                new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_SPECIAL, 0,
                        SixTransactionReference.ReferenceType.REFTYPE_SAFERPAY, transactionId).toString(),
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Items are appended in a fixed order: amount, DCC amount, brand, card, date, reference
     * number, terminal id, all for one recipient. Each group is skipped when its source is null,
     * but TRX_REF_NUM and TRM_ID are always added, even when their values are null.
     */
    public static ReceiptItems createReceiptItems(
            final ReceiptType receiptType,
            final Recipient recipient,
            final String terminalId,
            final com.velneria.timapi.protocol.saferpay.Amount amount,
            final com.velneria.timapi.protocol.saferpay.Amount amountDcc,
            final String transactionId,
            final com.velneria.timapi.protocol.TimeDate date,
            final PaymentMeans paymentMeans
    ) {
        List<ReceiptItem> rlist=new ArrayList<ReceiptItem>();
        if (amount!=null){
            Currency currency= Currency.withCode(amount.getCurrencyCode());
            rlist.add(new ReceiptItem(ReceiptItemType.AMOUNT, recipient, formatAmount(amount)));
            rlist.add(new ReceiptItem(ReceiptItemType.CURRENCY, recipient, currency.code));
            rlist.add(new ReceiptItem(ReceiptItemType.EXPONENT, recipient, String.format("%d",currency.exponent)));
        }
        if ( amountDcc!=null) {
            Currency currency=Currency.withCode(amountDcc.getCurrencyCode());
            rlist.add(new ReceiptItem(ReceiptItemType.AMOUNT_DCC, recipient, formatAmount(amountDcc)));
            rlist.add(new ReceiptItem(ReceiptItemType.CURRENCY_DCC, recipient, currency.code));
            rlist.add(new ReceiptItem(ReceiptItemType.EXPONENT_DCC, recipient, String.format("%d", currency.exponent)));
        }
        if (paymentMeans != null){
            if (paymentMeans.getBrand()!=null) {
                rlist.add(new ReceiptItem(ReceiptItemType.BRAND_NAME, recipient, paymentMeans.getBrand().getName()));
            }
            Card card=paymentMeans.getCard();
            if ( card!=null) {
                // Expiry prints as MM/YY: month 7 gives "07", and % 100 keeps only the last two
                // digits of the year.
                rlist.add(new ReceiptItem(ReceiptItemType.CARD_EXPIRY_DATE, recipient, String.format("%02d/%02d", card.getExpMonth(), card.getExpYear()%100)));
                rlist.add(new ReceiptItem( ReceiptItemType.CARD_NUMBER_PRINTABLE_CARDHOLDER, recipient, card.getMaskedNumber()));
            }
        }
        if ( date!=null) {
            // The date prints as DD.MM.YYYY with one added to the month, so a month value of 0
            // prints as "01".
            rlist.add(new ReceiptItem(ReceiptItemType.TIME_STAMP_DATE, recipient, String.format("%02d.%02d.%04d", date.getDay(), date.getMonth()+1, date.getYear())));
            rlist.add(new ReceiptItem(ReceiptItemType.TIME_STAMP_TIME, recipient, String.format("%02d:%02d:%02d", date.getHour(), date.getMinute(), date.getSecond())));
        }
        rlist.add(new ReceiptItem(ReceiptItemType.TRX_REF_NUM, recipient, transactionId));
        rlist.add(new ReceiptItem(ReceiptItemType.TRM_ID, recipient, terminalId));


        return new ReceiptItems(receiptType, rlist);
    }

    /**
     * Builds a merchant-only list for a balance with date, time and terminal id, and types it as
     * PURCHASE. datum must be non-null, and its month gets the same plus-one as in
     * createReceiptItems.
     */
    public static ReceiptItems createReceiptItemsBalance( final String terminalId, final TimeDate datum) {

        List<ReceiptItem> rlist=new ArrayList<ReceiptItem>();
        rlist.add(new ReceiptItem(ReceiptItemType.TIME_STAMP_DATE, Recipient.MERCHANT, String.format("%02d.%02d.%04d", datum.getDay(), datum.getMonth()+1, datum.getYear())));
        rlist.add(new ReceiptItem(ReceiptItemType.TIME_STAMP_TIME, Recipient.MERCHANT, String.format("%02d:%02d.%02d", datum.getHour(), datum.getMinute(), datum.getSecond())));
        rlist.add(new ReceiptItem(ReceiptItemType.TRM_ID, 			Recipient.MERCHANT, terminalId));

        return new ReceiptItems(ReceiptType.PURCHASE, rlist);

    }

    /**
     * Splits the minor-unit value into whole and fractional parts by dividing by 10 raised to the
     * currency exponent.
     */
    public static String formatAmount(com.velneria.timapi.protocol.saferpay.Amount amount){
        Currency currency=Currency.withCode(amount.getCurrencyCode());
        if (currency.exponent > 0) {
            long numerator = 1;
            for (int i = 0; i < currency.exponent; i++) {
                numerator *= 10;
            }
            long longAmount = Long.parseLong(amount.getValue());
            // The inner format builds the pattern, so exponent 2 gives "%d.%02d". Value "12345"
            // then prints "123.45", and "5" prints "0.05" because the padding keeps leading
            // fraction zeros.
            return String.format(String.format("%%d.%%0%dd", currency.exponent ), longAmount / numerator , longAmount % numerator );
        } else {
            // A currency whose exponent is 0 prints the plain integer, e.g. "500".
            return String.format("%d", Long.parseLong(amount.getValue()));
        }
    }

}
