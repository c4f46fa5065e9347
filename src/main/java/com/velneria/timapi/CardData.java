/*
 * Holds the data read from one card: entry mode, aid and acc strings, the card number in plain,
 * printable and encrypted form with a key index, expiry date, brand and tender names, track data,
 * loyalty data keyed by string, cardRef, processing disposition, language, two country codes and a
 * uid. Every field is set once by the constructor and has no setter. Collections are turned into
 * read-only views, while byte arrays are shared with the caller.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.PosEntryMode;
import com.velneria.timapi.constants.ProcessingDisposition;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CardData {

    private final PosEntryMode posEntryMode;
    private final String aid;
    private final String acc;
    private final String cardNumber;
    private final String cardNumberPrintable;
    private final String cardNumberPrintableCardholder;
    private final byte[] cardNumberEnc;
    private final int cardNumberEncKeyIndex;
    private final TimeDate cardExpiryDate;
    private final String brandName;
    private final String tenderName;
    private final List<CardTrackData> cardTrackDatas;
    private final Map<String, byte[]> loyaltyInformation;
    private final String cardRef;
    private final ProcessingDisposition processingDisposition;
    private final String language;
    /**
     * Unlike the fields above, these three are not final, yet only the constructor assigns them.
     * As boxed Integers, the country codes may be null.
     */
    private Integer cardCountryCode;
    private Integer terminalCountryCode;
    private String uid;

    /**
     * Takes nineteen arguments in field order. cardTrackDatas and loyaltyInformation must be
     * non-null, because the unmodifiable wrappers throw NullPointerException on null; every other
     * argument is stored unchecked.
     */
    public CardData(PosEntryMode posEntryMode, String aid, String acc, String cardNumber, String cardNumberPrintable, String cardNumberPrintableCardholder, byte[] cardNumberEnc, int cardNumberEncKeyIndex, TimeDate cardExpiryDate, String brandName, String tenderName, List<CardTrackData> cardTrackDatas, Map<String, byte[]> loyaltyInformation, String cardRef, ProcessingDisposition processingDisposition, String language, Integer cardCountryCode, Integer terminalCountryCode, String uid) {
        this.posEntryMode = posEntryMode;
        this.aid = aid;
        this.acc = acc;
        this.cardNumber = cardNumber;
        this.cardNumberPrintable = cardNumberPrintable;
        this.cardNumberPrintableCardholder = cardNumberPrintableCardholder;
        this.cardNumberEnc = cardNumberEnc;
        this.cardNumberEncKeyIndex = cardNumberEncKeyIndex;
        this.cardExpiryDate = cardExpiryDate;
        this.brandName = brandName;
        this.tenderName = tenderName;
        this.cardTrackDatas = Collections.unmodifiableList(cardTrackDatas);
        // The map view blocks adding or removing entries, but the byte arrays it holds are shared
        // and can still be changed in place.
        this.loyaltyInformation = Collections.unmodifiableMap(loyaltyInformation);
        this.cardRef = cardRef;
        this.processingDisposition = processingDisposition;
        this.language = language;
        this.cardCountryCode = cardCountryCode;
        this.terminalCountryCode = terminalCountryCode;
        this.uid = uid;
    }

    public PosEntryMode getPosEntryMode() {
        return posEntryMode;
    }
    public String getAid() {
        return aid;
    }
    public String getAcc() {
        return acc;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public String getCardNumberPrintable() {
        return cardNumberPrintable;
    }
    public String getCardNumberPrintableCardholder() {
        return cardNumberPrintableCardholder;
    }
    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's data.
     */
    public byte[] getCardNumberEnc() {
        return cardNumberEnc;
    }
    public int getCardNumberEncKeyIndex() {
        return cardNumberEncKeyIndex;
    }
    public TimeDate getCardExpiryDate() {
        return cardExpiryDate;
    }
    public String getBrandName() {
        return brandName;
    }
    public String getTenderName() {
        return tenderName;
    }
    public List<CardTrackData> getCardTrackDatas() {
        return cardTrackDatas;
    }
    /**
     * Both this getter and getLoyaltyInformation return the same read-only map view.
     */
    public Map<String, byte[]> getLoyaltyInformations() {
        return loyaltyInformation;
    }
    public Map<String, byte[]> getLoyaltyInformation() {
        return loyaltyInformation;
    }
    public String getCardRef() {
        return cardRef;
    }
    public ProcessingDisposition getProcessingDisposition() {
        return processingDisposition;
    }
    public String getLanguage() {
        return language;
    }
    public Integer getCardCountryCode() {
        return cardCountryCode;
    }
    public Integer getTerminalCountryCode() {
        return terminalCountryCode;
    }
    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("posEntryMode=").append(this.posEntryMode);
        sb.append(" aid=").append('\'').append(this.aid).append('\'');
        sb.append(" acc=").append('\'').append(this.acc).append('\'');
        sb.append(" cardNumber=").append('\'').append(this.cardNumber).append('\'');
        sb.append(" cardNumberPrintable=").append('\'').append(this.cardNumberPrintable).append('\'');
        sb.append(" cardNumberPrintableCardholder=").append('\'').append(this.cardNumberPrintableCardholder).append('\'');
        // Byte arrays go through ConversionHelper.byteOrNullToHexString, because appending an
        // array to a StringBuilder directly would print only its type and identity hash code.
        sb.append(" cardNumberEnc=").append('\'').append(ConversionHelper.byteOrNullToHexString(this.cardNumberEnc)).append('\'');
        sb.append(" cardNumberEncKeyIndex=").append(this.cardNumberEncKeyIndex);
        sb.append(" cardExpiryDate=").append(this.cardExpiryDate);
        sb.append(" brandName=").append('\'').append(this.brandName).append('\'');
        sb.append(" tenderName=").append('\'').append(this.tenderName).append('\'');
        sb.append(" cardTrackDatas=").append(this.cardTrackDatas);
        sb.append(" loyaltyInformation=").append(this.loyaltyInformation);
        sb.append(" cardRef=").append(this.cardRef);
        sb.append(" processingDisposition=").append(this.processingDisposition);
        sb.append(" language=").append(this.language);
        sb.append(" cardCountryCode=").append(this.cardCountryCode);
        sb.append(" terminalCountryCode=").append(this.terminalCountryCode);
        sb.append(" uid=").append(this.uid);
        sb.append(")");

        return sb.toString();
    }
}
