package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The tariffs that the meter offers for a position (TripTest: two in Lausanne), the Washington
 * build's bundle, own tariffs made on their screen, and a fare quote with the tariff found.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffTest {

    Meter meter;

    @Before
    public void setUp() throws Exception {
        meter = new Meter();
    }

    @After
    public void tearDown() throws Exception {
        if (meter != null) meter.stop();
    }

    @Test
    public void outsideTheCityOnlyTheCountrysTariffIsOfferedWithNothingToChoose() throws Exception {
        meter.fix(47.37, 8.54, 0, System.currentTimeMillis()); // Zurich
        meter.await(() -> meter.shown(R.id.main_desc).contains("Country tariff"));
        assertEquals(1, FareEngine.tarifsfound.size());
        Dialog before = ShadowDialog.getLatestDialog();
        meter.main.findViewById(R.id.main_desc).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWashingtonBuildReadsItsOwnBundle() throws Exception {
        FareEngine.whiteLabelling.put("WASHINGTON", "Y");
        ArrayList<tarifdata> all = FareEngine.getTarifFromCache();
        assertEquals(1, all.size());
        assertEquals("USD", all.get(0).area_ccy);
        assertEquals("M", all.get(0).area_meas_unit);
    }

    @Test
    public void anOwnTariffMadeOnItsScreenIsOfferedWhereItWasMadeFromTheNextStart() throws Exception {
        meter.fix(46.43, 6.91, 0, System.currentTimeMillis()); // Montreux: its area lies around the position
        meter.await(() -> Constants.lastknownlocGood != null);
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_owntariffs));
        OwnTariffs screen = Robolectric.buildActivity(OwnTariffs.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        ViewGroup list = screen.findViewById(R.id.owntariffs);
        list.getChildAt(0).performClick(); // a new own tariff
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        TariffonDevice tariff = Robolectric.buildActivity(TariffonDevice.class, editing.intent).setup().get();
        tariff.city.setText("Montreux");
        tariff.name.setText("Night");
        tariff.start.setText("7.50");
        button(tariff.findViewById(android.R.id.content), tariff.getString(R.string.save)).performClick();
        assertTrue(tariff.isFinishing());
        shadowOf(screen).receiveResult(editing.intent, shadowOf(tariff).getResultCode(), null);
        assertEquals("Montreux\nNight", ((TextView) list.getChildAt(2)).getText().toString());

        // the program starts again: the meter reads the own tariffs from their file
        meter.stop();
        meter = new Meter();
        meter.fix(46.43, 6.91, 0, System.currentTimeMillis());
        meter.await(() -> FareEngine.tarifsfound.size() == 2);
        tarifdata own = FareEngine.tarifsfound.get(1);
        assertEquals("Night", own.area_tarifuserdesc);
        assertEquals(7.50, own.area_startingcharge, 1e-9);
    }

    @Test
    public void aQuoteIsPricedFromTheRouteAndBelowTheSwitchSpeedByTime() throws Exception {
        meter.fix(46.52, 6.63, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        FareEngine.whiteLabelling.put("MAPHERE", "Y"); // the build with HERE's routing
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_quote));
        QuotesHere quotes = Robolectric.buildActivity(QuotesHere.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        // start and destination as the suggestion list hands on the places the driver picks
        // (HERE's place search is HERE's server, which is not to be had here)
        ((EditText) quotes.findViewById(R.id.searchTxtFrom)).setText("Ouchy");
        quotes.getSelectAddresLatLong(null, "Ouchy\n1006 Lausanne", "46.5", "6.63");
        ((EditText) quotes.findViewById(R.id.searchTxtTo)).setText("Gare");
        quotes.getSelectAddresLatLong(null, "Gare\n1003 Lausanne", "46.530127232184775", "6.63");
        button(quotes.findViewById(android.R.id.content), quotes.getString(R.string.calculatorText)).performClick();
        LinearLayout result = quotes.findViewById(R.id.quotesviewlistTo);
        meter.await(() -> result.getChildCount() > 2);

        // the route (the routing stand-in's straight line at 30 km/h): 3350 m in 402 s; at the
        // route's speed (28 km/h) below the tariff's switch speed (0.1 km per 12 s: 30 km/h) by
        // time: 6.20 + 33 x 0.30 = 16.10; without a subscription shown below the 10 digits
        assertEquals("***6.10 CHF", ((TextView) result.getChildAt(2)).getText().toString());
        // the driver expects 20 km/h: 603 s, 6.20 + 50 x 0.30 = 21.20
        for (int i = 0; i < 8; i++) {
            LinearLayout speed = null;
            for (int c = 0; c < result.getChildCount(); c++)
                if (result.getChildAt(c) instanceof LinearLayout) speed = (LinearLayout) result.getChildAt(c);
            speed.getChildAt(0).performClick(); // minus
        }
        assertEquals("***1.20 CHF", ((TextView) result.getChildAt(2)).getText().toString());
    }

    /** The button with this text in the view tree. */
    static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }
}
