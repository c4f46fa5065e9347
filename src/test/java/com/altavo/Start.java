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

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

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

    /** The company server's stand-in on this machine, when no other server is named. */
    private static CompanyServer company;

    /**
     * The launcher activity of the manifest, created, started and resumed; the company server is
     * the one on this machine: system property altavo.server, else the company server's stand-in.
     */
    static Activity launch() throws Exception {
        String server = System.getProperty("altavo.server");
        if (server == null) {
            if (company == null) company = new CompanyServer(0, BuildConfig.VERSION_CODE);
            server = company.url();
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.SERVERURL, server).commit();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(cls, main).setup().get();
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
