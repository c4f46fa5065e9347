/*
 * Keeps static state for the whole process and feeds it from the activity lifecycle callbacks that
 * the application registers on itself: the current activity and a count of started activities.
 * onCreate must run before getContext, which dereferences the instance set there. When the count
 * drops to zero, the time is stored in FareEngine.isInBackgroundTime, and the next start sets it
 * back to zero.
 */
package com.altavo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.identity.di.IdentityScope;
import com.fenvevo.merchant.CoreState;
import com.google.firebase.FirebaseApp;

import toothpick.Toothpick;

/**
 * The application class: the application context for code without one, the activity in front
 * (or the last one shown) and whether the app is in the background. It also makes sure a
 * FirebaseApp exists (from the plain resources the app ships), since
 * FirebaseCrashlytics.getInstance() throws without one. It opens the merchant SDK's identity scope,
 * so that a SUMUP session stored before the app ended counts from the start (SumUpAPI.isLoggedIn),
 * and starts the merchant SDK's core (CoreState) that its screens run on.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApp instance;
    private static Activity currentActivity;
    private static int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are reset here because they belong to the process and outlive an earlier
        // application object in it.
        instance = this;
        currentActivity = null;
        startedActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // initializeApp runs only when no FirebaseApp exists, since creating the default app a
        // second time throws.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
        // The scope keeps the context it was opened with: one left open by an earlier application
        // object of this process (a test host makes one per test) is closed first.
        Toothpick.closeScope(IdentityScope.class);
        new IdentityModuleInjectionManager(this);
        CoreState.init(this);
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    /** The activity in front, or the last one that was in front. */
    public static Activity getCurrentActivity() {
        // Null before the first activity is created, and again after the current one is destroyed
        // with no fallback.
        return currentActivity;
    }

    /** True while no activity of the app is visible. */
    public static boolean isMyAppInBackGround() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting starts and stops, not a single flag, copes with the overlap when the next
        // activity starts before the previous one stops.
        startedActivities++;
        // Zero marks the app as being in front.
        FareEngine.isInBackgroundTime = 0;
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a counted
        // start.
        if (startedActivities > 0) startedActivities--;
        // since when no screen of the app shows (FareEngine stops a trip two hours on)
        if (startedActivities == 0) FareEngine.isInBackgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Falls back to Constants.contextMTC, or to null when that is the destroyed activity
        // itself, so a destroyed activity is never kept as the current one.
        if (currentActivity == activity) currentActivity = Constants.contextMTC != activity ? Constants.contextMTC : null;
    }
}
