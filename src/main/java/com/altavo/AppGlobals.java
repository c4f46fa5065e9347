/*
 * Forwards global state and helpers to Constants under other names, so callers can use either
 * class without keeping two copies of the login, storage, pause and printer logic. Most members
 * are one-line calls into Constants. A few fields hold their own references and are set from
 * outside. The view helpers need appContext to be set before they run. fillShiftSummary can be
 * called again on the same box: it swaps out its earlier summary row instead of stacking a new
 * one.
 */
package com.altavo;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.pires.obd.commands.ObdCommand;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The global state under the names that Shift, FetchGPS and MyFirebaseInstanceIDService use; it is
 * the same state as {@link Constants} holds, so each member hands on to Constants (fields are set
 * by the main activity together with their Constants twins).
 */
public class AppGlobals {

    static AltaVoActivity activity;
    static AltaVoActivity mainActivity;
    /**
     * shareEmailAddresses, buildShiftLayout and fillShiftSummary read appContext, so it must be
     * set before any of them is called.
     */
    static Context context;
    static Context appContext;
    /** Settings fixed by the build (white label); the same map as FareEngine.whiteLabelling. */
    static Map<String, String> fixedSettings = new HashMap<String, String>();
    /**
     * Copies the string held by Constants.MTCHISTORY once, at class load, so a later reassignment
     * of that field is not seen here.
     */
    static String historyFolder = Constants.MTCHISTORY;
    /**
     * The same DecimalFormat object as Constants.taximeterFormatter, so distances use its "0.00"
     * pattern with a '.' decimal point.
     */
    static DecimalFormat distanceFormat = Constants.taximeterFormatter;
    /** Text size (sp) of the shift and history lists. */
    static int textSize = 18;

    static BluetoothSocket obdSocket;
    static ObdCommand speedCommand;
    static ObdCommand pressureCommand;

    // ------------------------------------------------------------------ login state
    static boolean isLoggedIn() { return Constants.isUserLoggedIn(); }
    /** A driver has logged in on this device before (his name is kept after logout). */
    static boolean wasEverLoggedIn() { return !Constants.logedinUser().equals(""); }
    static String loginUserName() { return Constants.logedinUser(); }
    /**
     * Unlike the other login values, which default to "", this one is "0" when no id is stored.
     */
    static String userId() { return Constants.loggedinId(); }
    static String databaseName() { return Constants.logedinDatabase(); }
    static String driverName() { return Constants.logedindriverName(); }
    static CharSequence carName() { return Constants.logedinCarnumber(); }
    /**
     * A profile counts as present when the stored User_Profile text is not empty.
     */
    static boolean hasUserProfile() { return !Constants.retrieveValue("User_Profile").equals(""); }
    static String readStoredValue(String key) { return Constants.retrieveValue(key); }
    static void saveString(String key, String value) { Constants.storedata(key, value); }
    static String extractValue(String key, String json) { return Constants.getJsonValue(key, json); }
    /**
     * Lower-case hexadecimal MD5 of the UTF-8 bytes, always 32 characters, or "" if the digest
     * can't be created.
     */
    static String hashPassword(String pwd) { return Constants.md5passpword(pwd); }
    static String storedPasswordHash() { return Constants.getloginPassword(); }
    static int adjustInputType(int type) { return Constants.loginPasswordType(type); }
    static boolean isPositionSendingEnabled() { return Constants.iPositionrequired(); }
    static String driverPositionUrl() { return Constants.driverpositionURL(); }

    // ------------------------------------------------------------------ build settings
    static boolean isWashington() { return Constants.isWashington(); }
    static boolean isRotationAllowed() { return Constants.allowRotation(); }
    static int defaultIdleMinMeters() { return Constants.getIdleInMeters(); }
    static boolean isDisplayedKey(String key) { return Constants.isDictioToBeShown(key); }
    static boolean isObdEnabled() { return Constants.isOBDupAndRunning(); }

    // ------------------------------------------------------------------ pauses (idle types)
    static Map<String, String> idleTypeNames() { return Constants.getPauseTypes(); }
    /**
     * Gives the same result as idleSegmentColor: orange for "ACP", yellow for every other code.
     */
    static int idleTypeColor(String type) { return Constants.getPauseColor(type); }
    /**
     * A code missing from idleTypeNames comes back unchanged as its own label.
     */
    static String idleSegmentLabel(String type) { return Constants.getPauseByType(type); }
    static int idleSegmentColor(String type) { return Constants.getPauseColor(type); }

    // ------------------------------------------------------------------ files
    static File storageDir() { return Constants.pathSetup(); }
    static String reportFolder() { return Constants.mtchistory(); }
    /**
     * For example "<storageDir>/mtchistory/Log/" with the default folder name; the trailing slash
     * lets callers append a file name directly.
     */
    static String getLogDirectory() { return Constants.pathSetup() + "/" + Constants.mtchistory() + "/Log/"; }
    /**
     * Gives a pattern like "yyyy-MM-dd_HH-mm-ss", which has no colons and so works inside file
     * names.
     */
    static String formatFileDate(Date d) { return Constants.displayDateInHeaderPDF(d); }
    /**
     * 3725000 ms gives "1:02:05", and 125000 ms gives "2:05".
     */
    static String formatDuration(long ms) { return Constants.convertTime(ms); }

    /** Writes a history record (see Constants.createPlistHistory); the flag is kept for the callers. */
    static void saveRecord(HashMap record, File file, boolean overwrite) {
        // When overwrite is false and the file already exists, nothing is written and the existing
        // record stays.
        if (!overwrite && file.exists()) return;
        Constants.createPlistHistory(record, file);
    }

    // ------------------------------------------------------------------ printing, sharing
    static boolean hasThermalPrinter() {
        // True when either printer is usable: the PrinterInstance while its connection flag is
        // set, or the generic Bluetooth socket while connected.
        return (Constants.mPrinterNaepfli != null && GlobalContantsNaepfli.ISCONNECTED)
                || (Constants.mPrinterGenericSocket != null && Constants.mPrinterGenericSocket.isConnected());
    }

    /** Text size (px) of what is printed: a twentieth of the paper's width in dots (30 on 600). */
    static int printTextSize() { return Constants.getBreadcrumb().getReceiptWidth() / 20; }

    /** The addresses offered when a report is shared: the driver's e-mail address. */
    static String[] shareEmailAddresses() {
        String s = PreferenceManager.getDefaultSharedPreferences(appContext).getString("driveremail", "");
        // An empty preference gives an empty array, so no recipient is filled in; otherwise the
        // one stored address is returned.
        return s.equals("") ? new String[0] : new String[]{s};
    }

    // ------------------------------------------------------------------ views
    static TextView createTitleView(String title) { return Constants.getTextView(title); }

    /** The rows of one session (Session.toShow), or an empty box for a record without session. */
    static LinearLayout buildShiftLayout(ShiftRecord record, boolean summaryOnly, boolean skipped) {
        // Falls back to an empty vertical box when the record has no session or toShow returns
        // null, so callers always get a layout.
        LinearLayout l = record.session != null ? record.session.toShow() : null;
        if (l == null) {
            l = new LinearLayout(appContext);
            l.setOrientation(LinearLayout.VERTICAL);
        }
        // A skipped shift is still shown, but dimmed to 60% opacity.
        if (skipped) l.setAlpha(0.6f);
        return l;
    }

    /**
     * Puts (or replaces) the totals of the shift at the top of its box: the durations that Shift
     * adds up over its sessions (trips, idle and cancelled trips; standby), the trips, fare and
     * distance.
     */
    static void fillShiftSummary(LinearLayout box, ShiftRecord total) {
        if (box == null || total == null) return;
        // Looks up the previous summary by its tag and removes it, so repeated calls keep exactly
        // one summary row.
        View old = box.findViewWithTag("SHIFTSUMMARY");
        if (old != null) box.removeView(old);
        TextView tv = new TextView(appContext);
        tv.setTag("SHIFTSUMMARY");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(ContextCompat.getColor(appContext, R.color.colorShiftWhite));
        tv.setBackgroundColor(ContextCompat.getColor(appContext, R.color.darkgreen));
        // standbyTime must hold whole milliseconds as digits; Long.parseLong throws on anything
        // else, including "".
        String s = appContext.getString(R.string.shiftsummary) + "\n"
                + Constants.convertTime(total.totalDuration)
                + "   " + appContext.getString(R.string.standby) + ": " + Constants.convertTime(Long.parseLong(total.standbyTime))
                + "   " + appContext.getString(R.string.trips) + ": " + total.tripCount
                + "   " + appContext.getString(R.string.fare) + ": " + Constants.ccyFormatter.format(total.fareTotal)
                + "   " + appContext.getString(R.string.distance_) + " " + distanceFormat.format(total.totalDistance);
        tv.setText(s);
        // Index 0 puts the summary above the session rows already in the box.
        box.addView(tv, 0);
    }
}
