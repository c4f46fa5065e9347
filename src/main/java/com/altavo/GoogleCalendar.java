/*
 * Mirrors a driver's shift, pauses and trips into a device calendar through the Android
 * CalendarContract provider, and records the same periods as Entries4Calendar rows through the app
 * database's Entries4CalendarDao. Each public operation starts one or two background threads, so
 * calls return at once and report no result to the caller. The matched calendar's id, and the
 * event ids of the last shift and pause it inserted, are kept under static keys in a shared
 * preferences file. These keys tie an opening call to its closing call: openShift pairs with
 * closeShift, and addLastPause pairs with closeLastPause or deleteLastPause. The calendar id comes
 * from retrieveCalendars, which runs once per process from the first constructor call; it also
 * saves the account name and type that addTrip needs. Database rows carry day numbers counted from
 * the epoch and user keys filled by setDbKeys.
 */
package com.altavo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.MutableDateTime;

/**
 * Each instance holds its own context, Breadcrumb and date format. The preferences, the database
 * handle and the matched calendar's account data are static and shared by every instance and
 * thread.
 */
public class GoogleCalendar {

    /**
     * Taken from Constants.context in the constructor; context.getString supplies the localized
     * labels in addTrip's texts.
     */
    Context context = null;
    /**
     * Created lazily by leaveBreadcrumb, although the logging call itself is static.
     */
    Breadcrumb breadcrumb = null;

    /**
     * Stays null until the first constructor runs, so the static doesCalendarExist_old needs an
     * instance to have been built first.
     */
    private static SharedPreferences calendarPreferences = null;
    private static SharedPreferences.Editor editor = null;
    /**
     * Holds the matched calendar's _id as a decimal string; an empty string means no calendar
     * matched.
     */
    private static final String CALREF = "CALREF";
    /**
     * Event id of the shift event inserted by openShift, which closeShift reads back.
     */
    private static final String EVENTIDSESSION = "EVENTIDSESSION";
    /**
     * Event id of the last pause event inserted by addLastPause, used by closeLastPause and
     * deleteLastPause.
     */
    private static final String LASTPAUSEREFERENECE = "LASTPAUSEREFERENECE";
    /**
     * Pause type code of the last pause; closeLastPause uses it as the row description.
     */
    private static final String LASTPAUSETYPE = "LASTPAUSETYPE";
    /**
     * Start of the last pause in epoch milliseconds, stored as a string.
     */
    private static final String LASTPAUSESTARTED = "LASTPAUSESTARTED";
    /**
     * Set right after retrieveCalendars starts its thread, not when the scan ends, so a second
     * construction does not start another scan even while the first is still running.
     */
    private static boolean alreadyInit = false;
    /**
     * Set by retrieveCalendars_Continue from the matching calendar row and passed to asSyncAdapter
     * by addTrip; both stay empty strings when no calendar matches.
     */
    private static String accountName = "";
    private static String calendarType = "";

    /**
     * Fetched once from AppDatabase and then reused by every instance.
     */
    private static AppDatabase db = null;

    /**
     * Formats the started and ended dates in addTrip's row descriptions, using the app's date
     * pattern and FareEngine.locale.
     */
    SimpleDateFormat sdfNum = null;

    public GoogleCalendar() {
        context = Constants.context;
        // The static preferences and editor are created once and shared by all running threads.
        if (editor == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            calendarPreferences = context.getSharedPreferences("CALENDARPREFERENCES", 0);
            editor = calendarPreferences.edit();
        }

        if (!alreadyInit) {
            retrieveCalendars();
            alreadyInit = true;
        }

        if (db == null)
            db = AppDatabase.getAppDatabase(context);

        sdfNum = new SimpleDateFormat(Constants.getDatePattern(), FareEngine.locale);

    }

    /**
     * Columns read from each calendar row in retrieveCalendars; their positions must match the
     * index constants below. OWNER_ACCOUNT appears twice, at positions 3 and 5.
     */
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.ACCOUNT_TYPE

    };

    // The indices for the projection array above.
    public static final int PROJECTION_ID_INDEX = 0;
    public static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    public static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
    public static final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
    public static final int PROJECTION_CALENDAR_NAME = 4;
    /**
     * Reads position 5, the second OWNER_ACCOUNT entry, so it returns the same value as
     * PROJECTION_OWNER_ACCOUNT_INDEX.
     */
    public static final int PROJECTION_OWNER_ACCOUNT = 5;
    public static final int PROJECTION_ACCOUNT_TYPE = 6;


    /**
     * Inserts a calendar event for the session's start and stores its event id so closeShift can
     * set the end later; nothing is written to the database here.
     */
    public void openShift(Session session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("googcal_addshift");
                    // The default "0" gives calendar id 0. An empty CALREF, meaning no calendar
                    // matched, makes parseLong throw, and the catch ends the thread without
                    // inserting an event.
                    final long calReference = Long.parseLong(calendarPreferences.getString(CALREF, "0"));
                    long beginTime = session.sessionstart;
                    long endTime = session.sessionend;
                    // An open session has sessionend 0, so the event starts with zero length, with
                    // DTEND equal to DTSTART; closeShift extends it later.
                    if (endTime == 0)
                        endTime = beginTime;

                    // Event
                    ContentResolver cr = Constants.context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTSTART, beginTime);
                    values.put(CalendarContract.Events.DTEND, endTime);

                    values.put(CalendarContract.Events.TITLE, "# " + session.sessionnumber);
                    values.put(CalendarContract.Events.DESCRIPTION, "New shift");
                    values.put(CalendarContract.Events.CALENDAR_ID, calReference);
                    // The provider needs EVENT_TIMEZONE on insert, so the device's current zone is
                    // supplied.
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, android.text.format.Time.getCurrentTimezone());

                    Uri uri = null;
                    uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                    // The insert returns the new event's URI, whose last path segment is the
                    // numeric id: …/events/42 gives 42. commit writes synchronously on this
                    // background thread.
                    long lastEventId = Long.parseLong(uri.getLastPathSegment());
                    editor.putString(EVENTIDSESSION, "" + lastEventId);
                    editor.commit();
                    leaveBreadcrumb("I=CalOPENSHIFT->" + session.sessionnumber);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Ends a shift with two independent threads. One stores an S row covering the whole session in
     * the database; the other moves the calendar event's end to sessionend. Neither thread waits
     * for the other, and a failure in one does not stop the other.
     */
    public void closeShift(Session session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Entries4Calendar entyr = new Entries4Calendar();
                entyr.setCalType("S");
                // Fills the area reference and user id from the login state.
                setDbKeys(entyr);

                long calStart = session.sessionstart;
                entyr.setCalStart(calStart);
                long calEnd = session.sessionend;
                entyr.setCalEnd(calEnd);

                // epoch is midnight of 1970-01-01 in the default time zone, and daysBetween counts
                // whole days from it to the start. With the zone at UTC, a start of 1970-01-04
                // 10:00 gives 3.
                MutableDateTime epoch = new MutableDateTime();
                epoch.setDate(0); //Set to Epoch day
                epoch.setTime(0); //Set to 00:00:00,000
                DateTime dt = new DateTime(calStart);
                Days d = Days.daysBetween(epoch, dt);
                int days = d.getDays();
                entyr.setCalDayEpoch("" + days);

                // The same count is taken for the session end, so a shift that crosses midnight
                // gets an end day one higher than its start day.
                MutableDateTime epochEnd = new MutableDateTime();
                epochEnd.setDate(0); //Set to Epoch day
                epochEnd.setTime(0); //Set to 00:00:00,000
                DateTime dtEnd = new DateTime(calEnd);
                Days dEnd = Days.daysBetween(epochEnd, dtEnd);
                int daysEnd = dEnd.getDays();
                entyr.setCalDayEpochEnd("" + daysEnd);

                // The same text fills both detail and description: four lines labelled SHIFT,
                // SESSION, CHASSIS and CAR, holding reserve05, sessionnumber, reserve04 and the
                // logged-in car number.
                String calDetial = "SHIFT=" + session.reserve05 + "\nSESSION=" + session.sessionnumber + "\nCHASSIS=" + session.reserve04 + "\nCAR=" + Constants.logedinCarnumber();
                entyr.setCalDetail(calDetial);
                entyr.setCalDesc(calDetial);

                try {
                    db.Entries4CalendarDao().insertSingleEntry(entyr);

                } catch (Exception e) {
                    // A failed insert is reported through Constants.feedback and Crashlytics under
                    // the CAL_CloseShift1 tag; the calendar thread below still runs.
                    String cs = "&msg=CAL_CloseShift1->" + e.getLocalizedMessage();
                    Constants.feedback(cs, "error");
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(cs));
                }

            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("googcal_closeshift");
                    // Reads the id stored by openShift. If none was stored, the default "0"
                    // targets event id 0.
                    long lastReference = Long.parseLong(calendarPreferences.getString(EVENTIDSESSION, "0"));

                    ContentResolver cr = Constants.context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // Only DTEND is sent, so the title, start and description set by openShift
                    // stay as they were.
                    values.put(CalendarContract.Events.DTEND, session.sessionend);

                    int rows = cr.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lastReference), values, null, null);
                    leaveBreadcrumb("I=CalCLOSESHIFT");
                } catch (Exception e) {
                }
            }
        }).start();

    }

    /**
     * Closes the pause started by addLastPause. One thread stores a P row from the saved start
     * until now; the other sets the calendar event's end to now.
     */
    public void closeLastPause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Entries4Calendar entyr = new Entries4Calendar();
                setDbKeys(entyr);
                entyr.setCalType("P");
                // If addLastPause never saved a start, the default "0" makes the pause begin at
                // epoch 0, with day number 0.
                long lastPauseStartMiliseconds = Long.parseLong(calendarPreferences.getString(LASTPAUSESTARTED, "0"));
                java.util.Date begin = new Date(lastPauseStartMiliseconds);
                entyr.setCalStart(lastPauseStartMiliseconds);
                // The two threads each read the current time separately, so the row end and the
                // event end may differ slightly.
                java.util.Date end = new Date();
                entyr.setCalEnd(end.getTime());

                MutableDateTime epoch = new MutableDateTime();
                epoch.setDate(0); //Set to Epoch day
                epoch.setTime(0); //Set to 00:00:00,000
                DateTime dt = new DateTime(begin.getTime());
                DateTime dte = new DateTime();
                Days d = Days.daysBetween(epoch, dt);
                int days = d.getDays();
                entyr.setCalDayEpoch("" + days);

                MutableDateTime epochEnd = new MutableDateTime();
                epochEnd.setDate(0); //Set to Epoch day
                epochEnd.setTime(0); //Set to 00:00:00,000
                DateTime dtEnd = new DateTime(end.getTime());
                Days dEnd = Days.daysBetween(epochEnd, dtEnd);
                int daysEnd = dEnd.getDays();
                entyr.setCalDayEpochEnd("" + daysEnd);

                // The description is the saved pause type code, or OTH if none was saved. Unlike
                // shift and trip rows, a pause row gets no detail.
                String calDetial = calendarPreferences.getString(LASTPAUSETYPE, "OTH");

                entyr.setCalDesc(calDetial);

                try {
                    db.Entries4CalendarDao().insertSingleEntry(entyr);

                } catch (Exception e) {
                    String cs = "&msg=CAL_CloseLastPause1->" + e.getLocalizedMessage();
                    Constants.feedback(cs, "error");
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(cs));
                }

            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("googcal_closelastpause");
                    // Points at the event inserted by the last successful addLastPause.
                    long lastReference = Long.parseLong(calendarPreferences.getString(LASTPAUSEREFERENECE, "0"));

                    ContentResolver cr = Constants.context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTEND, new Date().getTime());

                    int rows = cr.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lastReference), values, null, null);
                    leaveBreadcrumb("I=CalCLOSEPAUSE");
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Removes the last pause event from the calendar only. No database row is written, and
     * LASTPAUSETYPE and LASTPAUSESTARTED keep their values.
     */
    public void deleteLastPause() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("googcal_deletelastpause");
                    long lastReference = Long.parseLong(calendarPreferences.getString(LASTPAUSEREFERENECE, "0"));

                    ContentResolver cr = Constants.context.getContentResolver();
                    ContentValues values = new ContentValues();

                    // Deletes by id through the event URI, without the sync-adapter parameters
                    // that addTrip uses.
                    int rows = cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, lastReference), null, null);
                    leaveBreadcrumb("I=CalDELPAUSe");
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Handles the session's newest pause. It inserts a zero-length calendar event at the pause
     * start when a calendar is known, and saves the pause type and start for closeLastPause even
     * when no calendar is known.
     */
    public void addLastPause(Session session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("googcal_addpause");
                    String pauses = session.pauses;
                    String pausesTypes = session.pausesTypes;

                    // pauses and pausesTypes are parallel ';'-separated lists, and the last entry
                    // of each is used. String.split drops trailing empty strings, so "1000;2000;"
                    // yields 2000 as the last pause.
                    String[] pausess = pauses.split(";");
                    String[] pausessT = pausesTypes.split(";");

                    String lastPause = pausess[pausess.length - 1];
                    String lastPauseType = pausessT[pausessT.length - 1];

                    // The type code becomes the event title through Constants.getPauseByType,
                    // while the raw code is what gets saved.
                    String pauseByType = Constants.getPauseByType(lastPauseType);

                    // The pause entry must be epoch milliseconds. A non-numeric entry throws, and
                    // the catch then drops the whole call, including the preference writes.
                    long beginTime = Long.parseLong(lastPause);
                    long endTime = beginTime;

                    // Unlike openShift, an empty CALREF is checked here and only skips the
                    // calendar insert.
                    String refe = calendarPreferences.getString(CALREF, "");
                    if (!refe.equals("")) {
                        long calReference = Long.parseLong(refe);

                        // Event
                        ContentResolver cr = Constants.context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.DTSTART, beginTime);
                        values.put(CalendarContract.Events.DTEND, endTime);
                        values.put(CalendarContract.Events.TITLE, pauseByType);
                        values.put(CalendarContract.Events.DESCRIPTION, "New Pause");
                        values.put(CalendarContract.Events.CALENDAR_ID, calReference);
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, android.text.format.Time.getCurrentTimezone());
                        Uri uri = null;
                        uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                        long lastEventId = Long.parseLong(uri.getLastPathSegment());
                        // Not committed yet; the commit below writes it together with the type and
                        // start.
                        editor.putString(LASTPAUSEREFERENECE, "" + lastEventId);

                        leaveBreadcrumb("I=CalPAUSEAdded->" + pauseByType);
                    }
                    editor.putString(LASTPAUSETYPE, lastPauseType);
                    editor.putString(LASTPAUSESTARTED, "" + beginTime);

                    editor.commit();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Records one trip. The database row's type follows the type argument: 0 gives I, 1 gives T, 2
     * gives C, and any other value leaves it unset. A second thread adds a calendar event spanning
     * started to ended.
     */
    public void addTrip(Map<String, String> dictio, java.util.Date started, java.util.Date ended, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Entries4Calendar entyr = new Entries4Calendar();
                if (type == 0)
                    entyr.setCalType("I");
                if (type == 1)
                    entyr.setCalType("T");
                if (type == 2)
                    entyr.setCalType("C");
                setDbKeys(entyr);

                String cs = "";
                // The row's times come from the "started" and "ended" map strings in this pattern,
                // not from the Date arguments. A missing or unparsable value leaves epoch 0.
                SimpleDateFormat sdfToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", FareEngine.locale);
                Date dateStarted = new Date(0);
                cs = dictio.get("started");
                try {
                    dateStarted = sdfToDate.parse(cs);
                } catch (Exception m) {
                }
                long calStart = dateStarted.getTime();
                entyr.setCalStart(calStart);
                Date dateEnded = new Date(0);
                cs = dictio.get("ended");
                try {
                    dateEnded = sdfToDate.parse(cs);
                } catch (Exception m) {
                }
                long calEnd = dateEnded.getTime();
                entyr.setCalEnd(calEnd);

                // Start and end day numbers are counted from local epoch midnight, as in
                // closeShift.
                MutableDateTime epoch = new MutableDateTime();
                epoch.setDate(0); //Set to Epoch day
                epoch.setTime(0); //Set to 00:00:00,000
                DateTime dt = new DateTime(calStart);
                Days d = Days.daysBetween(epoch, dt);
                int days = d.getDays();
                entyr.setCalDayEpoch("" + days);

                MutableDateTime epochEnd = new MutableDateTime();
                epochEnd.setDate(0); //Set to Epoch day
                epochEnd.setTime(0); //Set to 00:00:00,000
                DateTime dtEnd = new DateTime(calEnd);
                Days dEnd = Days.daysBetween(epochEnd, dtEnd);
                int daysEnd = dEnd.getDays();
                entyr.setCalDayEpochEnd("" + daysEnd);

                // The TreeSet sorts keys in natural String order, and Constants.isDictioToBeShown
                // filters them. Shown keys distance=12 and fareamount=30 give
                // "DISTANCE=12\nFAREAMOUNT=30\n".
                Set<String> ff = new TreeSet<>(dictio.keySet());
                String calDetial = "";
                for (String key : ff) {
                    if (!Constants.isDictioToBeShown(key)) continue;
                    calDetial = calDetial + key.toUpperCase() + "=" + dictio.get(key) + "\n";
                }
                entyr.setCalDetail(calDetial);

                // The global trip number is used when present and non-empty; otherwise the local
                // tripnumber is used.
                String tripNumber = dictio.get("tripNumberGlobal");
                if (tripNumber == null || tripNumber.equals(""))
                    tripNumber = dictio.get("tripnumber");
                String cancelled = dictio.get("cancelled");

                // The description layout depends on the map, not on type. A trip number starting
                // with '-' gives the idle text; otherwise cancelled equal to Y gives the cancelled
                // text; anything else gives the normal trip text.
                if (tripNumber.startsWith("-")) {
                    // (int) Double.parseDouble turns a count such as "3.0" into "3"; a missing
                    // count becomes an empty string after '#'.
                    String shiftTripIdleCount = dictio.get("shifttripnumberidle");
                    if (shiftTripIdleCount == null)
                        shiftTripIdleCount = "";
                    else
                        shiftTripIdleCount = (int) (Double.parseDouble(shiftTripIdleCount)) + "";

                    String started2 = sdfNum.format(started);
                    String ended2 = sdfNum.format(ended);
                    String started2a = sdfNum.format(started);
                    // Every occurrence of the formatted start is removed from the formatted end,
                    // with the start text acting as a regular expression. When both format
                    // identically, ended2a is empty and the text ends in " - ".
                    String ended2a = ended2.replaceAll(started2a, "");
                    String idleType = dictio.get("idletype");
                    if (idleType == null)
                        idleType = "?";
                    // One trailing ';' is dropped and the remaining separators become " - ", so
                    // "A;B;" reads "A - B".
                    if (idleType.endsWith(";"))
                        idleType = idleType.substring(0, idleType.length() - 1);
                    idleType = idleType.replaceAll(";", " - ");
                    // Example: idle count "2.0", idle type "A;B;" and trip "-7" give "#2 A - B -7
                    // " followed by the times, then a new line with the distance label and value.
                    cs = "#" + shiftTripIdleCount + " " + idleType + " " + tripNumber + " " + started2 + " - " + ended2a; //idle trip
                    cs += "\n" + context.getString(R.string.distance_hist) + " " + dictio.get("distance");

                    entyr.setCalDesc(cs);

                } else if (cancelled != null && cancelled.equals("Y")) {
                    String shiftTripCancelledCount = dictio.get("shifttripnumbercancelled");
                    if (shiftTripCancelledCount == null)
                        shiftTripCancelledCount = "";
                    else
                        shiftTripCancelledCount = (int) (Double.parseDouble(shiftTripCancelledCount)) + "";

                    String started2 = sdfNum.format(started);
                    String ended2 = sdfNum.format(ended);
                    String started2a = sdfNum.format(started);
                    String ended2a = ended2.replaceAll(started2a, "");

                    cs = "#" + shiftTripCancelledCount + " " + context.getString(R.string.trip) + " " + tripNumber + " " + context.getString(R.string.tripcnl) + " " + started2 + " - " + ended2a; //cancelled trip
                    cs = cs + " " + context.getString(R.string.distance_hist) + " " + dictio.get("distance");
                    entyr.setCalDesc(cs);

                } else {
                    // isGlobalTrip picks the tripG or tripL label that follows the trip number.
                    String globalTripNumber = dictio.get("tripNumberGlobal");
                    if (globalTripNumber == null)
                        globalTripNumber = "";
                    boolean isGlobalTrip = !globalTripNumber.equals("");
                    String shiftTrip = dictio.get("shifttripnumber");
                    if (shiftTrip == null)
                        shiftTrip = "";
                    else
                        shiftTrip = (int) (Double.parseDouble(shiftTrip)) + "";

                    String started2 = sdfNum.format(started);
                    String ended2 = sdfNum.format(ended);
                    String started2a = sdfNum.format(started);
                    String ended2a = ended2.replaceAll(started2a, "");

                    cs = "#" + shiftTrip + " " + context.getString(R.string.trip) + "  " + tripNumber + (isGlobalTrip ? context.getString(R.string.tripG) : context.getString(R.string.tripL)) + " " + started2 + " - " + ended2a; //normal trip
                    cs = cs + " " + context.getString(R.string.fare) + ": " + dictio.get("fareamount") + "   " + context.getString(R.string.distance_hist) + " " + dictio.get("distance");
                    entyr.setCalDesc(cs);
                }

                try {
                    db.Entries4CalendarDao().insertSingleEntry(entyr);

                } catch (Exception e) {
                    // The error text carries the row's uid, area reference and start so the
                    // failing row can be identified.
                    String c = e.getLocalizedMessage() + " " + entyr.getUid() + " - " + entyr.getArea_ref() + " - " + entyr.getCalStart();
                    c = "&msg=CAL_AddTrip1->" + c;
                    Constants.feedback(c, "error");
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(c));
                }
            }
        }).start();

        // Runs independently of the database thread above; a failure here does not affect the row.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String tripNumber = dictio.get("tripNumberGlobal");
                String detailText = "";
                if (tripNumber == null || tripNumber.equals(""))
                    tripNumber = dictio.get("tripnumber");

                try {
                    Thread.currentThread().setName("googcal_addtrip");
                    // A CALREF of "0" means no calendar and returns early. An empty CALREF makes
                    // parseLong throw, and the generic catch below logs that.
                    final long calReference = Long.parseLong(calendarPreferences.getString(CALREF, "0"));
                    String cancelled = dictio.get("cancelled");

                    if (calReference == 0)
                        return;

                    // The event uses the Date arguments, whereas the database row used the map's
                    // time strings.
                    long beginTime = started.getTime();
                    long endTime = ended.getTime();

                    ContentResolver cr = Constants.context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DTSTART, beginTime);
                    values.put(CalendarContract.Events.DTEND, endTime);

                    String summaryText = "";
                    // The title is built per type. Type 0 uses the tripempty label with the idle
                    // count and idle type, and type 1 uses the normal trip text. Type 2 gets a
                    // title only when cancelled is Y; otherwise, or for any other type, the title
                    // stays empty.
                    if (type == 0) {
                        String shiftTripIdleCount = dictio.get("shifttripnumberidle");
                        if (shiftTripIdleCount == null)
                            shiftTripIdleCount = "";
                        else
                            shiftTripIdleCount = (int) (Double.parseDouble(shiftTripIdleCount)) + "";

                        summaryText = "#" + shiftTripIdleCount + " " + context.getString(R.string.tripempty) + " " + tripNumber; //idle trip
                        String idleType = dictio.get("idletype");
                        if (idleType == null)
                            idleType = "?";
                        if (idleType.endsWith(";"))
                            idleType = idleType.substring(0, idleType.length() - 1);
                        String idleTypeText = idleType.replaceAll(";", " - ");
                        summaryText += " " + context.getString(R.string.distance_hist) + " " + dictio.get("distance");
                        summaryText += " " + context.getString(R.string.idletype) + ": " + idleTypeText;
                    }
                    if (type == 1) {
                        String globalTripNumber = dictio.get("tripNumberGlobal");
                        if (globalTripNumber == null)
                            globalTripNumber = "";
                        boolean isGlobalTrip = !globalTripNumber.equals("");
                        String shiftTrip = dictio.get("shifttripnumber");
                        if (shiftTrip == null)
                            shiftTrip = "";
                        else
                            shiftTrip = (int) (Double.parseDouble(shiftTrip)) + "";
                        summaryText = "#" + shiftTrip + " " + context.getString(R.string.trip) + "  " + tripNumber + (isGlobalTrip ? context.getString(R.string.tripG) : context.getString(R.string.tripL)); //normal trip
                        summaryText = summaryText + " " + context.getString(R.string.fare) + ": " + dictio.get("fareamount") + "   " + context.getString(R.string.distance_hist) + " " + dictio.get("distance");
                    }
                    if (type == 2) {
                        if (cancelled != null && cancelled.equals("Y")) {
                            String shiftTripCancelledCount = dictio.get("shifttripnumbercancelled");
                            if (shiftTripCancelledCount == null)
                                shiftTripCancelledCount = "";
                            else
                                shiftTripCancelledCount = (int) (Double.parseDouble(shiftTripCancelledCount)) + "";

                            summaryText = "#" + shiftTripCancelledCount + " " + context.getString(R.string.trip) + " " + tripNumber + " " + context.getString(R.string.tripcnl); //cancelled trip
                            summaryText = summaryText + " " + context.getString(R.string.distance_hist) + " " + dictio.get("distance");
                        }
                    }

                    // The event description uses the same sorted, filtered KEY=value lines as the
                    // row detail.
                    Set<String> hj = new TreeSet<>(dictio.keySet());
                    for (String key : hj) {
                        if (!Constants.isDictioToBeShown(key)) continue;
                        detailText = detailText + key.toUpperCase() + "=" + dictio.get(key) + "\n";
                    }
                    values.put(CalendarContract.Events.TITLE, summaryText);
                    values.put(CalendarContract.Events.DESCRIPTION, detailText);
                    values.put(CalendarContract.Events.CALENDAR_ID, calReference);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, android.text.format.Time.getCurrentTimezone());

                    // The event is inserted as a sync adapter for the account of the calendar
                    // matched in retrieveCalendars.
                    Uri uri = cr.insert(asSyncAdapter(CalendarContract.Events.CONTENT_URI, accountName, calendarType), values);
                    // No preference key keeps a trip's event id, and no method in this class
                    // changes a trip event after it is inserted.
                    long lastEventId = Long.parseLong(uri.getLastPathSegment());

                    leaveBreadcrumb("I=CalAddTrip->" + summaryText);
                } catch (SecurityException se) {
                    Log.e("MTC", "secuity exception");
                } catch (Exception ei) {
                    Log.e("MTC", "test");
                }
            }
        }).start();
    }

    /**
     * Rescans calendars on a background thread. CALREF is cleared first and set only on a match.
     * The commit after the scan writes the result, including the cleared value when nothing
     * matched or no calendar name is configured.
     */
    public void retrieveCalendars() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("googcal_retrieve");
                editor.putString(CALREF, "");
                retrieveCalendars_Continue();
                editor.commit();
            }
        }).start();
    }

    /**
     * Looks for a visible calendar whose NAME column equals Constants.getCalendarName(); a null or
     * empty name returns before any query.
     */
    private void retrieveCalendars_Continue() {
        try {
            ContentResolver cr = Constants.context.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            String lef = Constants.logedindriverEmail();
            String selection = "";

            String m = null;
            m = Constants.getCalendarName();

            leaveBreadcrumb("I=GOOGCAL->" + lef + " " + m);

            if (m == null || m.equals(""))
                return;

            // Limits the scan to calendars marked visible, so a hidden calendar with the right
            // name is never matched.
            selection = "visible = 1";

            // Submit the query and get a Cursor object back.
            Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, null, "_id ASC");
            // Rows arrive in ascending _id order, and the loop does not stop at a match. With
            // several matching calendars, the last one, with the highest _id, is kept.
            while (cur != null && cur.moveToNext()) {
                long calID = 0;
                String displayName = null;
                String accountName = null;
                String ownerName = null;
                String name = null;
                String ownerAccount = null;
                String accountType = null;

                // Get the field values
                ownerAccount = cur.getString(PROJECTION_OWNER_ACCOUNT);
                calID = cur.getLong(PROJECTION_ID_INDEX);
                displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
                name = cur.getString(PROJECTION_CALENDAR_NAME);
                accountType = cur.getString(PROJECTION_ACCOUNT_TYPE);

                // accountName and calendarType are taken from the matching calendar row, and
                // addTrip passes them to asSyncAdapter.

                if (name != null && m != null && name.equals(m)) {
                    GoogleCalendar.accountName = accountName;
                    GoogleCalendar.calendarType = accountType;
                    // Only staged on the shared editor here; retrieveCalendars commits it after
                    // the loop.
                    editor.putString(CALREF, "" + calID); //found a calendar, stick its reference in preferences
                    leaveBreadcrumb("I=GOOGCALREC->" + ownerAccount + displayName + " " + accountName + " " + ownerName + " " + name);
                }
            }
        } catch (SecurityException se) {
            // Without calendar permission the query throws. The exception is logged and CALREF
            // stays cleared.
            Log.e("MTC", se.getLocalizedMessage());
        }
    }

    /**
     * Adds the caller_is_syncadapter flag along with the account name and type. The provider
     * requires both account parameters whenever that flag is set, so both must be non-null.
     */
    static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    /**
     * Builds the Breadcrumb once per instance, then logs through its static method.
     */
    private void leaveBreadcrumb(String s) {
        if (breadcrumb == null)
            breadcrumb = new Breadcrumb(null, null);
        Breadcrumb.leaveBreadcrumb(s);
    }

    /**
     * True when CALREF is non-empty, meaning the last committed scan matched a calendar.
     * calendarPreferences must already be set by a constructor.
     */
    public static boolean doesCalendarExist_old() {
        String msg = calendarPreferences.getString(CALREF, "");
        boolean released = msg.equals("");
        return !released;
    }

    /**
     * Checks live provider data instead of the stored CALREF: true when some calendar's display
     * name equals Constants.getCalendarName(). It compares calendar_displayName, while
     * retrieveCalendars compares the NAME column, so the two checks can disagree.
     */
    public static boolean doesCalendarExist() {
        boolean doesExist = false;
        try {
            ContentResolver contentResolver = Constants.context.getContentResolver();
            // This string is the Calendars content URI; column 1 of the projection is
            // calendar_displayName.
            Cursor cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{"_id", "calendar_displayName"},
                    null,
                    null,
                    null
            );

            String s = Constants.getCalendarName();
            // A null or empty name, or an empty result, leaves false. A null cursor throws inside
            // the try and also yields false.
            if (s != null && !s.equals("") && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    if (s.equals(cursor.getString(1))) {
                        doesExist = true;
                        break;
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            doesExist = false;
        }
        return doesExist;
    }

    /**
     * Sets the row's area reference and user id. Logged-out users get -1 for both, and parse
     * failures fall back as noted below.
     */
    private void setDbKeys(Entries4Calendar entyr) {
        try {
            if (Constants.isUserLoggedIn())
                entyr.setArea_ref(Integer.parseInt(Constants.logedinDatabase()));
            else
                entyr.setArea_ref(-1);
        } catch (Exception e) {
            // A non-numeric database reference gives area 0, which is distinct from the -1 used
            // when logged out.
            entyr.setArea_ref(0);
        }

        try {
            if (Constants.isUserLoggedIn())
                entyr.setUid(Integer.parseInt(Constants.loggedinId()));
            else
                entyr.setUid(-1);
        } catch (Exception e) {
            // A non-numeric user id gives -1, the same value as when logged out.
            entyr.setUid(-1);
        }

    }

}
