/*
 * Maps two-letter lowercase language strings to LanguageCode constants whose names are the
 * uppercase form, and back through value.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum LanguageCode {
    DE("de"),
    EN("en"),
    FR("fr"),
    DA("da"),
    CS("cs"),
    ES("es"),
    HR("hr"),
    IT("it"),
    HU("hu"),
    NL("nl"),
    NO("no"),
    PL("pl"),
    PT("pt"),
    RU("ru"),
    RO("ro"),
    SK("sk"),
    SL("sl"),
    FI("fi"),
    SV("sv"),
    TR("tr"),
    EL("el"),
    JA("ja"),
    ZH("zh");

    /**
     * Lowercase code compared by the lookups. It differs from the constant name, so
     * Enum.valueOf("de") fails while withValue("de") gives DE.
     */
    public final String value;

    LanguageCode (String value) {
        this.value = value;
    }

    /**
     * The comparison is case-sensitive, so withValue("DE") throws IllegalArgumentException and the
     * lowercase form must be passed.
     */
    public static LanguageCode withValue (String value) {
        for (LanguageCode item : LanguageCode.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static LanguageCode withValueIfValid (String value) {
        for (LanguageCode item : LanguageCode.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
