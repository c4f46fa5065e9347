/*
 * Holds one screen's description parsed from the back end's JSON; FlowState keys the screens by
 * getRef. Its getters answer empty lists and maps when the JSON left them out, so callers need no
 * null checks. Lookups by ref scan the buttons and sections for the first match, and the typed
 * getSuppInfo reads loosely typed extras without the caller casting.
 */
package com.fenvevo.merchant.serverdriven.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One checkout screen as the back end describes it: its ref, the kind of fragment that shows it,
 * its title, its buttons and input sections, and whatever else it tells the screen (supp_info).
 */
public class Screen implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        @SerializedName("payment_options") PAYMENT_OPTIONS,
        @SerializedName("installments") INSTALLMENTS,
        @SerializedName("information") INFORMATION,
        @SerializedName("sms_entry") SMS_ENTRY,
        @SerializedName("read_card") READ_CARD,
        @SerializedName("manual_payment") MANUAL_PAYMENT,
        @SerializedName("receipt") RECEIPT,
        @SerializedName("tx_failed") TX_FAILED,
        @SerializedName("signature") SIGNATURE,
        @SerializedName("app_select") APP_SELECT,
        @SerializedName("tipping") TIPPING,
        @SerializedName("adyen_payment") ADYEN_PAYMENT,
        @SerializedName("stone_payment") STONE_PAYMENT
    }

    String mRef;
    Type mType;
    String mTitle;
    boolean mSkippable;
    Map<String, Object> mSuppInfo;
    List<ButtonData> mButtons;
    List<Section> mSections;

    public String getRef() {
        return mRef;
    }

    public Type getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    /** A success screen that the caller may ask to skip (SumUpPayment.skipSuccessScreen). */
    public boolean isSkippable() {
        return mSkippable;
    }

    public Map<String, Object> getSuppInfo() {
        // Never null: an absent supp_info answers an empty map that cannot be modified.
        return mSuppInfo == null ? Collections.<String, Object>emptyMap() : mSuppInfo;
    }

    /** The entry under key when it is of that type, else null. */
    public <T> T getSuppInfo(String key, Class<T> type) {
        Object value = getSuppInfo().get(key);
        // A missing key and a value of another type both answer null; for example, asking for a
        // String where a number is stored gives null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public List<ButtonData> getButtons() {
        return mButtons == null ? Collections.<ButtonData>emptyList() : mButtons;
    }

    public ButtonData getButton(String ref) {
        for (ButtonData button : getButtons()) {
            // ref is dereferenced, so it must not be null; the first button with that ref is
            // answered.
            if (ref.equals(button.getRef())) {
                return button;
            }
        }
        return null;
    }

    public Section getSection(String ref) {
        // Sections have no getter that answers an empty list, so the null check is done here; as
        // with getButton, ref must not be null.
        if (mSections != null) {
            for (Section section : mSections) {
                if (ref.equals(section.getRef())) {
                    return section;
                }
            }
        }
        return null;
    }
}
