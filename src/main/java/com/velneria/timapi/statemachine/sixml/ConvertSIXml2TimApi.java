/*
 * Translates message objects from the protocol.sixml layer into the matching public timapi value
 * types, with one static method per source type, for the state machine to pass on. Composite
 * converters such as the basket, counters, card data and checkout-information ones build their
 * results by calling the smaller amount, quantity, time and loyalty converters. Many converters
 * come in pairs: a plain form that dereferences its argument and the mandatory fields it reads,
 * and an OrNull or OrEmpty form that maps an absent source to null or an empty map first. No state
 * is kept between calls, and transaction references are derived from whichever reference fields
 * the source carries.
 */
package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.Amount;
import com.velneria.timapi.AmountDcc;
import com.velneria.timapi.AmountDiscount;
import com.velneria.timapi.AmountFinal;
import com.velneria.timapi.Basket;
import com.velneria.timapi.BasketItem;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CardTrackData;
import com.velneria.timapi.CommandResponse;
import com.velneria.timapi.Counter;
import com.velneria.timapi.Counters;
import com.velneria.timapi.ItemQuantity;
import com.velneria.timapi.LoyaltyDiscount;
import com.velneria.timapi.LoyaltyItem;
import com.velneria.timapi.NativeError;
import com.velneria.timapi.PpInfo;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptItem;
import com.velneria.timapi.ReceiptItems;
import com.velneria.timapi.SignatureInformation;
import com.velneria.timapi.TimeDate;
import com.velneria.timapi.Total;
import com.velneria.timapi.TrxDetail;
import com.velneria.timapi.VasCheckoutInformation;
import com.velneria.timapi.backends.SixTransactionReference;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.PaymentProtocol;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.protocol.constants.sixml.AdjustmentResult;
import com.velneria.timapi.protocol.constants.sixml.CouponRejectionReason;
import com.velneria.timapi.protocol.constants.sixml.Cvm;
import com.velneria.timapi.protocol.constants.sixml.ImageFileFormat;
import com.velneria.timapi.protocol.constants.sixml.LoyaltyFunctionType;
import com.velneria.timapi.protocol.constants.sixml.MerchantAction;
import com.velneria.timapi.protocol.constants.sixml.PosEntryMode;
import com.velneria.timapi.protocol.constants.sixml.ProcessingDisposition;
import com.velneria.timapi.protocol.constants.sixml.ReceiptItemType;
import com.velneria.timapi.protocol.constants.sixml.ReceiptType;
import com.velneria.timapi.protocol.constants.sixml.Recipient;
import com.velneria.timapi.protocol.constants.sixml.ResponseType;
import com.velneria.timapi.protocol.constants.sixml.VasInfoType;
import com.velneria.timapi.protocol.sixml.AdditionalInfoItem;
import com.velneria.timapi.protocol.sixml.AdditionalInfoList;
import com.velneria.timapi.protocol.sixml.CommandResponseList;
import com.velneria.timapi.protocol.sixml.Item;
import com.velneria.timapi.protocol.sixml.LoyaltyInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class to convert SIXml objects to TimApi objects. Used by statemachine.
 */
public final class ConvertSIXml2TimApi {

    /**
     * Private so the class, which holds only static converters, cannot be instantiated.
     */
    private ConvertSIXml2TimApi() {
    }

    /**
     * Copies the whole-receipt texts and the itemised receipt groups into two separate lists,
     * keeping source order; each group keeps its receipt type and the type and recipient of every
     * item. Both source lists are iterated directly, so neither may be null.
     */
    public static PrintData convertPrintData(com.velneria.timapi.protocol.sixml.PrintData printData) {
        List<Receipt> receiptList = new ArrayList<>();
        List<ReceiptItems> receiptItemsList = new ArrayList<>();

        for (com.velneria.timapi.protocol.sixml.Receipt r : printData.getReceipt()) {
            receiptList.add(new Receipt(Recipient.convert(r.getRecipient()), r.getValue()));
        }

        for (com.velneria.timapi.protocol.sixml.ReceiptItems ri : printData.getReceiptItems()) {
            List<ReceiptItem> itemList = new ArrayList<>();
            for (com.velneria.timapi.protocol.sixml.ReceiptItem i : ri.getReceiptItem()) {
                itemList.add(new ReceiptItem(ReceiptItemType.convert(i.getReceiptItemType()),
                        Recipient.convert(i.getRecipient()), i.getValue()));
            }
            receiptItemsList.add(new ReceiptItems(ReceiptType.convert(ri.getReceiptType()), itemList));
        }
        return new PrintData(receiptList, receiptItemsList);
    }

    /**
     * Null-tolerant companion of convertPrintData: an absent print block yields null rather than
     * an empty PrintData, so callers can tell the two apart. Many converters below follow the same
     * pattern.
     */
    public static PrintData convertPrintDataOrNull(com.velneria.timapi.protocol.sixml.PrintData printData) {
        return printData == null ? null : convertPrintData(printData);
    }

    /**
     * Keys each value by its text code; if a code occurs twice, HashMap.put keeps the later value,
     * so the last item wins.
     */
    public static Map<Long, String> convertAdditionalInfo(AdditionalInfoList additionalInfoList) {
        Map<Long, String> map = new HashMap<>();
        for (AdditionalInfoItem item : additionalInfoList.getAdditionalInfoItem()) {
            map.put(item.getItemTextcode(), item.getValue());
        }
        return map;
    }

    /**
     * Unlike the OrNull helpers, a missing list gives a new empty map, so callers can look up
     * codes without a null check.
     */
    public static Map<Long, String> convertAdditionalInfoOrEmpty(AdditionalInfoList additionalInfoList) {
        return additionalInfoList == null ? new HashMap<>() : convertAdditionalInfo(additionalInfoList);
    }

    /**
     * Builds a Basket that carries the loyalty authorisation result and one BasketItem per source
     * item, in source order. Every monetary field of an item goes through its OrNull converter, so
     * a missing amount, discount, tax, total, gross or unit amount leaves that field null instead
     * of failing; the quantity is handled the same way.
     */
    public static Basket convertBasket(com.velneria.timapi.protocol.sixml.Basket sixmlBasket) {
        Basket basket = new Basket();
        basket.setLoyaltyAuthResult(sixmlBasket.getLoyaltyAuthResult());
        for (Item srcItem : sixmlBasket.getItem()) {
            BasketItem item = new BasketItem();
            item.setAmount(convertAmountOrNull(srcItem.getAmount()));
            item.setAmountDiscount(convertAmountDiscountOrNull(srcItem.getAmountDiscount()));
            item.setAmountTax(convertAmountOrNull(srcItem.getAmountTax()));
            item.setAmountTotal(convertAmountOrNull(srcItem.getAmountTotal()));
            item.setAmountGross(convertAmountGrossOrNull(srcItem.getAmountGross()));
            item.setUnitAmountDiscount(convertUnitAmountDiscountOrNull(srcItem.getUnitAmountDiscount()));
            item.setUnitAmountGross(convertUnitAmountGrossOrNull(srcItem.getUnitAmountGross()));
            item.setAuthResult(srcItem.getItemAuthResult());
            item.setItemId(srcItem.getItemId());
            item.setItemQuantity(convertItemQuantityOrNull(srcItem.getItemQuantity()));
            item.setLoyaltyId(srcItem.getLoyaltyId());
            item.setProdDescription(srcItem.getProdDescription());

            basket.getItems().add(item);
        }
        return basket;
    }

    public static Basket convertBasketOrNull(com.velneria.timapi.protocol.sixml.Basket sixmlBasket) {
        return sixmlBasket == null ? null : convertBasket(sixmlBasket);
    }

    /**
     * Value and exponent are narrowed with intValue and must both be present; the quantity type is
     * passed through unchanged.
     */
    public static ItemQuantity convertItemQuantity(com.velneria.timapi.protocol.sixml.ItemQuantity srcItemQuantity) {
        return new ItemQuantity(srcItemQuantity.getValue().intValue(), srcItemQuantity.getExponent().intValue(),
                srcItemQuantity.getItemQuantityType());
    }

    public static ItemQuantity convertItemQuantityOrNull(com.velneria.timapi.protocol.sixml.ItemQuantity srcItemQuantity) {
        return srcItemQuantity == null ? null : convertItemQuantity(srcItemQuantity);
    }

    /**
     * Walks three levels: each source counter holds totals, and each total holds transaction
     * details. A total's currency and exponent are resolved once and reused for every amount in it
     * and in its details, so a detail sum of 1250 under a total with exponent 2 becomes an Amount
     * of 1250 with that same currency and exponent 2. Tip and other sums are optional at both
     * levels and stay null when absent, while count and sum are read unconditionally.
     */
    public static Counters convertCounters(com.velneria.timapi.protocol.sixml.Counters counters) {

        List<com.velneria.timapi.Counter> counterList = new ArrayList<>();
        for (com.velneria.timapi.protocol.sixml.Counter c : counters.getCounter()) {

            List<Total> totalList = new ArrayList<>();
            for (com.velneria.timapi.protocol.sixml.Total t : c.getTotal()) {

                Currency currency = Currency.withCode(t.getCurrency());
                int exponent = t.getExponent().intValue();

                List<TrxDetail> trxDetailList = new ArrayList<>();
                for (com.velneria.timapi.protocol.sixml.TrxDetail trx : t.getTrxDetail()) {
                    boolean dccFlag = trx.getDccFlag();
                    // The sixml TransactionType constant class maps the raw protocol value to the
                    // public TransactionType; both share a simple name, hence the fully qualified
                    // call.
                    TransactionType transactionType = com.velneria.timapi.protocol.constants.sixml.TransactionType.convert(trx.getTransactionType());
                    int count = trx.getCount().intValue();
                    Amount amountSum = new Amount(trx.getAmountSum().longValue(), currency, exponent);

                    Amount amountSumTip = null;
                    if (trx.getAmountSumTip() != null) {
                        amountSumTip = new Amount(trx.getAmountSumTip().longValue(), currency, exponent);
                    }

                    Amount amountSumOther = null;
                    if (trx.getAmountSumOther() != null) {
                        amountSumOther = new Amount(trx.getAmountSumOther().longValue(), currency, exponent);
                    }

                    String aid = trx.getAid();
                    // Markup and its exponent are kept as nullable Long and passed through without
                    // scaling.
                    Long markup = trx.getMarkup();
                    Long exponentMarkup = trx.getMarkupExponent();

                    trxDetailList.add(new TrxDetail(dccFlag, transactionType, count, amountSum, amountSumTip,
                            amountSumOther, aid, markup, exponentMarkup));
                }

                int count = t.getCount().intValue();
                Amount amountSum = new Amount(t.getAmountSum().longValue(), currency, exponent);

                Amount amountSumTip = null;
                if (t.getAmountSumTip() != null) {
                    amountSumTip = new Amount(t.getAmountSumTip().longValue(), currency, exponent);
                }

                Amount amountSumOther = null;
                if (t.getAmountSumOther() != null) {
                    amountSumOther = new Amount(t.getAmountSumOther().longValue(), currency, exponent);
                }

                // Read again from the same total fields, so tCurrency and tExponent equal currency
                // and exponent above.
                Currency tCurrency = Currency.withCode(t.getCurrency());
                int tExponent = t.getExponent().intValue();

                totalList.add(new Total(count, amountSum, amountSumTip, amountSumOther,
                        trxDetailList, tCurrency, tExponent));

            }

            String brandName = c.getBrandName();
            // Every counter is tagged with PaymentProtocol.EP2; nothing in the source counter
            // selects a protocol.
            PaymentProtocol paymentProtocol = PaymentProtocol.EP2;
            // The acquirer id and the three counts are unboxed, so the source counter must carry
            // all of them.
            int acqId = c.getAcqId().intValue();
            int cCount = c.getCount().intValue();
            int countDcc = c.getCountDcc().intValue();
            int countForeign = c.getCountForeign().intValue();

            counterList.add(new Counter(brandName, paymentProtocol, acqId, cCount, countDcc, countForeign, totalList));

        }

        CounterType counterType = com.velneria.timapi.protocol.constants.sixml.CounterType.convert(counters.getCounterType());
        // The active sequence counter is preferred; when it is absent the period sequence counter
        // is used instead, so one of the two must be present.
        int actSeqCounter = (counters.getActSeqCounter() != null)
                ? counters.getActSeqCounter().intValue()
                : counters.getPeriodSeqCounter().intValue();


        return new Counters(counterType, actSeqCounter, counterList);
    }

    public static Counters convertCountersOrNull(com.velneria.timapi.protocol.sixml.Counters counters) {
        return counters == null ? null : convertCounters(counters);
    }

    /**
     * Field-by-field copy of year, month, day, hour, minute and second; no validation or time-zone
     * handling happens here.
     */
    public static TimeDate convertTimeDate(com.velneria.timapi.protocol.TimeDate srcTimeDate) {
        return new TimeDate(srcTimeDate.getYear(), srcTimeDate.getMonth(), srcTimeDate.getDay(),
                srcTimeDate.getHour(), srcTimeDate.getMinute(), srcTimeDate.getSecond());
    }

    public static TimeDate convertTimeDateOrNull(com.velneria.timapi.protocol.TimeDate srcTimeDate) {
        return srcTimeDate == null ? null : convertTimeDate(srcTimeDate);
    }

    /**
     * The overloads below for the other amount element types all do the same thing: the value is
     * narrowed to long, the currency is looked up by its code through Currency.withCode, and the
     * exponent is narrowed to int. They exist because each element is its own source type, not
     * because the mapping differs.
     */
    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.Amount srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.AmountOther srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.AmountDue srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.AmountTax srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.AmountTotal srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.AmountSaldo srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.Amount srcAmount) {
        return srcAmount == null ? null : convertAmount(srcAmount);
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.AmountDue amount) {
        return amount == null ? null : convertAmount(amount);
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.AmountSaldo amount) {
        return amount == null ? null : convertAmount(amount);
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.AmountTax amount) {
        return amount == null ? null : convertAmount(amount);
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.AmountTotal amount) {
        return amount == null ? null : convertAmount(amount);
    }

    /**
     * Like convertAmount, but also carries the conversion rate and its exponent, which must be
     * present, and the markup with its exponent, which are passed through as they are and may be
     * null.
     */
    public static AmountDcc convertAmountDcc(com.velneria.timapi.protocol.sixml.AmountDcc srcAmount) {
        return new AmountDcc(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue(),
                srcAmount.getRate().longValue(),
                srcAmount.getRateExponent().intValue(),
                srcAmount.getMarkup(),
                srcAmount.getMarkupExponent());
    }

    public static AmountDcc convertAmountDccOrNull(com.velneria.timapi.protocol.sixml.AmountDcc srcAmount) {
        return srcAmount == null ? null : convertAmountDcc(srcAmount);
    }

    /**
     * The tip, gross and unit amounts below map onto the plain Amount type; only their source type
     * distinguishes them.
     */
    public static Amount convertAmountTip(com.velneria.timapi.protocol.sixml.AmountTip srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmountTipOrNull(com.velneria.timapi.protocol.sixml.AmountTip srcAmount) {
        return srcAmount == null ? null : convertAmountTip(srcAmount);
    }

    public static Amount convertAmountGross(com.velneria.timapi.protocol.sixml.AmountGross srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertAmountGrossOrNull(com.velneria.timapi.protocol.sixml.AmountGross srcAmount) {
        return srcAmount == null ? null : convertAmountGross(srcAmount);
    }

    public static Amount convertUnitAmountDiscount(com.velneria.timapi.protocol.sixml.UnitAmountDiscount srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertUnitAmountDiscountOrNull(com.velneria.timapi.protocol.sixml.UnitAmountDiscount srcAmount) {
        return srcAmount == null ? null : convertUnitAmountDiscount(srcAmount);
    }

    public static Amount convertUnitAmountGross(com.velneria.timapi.protocol.sixml.UnitAmountGross srcAmount) {
        return new Amount(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue());
    }

    public static Amount convertUnitAmountGrossOrNull(com.velneria.timapi.protocol.sixml.UnitAmountGross srcAmount) {
        return srcAmount == null ? null : convertUnitAmountGross(srcAmount);
    }

    /**
     * FinalAmount adds an adjustment result: its numeric value is narrowed to int and mapped
     * through AdjustmentResult.convert, so that field must be present.
     */
    public static AmountFinal convertAmount(com.velneria.timapi.protocol.sixml.FinalAmount srcAmount) {
        return new AmountFinal(srcAmount.getValue().longValue(),
                Currency.withCode(srcAmount.getCurrency()),
                srcAmount.getExponent().intValue(),
                AdjustmentResult.convert(srcAmount.getAdjustmentResult().intValue()));
    }

    public static AmountFinal convertAmountOrNull(com.velneria.timapi.protocol.sixml.FinalAmount srcAmount) {
        return srcAmount == null ? null : convertAmount(srcAmount);
    }

    public static Amount convertAmount(com.velneria.timapi.protocol.sixml.LoyaltyCashbackAmount amount) {
        return new Amount(amount.getValue().longValue(),
                Currency.withCode(amount.getCurrency()),
                amount.getExponent().intValue());
    }

    public static Amount convertAmountOrNull(com.velneria.timapi.protocol.sixml.LoyaltyCashbackAmount amount) {
        return amount == null ? null : convertAmount(amount);
    }

    /**
     * Builds the reference string from the first usable source, in this order: an acquirer
     * reference of at least 13 characters, the numeric transaction reference, a terminal reference
     * of at least 2 characters, and finally the POS id followed by the transaction sequence. The
     * first two give a REF_NUM reference and the last two a TID_SEQ_CNT one, all with source EP2;
     * if none is available an IllegalArgumentException is thrown. The result is whatever
     * SixTransactionReference.toString produces.
     */
    public static String createSixRefNum(final String posId, com.velneria.timapi.protocol.sixml.TransactionInformation srcTrxInfo) {

        // A missing acquirer id becomes 0, so the branches below that use acqId still get a
        // number.
        int acqId = (srcTrxInfo.getAcqId() != null) ? srcTrxInfo.getAcqId().intValue() : 0;

        Long transRef = (srcTrxInfo.getTransRef() != null)
                ? (srcTrxInfo.getTransRef()) : null;
        Long transSeq = (srcTrxInfo.getTransSeq() != null)
                ? (srcTrxInfo.getTransSeq()) : null;

        SixTransactionReference ref;

        // The acquirer reference is read as a two-character prefix, an 11-digit acquirer id at
        // positions 2 to 12, and the reference proper from position 13 onward. For example,
        // 0100000012345ABC yields acquirer id 12345 and reference ABC. A shorter string falls
        // through to the next source.
        if (srcTrxInfo.getAcqTransRef() != null && srcTrxInfo.getAcqTransRef().length() >= 13) {
            // Without an explicit acquirer id, the id embedded in the reference is parsed instead
            // of using the default 0.
            if (srcTrxInfo.getAcqId() == null) {
                ref = new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_EP2,
                        Integer.parseInt(srcTrxInfo.getAcqTransRef().substring(2, 13)),
                        SixTransactionReference.ReferenceType.REFTYPE_REF_NUM,
                        srcTrxInfo.getAcqTransRef().substring(13));
            } else {
                ref = new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_EP2,
                        acqId, SixTransactionReference.ReferenceType.REFTYPE_REF_NUM,
                        srcTrxInfo.getAcqTransRef().substring(13));
            }
        } else if (transRef != null) {
            // With no usable acquirer reference, the numeric transaction reference is used in
            // decimal form together with acqId, which is 0 if absent.
            ref = new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_EP2,
                    acqId, SixTransactionReference.ReferenceType.REFTYPE_REF_NUM,
                    srcTrxInfo.getTransRef().toString());
        } else if (srcTrxInfo.getTrmTransRef() != null && srcTrxInfo.getTrmTransRef().length() >= 2) {
            // Drops the two-character prefix of the terminal reference; for 00POS115 the reference
            // part is POS115.
            ref = new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_EP2, acqId,
                    SixTransactionReference.ReferenceType.REFTYPE_TID_SEQ_CNT,
                    srcTrxInfo.getTrmTransRef().substring(2));
        } else if (transSeq != null) {
            // Rebuilds the value the terminal-reference branch would give: POS id POS1 with
            // sequence 15 becomes POS115, matching the 00POS115 that convertTransactionInformation
            // synthesises.
            ref = new SixTransactionReference(SixTransactionReference.SourceID.SOURCE_EP2,
                    acqId, SixTransactionReference.ReferenceType.REFTYPE_TID_SEQ_CNT,
                    String.format("%s%d", posId, transSeq));
        } else {
            // No reference source at all; callers that request a reference number receive this
            // exception.
            throw new IllegalArgumentException();
        }

        return ref.toString();
    }

    /**
     * Copies the transaction information field by field and fills in two references the source may
     * lack. The reference number is built only when sixRefNumRequested is true, and
     * createSixRefNum may then throw if no reference source exists. Entry mode, CVM and merchant
     * action go through convertIfValid, and the timestamp and signature go through their OrNull
     * converters.
     */
    public static com.velneria.timapi.TransactionInformation convertTransactionInformation(String posId,
                                                                                      com.velneria.timapi.protocol.sixml.TransactionInformation srcTrxInfo,
                                                                                      boolean sixRefNumRequested) {
        int acqId = (srcTrxInfo.getAcqId() != null) ? srcTrxInfo.getAcqId().intValue() : 0;

        String trmTransRef = srcTrxInfo.getTrmTransRef();
        String acqTransRef = srcTrxInfo.getAcqTransRef();
        // Computed from the source object before trmTransRef and acqTransRef are synthesised
        // below, so the synthesised values never feed into it.
        String sixRefNum = (sixRefNumRequested) ? createSixRefNum(posId, srcTrxInfo) : null;
        Long transRef = (srcTrxInfo.getTransRef() != null) ? srcTrxInfo.getTransRef() : null;
        Long transSeq = (srcTrxInfo.getTransSeq() != null) ? srcTrxInfo.getTransSeq() : null;

        // Synthesises a terminal reference from the prefix 00, the POS id and the sequence: POS id
        // POS1 with sequence 15 gives 00POS115. A reference supplied by the source is kept as is.
        if (srcTrxInfo.getTrmTransRef() == null && transSeq != null) {
            trmTransRef = String.format("00%s%d", posId, transSeq);
        }

        // Synthesises an acquirer reference from the prefix 01, the acquirer id padded to 11
        // digits and the transaction reference: acquirer 42 with reference 7 gives 01000000000427,
        // the layout createSixRefNum parses back. acqId is 0 here if the source had none.
        if (srcTrxInfo.getAcqTransRef() == null && transRef != null) {
            acqTransRef = String.format("01%011d%d", acqId, transRef);
        }


        return new com.velneria.timapi.TransactionInformation(PosEntryMode.convertIfValid(srcTrxInfo.getPosEntryMode()),
                Cvm.convertIfValid(srcTrxInfo.getCvm()),
                MerchantAction.convertIfValid(srcTrxInfo.getMerchantAction()),
                srcTrxInfo.getAuthCode(),
                convertTimeDateOrNull(srcTrxInfo.getTimeStamp()),
                transRef,
                transSeq,
                acqId,
                convertSignatureInformationOrNull(srcTrxInfo.getSignatureInformation()),
                trmTransRef,
                acqTransRef,
                sixRefNum,
                srcTrxInfo.getCardholderName(),
                srcTrxInfo.getClientIdentifier(),
                srcTrxInfo.getAccountNumber(),
                srcTrxInfo.getPersonOid(),
                srcTrxInfo.getCardId(),
                srcTrxInfo.getNGVUsedFlag());
    }

    public static com.velneria.timapi.TransactionInformation convertTransactionInformationOrNull(String posId,
            com.velneria.timapi.protocol.sixml.TransactionInformation srcTrxInformation, boolean sixRefNumRequested) {
        return srcTrxInformation == null ? null : convertTransactionInformation(posId,
                srcTrxInformation, sixRefNumRequested);
    }

    /**
     * Same as the plain amount converters, plus the discount id, which is passed through
     * unchanged.
     */
    public static AmountDiscount convertAmountDiscount(com.velneria.timapi.protocol.sixml.AmountDiscount srcAmountDiscount) {

        return new AmountDiscount(srcAmountDiscount.getValue().longValue(),
                Currency.withCode(srcAmountDiscount.getCurrency()),
                srcAmountDiscount.getExponent().intValue(),
                srcAmountDiscount.getDiscountId());
    }

    public static AmountDiscount convertAmountDiscountOrNull(com.velneria.timapi.protocol.sixml.AmountDiscount srcAmountDiscount) {
        return srcAmountDiscount == null ? null : convertAmountDiscount(srcAmountDiscount);
    }

    /**
     * The image format is mapped through ImageFileFormat.convert; width and height are narrowed to
     * int and must be present, and the image value is passed through.
     */
    public static SignatureInformation convertSignatureInformation(com.velneria.timapi.protocol.sixml.SignatureInformation src) {
        return new SignatureInformation(ImageFileFormat.convert(src.getImageFileFormat()),
                src.getImageWidth().intValue(), src.getImageHeight().intValue(), src.getValue());
    }

    public static SignatureInformation convertSignatureInformationOrNull(com.velneria.timapi.protocol.sixml.SignatureInformation src) {
        return src == null ? null : convertSignatureInformation(src);
    }

    /**
     * Copies card details and gathers two collections: the track data list in source order, and
     * loyalty information keyed by its info type, where a repeated type keeps the last value. A
     * missing loyalty list leaves that map empty rather than null. Optional numbers are treated
     * differently: a missing encryption key index becomes 0, while missing country codes stay
     * null.
     */
    public static CardData convertCardData(com.velneria.timapi.protocol.sixml.CardData srcCardData) {
        List<CardTrackData> trackData = new ArrayList<>();
        for (com.velneria.timapi.protocol.sixml.CardTrackData data : srcCardData.getCardTrackData()) {
            // String.getBytes without a charset encodes with the platform default charset, so the
            // track bytes depend on the default encoding of the running JVM.
            trackData.add(new CardTrackData(data.getTrackNum().intValue(), data.getValue().getBytes()));
        }

        Map<String, byte[]> loyaltyInformationMap = new HashMap<>();
        if (srcCardData.getLoyaltyInformationList() != null) {
            for (LoyaltyInformation loyaltyInformation : srcCardData.getLoyaltyInformationList().getLoyaltyInformation()) {
                loyaltyInformationMap.put(loyaltyInformation.getLoyaltyInfoType(), loyaltyInformation.getValue());
            }
        }

        return new CardData(
                PosEntryMode.convertIfValid(srcCardData.getPosEntryMode()),
                srcCardData.getAid(),
                srcCardData.getAcc(),
                srcCardData.getCardNumber(),
                srcCardData.getCardNumberPrintable(),
                srcCardData.getCardNumberPrintableCardholder(),
                srcCardData.getCardNumberEnc(),
                (srcCardData.getCardNumberEncKeyIndex() != null) ? srcCardData.getCardNumberEncKeyIndex().intValue() : 0,
                convertTimeDateOrNull(srcCardData.getCardExpiryDate()),
                srcCardData.getBrandName(),
                srcCardData.getTenderName(),
                trackData,
                loyaltyInformationMap,
                srcCardData.getCardRef(),
                ProcessingDisposition.convertIfValid(srcCardData.getProcessingDisposition()),
                srcCardData.getLanguage(),
                (srcCardData.getCardCountryCode() != null) ? srcCardData.getCardCountryCode().intValue() : null,
                (srcCardData.getTerminalCountryCode() != null) ? srcCardData.getTerminalCountryCode().intValue() : null,
                srcCardData.getUid());
    }

    public static CardData convertCardDataOrNull(com.velneria.timapi.protocol.sixml.CardData srcCardData) {
        return srcCardData == null ? null : convertCardData(srcCardData);
    }

    /**
     * Null-tolerant wrapper; the plain converter unboxes the error code, so that field must be
     * present.
     */
    public static NativeError convertNativeErrorOrNull(com.velneria.timapi.protocol.sixml.NativeError sixNativeError) {
        return sixNativeError == null ? null : convertNativeError(sixNativeError);
    }

    public static NativeError convertNativeError(com.velneria.timapi.protocol.sixml.NativeError sixNativeError) {
        return new NativeError(sixNativeError.getErrorMessage(), sixNativeError.getErrorSource(), sixNativeError.getErrorCode().intValue());
    }

    public static PpInfo convertPpInfoOrNull(com.velneria.timapi.protocol.sixml.PpInfo ppInfo) {
        return (ppInfo == null) ? null : convertPpInfo(ppInfo);
    }

    /**
     * The payment protocol goes through convertIfValid; the original sequence counter,
     * authorisation result and response code are passed through unchanged.
     */
    public static PpInfo convertPpInfo(com.velneria.timapi.protocol.sixml.PpInfo ppInfo) {
        return new PpInfo(com.velneria.timapi.protocol.constants.sixml.PaymentProtocol.convertIfValid(ppInfo.getPaymentProtocol()),
                ppInfo.getPpEp2TransSeqCntOrig(), ppInfo.getPpEp2AuthReslt(), ppInfo.getPpEp2AuthRespC());
    }

    /**
     * Converts each command response in source order, narrowing the order number to int and
     * mapping the response type; card response, UID and ATR are copied as they are. An empty
     * source list gives an empty result list.
     */
    public static List<CommandResponse> convertCommandResponseList(CommandResponseList sixCommandResponseList) {
        List<CommandResponse> commandResponseList = new ArrayList<>();
        for (com.velneria.timapi.protocol.sixml.CommandResponse commandResponse : sixCommandResponseList.getCommandResponse()) {
            commandResponseList.add(new CommandResponse(
                    commandResponse.getOrderNumber().intValue(),
                    ResponseType.convert(commandResponse.getResponseType()),
                    commandResponse.getCardResponse(),
                    commandResponse.getUid(),
                    commandResponse.getATR()));
        }
        return commandResponseList;
    }

    /**
     * Currency and exponent are optional here: a missing currency stays null and a missing
     * exponent becomes 0, while the coupon value must be present and is narrowed to int.
     */
    public static com.velneria.timapi.LoyaltyCoupon convertLoyaltyCoupon(com.velneria.timapi.protocol.sixml.LoyaltyCoupon sourceCoupon) {
        return new com.velneria.timapi.LoyaltyCoupon(
                sourceCoupon.getValue().intValue(),
                sourceCoupon.getCouponId(),
                (sourceCoupon.getCurrency() != null) ? Currency.withCode(sourceCoupon.getCurrency()) : null,
                (sourceCoupon.getExponent() != null ? sourceCoupon.getExponent().intValue() : 0),
                CouponRejectionReason.convertIfValid(sourceCoupon.getCouponRejectionReason()));
    }

    /**
     * Value, info type and loyalty number are copied; only the function type is mapped, through
     * convertIfValid.
     */
    public static com.velneria.timapi.LoyaltyInformation convertLoyaltyInformation(LoyaltyInformation sourceInformation) {
        return new com.velneria.timapi.LoyaltyInformation(
                sourceInformation.getValue(),
                sourceInformation.getLoyaltyInfoType(),
                LoyaltyFunctionType.convertIfValid(sourceInformation.getLoyaltyFunctionType()),
                sourceInformation.getLoyaltyNumber());
    }

    /**
     * Each of the three source lists is optional, and a missing one leaves its result null rather
     * than empty, so callers can tell an absent list from an empty one. Coupons and loyalty
     * information are converted element by element in source order. VAS information becomes a raw
     * map from converted info type to value, where a repeated type keeps the last value, and the
     * list type is taken from the same VAS list.
     */
    public static VasCheckoutInformation convertCheckoutInformation(final com.velneria.timapi.protocol.sixml.VasCheckoutInformation sourceInformation) {
        List<com.velneria.timapi.LoyaltyCoupon> couponList = null;
        if (sourceInformation.getLoyaltyCouponList() != null) {
            couponList = new ArrayList<>();
            for (com.velneria.timapi.protocol.sixml.LoyaltyCoupon c : sourceInformation.getLoyaltyCouponList().getLoyaltyCoupon()) {
                couponList.add(convertLoyaltyCoupon(c));
            }
        }

        List<com.velneria.timapi.LoyaltyInformation> loyaltyInformationList = null;
        if (sourceInformation.getLoyaltyInformationList() != null) {
            loyaltyInformationList = new ArrayList<>();
            for (LoyaltyInformation i : sourceInformation.getLoyaltyInformationList().getLoyaltyInformation()) {
                loyaltyInformationList.add(convertLoyaltyInformation(i));
            }
        }

        VasInfoListType vasInfoListType = null;
        Map vasInformationMap = null;
        if (sourceInformation.getVasInformationList() != null) {
            vasInfoListType = com.velneria.timapi.protocol.constants.sixml.VasInfoListType.convertIfValid(sourceInformation.getVasInformationList().getVasInfoListType());
            vasInformationMap = new HashMap<>();

            for (com.velneria.timapi.protocol.sixml.VasInformation i : sourceInformation.getVasInformationList().getVasInformation()) {
                vasInformationMap.put(VasInfoType.convert(i.getVasInfoType()), i.getValue());
            }
        }
        return new VasCheckoutInformation(couponList,
                loyaltyInformationList,
                sourceInformation.getProvideBasketFlag(),
                vasInfoListType,
                vasInformationMap);
    }

    /**
     * Value and exponent are narrowed to int and the currency is looked up by code, so all three
     * must be present; the description is passed through.
     */
    public static LoyaltyDiscount convertLoyaltyDiscount(com.velneria.timapi.protocol.sixml.LoyaltyDiscount sixDiscount) {
        return new LoyaltyDiscount(sixDiscount.getValue().intValue(),
                Currency.withCode(sixDiscount.getCurrency()),
                sixDiscount.getExponent().intValue(),
                sixDiscount.getDiscountDescription());
    }

    /**
     * Scalar fields and the optional amounts and quantity are set first; discounts and coupons are
     * then appended to the item's own lists in source order, and a missing source list adds
     * nothing.
     */
    public static LoyaltyItem convertLoyaltyItem(com.velneria.timapi.protocol.sixml.LoyaltyItem sixItem) {
        LoyaltyItem item = new LoyaltyItem();
        item.setItemId(sixItem.getItemId());
        item.setProdDescription(sixItem.getProdDescription());
        item.setAmount(convertAmountOrNull(sixItem.getAmount()));
        item.setItemQuantity(convertItemQuantityOrNull(sixItem.getItemQuantity()));
        item.setAmountTotal(convertAmountOrNull(sixItem.getAmountTotal()));
        if (sixItem.getLoyaltyDiscountList() != null) {
            for (com.velneria.timapi.protocol.sixml.LoyaltyDiscount ld : sixItem.getLoyaltyDiscountList().getLoyaltyDiscount()) {
                item.getLoyaltyDiscounts().add(convertLoyaltyDiscount(ld));
            }
        }
        if (sixItem.getLoyaltyCouponList() != null) {
            for (com.velneria.timapi.protocol.sixml.LoyaltyCoupon lc : sixItem.getLoyaltyCouponList().getLoyaltyCoupon()) {
                item.getLoyaltyCoupons().add(convertLoyaltyCoupon(lc));
            }
        }
        return item;
    }
}
