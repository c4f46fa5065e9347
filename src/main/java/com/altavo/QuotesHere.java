/*
 * Runs a fare quote screen. The user picks a tariff area from a spinner, types a start and a
 * destination, and chooses from place suggestions returned by the HERE search engine. Each text
 * field waits one second after typing stops before it searches. The field named by the shared
 * fromorto value receives the chosen coordinates. quoteFromXML then gets a route on a worker
 * thread, either from the HERE routing engine or from a directions request parsed by the main
 * activity. It writes distance, duration and polyline into the main activity held in
 * Constants.contextMTC. calcQuote prices that route, and showCalculationresult builds the result
 * panel, which lets the user adjust the assumed speed and reprice.
 */
package com.altavo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.LanguageCode;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.routing.CalculateRouteCallback;
import com.here.sdk.routing.CarOptions;
import com.here.sdk.routing.Route;
import com.here.sdk.routing.RoutingEngine;
import com.here.sdk.routing.RoutingError;
import com.here.sdk.routing.Waypoint;
import com.here.sdk.search.Address;
import com.here.sdk.search.Place;
import com.here.sdk.search.SearchEngine;
import com.here.sdk.search.SearchError;
import com.here.sdk.search.SearchOptions;
import com.here.sdk.search.SuggestCallback;
import com.here.sdk.search.Suggestion;
import com.here.sdk.search.TextQuery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Screen activity; it is the click listener passed to PlacesAdapter, so tapping a suggestion
 * reaches itemRecentLocClick, and it is the spinner's selection listener, so a tariff change
 * reaches onItemSelected.
 */
public class QuotesHere extends AppCompatActivity implements PlacesAdapter.setRecentLocClickList, AdapterView.OnItemSelectedListener {

    /**
     * Shared-preference keys; onCreate reads the last stored texts for both fields under these
     * keys into autoCompViewFromPrevious and autoCompViewToPrevious.
     */
    static final String AUTOPREVFROM = "AUTOPREVFROM";
    static final String AUTOPREVTO = "AUTOPREVTO";
    ImageView backImgView;
    /**
     * Which field the current suggestion search belongs to: 1 for the start field, 2 for the
     * destination field, 0 before any typing. Both the suggestion callback and
     * getSelectAddresLatLong read it, so the field typed in last decides where a picked place
     * goes.
     */
    int fromorto = 0;
    /**
     * One-shot flag shared by both text watchers: code sets it just before a programmatic setText,
     * and the next afterTextChanged clears it and returns without searching or updating fromInput
     * or toInput.
     */
    boolean watcherDisabled = false;
    EditText searchTxtFrom,searchTxtTo;
    PlacesAdapter placesAdapter;
    SharedPreferences.Editor sharedPrefsEditor;
    /**
     * Centre point for suggestion searches, built on the first search and reset to null on every
     * tariff change so that the next search recomputes it for the new tariff.
     */
    GeoCoordinates fromCoordinates = null;
    SearchOptions searchOptionsFrom = null;
    FontFitTextView noPlacedata;
    /**
     * Debounce delay in milliseconds before a typed query is sent to the search engine.
     */
    int searchTXT_SleepTime = 1000;
    Breadcrumb breadcrumb = null;
    ArrayList<HashMap<String, String>> placelist;
    RecyclerView placesRecyclerView;
    LinearLayout placesarea;
    android.app.AlertDialog list_navigation;
    Spinner spinnerArea = null;
    /**
     * Tariff that prices the quote and centres searches; setupInitial sets it to the first sorted
     * entry, and the spinner replaces it on each selection.
     */
    tarifdata tarifread = null;
    /**
     * Tariffs in the same order as the spinner's label list, so a spinner position indexes
     * straight into this list.
     */
    ArrayList<tarifdata> spinnerAreaArray = null;
    public GoogleApiClient client;

    int AUTOCOMPLETE_REQUEST_CODE = 100;

    /**
     * Set to 1 once a start place has been picked; together with quoteSelected2 it lets a tariff
     * change re-run the quote automatically.
     */
    int quoteSelected1 = -1;
    int quoteSelected2 = -1;

    TextView rv = null;

    /**
     * Main activity taken from Constants.contextMTC; it holds the route results, the map, the
     * markers and the pricing method this screen relies on.
     */
    AltaVoActivity mtc;
    /**
     * Latest user-typed text of each field; an empty value makes quoteFromXML discard the matching
     * coordinate.
     */
    String fromInput = "";
    String toInput = "";
    String autoCompViewFromPrevious = "", autoCompViewToPrevious = "";
    LatLng from = null;
    LatLng to = null;
    String fromdescription = "";
    String todescription = "";
    /**
     * Result texts built by calcQuote and placed into views by showCalculationresult.
     */
    String distanceFormatted = "";
    String timeFormatted = "";
    String fareFormatted = "";
    /**
     * Average route speed as a whole number, in km/h for kilometre tariffs and mph for mile
     * tariffs, computed from the route's distance and duration.
     */
    int slowgoogspeed = 0;
    /**
     * True when the tariff's slow-speed setting equals 1, in which case the switch speed is taken
     * from the route speed.
     */
    boolean standstill = false;
    /**
     * Whether the speed adjustment row is offered; it requires a time unit or a slow surcharge on
     * the tariff and permission from Constants.
     */
    boolean slowrelevant = false;
    /**
     * Speed from which the tariff's time charging applies, taken from the tariff's distance/time
     * unit or its slow-speed setting.
     */
    int slowswitchspeed = 0;
    /**
     * slowmax and slowmin bound the plus and minus buttons, and slowcurrent is the speed passed to
     * the pricing call.
     */
    int slowmax = 0;
    int slowcurrent = 0;
    int slowmin = 0;
    /**
     * True when the last pricing came from a fresh route, false when it came from a speed button;
     * only a fresh route shows the route speed line.
     */
    boolean slownew = false;
    String kilmil = "";
    /**
     * Route length in metres saved before mtc.metersXML is converted to miles, so that speed-based
     * repricing always starts from metres.
     */
    double metersXML = 0;
    ProgressDialog plsWait = null;
    double delta = 0.30;

    /**
     * Inflates the layout and wires both search fields, their clear buttons and the cancel and
     * back controls. It exits the process when no main activity is registered and sets the screen
     * orientation. setupInitial runs last so that the tariff spinner is filled only after every
     * view it and the search code touch has been looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quoteshere);

        backImgView = (ImageView) findViewById(R.id.backImgView);
        backImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow uses the superclass back handling directly.
                QuotesHere.super.onBackPressed();
            }
        });

        TextView clickTxt = (TextView) findViewById(R.id.cancelTxt);
        clickTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView clickTxtTo = (TextView) findViewById(R.id.cancelTxtTo);
        clickTxtTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears the start field without searching: watcherDisabled makes the watcher skip the
        // resulting text change, so fromInput is cleared here by hand. The places area comes back
        // unless the intent extra isPlaceAreaShow is false; the extra defaults to true.
        findViewById(R.id.imageCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placesRecyclerView.setVisibility(View.GONE);
                if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                    placesarea.setVisibility(View.VISIBLE);
                }
                watcherDisabled = true;
                searchTxtFrom.setText("");
                fromInput = "";
                noPlacedata.setVisibility(View.GONE);
            }
        });

        // Same clearing as for the start field, applied to the destination field and toInput.
        findViewById(R.id.imageCancelTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placesRecyclerView.setVisibility(View.GONE);
                if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                    placesarea.setVisibility(View.VISIBLE);
                }
                watcherDisabled = true;
                searchTxtTo.setText("");
                toInput = "";
                noPlacedata.setVisibility(View.GONE);
            }
        });

        MTextView titleTxt = (MTextView) findViewById(R.id.titleTxt);
        titleTxt.setText(getString(R.string.calculatorText));

        // The editor is kept for later writes; the two stored texts from earlier sessions are read
        // once here.
        sharedPrefsEditor = Constants.sharedPrefs.edit();
        autoCompViewFromPrevious = Constants.sharedPrefs.getString(AUTOPREVFROM, "");
        autoCompViewToPrevious = Constants.sharedPrefs.getString(AUTOPREVTO, "");

        // Code later in this class dereferences mtc without checks, so the process is ended when
        // no main activity is registered.
        mtc = Constants.contextMTC;
        if (mtc == null) {
            System.exit(0);
        }
        // Rotation follows the sensor only when Constants allows rotation and the fare engine is
        // stopped; otherwise it is locked.
        if (!Constants.allowRotation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else if (com.altavo.FareEngine.stopped) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        placesRecyclerView = (RecyclerView) findViewById(R.id.placesRecyclerView);
        // The list is backed by placelist, which the suggestion callback refills in place on every
        // search.
        placesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        placesRecyclerView.setLayoutManager(llm);
        placesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        placelist = new ArrayList<HashMap<String, String>>();
        noPlacedata = (FontFitTextView) findViewById(R.id.noPlacedata);
        placesarea = (LinearLayout) findViewById(R.id.placesarea);

        searchTxtFrom = (EditText) findViewById(R.id.searchTxtFrom);
        // Focus alone drives the keyboard: gaining focus shows it for this field and losing focus
        // hides it.
        searchTxtFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideSoftKeyboard(searchTxtFrom);
                } else {
                    showSoftKeyboard(searchTxtFrom);
                }
            }
        });
        searchTxtFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A programmatic setText, such as filling the picked address or clearing the
                // field, lands here with the flag set and is skipped once.
                if (watcherDisabled) {
                    watcherDisabled = false;
                    return;
                }
                fromInput = s.toString();
                // Searches start at two characters; shorter text restores the places area and
                // hides the result list and the no-data message.
                if (s.length() >= 2) {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                    placesarea.setVisibility(View.GONE);
                    /* Allow calling the autocomplete service */
                    final String txt = s.toString();
                    // Marks the start field as the target before the delay, so a result arriving
                    // later fills this field even if focus has moved.
                    fromorto = 1;
                    // Debounce: the thread sleeps searchTXT_SleepTime, then searches only if the
                    // field still holds the text captured here. For example, typing "Lo" and then
                    // "Lon" within a second drops the first thread, because "Lon" does not equal
                    // "Lo", and only the second one searches.
                    Thread myThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(searchTXT_SleepTime);
                            } catch (Exception e) {
                            }
                            if (searchTxtFrom.getText().toString().equals(txt)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The search is started on the UI thread and reads the
                                        // field's text again at that moment.
                                        getGooglePlaces(searchTxtFrom.getText().toString());
                                    }
                                });
                            }
                        }
                    });
                    myThread.start();
                } else {
                    if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                        placesarea.setVisibility(View.VISIBLE);
                    }
                    placesRecyclerView.setVisibility(View.GONE);
                    noPlacedata.setVisibility(View.GONE);
                }
            }
        });

        searchTxtTo = (EditText) findViewById(R.id.searchTxtTo);
        searchTxtTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideSoftKeyboard(searchTxtTo);
                } else {
                    showSoftKeyboard(searchTxtTo);
                }
            }
        });
        // Mirror of the start field watcher for the destination field, using fromorto value 2 and
        // toInput.
        searchTxtTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (watcherDisabled) {
                    watcherDisabled = false;
                    return;
                }
                toInput = s.toString();
                if (s.length() >= 2) {
                    placesRecyclerView.setVisibility(View.VISIBLE);
                    placesarea.setVisibility(View.GONE);
                    /* Allow calling the autocomplete service */
                    final String txt = s.toString();
                    fromorto = 2;
                    Thread myThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(searchTXT_SleepTime);
                            } catch (Exception e) {
                            }
                            // Only the latest unchanged destination text is searched, with the
                            // same one-second debounce as the start field.
                            if (searchTxtTo.getText().toString().equals(txt)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getGooglePlaces(searchTxtTo.getText().toString());
                                    }
                                });
                            }
                        }
                    });
                    myThread.start();
                } else {
                    if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                        placesarea.setVisibility(View.VISIBLE);
                    }
                    placesRecyclerView.setVisibility(View.GONE);
                    noPlacedata.setVisibility(View.GONE);
                }
            }
        });

        // Sets the orientation again from FareEngine.stopped alone; as the last such call in
        // onCreate, it is the request in effect afterwards.
        if (com.altavo.FareEngine.stopped) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        Breadcrumb.leaveBreadcrumb("U=Quotes selected");
        // Fills the tariff spinner and selects the initial tariff.
        setupInitial();
    }

    /**
     * Runs after a place is picked and hides the keyboard for both fields.
     */
    private void selectedAddressContinue() {
        hideSoftKeyboard(searchTxtTo);
        hideSoftKeyboard(searchTxtFrom);
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        myThread.start();
    }

    /**
     * Takes a View so that it can serve as a layout click handler; onItemSelected also calls it
     * with null. It returns early only when both ends are unset or have a zero coordinate. When
     * just one end is set, the other falls back to the last known good location. For example, a
     * picked start with a cleared destination gives a route from that start to the current
     * position.
     */
    public void quoteFromXML(final android.view.View view) {
        // calls the mtc methods to draw the route and calculate the quote
        if (fromInput.isEmpty()) {
            from = null;
        }
        if (toInput.isEmpty()) {
            to = null;
        }
        if (from==null || from.latitude==0 || from.longitude==0) {
            if (to==null || to.latitude==0 || to.longitude==0) {
                return;
            }
        }
        // The progress dialog is created once and reused for later quotes.
        if (plsWait == null) {
            plsWait = new ProgressDialog(QuotesHere.this);
        }
        plsWait.setMessage(getString(R.string.pleasewait));
        // The whole calculation runs on a worker thread, and every view change inside it is posted
        // back with runOnUiThread.
        Thread quoteThread = new Thread(new Runnable() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                plsWait.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    LatLng tempFrom = null;
                    // A start that is unset or has a zero coordinate is replaced by the last known
                    // good location.
                    if (from==null || from.longitude==0 || from.longitude==0) {
                        tempFrom = new LatLng(Constants.lastknownlocGood.getLatitude(),
                                Constants.lastknownlocGood.getLongitude());
                    } else {
                        tempFrom = new LatLng(from.latitude,from.longitude);
                    }
                    LatLng tempTo = null;
                    if (to==null || to.longitude==0 || to.longitude==0) {
                        tempTo = new LatLng(Constants.lastknownlocGood.getLatitude(),
                                Constants.lastknownlocGood.getLongitude());
                    } else {
                        tempTo = new LatLng(to.latitude,to.longitude);
                    }

                    boolean statusOK = false;
                    String obsToStatus = "";

                    // Constants.mapHere selects the routing source: the HERE routing engine, or a
                    // directions request handled by the main activity.
                    if (Constants.mapHere()) {
                        try {
                            // The routing engine is shared through Constants and created on first
                            // use.
                            if (Constants.routingEngine == null) {
                                Constants.routingEngine = new RoutingEngine();
                            }
                        } catch (InstantiationErrorException e) {
                            // handle instantiation error
                            mtc.dragtext = getString(R.string.quote_calculation_failed);
                            mtc.dragtextP1 = getString(R.string.quote_calculation_failed);
                            mtc.dragtextP2 = getString(R.string.quote_calculation_failed);
                            String err = e.getLocalizedMessage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showCalculationresult(false, err);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }
                        // Final copy of the destination, so the asynchronous callback can store it
                        // after the route arrives.
                        final LatLng tempToFINAL = new LatLng(tempTo.latitude, tempTo.longitude);
                        GeoCoordinates geoCoordsStart = new GeoCoordinates(tempFrom.latitude,tempFrom.longitude);
                        GeoCoordinates geoCoordsDestination = new GeoCoordinates(tempTo.latitude,tempTo.longitude);
                        // Calculating a route requires to have at least a start and destination waypoint.
                        Waypoint startWaypoint = new Waypoint(geoCoordsStart);
                        Waypoint destinationWaypoint = new Waypoint(geoCoordsDestination);

                        ArrayList<Waypoint> waypoints =
                                new ArrayList<>(Arrays.asList(startWaypoint, destinationWaypoint));
                        // Asynchronous: the result arrives in the callback, so this thread
                        // finishes before the quote is shown.
                        Constants.routingEngine.calculateRoute(
                                waypoints,
                                new CarOptions(),
                                new CalculateRouteCallback() {
                                    @Override
                                    public void onRouteCalculated(RoutingError routingError, List<Route> routes) {
                                        // A routing error sets the failure text on all three
                                        // main-activity labels and shows the error's name in the
                                        // result panel.
                                        if (routingError != null) {
                                            // handle error
                                            mtc.dragtext = getString(R.string.quote_calculation_failed);
                                            mtc.dragtextP1 = getString(R.string.quote_calculation_failed);
                                            mtc.dragtextP2 = getString(R.string.quote_calculation_failed);
                                            String err = routingError.name();
                                            runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  try {
                                                                      showCalculationresult(false, err);
                                                                  } catch (Exception ex) {
                                                                  }
                                                              }
                                                          }
                                            );
                                        }
                                        if (routingError == null) {
                                            // Store quoted destination
                                            Constants.storedata("QUOTESTOLAT",""+tempToFINAL.latitude);
                                            Constants.storedata("QUOTESTOLON",""+tempToFINAL.longitude);
                                            // Only the first returned route is used; its length
                                            // and duration go to the main activity, and its
                                            // polyline replaces the points in mtc.ggg.
                                            Route r = routes.get(0);
                                            mtc.metersXML = r.getLengthInMeters();
                                            mtc.secondsXML = r.getDurationInSeconds();
                                            List<GeoCoordinates> geoCoords = r.getPolyline();
                                            mtc.ggg.clear();
                                            for (GeoCoordinates gc : geoCoords) {
                                                LatLng l = new LatLng(gc.latitude,gc.longitude);
                                                mtc.ggg.add(l);
                                            }
                                            // Pricing runs on the callback's thread; calcQuote
                                            // posts its own view changes to the UI thread.
                                            calcQuote();
                                        }
                                    }
                                });
                    } else {
                        // Directions request built from origin and destination latitude,longitude
                        // pairs and an API key read from resources.
                        String requestUrl = Constants.directionsURL() + "?" +
                                "origin=" + tempFrom.latitude + "," + tempFrom.longitude +
                                "&destination=" + tempTo.latitude + "," + tempTo.longitude +
                                "&key=" + getResources().getString(R.string.google_api_get_address_from_location_serverApi);
                        String directions = mtc.getDirectionInXML(requestUrl);
                        // addressParser reports whether the response parsed; the ZERO_RESULTS and
                        // OVER_QUERY_LIMIT statuses are then turned into failures that carry the
                        // status as their message.
                        statusOK = mtc.addressParser(directions);
                        if (statusOK) {
                            if (mtc.statusXML.equals("ZERO_RESULTS")) {
                                statusOK = false;
                                obsToStatus = "ZERO_RESULTS";
                            }
                        }
                        if (statusOK) {
                            if (mtc.statusXML.equals("OVER_QUERY_LIMIT")) {
                                statusOK = false;
                                obsToStatus = "OVER_QUERY_LIMIT";
                            }
                        }
                        Breadcrumb.leaveBreadcrumb("U=QUOTE calc->"+requestUrl+" Success=->"+statusOK+" "+obsToStatus);
                        if (statusOK) {
                            // Store quoted destination
                            Constants.storedata("QUOTESTOLAT",""+tempTo.latitude);
                            Constants.storedata("QUOTESTOLON",""+tempTo.longitude);
                        }
                        // On success the encoded polyline held by the main activity is decoded
                        // into a freshly cleared mtc.ggg before pricing.
                        if (statusOK) {
                            mtc.ggg.clear();
                            mtc.decodePoly(mtc.points);
                            calcQuote();
                        } else {
                            mtc.dragtext = getString(R.string.quote_calculation_failed);
                            mtc.dragtextP1 = getString(R.string.quote_calculation_failed);
                            mtc.dragtextP2 = getString(R.string.quote_calculation_failed);
                            String err = obsToStatus;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showCalculationresult(false, err);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    mtc.dragtext = getString(R.string.quote_calculation_failed);
                    mtc.dragtextP1 = getString(R.string.quote_calculation_failed);
                    mtc.dragtextP2 = getString(R.string.quote_calculation_failed);
                    String err = e.getLocalizedMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showCalculationresult(false, err);
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        });
        quoteThread.start();
    }

    /**
     * Entry point after a fresh route; it prices with the route's own speed.
     */
    private void calcQuote() {
        // the quote has been done, now work out the time,distance,fare
        calcQuote(true);
    }

    /**
     * Prices the current route and publishes the texts, markers and polyline. With slownew true it
     * takes the new route's distance and derives the speed settings. With slownew false, which the
     * speed buttons pass, it keeps the distance and recomputes the duration from slowcurrent.
     */
    private void calcQuote(boolean slownew) {
        // calculates the quote
        this.slownew = slownew;

        if (slownew) {
            // Metres are saved before conversion so repricing at another speed can convert them
            // again itself.
            metersXML = mtc.metersXML;

            if (tarifread.area_meas_unit.equals("M")) {
                // here we convert to miles
                mtc.metersXML = (int) (mtc.metersXML * 0.621371192237334);
            }
        }

        // On a speed button press mtc.metersXML is not touched, so it keeps the value set by the
        // last fresh route.
        if (!slownew) {
            if (slowcurrent != 0) {
                // Travel time comes from the user's speed in km/h (mph for mile tariffs, with the
                // meters converted the same way) turned into units per second. For example,
                // 20000 m at 40 km/h is 40 / 3.6 = 11.11 m/s, giving 1800 s.
                mtc.secondsXML = (int) (metersXML * (tarifread.area_meas_unit.equals("M") ? 0.621371192237334 : 1) / (slowcurrent / 3.6)); // convert secs to all dist to use slower speed
            }
        }

        // The selected tariff is placed on the main activity before its pricing method runs.
        mtc.tarifreadstatic = tarifread;

        if (slownew) {
            // now work out the slow speed because maybe it has changed
            standstill = false;

            // Slow handling applies when the tariff has a non-zero first time unit or a non-zero
            // slow surcharge, and Constants also allows it.
            slowrelevant = !(tarifread.area_unit_time1 == 0 && tarifread.area_slow_surch == 0);
            slowrelevant = (slowrelevant) && (Constants.isSlowRelevantAllowed());
            if (slowrelevant == false) {
                // Speed is distance per second times 3.6, or 999 when the duration is 0. For
                // example 12000 m in 1200 s is 10 m/s, giving 36; on a mile tariff the converted
                // 7456 gives 22. slowcurrent is not set on this path, so it keeps its earlier
                // value, 0 on the first quote.
                slowgoogspeed = (int) (mtc.secondsXML!=0?mtc.metersXML / mtc.secondsXML * 3.6 : 999); // convert seconds to km/hour from m,m/s
            }
            if (slowrelevant == true) {
                slowgoogspeed = (int) (mtc.secondsXML!=0?mtc.metersXML / mtc.secondsXML * 3.6 : 999); // convert seconds to km/hour from m,m/s
                if (tarifread.area_unit_time1 != 0) {
                    // Switch speed comes from the tariff's first distance unit per first time unit
                    // scaled by 3600; a result of 0 falls back to the route speed.
                    slowswitchspeed = (int) (tarifread.area_unit_dist1 * 3600 / tarifread.area_unit_time1);
                    if (slowswitchspeed == 0) {
                        slowswitchspeed = slowgoogspeed;
                    }
                } else {
                    // here we are standing still and slow sureharge is applicable
                    slowswitchspeed = tarifread.area_slow_speed;
                    // A slow-speed setting of exactly 1 marks standstill, and the route speed is
                    // then used as the switch speed.
                    if (slowswitchspeed == 1) {
                        standstill = true;
                    }
                    if (standstill) {
                        slowswitchspeed = slowgoogspeed;
                    }
                }
                // Speed bounds are 6 to 160 for kilometre tariffs and 4 to 100 otherwise. The
                // starting speed is the route speed even when it lies outside them, as with 999
                // for a zero duration.
                slowmax = tarifread.area_meas_unit.equals("K") ? 160 : 100;
                slowcurrent = slowgoogspeed;
                slowmin = tarifread.area_meas_unit.equals("K") ? 6 : 4;
                if (slowmin > slowmax)
                    slowmin = slowmax;
            }
        }

        // The main activity's pricing uses the possibly mile-scaled distance, the duration in
        // seconds and the current speed.
        double fare = mtc.staticprice(mtc.metersXML, mtc.secondsXML, slowcurrent);

        String displayQuote = Constants.ccyFormatter.format(fare);

        // The stored last calculation is the full formatted fare, taken before any masking below.
        Constants.storedata("QUOTESLASTCALCULATION", displayQuote);

        mtc.dragtext = getString(R.string.time_) + " " + Constants.convertTime(mtc.secondsXML * 1000);  // function expect milliseconds
        timeFormatted = mtc.dragtext;

        // The distance is divided by 1000 and shown with exactly one decimal. For example 12345
        // gives 12.3. With at most three integer digits, larger values lose their leading digits:
        // 1234.56 formats as 234.6.
        float kilometers = mtc.metersXML / 1000F;
        final DecimalFormat user_distanceFormatter = new DecimalFormat();
        user_distanceFormatter.setDecimalSeparatorAlwaysShown(true);
        user_distanceFormatter.setMaximumFractionDigits(1);
        user_distanceFormatter.setMinimumFractionDigits(1);
        user_distanceFormatter.setMaximumIntegerDigits(3);

        String distance = user_distanceFormatter.format(kilometers);

        // "K" tariffs are labelled in kilometres; any other unit gets the miles label.
        kilmil = tarifread.area_meas_unit.equals("K") ? getString(R.string.km) : getString(R.string.ml);

        // Without credit only the fare modulo the tariff's digits is shown, behind "***". For
        // example 23.40 with digits 10 shows the formatted 3.40. With digits 1 the first character
        // is also cut, so a formatted 0.40 becomes ".40".
        if (mtc.hasCredit == false) {
            double mod = fare % tarifread.digits;
            displayQuote = Constants.ccyFormatter.format(mod);
            if (tarifread.digits == 1) {
                displayQuote = displayQuote.substring(1);
            }
            displayQuote = "***" + displayQuote;
        }

        displayQuote = displayQuote + " " + tarifread.area_ccy;

        fareFormatted = displayQuote;
        distance = getString(R.string._dist_) + distance + " " + kilmil;
        // The marker texts get their values here: P1 holds time and distance, P2 holds the fare,
        // and dragtext holds all three.
        mtc.dragtextP1 = mtc.dragtext + distance;
        mtc.dragtextP2 = displayQuote;
        mtc.dragtext = mtc.dragtext + distance + " " + getString(R.string.fare) + ": " + displayQuote;
        distanceFormatted = distance;

        // Shows the result panel, then moves and labels the start and destination markers. Any
        // exception, for instance from an unset from or to when that end came from the last known
        // location, ends the marker update without an error.
        runOnUiThread(new Runnable() {
            public void run() {
                showCalculationresult(true,null);
                try {
                    mtc.dragMeFrom.setPosition(new LatLng(from.latitude, from.longitude));
                    mtc.dragMeFrom.setVisible(true);
                    mtc.dragMeFrom.setSnippet(fromdescription);
                    mtc.dragMeFrom.setTitle(tarifread.area_desc+":"+tarifread.area_tarifuserdesc);
                    mtc.dragMeHere.setSnippet(todescription);
                    mtc.dragMeHere.setTitle(mtc.dragtext);
                    mtc.dragMeHere.setPosition(new LatLng(to.latitude, to.longitude));
                    mtc.dragMeHere.setVisible(true);
                    mtc.dragMeHere.showInfoWindow();
                } catch (Exception ex) {
                }
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The earlier route lines are removed from the map before the new one is drawn, so
                // only one quote route is ever on the map.
                for (Polyline line : mtc.allgoogcrumbs) {
                    line.remove();
                }
                mtc.allgoogcrumbs.clear();
                PolylineOptions rectLine = new PolylineOptions().width(10).color(
                        ResourcesCompat.getColor(QuotesHere.this.getResources(), R.color.darkgreen,null));
                mtc.doScrCrumbs++;
                // Points from index 1 onward of mtc.ggg form the dark green route line, which is
                // kept in allgoogcrumbs so the next quote can remove it.
                for (int i = 1; i < mtc.ggg.size(); i++) {
                    rectLine.add(mtc.ggg.get(i));
                }
                Polyline pl = mtc.map.addPolyline(rectLine);
                mtc.allgoogcrumbs.add(pl);
                // Once the line is drawn, control passes to the main activity's backseatQuote.
                mtc.backseatQuote();
            }
        });
    }
    /**
     * Rebuilds the result container from scratch and must run on the UI thread; every caller posts
     * it there. Failure shows a single red box, with a null message treated as empty. Success
     * shows distance, time and a large fare. It then adds the route speed on a fresh route, the
     * speed buttons when slow handling applies, and a closing map note.
     */
    private void showCalculationresult(boolean success, String msg) {
        try {
            // Dismissal errors, such as a dialog that was never created, are ignored.
            plsWait.dismiss();
        } catch (Exception ex) {}
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LinearLayout l = (LinearLayout) findViewById(R.id.quotesviewlistTo);
        l.removeAllViews(); // get rid of previous
        if (!success) {
            if (msg == null)
                msg = "";
            TextView textview = new TextView(QuotesHere.this);
            textview.setText(getString(R.string.quote_calculation_failed)+": "+msg);
            textview.setBackgroundColor(Color.RED);
            textview.setPadding(10, 10, 10, 10);
            textview.setGravity(Gravity.CENTER);
            textview.setTextColor(Color.BLACK);
            textview.setTextSize(20);
            l.addView(textview);
            return;
        }
        TextView textview = new TextView(QuotesHere.this);
        textview.setText(distanceFormatted);
        textview.setPadding(10, 10, 10, 10);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.BLACK);
        textview.setTextSize(20);
        l.addView(textview);
        textview = new TextView(QuotesHere.this);
        textview.setText(timeFormatted);
        textview.setPadding(10, 10, 10, 10);
        textview.setGravity(Gravity.CENTER);
        textview.setTextColor(Color.BLACK);
        textview.setTextSize(20);
        l.addView(textview);
        TextView fare = new TextView(QuotesHere.this);
        fare.setText(fareFormatted);
        fare.setPadding(10, 10, 10, 10);
        fare.setGravity(Gravity.CENTER);
        fare.setTextColor(Color.BLACK);
        fare.setTextSize(40);
        l.addView(fare);
        // The route speed line appears only after a fresh route, so it disappears once a speed
        // button has been pressed.
        if (slownew) {
            String premise = getString(R.string.quotespeedpremise);
            if (!premise.equals("")) {
                premise = premise + ": ";
            }
            String speedInfo = premise + slowgoogspeed + " " + kilmil + " / h";
            TextView textview2 = new TextView(QuotesHere.this);
            textview2.setText(speedInfo);
            textview2.setPadding(10, 10, 10, 10);
            textview2.setGravity(Gravity.CENTER);
            textview2.setTextColor(Color.BLACK);
            textview2.setTextSize(20);
            l.addView(textview2);
        }
        // Speed row: minus, label and plus share one horizontal row with weights 20, 60 and 20. A
        // hidden button still keeps its weight.
        if (slowrelevant == true) {
            LinearLayout buttonLayout = new LinearLayout(QuotesHere.this);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            l.addView(buttonLayout);

            boolean addPlus = false;
            // Plus is offered while slowcurrent is below slowmax and minus while it is above
            // slowmin. Each press moves it by 1 and reprices through calcQuote(false), which
            // rebuilds this panel. For example, on a kilometre tariff at 159 one plus press
            // reaches 160 and the plus button is gone.
            if (slowmax > slowcurrent)
                addPlus = true;
            boolean addMinus = false;
            if (slowcurrent > slowmin)
                addMinus = true;

            ImageView minusImage = new ImageView(QuotesHere.this);
            if (addMinus) {
                minusImage.setImageResource(R.drawable.minus2);
                minusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        slowcurrent = slowcurrent - 1;
                        calcQuote(false);
                    }
                });
            } else {
                minusImage.setImageBitmap(null);  // this is so the text is squeezeed in place of the button
            }
            TableRow.LayoutParams param = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 20);
            minusImage.setLayoutParams(param);
            ImageView plusImage = new ImageView(QuotesHere.this);
            if (addPlus) {
                plusImage.setImageResource(R.drawable.plus2);
                plusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        slowcurrent = slowcurrent + 1;
                        calcQuote(false);
                    }
                });
            } else {
                plusImage.setImageBitmap(null);  // this is so the text is squeezeed in place of the button
            }
            plusImage.setLayoutParams(param);
            TextView changeSpeed = new TextView(QuotesHere.this);
            // The label shows the speed currently used for pricing, not the route's own speed.
            changeSpeed.setText(getString(R.string.quotechangespeed) + " (" + slowcurrent + ")");
            changeSpeed.setGravity(Gravity.CENTER);
            changeSpeed.setTextColor(Color.BLACK);
            TableRow.LayoutParams p = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 60);
            changeSpeed.setLayoutParams(p);
            buttonLayout.addView(minusImage);
            buttonLayout.addView(changeSpeed);
            buttonLayout.addView(plusImage);
        }
        String mapDrawn = getString(R.string.quotemapdrawn);
        TextView textview3 = new TextView(QuotesHere.this);
        textview3.setText(mapDrawn);
        textview3.setPadding(10, 20, 10, 10);
        textview3.setGravity(Gravity.CENTER);
        textview3.setTextColor(Color.BLACK);
        textview3.setTextSize(20);
        l.addView(textview3);

        return;
    }

    /**
     * Builds the tariff list and the spinner. It also keeps the keyboard hidden on entry, and a
     * tap on the top text closes the screen.
     */
    private void setupInitial() {
        FontFitTextView top = (FontFitTextView) findViewById(R.id.quoteTop);
        top.setTextColor(Color.BLACK);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        top.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The spinner and its listener are looked up only once, even if setup runs again.
        if (spinnerArea == null) {
            spinnerArea = (Spinner) findViewById(R.id.spinnerArea);
            spinnerArea.setOnItemSelectedListener(this);
        }

        spinnerAreaArray = new ArrayList<tarifdata>();
        String sequenceset = "";
        List<String> list_area = new ArrayList<String>();

        // Every tariff found by the fare engine gets sort weight 100 and its "ref:seq" pair is
        // appended to a space-separated string.
        for (int i = 0; i < com.altavo.FareEngine.tarifsfound.size(); i++) {
            tarifdata td = com.altavo.FareEngine.tarifsfound.get(i);
            td.sort4quote = 100;
            spinnerAreaArray.add(td);
            sequenceset = sequenceset + " " + td.area_ref + ":" + td.area_seq;
        }
        // Logged-out users also get cached tariffs, with weight 1, skipped when their ref:seq pair
        // already appears in that string.
        if (Constants.isUserLoggedIn()==false) {
            for (int i = 0; i < com.altavo.FareEngine.tarifsfoundCACHE.size(); i++) {
                tarifdata td = com.altavo.FareEngine.tarifsfoundCACHE.get(i);
                String conCat = td.area_ref + ":" + td.area_seq;
                if (sequenceset.contains(conCat)) {
                } else {
                    td.sort4quote = 1;
                    spinnerAreaArray.add(td);
                }
            }
        }

        // Higher weights sort first, so found tariffs come before cached ones; equal weights sort
        // by description, ignoring case.
        Collections.sort(spinnerAreaArray, new Comparator<tarifdata>() {
            public int compare(tarifdata s1, tarifdata s2) {
                if (s1.sort4quote==s2.sort4quote) {
                    return s1.area_desc.compareToIgnoreCase(s2.area_desc);
                }
                if (s1.sort4quote > s2.sort4quote)
                    return -1;
                return 1;
            }
        });

        // Labels are built in the sorted order, which keeps spinner positions aligned with
        // spinnerAreaArray. The first entry becomes the tariff only when none has been chosen yet.
        for (int i = 0; i < spinnerAreaArray.size(); i++) {
            tarifdata td = spinnerAreaArray.get(i);
            list_area.add(td.area_desc+":"+td.area_tarifuserdesc);
            if (tarifread==null) {
                tarifread = td;
                setTariffUI(tarifread);
            }
        }

        setStartSearchingPoint();
        // The adapter is attached after tarifread is set, so searches and pricing have a tariff
        // from the start.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_area);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(dataAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Breadcrumb.leaveBreadcrumb("I=backgroundQuotes");
    }

    private void setTariffUI(tarifdata tariff) {
        return;
    }
    /**
     * Switches tariff and clears the search centre so the next suggestion search recentres on the
     * new tariff. When both places have been picked, the quote is recalculated at once.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        tarifread = spinnerAreaArray.get(pos);
        fromCoordinates = null;
        setTariffUI(tarifread);
        // get quote here
        if (quoteSelected1 >= 0 && quoteSelected2 >= 0) {
            quoteFromXML(null);
        }
        setStartSearchingPoint();
    }

    private void setStartSearchingPoint() {}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens navigation towards the destination stored by the last successful quote.
     */
    public void navigationClick(View view) {
        openNavigationDialog(Constants.retrieveValue("QUOTESTOLAT"),Constants.retrieveValue("QUOTESTOLON"));
    }

    /**
     * Shows a choice between Google Maps and Waze navigation to the given point. Each radio button
     * checks itself, unchecks the other and triggers the matching text view's click. That click
     * stores the choice under NAVIGATIONOPTION and launches the app. When a choice is already
     * stored, it is repeated automatically after two seconds if the dialog is still open.
     */
    public void openNavigationDialog(final String passenger_lat, final String passenger_lon) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) Constants.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialog_navigation = inflater.inflate(R.layout.dialog_selectnavigation_view, null);
        MTextView title = (MTextView) dialog_navigation.findViewById(R.id.NavigationTitleTxt);
        final MTextView tv_waze = (MTextView) dialog_navigation.findViewById(R.id.wazemapTxtView);
        final MTextView tv_gmap = (MTextView) dialog_navigation.findViewById(R.id.googlemmapTxtView);
        final RadioButton radiogmap = (RadioButton) dialog_navigation.findViewById(R.id.radiogmap);
        final RadioButton radiowazemap = (RadioButton) dialog_navigation.findViewById(R.id.radiowazemap);

        radiogmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiogmap.setChecked(true);
                radiowazemap.setChecked(false);
                tv_gmap.performClick();
            }
        });

        radiowazemap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiogmap.setChecked(false);
                radiowazemap.setChecked(true);
                tv_waze.performClick();
            }
        });

        builder.setView(dialog_navigation);

        title.setText(Constants.retrieveLangLBl("Choose Option", "LBL_CHOOSE_OPTION"));
        tv_gmap.setText(Constants.retrieveLangLBl("Google map navigation", "LBL_NAVIGATION_GOOGLE_MAP"));
        tv_waze.setText(Constants.retrieveLangLBl("Waze navigation", "LBL_NAVIGATION_WAZE"));

        tv_gmap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Constants.storedata("NAVIGATIONOPTION", "GOOGLE");
                    String uri = "http://maps.google.com/maps?daddr=" + passenger_lat + "," + passenger_lon;
                    new StartActProcess(Constants.contextMTC).openURL(uri, "com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    // The dialog is closed only when the launch did not throw; otherwise the
                    // install hint is shown and the dialog stays open.
                    list_navigation.dismiss();
                } catch (Exception e) {
                    Constants.showMessage(tv_waze, Constants.retrieveLangLBl("Please install Google Maps in your device.", "LBL_INSTALL_GOOGLE_MAPS"));
                }
            }
        });

        tv_waze.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Constants.storedata("NAVIGATIONOPTION", "WAZE");
                    String url = "waze://?ll=" + passenger_lat + "," + passenger_lon + "&navigate=yes";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    list_navigation.dismiss();
                } catch (Exception e) {
                    Constants.showMessage(tv_waze, Constants.retrieveLangLBl("Please install Waze navigation app in your device.", "LBL_INSTALL_WAZE"));
                }
            }
        });

        list_navigation = builder.create();

        if (Constants.isRTLmode()) {
            Constants.forceRTLIfSupported(list_navigation);
        }

        list_navigation.show();
        // Cancelling the dialog hides the keyboard.
        list_navigation.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                Constants.hideKeyboard(Constants.context);
            }
        });
        // Automatic repeat of the stored option, checked again after 2000 ms so that a dialog
        // already closed is left alone.
        final String dft = Constants.retrieveValue("NAVIGATIONOPTION");
        if (dft.equals("") == false) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (list_navigation != null && list_navigation.isShowing()) {
                        if (dft.equals("GOOGLE")) {
                            tv_gmap.performClick();
                        }
                        if (dft.equals("WAZE")) {
                            tv_waze.performClick();
                        }
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        return;
    }

    /**
     * The keyboard is forced open only when the field actually takes focus.
     */
    public void showSoftKeyboard(EditText editTxt) {
        if (editTxt.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(MyApp.getCurrentActivity().INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Hides the keyboard for the given view's window and sets the window's input mode to hidden.
     */
    public void hideSoftKeyboard(View view) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(MyApp.getCurrentActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Called by the adapter with the tapped row. The row's map holds the keys written by the
     * suggestion callback, so the lookups here depend on those exact key names.
     */
    @Override
    public void itemRecentLocClick(int position) {
        placesRecyclerView.setVisibility(View.GONE);
        noPlacedata.setVisibility(View.GONE);
        getSelectAddresLatLong(placelist.get(position).get("place_id"), placelist.get(position).get("description"),
                placelist.get(position).get("latitude"), placelist.get(position).get("longitude"));
    }

    /**
     * Fills the field named by fromorto and does nothing when fromorto is 0. The address is set
     * with the watcher skipped, so fromInput or toInput keeps the typed query, which is still
     * non-empty, and quoteFromXML keeps the coordinate. The coordinates parse from strings built
     * from doubles in the suggestion callback.
     */
    public void getSelectAddresLatLong(String placeid, final String address, final String latitude, final String longitude) {
        if (fromorto == 1) {
            watcherDisabled = true;
            searchTxtFrom.setText(address);
            from = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
            fromdescription = address;
            quoteSelected1 = 1;
            selectedAddressContinue();
        }
        if (fromorto == 2) {
            watcherDisabled = true;
            searchTxtTo.setText(address);
            to = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
            todescription = address;
            quoteSelected2 = 1;
            selectedAddressContinue();
        }
    }

    /**
     * Requests up to 10 place suggestions for the text from the HERE search engine; the answer
     * goes to autosuggestCallbackFrom.
     */
    public void getGooglePlaces(String input) {
        noPlacedata.setVisibility(View.GONE);
        // The centre is computed once per tariff and starts at the last known good location.
        // Logged-out users outside the tariff's polygon are recentred on the tariff's centre point
        // instead.
        if (fromCoordinates == null) {
            // default
            double latitude = Constants.lastknownlocGood.getLatitude();
            double longitude = Constants.lastknownlocGood.getLongitude();
            fromCoordinates = new GeoCoordinates(latitude, longitude);
            if (Constants.isUserLoggedIn() == false) {
                if (AltaVoActivity.inPoly(Constants.lastknownlocGood.getLatitude(), Constants.lastknownlocGood.getLongitude(), false, tarifread) == false) {
                    fromCoordinates = new GeoCoordinates(tarifread.area_centerpoint1, tarifread.area_centerpoint2);
                }
            }
            searchOptionsFrom = new SearchOptions(LanguageCode.EN_GB, 10);
        }

        try {
            // The search engine is shared through Constants and created on first use. If creation
            // fails, the search is dropped silently.
            if (Constants.searchEngine == null) {
                Constants.searchEngine = new SearchEngine();
            }
        } catch (InstantiationErrorException e) {
            // Handle exception.
            return;
        }

        Constants.searchEngine.suggest(
                new TextQuery(input, fromCoordinates),
                searchOptionsFrom,
                autosuggestCallbackFrom);
    }



    /**
     * Turns suggestions into list rows, or into a visible message on error or when nothing is
     * found.
     */
    private final SuggestCallback autosuggestCallbackFrom = new SuggestCallback() {
        @Override
        public void onSuggestCompleted(SearchError searchError, List<Suggestion> list) {
            if (searchError != null) {
                Breadcrumb.leaveBreadcrumb("HERE->Autosuggest Error: " + searchError.name());
                placelist.clear();
                if (placesAdapter != null) {
                    placesAdapter.notifyDataSetChanged();
                }
                placesarea.setVisibility(View.GONE);
                placesRecyclerView.setVisibility(View.GONE);
                noPlacedata.setVisibility(View.VISIBLE);
                noPlacedata.setText("HERE Autosuggest Error: " + searchError.name());
                return;
            }

            Log.d("MTC","Autosuggest results: " + list.size());
            // A reply for a field that was emptied while the request ran is discarded, and the
            // places area comes back.
            if (fromorto == 1 && searchTxtFrom.getText().toString().length() == 0) {
                placesRecyclerView.setVisibility(View.GONE);
                noPlacedata.setVisibility(View.GONE);
                if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                    placesarea.setVisibility(View.VISIBLE);
                }
                return;
            }

            if (fromorto == 2 && searchTxtTo.getText().toString().length() == 0) {
                placesRecyclerView.setVisibility(View.GONE);
                noPlacedata.setVisibility(View.GONE);
                if (getIntent().getBooleanExtra("isPlaceAreaShow",true)) {
                    placesarea.setVisibility(View.VISIBLE);
                }
                return;
            }

            if (list.size() == 0) {
                placelist.clear();
                if (placesAdapter != null) {
                    placesAdapter.notifyDataSetChanged();
                }
                noPlacedata.setText("We didn't find any places matched to your entered place. Please try again with another input.");
                placesarea.setVisibility(View.GONE);
                placesRecyclerView.setVisibility(View.GONE);
                noPlacedata.setVisibility(View.VISIBLE);
                return;
            }
            // Suggestions without a place are skipped. If every one is skipped, the list stays
            // empty and the visible views are left as they were.
            placelist.clear();
            for (Suggestion suggestion : list) {
                Place place = suggestion.getPlace();
                if (place == null)
                {} else {
                    Address add = place.getAddress();
                    String main_text = place.getTitle();
                    String house_no = add.houseNumOrName;
                    String road = add.streetName;
                    String locality = add.postalCode;
                    String city = add.city;
                    String secondary_text = "";
                    // The second line joins house number, street, postal code and city, adding a
                    // space only after non-empty parts. For example "12", "High St", "" and
                    // "Leeds" give "12 High St Leeds ".
                    secondary_text = house_no + (house_no.equals("") ? "" : " ");
                    secondary_text = secondary_text + road + (road.equals("") ? "" : " ");
                    secondary_text = secondary_text + locality + (locality.equals("") ? "" : " ");
                    secondary_text = secondary_text + city + (city.equals("") ? "" : " ");
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("main_text", main_text);
                    hashMap.put("secondary_text", secondary_text);
                    hashMap.put("place_id", place.getId());
                    // The description combines title and second line and is later placed in the
                    // search field when the row is picked.
                    hashMap.put("description", main_text + "\n" + secondary_text);
                    hashMap.put("latitude", "" + place.getCoordinates().latitude);
                    hashMap.put("longitude", "" + place.getCoordinates().longitude);
                    placelist.add(hashMap);
                }
            }
            if (placelist.size() > 0) {
                placesarea.setVisibility(View.GONE);
                placesRecyclerView.setVisibility(View.VISIBLE);
                noPlacedata.setVisibility(View.GONE);

                // A new adapter is made for every result set, and this activity is registered on
                // it as the row click listener.
                placesAdapter = new PlacesAdapter(MyApp.getCurrentActivity(), placelist);
                placesRecyclerView.setAdapter(placesAdapter);
                placesAdapter.itemRecentLocClick(QuotesHere.this);
            }
        }
    };
}
