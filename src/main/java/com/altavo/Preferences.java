/*
 * Builds the app's settings screen from one preference XML, then strips entries out of
 * "first_category" according to variant flags, login state, tariff fields and dispatch state read
 * from Constants and FareEngine. onCreate keeps one of three card-payment list preferences, fills
 * it with the choices supplied by the main activity, and stores its key in payment_group. Clicking
 * the payment settings entry, or returning from either SumUp screen, calls check4SIXterminal,
 * which reads the saved choice under that key and opens a matching dialog. Some of those dialogs
 * write extra keys to the default shared preferences. A change to any key starting with
 * "paymentbycc" restarts the activity so the pruning runs again with the new choice.
 */
package com.altavo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;

import java.util.Arrays;

/**
 * Acts as its own shared-preference listener from onCreate until onDestroy; the click-listener
 * interface is met by the always-true onPreferenceClick below.
 */
public class Preferences extends PreferenceActivity implements OnPreferenceClickListener, OnSharedPreferenceChangeListener {

    /**
     * Request codes passed to the SumUp screens and matched in onActivityResult: this one is for
     * the settings screen, REQUEST_CODE_LOGIN for the login screen.
     */
    private static final int REQUEST_CODE_SETTINGS = 4;
    private static final int REQUEST_CODE_LOGIN = 1;

    /**
     * Set to this activity in onCreate and used as the Context for string lookups, EditText
     * creation and dialog builders; being static, it refers to the most recently created instance.
     */
    static Context co;
    /**
     * Filled from Constants.contextMTC in onCreate; onCreate then declares a local of the same
     * name, so its own calls go through the local.
     */
    AltaVoActivity mtc = null;
    /**
     * Created lazily by leaveBreadcrumb the first time a breadcrumb is left.
     */
    Breadcrumb breadcrumb = null;

    /**
     * Default shared preferences, assigned in onCreate; check4SIXterminal and its dialog buttons
     * read and write through it, and onDestroy unregisters the listener through it.
     */
    static SharedPreferences sharedPrefs;

    /**
     * Key of the single card-payment list left on screen; onCreate resets it to null and then sets
     * it in whichever of its three payment branches runs, and check4SIXterminal does nothing while
     * it is null.
     */
    String payment_group = null;

    private static final int REQUEST_CODE_PAYMENT = 2; // The request code

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        co = this;
        mtc = Constants.contextMTC;
        // Fetched before any dialog can open, because the input dialogs in check4SIXterminal call
        // showSoftInput on this static field.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Orientation follows the sensor only when rotation is allowed and FareEngine reports
        // stopped; every other combination locks the screen.
        if (!Constants.allowRotation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (FareEngine.stopped) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the lists are filled, so values that setValueIndex writes further down
        // can already reach onSharedPreferenceChanged.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // Inflates every entry first; all later steps only remove entries from "first_category",
        // so each removed key must sit directly in that category.
        addPreferencesFromResource(R.xml.preferences);

        final AltaVoActivity mtc = Constants.contextMTC;
        PreferenceCategory mCategory = (PreferenceCategory) findPreference("first_category");

        EditTextPreference backseatPreference = (EditTextPreference) findPreference("backseat");
        // The backseat entry is removed in every configuration.
        mCategory.removePreference(backseatPreference);
        if (mtc.isSetWLPrintBloodyreceipt()) {
            CheckBoxPreference printReceiptPreference = (CheckBoxPreference) findPreference("printreceipt");
            mCategory.removePreference(printReceiptPreference);
        }

        Preference psPref = findPreference("payment_settings");
        // Returning false leaves the preference's normal click handling in place, while
        // check4SIXterminal opens the dialog for the currently saved terminal without restarting
        // afterwards.
        psPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                check4SIXterminal(payment_group, false);
                return false;
            }
        });
        // Exactly one of the three branches below sets this: white labelling outside the Suisse
        // variant, the Suisse variant, or neither.
        payment_group = null;
        boolean isWalabell = Constants.isitWhiteLabelling();
        // White-label branch: keeps only the core payment list and hides GPS tolerance, patience
        // threshold, the payment and reload checkboxes, the trip reports, tipping and both URLs.
        if (isWalabell && !Constants.isSuisse()) {
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_dfhv"));
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_suisse"));
            payment_group = "paymentbycc_core";
            ListPreference listPreference = (ListPreference) findPreference("paymentbycc_core");
            String lPValue = listPreference.getValue();
            // Entries and entry values get the same array, so the stored value is also the label
            // shown to the user.
            CharSequence[] entries_core = mtc.setArray4PaymentPreferences();
            int index = 0;
            if (lPValue != null) {
                // indexOf matches the saved string against the current choices; a value that is no
                // longer offered gives -1.
                index = Arrays.asList(entries_core).indexOf(lPValue);
            }
            // Example: a saved value missing from a three-item list gives index -1, which becomes
            // 0, so entry 0 is selected and shown as the summary.
            if (index < 0) {
                index = 0;
                lPValue = (String) entries_core[index];
            }
            listPreference.setEntries(entries_core);
            listPreference.setEntryValues(entries_core);
            // setValueIndex also stores the selected entry as the preference value when it differs
            // from the saved one, and that write goes through the listener registered above.
            listPreference.setValueIndex(index);
            listPreference.setSummary(lPValue);

            Constants.isUserLoggedIn();
            //And remove some group preferences
            ListPreference selectGPStol = (ListPreference) findPreference("gpstolerance");
            mCategory.removePreference(selectGPStol);
            EditTextPreference pTpreference = (EditTextPreference) findPreference("patienceThreshold");
            mCategory.removePreference(pTpreference);
            CheckBoxPreference alwaysreloadPreference;
            alwaysreloadPreference = (CheckBoxPreference) findPreference("payment");
            mCategory.removePreference(alwaysreloadPreference);
            alwaysreloadPreference = (CheckBoxPreference) findPreference("alwaysreload");
            mCategory.removePreference(alwaysreloadPreference);
            alwaysreloadPreference = (CheckBoxPreference) findPreference("maptype");

            CheckBoxPreference reporttripstartedPreference;
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripstarted");
            mCategory.removePreference(reporttripstartedPreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripended");
            mCategory.removePreference(reporttripstartedPreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reportscreenshot");
            mCategory.removePreference(reporttripstartedPreference);

            ListPreference ppreference = (ListPreference) findPreference("tipping_new");
            mCategory.removePreference(ppreference);
            EditTextPreference tpreference = (EditTextPreference) findPreference("urlgo");
            mCategory.removePreference(tpreference);
            tpreference = (EditTextPreference) findPreference("urleot");
            mCategory.removePreference(tpreference);
            isWalabell = true;
        }
        // Runs whenever the Suisse variant is on, with or without white labelling, and keeps only
        // the Suisse payment list.
        if (Constants.isSuisse()) {
            CheckBoxPreference payment = (CheckBoxPreference) findPreference("payment");
            mCategory.removePreference(payment);
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_core"));
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_dfhv"));
            payment_group = "paymentbycc_suisse";
            ListPreference listPreference = (ListPreference) findPreference("paymentbycc_suisse");
            String lPValue = listPreference.getValue();
            CharSequence[] entries_Suisse = mtc.setArray4PaymentPreferences();
            // The Suisse list defaults to the second entry, so the array returned by
            // setArray4PaymentPreferences needs at least two items here.
            int index = 1;
            if (lPValue != null) {
                index = Arrays.asList(entries_Suisse).indexOf(lPValue);
            }
            // Example: a saved value absent from the list gives -1, which becomes index 1, and
            // entry 1 becomes both the selection and the summary.
            if (index < 0) {
                index = 1;
                lPValue = (String) entries_Suisse[index];
            }
            listPreference.setEntries(entries_Suisse);
            listPreference.setEntryValues(entries_Suisse);
            listPreference.setValueIndex(index);
            listPreference.setSummary(lPValue);

            ListPreference selectGPStol = (ListPreference) findPreference("gpstolerance");
            EditTextPreference pTpreference = (EditTextPreference) findPreference("patienceThreshold");
            mCategory.removePreference(pTpreference);
            CheckBoxPreference alwaysreloadPreference = (CheckBoxPreference) findPreference("alwaysreload");
            mCategory.removePreference(alwaysreloadPreference);

            CheckBoxPreference reporttripstartedPreference;
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripstarted");
            mCategory.removePreference(reporttripstartedPreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripended");
            mCategory.removePreference(reporttripstartedPreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reportscreenshot");
            mCategory.removePreference(reporttripstartedPreference);

            ListPreference ppreference = (ListPreference) findPreference("tipping_new");
            mCategory.removePreference(ppreference);
            EditTextPreference tpreference = (EditTextPreference) findPreference("urlgo");
            mCategory.removePreference(tpreference);
            tpreference = (EditTextPreference) findPreference("urleot");
            mCategory.removePreference(tpreference);
            // Receipt width is hidden only in the Suisse branch.
            EditTextPreference receiptWidthPreference = (EditTextPreference) findPreference("receiptWidth");
            mCategory.removePreference(receiptWidthPreference);
            // Forcing the flag on makes the plain branch below skip, even when white labelling
            // itself is off.
            isWalabell = true;
        }

        // Plain build: keeps the core payment list and then hides further entries based on login
        // and the tariff.
        if (!isWalabell) {
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_dfhv"));
            mCategory.removePreference((ListPreference) findPreference("paymentbycc_suisse"));
            payment_group = "paymentbycc_core";
            ListPreference listPreference = (ListPreference) findPreference("paymentbycc_core");
            String lPValue = listPreference.getValue();
            CharSequence[] entries_core = mtc.setArray4PaymentPreferences();
            int index = 0;
            if (lPValue != null) {
                index = Arrays.asList(entries_core).indexOf(lPValue);
            }
            // The same fallback as the white-label branch: an unknown saved value selects and
            // shows entry 0.
            if (index < 0) {
                index = 0;
                lPValue = (String) entries_core[index];
            }
            listPreference.setEntries(entries_core);
            listPreference.setEntryValues(entries_core);
            listPreference.setValueIndex(index);
            listPreference.setSummary(lPValue);

            CheckBoxPreference reporttripstartedPreference;
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripstarted");
            mCategory.removePreference(reporttripstartedPreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reporttripended");
            mCategory.removePreference(reporttripstartedPreference);

            EditTextPreference tpreference = (EditTextPreference) findPreference("urlgo");
            mCategory.removePreference(tpreference);
            tpreference = (EditTextPreference) findPreference("urleot");
            mCategory.removePreference(tpreference);
            reporttripstartedPreference = (CheckBoxPreference) findPreference("reportscreenshot");
            mCategory.removePreference(reporttripstartedPreference);

            // Only a logged-in user has tariff and driver data, so the finer pruning happens only
            // inside this check.
            if (Constants.isUserLoggedIn()) {

                CheckBoxPreference alwaysreloadPreference = (CheckBoxPreference) findPreference("alwaysreload");
                mCategory.removePreference(alwaysreloadPreference);

                // The tipping list stays only when the tariff's tipping field is exactly "A"; the
                // payment checkbox follows the same rule on the payment field.
                if (!FareEngine.tarifread.tipping.equals("A")) {
                    ListPreference ppreference = (ListPreference) findPreference("tipping_new");
                    mCategory.removePreference(ppreference);
                }
                if (!FareEngine.tarifread.payment.equals("A")) {
                    CheckBoxPreference ppreference = (CheckBoxPreference) findPreference("payment");
                    mCategory.removePreference(ppreference);
                }
// remove screenshot
                if (!FareEngine.tarifread.screenshot.equals("")) {
                    // reportscreenshot was removed just above, so findPreference returns null here
                    // and the null check skips a second removal.
                    reporttripstartedPreference = (CheckBoxPreference) findPreference("reportscreenshot");
                    if (reporttripstartedPreference != null) {
                        mCategory.removePreference(reporttripstartedPreference);
                    }
                }
                EditTextPreference pTpreference;

                // Each identity field is hidden once the login supplies a non-empty value for it;
                // the company telephone is checked against the tariff instead of the login.
                if (!Constants.logedindriverCompanyName().equals("")) {
                    pTpreference = (EditTextPreference) findPreference("taxicompanyname");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
                if (!FareEngine.tarifread.taxicompanytel.equals("")) {
                    pTpreference = (EditTextPreference) findPreference("taxicompanytel");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
                if (!Constants.logedindriverName().equals("")) {
                    pTpreference = (EditTextPreference) findPreference("drivername");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
                if (!Constants.logedinLicence().equals("")) {
                    pTpreference = (EditTextPreference) findPreference("licence");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
                if (!Constants.logedinCarnumber().equals("")) {
                    pTpreference = (EditTextPreference) findPreference("carnumber");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
                if (!Constants.logedindriverEmail().equals("")) {
                    pTpreference = (EditTextPreference) findPreference("driveremail");
                    if (pTpreference != null) {
                        mCategory.removePreference(pTpreference);
                    }
                }
            }
        }
        // With dispatch active, all six identity fields are hidden; the null checks cover fields
        // that the login checks above already removed.
        if (Constants.isDispatchActive()) {
            //remove ALL entries
            EditTextPreference pTpreference;
            pTpreference = (EditTextPreference) findPreference("taxicompanyname");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
            pTpreference = (EditTextPreference) findPreference("taxicompanytel");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
            pTpreference = (EditTextPreference) findPreference("drivername");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
            pTpreference = (EditTextPreference) findPreference("licence");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
            pTpreference = (EditTextPreference) findPreference("carnumber");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
            pTpreference = (EditTextPreference) findPreference("driveremail");
            if (pTpreference != null) {
                mCategory.removePreference(pTpreference);
            }
        }

        // Walks the top level and one level into each group, putting the current text of every
        // text entry into its summary; other preference types and deeper nesting are left as they
        // are.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if (pref instanceof PreferenceGroup) {
                PreferenceGroup pGrp = (PreferenceGroup) pref;
                for (int j = 0; j < pGrp.getPreferenceCount(); j++) {
                    Preference sPref = pGrp.getPreference(j);
                    updatePreference(sPref, sPref.getKey());
                }
            } else {
                updatePreference(pref, pref.getKey());
            }
        }

        //Solve bug of summary for ListPreferences
        ListPreference ccpreference;
        // Adds change listeners to the entries that are still present; a removed key gives null,
        // and both helpers return at once on null.
        ccpreference = (ListPreference) findPreference("paymentbycc_dfhv");
        updateSummaryList(ccpreference);
        ccpreference = (ListPreference) findPreference("paymentbycc_core");
        updateSummaryList(ccpreference);
        ccpreference = (ListPreference) findPreference("gpstolerance");
        updateSummaryList(ccpreference);
        //and the Edit preferences
        EditTextPreference uptpreference;
        // The same listener wiring for text entries, so each summary follows the value just typed.
        uptpreference = (EditTextPreference) findPreference("patienceThreshold");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("receiptWidth");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("urlgo");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("urleot");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("emailaddress");
        updateSummaryEdit(uptpreference);

        uptpreference = (EditTextPreference) findPreference("taxicompanyname");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("taxicompanytel");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("drivername");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("licence");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("carnumber");
        updateSummaryEdit(uptpreference);
        uptpreference = (EditTextPreference) findPreference("driveremail");
        updateSummaryEdit(uptpreference);
    }

    /**
     * Returning true reports the click as handled, which stops the default handling for any
     * preference that uses this activity as its click listener.
     */
    @Override
    public boolean onPreferenceClick(Preference arg0) {
        return true;
    }

    static OnPreferenceClickListener listenerBlocked = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

    };

    /**
     * The key argument is not used; only text entries get a summary, set to their stored text, and
     * null input is ignored.
     */
    private void updatePreference(Preference preference, String key) {
        if (preference == null) return;
        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) preference;
            preference.setSummary(editTextPref.getText());
        }
    }

    /**
     * Returning true lets the framework store the new text, and the listener copies that text into
     * the summary right away instead of waiting for the next onCreate.
     */
    private void updateSummaryEdit(final EditTextPreference lPfinal) {
        if (lPfinal == null) return;
        lPfinal.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lPfinal.setSummary((String) newValue);
                return true;
            }
        });
    }

    /**
     * The value is set inside the listener so that getEntry already returns the label of the new
     * choice; without it the summary would show the previous entry, because the framework stores
     * the value only after this returns true.
     */
    private void updateSummaryList(final ListPreference lPfinal) {
        if (lPfinal == null) return;
        lPfinal.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                lPfinal.setValue(newValue.toString());
                preference.setSummary(lPfinal.getEntry());
                return true;
            }
        });
    }

    // Set up a listener whenever a key changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any of the three payment list keys qualifies; restarting rebuilds the screen so the
        // dialogs and pruning use the new terminal choice.
        if (key.startsWith("paymentbycc")) {
            restartActivity();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records that the settings screen went to the background, using the same breadcrumb trail
        // as the rest of the app.
        leaveBreadcrumb("I=backgroundPreferences");
    }

    /*
     * breadcrumb capture
     */
    private void leaveBreadcrumb(String msg) {
        // An instance is built once and kept in the field, but the message itself is passed
        // through the static Breadcrumb.leaveBreadcrumb.
        if (breadcrumb == null) {
            breadcrumb = new Breadcrumb(null, null);
        }
        Breadcrumb.leaveBreadcrumb(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed instance no longer restarts when
        // a payment key changes.
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Finishes this instance and starts the same intent again, so onCreate runs its pruning and
     * list setup from scratch.
     */
    private void restartActivity() {
        finish();
        Intent intent = getIntent();
        startActivity(intent);
    }

    /**
     * Opens the dialog for the terminal saved under payment_group, chosen by the start of the
     * stored string; restart makes the dialog buttons relaunch the screen, and every call shown
     * here passes false. Any exception inside ends the method without a dialog.
     */
    private synchronized void check4SIXterminal(String payment_group, final boolean restart) {
        if (payment_group == null) {
            return;
        }
        try {
            String terminalselected = sharedPrefs.getString(payment_group, "");
            // For this prefix, the message depends on login state: one text for logged-in users
            // and another telling other users the option needs a login.
            if (terminalselected.startsWith("ZETTLE")) {
                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card));
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true).setPositiveButton(co.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (restart) restartActivity();
                    }
                });
                if (Constants.isUserLoggedIn()) {
                    alertDialog.setMessage(getString(R.string.noadditionalccdata));
                } else {
                    alertDialog.setMessage(getString(R.string.cconly4loggedin));
                }
                AlertDialog alertDialogA = alertDialog.create();
                alertDialogA.setCancelable(true);
                alertDialogA.show();
            } else if (terminalselected.startsWith("Paypal / Braintree")) {
                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card));
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true).setMessage(co.getString(R.string.paypalbraintree)).setPositiveButton(co.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (restart) restartActivity();
                    }
                });
                AlertDialog alertDialogA = alertDialog.create();
                alertDialogA.show();
            } else if (terminalselected.startsWith("SUMUP")) {
                final EditText input = new EditText(co);
                input.setHint(getString(R.string.appifliationkey));
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                String text = sharedPrefs.getString("SUMUPAFFILIATIONREFERENCE", "");
                input.setText(text);
                input.setSelection(input.length());
                String message = co.getString(R.string.sumupaffiliationnumber);
                String text4pc = "";
                // If the package lookup throws, text4pc stays empty and the placeholder is removed
                // from the message.
                try {
                    text4pc = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
                } catch (Exception ignored) {
                }
                // replaceAll treats its replacement as a pattern replacement in which $ and
                // backslash are special; a package name contains neither.
                message = message.replaceAll("PLACEHOLDER", text4pc);

                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card));
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true).setMessage(message).setView(input).setPositiveButton(co.getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // Save only stores the reference; unlike the other input dialogs, it never
                        // restarts the screen.
                        editor.putString("SUMUPAFFILIATIONREFERENCE", input.getText().toString());
                        editor.commit();
                    }
                });
                if (SumUpAPI.isLoggedIn()) {
                    alertDialog.setNeutralButton(co.getString(R.string.sumupsettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SumUpAPI.openPaymentSettingsActivity(Preferences.this, REQUEST_CODE_SETTINGS);
                        }
                    });
                } else {
                    alertDialog.setNeutralButton(co.getString(R.string.sumuplogin), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The login is built from the reference saved in preferences when the
                            // button is clicked, so text still in the field that was never saved
                            // is not used.
                            Constants.sumupLogin =
                                    SumUpLogin.builder(sharedPrefs.getString("SUMUPAFFILIATIONREFERENCE", ""))
                                            .build();
                            // The login result comes back through onActivityResult with
                            // REQUEST_CODE_LOGIN.
                            SumUpAPI.openLoginActivity(Preferences.this, Constants.sumupLogin, REQUEST_CODE_LOGIN);
                        }
                    });
                }
                AlertDialog alertDialogA = alertDialog.create();
                alertDialogA.setCancelable(true);
                alertDialogA.show();
            } else if (terminalselected.startsWith("SQUARE")) {
                // A null or empty ID leads to the setup instructions; otherwise the ID is appended
                // to the setup-ok text.
                String squareId = AltaVoActivity.getSquareClientID("SQ;");
                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card));
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true);
                if (squareId == null || squareId.equals("")) {
                    alertDialog.setMessage(co.getString(R.string.squareinstructions));
                } else {
                    alertDialog.setMessage(getString(R.string.squaresetupok) + " " + squareId);
                }
                alertDialog.setPositiveButton(co.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (restart) restartActivity();
                    }
                });
                AlertDialog alertDialogA = alertDialog.create();
                alertDialogA.show();
            } else if (terminalselected.startsWith("WORLDLINE")) {
                final EditText input = new EditText(co);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                String text = sharedPrefs.getString("SIXTERMINALNUMBER", "");
                input.setText(text);
                input.setSelection(input.length());
                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card));
                new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true).setMessage(co.getString(R.string.sixterminalnumber)).setView(input).setPositiveButton(co.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("SIXTERMINALNUMBER", input.getText().toString());
                        editor.commit();
                        if (restart) restartActivity();
                    }
                }).create().show();
            } else if (terminalselected.equals(getString(R.string.deactivated))) {
                final EditText input = new EditText(co);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                String text = sharedPrefs.getString("OUTSIDECREDITCARDFREETEXT", "");
                input.setText(text);
                input.setSelection(input.length());
                TextView yourview4 = Constants.getTextView(co.getString(R.string.credit_card_external));
                new AlertDialog.Builder(this).setCustomTitle(yourview4).setCancelable(true).setMessage(co.getString(R.string.outsidecreditcardfreetext)).setView(input).setPositiveButton(co.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("OUTSIDECREDITCARDFREETEXT", input.getText().toString());
                        editor.commit();
                        if (restart) restartActivity();
                    }
                }).create().show();
            } else {
                // Any other saved value opens no dialog and only restarts when asked to.
                if (restart) restartActivity();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static and set in onCreate; the input dialogs use it to show the soft keyboard.
     */
    static InputMethodManager imm = null;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Both SumUp return paths show a dialog that cannot be cancelled; its OK button calls
        // check4SIXterminal again, so the user returns to the provider dialog. Any exception is
        // dropped without a message.
        try {
            /*
             * Sumup
             */
            if (requestCode == REQUEST_CODE_SETTINGS) {
                String message = "smp-message";

                // Logs the return from the SumUp settings screen to the breadcrumb trail before
                // showing the dialog.
                leaveBreadcrumb("I=SUMUP->" + message);
                TextView yourview3 = Constants.getTextView(getString(R.string.sumupreturns));
                AlertDialog.Builder builder = new AlertDialog.Builder(co);
                builder.setMessage(message).setCancelable(false).setCustomTitle(yourview3).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        check4SIXterminal(payment_group, false);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            if (requestCode == REQUEST_CODE_LOGIN) {
                String message = "?";

                // Without result data the message stays "?"; with data it shows the result code
                // and message extras returned by the SumUp login.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    message = "Result code: " + extras.getInt("smp-result-code");
                    message += "\n" + "Message: " + extras.getString("smp-message");
                }
                TextView yourview3 = Constants.getTextView(getString(R.string.sumupreturns));
                AlertDialog.Builder builder = new AlertDialog.Builder(co);
                builder.setMessage(message).setCancelable(false).setCustomTitle(yourview3).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        check4SIXterminal(payment_group, false);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Item id 0 is consumed here; every other id returns false, so the framework handles it.
        if (itemId == 0) {
            return true;
        }
        return false;
    }

    /**
     * Adds nothing beyond the base onCreate.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }
}
