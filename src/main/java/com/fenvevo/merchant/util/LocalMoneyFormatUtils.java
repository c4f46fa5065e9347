/*
 * Formats and rounds money amounts in the device locale with per-currency settings, and supplies
 * currency symbols. getNumberFormat builds one currency NumberFormat per code on first use and
 * caches it in CURRENCY_MAP. Formatting, symbol and decimal-place lookups all go through that
 * cache. formatAmount then post-processes the formatter's text, swapping the generic currency sign
 * or the ISO code for a fixed symbol.
 */
package com.fenvevo.merchant.util;

import android.os.Build;
import androidx.annotation.NonNull;

import com.fenvevo.merchant.Models.OrderModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class LocalMoneyFormatUtils {
    public static final String ISO_CODE_USD = "USD";
    public static final String ISO_CODE_EURO = "EUR";
    public static final String ISO_CODE_GBP = "GBP";
    public static final String ISO_CODE_BRL = "BRL";
    public static final String ISO_CODE_PLN = "PLN";
    public static final String ISO_CODE_SEK = "SEK";
    public static final String ISO_CODE_CLP = "CLP";
    public static final String ISO_CODE_BGN = "BGN";
    public static final String ISO_CODE_CZK = "CZK";
    public static final String ISO_CODE_DKK = "DKK";
    public static final String ISO_CODE_HUF = "HUF";
    public static final String ISO_CODE_NOK = "NOK";
    public static final String ISO_CODE_RON = "RON";

    private static final int DECIMAL_PLACES = 2;
    private static final int NO_DECIMAL_PLACES = 0;


    /**
     * Keyed by the code exactly as passed, so "eur" and "EUR" get separate entries. Each entry
     * keeps the default locale from the moment it was created.
     */
    public final static HashMap<String,NumberFormat> CURRENCY_MAP = new HashMap<String, NumberFormat>();
    public static NumberFormat getNumberFormat(@NonNull String currency) {
        if (currency.isEmpty()){
            throw new IllegalArgumentException("Currency code can not be empty");
        }
        NumberFormat nf = CURRENCY_MAP.get(currency);
        if(nf == null){
            Locale l = Locale.getDefault();
            // On API 18 only the language of the default locale is kept, and its country is
            // dropped.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                l = new Locale(l.getLanguage());
            }
            nf = NumberFormat.getCurrencyInstance(l);

            // CLP and HUF are formatted without decimal places
            int numberOfDemicals = currency.equalsIgnoreCase(ISO_CODE_CLP) || currency.equalsIgnoreCase(ISO_CODE_HUF) ?
                    NO_DECIMAL_PLACES : DECIMAL_PLACES;
            nf.setMinimumFractionDigits(numberOfDemicals);
            nf.setMaximumFractionDigits(numberOfDemicals);
            // Currency.getInstance throws IllegalArgumentException for a code that is not a known
            // ISO 4217 currency, and in that case nothing is cached.
            nf.setCurrency(Currency.getInstance(currency));
            CURRENCY_MAP.put(currency, nf);
        }

        return nf;
    }

    public static BigDecimal roundAmount(BigDecimal in) {
        return roundAmount(in, getDecimalPlaces());
    }

    public static int getDecimalPlaces() {
        // Uses the current order's currency, so HUF or CLP give 0 places and any other currency
        // gives 2.
        NumberFormat nf = getNumberFormat(OrderModel.Instance().getCurrency());
        return nf.getMinimumFractionDigits();
    }

    public static BigDecimal roundAmount(BigDecimal in, int decimalPlaces) {
        // Rounds HALF_UP: 2.345 at 2 places becomes 2.35, and 2.5 at 0 places becomes 3. Null
        // becomes BigDecimal.ZERO without the requested scale.
        return in != null ? in.setScale(decimalPlaces, RoundingMode.HALF_UP) : BigDecimal.ZERO;
    }

    public static String getCurrencySymbol(@NonNull String currency) {
        NumberFormat numberFormat = getNumberFormat(currency);
        String symbol = numberFormat.getCurrency().getSymbol();

        // Falls back to the ISO code when no symbol is available.
        return symbol != null ? symbol : currency;
    }

    public static String formatAmount(BigDecimal value, @NonNull String currency) {
        // Converts to double before formatting, so null formats as zero.
        double amount = value != null ? value.doubleValue() : 0.0;
        return formatAmount(amount, currency);
    }

    public static String formatAmount(double amount, @NonNull String currency) {
        String formattedAmount = getNumberFormat(currency).format(amount);

        if (formattedAmount.contains(":")) {
            formattedAmount = formattedAmount.replace(":", ",");
        }

        // Replace the generic currency sign '¤' or the ISO code with a fallback symbol.
        if (formattedAmount.contains("¤") || formattedAmount.contains(currency))  {
            final String symbol = getFallbackCurrencySymbol(currency, amount);
            // When both the generic sign and the ISO code appear, only the sign is replaced.
            if(formattedAmount.contains("¤")) {
                formattedAmount = formattedAmount.replace("¤", symbol);
            }
            else {
                formattedAmount = formattedAmount.replace(currency, symbol);
            }
        }

        if (currency.equalsIgnoreCase(ISO_CODE_BRL)) {
            // This runs after the fallback step, so a BR$ written by the locale formatter still
            // becomes R$.
            formattedAmount = formattedAmount.replace("BR$", "R$");
        }

        return formattedAmount;
    }

    private static String getFallbackCurrencySymbol(String currency, double amount) {
        switch (currency) {
            case ISO_CODE_EURO:
                return "€";
            case ISO_CODE_BRL:
                return "R$";
            case ISO_CODE_PLN:
                return "zł";
            case ISO_CODE_SEK:
                return "kr";
            case ISO_CODE_GBP:
                return "£";
            case ISO_CODE_USD:
                return "$";
            case ISO_CODE_CLP:
                return "$";
            case ISO_CODE_BGN:
                return "лв.";
            case ISO_CODE_CZK:
                return "Kč";
            case ISO_CODE_DKK:
                return "kr.";
            case ISO_CODE_HUF:
                return "Ft";
            case ISO_CODE_NOK:
                return "kr";
            case ISO_CODE_RON:
                // Only amounts strictly greater than 1.0 give Lei, so exactly 1.0 and 0.5 both
                // give Leu.
                return amount > 1.0 ? "Lei" : "Leu";
            default:
                // Currencies without an entry keep their ISO code as the symbol.
                return currency;
        }
    }

    public static String formatAsNegativeAmount(double amount, String currency) {
        // Prefixes the Unicode minus sign U+2212 and a space to the normal formatted amount; the
        // amount itself is formatted unchanged.
        return String.format("\u2212 %s", formatAmount(amount, currency));
    }

}
