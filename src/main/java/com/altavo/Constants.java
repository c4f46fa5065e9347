/*
 * A static hub that the rest of the app reaches without passing objects around. Persistent values
 * are in two stores: the private "LOGINDETAILS" preferences, written with storedata and read with
 * retrieveValue, and the default preferences from prefs(). Both are opened through appContext,
 * which needs either context or MyApp to be available. Build switches are read from
 * FareEngine.whiteLabelling through whiteLabel. A missing map or key falls back to each method's
 * default. Web calls, JSON lookups and number parsing all return "", an empty JSON object or
 * array, or the given default instead of throwing, so callers check for empty results rather than
 * catch exceptions.
 */
package com.altavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.control.VinCommand;
import com.here.sdk.routing.RoutingEngine;
import com.here.sdk.search.SearchEngine;
import com.printer.sdk.PrinterInstance;
import com.velneria.timapi.Terminal;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app-wide static hub: the main activity and application context, the shared preferences,
 * the key/value store of the login details ("LOGINDETAILS"), formatters, the server addresses,
 * the OBD, printer and payment-terminal connections, and the feature switches of the build.
 * <p>
 * Server addresses: every company-server request starts with {@link #url()}, which reads the
 * preference {@link #SERVERURL} (default: the string resource {@code server_url}); a run or a
 * test points that preference at its own server.
 */
public class Constants {

    /** Preference (default shared preferences) holding the base URL of the company server. */
    public static final String SERVERURL = "SERVERURL";
    /** Preference (default shared preferences) holding the address of the directions service of the quotes. */
    public static final String DIRECTIONSURL = "DIRECTIONSURL";
    /** Preference (default shared preferences) holding the dispatch server's address before a login gives one. */
    public static final String DISPATCHURL = "DISPATCHURL";

    /**
     * When set, appContext uses its application context; when null, it falls back to
     * MyApp.getContext().
     */
    static Context context;
    /**
     * getTextView builds its view on this activity when set, otherwise on the application context.
     */
    static AltaVoActivity contextMTC;
    static Breadcrumb breadcrumb;
    /**
     * Filled on the first call to prefs() and reused after that.
     */
    static SharedPreferences sharedPrefs;
    static SharedPreferences.Editor sharedPrefsEditor;
    static Session session0;

    /**
     * Mutable initial folder name; AppGlobals copies this value when it is loaded.
     */
    static String MTCHISTORY = "mtchistory";
    static final String DEVICE_SESSION_ID_KEY = "DEVICE_SESSION_ID";
    static final String DRIVER_ONLINE_KEY = CommonUtilities.DRIVER_ONLINE_KEY;
    /** Product ids of the subscriptions sold in the app (see InApp.updateSub). */
    static String[] inapps = {"s1year", "local1yr", "local1month", "s3year", "s99y"};

    static boolean isDebuggable = false;

    /**
     * All the formatters use US symbols, so the decimal point is always '.' whatever the device
     * language; for example, 1234.5 formats as "1234.50".
     */
    static DecimalFormat ccyFormatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat taximeterFormatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat taximeter0Formatter = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat dfGPS = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat latlngFormat = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.US));
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    static SimpleDateFormat sdfNum = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    // positions
    static Location lastknownloc;
    static Location lastknownlocGood;
    static Location firstMovementLocation;
    static ArrayList<LatLng> crumbs4IdleTrip = new ArrayList<LatLng>();
    static double averageFromIdle = 0;
    static int speedFromIdle = 0;
    static double summeters = 0;
    static long triptime = 0;

    // OBD adapter (Bluetooth) and its commands
    static BluetoothSocket OBDsocket;
    static boolean OBD_is_Master = false;
    static Date OBD_not_answering;
    static AlertDialog obd_weilaangasethier;
    static String OBDError = "";
    static String OBDVin = "";
    static SpeedCommand_TGPS OBDspeedCommand;
    static RPMCommand_TGPS rpmCommand;
    static VinCommand OBDVinCommand;
    static DistanceSinceCCCommand OBDdistanceSinceCCCommand;

    // printers, payment terminals, routing engines
    static BluetoothSocket mPrinterGenericSocket;
    static PrinterInstance mPrinterNaepfli;
    static Terminal terminalSIX;
    static SumUpLogin sumupLogin;
    static RoutingEngine routingEngine;
    static SearchEngine searchEngine;

    static UpdateFrequentTask updateDriverStatusTask;

    // ------------------------------------------------------------------ stores

    private static Context appContext() {
        return context != null ? context.getApplicationContext() : MyApp.getContext();
    }

    /**
     * The private "LOGINDETAILS" file is looked up on every call instead of being cached.
     */
    static SharedPreferences loginDetails() {
        return appContext().getSharedPreferences("LOGINDETAILS", Context.MODE_PRIVATE);
    }

    static SharedPreferences prefs() {
        if (sharedPrefs == null) sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext());
        return sharedPrefs;
    }

    /** Stores a value of the login details; read back with {@link #retrieveValue(String)}. */
    static void storedata(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns, but the calling
        // thread waits for the write.
        loginDetails().edit().putString(key, value).commit();
    }

    static void storedata(String key, Object value) {
        // A null value is stored as ""; any other object is stored as its toString, so 5 becomes
        // "5".
        storedata(key, value == null ? "" : value.toString());
    }

    /** A value of the login details, "" when none is stored. */
    static String retrieveValue(String key) {
        try {
            return loginDetails().getString(key, "");
        } catch (ClassCastException e) {
            // A key stored with another type, such as the boolean "logindone", makes getString
            // throw. That value is then returned as text, for example "true".
            return String.valueOf(loginDetails().getAll().get(key));
        }
    }

    static void removeValue(String key) {
        loginDetails().edit().remove(key).commit();
    }

    /** The Breadcrumb used for logs, created on first use. */
    static Breadcrumb getBreadcrumb() {
        // Built with no arguments on first use; later callers share the same instance.
        if (breadcrumb == null) breadcrumb = new Breadcrumb(null, null);
        return breadcrumb;
    }

    /** The folder name of the history files (white-label setting MTCHISTORY, else "mtchistory"). */
    static String mtchistory() {
        return getBreadcrumb().mtchistory();
    }

    /** Base folder of the history, reports and logs written for the user. */
    static File pathSetup() {
        Context c = appContext();
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead. mkdirs makes sure the folder exists before files are written into it.
        File f = c.getExternalFilesDir(null);
        if (f == null) f = c.getFilesDir();
        f.mkdirs();
        return f;
    }

    // ------------------------------------------------------------------ white label

    /** A white-label setting (FareEngine.whiteLabelling), or null when the build has none. */
    static String whiteLabel(String key) {
        // Returns null both when there is no map and when the key is missing, so callers must test
        // for null.
        if (FareEngine.whiteLabelling == null) return null;
        return FareEngine.whiteLabelling.get(key);
    }

    private static boolean whiteLabelYes(String key) {
        // Only an exact, case-sensitive "Y" counts; a missing key, "y" or "N" all give false.
        return "Y".equals(whiteLabel(key));
    }

    private static int whiteLabelInt(String key, int def) {
        try {
            // A missing key passes null, which makes parseInt throw, so the default is used. For
            // example, no IDLEMINMETERS setting gives 500.
            return Integer.parseInt(whiteLabel(key));
        } catch (Exception e) {
            return def;
        }
    }

    static boolean isitWhiteLabelling() {
        return FareEngine.whiteLabelling != null && !FareEngine.whiteLabelling.isEmpty();
    }

    static String getFlavor() { return BuildConfig.FLAVOR; }
    static String getGarage() { String s = whiteLabel("GARAGE"); return s == null ? "" : s; }
    static boolean isSuisse() { return whiteLabelYes("SUISSE"); }
    static boolean isWashington() { return whiteLabelYes("WASHINGTON"); }
    static boolean isDubai() { return whiteLabelYes("DUBAI"); }
    static boolean isFinland() { return whiteLabelYes("FINLAND"); }
    static boolean loginRequired() { return whiteLabelYes("LOGINREQUIRED"); }
    static boolean isLoginScreenForced() { return whiteLabelYes("LOGINFORCED"); }
    static boolean canLoginLocally() { return whiteLabelYes("LOGINLOCALLY"); }
    static boolean canOverridePercentage() { return whiteLabelYes("OVERRIDEPERCENTAGE"); }
    static boolean loginpvinshow() { return whiteLabelYes("LOGINPVIN"); }
    static boolean isOBDMandatory() { return whiteLabelYes("OBDMANDATORY"); }
    /**
     * Needs both the build switch and a non-empty MITAX fare; either one alone gives false.
     */
    static boolean isMITAXupAndRunning() { return whiteLabelYes("MITAX") && !FareEngine.mitaxFare.equals(""); }
    /** Idle trips are recorded when the build fixes it, else when the driver switched it on (Shift). */
    static boolean isIdleTripManagementActivated() {
        String fixed = whiteLabel("IDLETRIPMANAGEMENT");
        // A fixed build value always wins, even "N"; the driver's TRIPMANAGEMENTLOCALLY preference
        // counts only when the build sets nothing.
        return fixed != null ? fixed.equals("Y") : prefs().getBoolean("TRIPMANAGEMENTLOCALLY", false);
    }
    static boolean geofenceAddTollAutomatically() { return whiteLabelYes("TOLLAUTOMATIC"); }
    static boolean dispatchingAutomaticOffline() { return whiteLabelYes("AUTOMATICOFFLINE"); }
    static int getAcceptedDispatchingNoActivityTime() { return whiteLabelInt("NOACTIVITYMINUTES", 0); }
    /**
     * Returns the flag as "Y"/"N" text rather than a boolean.
     */
    static String v3CMandatory() { return whiteLabelYes("V3CMANDATORY") ? "Y" : "N"; }
    static boolean changeStartedColor() { return true; }
    static boolean showCrossOverOnReceipt() { return whiteLabelYes("CROSSOVERONRECEIPT"); }
    /**
     * Default-on switches like this one turn off only for an explicit "N"; a missing setting keeps
     * them on.
     */
    static boolean shouldAreaDescBeShown() { return !"N".equals(whiteLabel("AREADESC")); }
    static boolean shouldExtrasAmountBeshownWhenIncluded() { return !"N".equals(whiteLabel("EXTRASAMOUNTINCLUDED")); }
    static boolean shouldAddShiftToLogoutSession() { return whiteLabelYes("SHIFTINLOGOUT"); }
    static boolean shoulddisplayInstructionsWhiteLabel() { return !isitWhiteLabelling(); }
    static boolean isSlowRelevantAllowed() { return !"N".equals(whiteLabel("SLOWINQUOTES")); }
    static boolean allowRotation() { return !"N".equals(whiteLabel("ROTATION")); }
    static boolean mapHere() { return whiteLabelYes("MAPHERE"); }
    static boolean getShowTripStatus() { return isDispatchActive(); }
    static boolean displayWidget() { return whiteLabelYes("WIDGET") || isDispatchActive(); }
    static boolean isWidgetToShowPermanently() { return whiteLabelYes("WIDGETPERMANENT"); }
    static boolean shouldFusedBeremoved() { return whiteLabelYes("NOFUSED"); }
    static boolean getGPSForce() { return whiteLabelYes("GPSFORCE"); }
    static String getLogo4logintext() { return whiteLabel("LOGO4LOGINTEXT"); }
    static String getCalendarName() { String s = whiteLabel("CALENDARNAME"); return s == null ? "AltaVo" : s; }
    static String getEmailAddress() { String s = whiteLabel("EMAIL"); return s == null ? "feedback@altavo.com" : s; }
    static String avatar_reference() { String s = whiteLabel("AVATAR"); return s == null ? "" : s; }
    static int getPauseMinTime() { return whiteLabelInt("PAUSEMINTIME", 0); }
    static int getPlausiBilityTolerance() { return whiteLabelInt("PLAUSIBILITY", 10); }
    static int getIdleInMeters() { return whiteLabelInt("IDLEMINMETERS", 500); }
    /**
     * Read as an int, so a build value can only give whole units; the default is 2.
     */
    static float getSpeedIgnoreIdle() { return whiteLabelInt("SPEEDIGNOREIDLE", 2); }
    static long getGPSFutureTolerance() { return whiteLabelInt("GPSFUTURETOLERANCE", 5000); }
    static String getDefaultAccuracy() { String s = whiteLabel("GPSACCURACY"); return s == null ? "50" : s; }
    static double getFareAnnouncerIncreaseAmount() { return whiteLabelInt("FAREANNOUNCER", 5); }
    static String getDatePattern() { return "yyyyMMddHHmmss"; }

    /** The accuracy (m) a fix must reach: the driver's setting, never finer than the build's floor. */
    static int getGPSAccuracyMinimum(int accuracy) {
        // With a build floor of 30, a setting of 20 becomes 30 and a setting of 50 stays 50; with
        // no floor, the default 0 leaves the setting unchanged.
        return Math.max(accuracy, whiteLabelInt("GPSACCURACYMIN", 0));
    }

    /** Whether the instructions are shown; with toggle, the stored setting is flipped first. */
    static boolean shoulddisplayInstructions(boolean toggle) {
        boolean show = prefs().getBoolean("SHOWINSTRUCTIONS", true);
        if (toggle) {
            show = !show;
            // The flipped value is saved before it is returned, so the next call without toggle
            // sees the new state.
            prefs().edit().putBoolean("SHOWINSTRUCTIONS", show).commit();
        }
        return show;
    }

    /** Whether a field of a calendar entry (GoogleCalendar) is written to the calendar. */
    static boolean isDictioToBeShown(String key) {
        return !key.equals("path") && !key.equals("userid");
    }

    // --- waiting ("impatience") surcharge while the taxi waits for the passenger

    /** Seconds between two updates of the impatience charge. */
    static int impatienceWaitingTimeUpdate() { return whiteLabelInt("IMPATIENCEUPDATE", 10); }

    /** Per-second impatience charge; the build may fix it, else the tariff's value stays. */
    static double getimpatiencePerSecondAmount(double amount) {
        String s = whiteLabel("IMPATIENCEPERSECOND");
        // With no build value the tariff's amount passes through; an unparsable build value also
        // keeps the tariff's amount.
        if (s == null) return amount;
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return amount;
        }
    }

    /** Seconds of waiting before the impatience charge applies: the driver's setting, else the tariff's wait delay. */
    static double impatienceWaitingThreshold(tarifdata tarif) {
        try {
            String s = prefs().getString("patienceThreshold", "");
            // A non-empty, numeric driver setting wins. A blank or bad value falls through to the
            // tariff, and with no tariff the threshold is 0.
            if (!s.equals("")) return Double.parseDouble(s);
        } catch (Exception e) {
        }
        return tarif == null ? 0 : tarif.area_wait_after;
    }

    /** Seconds of the threshold given free once the charge applies (none by default). */
    static double impatienceWaitingGift(int threshold) {
        // With IMPATIENCEGIFT the whole threshold is returned as free time, for example 60 for a
        // 60-second threshold; without it, 0.
        return whiteLabelYes("IMPATIENCEGIFT") ? threshold : 0;
    }

    /** Calibration of distances (OBD or GPS), stored as CALIBRATIONOBD / CALIBRATIONGPS; 1 = none. */
    static double getCalibrationFactor(boolean obd) {
        String s = retrieveValue(obd ? "CALIBRATIONOBD" : "CALIBRATIONGPS");
        try {
            double d = Double.parseDouble(s);
            // Zero, negative, missing or non-numeric values all give 1, which leaves distances
            // unchanged; for example, "1.05" gives 1.05.
            return d > 0 ? d : 1d;
        } catch (Exception e) {
            return 1d;
        }
    }

    // ------------------------------------------------------------------ login state

    static boolean isUserLoggedIn() { return loginDetails().getBoolean("logindone", false); }
    static boolean isUserinPause() { return loginDetails().getBoolean("logininPause", false); }
    static boolean isUserLoggedInV3C() {
        // The dispatch login needs both the stored V3CDRIVEROK flag and a non-empty User_Profile.
        return loginDetails().getBoolean("V3CDRIVEROK", false) && !retrieveValue("User_Profile").equals("");
    }
    /** Dispatching runs while a driver is logged in at the company and at the dispatch server. */
    static boolean isDispatchActive() { return isUserLoggedIn() && isUserLoggedInV3C(); }
    static boolean iPositionrequired() { return retrieveValue("loginPosition").equals("1"); }
    static String logedinUser() { return retrieveValue("loginusername"); }
    static String loggedinUser() { return logedinUser(); }
    /**
     * Defaults to "0" rather than "", so a parseInt of it succeeds even when no id is stored.
     */
    static String loggedinId() { return loginDetails().getString("loginId", "0"); }
    static String logedinDatabase() { return retrieveValue("logindatabase"); }
    static String logedinCarnumber() { return retrieveValue("loginCarnumber"); }
    static String logedinLicence() { return retrieveValue("logindriverLicence"); }
    static String logedindriverName() { return retrieveValue("logindriverName"); }
    static String logedindriverEmail() { return retrieveValue("logindriverEmail"); }
    static String logedindriverCompanyName() { return retrieveValue("logincompany"); }
    static String getloginPassword() { return retrieveValue("loginpassword"); }
    static String getChassisAtLogin() { return retrieveValue("CHASSISATLOGIN"); }

    /** Ends the dispatch-server session of the driver. */
    static void logOutUser() {
        // Only the dispatch-side session is cleared; "logindone" stays, so isUserLoggedIn can
        // remain true after this.
        loginDetails().edit().putBoolean("V3CDRIVEROK", false).remove("User_Profile")
                .remove("APP_SESSION_ID").remove(DEVICE_SESSION_ID_KEY).commit();
        storedata(DRIVER_ONLINE_KEY, "false");
    }

    static String getUDID() { return prefs().getString("UDIDLOGIN", ""); }

    /** A new device token for the push messages, stored as "vDeviceToken". */
    static void generateDeviceToken() {
        // A random UUID, different on every call, replaces any stored token.
        storedata("vDeviceToken", java.util.UUID.randomUUID().toString());
    }

    static String md5passpword(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff and "%02x" gives exactly two lower-case digits per byte, so a byte
            // of 10 becomes "0a" and the result is always 32 characters.
            for (byte x : b) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The input type of the login password fields. */
    static int loginPasswordType(int type) { return type; }

    /** Hint of the chassis (VIN) field: the build's text, else the given one. */
    static String loginPVINText(String def) {
        String s = whiteLabel("LOGINPVINTEXT");
        return s == null ? def : s;
    }

    static boolean shouldAsk4Odometer() { return whiteLabelYes("ODOMETER"); }

    // --- pauses

    /** Pause types: code -> name, in the order offered to the driver. */
    static Map<String, String> getPauseTypes() {
        // LinkedHashMap keeps insertion order, so "OTH" is offered before "ACP".
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("OTH", appContext().getString(R.string.pauses));
        m.put("ACP", appContext().getString(R.string.standby));
        return m;
    }

    static String getPauseByType(String type) {
        // An unknown code is returned as its own name.
        String s = getPauseTypes().get(type);
        return s == null ? type : s;
    }

    static int getPauseColor(String type) {
        return "ACP".equals(type) ? Color.rgb(255, 140, 0) : Color.YELLOW;
    }

    /** Closes the running pause of the session: its end time joins the pause times. */
    static void setPauseOff(Session session) {
        // The pause flag is cleared even when there is no session.
        loginDetails().edit().putBoolean("logininPause", false).commit();
        if (session == null) return;
        // Adds the current time in milliseconds followed by ";" to the session's pause list.
        session.pauses += new Date().getTime() + ";";
    }

    // --- OBD

    static boolean isOBDupAndRunning() { return OBDsocket != null && OBDsocket.isConnected(); }
    static String getObdVinPref() { return prefs().getString("OBDVIN", ""); }

    static String setObdVinPref(String vin) {
        // A null VIN is stored and returned as "".
        if (vin == null) vin = "";
        prefs().edit().putString("OBDVIN", vin).commit();
        return vin;
    }

    /** The chassis number (VIN) of the car, "?" when unknown. */
    static String getChassis() {
        String s = getObdVinPref();
        return s.equals("") ? "?" : s;
    }

    /** A VIN has 17 characters. */
    static boolean isOBDFormatOk(String vin) { return vin != null && vin.trim().length() == 17; }

    /** The VIN as read from the adapter (hex bytes or text), as letters and digits. */
    static String obdVinReadableForm(String raw) {
        if (raw == null) return "";
        // Spaces and colons are removed first, so "41 42" and "41:42" are read as "4142".
        String s = raw.replaceAll("[\\s:]", "");
        // Only a hex string long enough for a VIN (at least 34 digits, two per character) is
        // decoded pair by pair, and characters that are not letters or digits are dropped. Shorter
        // input is taken as plain text.
        if (s.matches("[0-9A-Fa-f]+") && s.length() >= 34) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i + 1 < s.length(); i += 2) {
                int c = Integer.parseInt(s.substring(i, i + 2), 16);
                if (Character.isLetterOrDigit(c)) sb.append((char) c);
            }
            s = sb.toString();
        }
        // Longer results keep only their last 17 characters; for example, 20 characters lose the
        // first 3.
        return s.length() > 17 ? s.substring(s.length() - 17) : s;
    }

    /** Remembers the plate of the car with this chassis number. */
    static void setCarPlateFromChassis(String chassis, String plate) {
        // Stored under "CARPLATE_" followed by the chassis number, one entry per car.
        storedata("CARPLATE_" + chassis, plate);
    }

    static void closeSocket(BluetoothSocket socket) {
        try {
            // Errors while closing are ignored, and a null socket is skipped.
            if (socket != null) socket.close();
        } catch (Exception e) {
        }
    }

    // ------------------------------------------------------------------ servers

    /** Base URL of the company server (preference SERVERURL, default resource server_url), ending with "/". */
    static String url() {
        String s = prefs().getString(SERVERURL, "");
        if (s.equals("")) s = appContext().getString(R.string.server_url);
        // A trailing "/" is added when missing, so callers can append a script name directly, as
        // driverpositionURL does.
        return s.endsWith("/") ? s : s + "/";
    }

    /** Address of the directions service that the quotes ask for a route (preference DIRECTIONSURL, default Google's). */
    static String directionsURL() {
        return prefs().getString(DIRECTIONSURL, "https://maps.google.com/maps/api/directions/json");
    }

    /** The dispatch server's address until a login gives one (preference DISPATCHURL, default the fixed one). */
    static String dispatchURL() {
        return prefs().getString(DISPATCHURL, "https://dispatch.example");
    }

    static String loginURL() { return "login"; }
    static String logoutURL() { return "logout"; }
    static String driverpositionURL() { return url() + "driverpositionA41.php"; }

    /** Value of the MAKEITSAFE header that the company server expects with each request. */
    static String MAKEITSAFE() {
        // An MD5 of the device UDID followed by the app version code; with no UDID stored, only
        // the version code is hashed.
        return md5passpword(getUDID() + BuildConfig.VERSION_CODE);
    }

    /** HTTP GET of a web-service URL; the reply body, or "" when the call failed. */
    static String webservices(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestProperty("MAKEITSAFE", MAKEITSAFE());
            // For status 400 and above the error stream is read, so an error body is returned like
            // a normal reply.
            InputStream is = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            return convertStreamToString(new BufferedInputStream(is));
        } catch (Exception e) {
            // Timeouts, bad URLs and I/O errors all give "", the same result as an empty reply.
            return "";
        }
    }

    /**
     * The URL with each character that a URL can't hold as it is (spaces, "<", ">", "#", quotes,
     * non-ASCII, a "%" that starts no escape) percent-encoded; what is encoded already stays.
     */
    static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] b = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            // A "%" counts as an existing escape only when two hex digits follow it.
            boolean escape = c == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0;
            // Printable ASCII outside the listed characters is copied unchanged; everything else
            // becomes %XX of its UTF-8 bytes. For example, "a b" becomes "a%20b", "100%" becomes
            // "100%25", and "%2F" stays as it is.
            if (c > 0x20 && c < 0x7f && "\"<>#\\^`{|}".indexOf(c) < 0 && (c != '%' || escape)) sb.append((char) c);
            else sb.append(String.format("%%%02X", c));
        }
        return sb.toString();
    }

    /** Reports to the company server in the background (see {@link ReportHome}). */
    static void feedback(final String params, final String type) {
        // Each call starts its own thread, and ReportHome does its work in its constructor, using
        // the shared context.
        new Thread(new Runnable() {
            public void run() {
                new ReportHome(params, type, context);
            }
        }).start();
    }

    /** Uploads the latest log file under this name (no message to the user). */
    static void doUploadFile(String name) {
        new SendEmail(1, name, false).getIntent();
    }

    static String convertStreamToString(BufferedInputStream in) {
        // A null stream gives ""; the stream is read in 1024-character chunks as UTF-8 and closed
        // when finished.
        if (in == null) return "";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            char[] buf = new char[1024];
            int n;
            while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
            r.close();
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // --- dispatch server (JSON replies)

    static String getJsonValue(String key, String json) {
        try {
            Object o = new JSONObject(json).opt(key);
            // A missing key and a JSON null both give "", as does input that is not a JSON object;
            // numbers come back as text, for example 5 as "5".
            return o == null || o == JSONObject.NULL ? "" : o.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String getJsonValueStr(String key, JSONObject obj) {
        if (obj == null) return "";
        Object o = obj.opt(key);
        return o == null || o == JSONObject.NULL ? "" : o.toString();
    }

    /**
     * Never returns null: bad input gives an empty JSONObject, so callers can chain opt calls
     * without checks.
     */
    static JSONObject getJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static JSONObject getJsonObject(String key, JSONObject obj) {
        JSONObject o = obj == null ? null : obj.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    static JSONObject getJsonObject(JSONArray arr, int i) {
        JSONObject o = arr == null ? null : arr.optJSONObject(i);
        return o == null ? new JSONObject() : o;
    }

    /**
     * A missing key, a value that isn't an array, or bad JSON all give an empty array.
     */
    static JSONArray getJsonArray(String key, String json) {
        try {
            JSONArray a = new JSONObject(json).optJSONArray(key);
            return a == null ? new JSONArray() : a;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Whether the flag under key in a dispatch-server reply is set ("1" or "true"). */
    static boolean checkDataAvail(String key, String json) {
        String v = getJsonValue(key, json);
        // "1" and "true" in any case count as set; "0", "" and anything else do not.
        return v.equals("1") || v.equalsIgnoreCase("true");
    }

    /** A label sent by the dispatch server (stored language labels), else the given text. */
    static String retrieveLangLBl(String orig, String label) {
        // The stored labels are a JSON object keyed by label name; a missing label or an
        // unparsable store returns orig.
        String s = getJsonValue(label, retrieveValue(CommonUtilities.languageLabelsKey));
        return s.equals("") ? orig : s;
    }

    static String getDriverId(String profile) { return getJsonValue("iDriverId", profile); }

    static String getMemberId(String profile) {
        // A null profile means the stored User_Profile is used.
        return getDriverId(profile == null ? retrieveValue("User_Profile") : profile);
    }

    /** The session parameters sent with every dispatch-server request. */
    static String generalStuffForV3C(String profile) {
        // Every dispatch request carries the stored APP_SESSION_ID, the profile's iDriverId and
        // the user type "Driver"; missing values are sent empty.
        return "&tSessionId=" + retrieveValue("APP_SESSION_ID") + "&GeneralMemberId=" + getDriverId(profile)
                + "&GeneralUserType=" + CommonUtilities.app_type;
    }

    /** Starts the no-activity period of the dispatching (SendPosition asks the driver after it). */
    static void noActivityAlertStart() {
        // The current time in milliseconds, stored as text.
        storedata("LASTACTIONTIME", "" + new Date().getTime());
    }

    // ------------------------------------------------------------------ formats

    static DecimalFormat getTaximeterFormatter() { return taximeterFormatter; }

    /** Milliseconds as h:mm:ss (m:ss under one hour). */
    static String convertTime(long ms) {
        // Leftover milliseconds are dropped, and hours are not wrapped: 90000000 ms gives
        // "25:00:00".
        long s = ms / 1000;
        long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, sec);
        return String.format(Locale.US, "%d:%02d", m, sec);
    }

    static String convertTime(int ms) { return convertTime((long) ms); }

    static String displayDateInHeaderPDF(Date d) {
        // Dashes and an underscore instead of spaces and colons keep the result usable in file
        // names.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(d);
    }

    /** The value parsed from s, or def when s is not a number. */
    static double parseDoubleValue(double def, String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }

    static int parseIntegerValue(int def, String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** Hex digits as bits, 4 per digit ("F" -> "1111"). */
    static String converthex2bin(String hex) {
        StringBuilder sb = new StringBuilder();
        for (char c : hex.toCharArray()) {
            String b = Integer.toBinaryString(Character.digit(c, 16));
            // Pads each digit to four bits, so "A" gives "1010" and "1" gives "0001".
            sb.append("0000".substring(b.length())).append(b);
        }
        return sb.toString();
    }

    /** Bits as hex digits, 4 per digit ("1111" -> "F"). */
    static String convertbin2hex(String bin) {
        StringBuilder sb = new StringBuilder();
        // Trailing bits that don't fill a group of four are dropped: "101101" gives "B".
        for (int i = 0; i + 4 <= bin.length(); i += 4)
            sb.append(Integer.toHexString(Integer.parseInt(bin.substring(i, i + 4), 2)).toUpperCase(Locale.US));
        return sb.toString();
    }

    /**
     * Whether a time lies in a timetable of 7 days x 48 half hours (one bit each, the week
     * starting on Sunday): day is Calendar.DAY_OF_WEEK when dayFromCalendar (Sunday = 1), else
     * 0 = Sunday; hhmm is the time as hours*100+minutes. An empty timetable means always.
     */
    static boolean withintimeOwn(String bin, boolean dayFromCalendar, int day, int hhmm) {
        if (bin == null || bin.equals("")) return true;
        int d = dayFromCalendar ? day - 1 : day;
        // 48 slots per day, two per hour, with the second slot from minute 30. For example, Monday
        // at 13:45 with dayFromCalendar gives d = 1 and idx = 48 + 26 + 1 = 75.
        int idx = d * 48 + (hhmm / 100) * 2 + ((hhmm % 100) >= 30 ? 1 : 0);
        // An index outside the timetable string counts as not within.
        return idx >= 0 && idx < bin.length() && bin.charAt(idx) == '1';
    }

    static StringBuilder getFormattedAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        // Address lines are joined with ", "; an address with no lines gives an empty builder,
        // because the maximum index is then -1.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(address.getAddressLine(i));
        }
        return sb;
    }

    /** Writes a history record: root element altaVo, one element per entry (read by Shift). */
    static void createPlistHistory(Map map, File file) {
        try {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<altaVo>\n");
            for (Object k : map.keySet()) {
                Object v = map.get(k);
                // Map keys become element names exactly as they are, and only &, < and > are
                // escaped in the values.
                sb.append("<").append(k).append(">").append(escapeXml(v == null ? "" : v.toString()))
                        .append("</").append(k).append(">\n");
            }
            sb.append("</altaVo>\n");
            OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            w.write(sb.toString());
            w.close();
        } catch (Exception e) {
            // Any failure is only logged, so the caller can't tell whether the file was written.
            Breadcrumb.leaveBreadcrumb("E=createPlistHistory->" + e.getMessage());
        }
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ UI helpers

    static Locale setLocale() {
        return Locale.getDefault();
    }

    /** Applies the language chosen at the dispatch server (LANGUAGE_CODE) to the app's resources. */
    static void setAppLocal(Context co) {
        String code = retrieveValue(CommonUtilities.LANGUAGE_CODE_KEY);
        // Without a stored language code or a context, the current resource language is kept.
        if (co == null || code.equals("")) return;
        Resources res = co.getResources();
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.setLocale(new Locale(code));
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    /**
     * Only a stored value of "rtl", in any case, turns on right-to-left mode.
     */
    static boolean isRTLmode() { return retrieveValue(CommonUtilities.LANGUAGE_IS_RTL_KEY).equalsIgnoreCase("rtl"); }

    static void forceRTLIfSupported(Dialog dialog) {
        if (dialog.getWindow() != null) dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    static void forceRTLIfSupported(AlertDialog dialog) {
        forceRTLIfSupported((Dialog) dialog);
    }

    static void forceLTRIfSupported(Dialog dialog) {
        if (dialog.getWindow() != null) dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    static void hideKeyboard(Context co) {
        try {
            // A context that is not an Activity makes the cast throw, which is caught, so the call
            // then does nothing.
            Activity a = (Activity) co;
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = a.getCurrentFocus();
            if (v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /** A styled title for dialogs. */
    static TextView getTextView(String title) {
        Context co = contextMTC != null ? contextMTC : appContext();
        TextView tv = new TextView(co);
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(10, 20, 10, 20);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(appContext().getColor(R.color.appThemeColor_1));
        return tv;
    }

    static void setAlertButtonColors(AlertDialog dialog) {
        getBreadcrumb().setAlertButtonColors(dialog);
    }

    /** A message dialog, shown on the UI thread of the given activity. */
    static void showGeneralMessage(final String title, final CharSequence message, final Context co) {
        // Without an Activity there is no UI thread to post to, so nothing is shown.
        if (!(co instanceof Activity)) return;
        final Activity a = (Activity) co;
        a.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(a).setMessage(message)
                        .setPositiveButton(a.getString(R.string.ok), null);
                // An empty title leaves the dialog without a title bar.
                if (!title.equals("")) b.setCustomTitle(getTextView(title));
                b.show();
            }
        });
    }

    /** Tells the user that the server could not be reached. */
    static void showError(Login login) {
        showGeneralMessage("", login.getString(R.string.connection_to_server_failed), login);
    }

    static void showMessage(final MTextView anchor, final String message) {
        Toast.makeText(anchor.getContext(), message, Toast.LENGTH_LONG).show();
    }

    /** Whether this app may draw the floating fare widget over other apps. */
    static boolean canDrawOverlayViews(Context co) {
        // A null context gives false; otherwise the system overlay permission decides.
        return co != null && Settings.canDrawOverlays(co);
    }
}
