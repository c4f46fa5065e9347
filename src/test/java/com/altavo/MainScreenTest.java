package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program starts from the launcher, and its menu opens each screen with its layout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsFromTheLauncherIntent() throws Exception {
        // Location permission is granted before launch, so the main screen can register its
        // listener with the GPS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Start.launch();

        assertTrue(main instanceof AltaVoActivity);
        // The launched activity is the one kept in Constants.contextMTC.
        assertSame(main, Constants.contextMTC);
        // The fare shows this placeholder before any trip.
        assertEquals("-.--", ((TextView) main.findViewById(R.id.main_fare)).getText().toString());
        assertEquals(main.getString(R.string.go_), AltaVoActivity.endoftrip.getText().toString());
        // the meter service is started and its location listener registered with the GPS
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FareEngine.class.getName(), started.getComponent().getClassName());
        LocationManager lm = (LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        // The listener registered is the one that FareEngine keeps in a static field.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(FareEngine.locationListener));
    }

    @Test
    public void menuOpensEachScreen() throws Exception {
        // the Play Store's billing service (a stand-in that sells nothing) for the subscription screen
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingStandIn());
        Activity main = Start.launch();
        open(main, R.id.menu_login, Login.class, R.id.loginbutton);
        open(main, R.id.menu_shift, Shift.class, R.id.historydetail);
        open(main, R.id.menu_extras, Extras.class, R.id.listofextrasdetail);
        open(main, R.id.menu_instructions, Instructions.class, R.id.instructions);
        open(main, R.id.menu_subscription, InApp.class, R.id.inappdetail);
        open(main, R.id.menu_owntariffs, OwnTariffs.class, R.id.owntariffs);
        open(main, R.id.menu_settings, Preferences.class, android.R.id.list);
        open(main, R.id.menu_quote, Quotes.class, R.id.quotesviewlistTo);
        // With MAPHERE set, the same quote menu item opens QuotesHere instead of Quotes.
        FareEngine.whiteLabelling.put("MAPHERE", "Y");
        open(main, R.id.menu_quote, QuotesHere.class, R.id.searchTxtFrom);
    }

    /**
     * Each call uses up the next started activity, so the menu items must be clicked in the order
     * their screens are checked.
     */
    private static void open(Activity main, int menuItem, Class<? extends Activity> screen, int viewOfLayout) {
        assertTrue(shadowOf(main).clickMenuItem(menuItem));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull(screen.getSimpleName() + " shows its layout", opened.findViewById(viewOfLayout));
    }
}
