/*
 * Computes a fare quote for a trip between two places picked in Places autocomplete fields, priced
 * with a tariff chosen from a spinner. Picking a place stores its coordinates. After a half-second
 * pause, a worker thread asks the directions service (through mtc) for a route and parses the
 * reply. On success it runs calcQuote, which prices the route with mtc.staticprice, formats time,
 * distance and fare, and posts UI work that lists the result, places the map markers and draws the
 * route. A spinner change or a speed button re-prices the last route without a new request. The
 * last destination is stored so the navigation dialog can hand it to an external app.
 */
package com.altavo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as the item-selected listener of the tariff spinner, which is registered in
 * setupInitial.
 */
public class Quotes extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    ImageView	backImgView;
    /**
     * Created on first use by leaveBreadcrumb.
     */
    Breadcrumb breadcrumb	= null;


    Spinner spinnerArea		= null;
    /**
     * Tariff used for pricing; it starts as the first entry after sorting in setupInitial and is
     * replaced on each spinner selection.
     */
    tarifdata tarifread		= null;

    /**
     * Kept in the same order as the spinner's adapter list, so a spinner position indexes straight
     * into it.
     */
    ArrayList<tarifdata> spinnerAreaArray	= null;

    int AUTOCOMPLETE_REQUEST_CODE 			= 100;
    AutocompleteSupportFragment 
    	autocompleteFragmentFrom 			= null,
    	autocompleteFragmentTo 				= null;

    /**
     * Each stays -1 until a place is picked in the matching field; a tariff change re-prices only
     * when both are at least 0.
     */
    int		quoteSelected1			= -1;
    int		quoteSelected2			= -1;

    TextView rv				= null;
    /**
     * Latest text typed in each autocomplete field, written by the watchers; an empty value makes
     * selectedAddressContinue_2 drop that end's coordinates.
     */
    String	 fromInput		= "",
             toInput		= "";

    public GoogleApiClient client;

    LatLng			from 				= null;
    LatLng    		to   				= null;

    String	fromdescription 			= "",
            todescription	  			= "";

    /**
     * Built by calcQuote and read back by showCalculationresult when it rebuilds the result list.
     */
    String 	distanceFormatted			= "",
            timeFormatted				= "",
            fareFormatted				= "";

    /**
     * Average route speed per hour in the tariff's unit, taken from distance and seconds; it is
     * 999 when the route has zero seconds.
     */
    int		slowgoogspeed				= 0;
    boolean standstill					= false;
    boolean slowrelevant				= false;
    int		slowswitchspeed				= 0;

    /**
     * Bounds for slowcurrent, the speed the plus and minus buttons change; calcQuote sets them
     * only when speed matters for the tariff.
     */
    int		slowmax						= 0;
    int		slowcurrent					= 0;
    int		slowmin						= 0;

    /**
     * True when the quote comes from a freshly fetched route, false when it re-prices the same
     * route.
     */
    boolean slownew						= false;

    String	kilmil						= "";
    /**
     * Copy of the route length before any mile conversion, so a re-price can start again from the
     * raw value.
     */
    double	metersXML					= 0;

    ProgressDialog plsWait				= null;

    AltaVoActivity mtc			= null;
    double 		delta					= 0.3;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor sharedPrefsEditor;

    /**
     * Preference keys whose stored values are read into the two "previous" strings in onCreate.
     */
    final static  String AUTOPREVFROM				= "AUTOPREVFROM";
    final static  String AUTOPREVTO					= "AUTOPREVTO";

    String				autoCompViewFromPrevious				= "";
    String				autoCompViewToPrevious					= "";

    AlertDialog list_navigation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quotes);

        backImgView = findViewById(R.id.backImgView);
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Quotes.super.onBackPressed();
            }
        });

        MTextView titleTxt = findViewById(R.id.titleTxt);
        titleTxt.setText(getString(R.string.calculatorText));

        // The editor is kept for later writes to the same default preferences.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefsEditor = sharedPrefs.edit();

        autoCompViewFromPrevious = sharedPrefs.getString(AUTOPREVFROM,"");
        autoCompViewToPrevious   = sharedPrefs.getString(AUTOPREVTO,"");

        mtc	= Constants.contextMTC;
        // When Constants.contextMTC is null, the whole process ends here.
        if(mtc == null) {
            System.exit(0);
        }
        // Locked when rotation is not allowed; otherwise the sensor decides, but only while
        // FareEngine.stopped is true.
        if(Constants.allowRotation() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if(FareEngine.stopped) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }//end-if
        
        // Places must be initialized with the key before the autocomplete fragments below are
        // used.
        String apiKey = getResources().getString(R.string.google_api_get_address_from_location_serverApi);
        Places.initialize(getApplicationContext(), apiKey);

        // Create a new Places client instance.
        Places.createClient(this);

        autocompleteFragmentFrom = (AutocompleteSupportFragment)getSupportFragmentManager().findFragmentById(R.id.from);
        autocompleteFragmentFrom.setHint(getString(R.string.fromQuote));
        // Only ID, NAME and LAT_LNG are requested; the selection listener reads only the name and
        // the coordinates.
        autocompleteFragmentFrom.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG));

        View imgAutoFrom = autocompleteFragmentFrom.getView();
        // The fragment's own search field is found by the library's view id, so the watcher sees
        // every typed change, including a cleared field.
        EditText autocompleteEditTextFrom = imgAutoFrom.findViewById(R.id.places_autocomplete_search_input);
        autocompleteEditTextFrom.addTextChangedListener(fromWatcher);

        autocompleteFragmentFrom
                .setOnPlaceSelectedListener(new PlaceSelectionListener() {

                    @Override
                    public void onPlaceSelected(@NonNull Place place) {
                        from					= new LatLng(place.getLatLng().latitude,place.getLatLng().longitude);
                        fromdescription			= place.getName();

                        // Marks the start as chosen, so a later spinner change may re-price.
                        quoteSelected1			= 1;

                        selectedAddressContinue();
                    }

                    @Override
                    public void onError(@NonNull Status status) {
                        Log.i("MTC", "An error occurred: " + status);
                    }
                });

        autocompleteFragmentTo = (AutocompleteSupportFragment)getSupportFragmentManager().findFragmentById(R.id.to);
        autocompleteFragmentTo.setHint(getString(R.string.toQuote));
        autocompleteFragmentTo.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG));

        View imgAutoTo = autocompleteFragmentTo.getView();
        EditText autocompleteEditTextTo = imgAutoTo.findViewById(R.id.places_autocomplete_search_input);
        autocompleteEditTextTo.addTextChangedListener(toWatcher);

        autocompleteFragmentTo
                .setOnPlaceSelectedListener(new PlaceSelectionListener() {

                    @Override
                    public void onPlaceSelected(@NonNull Place place) {
                        // Same steps as for the start field, but filling the destination.
                        to						= new LatLng(place.getLatLng().latitude,place.getLatLng().longitude);
                        todescription			= place.getName();

                        quoteSelected2			= 1;

                        selectedAddressContinue();
                    }

                    @Override
                    public void onError(@NonNull Status status) {
                        Log.i("MTC","An error occurred: " + status);
                    }
                });

        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME);

        // This runs after the rotation check above, so its choice wins: while FareEngine.stopped
        // is true the screen follows the sensor even when Constants.allowRotation() is false.
        if(FareEngine.stopped) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        leaveBreadcrumb("U=Quotes selected");

        // Fills the tariff spinner and sets the default tariff and search bias.
        setupInitial();
    }

    /**
     * Waits 500 ms on a plain thread, then continues on the UI thread. By then fromInput and
     * toInput hold whatever the watchers last saw in the two fields.
     */
    private void selectedAddressContinue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try { Thread.sleep(500); } catch(InterruptedException ie) {}
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedAddressContinue_2();
                    }
                });
                return;
            }
        }).start();
    }
    private void selectedAddressContinue_2() {
        // A field whose text was cleared loses its coordinates, so an old pick is not reused.
        if (fromInput.isEmpty()) {
            from = null;
        }//end-if
        if (toInput.isEmpty()) {
            to = null;
        }//end-if

        // Stops only when neither end is usable (null or with a zero coordinate). With one end
        // known, the other end falls back to the last known good location further down.
        if(	(from == null || from.latitude == 0 || from.longitude == 0) &&
                (to   == null || to.latitude == 0 || to.longitude == 0)	) {
            return;
        }//end-if
        // One progress dialog is created and reused for every quote.
        if(plsWait == null) plsWait = new ProgressDialog(Quotes.this);
        plsWait.setMessage(getString(R.string.pleasewait));

        new Thread(new Runnable() {
            public void run() {
            try {
                // The route request runs on this worker thread, so showing the dialog must be
                // posted to the UI thread.
                Quotes.this.runOnUiThread(new Runnable() {
                       public void run() {
                           try{    plsWait.show();   }
                           catch (Exception e) {}
                       }
                   });

                LatLng fromLatLong;
                // A missing start is replaced by Constants.lastknownlocGood, which also holds for
                // the destination below.
                if(    from == null
                        || from.longitude == 0
                        || from.longitude == 0
                ) {
                    fromLatLong	= new LatLng(Constants.lastknownlocGood.getLatitude(), Constants.lastknownlocGood.getLongitude());
                } else {
                    fromLatLong	= new LatLng( from.latitude, from.longitude);
                }//end-if

                LatLng toLatLong;
                if(    to == null
                        || to.longitude == 0
                        || to.longitude == 0
                ) {
                    toLatLong	= new LatLng(Constants.lastknownlocGood.getLatitude(), Constants.lastknownlocGood.getLongitude());
                } else {
                    toLatLong	= new LatLng( to.latitude, to.longitude);
                }//end-if
                // Origin and destination are sent as "lat,lon" pairs, for example
                // origin=48.1,11.5.
                String urlNoKey = Constants.directionsURL() + "?origin="+fromLatLong.latitude+","+fromLatLong.longitude+"&destination="+toLatLong.latitude+","+toLatLong.longitude;
                String url = urlNoKey+"&key="+
                        getResources().getString(R.string.google_api_get_address_from_location_serverApi);
                // Blocking network call, which is why this whole block runs off the UI thread.
                String s1 = mtc.getDirectionInXML(url);

                boolean success = mtc.addressParser(s1);
                String smsg		= "";
                // ZERO_RESULTS and OVER_QUERY_LIMIT count as failures even when parsing worked;
                // the status text becomes the error shown to the user.
                if(success == true && mtc.statusXML.equals("ZERO_RESULTS")) {
                    smsg 	 = mtc.statusXML;
                    success  = false;
                }//end-if
                if(success == true && mtc.statusXML.equals("OVER_QUERY_LIMIT")) {
                    smsg 	 = mtc.statusXML;
                    success  = false;
                }//end-if

                // The API key is kept out of the breadcrumb
                leaveBreadcrumb("U=QUOTE calc->" + urlNoKey + " Success=->" + success + " " + smsg);

                if( success == true ) {
                    // The destination is stored only after a successful route, for navigationClick
                    // to use later.
                    Constants.storedata("QUOTESTOLAT", ""+toLatLong.latitude);
                    Constants.storedata("QUOTESTOLON", ""+toLatLong.longitude);
                }
                if( success == true ) {
                    // The point list is cleared before decoding, so the drawn line holds only this
                    // route.
                    mtc.ggg.clear();
                    mtc.decodePoly(mtc.points);
                    // Runs on this worker thread; calcQuote posts its own UI work.
                    calcQuote();
                }else {
                    // All three marker texts show the failure message instead of stale results.
                    mtc.dragtext    = getString(R.string.quote_calculation_failed);
                    mtc.dragtextP1  = getString(R.string.quote_calculation_failed);
                    mtc.dragtextP2  = getString(R.string.quote_calculation_failed);
                    String err      = smsg;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                showCalculationresult(false, err);
                            } catch (Exception e) { }
                        }
                    });
                }//end-if
            }catch(Exception e) {
                // Any exception in the request or parse shows the failure banner with no detail.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showCalculationresult(false, null);
                    }
                });
            }
            }
        }).start();
    }
    /**
     * Full calculation for a newly fetched route.
     */
    private void calcQuote() {
        calcQuote(true);
    }
    private void calcQuote(boolean slownew) {

        // Kept so showCalculationresult shows the speed line only after a fresh route.
        this.slownew 	= slownew;

        if (slownew == true) {
            // The raw route length is kept here before any mile conversion; recalculations start
            // again from this unconverted value.
            metersXML = mtc.metersXML;
        } else {
            // A re-price restores the raw metres first. Otherwise the mile factor would be applied
            // again: 16093 m becomes 9999, and a second pass would give 6213.
            mtc.metersXML = (int) metersXML;
        }//end-if
        if (tarifread.area_meas_unit.equals("M")) {
            // For mile tariffs the distance is scaled to thousandths of a mile: 1000 m becomes
            // 621.
            mtc.metersXML = (int) (mtc.metersXML * 0.621371192237334);
        }

        if (slownew == false && slowcurrent != 0) {
            // Travel time is recomputed from the chosen speed per hour over the distance in the
            // tariff's unit: 10000 m at 36 km/h (10 m/s) gives 1000 s.
            int secstmp = (int) (mtc.metersXML / (slowcurrent / 3.6));
            mtc.secondsXML = secstmp;
        }//end-if

        // Set before staticprice, which runs right after.
        mtc.tarifreadstatic = tarifread;

        if (slownew == true) {

            standstill = false;

            boolean _slowrelevant = false;
            // Speed matters when the tariff has a time unit or a slow surcharge, and only if
            // Constants.isSlowRelevantAllowed() also agrees.
            if (tarifread.area_unit_time1 != 0 || tarifread.area_slow_surch != 0) {
                _slowrelevant = true;
            }//end-if
            slowrelevant = _slowrelevant;
            if (slowrelevant == true && Constants.isSlowRelevantAllowed() == true) {
                slowrelevant = true;
            } else {
                slowrelevant = false;
            }

            if( !slowrelevant ) {
                // 10000 m over 1000 s gives 10 × 3.6 = 36 per hour.
                slowgoogspeed = (mtc.secondsXML != 0) ? (int) (mtc.metersXML / (mtc.secondsXML ) * 3.6) : 999;
            }

            if (slowrelevant == true) {
                slowgoogspeed = (mtc.secondsXML != 0) ? (int) (mtc.metersXML / (mtc.secondsXML ) * 3.6) : 999;
                if (tarifread.area_unit_time1 != 0) {
                    // Switch speed from the tariff's distance unit per time unit: 200 per 60 s
                    // gives 200 × 3600 / 60 = 12000. A zero result falls back to the route speed.
                    slowswitchspeed = (int) (tarifread.area_unit_dist1 * 3600.0 / tarifread.area_unit_time1);
                    if (slowswitchspeed == 0) {
                        slowswitchspeed = slowgoogspeed;
                    }
                } else {
                    slowswitchspeed = tarifread.area_slow_speed;
                    // A slow speed of 1 marks standstill, and the route speed is then used as the
                    // switch speed.
                    if (slowswitchspeed == 1) standstill = true;
                    if (standstill) {
                        slowswitchspeed = slowgoogspeed;
                    }
                }
                // Kilometre tariffs allow 6 to 160 per hour and mile tariffs 4 to 100; slowmin is
                // clamped so it never exceeds slowmax.
                slowmax = 100;
                if (tarifread.area_meas_unit.equals("K")) {
                    slowmax = 160;
                }
                // The adjustable speed starts at the route's own average, so it can begin outside
                // the min..max range.
                slowcurrent = slowgoogspeed;
                slowmin = (tarifread.area_meas_unit.equals("K")) ? 6 : 4;
                if (slowmin > slowmax) slowmin = slowmax;
            }

        }//end-if


        // slowcurrent is set only when speed matters; otherwise it keeps its last value, which is
        // 0 at start.
        double result = mtc.staticprice(mtc.metersXML, mtc.secondsXML, slowcurrent);
        String resultDefaultFormatted = Constants.ccyFormatter.format(result);
        // The unmasked fare is stored before any masking below.
        Constants.storedata("QUOTESLASTCALCULATION",resultDefaultFormatted);

        String timeString		= "";
        // convertTime receives milliseconds, hence the factor of 1000.
        timeString				= getString(R.string.time_) + " " + Constants.convertTime(mtc.secondsXML * 1000);
        mtc.dragtext			= timeString;
        timeFormatted			= timeString;

        float dismeters 		= mtc.metersXML / 1000.0F;
        DecimalFormat dist 		= new DecimalFormat();
        dist.setDecimalSeparatorAlwaysShown(true);
        dist.setMaximumFractionDigits(1);
        dist.setMinimumFractionDigits(1);
        // One decimal place is always shown, so 12345 units print as 12.3 in the locale's format.
        dist.setMaximumIntegerDigits(3);
        String distString 		= dist.format(dismeters);
        kilmil 					= (tarifread.area_meas_unit.equals("K")) ? getString(R.string.km) : getString(R.string.ml);

        if(mtc.hasCredit == false) {
            // Without credit, only the remainder modulo digits is shown, behind "***". With digits
            // 10 and a result of 37.5, the shown part comes from 7.5.
            String rounded 			= Constants.ccyFormatter.format(result % tarifread.digits);
            if(tarifread.digits == 1 ) {
                // For digits 1 the first character is dropped, so a formatted "0.50" becomes
                // ".50".
                rounded 			= rounded.substring(1);
            }//end-if
            rounded					= "***" + rounded;
            resultDefaultFormatted 	= rounded;
        }

        resultDefaultFormatted = resultDefaultFormatted + " " + tarifread.area_ccy;

        String distanceTxt        = getString(R.string._dist_) + distString + " " + kilmil;
        // dragtext grows as time, then distance, then fare. dragtextP1 holds time plus distance,
        // and dragtextP2 holds the fare alone.
        mtc.dragtext			 += distanceTxt;
        mtc.dragtextP1			  =	mtc.dragtext;
        mtc.dragtextP2			  = resultDefaultFormatted;
        mtc.dragtext			 += " " + getString(R.string.fare)	+ ": " + resultDefaultFormatted;

        distanceFormatted		  = distanceTxt;
        fareFormatted			  = resultDefaultFormatted;

        // calcQuote can run on the worker thread, so every view and map change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {

                showCalculationresult(true, null);

                try {
                    // When an end came from the last known location, from or to is null; the
                    // exception ends the marker updates silently and the route is still drawn.
                    mtc.dragMeFrom.setPosition(new LatLng(from.latitude, from.longitude));
                    mtc.dragMeFrom.setVisible(true);
                    mtc.dragMeFrom.setSnippet(fromdescription);
                    mtc.dragMeFrom.setTitle(tarifread.area_desc + ":" + tarifread.area_tarifuserdesc);

                    mtc.dragMeHere.setSnippet(todescription);
                    mtc.dragMeHere.setTitle(mtc.dragtext);
                    mtc.dragMeHere.setPosition(new LatLng(to.latitude, to.longitude));
                    mtc.dragMeHere.setVisible(true);
                    mtc.dragMeHere.showInfoWindow();
                } catch (Exception e) { }
            }
        });

        // Draw the map with the green line
        runOnUiThread(new Runnable() {
            public void run() {
                // Cleanup of the map
                for (Polyline line : mtc.allgoogcrumbs) {
                    line.remove();
                }//end-for
                mtc.allgoogcrumbs.clear();

                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.width(10);
                lineOptions.color(ResourcesCompat.getColor(getResources(), R.color.darkgreen, null));
                mtc.doScrCrumbs++;
                Polyline serverdata = null;
                // Points from index 1 onward go into the line; the entry at index 0 is not added.
                for (int i = 1; i < mtc.ggg.size();i++) {
                    lineOptions.add(mtc.ggg.get(i));
                }//end-for
                serverdata = mtc.map.addPolyline(lineOptions);
                mtc.allgoogcrumbs.add(serverdata);
                // Called after the new polyline is on the map.
                mtc.backseatQuote();
            }
        });

    }//end-calcquote
    /**
     * Rebuilds the result list from scratch on each call and must run on the UI thread. It reads
     * the strings and speed fields that calcQuote set.
     */
    private void showCalculationresult(boolean success, String errmsg) {

        // The dialog may not exist or may not be showing; either case is ignored.
        try { plsWait.dismiss(); }
        catch (Exception e) { }

        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        LinearLayout ll = findViewById(R.id.quotesviewlistTo);
        ll.removeAllViews();

        // On failure only a red banner with the optional message is shown, for example "...:
        // ZERO_RESULTS".
        if(success == false) {
            String err	= ( errmsg == null ) 	? "" : errmsg;
            TextView tv = new TextView(Quotes.this);

            String quotesFailed = getString(R.string.quote_calculation_failed) + ": " + err;
            tv.setText(quotesFailed);
            tv.setBackgroundColor(Color.RED);
            tv.setPadding(10, 10, 10, 10);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20);
            ll.addView(tv);
            return;
        }//end-if

        TextView tvm = new TextView(Quotes.this);
        tvm.setText(distanceFormatted);	// distance
        tvm.setPadding(10, 10, 10, 10);
        tvm.setGravity(Gravity.CENTER);
        tvm.setTextColor(Color.BLACK);
        tvm.setTextSize(20);
        ll.addView(tvm);

        TextView tvt = new TextView(Quotes.this);
        tvt.setText(timeFormatted);		// time
        tvt.setPadding(10, 10, 10, 10);
        tvt.setGravity(Gravity.CENTER);
        tvt.setTextColor(Color.BLACK);
        tvt.setTextSize(20);
        ll.addView(tvt);

        TextView tv = new TextView(Quotes.this);
        tv.setText(fareFormatted);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(40);
        ll.addView(tv);

        // The assumed-speed line appears only after a fresh route, not after a plus or minus
        // re-price.
        if( slownew ) {
            String spde = getString(R.string.quotespeedpremise) + ": " + slowgoogspeed + " "
                    + kilmil + " / h";
            TextView tvg = new TextView(Quotes.this);
            tvg.setText(spde);
            tvg.setPadding(10, 10, 10, 10);
            tvg.setGravity(Gravity.CENTER);
            tvg.setTextColor(Color.BLACK);
            tvg.setTextSize(20);
            ll.addView(tvg);
        }//end-if

        if(slowrelevant == true) {
            LinearLayout.LayoutParams tableRowParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout btable = new LinearLayout(Quotes.this);
            btable.setOrientation(LinearLayout.HORIZONTAL);
            btable.setLayoutParams(tableRowParams);
            ll.addView(btable);

            // Plus shows while slowcurrent is below slowmax, and minus while it is above slowmin.
            // At 6 on a kilometre tariff, minus shows no image and no click handler.
            boolean more	= (slowmax > slowcurrent);
            boolean less	= (slowcurrent <= slowmin) ? false : true;

            final ImageView imgLess	= new ImageView(Quotes.this);
            if(less == true) {
                imgLess.setImageResource(R.drawable.minus2);
                imgLess.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each tap moves the speed by one; calcQuote(false) then restores the raw
                        // metres, recomputes the seconds from the new speed, and rebuilds this
                        // list.
                        slowcurrent--;
                        calcQuote(false);
                    }
                });
            } else {
                imgLess.setImageBitmap(null);
            }//end-if
            // TableRow.LayoutParams extends LinearLayout.LayoutParams, so the 20/60/20 weights
            // share the row width inside this horizontal LinearLayout.
            TableRow.LayoutParams imgParams =
                    new TableRow.LayoutParams(0,
                            TableRow.LayoutParams.WRAP_CONTENT, 20f);
            imgLess.setLayoutParams(imgParams);
            final ImageView imgMore	= new ImageView(Quotes.this);
            if(more == true) {
                imgMore.setImageResource(R.drawable.plus2);
                imgMore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        slowcurrent++;
                        calcQuote(false);
                    }
                });
            } else {
                imgMore.setImageBitmap(null);
            }//end-if
            imgMore.setLayoutParams(imgParams);

            TextView tvrs = new TextView(Quotes.this);
            String chgSpee= getString(R.string.quotechangespeed) + " (" + slowcurrent + ")";
            tvrs.setText(chgSpee);
            tvrs.setGravity(Gravity.CENTER);
            tvrs.setTextColor(Color.BLACK);
            TableRow.LayoutParams tvParams =
                    new TableRow.LayoutParams(0,
                            TableRow.LayoutParams.WRAP_CONTENT, 60f);
            tvrs.setLayoutParams(tvParams);

            btable.addView(imgLess);
            btable.addView(tvrs);
            btable.addView(imgMore);
        }//end-if

        TextView tvmap = new TextView(Quotes.this);
        String mapdrawn = getString(R.string.quotemapdrawn);
        tvmap.setText(mapdrawn);
        tvmap.setPadding(10, 20, 10, 10);
        tvmap.setGravity(Gravity.CENTER);
        tvmap.setTextColor(Color.BLACK);
        tvmap.setTextSize(20);
        ll.addView(tvmap);

    }
    /**
     * Builds the tariff list for the spinner, picks the first entry as the default, and biases the
     * place searches toward it.
     */
    private void setupInitial() {

        FontFitTextView quoteTop = findViewById(R.id.quoteTop);
        quoteTop.setTextColor(Color.BLACK);
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                     WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        quoteTop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });
        if(spinnerArea == null) {
            spinnerArea		= findViewById(R.id.spinnerArea);
            spinnerArea.setOnItemSelectedListener(this);
        }
        spinnerAreaArray	= new ArrayList<tarifdata>();
        String already		= "";
        // Tariffs from FareEngine.tarifsfound get priority 100, and their "ref:seq" keys are
        // gathered into one string for the duplicate check below.
        for(int i = 0; i < FareEngine.tarifsfound.size(); i++) {
            tarifdata md	= FareEngine.tarifsfound.get(i);
            md.sort4quote	= 100;
            spinnerAreaArray.add(md);
            already 		+= " " + md.area_ref + ":" + md.area_seq;
        }

        // Only when no user is logged in, cached tariffs are added with priority 1, skipping keys
        // already present.
        if( Constants.isUserLoggedIn() == false ) {
            for(int i = 0; i < FareEngine.tarifsfoundCACHE.size(); i++) {
                tarifdata md	= FareEngine.tarifsfoundCACHE.get(i);
                String serach	= md.area_ref + ":" + md.area_seq;
                if( already.contains(serach) ) {
                    continue;
                }
                md.sort4quote	= 1;
                spinnerAreaArray.add(md);
            }
        }

        // Higher sort4quote comes first; equal priorities are ordered by area_desc, ignoring case.
        Collections.sort(spinnerAreaArray, (s1, s2) -> {
            if( s1.sort4quote == s2.sort4quote ) {
                return s1.area_desc.compareToIgnoreCase(s2.area_desc);
            }
            // Sort those that have relevance 100 on top
            return s1.sort4quote > s2.sort4quote ? -1 : 1;
        });

        List<String>		areaList = new ArrayList<String>();
        for(int i = 0; i < spinnerAreaArray.size(); i++) {
            tarifdata td = spinnerAreaArray.get(i);
            areaList.add(td.area_desc + ":" + td.area_tarifuserdesc);
            // The first sorted entry becomes the pricing tariff when none is set yet.
            if(tarifread == null) {
                tarifread = td;
            	setTariffUI(tarifread);
            }//end-if
        }//end-for
        setStartSearchingPoint();

        // The labels follow spinnerAreaArray order, which onItemSelected relies on.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, areaList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(dataAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Plain holder for a place id, description, street address and coordinates, which start at 0;
     * toString gives the description, so adapters show that text.
     */
    public class PlaceAutocomplete {
    	public CharSequence placeId;
        public CharSequence description;
        public CharSequence streetAddress;
        public double latitude;
        public double longitude;
        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId 		= placeId;
            this.description 	= description;
            this.latitude		= 0;
            this.longitude		= 0;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        leaveBreadcrumb("I=backgroundQuotes");
    }

    /**
     * Swaps the tariff, re-prices the existing route only when both places were picked, and moves
     * the search bias to the new tariff.
     */
    public void onItemSelected(AdapterView<?> parent,View view,int position,long id){
        tarifread = spinnerAreaArray.get(position);
        setTariffUI(tarifread);
        if( quoteSelected1 >= 0 && quoteSelected2 >= 0 ) {
            calcQuote(false);
        }//end-if(
        setStartSearchingPoint();

    }
    private void setStartSearchingPoint() {
        if(tarifread == null) return;
        // Both corners are the tariff's centre point, so the bounds form a single-point rectangle
        // that biases results toward that centre.
        RectangularBounds bounds = RectangularBounds.newInstance(
                new LatLng(tarifread.area_centerpoint1, tarifread.area_centerpoint2),
                new LatLng(tarifread.area_centerpoint1, tarifread.area_centerpoint2));
        autocompleteFragmentFrom.setLocationBias(bounds);
        autocompleteFragmentTo.setLocationBias(bounds);
    }
    public void onNothingSelected(AdapterView<?> parent) { }
    private void setTariffUI(tarifdata tariff) {
    }
    /**
     * Only afterTextChanged does work, storing the full current text for
     * selectedAddressContinue_2.
     */
    final private TextWatcher fromWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            fromInput = s.toString();
        }
    };
    final private TextWatcher toWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            toInput = s.toString();

        }
    };
    /**
     * Shows a chooser between two navigation apps for the given coordinates. Each radio button
     * forwards to its text view's click, which saves the choice under NAVIGATIONOPTION, opens the
     * app and closes the dialog.
     */
    public void openNavigationDialog(final String passenger_lat,final String passenger_lon)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Quotes.this);
        LayoutInflater mInflater = (LayoutInflater) Constants.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = mInflater.inflate(R.layout.dialog_selectnavigation_view, null);

        MTextView NavigationTitleTxt 	= (MTextView) dialogView.findViewById(R.id.NavigationTitleTxt);
        MTextView wazemapTxtView 		= (MTextView) dialogView.findViewById(R.id.wazemapTxtView);
        MTextView googlemmapTxtView		= (MTextView) dialogView.findViewById(R.id.googlemmapTxtView);
        final RadioButton radiogmap 	= (RadioButton) dialogView.findViewById(R.id.radiogmap);
        final RadioButton radiowazemap 	= (RadioButton) dialogView.findViewById(R.id.radiowazemap);

        radiogmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiogmap.setChecked(true);
                radiowazemap.setChecked(false);
                googlemmapTxtView.performClick();
            }
        });
        radiowazemap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiogmap.setChecked(false);
                radiowazemap.setChecked(true);
                wazemapTxtView.performClick();
            }
        });

        builder.setView(dialogView);
        NavigationTitleTxt.setText(Constants.retrieveLangLBl("Choose Option","LBL_CHOOSE_OPTION"));
        googlemmapTxtView.setText(Constants.retrieveLangLBl("Google map navigation","LBL_NAVIGATION_GOOGLE_MAP"));
        wazemapTxtView.setText(Constants.retrieveLangLBl("Waze navigation","LBL_NAVIGATION_WAZE"));
        googlemmapTxtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Constants.storedata("NAVIGATIONOPTION","GOOGLE");
                    // Opened through StartActProcess with an explicit package and activity; any
                    // exception shows the install hint instead.
                    String navigationURI		= "http://maps.google.com/maps?daddr=" + passenger_lat + "," + passenger_lon;
                    StartActProcess activityProcess = new StartActProcess(Constants.contextMTC);
                    activityProcess.openURL(navigationURI, "com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    list_navigation.dismiss();

                } catch (Exception e) {
                    Constants.showMessage(wazemapTxtView,Constants.retrieveLangLBl("Please install Google Maps in your device.","LBL_INSTALL_GOOGLE_MAPS"));
                }
            }
        });
        wazemapTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Constants.storedata("NAVIGATIONOPTION","WAZE");
                    String navigationURI = "waze://?ll=" + passenger_lat + "," + passenger_lon + "&navigate=yes";
                    // When no app handles the waze scheme, startActivity throws
                    // ActivityNotFoundException, and the catch shows the install hint.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(navigationURI));
                    startActivity(intent);
                    list_navigation.dismiss();

                } catch (Exception e) {
                    Constants.showMessage(wazemapTxtView, Constants.retrieveLangLBl("Please install Waze navigation app in your device.", "LBL_INSTALL_WAZE"));
                    return;
                }
            }
        });

        list_navigation = builder.create();
        if(Constants.isRTLmode()) {
            Constants.forceRTLIfSupported(list_navigation);
        }
        list_navigation.show();
        list_navigation.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Constants.hideKeyboard(Constants.context);
            }
        });

        // With a saved choice, the matching option is clicked automatically after 2000 ms, unless
        // the dialog is no longer showing by then.
        final String dft		= Constants.retrieveValue("NAVIGATIONOPTION");
        if( dft.equals("") == false ) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(( list_navigation != null && list_navigation.isShowing() ) == false) {
                        return;
                    }
                    if ( dft.equals("GOOGLE")) {
                        googlemmapTxtView.performClick();
                    }
                    if( dft.equals("WAZE") ) {
                        wazemapTxtView.performClick();
                    }
                }
            }, 2000);
        }
    }
    /**
     * The Breadcrumb instance is made once; the message itself goes through the static method.
     */
    private void leaveBreadcrumb(String s) {
        if ( breadcrumb == null ) {	breadcrumb = new Breadcrumb(null, null); }
        Breadcrumb.leaveBreadcrumb(s);
    }
    /**
     * Its public (View) signature fits a layout onClick handler; it passes the destination stored
     * by the last successful quote.
     */
    public void navigationClick(final View view) {
        openNavigationDialog(Constants.retrieveValue("QUOTESTOLAT"), Constants.retrieveValue("QUOTESTOLON"));
    }
}
