package com.altavo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altavo.standin.CompanyServer;
import com.altavo.standin.DirectionsServer;
import com.altavo.standin.DispatchServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the program in its host, Robolectric: the activity that the manifest's MAIN/LAUNCHER
 * intent resolves to, with the real manifest and resources; prints what the main screen holds.
 * Run: mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Started " + screen.getClass().getName() + " (\"" + screen.getTitle() + "\")");
        print(screen.getWindow().getDecorView(), "  ");
        // the screen's menu, as the screen builds it
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        System.out.println("  menu:");
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) System.out.println("    [" + menu.getItem(i).getTitle() + "]");
    }

    /** The id of the device the program runs on. */
    static final String ANDROID_ID = "a1d7c0ffee5e7a11";

    /** The company server's stand-in on this machine, when no other server is named. */
    private static CompanyServer company;
    /** The directions service's stand-in on this machine, which the quotes ask for routes. */
    private static DirectionsServer directions;
    /** The dispatch server's stand-in on this machine, the app's address before a login gives one. */
    private static DispatchServer dispatch;

    /**
     * The launcher activity of the manifest, created, started and resumed, with the app's statics
     * as a new process has them (see {@link #freshStatics}); the company server is the one on this
     * machine: system property altavo.server, else the company server's stand-in; the directions
     * service is its stand-in.
     */
    static Activity launch() throws Exception {
        freshStatics();
        // the device's calendar, which the host lacks
        Robolectric.setupContentProvider(com.altavo.host.CalendarProviderStandIn.class, android.provider.CalendarContract.AUTHORITY);
        return open();
    }

    /** The launcher activity of the manifest, created, started and resumed, in the process as it is. */
    static Activity open() throws Exception {
        // the device's id, as Android gives each device one, and the app's icon as Android loads
        // it from the manifest (the host's package manager answers its own default icon)
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, ANDROID_ID);
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(app.getApplicationInfo().icon));
        String server = System.getProperty("altavo.server");
        if (server == null) {
            if (company == null) company = new CompanyServer(0, BuildConfig.VERSION_CODE);
            server = company.url();
        }
        if (directions == null) directions = new DirectionsServer(0);
        if (dispatch == null) dispatch = new DispatchServer(0, "webservice_tgps.php");
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.SERVERURL, server).putString(Constants.DIRECTIONSURL, directions.url())
                .putString(Constants.DISPATCHURL, dispatch.url()).commit();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    /** The classes that hold the app's state in statics (MyApp sets its own as it is created). */
    private static final Class<?>[] STATE = {AltaVoActivity.class, AppDatabase.class, AppGlobals.class, Breadcrumb.class,
            Constants.class, FareEngine.class, GlobalContantsNaepfli.class, GoogleCalendar.class, Login.class, Preferences.class,
            SendPosition.class, SessionStore.class, iceland.class};
    /** Their statics as the classes first had them, and the first contents of their collections. */
    private static final Map<Field, Object> FIRST = new LinkedHashMap<Field, Object>();
    private static final Map<Field, Object> FIRST_CONTENT = new HashMap<Field, Object>();

    static {
        try {
            for (Class<?> c : STATE) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object v = f.get(null);
                    if (Modifier.isFinal(f.getModifiers()) && !(v instanceof Collection || v instanceof Map)) continue;
                    FIRST.put(f, v);
                    if (v instanceof Collection) FIRST_CONTENT.put(f, new ArrayList<Object>((Collection<?>) v));
                    if (v instanceof Map) FIRST_CONTENT.put(f, new HashMap<Object, Object>((Map<?, ?>) v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the app's statics back as the classes first had them. Android gives each start of the
     * app a new process; the test host keeps the classes loaded from one test to the next, so what
     * one test leaves in FareEngine, Constants and the others would reach the next. The app's
     * threads that outlive a screen (the log writer, the fare threads) end first.
     */
    @SuppressWarnings("unchecked")
    static void freshStatics() throws Exception {
        for (Thread t : new Thread[]{Breadcrumb.writeBreadcrumThread, FareEngine.calcTarif, FareEngine.calcTarifOBD,
                FareEngine.calcTarifOBDCollection, FareEngine.miTaxThread}) {
            if (t != null) {
                t.interrupt();
                t.join(5000);
            }
        }
        for (Map.Entry<Field, Object> e : FIRST.entrySet()) {
            Object v = e.getValue(), first = FIRST_CONTENT.get(e.getKey());
            if (v instanceof Collection && !new ArrayList<Object>((Collection<Object>) v).equals(first)) {
                ((Collection<Object>) v).clear();
                ((Collection<Object>) v).addAll((Collection<Object>) first);
            }
            if (v instanceof Map && !v.equals(first)) {
                ((Map<Object, Object>) v).clear();
                ((Map<Object, Object>) v).putAll((Map<Object, Object>) first);
            }
            if (!Modifier.isFinal(e.getKey().getModifiers())) e.getKey().set(null, v);
        }
        // the file provider keeps the folders it met first, and each run has folders of its own
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String kind = v instanceof Button ? "button" : v.isClickable() ? "control" : "text";
            if (t.length() > 0 || v instanceof Button) System.out.println(indent + kind + ": " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent);
        }
    }
}
