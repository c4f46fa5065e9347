/*
 * Robolectric tests that drive the main screen through GO and END OF TRIP against a company server
 * run on this machine, then check what each trip leaves behind: the history record and receipt in
 * the Shift screen, the calendar events, the printed and shared receipt, the end-of-trip report
 * and the shift PDF. setUp creates a company with one driver for each test. start() must run
 * before main is used, because it creates the Meter, points the server URL preference at the
 * company and waits for the tariffs of a first fix. login(), trip() and cancelledTrip() build on
 * one another in that order. find and text search the view tree depth-first for rows by tag or by
 * text prefix.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.altavo.standin.ReceiptPrinter;
import com.google.android.material.textfield.TextInputLayout;
import com.printer.sdk.PrinterInstance;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What a trip leaves behind, from the main screen: GO and END OF TRIP (one trip ended, one
 * cancelled before its first position) write the history record that the Shift screen shows, the
 * receipt, the calendar entry and the print; the Shift screen shares and prints the receipt and
 * writes the shift's PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRecordTest {

    /**
     * The start position, and DEG_PER_M as degrees of latitude per metre: 20 m north is 20 *
     * DEG_PER_M, about 0.00018 degrees.
     */
    static final double LAT = 46.52, LON = 6.63, DEG_PER_M = 1 / 111195.0;

    /**
     * Created again for each test in setUp and closed in tearDown.
     */
    CompanyServer company;
    /**
     * Set only by start(), so it stays null in a test that fails before start() runs.
     */
    Meter meter;
    AltaVoActivity main;

    @Before
    public void setUp() throws Exception {
        company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany("42", "Taxi Example");
        company.addDriver("42", "anna", "secret", "Anna Muster", "anna@example.com", "L-4711", "+41 79 000 00 00");
    }

    @After
    public void tearDown() throws Exception {
        // The null check keeps tearDown from throwing, and hiding the real failure, when a test
        // stopped before start().
        if (meter != null) meter.stop();
        company.close();
    }

    /**
     * The program starts (the main screen and its meter) against the company's stand-in, and the
     * GPS gives a first position: the tariffs for it are read and shown.
     */
    void start() throws Exception {
        meter = new Meter();
        main = meter.main;
        // commit() stores the URL synchronously, before the first fix below makes the meter read
        // tariffs from the company.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
        // The third argument is the speed, 0 here, so the first position is taken standing still.
        meter.fix(LAT, LON, 0, System.currentTimeMillis());
        meter.await(this::tariffsRead);
    }

    /** The driver anna of company 42 logs in from the main screen's menu. */
    void login() throws Exception {
        // clickMenuItem returns false when no item handles the id, so a missing login entry fails
        // here instead of later.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        // The Login screen is built from the intent that main actually started, so it sees
        // whatever main passed to it.
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.loginusername)).setText("anna");
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("secret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText("42");
        login.findViewById(R.id.loginbutton).performClick();
        // Login finishes itself once the server accepts the credentials, so waiting for
        // isFinishing waits for the login to be done.
        meter.await(login::isFinishing);
    }

    /** A trip of 60 m north at 72 km/h, GO to END OF TRIP; returns the total shown. */
    String trip() throws Exception {
        main.findViewById(R.id.main_endoftrip).performClick(); // GO
        long t0 = System.currentTimeMillis();
        // For i = 0 to 3 there are four fixes 20 m and 1 s apart, which is 20 m/s = 72 km/h and 60
        // m in total; the speed argument of 20 matches.
        for (int i = 0; i <= 3; i++) meter.fix(LAT + 20 * i * DEG_PER_M, LON, 20, t0 + 1000L * i);
        // Both the calculating tariff and the shown tariff must be in place before END OF TRIP, or
        // the trip could end without a fare.
        meter.await(() -> FareEngine.calcTarif != null && tariffsRead());
        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        // The end of the trip runs on the tripEnd thread; join waits up to 30 s, then idling the
        // main looper runs what that thread posted to the UI before the fare is read.
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        return meter.shown(R.id.main_fare);
    }

    /** GO, and END OF TRIP before the first position: the trip is cancelled. */
    void cancelledTrip() throws Exception {
        meter.await(this::tariffsRead); // GO waits for the tariffs that the last trip's first position read
        main.findViewById(R.id.main_endoftrip).performClick();
        // After the first click the engine is running, so the second click ends a trip that never
        // got a position, which cancels it.
        assertFalse(FareEngine.stopped);
        main.findViewById(R.id.main_endoftrip).performClick();
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tariffs for the position are read and the one in use is shown. */
    boolean tariffsRead() {
        // The tariff list alone is not enough; the description must also show the day tariff,
        // because later fares are compared against what the screen shows.
        return !FareEngine.tarifsfound.isEmpty() && meter.shown(R.id.main_desc).contains("Tariff 1 (day)");
    }

    Shift openShift() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_shift));
        // The Shift screen is built from the intent that the menu click started.
        return Robolectric.buildActivity(Shift.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anEndedAndACancelledTripAreInTheShiftWithTheirDetailsAndReceipt() throws Exception {
        start();
        login();
        String fare = trip();
        cancelledTrip();

        Shift shift = openShift();
        ViewGroup history = shift.findViewById(R.id.historydetail);
        // The history is filled after the screen opens, so the test waits for the summary view
        // instead of reading it at once.
        meter.await(() -> find(history, "SHIFTSUMMARY") != null);
        // the open shift's summary gives the time of its trips
        long time = Constants.session0.totaltime + Constants.session0.totaltimecancelled;
        // The summary holds the total time of the session's ended and cancelled trips, formatted
        // by convertTime, after a line break and before three spaces.
        assertTrue(((TextView) find(history, "SHIFTSUMMARY")).getText().toString()
                .contains("\n" + Constants.convertTime(time) + "   "));
        find(history, "donttouch").performClick(); // the session: its trips
        // Rows start with the session's number and then the trip's number: trip 1 carries the fare
        // shown on the main screen, and the cancelled trip 2 carries CHF 0.00.
        TextView ended = text(history, "#1   1" + shift.getString(R.string.tripL) + " CHF " + fare + " ");
        TextView cancelled = text(history, "#1   2" + shift.getString(R.string.tripL) + " CHF 0.00 ");
        // A cancelled trip's row is drawn in red.
        assertEquals(android.graphics.Color.RED, cancelled.getCurrentTextColor());

        ended.performClick(); // its details and receipt
        ViewGroup trip = (ViewGroup) ended.getParent();
        // The details are key=value lines, and FAREAMOUNT must equal the fare the meter showed.
        assertNotNull(text(trip, "FAREAMOUNT=" + fare));
        ImageView receipt = (ImageView) find(trip, "Trip_bitmap");
        // The receipt bitmap is 600 px wide, the same width the printer test reads from the
        // printed image.
        assertEquals(600, ((android.graphics.drawable.BitmapDrawable) receipt.getDrawable()).getBitmap().getWidth());
        cancelled.performClick(); // a cancelled trip has no receipt
        assertNotNull(text((ViewGroup) cancelled.getParent(), "CANCELLED=Y"));
        assertEquals(null, find((ViewGroup) cancelled.getParent(), "Trip_Share"));
    }

    @Test
    public void aTripWithAPauseIsRecordedAsStartedAtItsGo() throws Exception {
        start();
        // Sleeps to the next whole second, e.g. at ...234 ms it sleeps 766 ms, so the time
        // formatted next and the GO click fall within the same second.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000); // GO early in a second
        String go = Constants.sdf.format(new java.util.Date());
        main.findViewById(R.id.main_endoftrip).performClick(); // GO
        meter.fix(LAT, LON, 0, System.currentTimeMillis());
        // Waits until the first fix has been counted and the fare shows 6.20, so the trip is
        // running before the pause.
        meter.await(() -> "6.20".equals(meter.shown(R.id.main_fare)));
        main.findViewById(R.id.main_waiting).performClick(); // the pause
        // The 1.5 s pause puts the continue in a later second than GO, so a record that took its
        // start from the continue would not match go.
        Thread.sleep(1500);
        main.findViewById(R.id.main_waiting).performClick(); // the continue
        main.findViewById(R.id.main_endoftrip).performClick(); // END OF TRIP
        main.tripEnd.join(30000);

        // Only one trip was made, so the single Hist_ file in the history folder is its record.
        File record = new File(Constants.pathSetup() + "/" + Constants.mtchistory()).listFiles((d, n) -> n.startsWith("Hist_"))[0];
        assertTrue(new String(java.nio.file.Files.readAllBytes(record.toPath())).contains("<started>" + go + "</started>"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void theReceiptIsPrintedAtTheEndOfTheTripAndSharedOrPrintedFromTheShift() throws Exception {
        // Without BLUETOOTH_CONNECT granted, the app could not reach the paired printers on newer
        // Android versions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice generic = printer("00:11:22:33:44:01", "BT Printer");
        BluetoothDevice naepfli = printer("00:11:22:33:44:02", "Naepfli TP");
        HashSet<BluetoothDevice> paired = new HashSet<>();
        paired.add(generic);
        paired.add(naepfli);
        // Both printers are bonded, so the app can find each one among the paired devices.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        // the printer at the far end of the serial socket
        ReceiptPrinter device = new ReceiptPrinter(shadowOf(generic.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink());
        start();
        // Waits until both printer connections exist, before the trip that prints.
        meter.await(() -> GlobalContantsNaepfli.ISCONNECTED && Constants.mPrinterGenericSocket != null);
        // Receipt printing is turned on only after start(), and before the trip that reads the
        // setting at its end.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("printreceipt", true).commit();

        trip();
        // One trip must give one image on the generic printer and one print job on the other
        // printer.
        meter.await(() -> device.images().size() == 1 && Constants.mPrinterNaepfli.printed().size() == 1);
        // Each printed image is read here as {width, height}, and its width is the receipt's 600
        // px.
        assertEquals(600, device.images().get(0)[0]);
        // The end-of-trip print's height is kept, to compare with the print made from the Shift
        // screen.
        int height = device.images().get(0)[1];

        Shift shift = openShift(); // nobody logged in: the trips of the history
        ViewGroup history = shift.findViewById(R.id.historydetail);
        meter.await(() -> text(history, shift.getString(R.string.trip) + " 1") != null);
        text(history, shift.getString(R.string.trip) + " 1").performClick();
        text(history, shift.getString(R.string.shareit)).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // print without the map
        meter.await(() -> device.images().size() == 2);
        // The print from the Shift screen must be shorter than the one printed at the end of the
        // trip.
        assertTrue(device.images().get(1)[1] < height);

        text(history, shift.getString(R.string.shareit)).performClick();
        // The neutral button shares the receipt instead of printing it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(shift).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", files.get(0).getScheme()); // an address the other app may read
        assertEquals("receipt1.png", files.get(0).getLastPathSegment());
    }

    @Test
    public void theCalendarHoldsTheTrips() throws Exception {
        start();
        // the driver's calendar on the device
        ContentValues calendar = new ContentValues();
        // The calendar must have the name the app looks for, and an account under the driver's
        // email from setUp.
        calendar.put(CalendarContract.Calendars.NAME, Constants.getCalendarName());
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "anna@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        main.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        login();
        trip();
        cancelledTrip();

        // Titles start with the session number, then the trip number: an ended trip has two spaces
        // before its 1, and a cancelled one has a single space and the cancelled marker after its
        // 2.
        String trip = "#1 " + main.getString(R.string.trip) + "  1" + main.getString(R.string.tripL) + " ";
        String cancelled = "#1 " + main.getString(R.string.trip) + " 2 " + main.getString(R.string.tripcnl) + " ";
        // Calendar events are written asynchronously, so the test polls the titles until both
        // trips appear.
        meter.await(() -> titles().stream().anyMatch(t -> t.startsWith(trip)) && titles().stream().anyMatch(t -> t.startsWith(cancelled)));
    }

    @Test
    public void theCompanyReceivesTheEndOfTripReportWhenTheSettingIsOn() throws Exception {
        start();
        // Turns the report on and sends it to a path on the company server, which stores each
        // posted position.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("reporttripended", true)
                .putString("urleot", company.url() + "driverpositionA41.php").commit();
        login();
        String fare = trip();

        // The report is sent after the trip ends and arrives later, so the test waits for it.
        meter.await(() -> endOfTrip() != null);
        Map<String, String> report = endOfTrip();
        assertEquals("1", report.get("tripnumber"));
        assertEquals(fare, report.get("fareamount"));
        // 60 m driven gives 0.06 km.
        assertEquals("0.06", report.get("distance"));
        assertEquals(FareEngine.tarifreadlocal.area_ref + "", report.get("AR"));
        // 46.52 + 60 * DEG_PER_M = 46.52053958…, reported with five decimals as 46.52054.
        assertEquals("46.52054", report.get("latend"));
        assertEquals("Taxi Example", report.get("companyname")); // the login's, which the settings no longer ask for
    }

    @Test
    public void theShiftsPdfIsWrittenAndShared() throws Exception {
        start();
        login();
        trip();
        Shift shift = openShift();
        ViewGroup history = shift.findViewById(R.id.historydetail);
        meter.await(() -> find(history, "SHIFTSUMMARY") != null);
        // The summary's parent is the whole box, and a long press on it writes and shares the PDF.
        View box = (View) find(history, "SHIFTSUMMARY").getParent();
        // Idling first lets pending layout finish, so the box has the size that the PDF page is
        // compared with.
        shadowOf(Looper.getMainLooper()).idle();
        box.performLongClick();

        Intent share = shadowOf(shift).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The file name starts with the PDF prefix and the driver's full name, with its space
        // turned into an underscore.
        assertTrue(files.get(0).getLastPathSegment().startsWith(shift.getString(R.string.shiftpdfname) + "Anna_Muster_"));
        try (InputStream pdf = shift.getContentResolver().openInputStream(files.get(0));
             PDDocument doc = Loader.loadPDF(pdf.readAllBytes())) {
            assertEquals(1, doc.getNumberOfPages());
            // The single page has the box's size within half a point, so the PDF is a picture of
            // the box.
            assertEquals(box.getWidth(), doc.getPage(0).getMediaBox().getWidth(), 0.5);
            assertEquals(box.getHeight(), doc.getPage(0).getMediaBox().getHeight(), 0.5);
        }
    }

    @Test
    public void theDriverSwitchesToTheTripsOfTheDaysShownAndThosePastTheDaysKeptAreDeleted() throws Exception {
        start();
        login();
        trip();
        File record = new File(Constants.pathSetup() + "/" + Constants.mtchistory()).listFiles((d, n) -> n.startsWith("Hist_"))[0];
        Shift shift = openShift();
        ViewGroup history = shift.findViewById(R.id.historydetail);
        String mode = shift.getString(R.string.shiftviewmode), trip1 = shift.getString(R.string.trip) + " 1";

        // The view-mode row switches from the shift's sessions to the history of trips, and its
        // text must show the new mode.
        text(history, mode).performClick(); // from the shift's sessions to the history of its trips
        assertEquals(mode + ": " + shift.getString(R.string.shiftviewmodehist), text(history, mode).getText().toString());
        meter.await(() -> text(history, trip1) != null);

        // Showing 0 days hides every trip, but the record file must stay, since only the days kept
        // decide deletion.
        days(shift, R.id.showdays, "0"); // the trips of no day are shown: none, and the record stays
        // Nothing can be awaited to prove an absence, so the test sleeps 1 s and idles before
        // checking that the trip is gone.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, text(history, trip1));
        assertTrue(record.exists());
        // Keeping 0 days removes the record, which the test waits for because the deletion is
        // asynchronous.
        days(shift, R.id.retaindays, "0"); // those of no day are kept
        meter.await(() -> !record.exists());
    }

    @Test
    public void theShiftsCalendarListsTheTripsOfTheDay() throws Exception {
        start();
        login();
        trip();
        Shift shift = openShift();
        // The calendar button is searched from the decor view, because it lies outside the history
        // list.
        text(shift.getWindow().getDecorView(), shift.getString(R.string.calendar)).performClick();

        CalendarDay calendar = Robolectric.buildActivity(CalendarDay.class, shadowOf(shift).getNextStartedActivity()).setup().get();
        String entry = "\n#1 " + shift.getString(R.string.trip) + "  1" + shift.getString(R.string.tripL) + " ";
        // Exactly one entry must exist, and after a line break it holds the same title form the
        // device calendar gets.
        meter.await(() -> calendar.entries.getChildCount() == 1
                && ((TextView) calendar.entries.getChildAt(0)).getText().toString().contains(entry));
    }

    /** The Shift screen's setting of the days shown or kept, set to this value. */
    static void days(Shift shift, int setting, String value) {
        // Opens the setting's dialog; its content view is the EditText that takes the number of
        // days.
        shift.findViewById(setting).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(days).getView()).setText(value);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A paired receipt printer (Bluetooth class imaging / printer). */
    static BluetoothDevice printer(String address, String name) throws Exception {
        // A shadow device at this address, named and bonded, so the app lists it as paired.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        // BluetoothClass has no public constructor, so its int constructor is made accessible
        // through reflection to set the device's class.
        java.lang.reflect.Constructor<BluetoothClass> c = BluetoothClass.class.getDeclaredConstructor(int.class);
        c.setAccessible(true);
        shadowOf(d).setBluetoothClass(c.newInstance(0x0680));
        return d;
    }

    /** The end-of-trip report (code=2) that reached the company, or null. */
    Map<String, String> endOfTrip() {
        // Each position the company received is a map of its posted fields, and the first one with
        // code 2 is the end-of-trip report.
        return company.positions().stream().filter(p -> "2".equals(p.get("code"))).findFirst().orElse(null);
    }

    /** The titles of the calendar's events. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Only the title column is read, and try-with-resources closes the cursor.
        try (Cursor c = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title"}, null, null, null)) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** The first view under v with this tag. */
    static View find(View v, String tag) {
        // The view itself is checked before its children, so the topmost match is returned first;
        // an untagged view never matches.
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), tag);
                if (f != null) return f;
            }
        return null;
    }

    /** The first text under v that starts with start. */
    static TextView text(View v, String start) {
        // Same depth-first order as find, matching on the start of the text, so a prefix that is
        // too short can hit an earlier row.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = text(((ViewGroup) v).getChildAt(i), start);
                if (f != null) return f;
            }
        return null;
    }
}
