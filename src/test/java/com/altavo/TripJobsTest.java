package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.test.platform.app.InstrumentationRegistry;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The meter's jobs beside the plain trip, from the main screen: the waiting mode, the passenger
 * who keeps the driver waiting, the trip that goes on in a new process, the fare said aloud, the
 * fare widget over another screen, and the estimate of a dragged pin.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    static final double LAT = TripTest.LAT, LON = TripTest.LON, DEG_PER_M = TripTest.DEG_PER_M;

    Meter meter;
    AltaVoActivity main;

    void start() throws Exception {
        meter = new Meter();
        main = meter.main;
        fix(0, 0, System.currentTimeMillis()); // the first position: the tariffs for it are read and shown
        meter.await(() -> shown(R.id.main_desc).contains("Tariff 1 (day)"));
    }

    @After
    public void tearDown() throws Exception {
        if (meter != null) meter.stop();
    }

    void fix(double metresNorth, float speed, long stamp) throws InterruptedException {
        TripTest.fix(meter, metresNorth, speed, stamp);
    }

    String shown(int id) {
        return meter.shown(id);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GO and the trip's first position at once (no waiting for the passenger): the starting charge. */
    void go() throws Exception {
        click(R.id.main_endoftrip);
        fix(0, 0, System.currentTimeMillis());
        meter.await(() -> "6.20".equals(shown(R.id.main_fare)));
    }

    String endOfTrip() throws Exception {
        click(R.id.main_endoftrip);
        main.tripEnd.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(R.id.main_fare);
    }

    @Test
    public void aPauseIsChargedByTheTariffsWaitingRule() throws Exception {
        start();
        assertEquals(View.GONE, main.findViewById(R.id.main_waiting).getVisibility());
        go();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_waiting).getVisibility());
        assertEquals(main.getString(R.string.waitingmode), shown(R.id.main_waiting));
        click(R.id.main_waiting); // the pause: 0.30 for each 12 s begun
        assertEquals(main.getString(R.string.contnue), shown(R.id.main_waiting));
        meter.await(() -> "6.50".equals(shown(R.id.main_fare)));
        fix(20, 0, System.currentTimeMillis()); // no position is taken during the pause
        Thread.sleep(1500);
        click(R.id.main_waiting); // the continue
        assertEquals(main.getString(R.string.waitingmode), shown(R.id.main_waiting));
        assertEquals("6.50", endOfTrip());
        assertEquals(4, FareEngine.taximoved.size() - 1); // the first position, the pause, the continue, the stop
        assertEquals(View.GONE, main.findViewById(R.id.main_waiting).getVisibility());
        go(); // the next trip has waited nothing yet
        assertEquals("", shown(R.id.main_waited));
    }

    @Test
    public void theTripsTimeRunsFromGoThroughAPause() throws Exception {
        start();
        go();
        click(R.id.main_waiting); // the pause
        Thread.sleep(1500);
        click(R.id.main_waiting); // the continue
        endOfTrip();
        assertTrue(Constants.triptime >= 1500);
    }

    @Test
    public void thePassengerWhoKeepsTheDriverWaitingPaysTheWaitingFee() throws Exception {
        start();
        Constants.sharedPrefs.edit().putString("patienceThreshold", "1").commit(); // the driver's setting
        FareEngine.whiteLabelling.put("IMPATIENCEUPDATE", "2"); // the build tells the fee every 2 s
        click(R.id.main_endoftrip); // GO: the meter runs, no passenger yet
        long go = System.currentTimeMillis();
        meter.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(R.string.waiting_fee_)));
        fix(0, 0, go + 4500); // the passenger is in after 4 s of 0.30 / 12 s
        meter.await(() -> "6.30".equals(shown(R.id.main_fare)));
        assertEquals("6.30", endOfTrip());
    }

    @Test
    public void theTripGoesOnAfterTheProcessWasKilled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        start();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long t0 = System.currentTimeMillis();
        click(R.id.main_endoftrip);
        // FetchGPS, as the system starts it for the trip; it gets the receiver's fixes too
        ServiceController<FetchGPS> fetch = startService(FetchGPS.class);
        meter.await(() -> shadowOf(gps).getLocationUpdateListeners().size() > 1);
        for (int i = 0; i <= 2; i++) fix(20 * i, 20, t0 + 1000L * i);
        meter.await(() -> shown(R.id.main_distance).endsWith(":0.04 " + main.getString(R.string.km)));
        assertEquals(4, FareEngine.taximoved.size()); // the start marker and three positions, each once

        // the process is killed (its listeners go with it); the system starts the trip's services again, with no screen
        fetch.destroy();
        meter.engine.destroy();
        gps.removeUpdates(FareEngine.locationListener);
        Start.freshStatics();
        ServiceController<FareEngine> engine = Robolectric.buildService(FareEngine.class, new Intent(app, FareEngine.class))
                .create().startCommand(0, 1);
        fetch = Robolectric.buildService(FetchGPS.class, new Intent(app, FetchGPS.class)).create().startCommand(0, 1);
        meter.await(() -> !shadowOf(gps).getLocationUpdateListeners().isEmpty());
        fix(100, 20, t0 + 4000); // kept while no screen is there

        // the driver opens the app: the trip goes on with what was kept
        meter = new Meter((AltaVoActivity) Start.open(), engine);
        main = meter.main;
        engine.startCommand(0, 2);
        assertEquals(5, FareEngine.taximoved.size());
        fix(140, 20, Math.max(t0 + 6000, System.currentTimeMillis()));
        meter.await(() -> shown(R.id.main_distance).endsWith(":0.14 " + main.getString(R.string.km))
                && "6.80".equals(shown(R.id.main_fare)));
        TripTest.trail(140);
        assertEquals("6.80", endOfTrip());
        Intent stopped;
        do stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        while (!FetchGPS.class.getName().equals(stopped.getComponent().getClassName()));
        fetch.destroy();
    }

    <T extends android.app.Service> ServiceController<T> startService(Class<T> cls) {
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!cls.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildService(cls, started).create().startCommand(0, 1);
    }

    @Test
    public void theFareIsAnnouncedWithTheVoiceOnOnly() throws Exception {
        start();
        go();
        assertTrue(shadowOf(FareEngine.text2Speech).getSpokenTextList().isEmpty());
        endOfTrip();
        // the driver turns the voice on in the settings and comes back
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_settings));
        Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) settings.findPreference("voiceAnnounc")).setChecked(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        go();
        meter.await(() -> shadowOf(FareEngine.text2Speech).getSpokenTextList().contains("6.20"));
    }

    @Test
    public void theFareWidgetShowsOverAnotherScreenWithThePermission() throws Exception {
        start();
        FareEngine.whiteLabelling.put("WIDGET", "Y"); // a build with the fare widget
        meter.await(() -> {
            Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return asked != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction());
        });
        ShadowSettings.setCanDrawOverlays(true); // the driver grants it
        go();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_extras));
        Robolectric.buildActivity(Extras.class, shadowOf(main).getNextStartedActivity()).setup();
        meter.await(() -> FareEngine.inflatedViewWidget != null && FareEngine.inflatedViewWidget.getVisibility() == View.VISIBLE
                && "6.20".equals(FareEngine.widgetfare.getText().toString()));
        assertTrue(FareEngine.inflatedViewWidget.isAttachedToWindow());
    }

    @Test
    public void theTripRunsOnWhenTheWidgetOrTheNotificationOpensTheScreenAgain() throws Exception {
        start();
        FareEngine.whiteLabelling.put("WIDGET", "Y");
        ShadowSettings.setCanDrawOverlays(true);
        long t0 = System.currentTimeMillis();
        click(R.id.main_endoftrip);
        for (int i = 0; i <= 2; i++) fix(20 * i, 20, t0 + 1000L * i);
        meter.await(() -> shown(R.id.main_distance).endsWith(":0.04 " + main.getString(R.string.km)) && FareEngine.inflatedViewWidget != null);
        // the driver leaves the screen (back) and taps the widget: the screen the meter's notification opens too
        main.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        touch(FareEngine.inflatedViewWidget, MotionEvent.ACTION_UP, new Point(1, 1));
        Intent opened;
        do opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!AltaVoActivity.class.getName().equals(opened.getComponent().getClassName()));
        Notification shown = shadowOf(meter.engine.get()).getLastForegroundNotification();
        assertEquals(opened.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
        meter = new Meter(Robolectric.buildActivity(AltaVoActivity.class, opened).setup().get(), meter.engine);
        main = meter.main;
        meter.engine.startCommand(0, 2); // the screen starts the meter service again

        fix(60, 20, Math.max(t0 + 3000, System.currentTimeMillis()));
        meter.await(() -> shown(R.id.main_distance).endsWith(":0.06 " + main.getString(R.string.km)));
        assertEquals(5, FareEngine.taximoved.size()); // the start marker and four positions, each once
        TripTest.trail(60);
    }

    @Test
    public void aDraggedPinGivesTheFareEstimate() throws Exception {
        start();
        View map = main.getSupportFragmentManager().findFragmentById(R.id.main_map).getView();
        // the origin pin, east of the taxi, onto the taxi: the estimate to the other pin, 191 m west
        Point from = main.map.getProjection().toScreenLocation(main.dragMeFrom.getPosition());
        Point to = new Point(map.getWidth() / 2, map.getHeight() / 2);
        touch(map, MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(map, MotionEvent.ACTION_MOVE, to);
        touch(map, MotionEvent.ACTION_UP, to);
        meter.await(() -> main.dragtextP2.endsWith("CHF"));
        // 191 m in 23 s at 30 km/h, below the 30 km/h of 0.1 km in 12 s: one 12 s begun at 0.30
        assertEquals("6.50 CHF", main.dragtextP2);
        assertEquals(main.getString(R.string.time_) + " " + Constants.convertTime(23000) + main.getString(R.string._dist_) + "0.2 "
                + main.getString(R.string.km), main.dragtextP1);
        assertEquals(LAT, main.dragMeFrom.getPosition().latitude, 1e-5);
        assertEquals(2, main.allgoogcrumbs.get(0).getPoints().size()); // the route on the map
    }

    static void touch(View v, int action, Point p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
