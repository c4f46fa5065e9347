/*
 * Opens the Instructions screen from the main screen's menu once a first GPS fix has let the meter
 * find its tariff. It checks the countries and cities listed for the bundled tariffs, then follows
 * the FAQ, video and newsletter links through the VIEW intents they start. Last, it checks that
 * the professional-usage switch shortens the help text.
 */
package com.altavo;

import static com.altavo.CompanyTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Instructions screen from the main screen's menu: the help, its links, the countries covered. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

    /**
     * Created inside the test and stopped in tearDown, so its threads and service don't outlive
     * the test.
     */
    Meter meter;

    @After
    public void tearDown() throws Exception {
        meter.stop();
    }

    @Test
    public void theHelpLinksToTheFaqAndVideoAndListsTheCitiesOfTheTariffsFound() throws Exception {
        meter = new Meter();
        AltaVoActivity main = meter.main;
        // One stationary fix at the current time, so the main screen can pick its tariff.
        meter.fix(TripTest.LAT, TripTest.LON, 0, System.currentTimeMillis());
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_instructions));
        // Instructions is built from the intent that the menu click started.
        Instructions help = Robolectric.buildActivity(Instructions.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View page = help.findViewById(R.id.instructions);

        // the bundled tariffs: Lausanne's and the country's, both in Switzerland
        assertNotNull(shown(page, "Switzerland"));
        // The spaces are part of the text shown, so the match is exact.
        assertNotNull(shown(page, "   Lausanne   Switzerland"));
        assertNotNull(shown(page, help.getString(R.string.currently_installed_on_this_device_) + " 2 "
                + help.getString(R.string.cities_in) + " 1 " + help.getString(R.string.countries_)));

        shown(page, help.getString(R.string.loadfaq)).performClick();
        assertEquals("https://docs.example/faq/", viewed(help));
        // The video link is searched for in the whole window rather than in the instructions view.
        shown(help.getWindow().getDecorView(), help.getString(R.string.instructionsvideo)).performClick();
        assertEquals("https://video.example/channel", viewed(help));
        shown(page, help.getString(R.string.newsletterlocalmode)).performClick();
        assertEquals("https://newsletter.example/issue-1", viewed(help));

        // the driver hides the details of the help
        shown(page, help.getString(R.string.professionalusage)).performClick();
        // Looked up again after the click, so the checks run on the view now in the layout.
        page = help.findViewById(R.id.instructions);
        assertNull(shown(page, help.getString(R.string.instructionsgreatapp)));
        assertNotNull(shown(page, help.getString(R.string.loadfaq)));
    }

    /**
     * Takes the next started activity, so each call uses up one intent and the clicks must come in
     * the order their links are checked.
     */
    private static String viewed(Instructions help) {
        Intent i = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }
}
