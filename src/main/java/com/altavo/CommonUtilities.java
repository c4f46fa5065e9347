/*
 * Holds string constants used as JSON keys of dispatch-server replies and as keys of the
 * login-details store. Constants reads most of them: checkDataAvail for flags, generalStuffForV3C
 * for the user type, and retrieveValue or storedata for the stored values.
 */
package com.altavo;

/**
 * Key names shared with the dispatch ("V3C") server and the local key/value store
 * ({@link Constants#storedata(String, String)} / {@link Constants#retrieveValue(String)}).
 */
public class CommonUtilities {

    /** JSON key of the success flag of a dispatch-server reply ("1" = done). */
    public static final String action_str = "Action";
    /** JSON key of the flag telling that the company works with the dispatch server ("1" = yes). */
    public static final String action_v3c = "V3C";
    /** JSON key of the payload (an object, an array or a message) of a dispatch-server reply. */
    public static final String message_str = "message";
    /** User type sent to the dispatch server. */
    public static final String app_type = "Driver";

    /** Stored credit flag: "Y" while the app may show fares (subscription or company account). */
    public static final String HASCREDIT = "HASCREDIT";
    /** Stored "true"/"false": the driver is online for dispatching. */
    public static final String DRIVER_ONLINE_KEY = "DRIVER_ONLINE";

    /**
     * Keys under which values are stored in the login-details store. Of these, Constants reads
     * LANGUAGE_LABELS in retrieveLangLBl, LANGUAGE_IS_RTL in isRTLmode and LANGUAGE_CODE in
     * setAppLocal.
     */
    public static final String languageLabelsKey = "LANGUAGE_LABELS";
    public static final String LANGUAGE_LIST_KEY = "LANGUAGE_LIST";
    public static final String LANGUAGE_IS_RTL_KEY = "LANGUAGE_IS_RTL";
    public static final String LANGUAGE_CODE_KEY = "LANGUAGE_CODE";
    public static final String DEFAULT_LANGUAGE_VALUE = "DEFAULT_LANGUAGE_VALUE";
    public static final String DEFAULT_CURRENCY_VALUE = "DEFAULT_CURRENCY_VALUE";
    public static final String FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
    public static final String GOOGLE_LOGIN = "GOOGLE_LOGIN";
    public static final String TWITTER_LOGIN = "TWITTER_LOGIN";
    public static final String DefaultCountry = "DEFAULT_COUNTRY";
    public static final String DefaultCountryCode = "DEFAULT_COUNTRY_CODE";
    public static final String DefaultPhoneCode = "DEFAULT_PHONE_CODE";
}
