/*
 * Tests fare quotes opened from the main screen's menu, with a meter whose first fix selected the
 * day tariff. Places are typed into each screen's search fields and a suggestion is picked. The
 * route then fills the result layout with distance, time and fare rows, which shown reads.
 * navigate checks that the navigation dialog opens an app at the destination and that the app
 * picked is reused without asking. The Google build's Quotes screen and QuotesHere share the
 * result layout and the navigation flow; openQuotesHere sets the white-labelling flag so the same
 * menu item opens QuotesHere.
 */
package com.altavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/**
 * Fare quotes from the main screen's menu, in Lausanne with its city tariff: places typed and
 * picked among the suggestions (the place-search stand-ins' list), the route from the directions
 * stand-in (Google build) or the HERE routing stand-in, its distance, time and fare, masked
 * without a subscription; the driver guided there by the navigation app picked once.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    /**
     * Each test gets its own meter, created in setUp and stopped in tearDown.
     */
    Meter meter;

    @Before
    public void setUp() throws Exception {
        meter = new Meter();
        meter.fix(46.52, 6.63, 0, System.currentTimeMillis());
        // Every quote runs on the day tariff, because setUp waits until the main description names
        // it.
        meter.await(() -> meter.shown(R.id.main_desc).contains("Tariff 1 (day)"));
    }

    @After
    public void tearDown() throws Exception {
        if (meter != null) meter.stop();
    }

    @Test
    public void aQuoteBetweenTwoPlacesTypedAndPicked() throws Exception {
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_quote));
        // The Quotes screen is built from the intent that the main menu started.
        Quotes quotes = Robolectric.buildActivity(Quotes.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
        LinearLayout result = quotes.findViewById(R.id.quotesviewlistTo);

        // The Google search field's suggestions read as name, newline, address.
        pick(quotes.autocompleteFragmentFrom.getView(), "ouchy", "Ouchy\nPlace de la Navigation Lausanne");
        // a start alone is quoted to where the taxi is: 1.5 km
        meter.await(() -> result.getChildCount() > 2 && shown(result, 0).equals(" distance 1.5 km"));
        pick(quotes.autocompleteFragmentTo.getView(), "chuv", "CHUV\nRue du Bugnon Lausanne");

        // 2383 m in 286 s (30 km/h on the straight line): at 29 km/h below the tariff's switch
        // speed (0.1 km per 12 s), so by time: 6.20 + 23 x 0.30 = 13.10, without a subscription
        // shown below the 10 digits
        meter.await(() -> shown(result, 0).equals(" distance 2.4 km"));
        // 286 s prints as 4:46, in minutes and seconds.
        assertEquals("Time: 4:46", shown(result, 1));
        // The 13.10 worked out above appears with asterisks in front of its last digits.
        assertEquals("***3.10 CHF", shown(result, 2));
        // The first route in allgoogcrumbs is the one drawn on the main screen, and its last point
        // is the destination.
        List<LatLng> route = meter.main.allgoogcrumbs.get(0).getPoints();
        // The tolerance 1e-5 degrees allows for the rounding of the route's points.
        assertEquals(46.5255, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(6.6420, route.get(route.size() - 1).longitude, 1e-5);

        // the driver is guided to the place quoted, by Google Maps
        Intent maps = navigate(quotes, R.id.googlemmapTxtView, meter.main);
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The intent's daddr carries the same destination, and the longitude prints as 6.642,
        // without a trailing zero.
        assertEquals("http://maps.google.com/maps?daddr=46.5255,6.642", maps.getDataString());
    }

    @Test
    public void aQuoteBetweenTwoPlacesTypedAndPickedWithHere() throws Exception {
        QuotesHere quotes = openQuotesHere();
        LinearLayout result = quotes.findViewById(R.id.quotesviewlistTo);

        // the stations nearest the taxi first
        RecyclerView places = suggest(quotes, R.id.searchTxtFrom, "gare", "Gare de Lausanne");
        // Each suggestion row has the name at child 0 and the address at child 1, whose text ends
        // in a space.
        assertEquals("9 Place de la Gare 1003 Lausanne ", ((TextView) ((ViewGroup) places.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Gare de Renens", ((TextView) ((ViewGroup) places.getChildAt(1)).getChildAt(0)).getText().toString());
        places.getChildAt(0).performClick();
        suggest(quotes, R.id.searchTxtTo, "chuv", "CHUV").getChildAt(0).performClick();
        // The calculate button, found by its label, requests the route once both places are
        // picked.
        TariffTest.button(quotes.findViewById(android.R.id.content), quotes.getString(R.string.calculatorText)).performClick();

        // 1382 m in 166 s: at 29 km/h by time, 6.20 + 13 x 0.30 = 10.10
        meter.await(() -> result.getChildCount() > 2);
        assertEquals(" distance 1.4 km", shown(result, 0));
        assertEquals("Time: 2:46", shown(result, 1));
        // 10.10 appears with asterisks in front of its last digits, as 0.10.
        assertEquals("***0.10 CHF", shown(result, 2));
        // the country tariff chosen: at 29 km/h above its switch speed (0.1 km per 15 s), by
        // distance: 5.00 + 13 x 0.40 = 10.20
        ((Spinner) quotes.findViewById(R.id.spinnerArea)).setSelection(1);
        meter.await(() -> shown(result, 2).equals("***0.20 CHF"));

        // the driver is guided to the place quoted, by Waze
        assertEquals("waze://?ll=46.5255,6.642&navigate=yes", navigate(quotes, R.id.wazemapTxtView, quotes).getDataString());
    }

    @Test
    public void placesTypedButNotPickedLeaveTheQuoteUndone() throws Exception {
        QuotesHere quotes = openQuotesHere();
        suggest(quotes, R.id.searchTxtFrom, "gare", "Gare de Lausanne");
        suggest(quotes, R.id.searchTxtTo, "chuv", "CHUV");

        // Here no suggestion was clicked, so calculate has neither place to route between.
        TariffTest.button(quotes.findViewById(android.R.id.content), quotes.getString(R.string.calculatorText)).performClick();
        // The half-second sleep and an await whose condition is already true give any reply time
        // to arrive before the emptiness is checked.
        Thread.sleep(500);
        meter.await(() -> true);
        assertEquals(0, ((ViewGroup) quotes.findViewById(R.id.quotesviewlistTo)).getChildCount());
        // No route line was drawn on the main screen either.
        assertTrue(meter.main.allgoogcrumbs.isEmpty());
    }

    /**
     * The screen's navigation to the place quoted, with the app picked in its dialog (as that app's
     * view, which the starter starts); the next time the app picked before opens by itself after 2 s.
     */
    private Intent navigate(Activity quotes, int app, Activity starter) {
        // The first tap opens the app chooser.
        TripRecordTest.text(quotes.findViewById(android.R.id.content), quotes.getString(R.string.navigate)).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the app's view starts its intent from starter and closes the chooser.
        choice.findViewById(app).performClick();
        Intent view = shadowOf(starter).getNextStartedActivity();
        assertFalse(choice.isShowing());

        // The second tap shows the dialog again, but after 2 s of main-looper time it closes by
        // itself and starts the same data, because the earlier pick is remembered.
        TripRecordTest.text(quotes.findViewById(android.R.id.content), quotes.getString(R.string.navigate)).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(view.getDataString(), shadowOf(starter).getNextStartedActivity().getDataString());
        return view;
    }

    private QuotesHere openQuotesHere() {
        // The flag must be set before the menu click, since the click decides which quote screen
        // opens.
        FareEngine.whiteLabelling.put("MAPHERE", "Y"); // the build with HERE's maps
        assertTrue(shadowOf(meter.main).clickMenuItem(R.id.menu_quote));
        return Robolectric.buildActivity(QuotesHere.class, shadowOf(meter.main).getNextStartedActivity()).setup().get();
    }

    /** Types the text into the Places field in this view and taps the suggestion shown so. */
    private void pick(View field, String text, String suggestion) throws Exception {
        ((EditText) field.findViewById(com.google.android.libraries.places.R.id.places_autocomplete_search_input)).setText(text);
        // The second child of the fragment's view holds the suggestion rows, each a TextView.
        ViewGroup suggestions = (ViewGroup) ((ViewGroup) field).getChildAt(1);
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            if (((TextView) suggestions.getChildAt(i)).getText().toString().equals(suggestion)) {
                // The first row whose text matches is clicked and the search ends.
                suggestions.getChildAt(i).performClick();
                return;
            }
        }
        // The AssertionError names the missing suggestion, so a failure shows which text was
        // expected.
        throw new AssertionError("not suggested: " + suggestion);
    }

    /** Types the text into the field of QuotesHere; its suggestions, laid out, once the first is this place. */
    private RecyclerView suggest(QuotesHere quotes, int field, String text, String first) throws Exception {
        ((EditText) quotes.findViewById(field)).setText(text);
        // The list fills asynchronously.
        RecyclerView places = quotes.findViewById(R.id.placesRecyclerView);
        // Checking the first main_text in placelist makes sure the list shown belongs to this
        // query and not to the field typed before.
        meter.await(() -> places.getVisibility() == View.VISIBLE && places.getAdapter() != null
                && places.getAdapter().getItemCount() > 0 && first.equals(quotes.placelist.get(0).get("main_text")));
        // The list is measured at exactly 1080 wide and at most 1920 high, then laid out to its
        // measured height, so that its rows exist as children for getChildAt.
        places.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        places.layout(0, 0, 1080, places.getMeasuredHeight());
        return places;
    }

    private static String shown(LinearLayout result, int row) {
        // A row not yet added reads as "", so waits can poll before the rows exist.
        return row < result.getChildCount() ? ((TextView) result.getChildAt(row)).getText().toString() : "";
    }
}
