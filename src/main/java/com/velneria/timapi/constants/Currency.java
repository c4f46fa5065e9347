/*
 * Table of currencies, each constant carrying a three-letter code, a display name and an exponent,
 * plus a lookup from code back to constant. The constructor sets the three public final fields
 * once per constant, and withCode scans all 180 constants to find the one whose code matches a
 * given string.
 */
package com.velneria.timapi.constants;

public enum Currency {
    /**
     * Arguments are code, display name and exponent, in that order; here the code string matches
     * the constant name, so withCode("CHF") and valueOf("CHF") both return CHF.
     */
    AED("AED", "UAE Dirham", 2),
    AFN("AFN", "Afghani", 2),
    ALL("ALL", "Lek", 2),
    AMD("AMD", "Armenian Dram", 2),
    ANG("ANG", "Netherlands Antillean Guilder", 2),
    AOA("AOA", "Kwanza", 2),
    ARS("ARS", "Argentine Peso", 2),
    AUD("AUD", "Australian Dollar", 2),
    AWG("AWG", "Aruban Florin", 2),
    AZN("AZN", "Azerbaijanian Manat", 2),
    BAM("BAM", "Convertible Mark", 2),
    BBD("BBD", "Barbados Dollar", 2),
    BDT("BDT", "Taka", 2),
    BGN("BGN", "Bulgarian Lev", 2),
    BHD("BHD", "Bahraini Dinar", 3),
    BIF("BIF", "Burundi Franc", 0),
    BMD("BMD", "Bermudian Dollar", 2),
    BND("BND", "Brunei Dollar", 2),
    BOB("BOB", "Boliviano", 2),
    BOV("BOV", "Mvdol", 2),
    BRL("BRL", "Brazilian Real", 2),
    BSD("BSD", "Bahamian Dollar", 2),
    BTN("BTN", "Ngultrum", 2),
    BWP("BWP", "Pula", 2),
    BYN("BYN", "Belarusian Ruble", 2),
    BYR("BYR", "Belarusian Ruble", 0),
    BZD("BZD", "Belize Dollar", 2),
    CAD("CAD", "Canadian Dollar", 2),
    CDF("CDF", "Congolese Franc", 2),
    CHE("CHE", "WIR Euro", 2),
    CHF("CHF", "Swiss Franc", 2),
    CHW("CHW", "WIR Franc", 2),
    CLF("CLF", "Unidad de Fomento", 4),
    CLP("CLP", "Chilean Peso", 0),
    CNY("CNY", "Yuan Renminbi", 2),
    COP("COP", "Colombian Peso", 2),
    COU("COU", "Unidad de Valor Real", 2),
    CRC("CRC", "Costa Rican Colon", 2),
    CUC("CUC", "Peso Convertible", 2),
    CUP("CUP", "Cuban Peso", 2),
    CVE("CVE", "Cabo Verde Escudo", 2),
    CZK("CZK", "Czech Koruna", 2),
    DJF("DJF", "Djibouti Franc", 0),
    DKK("DKK", "Danish Krone", 2),
    DOP("DOP", "Dominican Peso", 2),
    DZD("DZD", "Algerian Dinar", 2),
    EGP("EGP", "Egyptian Pound", 2),
    ERN("ERN", "Nakfa", 2),
    ETB("ETB", "Ethiopian Birr", 2),
    EUR("EUR", "Euro", 2),
    FJD("FJD", "Fiji Dollar", 2),
    FKP("FKP", "Falkland Islands Pound", 2),
    GBP("GBP", "Pound Sterling", 2),
    GEL("GEL", "Lari", 2),
    GHS("GHS", "Ghana Cedi", 2),
    GIP("GIP", "Gibraltar Pound", 2),
    GMD("GMD", "Dalasi", 2),
    GNF("GNF", "Guinea Franc", 0),
    GTQ("GTQ", "Quetzal", 2),
    GYD("GYD", "Guyana Dollar", 2),
    HKD("HKD", "Hong Kong Dollar", 2),
    HNL("HNL", "Lempira", 2),
    HRK("HRK", "Kuna", 2),
    HTG("HTG", "Gourde", 2),
    HUF("HUF", "Forint", 2),
    IDR("IDR", "Rupiah", 2),
    ILS("ILS", "New Israeli Sheqel", 2),
    INR("INR", "Indian Rupee", 2),
    IQD("IQD", "Iraqi Dinar", 3),
    IRR("IRR", "Iranian Rial", 2),
    ISK("ISK", "Iceland Krona", 0),
    JMD("JMD", "Jamaican Dollar", 2),
    JOD("JOD", "Jordanian Dinar", 3),
    JPY("JPY", "Yen", 0),
    KES("KES", "Kenyan Shilling", 2),
    KGS("KGS", "Som", 2),
    KHR("KHR", "Riel", 2),
    KMF("KMF", "Comoro Franc", 0),
    KPW("KPW", "North Korean Won", 2),
    KRW("KRW", "Won", 0),
    KWD("KWD", "Kuwaiti Dinar", 3),
    KYD("KYD", "Cayman Islands Dollar", 2),
    KZT("KZT", "Tenge", 2),
    LAK("LAK", "Kip", 2),
    LBP("LBP", "Lebanese Pound", 2),
    LKR("LKR", "Sri Lanka Rupee", 2),
    LRD("LRD", "Liberian Dollar", 2),
    LSL("LSL", "Loti", 2),
    LYD("LYD", "Libyan Dinar", 3),
    MAD("MAD", "Moroccan Dirham", 2),
    MDL("MDL", "Moldovan Leu", 2),
    MGA("MGA", "Malagasy Ariary", 2),
    MKD("MKD", "Denar", 2),
    MMK("MMK", "Kyat", 2),
    MNT("MNT", "Tugrik", 2),
    MOP("MOP", "Pataca", 2),
    MRO("MRO", "Ouguiya", 2),
    MUR("MUR", "Mauritius Rupee", 2),
    MVR("MVR", "Rufiyaa", 2),
    MWK("MWK", "Malawi Kwacha", 2),
    MXN("MXN", "Mexican Peso", 2),
    MXV("MXV", "Mexican Unidad de Inversion (UDI)", 2),
    MYR("MYR", "Malaysian Ringgit", 2),
    MZN("MZN", "Mozambique Metical", 2),
    NAD("NAD", "Namibia Dollar", 2),
    NGN("NGN", "Naira", 2),
    NIO("NIO", "Cordoba Oro", 2),
    NOK("NOK", "Norwegian Krone", 2),
    NPR("NPR", "Nepalese Rupee", 2),
    NZD("NZD", "New Zealand Dollar", 2),
    OMR("OMR", "Rial Omani", 3),
    PAB("PAB", "Balboa", 2),
    PEN("PEN", "Sol", 2),
    PGK("PGK", "Kina", 2),
    PHP("PHP", "Philippine Peso", 2),
    PKR("PKR", "Pakistan Rupee", 2),
    PLN("PLN", "Zloty", 2),
    PTS("PTS", "VM Loyalty", 0),
    PYG("PYG", "Guarani", 0),
    QAR("QAR", "Qatari Rial", 2),
    RON("RON", "Romanian Leu", 2),
    RSD("RSD", "Serbian Dinar", 2),
    RUB("RUB", "Russian Ruble", 2),
    RWF("RWF", "Rwanda Franc", 0),
    SAR("SAR", "Saudi Riyal", 2),
    SBD("SBD", "Solomon Islands Dollar", 2),
    SCR("SCR", "Seychelles Rupee", 2),
    SDG("SDG", "Sudanese Pound", 2),
    SEK("SEK", "Swedish Krona", 2),
    SGD("SGD", "Singapore Dollar", 2),
    SHP("SHP", "Saint Helena Pound", 2),
    SLL("SLL", "Leone", 2),
    SOS("SOS", "Somali Shilling", 2),
    SRD("SRD", "Surinam Dollar", 2),
    SSP("SSP", "South Sudanese Pound", 2),
    STD("STD", "Dobra", 2),
    SVC("SVC", "El Salvador Colon", 2),
    SYP("SYP", "Syrian Pound", 2),
    SZL("SZL", "Lilangeni", 2),
    THB("THB", "Baht", 2),
    TJS("TJS", "Somoni", 2),
    TMT("TMT", "Turkmenistan New Manat", 2),
    TND("TND", "Tunisian Dinar", 3),
    TOP("TOP", "Pa’anga", 2),
    TRY("TRY", "Turkish Lira", 2),
    TTD("TTD", "Trinidad and Tobago Dollar", 2),
    TWD("TWD", "New Taiwan Dollar", 2),
    TZS("TZS", "Tanzanian Shilling", 2),
    UAH("UAH", "Hryvnia", 2),
    UGX("UGX", "Uganda Shilling", 0),
    USD("USD", "US Dollar", 2),
    USN("USN", "US Dollar (Next day)", 2),
    UYI("UYI", "Uruguay Peso en Unidades Indexadas (URUIURUI)", 0),
    UYU("UYU", "Peso Uruguayo", 2),
    UZS("UZS", "Uzbekistan Sum", 2),
    VEF("VEF", "Bolívar", 2),
    VND("VND", "Dong", 0),
    VUV("VUV", "Vatu", 0),
    WST("WST", "Tala", 2),
    XAF("XAF", "CFA Franc BEAC", 0),
    XAG("XAG", "Silver", 0),
    XAU("XAU", "Gold", 0),
    XBA("XBA", "Bond Markets Unit European Composite Unit (EURCO)", 0),
    XBB("XBB", "Bond Markets Unit European Monetary Unit (E.M.U.-6)", 0),
    XBC("XBC", "Bond Markets Unit European Unit of Account 9 (E.U.A.-9)", 0),
    XBD("XBD", "Bond Markets Unit European Unit of Account 17 (E.U.A.-17)", 0),
    XCD("XCD", "East Caribbean Dollar", 2),
    XDR("XDR", "SDR (Special Drawing Right)", 0),
    XOF("XOF", "CFA Franc BCEAO", 0),
    XPD("XPD", "Palladium", 0),
    XPF("XPF", "CFP Franc", 0),
    XPT("XPT", "Platinum", 0),
    XSU("XSU", "Sucre", 0),
    XTS("XTS", "Codes specifically reserved for testing purposes", 0),
    XUA("XUA", "ADB Unit of Account", 0),
    XXX("XXX", "The codes assigned for transactions where no currency is involved", 0),
    YER("YER", "Yemeni Rial", 2),
    ZAR("ZAR", "Rand", 2),
    ZMW("ZMW", "Zambian Kwacha", 2),
    ZWL("ZWL", "Zimbabwe Dollar", 2);

    /**
     * The string withCode compares against; matching is exact and case-sensitive, so "chf" does
     * not find CHF.
     */
    public final String code;
    /**
     * Display text such as "Swiss Franc", separate from the inherited name() method, which returns
     * the identifier "CHF"; names repeat, since BYN and BYR both read "Belarusian Ruble", so this
     * field cannot serve as a lookup key.
     */
    public final String name;
    /**
     * Number of decimal places, from 0 to 4 in this table: dividing 1050 by 10^exponent gives
     * 10.50 for CHF (2), 1.050 for BHD (3) and 1050 for JPY (0); CLF is the only entry with 4.
     */
    public final int exponent;

    /**
     * Enum constructors are implicitly private, so the 180 constants above are the only instances
     * and their fields are set only here.
     */
    Currency(String code, String name, int exponent) {
        this.code = code;
        this.name = name;
        this.exponent = exponent;
    }

    /**
     * Maps a code string back to its constant, throwing instead of returning null when nothing
     * matches.
     */
    public static Currency withCode(String code) {
        // Scans in declaration order; values() returns a fresh array on each call, so every lookup
        // costs an allocation plus up to 180 comparisons.
        for (Currency value : Currency.values()) {
            // Calling equals on the constant's non-null code means a null argument never matches
            // and ends in the exception below rather than in a NullPointerException.
            if (value.code.equals(code)) {
                return value;
            }
        }
        // Reached for null, lower-case or unknown codes; the exception carries no message and does
        // not include the code that failed.
        throw new IllegalArgumentException();
    }
}
