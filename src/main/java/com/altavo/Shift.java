/*
 * Shows a driver's recorded work in one of two ways: as shift summaries built from stored session
 * records, or as a flat list of trip XML files from the history folder. Rows can be expanded,
 * shared, printed or edited. rebuildShiftList redraws the controls on the UI thread, then starts a
 * background thread that loads sessions or files. That thread hands each row to the UI thread and
 * waits on a semaphore, so rows appear in load order. Clicks expand sessions into trip lines and
 * trips into details; long clicks export a shift to PDF or open an idle editor that writes back to
 * the trip file.
 */
package com.altavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.TextViewCompat;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelionsolutions.altavo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Listens to two preference files: the default preferences and LOGINDETAILS. Only LOGINDETAILS
 * changes (OPENIDLE, DISTFORIDLE) lead to screen updates. All view building happens on the UI
 * thread, even when it is started from a loader thread.
 */
public class Shift extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Default preferences: the show and retain day counts, TRIPMANAGEMENTLOCALLY, IDLEMINMETERS,
     * PASSWORDENTEREDOK and UDIDLOGIN. One editor is kept for the activity's lifetime, and every
     * change is written with a synchronous commit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Taken from AppGlobals.mainActivity. It supplies the rotation flag, the dialog title builder
     * and cutBitmap for receipt printing.
     */
    AltaVoActivity taxiActivity;
    /**
     * Container for every row on the screen. rebuildShiftList empties it and the loader threads
     * refill it through runOnUiThread.
     */
    LinearLayout historyLayout;

    /**
     * Stays null until logEvent creates it. onCreate logs before calling refreshShiftView, so it
     * exists by the time loadShiftTrips, printing or saveShiftPdf use it.
     */
    SessionStore sessionStore=null;

    /**
     * Text view of the open session's live idle line. onSharedPreferenceChanged rewrites it when
     * DISTFORIDLE changes; it is null whenever OPENIDLE was false or the list was reloaded.
     */
    TextView idleLabel=null;

    Context context;
    /**
     * Both day counts are stored as strings and parsed with Integer.parseInt on each rebuild; the
     * defaults are "7" and "365".
     */
    final String showDaysKey="SHOWDAYS";
    final String retainDaysKey="RETAINDAYS";

    /**
     * LOGINDETAILS preferences, read for loginPosition, OPENIDLE, DISTFORIDLE and
     * STANDBYTIMETEMPORARYVALUE.
     */
    SharedPreferences loginPrefs=null;
    /**
     * These three are filled together when an open session (endTime 0) is expanded. The OPENIDLE
     * handler redraws that session only when all three are non-null.
     */
    String openIdleSession=null;
    LinearLayout shiftLayout=null;
    LinearLayout tripLayout=null;
    ShiftRecord idleTrip=null;
    /**
     * Running totals for the shift box currently being filled. addShiftEntry replaces it whenever
     * the shiftId changes.
     */
    ShiftRecord currentTrip=null;
    /**
     * The shift box that new session rows and the refreshed summary go into; it is paired with
     * currentTrip.
     */
    LinearLayout currentShiftLayout=null;


    /**
     * Sentinel value so the first record of each load opens a new shift box. loadShiftTrips resets
     * it before the loop.
     */
    String lastShiftId="X";
    /**
     * True shows shift summaries from the session store; false shows history trip files. It starts
     * out true only for a logged-in user.
     */
    boolean showShiftMode=true;
    /**
     * The tap hint toast appears once per activity instance, on the first shift load.
     */
    boolean firstRun=true;
    /**
     * Day-header tracker for history mode. addHistoryTrip adds a header each time the formatted
     * start date differs from this value; rebuildShiftList clears it.
     */
    String lastDate="";

    /**
     * Order matters here. The listeners are registered first, then logEvent creates sessionStore,
     * and only then does refreshShiftView start a thread that reads sessionStore.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        setContentView(R.layout.shift);

        loginPrefs = getSharedPreferences("LOGINDETAILS", MODE_PRIVATE);
        loginPrefs.registerOnSharedPreferenceChangeListener (this);

        // The text size is copied once, so a change to AppGlobals.textSize shows up only in a new
        // instance.
        textSizeSp = AppGlobals.textSize;


        taxiActivity = AppGlobals.mainActivity;
        // Without the main activity the whole process exits instead of showing this screen.
        if (taxiActivity == null) {
            //main activity is gone
            System.exit(0);
            return;
        }
        showShiftMode = AppGlobals.isLoggedIn();


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Writes the per-instance passwordOk (false at this point) to PASSWORDENTEREDOK, so a
        // password accepted by an earlier instance does not carry over. It also hides the driver
        // panel until login or password.
        savePasswordState();
        prefs.registerOnSharedPreferenceChangeListener (this);


        // The orientation stays locked unless rotation is allowed globally and also enabled on the
        // main activity.
        if (!AppGlobals.isRotationAllowed()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (taxiActivity.rotationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        }

        // Kept so that dialogs and views created inside listeners and runOnUiThread blocks have an
        // activity context.
        context=this;
        logEvent("A=Shift Init");
        historyLayout = (LinearLayout)findViewById(R.id.historydetail);

        // Tapping the header closes the screen.
        TextView header = (TextView)findViewById(R.id.shiftheader);
        header.setTextColor(Color.BLACK);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Parses the "started" and "ended" fields of trip files, which follow the pattern
        // yyyy-MM-dd HH:mm. A value that does not match falls back to epoch time in the callers.
        dateTimeParser = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeFormatter = new SimpleDateFormat("E dd.MMM yyyy hh:mm", Locale.getDefault());

        refreshShiftView();

    }

    /**
     * Rebuilds everything with a start index of -1; this is used after settings, mode or password
     * changes.
     */
    private void refreshShiftView() {
        rebuildShiftList(-1);
    }

    /**
     * Runs on the UI thread. It redraws the day labels, the optional idle controls and the mode
     * button, converts the day counts into cutoff times, and then starts one loader thread.
     * startIndex is only passed through to the row builders.
     */
    private void rebuildShiftList(final int startIndex) {


        TextView showdaysLabel= (TextView)findViewById(R.id.showdays);
        // The label shows the current count, for example "7" by default; tapping it opens
        // editDaysSetting for the show window.
        showdaysLabel.setText(getString(R.string.showDays) + " " + prefs.getString(showDaysKey, "7"));
        showdaysLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDaysSetting(1);
            }
        });
        TextView retaindaysLabel= (TextView)findViewById(R.id.retaindays);
        retaindaysLabel.setText(getString(R.string.retainDays) + " " + prefs.getString(retainDaysKey, "365"));
        retaindaysLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDaysSetting(2);
            }
        });

        // Clearing lastDate makes the first history row emit a day header again, and
        // removeAllViews drops every row of the previous load.
        lastDate = "";
        historyLayout.removeAllViews();


        boolean loggedIn=AppGlobals.isLoggedIn();
        String loginPosition=loginPrefs.getString("loginPosition","0");
        boolean loginDriverPosition=false;
        // loginPosition "1" marks a driver login; the default "0" and any other value hide the
        // idle controls.
        if (loginPosition!=null) {
            loginDriverPosition=loginPosition.equals("1");
        }
        // The idle controls appear only for a logged-in driver, and only when IDLETRIPMANAGEMENT
        // has no entry in AppGlobals.fixedSettings.
        if (loggedIn && loginDriverPosition && AppGlobals.fixedSettings.get("IDLETRIPMANAGEMENT") == null) {
            final boolean tripManagmentLocally = prefs.getBoolean("TRIPMANAGEMENTLOCALLY", false);

            String buttontext = getString(R.string.idleactivate);
            if (tripManagmentLocally) {
                buttontext = getString(R.string.idledeactivate);
            }
            TextView activateidle = new TextView(context);
            // Green means local idle management is on and red means it is off; the text also
            // switches between activate and deactivate.
            if (tripManagmentLocally) {
                activateidle.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
            } else {
                activateidle.setTextColor(Color.RED);
            }
            activateidle.setBackgroundColor(Color.WHITE);
            activateidle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            activateidle.setText(buttontext);

            activateidle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            // A long press flips TRIPMANAGEMENTLOCALLY, commits it and tries to start the position
            // service. The rebuild then redraws the button with its new text and color, and shows
            // or hides the meters button.
            activateidle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean newvalue = !prefs.getBoolean("TRIPMANAGEMENTLOCALLY", false);
                    prefsEditor.putBoolean("TRIPMANAGEMENTLOCALLY", newvalue);
                    prefsEditor.commit();
                    startPositionService();
                    //we switched the mode, now rebuild display
                    refreshShiftView();
                    return true;
                }
            });
            historyLayout.addView(activateidle);

            // The meters setting is offered only while local idle management is on, and only when
            // IDLEMINMETERS is not fixed in AppGlobals.fixedSettings.
            if (tripManagmentLocally && AppGlobals.fixedSettings.get("IDLEMINMETERS") == null) {
                // The label shows the current value in brackets. For example, a stored 250 appears
                // as "(250)", and AppGlobals.defaultIdleMinMeters() is used when nothing is
                // stored.
                final int idleMinMeters = prefs.getInt("IDLEMINMETERS", AppGlobals.defaultIdleMinMeters());
                String metersbuttontext = getString(R.string.idledeactivatemeters);
                metersbuttontext = metersbuttontext + " (" + idleMinMeters + ")";

                TextView idleminmeters = new TextView(context);
                idleminmeters.setTextColor(Color.BLACK);
                idleminmeters.setBackgroundColor(Color.WHITE);
                idleminmeters.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                idleminmeters.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                idleminmeters.setText(metersbuttontext);
                idleminmeters.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { TextView myMsg = AppGlobals.createTitleView(getString(R.string.idlemeters));
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        builder1.setMessage(getString(R.string.idlemeterschange));
                        builder1.setCustomTitle(myMsg);
                        builder1.setCancelable(true);
                        // The numeric field is prefilled with the current meters value and the
                        // cursor is placed at its end.
                        final EditText text=new EditText(AppGlobals.appContext);
                        text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        String str=idleMinMeters + "";
                        text.setText(str);
                        text.setSelection(text.length());
                        builder1.setView(text);
                        builder1.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {        }
                                });
                        builder1.setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String strdate=text.getText().toString();
                                        int value=idleMinMeters;
                                        // Non-numeric or empty input makes parseInt throw; the
                                        // catch then returns without storing anything. A valid
                                        // number such as "300" is stored and the list is rebuilt
                                        // to show "(300)".
                                        try {
                                            value=Integer.parseInt(strdate);
                                            prefsEditor.putInt("IDLEMINMETERS",value);
                                            prefsEditor.commit();
                                            refreshShiftView();
                                        } catch (Exception exdat) {
                                            return;
                                        }
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                    }
                });

                historyLayout.addView(idleminmeters);
            }

        }
        String loginText=null;

        // The mode button is labelled with the current mode when the user is logged in or has
        // entered the password. Otherwise a user who was logged in before gets a password prompt
        // text, and nobody else gets a button.
        if (loggedIn || passwordOk) {
            String shiftviewvalue = getString(R.string.shiftviewmodeshift);
            if (!showShiftMode) {
                shiftviewvalue = getString(R.string.shiftviewmodehist);
            }
            loginText = getString(R.string.shiftviewmode) + ": " + shiftviewvalue;
        } else {
            if (AppGlobals.wasEverLoggedIn()) {
                loginText = getString(R.string.shiftvieweverloggedin);
            }
        }
        if (loginText!=null) {
            // A text view whose text and background share one color, at 0.5sp, draws as a thin
            // separator line above the button.
            TextView empty = new TextView(context);
            //separator line above shift button
            empty.setTag("SHIFT");
            empty.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(50,0,0,0);
            empty.setGravity(Gravity.LEFT);
            empty.setText("");
            historyLayout.addView(empty);


            TextView shiftbutton = new TextView(context);
            shiftbutton.setTextColor(Color.WHITE);
            shiftbutton.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
            shiftbutton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            shiftbutton.setText(loginText);
            // Only the mode label gets the configured text size; the password prompt keeps the
            // default size.
            if (loggedIn || passwordOk) {
                shiftbutton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            }
            shiftbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In shift mode, or with login or password, a click just flips between shift
                    // and history mode. In history mode without either, a password is asked for,
                    // but only from a user who was logged in before.
                    if (showShiftMode || passwordOk || AppGlobals.isLoggedIn()) {
                        //toggle history / shift view
                        showShiftMode = !showShiftMode;
                        refreshShiftView();
                        return;
                    }
                    if (!AppGlobals.wasEverLoggedIn()) {
                        return;
                    }

                    TextView myMsg = AppGlobals.createTitleView(getString(R.string.shiftpwdneeded));
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setMessage(getString(R.string.shiftpwdneededwhy));
                    builder1.setCustomTitle(myMsg);
                    builder1.setCancelable(false);
                    final EditText text=new EditText(AppGlobals.appContext);
                    int inputType= InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                    text.setInputType(AppGlobals.adjustInputType(inputType));
                    builder1.setView(text);
                    builder1.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {        }
                            });
                    builder1.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                // The entered text is hashed and compared with the stored hash. On
                                // a match the mode flips, passwordOk is set and saved, and the
                                // list and driver panel refresh. A mismatch shows a toast, and any
                                // exception is ignored.
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        String strnewpwd=AppGlobals.hashPassword(text.getText().toString());
                                        String strpwd=AppGlobals.storedPasswordHash();

                                        if (strnewpwd.equals(strpwd)) {
                                            showShiftMode=!showShiftMode;
                                            passwordOk=true;
                                            savePasswordState();
                                            refreshShiftView();
                                        } else {
                                            String msg=getString(R.string.passworknotok);
                                            showToast(msg);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
            });
            historyLayout.addView(shiftbutton);

            TextView empty1 = new TextView(context);
            //separator line below shift button
            empty1.setTag("SHIFT");
            empty1.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty1.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty1.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
            empty1.setGravity(Gravity.LEFT);
            empty1.setText("");
            historyLayout.addView(empty1);

        }
        // showFromTime first holds the day count and is then replaced by a timestamp. Because the
        // field is a long, the product is computed in long arithmetic: 7 days gives 7*86,400,000 =
        // 604,800,000 ms before now.
        showFromTime=Integer.parseInt(prefs.getString(showDaysKey, "7"));
        Date now=new Date();
        long millis=now.getTime();
        millis = millis - showFromTime * 24 * 60 * 60 * 1000;
        showFromTime=millis;

        // This is the same conversion for retention. For example, 365 days gives 31,536,000,000 ms
        // before now, a value that needs the long arithmetic the field provides.
        retainFromTime=Integer.parseInt(prefs.getString(retainDaysKey, "365"));
        millis=now.getTime();
        millis = millis - retainFromTime * 24 * 60 * 60 * 1000;
        retainFromTime=millis;

        // Shift mode loads session records on a worker thread and skips the history loop below.
        if (showShiftMode) {
            new Thread(new Runnable()
            {
                public void run()
                {
                    loadShiftTrips(startIndex);
                }
            }).start();
            return;
        }

        // History mode walks the sorted files on a worker thread. Each file is parsed into a map
        // and checked for visibility and age, then handed to addHistoryTrip on the UI thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                File[] historyFiles = listHistoryFiles();
                if (historyFiles==null) {
                    return;
                }

                // The limit is checked against the file index, which also counts files that were
                // skipped. The notice appears after the row at index 500 or higher has been added.
                int maxhits = 500;
                for (int i = 0; i < historyFiles.length; i++) {
                    File file = historyFiles[i];

                    if (file.getName().startsWith("history") || file.getName().startsWith("Hist_")) {
                        try {
                            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                            XmlPullParser parser = pullParserFactory.newPullParser();

                            InputStream is= new FileInputStream(file);
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(is, null);
                            // Each trip file is a flat XML document; parseTripXml turns its
                            // elements into name/value pairs.
                            final HashMap<String, String> recordMap = parseTripXml(parser);
                            boolean canShow=false;
                            boolean loggedin=AppGlobals.isLoggedIn();

                            // canShow is true when a user is logged in or the password was
                            // accepted. Records of a user then show only for the matching user;
                            // records without a user show only when canShow is false.
                            if (loggedin || passwordOk) {
                                canShow=true;
                            }
                            String retrievedUid = recordMap.get("userid");
                            if (retrievedUid==null || retrievedUid.equals("")) {
                                String retrievedName = recordMap.get("userloggedin");
                                if (retrievedName == null || retrievedName.equals("")) {
                                    //records without a user are only shown when nobody is logged in
                                    if (canShow) continue;
                                } else {
                                    if (!canShow) continue;
                                    String loginName = AppGlobals.loginUserName();
                                    if (!retrievedName.equals(loginName)) continue;
                                }
                            } else {
                                if (!canShow) continue; //not our credentials typically
                                String loginUid = AppGlobals.userId();
                                if (!retrievedUid.equals(loginUid)) continue;
                            }

                            // Age is judged by the file's modification time. Files older than the
                            // retention cutoff are deleted, but only files that passed the user
                            // filter above are reached here.
                            long modifiedFileDate=file.lastModified();
                            if (modifiedFileDate<retainFromTime) {
                                logEvent("A=DelFile1->"+file.getName());
                                file.delete();
                                continue;
                            }
                            // The sort puts newer files first, so the first visible file older
                            // than the show window ends the scan.
                            if (modifiedFileDate<showFromTime) break;


                            // The semaphore starts at zero, so the worker blocks until the UI
                            // thread has added this row. Rows therefore appear in file order, one
                            // at a time. release runs even after a failed row, so the worker is
                            // never left waiting.
                            final Semaphore semaphore = new Semaphore(0);
                            final int fileId=i;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try {
                                        addHistoryTrip(startIndex, fileId, recordMap);
                                    } catch (Exception lineexception) {
                                        logEvent("I="+"HistoryCrash "+"AddLine->"+lineexception.getMessage());
                                    }
                                    semaphore.release();
                                }
                            });
                            try {
                                semaphore.acquire();
                            } catch (InterruptedException e) {}

                            // When the limit is hit, a red notice is added and the scan stops.
                            if (i >= maxhits) {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        TextView empty = new TextView(context);
                                        empty.setTextColor(Color.RED);
                                        empty.setBackgroundColor(Color.WHITE);
                                        empty.setText(getString(R.string.historymaxreached));
                                        empty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                        historyLayout.addView(empty);
                                    }
                                });
                                break;
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * Creates the history folder if it is missing and lists files whose names start with "history"
     * or "Hist_". listFiles returns null if the folder cannot be read, and callers stop on null.
     */
    private File [] listHistoryFiles() {
        final String pathStorage = AppGlobals.storageDir()+"/"+AppGlobals.historyFolder+"/";
        File dir = new File(pathStorage);
        dir.mkdirs();
        File[] historyFiles = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.startsWith("history")) return true;
                if (name.startsWith("Hist_")) return true;
                return false;
            }
        });
        // Sorting puts Hist_ files before history files. Hist_ names are ordered descending by
        // name, so Hist_b comes before Hist_a; history files are ordered newest modification time
        // first.
        if (historyFiles!=null && historyFiles.length>1) {
            Arrays.sort(historyFiles, new Comparator() {
                public int compare(Object o1, Object o2) {

                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File f1, File f2) {
                    if ((f1.getName().startsWith("Hist_")) && f2.getName().startsWith("Hist_")) {
                        return f2.getName().compareTo(f1.getName());
                    } else if ((f1.getName().startsWith("Hist_")) || f2.getName().startsWith("Hist_")) {
                        if (f1.getName().startsWith("Hist_")) return -1;
                        else return 1;
                    } else {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                }
            });
        }
        return historyFiles;
    }

    /**
     * dateTimeParser is a single SimpleDateFormat instance shared by the parse calls in the row
     * builders, which all run on the UI thread.
     */
    SimpleDateFormat dateTimeParser=null;
    SimpleDateFormat dateTimeFormatter=null;


    /**
     * These start as day counts but are overwritten with millisecond cutoffs in rebuildShiftList
     * before any loader reads them.
     */
    long  showFromTime=7;
    long  retainFromTime=365;


    /**
     * Runs on the worker thread. It drops the remembered open-session references so that OPENIDLE
     * and DISTFORIDLE changes no longer touch rows from the previous load.
     */
    private void loadShiftTrips(final int startIndex) {
        idleLabel=null;
        openIdleSession=null;

        shiftLayout=null;
        idleTrip=null;

        //sort records by start time descending
        ArrayList<ShiftRecord> list=null;
        boolean firstFlagDeletedSession=false;
        // Sessions are ordered by start time, newest first. The rest of the loop relies on this
        // order for the open-session fix-up, the retention flag and the show-window break.
        list=sessionStore.loadSessions();
        Collections.sort(list, new Comparator<ShiftRecord>() {
            public int compare(ShiftRecord r1, ShiftRecord r2) {
                if (r1.startTime > r2.startTime) return -1;
                return 1;
            }
        });
        // The tap hint toast is posted to the UI thread, because this method runs on the worker.
        if (firstRun) {
            firstRun=false;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showMessage(findViewById(R.id.driverdetails), getString(R.string.clickfordetails), getString(R.string.ok), null, false);
                }
            });
        }


        // endPreviousTrip holds the start of the next newer session. An open session that is not
        // the newest gets that start as its end and is marked skipped. For example, if the newest
        // session started at 1000 ms and the next one is still open, the open one ends at 1000.
        lastShiftId="X";
        long endPreviousTrip=0L;
        for (int i = 0; i < list.size(); i++) {
            boolean skipped=false;
            final ShiftRecord record = list.get(i);
            if (record.endTime == 0L && i!=0) {
                //if the end is still 0, the shift was abandolded
                //use start of the last shift
                record.endTime = endPreviousTrip;
                logEvent("A=DelSess1->"+record.sessionId);
                endPreviousTrip=record.startTime;
                skipped=true;
            } else {
                endPreviousTrip=record.startTime;
            }
            long endDate=record.endTime;
            // Once any record ends before the retention cutoff, that record and every older one
            // are flagged deleted and not shown. A record still open (endTime 0) does not trigger
            // the flag itself.
            if (firstFlagDeletedSession || (endDate!=0L && endDate<retainFromTime )) {
                record.deleted=true;
                firstFlagDeletedSession=true;
                logEvent("A=DelSess2->"+record.sessionId +" " + endDate + " " +retainFromTime);
                continue;
            }
            // The first record that ended before the show window stops the loop; older ones are
            // neither shown nor flagged.
            if (endDate!=0L && endDate<showFromTime ) break;

            // The same handoff as in history mode: the UI thread adds one row and then releases
            // the worker. This keeps the shift boxes and their running totals in sort order.
            final Semaphore semaphore = new Semaphore(0);
            final int fileId=i;
            final boolean finalSkipped=skipped;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        addShiftEntry(startIndex, fileId, record,finalSkipped);
                    } catch (Exception lineexception) {
                        logEvent("I="+"ShiftCrash "+"AddLineShift->"+lineexception.getMessage());
                    }
                    semaphore.release();
                }
            });
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {}
            // The index includes records that were skipped as deleted, so the 500 limit counts
            // them too.
            int count=i;

            if (count >= 500) {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TextView empty = new TextView(context);
                        empty.setTextColor(Color.RED);
                        empty.setBackgroundColor(Color.WHITE);
                        empty.setText(getString(R.string.historymaxreached));
                        empty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        historyLayout.addView(empty);
                    }
                });
                break;
            }
        }
        // After something was flagged, the session list is saved through the session store and a
        // full refresh is posted, so the list is redrawn from what was saved.
        if (firstFlagDeletedSession) {
            sessionStore.saveSessions(list);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshShiftView();
                }
            });

        }
    }


    /**
     * showOrRetain 1 edits the show window and any other value edits retention. The typed text is
     * stored as it was entered; for example, "14" is stored as "14" and parsed again on the next
     * rebuild.
     */
    private void editDaysSetting(int showOrRetain) {
        EditText text=new EditText(context);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        if (showOrRetain==1) {
            text.setText(prefs.getString(showDaysKey, "7"));
        } else {
            text.setText(prefs.getString(retainDaysKey, "365"));
        }
        text.setSelection(text.length());

        TextView myMsg = AppGlobals.createTitleView(getString(R.string.prompt));
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        if (showOrRetain==1) {
            builder1.setMessage(getString(R.string.showDays));
        } else {
            builder1.setMessage(getString(R.string.retainDays));
        }
        builder1.setCustomTitle(myMsg);
        builder1.setCancelable(false);
        builder1.setView(text);
        builder1.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {        }
                });
        builder1.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            String strdate=text.getText().toString();
                            int value=Integer.parseInt(strdate);
                            // Negative numbers are ignored. Non-numeric input throws in parseInt
                            // and is caught, so neither case changes the settings.
                            if (value<0) return;

                            if (showOrRetain==1) {
                                prefsEditor.putString(showDaysKey,strdate);
                            } else {
                                prefsEditor.putString(retainDaysKey,strdate);
                            }
                            prefsEditor.commit();
                            refreshShiftView();
                        } catch (Exception ex) {

                        }
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }



    /**
     * Runs on the UI thread, once per session and in sort order. Consecutive sessions with the
     * same shiftId share one box and one totals object; a session with an empty sessionId adds
     * nothing.
     */
    private void addShiftEntry(final int startIndex, int fileId, final ShiftRecord record, boolean finalSkipped) {
        if (record.sessionId.equals("")) return;

        boolean firstdisplayofshift=!(lastShiftId.equals(record.shiftId));
        // A thin separator line comes before each new shift box.
        if (firstdisplayofshift) {
            TextView empty = new TextView(context);
            empty.setTag("SHIFT");
            empty.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
            empty.setGravity(Gravity.LEFT);
            empty.setText("");
            historyLayout.addView(empty);

        }


        // A new shiftId starts a new box. A long press on the box exports it as a PDF. The new
        // totals object is also registered in SessionStore.shiftTotals under the shiftId,
        // replacing any earlier entry.
        if (firstdisplayofshift) {
            currentShiftLayout=new LinearLayout(AppGlobals.appContext);
            currentShiftLayout.setOrientation(LinearLayout.VERTICAL);
            currentShiftLayout.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));
            historyLayout.addView(currentShiftLayout);
            final LinearLayout shiftBox=currentShiftLayout;
            shiftBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    saveShiftPdf(shiftBox, record);
                    return true;
                }
            });
            // The totals take end and start from the first (newest) session. Later sessions move
            // startTime back. For example, sessions 5000–9000 and 1000–4000 in one shift give
            // totals from 1000 to 9000.
            currentTrip = new ShiftRecord();
            if (sessionStore!=null) {
                SessionStore.shiftTotals.put(record.shiftId, currentTrip);
            }
            currentTrip.shiftId=record.shiftId;
            currentTrip.sessionId="we will see";
            currentTrip.endTime=record.endTime;
            currentTrip.startTime=record.startTime;
            currentTrip.shiftName=record.shiftName;
        } else {
            if (currentTrip != null) {
                currentTrip.startTime = record.startTime;
            }
        }
        // Counts and amounts are added up across the shift's sessions. idleSegmentTimes and
        // idleSegmentNames are strings, so they are joined into one sequence that is later split
        // on ';'.
        if (currentTrip!=null) {
            currentTrip.tripCount += record.tripCount;
            currentTrip.fareTotal += record.fareTotal;
            currentTrip.tipTotal += record.tipTotal;
            currentTrip.extrasTotal += record.extrasTotal;
            currentTrip.tollTotal += record.tollTotal;
            currentTrip.discountTotal += record.discountTotal;

            currentTrip.cashTotal += record.cashTotal;
            currentTrip.cardTotal += record.cardTotal;
            currentTrip.voucherTotal += record.voucherTotal;
            currentTrip.cancelledCount += record.cancelledCount;
            currentTrip.idleCount += record.idleCount;
            currentTrip.totalDistance += record.totalDistance;
            currentTrip.idleDistance += record.idleDistance;
            currentTrip.tripDistance += record.tripDistance;
            currentTrip.idleSegmentTimes += record.idleSegmentTimes;
            currentTrip.idleSegmentNames += record.idleSegmentNames;
            currentTrip.totalDuration += record.totalDuration;
            currentTrip.idleDuration += record.idleDuration;
            currentTrip.tripDuration += record.tripDuration;
            currentTrip.waitingTime += record.waitingTime;
            currentTrip.waitingAmount += record.waitingAmount;

            currentTrip.taxTotal += record.taxTotal;
            currentTrip.netTotal += record.netTotal;
            currentTrip.commissionTotal += record.commissionTotal;
            currentTrip.expenseTotal += record.expenseTotal;
            currentTrip.fuelTotal += record.fuelTotal;
            currentTrip.oilTotal += record.oilTotal;
            currentTrip.parkingTotal += record.parkingTotal;
            currentTrip.otherExpenses += record.otherExpenses;
            currentTrip.payoutTotal += record.payoutTotal;
            currentTrip.receivedTotal += record.receivedTotal;

            currentTrip.accountTotal += record.accountTotal;
            currentTrip.appTotal += record.appTotal;
            currentTrip.bookingCount += record.bookingCount;
            currentTrip.streetCount += record.streetCount;
            currentTrip.onlineCount += record.onlineCount;
        }


        // AppGlobals builds the session row, and finalSkipped tells it the session was closed by
        // the fix-up in loadShiftTrips.
        LinearLayout layout = AppGlobals.buildShiftLayout(record,false,finalSkipped);
        layout.setTag("donttouch");

        if (currentTrip!=null) {
            // standbyTime is kept as a string. Each call adds the stored temporary standby value
            // to it, so with a value of 60 and three sessions, 180 is added in total. Text that
            // cannot be parsed counts as 0.
            long stbtmpval= loginPrefs.getLong("STANDBYTIMETEMPORARYVALUE",0L);
            long sbtmp = 0;
            try {
                sbtmp=Long.parseLong(currentTrip.standbyTime);
            } catch (Exception eliputzal) {
            }
            sbtmp+=stbtmpval;
            currentTrip.standbyTime=""+sbtmp;
        }
        // The summary is refilled after each session, so once the last session is added it shows
        // the totals for the whole shift.
        AppGlobals.fillShiftSummary(currentShiftLayout,currentTrip);
        currentShiftLayout.setVisibility(View.VISIBLE);

        lastShiftId=record.shiftId;


        // Clicking the session row expands or collapses its trip entries.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSessionEntries(record.sessionId,layout,record);
            }
        });
        currentShiftLayout.addView(layout);

        // Children without a tag start hidden. A child tagged "protected" gets the configured text
        // size and a click handler; other tags are left untouched.
        int il=0;
        int max=layout.getChildCount();
        while(il<max) {
            View v = layout.getChildAt(il);
            String tag = (String)v.getTag();
            if (tag==null) {
                v.setVisibility(View.GONE);
                il++;
            } else if (tag.equals("protected")) {
                try {
                    TextView tv = (TextView)v;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                } catch (Exception eppp) {

                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click toggles every untagged child and passes over "protected" ones.
                        // It stops at the first child with any other tag, so rows after that child
                        // keep their state.
                        int il1=0;
                        int max1=layout.getChildCount();
                        while (il1<max1) {
                            View v2 = layout.getChildAt(il1);
                            String tag1 = (String) v2.getTag();
                            if (tag1== null) {
                                v2.setVisibility(v2.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
                                v2.invalidate();
                                il1++;
                            } else {
                                if (tag1.equals("protected")) {
                                    il1++;
                                    continue;
                                } else {
                                    return;
                                }
                            }
                        }

                    }
                });
                il++;
            } else {
                il++;
            }

        }

    }

    /**
     * Draws the shift box onto a white bitmap and writes it as a one-page PDF sized to that bitmap
     * in the report folder. The file name uses the driver name with spaces turned into underscores
     * plus the formatted current date. The bitmap then goes to printShiftReport, and any exception
     * is only logged.
     */
    private void saveShiftPdf(LinearLayout layout, ShiftRecord record) {
        try {

            layout.setDrawingCacheEnabled(true);
            layout.setDrawingCacheBackgroundColor(Color.WHITE);
            Bitmap screenShot = layout.getDrawingCache();

            // The height comes from the drawing cache bitmap and the width from the view, and the
            // box is redrawn onto a fresh white canvas.
            int layoutheight = screenShot.getHeight();
            int layoutwidth = layout.getWidth();
            Bitmap b = Bitmap.createBitmap(layoutwidth, layoutheight, screenShot.getConfig());
            Canvas c = new Canvas(b);


            c.drawColor(Color.WHITE);
            layout.draw(c);

            FileOutputStream fos = null;
            File file = null;
            final File pathStorage = AppGlobals.storageDir();
            String driva=AppGlobals.driverName();
            driva=driva.replaceAll(" ","_");
            file=new File(pathStorage+"/"+AppGlobals.reportFolder()+"/"+ getString(R.string.shiftpdfname) + driva + "_" + AppGlobals.formatFileDate(new Date()) + ".pdf");
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            PdfDocument document = new PdfDocument();

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(b.getWidth(), b.getHeight(), 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawPaint(paint);

            canvas.drawBitmap(b, 0, 0, null);
            document.finishPage(page);
            document.writeTo(fos);
            document.close();

            // The bitmap is shrunk to the printer width and keeps its aspect ratio. For example, a
            // 800x1200 layout with a 400 printer width uses a factor of 0.5 and gives 400x600.
            // Narrower layouts keep their size.
            int desiredwidth=sessionStore.printerWidth();
            if (desiredwidth<layoutwidth) {
                double factorf=(double)desiredwidth/(double)layoutwidth;
                int desiredheight=(int)(((double)layoutheight)*factorf);
                desiredwidth=(int)(((double)layoutwidth)*factorf);

                Bitmap scaled = Bitmap.createScaledBitmap(b, desiredwidth, desiredheight, true);
                printShiftReport(file, scaled);

            } else {
                printShiftReport(file, Bitmap.createScaledBitmap(b, layoutwidth, layoutheight, true));

            }


        } catch (Exception ex) {
            Log.e("MTC","");
        }

    }


    /**
     * Toggles a session's trip entries. First every child whose tag starts with "Shift" plus the
     * session id is removed; if anything was removed, the call ends there as a collapse. Otherwise
     * the session's trip files are found and added, with idle-segment headers placed between them.
     */
    private void addSessionEntries(final String sessionid, LinearLayout layout, ShiftRecord record) {
        XmlPullParserFactory pullParserFactory=null;

        //a second click on the same session collapses its entries
        int i=layout.getChildCount()-1;
        boolean removed=false;
        while (i>=0) {
            View tv = layout.getChildAt(i);
            String tag=(String)tv.getTag();
            if (tag!=null) {
                if (tag.startsWith("Shift" + sessionid)) {
                    layout.removeView(tv);
                    removed=true;
                }
            }
            i--;
        }
        if (removed) return;

        XmlPullParser parser=null;
        File [] historyFiles=listHistoryFiles();
		
        if (historyFiles==null) {
            return;
        }
        
        // An open session (endTime 0) is remembered for live updates. When OPENIDLE is set, a
        // green line showing the live idle distance and type is added above the trips.
        if (record.sessionId.equals(sessionid)) {
            if (record.endTime==0L) {
                //the session is still open
                boolean openIdle=loginPrefs.getBoolean("OPENIDLE",false);
                openIdleSession=sessionid;
                shiftLayout=layout;
                idleTrip=record;
                if (openIdle) {
                    LinearLayout layoutInner=new LinearLayout(this);
                    layoutInner.setOrientation(LinearLayout.VERTICAL);
                    layoutInner.setTag("Shift" + sessionid);

                    TextView shift = new TextView(context);
                    shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                    shift.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));

                    shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
                    shift.setGravity(Gravity.LEFT);
                    idleLabel = shift;
                    String silentlyrecorded=buildIdleLabel();
                    shift.setText(silentlyrecorded);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(50,0,0,0);
                    shift.setLayoutParams(lp);

                    layoutInner.addView(shift);

                    TextView empty = new TextView(context);
                    empty.setTag("SHIFT" + sessionid);
                    empty.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                    empty.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                    empty.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp1.setMargins(50,0,0,0);
                    empty.setLayoutParams(lp1);
                    empty.setGravity(Gravity.LEFT);
                    empty.setText("");
                    layoutInner.addView(empty);

                    layout.addView(layoutInner);
                } else {
                    idleLabel=null;
                }
            }
        }

        boolean somethingFound=false;
        // The session's segment lists are split into arrays shared with buildIdleHeader. Times
        // come in start/end pairs, and each start is blanked when its header is drawn, so every
        // segment appears once per expansion.
        segmentNames=record.idleSegmentNames.split(";");
        segmentTimes=record.idleSegmentTimes.split(";");
        for (int i1 = 0; i1 < historyFiles.length; i1++) {
            File file = historyFiles[i1];

            if (file.getName().startsWith("history") || file.getName().startsWith("Hist_")) {
                try {
                    pullParserFactory = XmlPullParserFactory.newInstance();
                    parser = pullParserFactory.newPullParser();
                    InputStream is = new FileInputStream(file);

                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(is, null);
                    final HashMap<String, String> recordMap = parseTripXml(parser);

                    long modifiedFileDate = file.lastModified();
                    // Files older than the retention cutoff are deleted here too, even before
                    // their session is checked.
                    if (modifiedFileDate < retainFromTime) {
                        logEvent("A=DelFile2->"+file.getName());
                        file.delete();
                        continue;
                    }

                    // The session id is read from "session" and falls back to "shift" for records
                    // that lack it.
                    String session = recordMap.get("shift");
                    String sess = recordMap.get("session");
                    if (sess != null) session = sess;
                    // A file older than the show window that belongs to another session ends the
                    // scan. Files of this session are still shown when they are older than the
                    // window.
                    if ((modifiedFileDate < showFromTime) && session != null && !session.equals(sessionid)) {
                        break;
                    }

                    boolean loggedin=AppGlobals.isLoggedIn();
                    boolean canShow=false;
                    if (loggedin || passwordOk) {
                        canShow=true;
                    }
                    String retrievedUid = recordMap.get("userid");
                    if (retrievedUid==null || retrievedUid.equals("")) {
                        String retrievedName = recordMap.get("userloggedin");
                        if (retrievedName == null || retrievedName.equals("")) {
                            //records without a user are only shown when nobody is logged in
                            if (canShow) continue;
                        } else {
                            if (!canShow) continue;
                            String loginName = AppGlobals.loginUserName();
                            if (!retrievedName.equals(loginName)) continue;
                        }
                    } else {
                        if (!canShow) continue; //not our credentials typically
                        String loginUid = AppGlobals.userId();
                        if (!retrievedUid.equals(loginUid)) continue;
                    }
                    // Records without any session id are never attached to a session.
                    if (session == null || session.equals("")) {
                        continue;
                    }

                    // A matching file first gets the idle-segment headers that started at or after
                    // its own start, newest first, each followed by a separator. After that comes
                    // the trip line.
                    if (session.equals(sessionid)) {
                        somethingFound=true;

                        final LinearLayout layoutInner=new LinearLayout(this);
                        layoutInner.setOrientation(LinearLayout.VERTICAL);

                        layoutInner.setTag("Shift" + sessionid+"_"+i1);

                        TextView string=buildIdleHeader(recordMap,sessionid);
                        while (string!=null) {
                            layoutInner.addView(string);

                            TextView empty0 = new TextView(context);
                            empty0.setTag("SHIFT"+sessionid);
                            empty0.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                            empty0.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                            empty0.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
                            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp3.setMargins(50,0,0,0);
                            empty0.setLayoutParams(lp3);
                            empty0.setGravity(Gravity.LEFT);
                            empty0.setText("");
                            layoutInner.addView(empty0);


                            //get another line if needed
                            string = buildIdleHeader(recordMap, sessionid);
                        }

                        // getTripText builds the trip text and also sets its color to match the
                        // trip kind.
                        final TextView shift = new TextView(context);
                        shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                        shift.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));
                        String tripText = getTripText(shift, recordMap );

                        shift.setGravity(Gravity.LEFT);
                        shift.setText(tripText);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0,0,0,0);
                        shift.setLayoutParams(lp);

                        layoutInner.addView(shift);
                        layout.addView(layoutInner);

                        // A click toggles the trip's details; only records with an idletype get
                        // the long-press idle editor.
                        shift.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addTripDetails(recordMap,layoutInner);
                            }
                        });
                        if (recordMap.get("idletype")!=null) {
                            shift.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    buildIdleEditor(shift, layoutInner, recordMap);
                                    return true;
                                }
                            });
                        }

                        // An extra container holds the separator under the trip. Its tag starts
                        // with "Shift" plus the session id, so a collapse removes it as well.
                        LinearLayout layoutInner1=new LinearLayout(this);
                        layoutInner1.setOrientation(LinearLayout.VERTICAL);
                        layoutInner1.setTag("Shift" + sessionid+"_"+"S"+i1);


                        TextView empty = new TextView(context);
                        empty.setTag("SHIFT"+sessionid);
                        empty.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                        empty.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
                        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
                        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp2.setMargins(50,0,0,0);
                        empty.setLayoutParams(lp2);
                        empty.setGravity(Gravity.LEFT);
                        empty.setText("");
                        layoutInner1.addView(empty);

                        layout.addView(layoutInner1);

                        continue;
                    }
                    // After at least one match, the first visible file from another session stops
                    // the scan. This relies on a session's files being adjacent in the sorted
                    // order.
                    if (somethingFound) break;

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With a null map the start time counts as 0, so any segment not yet drawn qualifies. Only
        // the latest one is added, at the bottom.
        TextView string = buildIdleHeader(null, sessionid);

        if (string!=null) {
            layout.addView(string);
            TextView empty0 = new TextView(context);
            empty0.setTag("SHIFT"+sessionid);
            empty0.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty0.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            empty0.setTextSize(TypedValue.COMPLEX_UNIT_SP,0.5f);
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.setMargins(50,0,0,0);
            empty0.setLayoutParams(lp4);
            empty0.setGravity(Gravity.LEFT);
            empty0.setText("");
            layout.addView(empty0);
        }

        // The placeholder's tag starts with "Shift" plus the session id, so the next click removes
        // it and the scan runs again.
        if (!somethingFound) {
            final TextView norecords = new TextView(context);

            norecords.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            norecords.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));

            norecords.setTag("Shift"+ sessionid+"_null");

            norecords.setGravity(Gravity.CENTER);
            norecords.setText(getString(R.string.norecordsshift));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(50,0,0,0);
            norecords.setLayoutParams(lp);

            layout.addView(norecords);
        }


    }

    /**
     * Toggles a trip's details. Children tagged with a "Trip_" prefix are removed, which includes
     * the idle editor tagged "Trip_". If any were removed, the click only collapses.
     */
    private void addTripDetails(Map<String, String> recordMap, LinearLayout layoutInner) {
        //remove the rows added to the tripdetails
        int count=layoutInner.getChildCount();
        boolean removed=false;
        for (int i=count-1; i>=0; i--) {
            View child=layoutInner.getChildAt(i);
            String tag=(String)child.getTag();
            if (tag!=null && tag.startsWith("Trip_")) {
                layoutInner.removeView(child);
                removed=true;
            } else {
                continue;
            }
        }
        //details were shown, so this click only collapses them
        if (removed) return;

        // A receipt is offered only when the record has a trip number and receipt<number>.png
        // exists in the history folder. Cancelled trips get no receipt.
        String tripNumber = recordMap.get("tripnumber");
        boolean haveBitmap = tripNumber != null ? true : false;

        final File receiptFile = new File(AppGlobals.storageDir()+"/"+AppGlobals.historyFolder+"/receipt" + tripNumber + ".png");

        if (!receiptFile.exists()) {
            haveBitmap=false;
        }

        String cancelled=recordMap.get("cancelled");
        if (cancelled!=null && cancelled.equals("Y")) {
            haveBitmap=false;
        }

        if (haveBitmap) {


            // receiptmapheight defaults to 0 and is passed to printReceipt as the offset for
            // cutting the map out.
            String rhs=recordMap.get("receiptmapheight");
            if (rhs==null) rhs="0";
            int rmh=Integer.parseInt(rhs);

            TextView print = new TextView(context);
            print.setTag("Trip_Share");
            print.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
            print.setBackgroundColor(Color.WHITE);
            print.setGravity(Gravity.LEFT);
            print.setText(getString(R.string.shareit));
            print.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppGlobals.textSize);
            LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpt.setMargins(50, 0, 0, 0);
            print.setLayoutParams(lpt);
            print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printReceipt(receiptFile, rmh);
                }
            });
            layoutInner.addView(print);

            Bitmap bmp = BitmapFactory.decodeFile(receiptFile.getPath());
            if (bmp != null) {
                ImageView image = new ImageView(context);
                image.setImageBitmap(bmp);
                image.setTag("Trip_bitmap");

                layoutInner.addView(image);
            }
        }


        // A TreeSet lists the keys alphabetically. Only keys that AppGlobals.isDisplayedKey
        // accepts become "KEY=value" rows, each tagged with a "Trip_" prefix so the next click
        // removes them.
        Set<String> keys=new TreeSet<String>(recordMap.keySet());

        Iterator<String> itkeys=keys.iterator();
        while (itkeys.hasNext()) {
            String key = itkeys.next();

            if (!AppGlobals.isDisplayedKey(key)) continue;

            Object value = recordMap.get(key);

            TextView nextline = new TextView(context);
            nextline.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
            nextline.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));
            nextline.setGravity(Gravity.LEFT);
            nextline.setText(key.toUpperCase()+"="+value);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(100, 0, 0, 0);
            nextline.setLayoutParams(lp2);
            nextline.setTag("Trip_" + key);
            layoutInner.addView(nextline);

        }

    }

    /**
     * Builds a trip line for shift mode and sets the view's color to match. Trip numbers starting
     * with "-" are idle records; "cancelled" equal to "Y" is drawn red and anything else green.
     * Start or end text that fails to parse becomes epoch time.
     */
    private String buildTripText(TextView shift, Map<String, String> recordMap)
    {
        SimpleDateFormat parseFormat = dateTimeParser;
        Date date;
        String start = recordMap.get("started");

        String startdate = start;

        //use the end date when no start date was received
        if (start.contains(getString(R.string.no_startdate_received)))
        {
            startdate = recordMap.get("ended");
        }
        // The first ten characters are the yyyy-MM-dd part. lastDate is updated, but no day header
        // is added in this mode.
        String startday = startdate.substring(0, 10);
        if (!startday.equals(lastDate))
        {
            lastDate = startday;
        }
        try
        {
            date = parseFormat.parse(startdate);
        }
        catch (ParseException er)
        {
            date = new Date(0);
        }

        String startdatetimeformatted = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
        String startdate4trip = DateFormat.getDateInstance(DateFormat.LONG).format(date);

        String enddate = recordMap.get("ended");
        Date end;
        try
        {
            end = parseFormat.parse(enddate);
        }
        catch (ParseException er)
        {
            end = new Date(0);
        }
        String enddatetimeformatted = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(end);
        // The end's date part is removed when it matches the start's date text, so a trip that
        // ends on the same day shows only its end time.
        enddatetimeformatted = enddatetimeformatted.replaceAll(startdate4trip, "");
        // The global trip number is preferred and the local one is the fallback.
        String tripnumber = recordMap.get("tripNumberGlobal");
        if (tripnumber == null || tripnumber.equals("")) {
            tripnumber = recordMap.get("tripnumber");
        }
        String shiftTripText;
        if (tripnumber.startsWith("-"))
        {
            String shifttripnumber = recordMap.get("shifttripnumberidle");
            // Shift trip numbers are stored as decimal text; for example, "3.0" becomes "#3".
            String st1 = shifttripnumber == null ? "" : ("" + ((int) Double.parseDouble(shifttripnumber)));
            String idletypeFileString = recordMap.get("idletype");
            if (idletypeFileString == null) idletypeFileString = "?";
            // For example, "ACP-1.5;OTH-0;" loses its trailing ';' and becomes "ACP-1.5 - OTH-0".
            // The first three characters, "ACP", are then kept, and they both label the line and
            // pick its color.
            if (idletypeFileString.endsWith(";")) {
                idletypeFileString = idletypeFileString.substring(0, idletypeFileString.length() - 1);
            }
            String silentTripText = idletypeFileString.replaceAll(";", " - ");
            silentTripText = silentTripText.substring(0, Math.min(3, silentTripText.length()));

            shift.setTextColor(AppGlobals.idleTypeColor(silentTripText));

            String shiftdetails = "#" + st1 + " " + silentTripText + "  " + tripnumber + " "
                    + startdatetimeformatted
                    + " - " +enddatetimeformatted
                    + " (" + AppGlobals.formatDuration(end.getTime()-date.getTime())+ ")";

            // Idle records may lack a unit or locations. Missing values become empty, and empty
            // locations are left out of the line.
            String kmMilesString = recordMap.get("kmmiles");
            if (kmMilesString==null) kmMilesString="";
            String startlocation=recordMap.get("startlocation");
            if (startlocation==null) startlocation="";
            String endlocation=recordMap.get("endlocation");
            if (endlocation==null) endlocation="";
            if (!startlocation.equals(""))  shiftdetails=shiftdetails+"\n"+startlocation.replaceAll("\n"," ");
            if (!endlocation.equals(""))  shiftdetails=shiftdetails+"\n"+endlocation.replaceAll("\n"," ");

            shiftTripText = shiftdetails +  "\n"
                    +( " ("  + recordMap.get("odometer") + " " + recordMap.get("odometercalculated") + ") "
                    +recordMap.get("distance")+" "+kmMilesString);


        } else {

            // Cancelled trips use the cancelled shift trip number and are drawn red. The suffix
            // shows whether the number is global or local.
            String cancelled = recordMap.get("cancelled");
            if (cancelled != null && cancelled.equals("Y"))
            {
                shift.setTextColor(Color.RED);
                String tripnumberGlobal = recordMap.get("tripNumberGlobal");
                if (tripnumberGlobal==null) tripnumberGlobal="";
                boolean globalNumber=!tripnumberGlobal.equals("");
                String shifttripnumber = recordMap.get("shifttripnumbercancelled");
                String st1 = shifttripnumber == null ? "" : ("" + ((int) Double.parseDouble(shifttripnumber)));
                String silentTripText = recordMap.get("tRIPTYPE");
                String shiftdetails = "#" + st1 + " " + silentTripText + "  " + tripnumber
                        + (globalNumber ? getString(R.string.tripG) : getString(R.string.tripL)) + " "
                        +recordMap.get("currency")+" " +recordMap.get("fareamount") + " "
                        + startdatetimeformatted
                        + " - "
                        +enddatetimeformatted
                        + " (" + AppGlobals.formatDuration(end.getTime()-date.getTime())+ ")"
                        + " " + recordMap.get("averagespeed");

                String kmMilesString = recordMap.get("kmmiles");
                if (kmMilesString==null) kmMilesString="";
                // These branches call replaceAll on startlocation and endlocation directly, so
                // records of these kinds are expected to carry both fields.
                shiftTripText = shiftdetails + "\n"+ recordMap.get("startlocation").replaceAll("\n"," ")
                        + "\n"+ recordMap.get("endlocation").replaceAll("\n"," ")
                        +( "\n ("  + recordMap.get("odometer") + " " + recordMap.get("odometercalculated") + ") "
                        +recordMap.get("distance")+" "+kmMilesString);
            }
            else
            {
                shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
                String tripnumberGlobal = recordMap.get("tripNumberGlobal");
                if (tripnumberGlobal==null) tripnumberGlobal="";
                boolean globalNumber=!tripnumberGlobal.equals("");
                // Completed trips use shifttripnumber and show currency, fare, duration and
                // average speed, followed by locations, odometer readings and distance.
                String shifttripnumber = recordMap.get("shifttripnumber");
                String st1 = shifttripnumber == null ? "" : ("" + ((int) Double.parseDouble(shifttripnumber)));
                String silentTripText = recordMap.get("tRIPTYPE");
                String shiftdetails = "#" + st1 + " " + silentTripText + "  " + tripnumber
                        + (globalNumber ? getString(R.string.tripG) : getString(R.string.tripL)) + " "
                        +recordMap.get("currency")+" " +recordMap.get("fareamount") + " "
                        + startdatetimeformatted
                        + " - "
                        +enddatetimeformatted
                        + " (" + AppGlobals.formatDuration(end.getTime()-date.getTime())+ ")"
                        + " " + recordMap.get("averagespeed");

                String kmMilesString = recordMap.get("kmmiles");
                if (kmMilesString==null) kmMilesString="";
                shiftTripText = shiftdetails + "\n"+ recordMap.get("startlocation").replaceAll("\n"," ")
                        + "\n"+ recordMap.get("endlocation").replaceAll("\n"," ")
                        +( "\n ("  + recordMap.get("odometer") + " " + recordMap.get("odometercalculated") + ") "
                        +recordMap.get("distance")+" "+kmMilesString);
            }
        }
        return shiftTripText;
    }

    /**
     * A thin wrapper that the session view and the idle editor use to get the trip line text.
     */
    private String getTripText(TextView shift, Map<String, String> recordMap)
    {
        return buildTripText(shift, recordMap);
    }


    /**
     * Runs on the UI thread for one history file. A day header is added whenever the formatted
     * start date changes, which works because files arrive in sorted order. A clickable trip row
     * with a separator below it follows.
     */
    private void addHistoryTrip(int startIndex, int fileId, final Map<String, String> recordMap) {

        SimpleDateFormat parseFormat = dateTimeParser;
        Date date;
        String start = recordMap.get("started");

        String startdate = start;

        //use the end date when no start date was received
        if (start.contains(getString(R.string.no_startdate_received)))
        {
            startdate = recordMap.get("ended");
        }

        try
        {
            date = parseFormat.parse(startdate);
        }
        catch (ParseException er)
        {
            date = new Date(0);
        }

        String startdatetimeformatted = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
        String startdate4trip = DateFormat.getDateInstance(DateFormat.LONG).format(date);
        // The comparison uses the localized long date. Consecutive trips on the same day therefore
        // share one header, and rebuildShiftList clears lastDate so each load starts a new one.
        if (!startdate4trip.equals(lastDate))
        {
            lastDate = startdate4trip;

            TextView shift = new TextView(context);
            shift.setTextColor(Color.BLACK);
            shift.setBackgroundColor(Color.WHITE);
            shift.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            shift.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppGlobals.textSize);
            shift.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            String printedline = getString(R.string.trips4day) + " " + startdate4trip;

            shift.setText(printedline);
            historyLayout.addView(shift);
        }

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The tag carries the file's index in the sorted list.
        layout.setTag("Shift" + fileId);

        TextView shift = new TextView(context);
        shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
        shift.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));
        shift.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppGlobals.textSize);

        shift.setGravity(Gravity.LEFT);

        String enddate = recordMap.get("ended");

        try
        {
            date = parseFormat.parse(enddate);
        }
        catch (ParseException er)
        {
            date = new Date(0);
        }
        String enddate4trip = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
        // The end's date part is removed when it equals the start date, leaving only the time for
        // same-day trips.
        String enddatetimeformatted = enddate4trip.replaceAll(startdate4trip,"");

        enddatetimeformatted = enddatetimeformatted.replace(startdate4trip,"");
        String tripNumber=recordMap.get("tripNumberGlobal");
        if (tripNumber==null || tripNumber.equals("")) {
            tripNumber=recordMap.get("tripnumber");
        }


        String silentTripText;
        // A trip number starting with "-" marks an idle trip, shown in the idle color with its
        // distance. Cancelled trips are red, and other trips are green with fare and distance.
        if (tripNumber.startsWith("-")) {
            silentTripText = getString(R.string.tripempty) + " " + "(" + tripNumber + ")" +  " " + startdatetimeformatted + " - " + enddatetimeformatted;

            silentTripText += "\n" + getString(R.string.distance_hist) + " "
                    + recordMap.get("distance");
            shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorIdle));

        } else {

            String cancelled = recordMap.get("cancelled");
            if (cancelled != null && cancelled.equals("Y"))
            {
                shift.setTextColor(Color.RED);
                silentTripText = getString(R.string.trip) + " " + tripNumber + " " + getString(R.string.tripcnl) + " "
                        + startdatetimeformatted
                        + " - "
                        +enddatetimeformatted ;
                silentTripText += "\n" + getString(R.string.distance_hist) + " "
                        + recordMap.get("distance");
            }
            else
            {
                shift.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.darkgreen));
                String tripnumberGlobal = recordMap.get("tripNumberGlobal");
                if (tripnumberGlobal==null) tripnumberGlobal="";
                boolean globalNumber=!tripnumberGlobal.equals("");

                silentTripText = getString(R.string.trip) + " " + tripNumber + (globalNumber ? getString(R.string.tripG) : getString(R.string.tripL)) + " "
                        + startdatetimeformatted
                        + " - "
                        +enddatetimeformatted ;

                silentTripText += "\n" + getString(R.string.fare) + ": " + recordMap.get("fareamount") + "   " +getString(R.string.distance_hist)
                        + " " + recordMap.get("distance");
            }
        }

        shift.setText(silentTripText);
        // Clicking the row toggles the key/value details under it.
        shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTripDetails(recordMap,layout);
            }
        });

        layout.addView(shift);
        historyLayout.addView(layout);

        TextView empty = new TextView(context);
        empty.setTag("SHIFT");
        empty.setTextColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
        empty.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftWhite));
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0.5f);
        empty.setGravity(Gravity.LEFT);
        empty.setText("");
        historyLayout.addView(empty);

    }

    /**
     * Shares with the default recipients and the receipt subject.
     */
    private void shareReceipt(File file) {
        shareFile(file, null, null);
    }

    /**
     * Builds a printable copy of a receipt image. A centered white heading is drawn on black, the
     * receipt goes below it, and the result is cropped to the heading plus the receipt height. It
     * is then scaled to the printer width and saved as tmprcpt.png. Without a thermal printer that
     * file is shared; otherwise a dialog offers sharing or printing.
     */
    private void printReceipt(final File receiptFile, int rmh) {

        Bitmap bm = BitmapFactory.decodeFile(receiptFile.getPath());

        int bwidth = bm.getWidth();
        int bheight = bm.getHeight();

        int paperWidthInsides=AppGlobals.printTextSize();

        // The canvas has 100 pixels of extra height for the heading, and the crop afterwards keeps
        // only the real heading height.
        Bitmap imageWithBG = Bitmap.createBitmap(bwidth, bheight + 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageWithBG);
        canvas.drawColor(Color.BLACK);

        Paint paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);
        paint2.setTextSize(paperWidthInsides);
        paint2.setColor(Color.WHITE);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(paperWidthInsides);
        textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        // The heading text is 10 units larger than the print text size and wraps within the
        // receipt width.
        textPaint.setTextSize(paperWidthInsides+10);

        textPaint.setColor(Color.WHITE);


        StaticLayout mTextLayout = new StaticLayout(
                getString(R.string.receiptcopy),
                textPaint,
                bwidth,
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false);
        canvas.save();
        canvas.translate(0, 0);
        mTextLayout.draw(canvas);
        canvas.restore();

        // The receipt is drawn right below the heading, using its measured height as the offset.
        int th = mTextLayout.getHeight();
        canvas.drawBitmap(bm, 0, th, paint2);
        Bitmap b=Bitmap.createBitmap(imageWithBG, 0, 0, bwidth, bheight+th);

        // The image is scaled down to the printer width with the same ratio. For example, a width
        // of 768 with a printer width of 384 gives a factor of 0.5, so a height of 1000 becomes
        // 500.
        int desiredwidth=sessionStore.printerWidth();
        if (desiredwidth<b.getWidth()) {
            double factorf=(double)desiredwidth/(double)b.getWidth();
            int desiredheight=(int)(((double)b.getHeight())*factorf);
            desiredwidth=(int)(((double)b.getWidth())*factorf);

            Bitmap scaled = Bitmap.createScaledBitmap(b, desiredwidth, desiredheight, true);
            b=scaled;
        }


        File mPath=null;

        final String pathStorage = AppGlobals.storageDir()+"/"+AppGlobals.historyFolder+"/";
        mPath = new File(pathStorage+"tmprcpt.png");
        try {
            FileOutputStream fos = new FileOutputStream(mPath);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            mPath=null;
        }

        if (!AppGlobals.hasThermalPrinter()) {
            shareReceipt(mPath);
            return;
        }

        // The cut position is the map height from the record plus the heading height; the
        // print-without-map option passes it to cutBitmap.
        final float yposition=(float)rmh+th;
        final Bitmap printBitmap=b;

        TextView myMsg = taxiActivity.buildDialogTitle(getString(R.string.printthermal));
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setCustomTitle(myMsg);
        builder1.setCancelable(true);

        builder1.setNeutralButton(
                getString(R.string.shareit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The share option sends the original receipt file, not the copy with the
                        // heading.
                        shareReceipt(receiptFile);
                    }
                });
        builder1.setNegativeButton(
                getString(R.string.printwithmap),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sessionStore.print(printBitmap);
                    }
                });
        builder1.setPositiveButton(
                getString(R.string.printwithoutmap),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       sessionStore.print(taxiActivity.cutBitmap(printBitmap, yposition, true));
                    }
                });


        AlertDialog alert11D = builder1.create();
        alert11D.setCanceledOnTouchOutside(true);
        alert11D.show();

    }
    

    /**
     * Opens a share chooser for one file. Default recipients are added only when `to` is null,
     * which is why shift reports pass "". The subject is msg, or the receipt subject when msg is
     * null. The file is attached through the FileProvider authority "<package>.fileprovider" only
     * if it exists.
     */
    private void shareFile(File file, String to, String msg) {

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("*/*");
        if (to==null) {
            share.putExtra(Intent.EXTRA_EMAIL, AppGlobals.shareEmailAddresses());
        }

        if (msg==null) {
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.receipt_for_your_taxi_trip));
        } else {
            share.putExtra(Intent.EXTRA_SUBJECT, msg);
        }

        share.putExtra(Intent.EXTRA_TEXT, "");

        ArrayList<Uri> files = new ArrayList<Uri>();

        if (file.exists()) {
            files.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        }
        // The read-permission flag lets the receiving app open the content URI.
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.sharevia)));

    }

    /**
     * Reads a flat record. Every element except the altaVo root becomes an entry mapping its name
     * to its text, and a repeated name keeps the last value. nextText expects text-only elements
     * and throws on nested tags, and the exception goes to the caller.
     */
    private HashMap<String, String> parseTripXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        HashMap<String, String> recordMap = new HashMap<String, String>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            String name = null;

            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (!name.equals("altaVo"))
                    {
                        recordMap.put(name, parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return recordMap;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only logs that the screen went to the background; the loader threads are not stopped.
        logEvent("I="+"backgroundHistory");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The driver panel is refreshed on each resume, since the login state may have changed
        // meanwhile.
        refreshDriverDetails();
    }

    /**
     * The panel shows when the user is logged in or has entered the password; otherwise the car
     * name is blanked. When a user profile is stored, the name comes from its vName and vLastName
     * entries, whether or not the panel is shown.
     */
    private void refreshDriverDetails() {
        boolean show=AppGlobals.isLoggedIn();
        if (!show) {
            if (passwordOk) {
                show=true;
            } else {
                show=false;

            }
        }

        LinearLayout driverdetails=findViewById(R.id.driverdetails);
        if (driverdetails!=null) {
            driverdetails.setVisibility(show?View.VISIBLE:View.GONE);
            TextView carname= findViewById(R.id.carname);
            if (carname!=null) {
                carname.setText(show?AppGlobals.carName():"");
                carname.invalidate();
            }
            TextView fullname= findViewById(R.id.username);
            if (fullname!=null) {
                if (AppGlobals.hasUserProfile()) {
                    String str = AppGlobals.readStoredValue("User_Profile");
                    String expl = AppGlobals.extractValue("vName", str) + " " + AppGlobals.extractValue("vLastName", str);
                    fullname.setText(expl);
                    fullname.invalidate();
                } else {
                    fullname.setText(show?AppGlobals.driverName():"");
                    fullname.invalidate();
                }
            }
        }
    }

    /**
     * This is also where sessionStore is created on first use, with null arguments; the message is
     * written through the static SessionStore.log.
     */
    private void logEvent(String message) {
        if (sessionStore==null) {
            sessionStore=new SessionStore(null,null);
        }
        SessionStore.log(message);
    }


    int textSizeSp=0;


    /**
     * Per-instance flag set by a correct password. It lets a user who is not logged in see their
     * own records and the driver panel until the activity is recreated.
     */
    boolean passwordOk =false;

    /**
     * Persists the flag to PASSWORDENTEREDOK and updates the driver panel right away.
     */
    private void savePasswordState() {
        prefsEditor.putBoolean("PASSWORDENTEREDOK",passwordOk);
        prefsEditor.commit();

        refreshDriverDetails();
    }



    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private void showToast (final String msg) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(AppGlobals.appContext, msg, Toast.LENGTH_LONG);
                int vGrav = Gravity.CENTER;
                toast.setGravity(vGrav, 0, 0);

                int vPXSize = 26;
                // Depends on the default toast view containing the standard message TextView; from
                // target SDK 30 a text toast has no view of its own (the system draws its text).
                if (toast.getView() != null) {
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, vPXSize);
                }

                toast.show();

            }
        });
    }

    /**
     * Without a thermal printer the PDF is shared directly, with the shift report subject and no
     * default recipients. Otherwise a dialog offers sharing the PDF or printing the scaled bitmap.
     */
    private void printShiftReport(final File file, final Bitmap bitmap) {
        if (!AppGlobals.hasThermalPrinter()) {
            shareFile(file, "", AppGlobals.appContext.getString(R.string.shiftreport));
            return;
        }

        TextView myMsg = AppGlobals.createTitleView(AppGlobals.appContext.getString(R.string.printthermalshift));
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setCustomTitle(myMsg);
        builder1.setCancelable(true);

        builder1.setNegativeButton(
                AppGlobals.appContext.getString(R.string.shareshift),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        shareFile(file, "", AppGlobals.appContext.getString(R.string.shiftreport));
                    }
                });
        builder1.setNeutralButton(
                AppGlobals.appContext.getString(R.string.printit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sessionStore.print(bitmap);
                    }
                });

        AlertDialog alertShift = builder1.create();
        alertShift.setCanceledOnTouchOutside(true);
        alertShift.show();
    }

    /**
     * Shows a long toast in the middle of the screen, in 20sp text where the toast has its own
     * view.
     */
    public void showMessage(View anchor,String message, String buttonName, Bundle bundle, boolean warn) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        int vGrav = Gravity.CENTER;
        toast.setGravity(vGrav, 0, 0);

        int vPXSize = 20;
        // from target SDK 30 a text toast has no view of its own (the system draws its text)
        if (toast.getView() != null) {
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, vPXSize);
        }

        toast.show();
    }


    /**
     * Starts position sending only for a logged-in user with sending enabled. The bundle carries
     * the device id, user id, database name, region flag, position URL and login name.
     */
    private void startPositionService() {
        if (!AppGlobals.isLoggedIn()) return;
        if (!AppGlobals.isPositionSendingEnabled()) return;

        if (isServiceRunning(SendPosition.class)) {
            return;
        }

        Intent serviceIntent = new Intent(this, SendPosition.class);
        Bundle bundleIntent = new Bundle();
        String androidId = prefs.getString("UDIDLOGIN", "");
        bundleIntent.putString("UDID", androidId);
        bundleIntent.putString("ID", AppGlobals.userId());
        bundleIntent.putString("DATABASE", AppGlobals.databaseName());
        boolean isWAS=AppGlobals.isWashington();
        bundleIntent.putBoolean("isWashington",isWAS);

        String driverpositionURL = AppGlobals.driverPositionUrl();
        bundleIntent.putString("driverpositionURL", driverpositionURL);
        String usernamexx = AppGlobals.loginUserName();
        bundleIntent.putString("loginusername",usernamexx);

        serviceIntent.putExtras(bundleIntent);
        // From API 26 a service started this way must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

    }

    //always reports the service as not running
    private boolean isServiceRunning(Class<?> serviceClass) {
        boolean stillrunning=false;
        return stillrunning;
    }


    /**
     * Filled by addSessionEntries and used up by buildIdleHeader, which blanks each segment start
     * it draws.
     */
    String[] segmentNames=null;
    String[] segmentTimes=null;



    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        // Both preference files report to this listener, so the source file is checked with the
        // key: the open idle trip (OPENIDLE) and its distance are in the login details, where
        // SendPosition writes them.
        if (preferences.equals(loginPrefs) && key.equals("OPENIDLE"))
        {
            if (key.equals("OPENIDLE"))
            {
                // Calling twice redraws the remembered open session. If it is expanded, the first
                // call collapses it and the second expands it again with the new OPENIDLE state;
                // if it is collapsed, it ends up collapsed.
                if (openIdleSession!=null && shiftLayout!=null && idleTrip!=null) {
                    try {
                        addSessionEntries(openIdleSession, shiftLayout, idleTrip);
                        addSessionEntries(openIdleSession, shiftLayout, idleTrip);
                    } catch (Exception exout) {}
                }

            }
            return;
        }
        // A DISTFORIDLE change rewrites the live idle line in place; other LOGINDETAILS keys and
        // all default-preference changes are ignored.
        if (preferences.equals(loginPrefs))
        {
            try {
                if (key.equals("DISTFORIDLE") && idleLabel!=null) {
                    //field idleLabel is used to remember last object on screen
                    String line=buildIdleLabel();
                    idleLabel.setText(line);
                }
            } catch (Exception exout) {}
            return;
        }



    }

    /**
     * DISTFORIDLE is stored in meters and shown in kilometers; for example, 2500 becomes 2.5
     * before formatting. idleTrip must be set, which addSessionEntries does before calling this.
     */
    private String buildIdleLabel() {
        String silentlyrecorded=getString(R.string.silentlyrecidle);
        float distinkm=loginPrefs.getFloat("DISTFORIDLE",0)/1000.0f;
        silentlyrecorded=silentlyrecorded +": "+AppGlobals.distanceFormat.format((double)(distinkm));


        String idletypestring=getString(R.string.idletype);
        idletypestring=idletypestring+": "+idleTrip.idleType;

        silentlyrecorded=silentlyrecorded+" "+idletypestring;
        return silentlyrecorded;
    }


    /**
     * Opens or rebuilds the idle editor under a trip. There is only one editor, so a later call
     * moves it to the trip given and first refreshes that trip's header text and color. Every edit
     * writes the new idletype into the map, saves it to the file named by "path" when that is
     * present, and calls this method again.
     */
    private void buildIdleEditor(final TextView header, final LinearLayout layout, final HashMap<String, String> recordMap) {
        if (tripLayout==null) {
            tripLayout = new LinearLayout(this);
            tripLayout.setOrientation(LinearLayout.VERTICAL);
            tripLayout.setTag("Trip_");
        } else {
            ViewGroup parent=(ViewGroup)tripLayout.getParent();
            if (parent!=null) parent.removeView(tripLayout);
            header.setText(getTripText(header, recordMap ));// this method also changes the text color
        }
        layout.addView(tripLayout);

        tripLayout.removeAllViews();

        TextView warnend = new TextView(this);
        warnend.setText("");
        warnend.setTextColor(Color.WHITE);
        warnend.setBackgroundColor(Color.RED);
        warnend.setVisibility(View.GONE);
        tripLayout.addView(warnend);

        final Map<String,String> editors=AppGlobals.idleTypeNames();
        final List<String> keys=new ArrayList(editors.keySet());
        String idletypeFileString=recordMap.get("idletype");
        // Entries have the form CODE-distance separated by ';'. An entry without exactly one '-'
        // gets distance "0", and a comma decimal separator is accepted.
        String[] idletypes=idletypeFileString.split(";");
        double dist=0;
        for (int it=0; it<idletypes.length; it++) {
            try {
                String entry=idletypes[it];
                String[] halfs=entry.split("-");
                String dista=halfs.length==2?halfs[1]:"0";
                double lhs=Double.parseDouble(dista.contains(",")?dista.replaceAll(",","."):dista);
                dist+=lhs;
                String key=halfs[0];
                // Known codes show their display name from AppGlobals.idleTypeNames(); unknown
                // codes show the raw code and index -1.
                int idx=keys.indexOf(key);
                String displayedcode=key;
                if (idx>=0) displayedcode=editors.get(key);
                final int position=it;
                final String[] idletypesFinal=idletypes;

                LinearLayout row=new LinearLayout(this);
                final LinearLayout.LayoutParams rowlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(rowlp);
                row.setOrientation(LinearLayout.HORIZONTAL);
                tripLayout.addView(row);

                //minus sign on the left
                ImageView minus = new ImageView(this);
                minus.setImageResource(R.drawable.deleteminus);
                minus.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,10f));
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The last remaining entry cannot be removed. Otherwise the list is
                        // rebuilt without this position; for example, removing the second entry of
                        // "ACP-1.5;OTH-0;" leaves "ACP-1.5;".
                        if (idletypesFinal.length<2) { return; }
                        String newidletype="";
                        for (int it=0; it<idletypesFinal.length; it++) {
                            if (it==position) continue;
                            newidletype=newidletype+idletypesFinal[it]+";";
                        }
                        recordMap.put("idletype",newidletype);
                        String strPath=recordMap.get("path");
                        if (strPath!=null) {
                            File file=new File(strPath);
                            AppGlobals.saveRecord(recordMap,file,true);
                        }
                        //rebuild the editor
                        buildIdleEditor(header,layout,recordMap);
                    }
                });
                row.addView(minus);

                //the idle code entry
                TextView codelabel = new TextView(this);
                codelabel.setText(displayedcode);
                codelabel.setTextColor(Color.BLACK);
                // ACP entries cannot be recoded. Other codes move to the next key in the name
                // map's order and wrap to the first; an unknown code (index -1) moves to index 0.
                if (!key.equals("ACP")) {
                    final int finalIdx = idx;
                    final String finalDista = dista;
                    codelabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int newidx=finalIdx+1;
                            if (newidx>=keys.size()) {
                                newidx=0;
                            }
                            String newkey=keys.get(newidx);
                            String newidletype="";
                            for (int it=0; it<idletypesFinal.length; it++) {
                                if (it==position) {
                                    newidletype=newidletype+newkey+"-"+finalDista+";";
                                } else {
                                    newidletype=newidletype+idletypesFinal[it]+";";
                                }
                            }
                            recordMap.put("idletype",newidletype);
                            String strPath=recordMap.get("path");
                            if (strPath!=null) {
                                File file=new File(strPath);
                                AppGlobals.saveRecord(recordMap,file,true);
                            }
                            //rebuild the editor
                            buildIdleEditor(header,layout,recordMap);
                        }
                    });
                }
                TextViewCompat.setTextAppearance(codelabel, R.style.line1extra);
                codelabel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25f));
                row.addView(codelabel);

                //distance entry
                TextView distancelabel = new TextView(this);
                distancelabel.setText(dista);
                distancelabel.setTextColor(Color.BLACK);
                final String finalDista = dista;
                final String[] finalHalfs = halfs;
                // The dialog lets the user edit the distance. Input such as "2,5" becomes 2.5 and
                // is written back as "CODE-2.5;"; input that cannot be parsed is caught and only
                // logged.
                distancelabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText text=new EditText(AppGlobals.appContext);
                        text.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(text,InputMethodManager.SHOW_IMPLICIT);
                        text.setText(finalDista);
                        text.setSelection(text.length());
                        TextView myMsg = AppGlobals.createTitleView(getString(R.string.idledistancetravelled));
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        AlertDialog.Builder builder = builder1
                                .setCustomTitle(myMsg)
                                .setCancelable(false)
                                .setMessage(getString(R.string.idledistancetravelledenter))
                                .setView(text)
                                .setPositiveButton(
                                        getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                try {
                                                    String strdate=text.getText().toString();
                                                    double lhs=Double.parseDouble(strdate.contains(",")?strdate.replaceAll(",","."):strdate);

                                                    String newidletype="";
                                                    for (int it=0; it<idletypesFinal.length; it++) {
                                                        if (it==position) {
                                                            newidletype=newidletype+finalHalfs[0]+"-"+lhs+";";
                                                        } else {
                                                            newidletype=newidletype+idletypesFinal[it]+";";
                                                        }
                                                    }

                                                    recordMap.put("idletype",newidletype);
                                                    String strPath=recordMap.get("path");
                                                    if (strPath!=null) {
                                                        File file=new File(strPath);
                                                        AppGlobals.saveRecord(recordMap,file,true);
                                                    }
                                                    //rebuild the editor
                                                    buildIdleEditor(header,layout,recordMap);
                                                } catch (Exception e) { Log.e("MTC","error");}
                                            }
                                        }
                                );

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
                TextViewCompat.setTextAppearance(codelabel, R.style.line1extra);
                distancelabel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25f));
                row.addView(distancelabel);



                LinearLayout separator=new LinearLayout(this);
                final LinearLayout.LayoutParams separatorlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                separator.setLayoutParams(separatorlp);
                separator.setOrientation(LinearLayout.HORIZONTAL);
                TextView separatorText=new TextView(this);
                separatorText.setText("");
                separatorText.setTextColor(Color.BLACK);
                separator.addView(separatorText);
                tripLayout.addView(separator);

            } catch (Exception ex) {
                // A failure while building a row stops the loop, so the entries after it are not
                // shown.
                break;
            }
        }

        //warning if idle mismatch

        try {
            // The warning appears when the summed idle distances differ from the record's distance
            // field. For example, entries of 1.5 and 2.0 against a distance of 4.0 show "3.5 /
            // 4.0". The comparison is on exact double values.
            String distfield=recordMap.get("distance");
            double deis=Double.parseDouble(distfield.contains(",")?distfield.replaceAll(",","."):distfield);
            if (deis!=dist) {
                warnend.setVisibility(View.VISIBLE);
                warnend.setText(getString(R.string.idlemismatch)+" "+dist+" / "+deis);

            } else {
                warnend.setVisibility(View.GONE);

            }
        } catch (Exception lyerff){

        }

        ImageView plus = new ImageView(this);
        plus.setImageResource(R.drawable.plus);
        plus.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,10f));
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new entry is appended to the idletype text read when the editor was built.
                // For example, "ACP-1.5;" becomes "ACP-1.5;OTH-0;".
                String newidletype=idletypeFileString+"OTH-0;";
                recordMap.put("idletype",newidletype);
                String strPath=recordMap.get("path");
                if (strPath!=null) {
                    File file=new File(strPath);
                    AppGlobals.saveRecord(recordMap,file,true);
                }
                //rebuild the editor
                buildIdleEditor(header,layout,recordMap);
            }
        });

        // The footer uses the same 10/25/25 weights as the rows, so the plus icon lines up under
        // the minus icons.
        LinearLayout footer=new LinearLayout(this);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footer.setLayoutParams(lp);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.addView(plus);
        TextView footerText=new TextView(this);
        footerText.setText("");
        footerText.setTextColor(Color.BLACK);
        TextViewCompat.setTextAppearance(footerText, R.style.line1extra);
        footerText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,25f));
        footer.addView(footerText);
        TextView footerText1=new TextView(this);
        footerText1.setText("");
        footerText1.setTextColor(Color.BLACK);
        TextViewCompat.setTextAppearance(footerText1, R.style.line1extra);
        footerText1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,25f));
        footer.addView(footerText1);
        tripLayout.addView(footer);
    }


    /**
     * Returns one header line per call, or null when no segment is left to show. Segment starts
     * are scanned from the last pair back. Blanked starts are skipped, and the first start earlier
     * than the trip's start ends the search. For example, times "100;200;300;400" with a trip
     * start of 250 give header #2 for 300–400, and the next call returns null at 100.
     */
    private TextView buildIdleHeader(HashMap<String, String> recordMap, String sessionid) {
        try {

            // A null map stands for start time 0 (the text "0" fails to parse and the date stays
            // at epoch), so any remaining segment qualifies.
            String startString=recordMap==null?"0":recordMap.get("started");
            if (startString==null) {
                return null;
            }
            Date date = new Date(0);
            Date end = new Date(0);
            try {
                date=dateTimeParser.parse(startString);
            }
            catch (ParseException erir){
            }

            long startTime=date.getTime();


            for (int i=segmentTimes.length-1; i>=0; i=i-1) {
                // Even indexes hold segment starts and odd indexes the matching ends.
                if ((i&1)!=0) continue;   // we are on a segment end
                String times=segmentTimes[i];
                if (times.equals("")) continue;

                if (Long.parseLong(segmentTimes[i])<startTime) return null;

                Date startdate=new Date(0);

                try {
                    long starttime=Long.parseLong(segmentTimes[i]);

                    startdate=new Date(starttime);
                } catch (Exception x) { }

                String endstr="";
                try {
                    // A missing or unparsable end leaves the end at epoch time. The duration below
                    // then runs until now, and no end text is shown.
                    long endtime=Long.parseLong(segmentTimes[i+1]);

                    end=new Date(endtime);

                    DateFormat formatDate=DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    endstr=formatDate.format(end);
                } catch (Exception x) {
                }


                // Segment k's name is at index k in segmentNames, matching time index 2k.
                String idle0=segmentNames[i/2];

                String idle="";
                idle=AppGlobals.idleSegmentLabel(idle0);

                String end4trip="";
                TextView line = new TextView(context);
                line.setTextColor(AppGlobals.idleSegmentColor(idle0));
                line.setBackgroundColor(ContextCompat.getColor(AppGlobals.appContext, R.color.colorShiftBlack));
                String startdatetimeformatted = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(startdate);
                String start4trip = DateFormat.getDateInstance(DateFormat.LONG).format(startdate);
                end4trip=endstr.replace(start4trip,"");

                String shortline=idle + " " + startdatetimeformatted +(end4trip.equals("")?"":" - ")+end4trip;

                long enddate=end.getTime()==0?new Date().getTime():end.getTime();


                String longline="#"+((i/2)+1) + "  "+ idle+ "   "+startdatetimeformatted + " - " +end4trip+" ("+AppGlobals.formatDuration(enddate-startdate.getTime())+")";

                line.setGravity(Gravity.LEFT);

                line.setText(longline);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,0,0,0);
                line.setLayoutParams(lp);
                // Blanking the start marks this segment as drawn, so later calls skip it.
                segmentTimes[i]="";
                line.setTag("Shift" + sessionid);

                return line;
            }
        } catch (Exception er) {
            return null;

        }

        return null;

    }

    /**
     * Opens the day calendar screen. It has the public void method(View) signature that layout
     * onClick attributes require.
     */
    public void calendarView(View view) {
        Intent calendarIntent = new Intent(this, CalendarDay.class);
        startActivity(calendarIntent);
    }



}
