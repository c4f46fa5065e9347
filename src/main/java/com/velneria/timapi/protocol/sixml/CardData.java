package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.ConversionHelper;
import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>CardData</code> contains information about a card.
 */
public class CardData extends SixmlContainer {

    /**
     * Every optional field starts as null, and toXmlNode writes an attribute or child only when
     * its field is non-null, so null means "absent from the XML".
     */
    private Integer m_PosEntryMode = null;
    private String m_Aid = null;
    private String m_Acc = null;
    private String m_CardNumber = null;
    private String m_CardNumberPrintable = null;
    private String m_CardNumberPrintableCardholder = null;
    private byte[] m_CardNumberEnc = null;
    private Long m_CardNumberEncKeyIndex = null;
    private TimeDate m_CardExpiryDate = null;
    private String m_BrandName = null;
    private String m_TenderName = null;
    private String m_CardRef = null;
    private Long m_CardCountryCode = null;
    private Long m_TerminalCountryCode = null;
    private String m_Uid = null;
    /**
     * This list is final and never null. Entries are added through the live list that
     * getCardTrackData returns, since there is no setter.
     */
    private final List<CardTrackData> m_CardTrackData = new ArrayList<CardTrackData>();
    private LoyaltyInformationList m_LoyaltyInformationList = null;
    private String m_ProcessingDisposition = null;
    private Long m_CardType = null;
    private String m_Cardholder = null;
    private String m_Language = null;
    private CertificatonDataList m_CertificatonDataList = null;

    /** Constructs an empty object. */
    public CardData() {

    }

    /** Constructs a copy. */
    public CardData(final CardData original) {
        // Strings and boxed numbers are immutable, so sharing them with the original is enough.
        super(original);

        m_PosEntryMode = original.m_PosEntryMode;
        m_Aid = original.m_Aid;
        m_Acc = original.m_Acc;
        m_CardNumber = original.m_CardNumber;
        m_CardNumberPrintable = original.m_CardNumberPrintable;
        m_CardNumberPrintableCardholder = original.m_CardNumberPrintableCardholder;
        // The byte array reference is shared, not copied, so changes to its contents show up in
        // both objects.
        m_CardNumberEnc = original.m_CardNumberEnc;
        m_CardNumberEncKeyIndex = original.m_CardNumberEncKeyIndex;
        // The TimeDate reference is shared with the original rather than rebuilt.
        m_CardExpiryDate = original.m_CardExpiryDate;
        m_BrandName = original.m_BrandName;
        m_TenderName = original.m_TenderName;
        m_CardRef = original.m_CardRef;
        m_CardCountryCode = original.m_CardCountryCode;
        m_TerminalCountryCode = original.m_TerminalCountryCode;
        m_Uid = original.m_Uid;
        // Each track entry is copied into a new object, so the two lists can be changed
        // independently. Null entries stay null in the same position.
        for (CardTrackData cardTrackData : original.m_CardTrackData) {
            m_CardTrackData.add((cardTrackData != null) ? new CardTrackData(cardTrackData) : null);
        }
        // Nested containers are copied through their own copy constructors, so the copy does not
        // share them with the original.
        m_LoyaltyInformationList = (original.m_LoyaltyInformationList != null) ? new LoyaltyInformationList(original.m_LoyaltyInformationList) : null;
        m_ProcessingDisposition = original.m_ProcessingDisposition;
        m_CardType = original.m_CardType;
        m_Cardholder = original.m_Cardholder;
        m_Language = original.m_Language;
        m_CertificatonDataList = (original.m_CertificatonDataList != null) ? new CertificatonDataList(original.m_CertificatonDataList) : null;
    }

    /** Constructs a new object from the <tt>XmlNode</tt> passed as argument. */
    public CardData(final XmlNode node) {
        super();

        // An attribute that is present but empty becomes 0, while a missing attribute leaves the
        // field null. A non-numeric or out-of-range value makes parseInt throw
        // NumberFormatException, and no object is built.
        if (xmlHasAttribute(node, "PosEntryMode")) {
            m_PosEntryMode = (xmlGetAttribute(node, "PosEntryMode").isEmpty()) ? 0 : Integer.parseInt(xmlGetAttribute(node, "PosEntryMode"));
        }
        if (xmlHasAttribute(node, "Aid")) {
            m_Aid = xmlGetAttribute(node, "Aid");
        }
        if (xmlHasAttribute(node, "Acc")) {
            m_Acc = xmlGetAttribute(node, "Acc");
        }
        if (xmlHasAttribute(node, "CardNumber")) {
            m_CardNumber = xmlGetAttribute(node, "CardNumber");
        }
        if (xmlHasAttribute(node, "CardNumberPrintable")) {
            m_CardNumberPrintable = xmlGetAttribute(node, "CardNumberPrintable");
        }
        if (xmlHasAttribute(node, "CardNumberPrintableCardholder")) {
            m_CardNumberPrintableCardholder = xmlGetAttribute(node, "CardNumberPrintableCardholder");
        }
        if (xmlHasAttribute(node, "CardNumberEnc")) {
            // The attribute holds the bytes as hex text. toXmlNode converts them back with
            // byteToHexString.
            m_CardNumberEnc = ConversionHelper.hexStringToByte(xmlGetAttribute(node, "CardNumberEnc"));
        }
        if (xmlHasAttribute(node, "CardNumberEncKeyIndex")) {
            // Here too an empty attribute gives 0 and a missing one leaves null. The int literal 0
            // is widened to long and boxed to Long.
            m_CardNumberEncKeyIndex = (xmlGetAttribute(node, "CardNumberEncKeyIndex").isEmpty()) ? 0 : Long.parseLong(xmlGetAttribute(node, "CardNumberEncKeyIndex"));
        }
        if (xmlHasAttribute(node, "CardExpiryDate")) {
            // The expiry date is parsed with the "MMyy" pattern, so "0726" means July of year 26.
            // toXmlNode writes it back with the same pattern, and the two must stay matched for a
            // round trip.
            m_CardExpiryDate = new TimeDate("MMyy", xmlGetAttribute(node, "CardExpiryDate"));
        }
        if (xmlHasAttribute(node, "BrandName")) {
            m_BrandName = xmlGetAttribute(node, "BrandName");
        }
        if (xmlHasAttribute(node, "TenderName")) {
            m_TenderName = xmlGetAttribute(node, "TenderName");
        }
        if (xmlHasAttribute(node, "CardRef")) {
            m_CardRef = xmlGetAttribute(node, "CardRef");
        }
        if (xmlHasAttribute(node, "CardCountryCode")) {
            m_CardCountryCode = (xmlGetAttribute(node, "CardCountryCode").isEmpty()) ? 0 : Long.parseLong(xmlGetAttribute(node, "CardCountryCode"));
        }
        if (xmlHasAttribute(node, "TerminalCountryCode")) {
            m_TerminalCountryCode = (xmlGetAttribute(node, "TerminalCountryCode").isEmpty()) ? 0 : Long.parseLong(xmlGetAttribute(node, "TerminalCountryCode"));
        }
        if (xmlHasAttribute(node, "Uid")) {
            m_Uid = xmlGetAttribute(node, "Uid");
        }
        // Every CardTrackData child is read in document order. With no such children the list
        // stays empty rather than null.
        for (final XmlNode data : xmlGetChildren(node, "sixml:CardTrackData")) {
            m_CardTrackData.add(new CardTrackData(data));
        }
        if (xmlHasChild(node, "sixml:LoyaltyInformationList")) {
            m_LoyaltyInformationList = new LoyaltyInformationList(xmlGetChild(node, "sixml:LoyaltyInformationList"));
        }
        if (xmlHasAttribute(node, "ProcessingDisposition")) {
            m_ProcessingDisposition = xmlGetAttribute(node, "ProcessingDisposition");
        }
        if (xmlHasAttribute(node, "CardType")) {
            m_CardType = (xmlGetAttribute(node, "CardType").isEmpty()) ? 0 : Long.parseLong(xmlGetAttribute(node, "CardType"));
        }
        if (xmlHasAttribute(node, "Cardholder")) {
            m_Cardholder = xmlGetAttribute(node, "Cardholder");
        }
        // Language is read from the text of a child element, not from an attribute, unlike the
        // plain string fields around it.
        if (xmlHasChild(node, "sixml:Language")) {
            m_Language = xmlGetChild(node, "sixml:Language").getTextContent();
        }
        if (xmlHasChild(node, "sixml:CertificatonDataList")) {
            m_CertificatonDataList = new CertificatonDataList(xmlGetChild(node, "sixml:CertificatonDataList"));
        }

    }

    /** Returns the PosEntryMode attribute. */
    public Integer getPosEntryMode() {
        // The value may be null when the attribute was absent, or 0 when it was present but empty.
        return m_PosEntryMode;
    }

    /** Sets the PosEntryMode attribute to the value passed as argument. */
    public void setPosEntryMode(final Integer PosEntryMode) {
        this.m_PosEntryMode = PosEntryMode;
    }

    /** Returns the Aid attribute. */
    public String getAid() {
        return m_Aid;
    }

    /** Sets the Aid attribute to the value passed as argument. */
    public void setAid(final String Aid) {
        this.m_Aid = Aid;
    }

    /** Returns the Acc attribute. */
    public String getAcc() {
        return m_Acc;
    }

    /** Sets the Acc attribute to the value passed as argument. */
    public void setAcc(final String Acc) {
        this.m_Acc = Acc;
    }

    /** Returns the CardNumber attribute. */
    public String getCardNumber() {
        return m_CardNumber;
    }

    /** Sets the CardNumber attribute to the value passed as argument. */
    public void setCardNumber(final String CardNumber) {
        this.m_CardNumber = CardNumber;
    }

    /** Returns the CardNumberPrintable attribute. */
    public String getCardNumberPrintable() {
        return m_CardNumberPrintable;
    }

    /** Sets the CardNumberPrintable attribute to the value passed as argument. */
    public void setCardNumberPrintable(final String CardNumberPrintable) {
        this.m_CardNumberPrintable = CardNumberPrintable;
    }

    /** Returns the CardNumberPrintableCardholder attribute. */
    public String getCardNumberPrintableCardholder() {
        return m_CardNumberPrintableCardholder;
    }

    /**
     * Sets the CardNumberPrintableCardholder attribute to the value passed as
     * argument.
     */
    public void setCardNumberPrintableCardholder(final String CardNumberPrintableCardholder) {
        this.m_CardNumberPrintableCardholder = CardNumberPrintableCardholder;
    }

    /** Returns the CardNumberEnc attribute. */
    public byte[] getCardNumberEnc() {
        return m_CardNumberEnc;
    }

    /** Sets the CardNumberEnc attribute to the value passed as argument. */
    public void setCardNumberEnc(final byte[] CardNumberEnc) {
        this.m_CardNumberEnc = CardNumberEnc;
    }

    /** Returns the CardNumberEncKeyIndex attribute. */
    public Long getCardNumberEncKeyIndex() {
        return m_CardNumberEncKeyIndex;
    }

    /**
     * Sets the CardNumberEncKeyIndex attribute to the value passed as argument.
     */
    public void setCardNumberEncKeyIndex(final Long CardNumberEncKeyIndex) {
        this.m_CardNumberEncKeyIndex = CardNumberEncKeyIndex;
    }

    /** Returns the CardExpiryDate attribute. */
    public TimeDate getCardExpiryDate() {
        return m_CardExpiryDate;
    }

    /** Sets the CardExpiryDate attribute to the value passed as argument. */
    public void setCardExpiryDate(final TimeDate CardExpiryDate) {
        this.m_CardExpiryDate = CardExpiryDate;
    }

    /** Returns the BrandName attribute. */
    public String getBrandName() {
        return m_BrandName;
    }

    /** Sets the BrandName attribute to the value passed as argument. */
    public void setBrandName(final String BrandName) {
        this.m_BrandName = BrandName;
    }

    /** Returns the TenderName attribute. */
    public String getTenderName() {
        return m_TenderName;
    }

    /** Sets the TenderName attribute to the value passed as argument. */
    public void setTenderName(final String TenderName) {
        this.m_TenderName = TenderName;
    }

    /** Returns the CardRef attribute. */
    public String getCardRef() {
        return m_CardRef;
    }

    /** Sets the CardRef attribute to the value passed as argument. */
    public void setCardRef(final String CardRef) {
        this.m_CardRef = CardRef;
    }

    /** Returns the CardCountryCode attribute. */
    public Long getCardCountryCode() {
        return m_CardCountryCode;
    }

    /**
     * Sets the CardCountryCode attribute to the value passed as argument.
     */
    public void setCardCountryCode(final Long CardCountryCode) {
        this.m_CardCountryCode = CardCountryCode;
    }

    /** Returns the TerminalCountryCode attribute. */
    public Long getTerminalCountryCode() {
        return m_TerminalCountryCode;
    }

    /**
     * Sets the TerminalCountryCode attribute to the value passed as argument.
     */
    public void setTerminalCountryCode(final Long TerminalCountryCode) {
        this.m_TerminalCountryCode = TerminalCountryCode;
    }

    /** Returns the Uid attribute. */
    public String getUid() {
        return m_Uid;
    }

    /** Sets the Uid attribute to the value passed as argument. */
    public void setUid(final String Uid) {
        this.m_Uid = Uid;
    }

    /** Returns the CardTrackData element. */
    public List<CardTrackData> getCardTrackData() {
        // This returns the internal list itself, not a copy. Adding or removing entries changes
        // what toXmlNode writes.
        return m_CardTrackData;
    }

    /** Returns the LoyaltyInformationList element. */
    public LoyaltyInformationList getLoyaltyInformationList() {
        return m_LoyaltyInformationList;
    }

    /**
     * Sets the LoyaltyInformationList element to the value passed as argument.
     */
    public void setLoyaltyInformationList(final LoyaltyInformationList LoyaltyInformationList) {
        this.m_LoyaltyInformationList = LoyaltyInformationList;
    }

    /** Returns the ProcessingDisposition attribute. */
    public String getProcessingDisposition() {
        return m_ProcessingDisposition;
    }

    /**
     * Sets the ProcessingDisposition attribute to the value passed as argument.
     */
    public void setProcessingDisposition(final String ProcessingDisposition) {
        this.m_ProcessingDisposition = ProcessingDisposition;
    }

    /** Returns the CardType attribute. */
    public Long getCardType() {
        return m_CardType;
    }

    /** Sets the CardType attribute to the value passed as argument. */
    public void setCardType(final Long CardType) {
        this.m_CardType = CardType;
    }

    /** Returns the Cardholder attribute. */
    public String getCardholder() {
        return m_Cardholder;
    }

    /** Sets the Cardholder attribute to the value passed as argument. */
    public void setCardholder(final String Cardholder) {
        this.m_Cardholder = Cardholder;
    }

    /** Returns the Language element. */
    public String getLanguage() {
        return m_Language;
    }

    /** Sets the Language element to the value passed as argument. */
    public void setLanguage(final String Language) {
        this.m_Language = Language;
    }

    /** Returns the CertificatonDataList element. */
    public CertificatonDataList getCertificatonDataList() {
        return m_CertificatonDataList;
    }

    /**
     * Sets the CertificatonDataList element to the value passed as argument.
     */
    public void setCertificatonDataList(final CertificatonDataList CertificatonDataList) {
        this.m_CertificatonDataList = CertificatonDataList;
    }

    /** Returns an XmlNode representation of this object. */
    @Override
    public XmlNode toXmlNode() {
        // Attributes have no order, but child elements are added in this order: track data,
        // loyalty list, language, certification list. Reordering these calls changes the order of
        // the children in the output.
        final XmlNode node = new XmlNode("sixml:CardData");

        if (m_PosEntryMode != null) {
            xmlSetAttribute(node, "PosEntryMode", m_PosEntryMode.toString());
        }
        if (m_Aid != null) {
            xmlSetAttribute(node, "Aid", m_Aid);
        }
        if (m_Acc != null) {
            xmlSetAttribute(node, "Acc", m_Acc);
        }
        if (m_CardNumber != null) {
            xmlSetAttribute(node, "CardNumber", m_CardNumber);
        }
        if (m_CardNumberPrintable != null) {
            xmlSetAttribute(node, "CardNumberPrintable", m_CardNumberPrintable);
        }
        if (m_CardNumberPrintableCardholder != null) {
            xmlSetAttribute(node, "CardNumberPrintableCardholder", m_CardNumberPrintableCardholder);
        }
        if (m_CardNumberEnc != null) {
            // The bytes are written back as hex text, matching the hexStringToByte call in the XML
            // constructor.
            xmlSetAttribute(node, "CardNumberEnc", ConversionHelper.byteToHexString(m_CardNumberEnc));
        }
        if (m_CardNumberEncKeyIndex != null) {
            xmlSetAttribute(node, "CardNumberEncKeyIndex", m_CardNumberEncKeyIndex.toString());
        }
        if (m_CardExpiryDate != null) {
            xmlSetAttribute(node, "CardExpiryDate", m_CardExpiryDate.format("MMyy"));
        }
        if (m_BrandName != null) {
            xmlSetAttribute(node, "BrandName", m_BrandName);
        }
        if (m_TenderName != null) {
            xmlSetAttribute(node, "TenderName", m_TenderName);
        }
        if (m_CardRef != null) {
            xmlSetAttribute(node, "CardRef", m_CardRef);
        }
        if (m_CardCountryCode != null) {
            xmlSetAttribute(node, "CardCountryCode", m_CardCountryCode.toString());
        }
        if (m_TerminalCountryCode != null) {
            xmlSetAttribute(node, "TerminalCountryCode", m_TerminalCountryCode.toString());
        }
        if (m_Uid != null) {
            xmlSetAttribute(node, "Uid", m_Uid);
        }
        // One child is written per list entry, in list order. An empty list writes no children.
        for (final CardTrackData cardTrackData : m_CardTrackData) {
            xmlAddChild(node, "sixml:CardTrackData", cardTrackData);
        }
        if (m_LoyaltyInformationList != null) {
            xmlAddChild(node, "sixml:LoyaltyInformationList", m_LoyaltyInformationList);
        }
        if (m_ProcessingDisposition != null) {
            xmlSetAttribute(node, "ProcessingDisposition", m_ProcessingDisposition);
        }
        if (m_CardType != null) {
            xmlSetAttribute(node, "CardType", m_CardType.toString());
        }
        if (m_Cardholder != null) {
            xmlSetAttribute(node, "Cardholder", m_Cardholder);
        }
        if (m_Language != null) {
            // Language is written as a child element holding text, mirroring how the XML
            // constructor reads it.
            xmlAddChild(node, "sixml:Language", m_Language);
        }
        if (m_CertificatonDataList != null) {
            xmlAddChild(node, "sixml:CertificatonDataList", m_CertificatonDataList);
        }

        return node;
    }

}
