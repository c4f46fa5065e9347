/*
 * Turns amounts and ISO 4217 currency codes into display strings and rounded values.
 * getNumberFormat builds one currency NumberFormat per code on the default locale and fixes its
 * decimal count: zero for the codes in getNumberOfMinorDigits plus CLP, HUF and COP, otherwise
 * two. It caches that format in CURRENCY_MAP, and rounding and decimal queries read the count back
 * from it. Every formatted string then passes through a cleanup step that swaps the generic
 * currency sign or a bare ISO code for a hard-coded symbol.
 */
package com.fenvevo.merchant.reader.util;

import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class LocalMoneyFormatUtils {
    public static final String ISO_CODE_BGN = "BGN";
    public static final String ISO_CODE_DKK = "DKK";
    public static final String ISO_CODE_EUR = "EUR";
    public static final String ISO_CODE_GBP = "GBP";
    public static final String ISO_CODE_HRK = "HRK";
    public static final String ISO_CODE_CZK = "CZK";
    public static final String ISO_CODE_NOK = "NOK";
    public static final String ISO_CODE_RON = "RON";
    public static final String ISO_CODE_SEK = "SEK";
    public static final String ISO_CODE_PLN = "PLN";
    public static final String ISO_CODE_HUF = "HUF";
    public static final String ISO_CODE_BRL = "BRL";
    public static final String ISO_CODE_USD = "USD";
    public static final String ISO_CODE_COP = "COP";
    public static final String ISO_CODE_CLP = "CLP";
    public static final String ISO_CODE_KRW = "KRW";
    public static final String ISO_CODE_JPY = "JPY";
    public static final String ISO_CODE_XOF = "XOF";
    public static final String ISO_CODE_XAF = "XAF";
    public static final String ISO_CODE_XPF = "XPF";
    public static final String ISO_CODE_GNF = "GNF";
    public static final String ISO_CODE_BIF = "BIF";
    public static final String ISO_CODE_DJF = "DJF";
    public static final String ISO_CODE_KMF = "KMF";
    public static final String ISO_CODE_RWF = "RWF";
    public static final String ISO_CODE_UGX = "UGX";
    public static final String ISO_CODE_VUV = "VUV";
    public static final String ISO_CODE_PYG = "PYG";
    public static final String ISO_CODE_MGA = "MGA";
    public static final String ISO_CODE_VND = "VND";

    /**
     * A shared cache keyed by the exact code string, so eur and EUR get separate entries. Cached
     * formats are mutable and handed out directly, so changing one changes it for every caller.
     * Each format keeps the locale that was the default when it was first built.
     */
    public static final HashMap<String, NumberFormat> CURRENCY_MAP = new HashMap();
    private static final int DECIMAL_PLACES = 2;
    private static final int NO_DECIMAL_PLACES = 0;

    public LocalMoneyFormatUtils() {
    }

    /**
     * An empty code throws here. A code that Currency.getInstance rejects throws there instead,
     * before anything is cached.
     */
    public static NumberFormat getNumberFormat(String currencyIsoCode) {
        if (currencyIsoCode.isEmpty()) {
            throw new IllegalArgumentException("Currency code can not be empty");
        } else {
            NumberFormat format = CURRENCY_MAP.get(currencyIsoCode);
            if (format == null) {
                Locale defaultLocale = Locale.getDefault();
                // On API level 18 only the language of the default locale is kept, so en_GB
                // becomes en.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    defaultLocale = new Locale(defaultLocale.getLanguage());
                }

                format = NumberFormat.getCurrencyInstance(defaultLocale);
                int decimalPlaces = 2;
                // Currencies with no minor digits per getNumberOfMinorDigits, plus HUF and COP, get
                // zero decimals here.
                if (currencyIsoCode.equalsIgnoreCase("CLP") || currencyIsoCode.equalsIgnoreCase("HUF") || currencyIsoCode.equalsIgnoreCase("COP") || getNumberOfMinorDigits(currencyIsoCode) == 0) {
                    decimalPlaces = 0;
                }

                // Minimum and maximum are set equal, so output is always padded or rounded to
                // exactly this many digits. For example, 5 EUR prints two decimals and 5.678 HUF
                // prints none.
                format.setMinimumFractionDigits(decimalPlaces);
                format.setMaximumFractionDigits(decimalPlaces);
                format.setCurrency(Currency.getInstance(currencyIsoCode));
                CURRENCY_MAP.put(currencyIsoCode, format);
            }

            return format;
        }
    }

    public static BigDecimal roundAmount(BigDecimal amount, String currencyIsoCode) {
        int decimalPlaces = getDecimalPlaces(currencyIsoCode);
        return roundAmount(amount, decimalPlaces);
    }

    /**
     * Reads back the count chosen in getNumberFormat: JPY and HUF give 0, and EUR gives 2.
     */
    public static int getDecimalPlaces(String currencyIsoCode) {
        NumberFormat format = getNumberFormat(currencyIsoCode);
        return format.getMinimumFractionDigits();
    }

    /**
     * A null amount yields BigDecimal.ZERO at its own scale rather than an exception. HALF_UP
     * rounds ties away from zero: 2.345 at 2 places becomes 2.35, and 1234.5 at 0 places becomes
     * 1235.
     */
    public static BigDecimal roundAmount(BigDecimal amount, int decimalPlaces) {
        return amount == null ? BigDecimal.ZERO : amount.setScale(decimalPlaces, RoundingMode.HALF_UP);
    }

    /**
     * The symbol comes from Currency for the default locale, with the ISO code used when it is
     * null.
     */
    public static String getCurrencySymbol(String currencyIsoCode) {
        String symbol = getNumberFormat(currencyIsoCode).getCurrency().getSymbol();
        return symbol != null ? symbol : currencyIsoCode;
    }

    /**
     * The amount is converted to double before formatting, so digits beyond double precision are
     * lost; null formats as zero.
     */
    public static String formatAmount(BigDecimal amount, String currencyIsoCode) {
        double value = amount == null ? 0.0D : amount.doubleValue();
        return formatAmount(value, currencyIsoCode);
    }

    /**
     * Shows only the significant decimals: 12.50 EUR strips to 12.5 with scale 1 and prints one
     * decimal. Zero is forced to no decimals whatever scale stripping leaves. The cached format is
     * cloned so these digit settings do not leak into the shared instance.
     */
    public static String formatAmountWithoutTrailingZeros(BigDecimal amount, String currencyIsoCode) {
        amount = amount.stripTrailingZeros();
        int decimalPlaces = amount.scale();
        if (BigDecimalUtils.equals(amount, BigDecimal.ZERO)) {
            decimalPlaces = 0;
        }

        NumberFormat format = (NumberFormat)getNumberFormat(currencyIsoCode).clone();
        format.setMinimumFractionDigits(decimalPlaces);
        format.setMaximumFractionDigits(decimalPlaces);
        return formatAmount(amount.doubleValue(), currencyIsoCode, format);
    }

    /**
     * Always divides by 100 regardless of the currency's minor digits, so 1999 becomes 19.99.
     * Dividing by 100 always terminates, so BigDecimal.divide cannot throw here; null counts as 0.
     */
    public static String formatIntegerAmountInCents(Integer amountInCents, String currencyIsoCode) {
        int amountInCentsValue = amountInCents == null ? 0 : amountInCents;
        BigDecimal amountDecimal = BigDecimal.valueOf(amountInCentsValue);
        BigDecimal centsPerUnit = BigDecimal.valueOf(100L);
        double value = amountDecimal.divide(centsPerUnit).doubleValue();
        return formatAmount(value, currencyIsoCode);
    }

    public static String formatAmount(double value, String currencyIsoCode) {
        NumberFormat format = getNumberFormat(currencyIsoCode);
        return formatAmount(value, currencyIsoCode, format);
    }

    /**
     * Colons in the output become commas. A generic ¤ sign or a literal ISO code is replaced by
     * the fallback symbol, with ¤ taking precedence when both appear. The fallback is chosen using
     * the value, which lets RON switch between its singular and plural forms.
     */
    private static String formatAmount(double value, String currencyIsoCode, NumberFormat format) {
        String formattedAmount = format.format(value);
        if (formattedAmount.contains(":")) {
            formattedAmount = formattedAmount.replace(":", ",");
        }

        if (formattedAmount.contains("¤") || formattedAmount.contains(currencyIsoCode)) {
            String currencySymbol = getFallbackCurrencySymbol(currencyIsoCode, value);
            if (formattedAmount.contains("¤")) {
                formattedAmount = formattedAmount.replace("¤", currencySymbol);
            } else {
                formattedAmount = formattedAmount.replace(currencyIsoCode, currencySymbol);
            }
        }

        // A BR$ prefix produced by the locale data is shortened to R$.
        if (currencyIsoCode.equalsIgnoreCase("BRL")) {
            formattedAmount = formattedAmount.replace("BR$", "R$");
        }

        return formattedAmount;
    }

    /**
     * The switch is case-sensitive and throws on a null code. Any code not listed counts as having
     * two minor digits.
     */
    public static int getNumberOfMinorDigits(String currencyIsoCode) {
        switch (currencyIsoCode) {
            case "BIF":
            case "CLP":
            case "DJF":
            case "GNF":
            case "JPY":
            case "KMF":
            case "KRW":
            case "MGA":
            case "PYG":
            case "RWF":
            case "UGX":
            case "VND":
            case "VUV":
            case "XAF":
            case "XOF":
            case "XPF":
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Unlisted codes map to themselves, which makes the replacement in formatAmount a no-op for
     * them.
     */
    private static String getFallbackCurrencySymbol(String currencyIsoCode, double amount) {
        switch (currencyIsoCode) {
            case "BGN":
                return "лв.";
            case "BRL":
                return "R$";
            case "CLP":
            case "COP":
            case "USD":
                return "$";
            case "CZK":
                return "Kč";
            case "DKK":
                return "kr.";
            case "EUR":
                return "€";
            case "GBP":
                return "£";
            case "HRK":
                return "kn";
            case "HUF":
                return "Ft";
            case "NOK":
            case "SEK":
                return "kr";
            case "PLN":
                return "zł";
            case "RON":
                // Exactly 1.0 and anything below it, negatives included, take the singular form.
                if (amount > 1.0D) {
                    return "Lei";
                }
                return "Leu";
            default:
                return currencyIsoCode;
        }
    }

    /**
     * The prefix is added regardless of the sign of value.
     */
    public static String formatAsNegativeAmount(double value, String currencyIsoCode) {
        String formattedAmount = formatAmount(value, currencyIsoCode);
        return String.format("− %s", formattedAmount);
    }
}
