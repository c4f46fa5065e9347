package com.altavo;

import static com.fenvevo.merchant.reader.api.SumUpAPITest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altavo.standin.CompanyServer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * The jobs that talk to the company server, from the main screen against its stand-in: the
 * driver's login (car, odometer, refusals, messages, password reset, the company's records), the
 * company's tariffs, the positions and the files the company asks for, access codes, log upload,
 * ping and error reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    static final String DB = "4711", USER = "anna@example.com";

    CompanyServer company;
    AltaVoActivity main;
    Meter meter;
    /**
     * Each service a test starts through start() is added here, and tearDown destroys them all
     * before stopping the meter.
     */
    final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

    @Before
    public void setUp() throws Exception {
        company = company();
        // Car 7 carries the value 1.02 and the odometer reading 12000, which the login tests
        // expect back; car 8 has neither.
        company.addCar(DB, "7", "Toyota", "Prius", "VD 1234", "1.02", 12000);
        company.addCar(DB, "8", "Skoda", "Octavia", "VD 5678", "", 0);
        meter = launch(company);
        main = meter.main;
    }

    /** The company server's stand-in with the company and its driver. */
    static CompanyServer company() throws Exception {
        CompanyServer company = new CompanyServer(0, BuildConfig.VERSION_CODE);
        company.addCompany(DB, "Taxi Lausanne");
        company.addDriver(DB, USER, "secret", "Anna Muster", USER, "L-4711", "+41 79 000 00 00");
        return company;
    }

    /** The main screen started with the location allowed and this company server, and its meter. */
    static Meter launch(CompanyServer company) throws Exception {
        // The permission is granted before the launch, so the main screen starts with location
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AltaVoActivity main = (AltaVoActivity) Start.launch();
        // commit writes the server URL synchronously, before the meter is built and any test step
        // runs.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(Constants.SERVERURL, company.url()).commit();
        // Android starts the meter service that the main screen asked for
        return new Meter(main, Meter.engine());
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> s : services) s.destroy();
        meter.stop();
        company.close();
    }

    @Test
    public void theCarPickedAtLoginIsTheCarOfTheShift() throws Exception {
        Login login = typeLogin("secret");
        // The lambdas given to waitFor return null for "not yet" and a value once the condition
        // holds; that value is also waitFor's result, as the positions test uses.
        TextView car = login.findViewById(R.id.loginCarplate);
        // once the typing stops, the company's cars come, none of them picked yet
        waitFor(() -> car.getText().toString().trim().equals(login.getString(R.string.carnoneofthese)) ? true : null);

        pickCar(login, "Toyota Prius VD 1234");

        // Picking fills the field with the car's make, model and plate and stores the car's 1.02
        // right away, before the login button is pressed.
        assertEquals("Toyota Prius VD 1234", car.getText().toString());
        assertEquals("1.02", Constants.retrieveValue("CALIBRATIONGPS"));
        login.findViewById(R.id.loginbutton).performClick();
        // The login screen finishing marks a completed login; only after that are the plate and
        // the car's id 7 checked as stored.
        waitFor(() -> login.isFinishing() ? true : null);
        assertEquals("VD 1234", Constants.logedinCarnumber());
        assertEquals("7", Constants.retrieveValue("SELECTEDCRA4REPORTHOME"));
    }

    @Test
    public void aDispatchCompanysDriverPicksACarAndGetsTheDispatchServer() throws Exception {
        // The dispatch server's address and service name are checked as stored only after a car is
        // picked and the login completes.
        company.setDispatch(DB, "http://127.0.0.1:8089", "webservice_tgps.php");
        Login login = typeLogin("secret");
        // Waits for the company's cars, so that the first press meets a loaded list with nothing
        // picked.
        waitFor(() -> login.cars4login.length() == 2 ? true : null);

        login.findViewById(R.id.loginbutton).performClick();
        // Without a car the press is refused straight away, with the reason on the login screen's
        // explanation line.
        assertEquals(login.getString(R.string.v3cnocarselected), explained(login));

        pickCar(login, "Skoda Octavia VD 5678");
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() ? true : null);
        assertTrue(Constants.isDispatchActive());
        assertEquals("http://127.0.0.1:8089", Constants.retrieveValue("V3URL"));
        assertEquals("webservice_tgps.php", Constants.retrieveValue("V3URLSERVICE"));
        // The driver id read from the stored profile must match the id of the logged-in driver.
        assertEquals(Constants.loggedinId(), Constants.getDriverId(Constants.retrieveValue("User_Profile")));
    }

    @Test
    public void anOdometerThatDiffersFromTheCarsIsConfirmed() throws Exception {
        // Setting ODOMETER in FareEngine's static map makes the login ask for the odometer.
        FareEngine.whiteLabelling.put("ODOMETER", "Y");
        Login login = typeLogin("secret");
        waitFor(() -> login.cars4login.length() == 3 ? true : null);
        pickCar(login, "Toyota Prius VD 1234");
        login.findViewById(R.id.loginbutton).performClick();
        // The odometer question is the latest alert dialog right after the press.
        AlertDialog odometer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) odometer.findViewById(R.id.alerttextinput)).setText("12500");
        odometer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the company knows 12000 for the car: the driver confirms the 500 in between
        View confirm = login.findViewById(R.id.odometerauthdelta);
        waitFor(() -> confirm.getVisibility() == View.VISIBLE ? true : null);
        // The explanation shows the company's value and, in brackets, the typed one: 12000
        // (12500).
        assertTrue(explained(login).startsWith(login.getString(R.string.odometerdelta) + " 12000 (12500)"));
        // Until the driver confirms the difference, no login has happened.
        assertFalse(Constants.isUserLoggedIn());
        confirm.performClick();

        waitFor(() -> login.isFinishing() ? true : null);
        assertTrue(Constants.isUserLoggedIn());
    }

    @Test
    public void aBlockedDeviceIsRefused() throws Exception {
        company.blockDevice(Start.ANDROID_ID);
        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();

        waitFor(() -> explained(login).equals(login.getString(R.string.banned)) ? true : null);
        assertFalse(Constants.isUserLoggedIn());
    }

    @Test
    public void theCompanysMessageAndNoticeAreShownAtLogin() throws Exception {
        company.addMessage(DB, USER, "Rank 3 is closed today.");
        company.addNotice(DB, USER, "Your licence expires next month.");
        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();

        waitFor(() -> login.isFinishing() ? true : null);
        assertEquals("Rank 3 is closed today.", explained(login));
        // The message goes to the login screen's explanation line, and the notice into an alert
        // dialog.
        assertEquals("Your licence expires next month.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLoginThatTheCompanyPaysGivesCreditAndItsLogoutSendsTheShift() throws Exception {
        // With SHIFTINLOGOUT set, the logout is expected to send the shift to the company, as the
        // shift report check below shows.
        FareEngine.whiteLabelling.put("SHIFTINLOGOUT", "Y");
        // The company pays until one day (86400000 ms) from now, written as yyyyMMddHHmmss, so the
        // login gets credit.
        company.payUntil(DB, USER, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 86400000L)));
        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() ? true : null);
        assertEquals("Y", Constants.retrieveValue(CommonUtilities.HASCREDIT));
        // The session number is kept so that it can be found in the shift report sent at logout.
        String session = Constants.session0.sessionnumber;

        // Opening the login while logged in and pressing its button logs out once the confirmation
        // dialog is accepted.
        Login logout = openLogin();
        logout.findViewById(R.id.loginbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> company.shiftReports(DB, USER).size() == 1 ? true : null);
        assertTrue(company.shiftReports(DB, USER).get(0).contains("\"sessionnumber\":\"" + session + "\""));
        // The lambda gives true only once the driver is logged out; only then is HASCREDIT
        // expected to be back to N.
        waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        assertEquals("N", Constants.retrieveValue(CommonUtilities.HASCREDIT));
    }

    @Test
    public void aUserNameAndPasswordWithSignsLogInAndOut() throws Exception {
        FareEngine.whiteLabelling.put("SHIFTINLOGOUT", "Y");
        // The plus sign in the name and the ampersand and plus sign in the password have to reach
        // the company intact, both at login and in the logout's shift report.
        String user = "anna+taxi@example.com";
        company.addDriver(DB, user, "s&c+ret", "Anna Taxi", user, "L-4712", "+41 79 000 00 01");
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.loginusername)).setText(user);
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText("s&c+ret");
        ((EditText) login.findViewById(R.id.logindatabase)).setText(DB);
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() ? true : null);
        assertEquals("Anna Taxi", Constants.logedindriverName());

        Login logout = openLogin();
        logout.findViewById(R.id.loginbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> company.shiftReports(DB, user).size() == 1 ? true : null);
    }

    @Test
    public void aPasswordResetSetsTheNewPassword() throws Exception {
        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() ? true : null);

        Login reset = openLogin();
        // After a login, the reset's confirmation message has to name the driver's e-mail address.
        askForNewPassword(reset, "fresh", "fresh");
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals("Your new password is set; a confirmation went by e-mail to " + USER + ".") ? true : null);

        reset.findViewById(R.id.loginbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Constants.isUserLoggedIn() ? null : true);
        // After logging out, the new password, not the old one, logs in.
        Login again = typeLogin("fresh");
        again.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> again.isFinishing() ? true : null);
        assertTrue(Constants.isUserLoggedIn());
    }

    @Test
    public void aPasswordResetNeedsAnEmailAndTheSamePasswordTwice() throws Exception {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.loginusername)).setText("anna");
        // With a name that is no e-mail address, the reset stops at once with nophoneoremail and
        // asks for no password.
        askForNewPassword(login, null, null);
        assertEquals(login.getString(R.string.nophoneoremail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) login.findViewById(R.id.loginusername)).setText(USER);
        // Two different passwords are refused with the mismatch message.
        askForNewPassword(login, "fresh", "frash");
        assertEquals(login.getString(R.string.pwdmismatch), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theCompanysTariffsAreOfferedAtThePositionAndItsCodeKept() throws Exception {
        String reports = company.url() + "driverpositionA41.php";
        company.addAccessCode(DB, "LAUSANNE-1", "Taxi Lausanne, Geneva tariffs");
        company.addTariff("LAUSANNE-1", geneva("<urlgo>" + reports + "</urlgo><urleot>" + reports + "</urleot>"));
        // The fix lies inside the moved tariff's area; some tariffs must be found there before the
        // login.
        meter.fix(46.2, 6.14, 0, System.currentTimeMillis());
        meter.await(() -> FareEngine.tarifsfound.size() > 0);

        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();

        // After the login the company's Geneva tariff is read and its description appears on the
        // main screen.
        meter.await(() -> "Geneva".equals(FareEngine.tarifread.area_desc));
        assertTrue(meter.shown(R.id.main_desc).contains("Geneva"));
        waitFor(() -> main.tarifsCompany.contains("LAUSANNE-1") ? true : null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The access code and the end-of-trip URL are both saved in the default preferences.
        assertEquals("LAUSANNE-1", prefs.getString("TARIFSCOMPANY", ""));
        assertEquals(reports, prefs.getString("URLENDOFTRIP", ""));
    }

    @Test
    public void positionsReachTheCompanyWhichGetsTheLogItAsksFor() throws Exception {
        // Positions are followed for this company, and today's log file, named
        // LogFile-yyyy-MM-dd.txt under Log, is asked for.
        company.followPositions(DB);
        String log = "/Log/LogFile-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
        company.askForFile(DB, USER, log);
        Login login = typeLogin("secret");
        login.findViewById(R.id.loginbutton).performClick();
        waitFor(() -> login.isFinishing() ? true : null);
        // SendPosition is taken from the services the app asked to start after the login, then
        // created and started.
        ServiceController<SendPosition> sender = start(SendPosition.class, services);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.52);
        fix.setLongitude(6.63);
        fix.setSpeed(10);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // This simulated GPS fix at 46.52, 6.63 is the one SendPosition has to report.
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);

        Map<String, String> position = waitFor(() -> company.positions().isEmpty() ? null : company.positions().get(0));
        assertEquals("46.52", position.get("la"));
        // The amount sent under "am" has to equal the fare the main screen shows.
        assertEquals(((TextView) main.findViewById(R.id.main_fare)).getText().toString(), position.get("am"));
        assertEquals(Constants.loggedinId(), position.get("id"));
        // The asked-for log arrives zipped as REMOTE.zip and records the position being sent.
        byte[] zip = waitFor(() -> company.uploads().get("REMOTE.zip"));
        assertTrue(unzipped(zip).contains("A=SNDPOS"));
    }

    @Test
    public void theAccessCodesValidityIsShownUnderEachCode() throws Exception {
        company.addAccessCode(DB, "LAUSANNE-1", "Taxi Lausanne, Geneva tariffs");
        // the codes the device holds (the tariffs' download adds them, the driver changes them)
        main.tarifsCompany.add("LAUSANNE-1");
        main.tarifsCompany.add("NOPE-9");
        // With a known code and an unknown code held on the device, the menu opens the own-tariffs
        // screen, which is then built from the recorded intent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_owntariffs));
        OwnTariffs own = Robolectric.buildActivity(OwnTariffs.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup list = own.findViewById(R.id.owntariffs);
        // Pressing the check entry fetches each code's description from the company.
        shown(list, own.getString(R.string.check_validity_of_access_codes)).performClick();

        // Waits until the description's text appears anywhere in the list.
        waitFor(() -> shown(list, "Taxi Lausanne, Geneva tariffs"));
        assertEquals("Taxi Lausanne, Geneva tariffs", textAfter(list, "LAUSANNE-1"));
        // the unknown code has no description: the list's heading follows it
        assertEquals(own.getString(R.string.yourtariffs), textAfter(list, "NOPE-9"));
    }

    @Test
    public void theLogUploadReachesTheCompany() throws Exception {
        // The app writes its log files under Log in its files directory; the test waits for the
        // first one before uploading.
        File logs = new File(main.getFilesDir(), "Log");
        waitFor(() -> logs.list() != null && logs.list().length > 0 ? true : null);
        Constants.doUploadFile(Start.ANDROID_ID);

        // The upload's name joins EMAIL_, the device id, an underscore and the first log file's
        // name, followed by .zip.
        byte[] zip = waitFor(() -> company.uploads().get("EMAIL_" + Start.ANDROID_ID + "_" + logs.list()[0] + ".zip"));
        // The zip's first entry holds the log, which records the app's start.
        assertTrue(unzipped(zip).contains("A=AltaVo started"));
    }

    @Test
    public void thePingServiceStartedByTheMainScreenPings() throws Exception {
        // Takes the ping service that the main screen asked Android to start.
        start(PingServer.class, services);

        waitFor(() -> company.pings().contains(Start.ANDROID_ID) ? true : null);
    }

    @Test
    public void thePingServiceNotificationHasItsChannel() throws Exception {
        PingServer ping = start(PingServer.class, services).get();

        // From Android 8 a foreground notification needs a channel, and that channel must also be
        // registered with the notification manager.
        String channel = shadowOf(ping).getLastForegroundNotification().getChannelId();
        assertNotNull(channel);
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel(channel));
    }

    @Test
    public void anErrorReportReachesTheCompany() throws Exception {
        // a build that needs a login has no tariffs before the first one: reading them fails
        FareEngine.whiteLabelling.put("LOGINREQUIRED", "Y");
        // The fix is what sets off the tariff reading, whose failure is then reported.
        meter.fix(46.52, 6.63, 0, System.currentTimeMillis());

        Map<String, String> report = waitFor(() -> company.reports().isEmpty() ? null : company.reports().get(0));
        assertEquals("error", report.get("type"));
        assertEquals(Start.ANDROID_ID, report.get("U"));
        // The message starts with PARSE, naming the kind of failure.
        assertTrue(report.get("msg").startsWith("PARSE"));
    }

    /** The service that the program asked Android to start, created and started; it joins the services. */
    static <T extends android.app.Service> ServiceController<T> start(Class<T> service, List<ServiceController<?>> services) {
        // Skips started-service intents until one names this class. If none does,
        // getNextStartedService returns null and the loop throws a NullPointerException.
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getName().equals(started.getComponent().getClassName()));
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<T> s = Robolectric.buildService(service, started).create().startCommand(0, 1);
        services.add(s);
        return s;
    }

    private Login openLogin() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_login));
        // The menu click only records the intent; Robolectric builds the Login activity from that
        // intent and sets it up.
        return Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Login opened from the main screen's menu, the driver's name, password and company typed. */
    private Login typeLogin(String password) {
        Login login = openLogin();
        ((EditText) login.findViewById(R.id.loginusername)).setText(USER);
        ((TextInputLayout) login.findViewById(R.id.loginpassword)).getEditText().setText(password);
        ((EditText) login.findViewById(R.id.logindatabase)).setText(DB);
        return login;
    }

    /** The car field opens the company's cars; the driver taps this one. */
    private static void pickCar(Login login, String car) {
        // The car field opens a dialog that holds a RecyclerView of the cars.
        login.findViewById(R.id.loginCarplate).performClick();
        RecyclerView cars = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.vehiclesRecyclerView);
        // Robolectric gives the list no layout pass, so it is measured 600 wide and at most 2000
        // high and laid out by hand; without that it has no rows to find by text.
        cars.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        cars.layout(0, 0, 600, cars.getMeasuredHeight());
        shown(cars, car).performClick();
    }

    /** Login's menu asks for a password reset; the driver types the new password twice. */
    private static void askForNewPassword(Login login, String password, String again) {
        // The right icon opens a popup menu, whose ListView is searched for the reset item, which
        // is then clicked.
        login.findViewById(R.id.rightImgView).performClick();
        ListView items = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.reset_password)
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        // A null password stops after the reset item, for the cases where the reset is refused
        // before any password is asked for.
        if (password == null) return;
        for (String p : new String[]{password, again}) {
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText(p);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the click's work, so the next dialog is the latest one
            // when the loop takes it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        // Depth-first search for the first ListView in the popup's view tree; null when there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (list(((ViewGroup) v).getChildAt(i)) != null) return list(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static String explained(Login login) {
        return ((TextView) login.findViewById(R.id.loginexplain)).getText().toString();
    }

    /** The bundled Lausanne tariff moved to Geneva, with these fields added. */
    private String geneva(String more) throws Exception {
        InputStream in = main.getAssets().open("TariffsBundle.xml");
        String bundle = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        // 8 is the length of "<Cache0>", so the record starts right after that tag and ends before
        // its closing tag.
        String record = bundle.substring(bundle.indexOf("<Cache0>") + 8, bundle.indexOf("</Cache0>"));
        // Every vectice field's value is rewritten: 46.6 to 46.3, 46.45 to 46.1, 6.75 to 6.3 and
        // 6.5 to 6.0. The new values bracket the fix at 46.2, 6.14 that the tariffs test sends.
        return record.replace("<area_desc>Lausanne", "<area_desc>Geneva").replaceAll("<vectice(\\d)>46\\.6<", "<vectice$1>46.3<")
                .replaceAll("<vectice(\\d)>46\\.45<", "<vectice$1>46.1<").replaceAll("<vectice(\\d)>6\\.75<", "<vectice$1>6.3<")
                .replaceAll("<vectice(\\d)>6\\.5<", "<vectice$1>6.0<") + more;
    }

    /** The view showing this text in the group, null when none. */
    static View shown(View v, String text) {
        // Depth-first: a TextView is matched by its exact text before its children are searched,
        // and the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The text that the list shows right after this one. */
    private static String textAfter(ViewGroup list, String text) {
        // Stops before the last child, which has nothing after it. Only direct children are
        // compared with the match, so the text has to be shown by a direct child of the list.
        for (int i = 0; i < list.getChildCount() - 1; i++)
            if (list.getChildAt(i) == shown(list, text)) {
                // The following child is cast to TextView, so any other view there throws
                // ClassCastException.
                return ((TextView) list.getChildAt(i + 1)).getText().toString();
            }
        // Also reached when the text is shown only by the last child.
        throw new AssertionError(text + " not shown");
    }

    private static String unzipped(byte[] zip) throws Exception {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        // Only the first zip entry is read.
        in.getNextEntry();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
