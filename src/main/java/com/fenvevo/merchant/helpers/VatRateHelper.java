/*
 * Formats VAT rates and fills a segmented button with them. configChanged builds three
 * NumberFormat instances held in static fields, and getNF picks one by format constant, so
 * configChanged must run before getNF returns a usable formatter. addVatRatesToUI rebuilds the
 * segments from a list, selecting the first one and failing with a full listing when a rate lacks
 * an id. isValid and getVatRate are independent checks on VatRate and UserModel lookups.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Models.VatRate;
import com.fenvevo.merchant.ui.Views.SegmentedButton;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class VatRateHelper {
/**
 * Number of fraction digits shown in the editor; the backend format uses two more.
 */
public static final int VAT_FRACTIONS = 3;

    public static NumberFormat sNFVatFormatBackend;
    public static NumberFormat sNFVatFormatDisplay;
    public static NumberFormat sNFVatFormatEditorDisplay;

    public static void configChanged() {
        // The backend format is pinned to the US locale with exactly five fraction digits, so 0.19
        // becomes "0.19000" whatever the device locale is. The display formats use the current
        // default locale.
        sNFVatFormatBackend = NumberFormat.getInstance(Locale.US);
        sNFVatFormatBackend.setMinimumFractionDigits(VAT_FRACTIONS + 2);
        sNFVatFormatBackend.setMaximumFractionDigits(VAT_FRACTIONS + 2);
        sNFVatFormatDisplay = NumberFormat.getInstance();
        // The condensed display keeps one to three fraction digits, so in an English locale 19
        // shows as "19.0" and 7.125 as "7.125".
        sNFVatFormatDisplay.setMinimumFractionDigits(1);
        sNFVatFormatDisplay.setMaximumFractionDigits(3);
        sNFVatFormatEditorDisplay = NumberFormat.getInstance();
        // The editor display always shows exactly three fraction digits, so 19 becomes "19.000".
        sNFVatFormatEditorDisplay.setMinimumFractionDigits(VAT_FRACTIONS);
        sNFVatFormatEditorDisplay.setMaximumFractionDigits(VAT_FRACTIONS);
    }

    public static final int FMT_BACKEND = 1;
    public static final int FMT_CONDENSED_DISPLAY = 2;
    public static final int FMT_EDITOR_DISPLAY = 3;

    /**
     * Any unknown type falls back to the backend format, the same as FMT_BACKEND.
     */
    public static NumberFormat getNF(int type) {
        switch (type) {
            case FMT_EDITOR_DISPLAY:
                return sNFVatFormatEditorDisplay;
            case FMT_CONDENSED_DISPLAY:
                return sNFVatFormatDisplay;
            case FMT_BACKEND:
            default:
                return sNFVatFormatBackend;
        }
    }

    public static void addVatRatesToUI(SegmentedButton group, List<VatRate> vatRates) {
        new StringBuilder("addVatRatesToUI() called with: group = [").append(group).append("], vatRates = [")
                .append(vatRates).append("]");

        // Existing segments are removed first, so an empty list leaves the group empty.
        group.removeAllViews();
        // nothing to add without vat rates
        if (vatRates.isEmpty())
            return;

        // The id check runs just before each rate is added, so segments for earlier rates are
        // already in the group when a null id throws. Only the first segment is added as selected.
        if (vatRates.get(0).getId() == null) {
            throwNullVatIdException(vatRates);
        }

        group.addSegment(
                vatRates.get(0).getId(),
                vatRates.get(0).getAsDisplayString(),
                true);

        // only one vat rate, the first segment is all there is
        if (vatRates.size() == 1)
            return;

        for (int i = 1; i < vatRates.size(); i++) {
            if (vatRates.get(i).getId() == null) {
                throwNullVatIdException(vatRates);
            }
            group.addSegment(
                    vatRates.get(i).getId(),
                    vatRates.get(i).getAsDisplayString(),
                    false);
        }
    }

    /**
     * Builds a message with the whole list, followed by one line per rate whose id is null, then
     * always throws IllegalStateException.
     */
    private static void throwNullVatIdException(List<VatRate> vatRates) {
        StringBuilder builder = new StringBuilder();
        builder.append("List of vat rates: " + vatRates);
        for (VatRate vatRate : vatRates) {
            if (vatRate.getId() == null) {
                builder.append("\nThe following vat rate has null id: " + vatRate.toString());
            }
        }

        throw new IllegalStateException(builder.toString());
    }


    /**
     * @return true if the rate is non-null and the description is non-empty
     */

    public static boolean isValid(VatRate vatRate) {
        // Expects a non-null description; only the rate itself is null-checked here.
        return (vatRate.getRate() != null &&
                !vatRate.getDescription().isEmpty());
    }


    /**
     * An id with no matching entry yields BigDecimal.ZERO rather than null, so callers always get
     * a number.
     */
    public static BigDecimal getVatRate(int vatId, UserModel model) {
        VatRate vatRate = model.getVatRate(vatId);
        if(vatRate == null){
            return BigDecimal.ZERO;
        }
        return vatRate.getRateValue();
    }

}
