/*
 * Drives the app under Robolectric through the Meter helper. meter.fix feeds a position and
 * meter.await waits for the result, which is read from FareEngine's static lists (tarifsfound,
 * tarifsOWN), from whiteLabelling and from shared preferences. The own-tariff tests go from the
 * main screen's menu to OwnTariffs and on to TariffonDevice, which is started for a result. That
 * result is handed back with receiveResult, because Robolectric builds each started activity only
 * when the test asks. The text and button helpers find views by their label anywhere in a view
 * tree.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The tariffs that the meter offers for a position (TripTest: two in Lausanne), the Washington
 * build's bundle, own tariffs made on their screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffTest {

    /**
     * A fresh Meter comes from setUp for each test, and one test replaces it midway; tearDown
     * stops whichever instance is current.
     */
    Meter meter;

    @Before
    public void setUp() throws Exception {
        meter = new Meter();
    }

    @After
    public void tearDown() throws Exception {
        // Guards against a Meter constructor that threw in setUp and left the field null.
        if (meter != null) meter.stop();
    }

    @Test
    public void outsideTheCityOnlyTheCountrysTariffIsOfferedWithNothingToChoose() throws Exception {
        meter.fix(47.37, 8.54, 0, System.currentTimeMillis()); // Zurich
        // The tariff lookup runs off the test thread, so the test polls until the description
        // shows the country tariff before it reads tarifsfound.
        meter.await(() -> meter.shown(R.id.main_desc).contains("Country tariff"));
        assertEquals(1, FareEngine.tarifsfound.size());
        // The latest dialog is captured before the tap, so assertSame shows the tap opened no
        // chooser when only one tariff exists.
        Dialog before = ShadowDialog.getLatestDialog();
        meter.main.findViewById(R.id.main_desc).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theWashingtonBuildReadsItsOwnBundle() throws Exception {
        // The flag is set before getTarifFromCache, which then yields a single entry in USD and
        // unit M.
        FareEngine.whiteLabelling.put("WASHINGTON", "Y");
        ArrayList<tarifdata> all = FareEngine.getTarifFromCache();
        assertEquals(1, all.size());
        assertEquals("USD", all.get(0).area_ccy);
        assertEquals("M", all.get(0).area_meas_unit);
    }

    @Test
    public void anOwnTariffWithTwoBandsMadeOnItsScreenIsOfferedWhereItWasMadeFromTheNextStart() throws Exception {
        meter.fix(46.43, 6.91, 0, System.currentTimeMillis()); // Montreux: its area lies around the position
        // The editor for a new own tariff is opened only after a known position exists, since the
        // new tariff's area comes from it.
        meter.await(() -> Constants.lastknownlocGood != null);
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_owntariffs));
        // clickMenuItem only records the started Intent; the OwnTariffs activity is built from
        // that Intent by hand.
        OwnTariffs screen = Robolectric.buildActivity(OwnTariffs.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        ViewGroup list = screen.findViewById(R.id.owntariffs);
        list.getChildAt(0).performClick(); // a new own tariff
        // The editing request is kept so that its result can be delivered back to the list screen.
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        TariffonDevice tariff = Robolectric.buildActivity(TariffonDevice.class, editing.intent).setup().get();
        tariff.city.setText("Montreux");
        tariff.name.setText("Night");
        tariff.start.setText("7.50");
        tariff.perUnit[0].setText("3.00"); // 3.00 a km up to 2 km, then 2.00 a km
        tariff.upTo[0].setText("2");
        tariff.perUnit[1].setText("2.00");
        // The save button is found by its label under the content root, and performClick fails
        // with a null pointer when no button matches.
        button(tariff.findViewById(android.R.id.content), tariff.getString(R.string.save)).performClick();
        assertTrue(tariff.isFinishing());
        // Delivering the editor's result code makes the list screen refresh, and the new entry
        // then appears as child 2, city and name on two lines.
        shadowOf(screen).receiveResult(editing.intent, shadowOf(tariff).getResultCode(), null);
        assertEquals("Montreux\nNight", ((TextView) list.getChildAt(2)).getText().toString());

        // the program starts again: the meter reads the own tariffs from their file
        meter.stop();
        // A second Meter stands for a new start, so the own tariff must now come from its saved
        // file.
        meter = new Meter();
        meter.fix(46.43, 6.91, 0, System.currentTimeMillis());
        // Two tariffs are expected: the area's own at index 0 and the saved one at index 1.
        meter.await(() -> FareEngine.tarifsfound.size() == 2);
        tarifdata own = FareEngine.tarifsfound.get(1);
        assertEquals("Night", own.area_tarifuserdesc);
        assertEquals(7.50, own.area_startingcharge, 1e-9);
        // each step of 0.10: 1/30 km in the first band up to 2 km, 1/20 km in the second, which doesn't end
        assertEquals(0.10, own.area_price1, 1e-9);
        // With a step price of 0.10, 3.00 a km gives 0.10 / 3.00 = 1/30 km, about 0.0333 km, for
        // each step.
        assertEquals(0.1 / 3, own.area_unit_dist1, 1e-9);
        assertEquals(2, own.area_limit1, 1e-9);
        assertEquals("D", own.area_unit_limit_type1);
        // The second band at 2.00 a km gives 0.10 / 2.00 = 0.05 km a step, and its limit of 0
        // marks the band as open-ended.
        assertEquals(0.05, own.area_unit_dist2, 1e-9);
        assertEquals(0, own.area_limit2, 1e-9);
        // its screen shows the bands as they were entered
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_owntariffs));
        screen = Robolectric.buildActivity(OwnTariffs.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        ((ViewGroup) screen.findViewById(R.id.owntariffs)).getChildAt(2).performClick();
        tariff = Robolectric.buildActivity(TariffonDevice.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("3.00", tariff.perUnit[0].getText().toString());
        // The screen rebuilds the prices with two decimals, but it shows the limit as a double's
        // text, so "2" comes back as "2.0".
        assertEquals("2.0", tariff.upTo[0].getText().toString());
        assertEquals("2.00", tariff.perUnit[1].getText().toString());
        assertEquals("", tariff.upTo[1].getText().toString());
    }

    @Test
    public void accessCodesAreChangedAndDeletedAndAnOwnTariffRemovedOnTheirScreen() throws Exception {
        meter.fix(46.43, 6.91, 0, System.currentTimeMillis()); // Montreux
        // Only the area's tariff is present before an own tariff is saved.
        meter.await(() -> FareEngine.tarifsfound.size() == 1);
        // The code is added to the main activity's list directly, so that the list screen has a
        // code row to act on.
        meter.main.tarifsCompany.add("LAUSANNE-1"); // a code that the tariffs' download added
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_owntariffs));
        OwnTariffs screen = Robolectric.buildActivity(OwnTariffs.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        ViewGroup list = screen.findViewById(R.id.owntariffs);
        list.getChildAt(0).performClick(); // a new own tariff where the taxi is
        ShadowActivity.IntentForResult editing = shadowOf(screen).getNextStartedActivityForResult();
        TariffonDevice tariff = Robolectric.buildActivity(TariffonDevice.class, editing.intent).setup().get();
        tariff.city.setText("Montreux");
        tariff.name.setText("Night");
        // The tariff is saved with no bands filled in, since only its presence in the lists is
        // checked.
        button(tariff.findViewById(android.R.id.content), tariff.getString(R.string.save)).performClick();
        shadowOf(screen).receiveResult(editing.intent, shadowOf(tariff).getResultCode(), null);

        // a tap on the code changes it, a long press deletes it: both kept for the next start
        text(list, "LAUSANNE-1").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("GENEVA-2");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button, the saving and the
        // list rebuild, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GENEVA-2", Constants.sharedPrefs.getString("TARIFSCOMPANY", ""));
        text(list, "GENEVA-2").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the code leaves the preference empty and also removes the row from the list.
        assertEquals("", Constants.sharedPrefs.getString("TARIFSCOMPANY", ""));
        assertEquals(null, text(list, "GENEVA-2"));

        // the own tariff is offered where the taxi is from its save until it is removed
        assertEquals(2, FareEngine.tarifsfound.size());
        text(list, "Remove").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, FareEngine.tarifsOWN.size());
        assertEquals(1, FareEngine.tarifsfound.size());
        assertEquals(null, text(list, "Montreux\nNight"));
    }

    /** The text view with this text in the view tree, null when none. */
    static TextView text(View v, String text) {
        // Searches depth-first and returns the first view in child order whose text matches
        // exactly, or null when nothing matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (text(((ViewGroup) v).getChildAt(i), text) != null) return text(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** The button with this text in the view tree. */
    static Button button(View v, String text) {
        // Searches depth-first like text but accepts only Button instances, returning the first
        // match or null.
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }
}
