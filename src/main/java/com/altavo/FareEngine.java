package com.altavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.text.SimpleDateFormat;
import androidx.core.content.ContextCompat;
import java.text.DecimalFormat;
import java.util.concurrent.Semaphore;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import java.text.DateFormat;
import android.graphics.Color;
import android.util.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import java.io.IOException;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import android.app.ProgressDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import com.github.pires.obd.commands.PersistentCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.UnableToConnectException;
import com.github.pires.obd.exceptions.UnknownErrorException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import java.util.HashMap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import java.io.ByteArrayOutputStream;

/**
 * <b>This is the FARE ENGINE for AltaVo</b><br/>
 * <p>
 * FareEngine keeps (via the GPS) track of the position of the taxi.
 * On this basis the passenger wise fare is (r)evaluated.<br/>
 * The basis of this calculation are the values in the tarif file.<br/>
 * <p>
 * Service holding trip state in statics and feeding each location fix into the taximeter,
 * breadcrumb trail and tariff lookup; state lives at class level so it stays shared by the
 * activity and the background threads.
 */
public class FareEngine extends Service {

	/**
	 * Created lazily as a cached thread pool by calcTarifOBDCollection_StartIt, and reused for
	 * every invokeAll round of the OBD polling task for the rest of the process.
	 */
	static ExecutorService executor = null; //controller of executions for Tarif Engine

	/**
	 * Read only by cutoff: while the driver has no credit, an empty value still lets full amounts
	 * through, and any other value makes cutoff mask them with asterisks.
	 */
	static String parmsreadcreditExpires;
	/**
	 * Used in the trip-start report, where the trip number sent is this count plus one.
	 */
	static int parmsreadcalls = 0;

    /**
     * Source of the GEOFENCE-1, GEOFENCE-2, ... entries that calctarif parses into toll zones; the
     * same key is looked up again by zone number when a toll is charged, to copy the zone name
     * into calcull.salik.
     */
    static Map<String, String> whiteLabelling;
    /**
     * Every tariff applied during the current trip, in order. calctarif clears it on a fresh
     * tariff start (not on a user switch) and appends on each change; preparegetback_switch prints
     * one receipt block per entry.
     */
    static ArrayList<tarifdata> tariffsUsed = new ArrayList<tarifdata>();
    /**
     * Parallel to tariffsUsed: the moment each tariff was added, printed as the start time of
     * every receipt block after the first.
     */
    static ArrayList<Date> tariffsUsedDate = new ArrayList<Date>();

    /**
     * Running state of the GPS-based meter (distance, time, units, band limits, extras).
     * calcullOBD holds the same kind of state for the OBD-based meter, so both meters can be
     * computed side by side and either can be master.
     */
    static calcul calcull;
    static calcul calcullOBD;
    /**
     * gotSat sets tarifread and tarifreadlocal to the same fresh object; tarifread supplies
     * extras, references and receipt texts, tarifreadlocal the pricing rules the calculation loops
     * read, and nexttariflimit writes its increment field.
     */
    static tarifdata tarifread;
    static tarifdata tarifreadlocal;

    /**
     * Last total computed by updatetaximeter before seeding and overrides are applied;
     * miTaxOBDFare is the same value from updatetaximeterOBD.
     */
    static double miTaxGPSFare = 0d;
    static double miTaxOBDFare = 0d;

    /**
     * Raised by calctarif whenever it sees a tariff index that differs from the one it set up
     * last.
     */
    static boolean mitaxFare2Update = false;
    // bluetooth communication to back seat display
    static AltaVoActivity mtc = null;
    static String mItaxSubtariff = "";
    static Thread miTaxThread;

    /**
     * Passed with each computed total to Constants.parseDoubleValue when the displayed meter
     * amount is decided.
     */
    static String mitaxFare = "";
    static String mitaxDist = "";

    /**
     * True from onStartCommand until onDestroy.
     */
    static boolean fareEngineRunning = false;
    /**
     * Chooses which stored price the widget shows (with or without extras) and adds the 'included'
     * label to the extras text in extrastotal.
     */
    static boolean areExtrasIncludedInFare = false;

	/**
	 * A time in milliseconds that calctarif compares with the current time; more than two hours
	 * past it, a trip still running in the background is stopped.
	 */
	static double isInBackgroundTime = 0;

	/**
	 * Per-trip store of chosen extras: key reference-index holds the selection count, and key
	 * reference-(index+2) the charged amount, as read and written by extrastotal and the geofence
	 * toll code.
	 */
	public static SharedPreferences.Editor editorextrasRunning = null;
    static SharedPreferences extrasRunning = null;

    /**
     * The forlaterrestore preferences that writeInterrupted fills with the trip state and lists.
     */
    static SharedPreferences settings4later;
    static SharedPreferences.Editor editor4later;

    /**
     * Synthetic position that calctarif builds from the last good reading when no new record
     * arrives in time.
     */
    private static Location newone = null;
    /**
     * First position handled by updateWithNewLocation; its coordinates go into the start report
     * and feedC4.
     */
    static Location initialLocation;
    static Locale locale;
    static LocationManager locationmanager;
    /**
     * Started as a foreground service (API 26 and later) or plain service at trip start when
     * dispatch is active.
     */
    static Intent tripLocService_intent;
    static Date tripended;

	/**
	 * One-element list holding the OBD polling task given to executor.invokeAll; built once on
	 * first start.
	 */
	static List<Callable<OBD>> tasks = null;

    /**
     * Passenger details that writeInterrupted stores alongside the trip.
     */
    static String passengerReceiptPhone = "";
    static String passengerRating = "";
    static String passengerRatingText = "";
    static String passengerPaymentmethod = "";

    /**
     * Seconds or meters charged as time, distance and slow traffic in the GPS meter; the matching
     * amounts are kept in the ...Amount fields further down. All are reset when a fresh tariff
     * starts without a user switch.
     */
    static double britishColumbiaTime = 0d;
    static double britishColumbiaDistance = 0d;
    static double britishColumbiaSlow = 0d;

    /**
     * Query-string fragment collected at trip start (start coordinates, time and a flag for one
     * region) and saved by writeInterrupted; it is appended to the company start report.
     */
    static String feedC4 = "";

    /**
     * Stored for restore by writeInterrupted.
     */
    static boolean obdWasAvailableAtStartOfTrip = false;

    /**
     * Written by writeInterrupted as closestOptional1..n followed by a null entry that ends the
     * list.
     */
    static ArrayList<String> closestOptional = new ArrayList<String>();
    static String closestDefault = "";

    /**
     * Cleared once the first location has been handled.
     */
    static boolean launching = true;
    /**
     * While true, getTarifFromCache_Continue waits before reading the cache.
     */
    static boolean doingPlist = false;
    static BluetoothDevice backSeatDevice = null;
    static String backSeatDevice_OLD = null;

    // Tells if backseat is active
    static boolean backseat = false;
    static boolean backSeatAlreadystarted = false;

    /**
     * While true, backSeatLocation parks points in backseatCollectedGPSWhenRestoring instead of
     * queuing them for the sender thread.
     */
    static boolean backseatStopCollectingGPS = false;
    /**
     * Time of the last command written to the back seat display; the sender thread sends a
     * keep-alive command after 60 seconds without one.
     */
    static Date backseatLastSend = null;
    /**
     * Makes backSeatSendCommand send the driver details once, ahead of the first other command.
     */
    static boolean backSeatDriverWasSent = false;
    static boolean backSeatStoppedByUser = false;
    static int backSeatMenuIcon = -1;

    /**
     * Points waiting for the back seat sender thread, which drains them every two seconds into one
     * command.
     */
    static ArrayList<Location> backseatCollectedGPS = new ArrayList<Location>();
    static ArrayList<Location> backseatCollectedGPSWhenRestoring = new ArrayList<Location>();
    // queue of commands for the back seat display
    static ArrayList<Map<String, Object>> backseatStuff = new ArrayList<Map<String, Object>>();

    /**
     * geoReceiptFrom starts as the bracketed start coordinates and is sent URL-encoded in the
     * start report; the Done flag and structured address decide whether street, city, state and
     * zip are reported or replaced by '?'.
     */
    static boolean geoReceiptFromDone = false;
    static boolean geoReceiptToDone = false;
    static String geoReceiptFrom = "";
    static String geoReceiptTo = "";
    static Address geoReceiptToStructeredAddress = null;
    static Address geoReceiptFromStructeredAddress = null;
    /**
     * Trip note and type strings, stored for restore by writeInterrupted.
     */
    static String noteonTrip = "";
    static String tripType = "";
    static String tripOrderType = "";
    static String report2Company = "";
    static String report2CompanyEOT = "";
    /**
     * Trip identifiers, stored for restore by writeInterrupted.
     */
    static String tripNumberGlobal = "";
    static String tripReference = "";
    static String tripBitly = "";
    static Bitmap qrCodeReceipt = null;

    /**
     * Last extras text sent by backSeatExtras; an equal text is not sent again.
     */
    static String extrasold = "";
    static boolean extraPercent = false;

    /**
     * Every drawn trail point is included, so the builder collects the map bounds of the trip.
     */
    static LatLngBounds.Builder builderScreenshot = new LatLngBounds.Builder();
	/**
	 * Camera mode while drawing the trail: 1 centres on each new point, 2 reframes the map only
	 * when the start or the current point is off screen, 0 does neither and also skips the zoom on
	 * the first position.
	 */
	static int centermap = 2;
	static int area1 = -1;
	static int area2 = -1;

    /**
     * Window manager holding the floating widget once createInflatedWidget has added it.
     */
    static WindowManager wm = null;
    static ImageView widgeticon = null;
    static TextView widgetfare = null;
    static TextView widgetnexttrip = null;
    static TextView widgetunassignedtrip = null;
    static TextView widgettripstatus;
    static View widgetdispatch = null;
    static View inflatedViewWidget = null;
    /**
     * Created once in onStartCommand; its language is set to locale when the engine reports
     * success and locale is known.
     */
    static TextToSpeech text2Speech = null;
    /**
     * Unless talk is called with override, nothing is spoken while this is false.
     */
    static boolean voiceAnnounc = false;
    /**
     * Fare at the last announcement; extrastotal sets it to -99999 when seeding switches on or
     * off, so the next update is spoken.
     */
    static double fareAnnouncedAmount = 0d;
    /**
     * Last fare and status drawn on the widget; its texts are only rewritten when one of them
     * changes.
     */
    static String oldfare = "";
    static String oldstatus = "";

	static boolean crumbsBLACK = true; // leave breadcrumbs in black unless cleared
	static boolean crumbsSPEED = false; // a speed problem was found
	/**
	 * Last polyline added to the map; a point of it starts the next piece of trail.
	 */
	static Polyline crumbs = null;
	/**
	 * Trail pieces whose addPolyline call failed (for example with no map), kept so they can be
	 * drawn later.
	 */
	static ArrayList<PolylineOptions> allcrumbsPolylineOptions = new ArrayList<PolylineOptions>();
	/**
	 * Every polyline drawn on the map for this trip.
	 */
	static ArrayList<Polyline> allcrumbs = new ArrayList<Polyline>();
	/**
	 * Index into the current piece's points where the next piece starts: 0 while the piece is the
	 * one-point line made at trip start, 1 (its end) once two-point pieces follow.
	 */
	static int latlngColorChanged = 0;

	static float time2add2gpssignal = Float.MAX_VALUE; // how much difference is to be accounted to time of gps signals
	/**
	 * With a running meter, reaching exactly two entries in taximoved then calls
	 * mtc.stpcontLong(false) from workwithlocation.
	 */
	static boolean GoDelayed = false; // is there a delay in starting.
	static int updateruns = 0; // while 0 and running, locations are let through

	/**
	 * When true, updateWithNewLocation skips its check against timelimit and timelimitGPS.
	 */
	static boolean simulation = false;

	/**
	 * The LOGINDETAILS preferences through which the engine hands display strings (prices, speed,
	 * distance, waiting, texts) to the screens; values are written only when they change.
	 */
	static SharedPreferences loginDetails = null;
    static SharedPreferences.Editor loginDetailsEditor = null; // shared preferences

    static boolean SATZERO = true; // accept a location when zero satellites are reported
    static Thread calcTarif = null;
    static Thread calcTarifOBDCollection = null; //OBD data collector thread
    static Thread calcTarifOBD = null;
    /**
     * Number of calctarif loops running; incremented on entry and decremented on exit, also after
     * a crash.
     */
    static int cTarifCount = 0;
    static int cTarifCountOBD = 0;
    /**
     * True while calctarif runs.
     */
    static boolean calctarifRunning = false;
    static boolean calctarifRunningOBD = false;
	/**
	 * lastnon999 is the taximoved index of the newest position with a real speed and
	 * lastprevnon999 the one before; newtaximoved measures distance across any speedless points
	 * lying between them, and calctarif uses lastnon999 to tell speedless points apart.
	 */
	static int lastnon999 = 0;
	static int lastprevnon999 = 0;
	/**
	 * When true, a tariff change keeps the running totals and limits and only swaps the rules;
	 * calctarif sets it to false when it starts.
	 */
	static boolean userSwitched = false;

	static int bestHorizontalAccuracy = 999; // used to make sure you don't get too many bad accuracies around an area

	static boolean dowehavespeedinGPS = false; // set once GPS reported a speed while running

	/**
	 * While set and not yet past, calctarif idles in half-second steps; once past it falls back to
	 * cached tariffs or posts an error text.
	 */
	static Calendar maindescerror = null;

	static ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>(); //list of all available tariffs
	static ArrayList<Object> taximoved = new ArrayList<Object>(); // most recent ride info: Location entries for moves, Date entries for stops/continues
	static ArrayList<Object> taximovedOBD = new ArrayList<Object>(); // most recent ride info from OBD, same layout as taximoved
	static ArrayList<Object> taximovedFREE = new ArrayList<Object>(); // entries whose waiting time must not be counted
	/**
	 * Tariffs read from the own-tariffs files; getTarifFromCache appends them after the cached
	 * list.
	 */
	static ArrayList<tarifdata> tarifsOWN = new ArrayList<tarifdata>();
	static ArrayList<tarifdata> tarifsfoundSave = new ArrayList<tarifdata>(); // these are the tariffs that should be used
	static ArrayList<tarifdata> tarifsfoundCACHE = new ArrayList<tarifdata>(); //list of all available tariffs in cache

	/**
	 * Index of the taximoved entry calctarif has processed last; starts at 0, the start marker.
	 */
	static int num = 0;
	static int numOBD = 0; // how many OBD positions read
	/**
	 * Start text built by gotSat from timelimitDATE and stored as STARTEDENGINE.
	 */
	static String start = "---";
	/**
	 * Tariff index calctarif set up last; comparing it with tarifdetail detects a change.
	 * tarifdetaillocalOBD does the same for calctarifOBD, and -1 forces a set-up.
	 */
	static int tarifdetaillocal = -1;
	static int tarifdetaillocalOBD = -1;
	/**
	 * Set by init_taximeter when the running tariff's rating lies between 0 and 10000000;
	 * updatetaximeterOBD then publishes no price.
	 */
	static boolean wrongTariff = false;
	/**
	 * Index of the selected tariff; setting it to 0 while the locals are -1 makes both loops set
	 * up the tariff.
	 */
	static int tarifdetail = -1;
	static boolean realtariff = true;
	static Location myLocation = null; // last known location
	/**
	 * Trip start on the map; with centermap 2 the map is reframed whenever it or the current point
	 * is off screen.
	 */
	static LatLng tripStartLatLng = null;
	static LatLng tripEndLatLng = null;
	/**
	 * Chooses between the two error texts when a location is known but no tariff can be used.
	 */
	static boolean downloadOK = true;
	/**
	 * Set when cached tariffs were read; when false calctarif shows the empty-cache text.
	 */
	static boolean cache_exists = false;
	/**
	 * Minimum-charge text set by init_taximeter; the meter updates clear it once the meter reaches
	 * the minimum charge and publish it as MINCHARGESAVE.
	 */
	static String minchargeSave = "";
	/**
	 * Start value for both meters; init_taximeter parses it, and with the default dashes the parse
	 * fails, so the meters stay at -1.
	 */
	static String initialMeterValue = "-.--";
	/**
	 * Makes the invalid-tariff toast appear only once while the tariff stays invalid.
	 */
	static boolean invalidTariffShown = false;
	/**
	 * Unit label appended to speeds and distances in the display strings.
	 */
	static String kilmil = "";
	static boolean stopped = true; // meter stopped state, read from the preferences
	static boolean analyzetarif = false;
	/**
	 * Flips at each Date marker after the first (newtaximoved, newtaximovedOBD): false after a
	 * stop marker, true again after the next continue. While false calctarif accrues waiting at
	 * the newest record; while true it adds synthetic points after silence. It is set to true on a
	 * fresh tariff start.
	 */
	static boolean updaterunsthread = false;
	static boolean updaterunsthreadOBD = false;

    /**
     * Passes each reading to workwithlocation, letting it through only before the first known
     * location or while the meter runs with updateruns 0. The other callbacks store provider state
     * in mtc.gpsStatus ("0" disabled, "2" enabled, otherwise the status code) and refresh the GPS
     * indicator.
     */
    public static final LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {

            workwithlocation(location, (myLocation == null || !stopped && updateruns == 0));

        }

        public void onProviderDisabled(String provider) {

            Breadcrumb.leaveBreadcrumb("I=LocationProviderDisabled" + (provider != null ? provider : ""));
            if (provider != null) {
                try {
                    // Failures here, for example with no activity yet, are swallowed so the
                    // callback returns normally.
                    mtc.gpsStatus.put(provider.toLowerCase(), "0");
                    mtc.gpsStatusUI();
                } catch (Exception ignored) {
                }
            }

        }

        public void onProviderEnabled(String provider) {
            Breadcrumb.leaveBreadcrumb("I=LocationProviderEnabled" + (provider != null ? provider : ""));
            if (provider != null) {
                try {
                    mtc.gpsStatus.put(provider.toLowerCase(), "2");
                    mtc.gpsStatusUI();
                } catch (Exception ignored) {
                }
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Breadcrumb.leaveBreadcrumb("I=LocationProviderChanged" + status + " " + (provider != null ? provider : ""));
            if (provider != null) {
                try {
                    mtc.gpsStatus.put(provider.toLowerCase(), "" + status);
                    mtc.gpsStatusUI();
                } catch (Exception ignored) {
                }
            }
        }

    };

    Notification notification = null;
    Notification.Builder builder = null;
    long removeHintAtTime = 0;

    int ridesold = -1;
    String ridesoldurgent = "";
    int ridesownold = -1;
    String ridesownoldurgent = "";
    String ridesownoldclosest = "";

    /**
     * Builds the persistent notification and calls startForeground with id 1. On API 26 and later
     * a channel named after the app with suffix _3 is created first and the compat builder is
     * used; older versions use Notification.Builder with default priority.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        NotificationChannel channel = null;

        boolean withChannel = Build.VERSION.SDK_INT >= 26;

        String CHANNEL_ID = getString(R.string.app_name) + "_3";

        Bitmap chartImage = MyBackGroundService.AppIconHelper.getAppIcon(getPackageManager(),
                getPackageName());

        if (withChannel) {
            channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription(getString(R.string.app_name));

            NotificationManager nmm = getSystemService(NotificationManager.class);

            nmm.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this, CHANNEL_ID);
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setLargeIcon(chartImage)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(this,
                    AltaVoActivity.class);

            // Tapping the notification opens the main activity; FLAG_UPDATE_CURRENT updates any
            // pending intent already made with request code 0.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            notification = builder.build();
        } else {
            builder = new Notification.Builder(
                    this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            Intent notifIntent = new Intent(this, AltaVoActivity.class);
            PendingIntent pendIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendIntent);
            notification = builder.build();
        }

        // Starts the service in the foreground right away; onStartCommand repeats the call with
        // the same notification on each start.
        startForeground(1, notification);

        Breadcrumb.leaveBreadcrumb("I=FareEngine created");

        removeHintAtTime = 0;

    }

    static MySaxHandler handlerInit = null;

    // Refreshes the widget fare every 2 seconds
    Timer repeatingTimer;

    /**
     * Wires the service to the shared activity and preferences, marks the engine running, reads
     * credit, opens the restore preferences, creates the voice and schedules the widget timer once
     * per instance. Returning START_REDELIVER_INTENT asks the system to restart the service with
     * its last intent if it is killed.
     */
    @Override
    public int onStartCommand(Intent i, int j, int myId) {

        startForeground(1, notification);

        mtc = Constants.contextMTC;

        // Preferences are created here when missing, since the timer and calculation code use
        // Constants.sharedPrefs without null checks.
        if (Constants.sharedPrefs == null) {
            Constants.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext());
        }
        if (Constants.sharedPrefsEditor == null) {
            Constants.sharedPrefsEditor = Constants.sharedPrefs.edit();
        }

        if (loginDetails == null)
            loginDetails = getSharedPreferences("LOGINDETAILS", Context.MODE_PRIVATE);

        if (loginDetailsEditor == null)
            loginDetailsEditor = loginDetails.edit();

        fareEngineRunning = true;

        // hasCredit is true only when the stored HASCREDIT value is Y; without credit the meter
        // prices go through cutoff.
        hasCredit = Constants.retrieveValue(CommonUtilities.HASCREDIT).equals("Y");

        settings4later = getSharedPreferences("forlaterrestore",
                Context.MODE_PRIVATE);
        editor4later = settings4later.edit();

        // the voice that announces the fare (talk), in the language of the meter's locale
        if (text2Speech == null)
            text2Speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS && locale != null) text2Speech.setLanguage(locale);
                }
            });
        
        // Guarded so repeated start commands share one timer; onDestroy cancels it and sets it
        // back to null.
        if (repeatingTimer == null) {
            repeatingTimer = new java.util.Timer();
            repeatingTimer.scheduleAtFixedRate(new java.util.TimerTask() {
                public void run() {

                    // With the meter stopped and no dispatch, the widget is hidden (the killit
                    // call) and, once the activity has gone, the task cancels itself; otherwise
                    // the fare text is refreshed every 2000 ms.
                    if (Constants.sharedPrefs.getBoolean("STOPPED", true) && !Constants.isDispatchActive()) {

                        widgetUpdateFare("", true);

                        if (!AltaVoActivity.appIsRunning) {

                            Breadcrumb.leaveBreadcrumb("I=FareEngineTimer->Removing");

                            // This is TimerTask.cancel, so only this task stops; repeatingTimer
                            // stays non-null until onDestroy, so a later onStartCommand schedules
                            // nothing new.
                            cancel();

                        }

                    } else {

                        widgetUpdateFare();

                    }

                }
            }, 0, 2000);
        }

        return START_REDELIVER_INTENT;

    }

    /**
     * Code of the last rejection from addpoint1, 0 when accepted: 30 non-GPS provider, 37 too few
     * satellites, 31 accuracy, 32 time going back, 33 same time, 34 negative speed, 39 speed or
     * acceleration, 50 from the future.
     */
    static int addPointSeverityCode = 0;
    static String addpointReason = "";

	/**
	 * Minimum satellite count a GPS reading must report while the meter runs; debug builds also
	 * stamp it into each reading as its satellite count.
	 */
	static int SATMIN = 0;

	/**
	 * Satellites reported by the reading under test; stays at SATMIN when the reading is fused,
	 * not from GPS or reports none.
	 */
	static int satellites4addpoint = 0;

	/**
	 * Readings older than this time (milliseconds) are rejected by addpoint1, ignored by
	 * updateWithNewLocation and not counted as waiting.
	 */
	static long timelimit = 0;
	/**
	 * Time of the last accepted reading; updateWithNewLocation drops anything older.
	 */
	static long timelimitGPS = 0;

 	/**
 	 * Time any reading last arrived, and time of the last accepted one.
 	 */
 	static long manageSatelliteDisplayLastGPS = 0;
 	static long manageSatelliteDisplayGoodGPS = 0;

    /**
     * Formatted by gotSat into the start text, and by the start report into datereportcompany.
     */
    static Date timelimitDATE = null;
    static Calendar timelimitCALENDAR;

    /**
     * Set when location updates are removed; while set, calctarif adds no synthetic points and the
     * OBD poller skips its queries.
     */
    static boolean locStop = false;

    static Location movedrejected = null; // last location seen while waiting for the first accepted one

    /**
     * Milliseconds the newest OBD speed record may age while the meter runs before the loss
     * warning fires.
     */
    static int WEILAANGASETHIEROBD = 20000;
    // earliest time at which the next "OBD not answering" toast may be shown
    static long OBD_not_answering_again = 0;
    /**
     * Set when calctarifOBD sets up a tariff or the driver cancels the loss dialog; while set, a
     * lost adapter is reported by a red toast at most every 20 seconds instead of a dialog.
     */
    static boolean OBDWeilaangasethier = false;

    /**
     * Amounts charged as time, distance and slow traffic by the GPS meter; the OBD versions
     * follow.
     */
    static double britishColumbiaTimeAmount = 0d;
    static double britishColumbiaDistanceAmount = 0d;
    static double britishColumbiaSlowAmount = 0d;
    /**
     * Whether the latest charge counted as time; each calctarif pass saves it and waiting-only
     * paths restore it, and updatetaximeter reads it for the SLOWTRAFFIC flag.
     */
    static boolean britishColumbiaItIsTime = true;
    static double britishColumbiaTimeOBD = 0d;
    static double britishColumbiaDistanceOBD = 0d;
    static double britishColumbiaSlowOBD = 0d;
    static double britishColumbiaTimeAmountOBD = 0d;
    static double britishColumbiaDistanceAmountOBD = 0d;
    static double britishColumbiaSlowAmountOBD = 0d;
    static boolean britishColumbiaItIsTimeOBD = true;

    /**
     * Smallest lag in seconds seen between a GPS reading's time and its arrival while running;
     * calctarif adds it to the silence limit before building a synthetic point, and 0 is used
     * while it is still at the maximum.
     */
    static float time2waitGPSFromThePast = Float.MAX_VALUE;
    static int numberLocations = 0; // how many locations read in since the last accepted one

    static int lastnonAP = 0; // the last non anchor point used for calculations
    static int lastprevnonAP = 0; // the previous of the last non anchor point

    /**
     * Sum of charged extras from the last extrastotal call.
     */
    static double extrasTotal = 0;
    /**
     * Lines describing the extras, joined with <br>, for the receipt and the back seat.
     */
    static String extrasForReceipt = "";

    /**
     * When true, the meter shows superSeedingAmount instead of the computed fare; extrastotal sets
     * both from locationWiseFare or a selected flat-rate extra.
     */
    static boolean superSeeding = false;
    static double superSeedingAmount = 0d;

    static double gtotcalculatedprevious = -1;//Initially no previous value
    static double gtotcalculatedpreviousOBD = -1;//Initially no previous value

    /**
     * Fixed fare for the trip; when not 0 it seeds the meter in extrastotal and suppresses the
     * invalid-tariff toast.
     */
    static double locationWiseFare = 0d;
    static double grandTotalMeter = -1d; // meter amount of the instant
    static double grandTotalMeterOBD = -1d; // meter amount of the instant
    /**
     * Takes grandTotalMeter's initial value of -1, as that field is initialised first;
     * amountWithExtrasToShow sets it to 0 for an invalid tariff.
     */
    static double grandTotalMeterFinal = grandTotalMeter;

	/**
	 * Tip and amended amounts, added to the meter amount for the displayed price.
	 */
	static double grandTotalTip = 0;
	static double grandTotalAmended = 0;
	
	/**
	 * Stays true until onStartCommand reads HASCREDIT.
	 */
	static boolean hasCredit = true;

    /**
     * OBD counterpart of calctarif: walks taximovedOBD, whose non-Date entries carry a time and a
     * speed, and charges distance computed from speed and elapsed time. It shares the unit, band
     * and slow-surcharge rules of calctarif but has no tolls, impatience or speedless charging. It
     * ends when interrupted or, with the meter stopped, once every record is processed; an
     * exception is recorded and also ends it.
     */
    static void calctarifOBD() {
        try {

            Breadcrumb.leaveBreadcrumb("A=calctarifOBD started");

            // Balanced by the decrement after the loop or in the catch.
            cTarifCountOBD++;

            // Scratch results reused for every record by newtaximovedOBD and newtaxiwaitedOBD.
            nTW tw = new nTW();
            // Stays 1 until a fresh tariff start reads the OBD calibration factor.
            double calibrationFactor = 1.0;

            calctarifRunningOBD = true;

            // Starting the local index at -1 makes the first pass set up the tariff.
            numOBD = 0;
            tarifdetaillocalOBD = -1;
            calcullOBD.hashcode = 0;
            calcullOBD.area_lcd = "";
            calcullOBD.area_ref = 0;
            calcullOBD.area_seq = 0;
            float otherPayBack = 0;
            // Today's date in the same yyyy-MMM-dd form as area_lcd, for the comparison below.
            String todayLCD = new SimpleDateFormat("yyyy-MMM-dd", Locale.US).format(new Date());
            double nutPayBack = 0;

            while (!Thread.currentThread().isInterrupted()) {
                boolean taxiMovedCurrent = false;

                taxiMovedCurrent = (tarifdetaillocalOBD != tarifdetail);

                if (taxiMovedCurrent) {

                    Breadcrumb.leaveBreadcrumb("A=calctarifOBD tarif " + taxiMovedCurrent + "->" + tarifdetaillocalOBD + "-" + tarifdetail);

                    tarifdetaillocalOBD = tarifdetail;

                    // A tariff with the same reference, sequence and date as the one running
                    // counts as unchanged, so its set-up is skipped, unless that date is today.
                    if (tarifreadlocal.area_ref == calcullOBD.area_ref && tarifreadlocal.area_seq == calcullOBD.area_seq && tarifreadlocal.area_lcd.equals(calcullOBD.area_lcd) && (!tarifreadlocal.area_lcd.equals(todayLCD)))
                        taxiMovedCurrent = false;
                }

                // The loop ends only when the meter is stopped, the tariff unchanged and no record
                // is left after numOBD.
                if (stopped && (!taxiMovedCurrent) && ((taximovedOBD.size() < 2) || (numOBD >= (taximovedOBD.size() - 1)))) {
                    // stopped and no unprocessed records left
                    break;

                }

                if (taxiMovedCurrent)  //tarif has changed
                {
                    calcullOBD.hashcode = tarifreadlocal.hashCode();
                    calcullOBD.area_lcd = tarifreadlocal.area_lcd;
                    calcullOBD.area_ref = tarifreadlocal.area_ref;
                    calcullOBD.area_seq = tarifreadlocal.area_seq;

                    double area_unit_test;
                    if (tarifreadlocal.area_unit_time1 != 0) {
                        area_unit_test = tarifreadlocal.area_unit_time1;
                    }
                    if ((tarifreadlocal.area_slow_surch != 0) && (tarifreadlocal.area_unit_time1 == 0) && (tarifreadlocal.area_slow_seconds != 0)) {
                        area_unit_test = tarifreadlocal.area_slow_seconds;
                    }

                    // Until nexttariflimitOBD picks a band, band 1's price is the rounding step
                    // used for usewait pay.
                    tarifreadlocal.increment = tarifreadlocal.area_price1;

                    // nonGPS is the seconds one increment buys at the waiting rate: area_wait_min
                    // 60, increment 0.20 and area_wait_price 0.50 give 24; it is 0 when the tariff
                    // has no first time unit.
                    calcullOBD.nonGPS = tarifreadlocal.area_wait_min;
                    if (tarifreadlocal.area_wait_price != 0) {
                        calcullOBD.nonGPS = (tarifreadlocal.area_wait_min * tarifreadlocal.increment) / tarifreadlocal.area_wait_price;
                    }
                    if (tarifreadlocal.area_unit_time1 == 0) {
                        calcullOBD.nonGPS = 0;
                    }

                    // From here on, a lost adapter is reported by toast instead of the dialog.
                    OBDWeilaangasethier = true;

                    // A user switch keeps the totals and only swaps the rules; otherwise the whole
                    // meter restarts.
                    if (!userSwitched) {
                        updaterunsthreadOBD = true;

                        calcullOBD.usewait = tarifreadlocal.rome;

                        calcullOBD.total = 0;
                        calcullOBD.waited = 0;
                        calcullOBD.waited_accrue = 0;
                        calcullOBD.waitprice = 0;
                        calcullOBD.limitnumber = -1;
                        calcullOBD.limittype = 0;
                        calcullOBD.limitvalue = 0;
                        calcullOBD.tax = 0;
                        calcullOBD.units = 0;

                        calcullOBD.limituseddistance = 0;
                        calcullOBD.limitusedtime = 0;
                        calcullOBD.summeters = 0;

                        calcullOBD.sumseconds = 0;
                        calcullOBD.sumseconds999 = 0;
                        calcullOBD.wait999 = 0;
                        calcullOBD.limitnextdistance = 0;
                        calcullOBD.limitnexttime = 0;
                        calcullOBD.accrue = false;

                        // With no slow delay configured the delay counts as already used.
                        calcullOBD.slowdelayconsumed = tarifreadlocal.area_slow_delay == 0;
                        calcullOBD.slowsecondsrun = 0;
                        calcullOBD.slowextra = 0;
                        calcullOBD.slowextraberlin = 0;

                        calcullOBD.impatience = 0;
                        calcullOBD.maxSpeed = 0;

                        calibrationFactor = Constants.getCalibrationFactor(true);

                        britishColumbiaTimeOBD = 0.0;
                        britishColumbiaDistanceOBD = 0.0;
                        britishColumbiaSlowOBD = 0.0;
                        britishColumbiaTimeAmountOBD = 0.0;
                        britishColumbiaDistanceAmountOBD = 0.0;
                        britishColumbiaSlowAmountOBD = 0.0;

                        numOBD = 0;

                        // The starting charge is the first total; updatetaximeterOBD adds the
                        // other parts.
                        calcullOBD.total = (float) tarifreadlocal.area_startingcharge;

                        //Update display with starting charge
                        updatetaximeterOBD();
                        showmeOBD(num);

                        // Included distance (km) becomes meters and included time is in seconds;
                        // an absent part becomes 9999999, so only the other part can end the
                        // starting charge.
                        if ((tarifreadlocal.area_startingcharge_includes != 0) || (tarifreadlocal.area_startingcharge_includes_type != 0)) {
                            calcullOBD.limitnumber = 0;

                            if (tarifreadlocal.area_startingcharge_includes != 0) {
                                calcullOBD.limituseddistance = tarifreadlocal.area_startingcharge_includes * 1000.0;
                            } else {
                                calcullOBD.limituseddistance = 9999999;
                            }

                            if (tarifreadlocal.area_startingcharge_includes_type != 0) {
                                calcullOBD.limitusedtime = tarifreadlocal.area_startingcharge_includes_type;
                            } else {
                                calcullOBD.limitusedtime = 9999999;
                            }
                        }

                        // limitnumber 0 means still on the starting charge; with nothing included
                        // both thresholds are 0, so the first movement moves on to band 1.
                        calcullOBD.limitnextdistance = calcullOBD.limituseddistance;
                        calcullOBD.limitnexttime = calcullOBD.limitusedtime;
                        calcullOBD.limitnumber = 0;

                    }

                    // Leftover usewait remainder is dropped on every tariff change.
                    nutPayBack = 0;
                }

                if (taximovedOBD.size() == 0) {

                    try {
                        Breadcrumb.leaveBreadcrumb("A=calctarifOBD sleeping 1");
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                        break;
                    }

                    continue;
                }

                Breadcrumb.leaveBreadcrumb("A=calctarif OBD with num->" + numOBD + " " + taximovedOBD.size());

                // The flag is saved so paths that only wait or sleep can restore it.
                boolean itisTime = britishColumbiaItIsTimeOBD;
                britishColumbiaItIsTimeOBD = false;

                // The first entry is the start marker; while nothing follows it, the adapter's
                // silence is checked and the loop waits.
                if (numOBD == 0) {

                    boolean pauseMode = false;
                    Date newDate = (Date) taximovedOBD.get(0);
                    long weilaangehier = 0;

                    if (taximovedOBD.size() == 1) {
                        //check if OBD is totally gone.
                        Date newDat2 = new Date();
                        weilaangehier = newDat2.getTime() - newDate.getTime();

                        // More than 10 seconds since the start marker without a record triggers
                        // the loss warning.
                        if (weilaangehier > 10000) //OBD latest wait is greater than 10 seconds
                        {
                            obd_probably_gone(weilaangehier);
                        }
                        pauseMode = true;
                    }

                    if (pauseMode) {

                        try {
                            Breadcrumb.leaveBreadcrumb("A=calctarif OBD sleeping 3");
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                            break;
                        }

                        britishColumbiaItIsTimeOBD = itisTime;
                        continue;
                    }
                }


                if ((numOBD < taximovedOBD.size())) {

                    if ((numOBD + 1) == taximovedOBD.size()) // only the newest record is left: wait for the next one
                    {
                        // updaterunsthreadOBD false means a stop marker came last: waiting since
                        // then accrues live and the meter refreshes each second. Otherwise the age
                        // of the newest speed record is checked against WEILAANGASETHIEROBD.
                        if (!updaterunsthreadOBD) {
                            newtaxiwaitedOBD(numOBD, tw);

                            calcullOBD.waited_accrue = tw.waited_accrue;
                            calcullOBD.waited = calcullOBD.waited + tw.waited;

                            wait_calcOBD();

                            britishColumbiaItIsTimeOBD = true;
                            updatetaximeterOBD();
                            showmeOBD(num);

                        } else {
                            long weilaangehier = -1;
                            if (!taximovedOBD.get(numOBD).getClass().getName().contains("Date")) {
                                final OBD record = (OBD) taximovedOBD.get(numOBD);

                                Date namae = new Date();
                                weilaangehier = namae.getTime() - record.when;
                            }

                            if (weilaangehier > WEILAANGASETHIEROBD) // no new OBD record for too long
                            {
                                obd_probably_gone(weilaangehier);
                            }
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                            break;
                        }

                        britishColumbiaItIsTimeOBD = itisTime;
                        continue;
                    }

                    // Advance to the next record and measure the stretch up to it.
                    numOBD = numOBD + 1;

                    tw.meters = 0.0;
                    tw.seconds = 0.0;
                    tw.veloc = 0.0;

                    calcullOBD.speed = 0;
                    // A Date record (stop or continue) returns true and only waiting is charged
                    // for it.
                    boolean wasmovement = newtaximovedOBD(numOBD, tw);

                    calcullOBD.speed = tw.speed;

                    // Highest speed of the trip in whole display units.
                    calcullOBD.maxSpeed = Math.max((int)calcullOBD.speed, calcullOBD.maxSpeed);

                    if (wasmovement == true) {
                        newtaxiwaitedOBD(numOBD, tw);
                        calcullOBD.waited_accrue = tw.waited_accrue;
                        calcullOBD.waited = calcullOBD.waited + tw.waited;

                        wait_calcOBD();

                        britishColumbiaItIsTimeOBD = false;
                        updatetaximeterOBD();
                        showmeOBD(numOBD);
                        continue;
                    }

                    //increase the meters
                    calcullOBD.summeters += (tw.meters * calibrationFactor);
                    // Both counters grow on every record, distance scaled by the calibration
                    // factor; the unit windows below decide what is charged.
                    calcullOBD.sumseconds += tw.seconds;
                    calcullOBD.accrue = false;

                    // On the starting charge nothing is billed until the included distance or time
                    // is passed; then band 1 starts through nexttariflimitOBD.
                    if (calcullOBD.limitnumber == 0) {
                        if ((calcullOBD.summeters >= calcullOBD.limituseddistance) || (calcullOBD.sumseconds >= calcullOBD.limitusedtime)) {
                            nexttariflimitOBD((calcullOBD.summeters >= calcullOBD.limituseddistance), true);
                        } else {
                            britishColumbiaItIsTimeOBD = false;
                            updatetaximeterOBD();
                            showmeOBD(numOBD);
                            continue;
                        }
                    }

                    // The slow surcharge only applies to tariffs without a first time unit.
                    if ((tarifreadlocal.area_unit_time1 == 0) && (tarifreadlocal.area_slow_surch != 0)) {

                        if (calcullOBD.speed >= 0.0) {
                            if (calcullOBD.speed <= tarifreadlocal.area_slow_speed) {
                                calcullOBD.slowsecondsrun = calcullOBD.slowsecondsrun + tw.seconds;

                                if (!calcullOBD.slowdelayconsumed) {
                                    if (tarifreadlocal.area_slow_delay < calcullOBD.slowsecondsrun) {
                                        calcullOBD.slowdelayconsumed = true;
                                        calcullOBD.slowsecondsrun = calcullOBD.slowsecondsrun - tarifreadlocal.area_slow_delay;
                                    } else {
                                        britishColumbiaItIsTimeOBD = itisTime;
                                        continue;
                                    }
                                }

                                // decimate counts whole slow periods after the delay: 150 s at 60
                                // s periods gives 2, so slowextra is twice the surcharge and 120 s
                                // are booked as slow time.
                                if (tarifreadlocal.area_slow_seconds != 0) {
                                    int decimate = (int) (float) (calcullOBD.slowsecondsrun / tarifreadlocal.area_slow_seconds);
                                    calcullOBD.slowextra = tarifreadlocal.area_slow_surch * decimate;
                                    britishColumbiaSlowOBD = (decimate * tarifreadlocal.area_slow_seconds);
                                }
                            } else if (tarifreadlocal.area_slow_everytime.equals("Y")) {
                                // Driving faster with every-time set moves the surcharge into
                                // slowextraberlin and restarts the delay and the count.
                                calcullOBD.slowdelayconsumed = (tarifreadlocal.area_slow_delay == 0);
                                calcullOBD.slowsecondsrun = 0;
                                calcullOBD.slowextraberlin = calcullOBD.slowextraberlin + calcullOBD.slowextra;
                                calcullOBD.slowextra = 0;
                            }
                        }
                    }

                    // Still inside the current unit window: nothing new is billed, but accrue
                    // marks a started unit so the display can show one unit price ahead.
                    if ((calcullOBD.summeters <= calcullOBD.limitnextdistance) && (calcullOBD.sumseconds <= calcullOBD.limitnexttime)) {
                        //didnt quite get the distance to excite th accrued total.

                        calcullOBD.accrue = (calcullOBD.usewait == 0) && ((calcullOBD.summeters > calcullOBD.limituseddistance) || (calcullOBD.sumseconds > calcullOBD.limitusedtime));

                        calcullOBD.total += otherPayBack;
                        otherPayBack = 0;

                        britishColumbiaItIsTimeOBD = itisTime;
                        updatetaximeterOBD();
                        showmeOBD(numOBD);

                        continue;
                    }


                    if (!((calcullOBD.summeters > calcullOBD.limitnextdistance) || (calcullOBD.sumseconds > calcullOBD.limitnexttime))) {
                        britishColumbiaItIsTimeOBD = itisTime;
                        showmeOBD(numOBD);

                        continue;
                    }

                    double i;

                    // i is how many distance units fit since the last charged point: used 1000 m,
                    // next 1200 m and summeters 1450 give 2.25. A window at the 9000000 sentinel
                    // or of zero size gives 0.
                    if ((calcullOBD.limitnextdistance < 9000000) && ((calcullOBD.limitnextdistance - calcullOBD.limituseddistance) != 0)) {
                        i = (calcullOBD.summeters - calcullOBD.limituseddistance) / (calcullOBD.limitnextdistance - calcullOBD.limituseddistance);
                    } else {
                        i = 0;
                    }

                    double multiplicand_time;

                    // The same ratio for time.
                    if ((calcullOBD.limitnexttime < 9000000) && ((calcullOBD.limitnexttime - calcullOBD.limitusedtime) != 0)) {
                        multiplicand_time = (calcullOBD.sumseconds - calcullOBD.limitusedtime) / (calcullOBD.limitnexttime - calcullOBD.limitusedtime);
                    } else {
                        multiplicand_time = 0;
                    }

                    int multiplicand = 0;
                    boolean distancewins = true;
                    double indexerinc;

                    // whole units decide whether time or distance is charged
                    if ((int) multiplicand_time > (int) i) {
                        // Time is charged only with more whole units than distance; a tie goes to
                        // distance.
                        multiplicand = (int) (multiplicand_time);
                        indexerinc = (multiplicand * (calcullOBD.limitnexttime - calcullOBD.limitusedtime));
                        britishColumbiaTimeOBD = (britishColumbiaTimeOBD + indexerinc);
                        britishColumbiaItIsTimeOBD = true;
                        distancewins = false;
                    } else {
                        multiplicand = (int) (i);

                        indexerinc = (multiplicand * (calcullOBD.limitnextdistance - calcullOBD.limituseddistance));
                        britishColumbiaDistanceOBD = (britishColumbiaDistanceOBD + indexerinc);
                        britishColumbiaItIsTimeOBD = false;
                    }

                    // fraction of the winning measure
                    if (!distancewins) {
                        i = multiplicand_time;
                    }

                    calcullOBD.units += multiplicand;

                    // Each whole unit costs youpay, the price of the current band.
                    double newpartialpay = (double) multiplicand * calcullOBD.youpay;

                    calcullOBD.accrue = (i != multiplicand);

                    // Tariffs with usewait price time units through a running remainder rounded to
                    // the price step.
                    if ((distancewins == false) && (calcullOBD.usewait != 0)) {

                        nutPayBack = (nutPayBack + ((double) multiplicand * calcullOBD.usewaitincrement));

                        // Rounds to the nearest multiple of increment and keeps the rest:
                        // increment 0.10 and a balance of 0.07 pay 0.10 and keep -0.03.
                        double nutPay = ((int) ((nutPayBack + (tarifreadlocal.increment / 2)) / tarifreadlocal.increment)) * tarifreadlocal.increment;
                        nutPayBack = nutPayBack - nutPay;

                        newpartialpay = nutPay;
                        calcullOBD.accrue = false;
                    }

                    // A negative amount is not charged, and a distance unit is rebooked as time.
                    if (newpartialpay < 0) {
                        if (britishColumbiaItIsTimeOBD == false) {
                            britishColumbiaItIsTimeOBD = true;
                            britishColumbiaDistanceOBD = britishColumbiaDistanceOBD - indexerinc;
                            britishColumbiaTimeOBD = britishColumbiaTimeOBD + indexerinc;
                        }

                        newpartialpay = 0;
                    }

                    calcullOBD.total += newpartialpay;
                    calcullOBD.accrue = (i != multiplicand);

                    if (britishColumbiaItIsTimeOBD != false) {
                        britishColumbiaTimeAmountOBD = britishColumbiaTimeAmountOBD + newpartialpay;
                    } else {
                        britishColumbiaDistanceAmountOBD = britishColumbiaDistanceAmountOBD + newpartialpay;
                    }


                    updatetaximeterOBD();
                    showmeOBD(numOBD);


                    // One check per whole unit: when the band limit is reached (total for type 2,
                    // distance in km for type 1) the next band starts, otherwise only the unit
                    // window moves on.
                    for (int guar = 0; guar < multiplicand; guar = guar + 1) {

                        // Both sides are compared in thousandths as whole numbers: a total of
                        // 19.9996 rounds to 20000 and so reaches a limit of 20.
                        long totalroundedto_int = Math.round(calcullOBD.total * 1000);

                        boolean valuelimitreached = (calcullOBD.limittype == 2) && (totalroundedto_int >= (long) (calcullOBD.limitvalue * 1000));

                        if (calcullOBD.limittype == 1) {
                            valuelimitreached = (calcullOBD.summeters >= (calcullOBD.limitvalue * 1000));
                        }

                        if (valuelimitreached) {

                            nexttariflimitOBD((calcullOBD.summeters >= calcullOBD.limitnextdistance), true);

                            calcullOBD.accrue = false;

                            updatetaximeterOBD();
                            showmeOBD(numOBD);

                        } else {
                            nexttariflimitOBD(distancewins, false);
                        }
                    }

                    continue;

                }
                else {
                    try {
                        Breadcrumb.leaveBreadcrumb("A=calctarif OBD sleeping 2");
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                        break;
                    }
                }

                // Restores the time flag on the sleep path.
                britishColumbiaItIsTimeOBD = itisTime;
            }

            Breadcrumb.leaveBreadcrumb("A=calctarifOBD finished");
            calctarifRunningOBD = false;
            cTarifCountOBD--;

        } catch (Exception e) {
            // A crash ends the loop but still clears the running flag and balances the counter.
            Breadcrumb.leaveBreadcrumb("I=CALCTARIFCRASHOBD->" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);

            calctarifRunningOBD = false;
            cTarifCountOBD--;
        }
    }

    // The taximeter "odometer"
    private static class nTW {
        /**
         * Meters between the two records last compared, scaled by 0.621371192237334 for miles
         * tariffs.
         */
        double meters = 0D;
        /**
         * Seconds between those records.
         */
        double seconds = 0D;
        /**
         * Seconds between a stop marker and the continue marker that follows it.
         */
        double waited = 0D;
        /**
         * Seconds since the newest stop marker when it is the newest record; recomputed on each
         * call.
         */
        double waited_accrue = 0D;
        /**
         * Speed of the newer record in km/h or mph; stays below -990 when the record has none.
         */
        double speed = 0D;
        double veloc = 0D;
    }

    // Tariff calculation loop: walks the recorded taxi movements, applies geofence tolls,
    // impatience charges and distance or time limits, and reports crashes.
    static void calctarif() {
        // Balanced by cTarifCount-- after the loop, which also runs after a crash.
        try {
            Breadcrumb.leaveBreadcrumb("A=calctarif started");
            // Cleared at start; set to Y when the two-hour background stop fires.
            Constants.storedata("STOPPEDAFTER2HOURS", "N");
            // Geofence zones of the current tariff as parallel lists: name, centre, radius in
            // meters, toll amount and optional time rule.
            ArrayList<String> fnames = new ArrayList<String>();
            ArrayList<Location> flonglat = new ArrayList<Location>();
            ArrayList<Double> fradius = new ArrayList<Double>();
            ArrayList<Double> ftoll = new ArrayList<Double>();
            ArrayList<String> ftime = new ArrayList<String>();
            cTarifCount++;
            // Scratch result reused for every record.
            nTW bc_now = new nTW();
            lastnon999 = 0;
            lastprevnon999 = 0;
            userSwitched = false;
            calctarifRunning = true;
            num = 0;
            tarifdetaillocal = -1;
            calcull.area_lcd = "";
            calcull.area_ref = 0;
            calcull.area_seq = 0;
            calcull.hashcode = 0;
            SimpleDateFormat lcdSDF = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
            String lcd = lcdSDF.format(new Date());
            // Makes the two-hour stop fire only once per run.
            int am_i_stopped_because_two_hours = 0;
            int fincount = 0;
            // Limits the diagnostic report below to once per run.
            int ticketFound = 0;
            double calibrationFactor = 1D;
            // Holds the speedless charge (wait999) once a point with speed arrives; it is then
            // added to the total or used as the lowest price of a unit.
            float mystatic_impatience_time = 0;
            // Rounding remainder for usewait time units, reset on every tariff change.
            double usewaitbalance = 0;
            // Seconds of silence after which a synthetic point is added; set from the tariff's
            // first time unit or its slow period.
            int everyX = 30;
            while (true) {
                if (Thread.currentThread().isInterrupted()) break;
                // After a tariff error the loop idles until maindescerror passes, then takes the
                // first cached tariff or posts an error text and colour.
                if (maindescerror != null) {
                    if (!maindescerror.before(Calendar.getInstance())) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            break;
                        }
                        continue;
                    } else {
                        maindescerror = null;
                        tarifdetaillocal = 0;
                        tarifdetail = -1;
                        // Cached tariffs exist: tarifdetail 0 against a local -1 makes the next
                        // pass set up the first one.
                        if (tarifsfound.size() != 0) {
                            tarifdetail = 0;
                            tarifdetaillocal = -1;
                            String maindesctext1 = MyApp.getContext().getString(R.string.using_tariffs_from_cache);
                            realtariff = true;
                            loginDetailsEditor.putString("MYTAXICONTROLTOAST", maindesctext1);
                            loginDetailsEditor.putString("SHOWTARIFFDETAIL", "0");
                            loginDetailsEditor.commit();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                break;
                            }
                            continue;
                        } else {
                            String maindesctext1 = "";
                            if (!cache_exists) {
                                maindesctext1 = MyApp.getCurrentActivity().getString(R.string.cache_on_device_is_empty_select_menu_option_reload_database_);
                                loginDetailsEditor.putString("MAINDESCTEXTCOLOR", "" + ContextCompat.getColor(Constants.contextMTC, R.color.lightred));
                                loginDetailsEditor.commit();
                            } else {
                                if (myLocation != null) {
                                    if (downloadOK) {
                                        Breadcrumb.leaveBreadcrumb("I=current_location_not_supported_2");
                                        maindesctext1 = MyApp.getCurrentActivity().getString(R.string.current_location_not_supported);
                                        loginDetailsEditor.putString("MAINDESCTEXTCOLOR", "" + android.graphics.Color.RED);
                                        loginDetailsEditor.commit();
                                    } else {
                                        maindesctext1 = MyApp.getCurrentActivity().getString(R.string.no_tariff_data_found_on_device);
                                        loginDetailsEditor.putString("MAINDESCTEXTCOLOR", "" + android.graphics.Color.RED);
                                        loginDetailsEditor.commit();
                                    }
                                }
                            }
                            loginDetailsEditor.putString("MAINDESCTEXT", maindesctext1);
                            loginDetailsEditor.commit();
                            num = 0;
                        }
                    }
                }
                boolean tarifdiff = false;
                if (tarifdetaillocal != tarifdetail) tarifdiff = true;
                if (tarifdiff) {
                    Breadcrumb.leaveBreadcrumb("A=calctarif tarif " + tarifdiff + "->" + tarifdetaillocal + "-" + tarifdetail);
                    tarifdetaillocal = tarifdetail;
                    tarifreadlocal.increment = tarifreadlocal.area_price1;
                    mitaxFare2Update = true;
                    // Same reference, sequence and date counts as unchanged, and skips the meter
                    // reset, unless that date is today.
                    if (tarifreadlocal.area_ref == calcull.area_ref && tarifreadlocal.area_seq == calcull.area_seq && tarifreadlocal.area_lcd.equals(calcull.area_lcd)) {
                        if (!tarifreadlocal.area_lcd.equals(lcd)) {
                            tarifdiff = false;
                        }
                    }
                }
                // stopped is re-read from the preferences on every pass so the driver's stop takes
                // effect.
                stopped = Constants.sharedPrefs.getBoolean("STOPPED", true);
                // With the meter stopped and nothing left after the current index, the loop ends.
                if (stopped && !tarifdiff) {
                    if ((taximoved.size() < 2) || (num >= (taximoved.size() - 1))) {
                        break;
                    }
                }

                // The two-hour background stop is checked only while running in the background,
                // once per run, and only when the loop has caught up with the records.
                boolean checkTwoHours = false;
                if (MyApp.isMyAppInBackGround()) {
                    if (am_i_stopped_because_two_hours == 0 && !stopped) checkTwoHours = true;
                }

                if (checkTwoHours) {
                    if ((num + 1) == taximoved.size()) {
                        if (isInBackgroundTime != 0) {
                            Date fnow = new Date();
                            long elapsed = fnow.getTime();
                            // 2 * 60 * 60 * 1000 is 7200000 milliseconds after isInBackgroundTime.
                            if (elapsed > (isInBackgroundTime + (2 * 60 * 60 * 1000))) {
                                Breadcrumb.leaveBreadcrumb("A=Background Calctarif stopped after 2 hours->" + isInBackgroundTime + " " + fnow.getTime());
                                Constants.storedata("STOPPEDAFTER2HOURS", "Y");
                                // Closing markers depend on updateruns: with 2, two Date pairs go
                                // into all lists (those also in taximovedFREE add no waiting);
                                // with 1, one Date.
                                if (updateruns == 2) {
                                    Date nu = new Date();
                                    taximovedFREE.add(nu);
                                    taximovedFREE.add(nu);
                                    synchronized (taximoved) {
                                        taximoved.add(nu);
                                        taximoved.add(nu);
                                    }
                                    synchronized (taximovedOBD) {
                                        taximovedOBD.add(nu);
                                        taximovedOBD.add(nu);
                                    }
                                    writeInterrupted(false);
                                }
                                if (updateruns == 1) {
                                    Date nu = new Date();
                                    synchronized (taximoved) {
                                        taximoved.add(nu);
                                    }
                                    synchronized (taximovedOBD) {
                                        taximovedOBD.add(nu);
                                    }
                                    writeInterrupted(false);
                                }
                                // Location updates stop, and a last Date also listed in
                                // taximovedFREE closes the record without charging waiting for it.
                                locStop = true;
                                removelocationupdates();
                                updateruns = 2;
                                Date nu = new Date();
                                taximovedFREE.add(nu);
                                synchronized (taximoved) {
                                    taximoved.add(nu);
                                }
                                synchronized (taximovedOBD) {
                                    taximovedOBD.add(nu);
                                }
                                writeInterrupted(false);
                                am_i_stopped_because_two_hours = 1;
                            }
                        }
                    }
                }
                // Fresh tariff set-up: reference data, back seat info, timings, zones and, without
                // a user switch, a full meter reset.
                if (tarifdiff) {
                    calcull.hashcode = tarifreadlocal.hashCode();
                    calcull.area_lcd = tarifreadlocal.area_lcd;
                    calcull.area_ref = tarifreadlocal.area_ref;
                    calcull.area_seq = tarifreadlocal.area_seq;
                    // A back seat failure must not stop the set-up.
                    try {
                        backSeatGeneralInformation(tarifreadlocal);
                        backSeatTellAboutPaymentMethods(tarifreadlocal);
                    } catch (Exception e2) {
                    }
                    if (tarifreadlocal.area_unit_time1 != 0) {
                        everyX = (int) tarifreadlocal.area_unit_time1;
                    } else {
                        everyX = 30;
                    }
                    // Slow-traffic tariffs without a time unit use their slow period instead.
                    if ((tarifreadlocal.area_slow_surch != 0) && (tarifreadlocal.area_unit_time1 == 0) && (tarifreadlocal.area_slow_seconds != 0)) {
                        everyX = (int) tarifreadlocal.area_slow_seconds;
                    }
                    Breadcrumb.leaveBreadcrumb("I=USERSWITCHFARENEGINE->" + userSwitched);
                    if (!userSwitched) {
                        lastnon999 = 0;
                        lastprevnon999 = 0;
                    }
                    if (!userSwitched) {
                        tariffsUsed.clear();
                        tariffsUsedDate.clear();
                    }
                    // Every tariff change is appended to the receipt history, also on a user
                    // switch.
                    tariffsUsed.add(tarifreadlocal);
                    tariffsUsedDate.add(new Date());
                    tarifreadlocal.increment = tarifreadlocal.area_price1;
                    // nonGPS is the seconds one increment buys at the waiting rate: wait_min 30,
                    // increment 0.10 and wait_price 0.30 give 10; wait999_calc prices speedless
                    // stretches with it.
                    calcull.nonGPS = tarifreadlocal.area_wait_min;
                    if (tarifreadlocal.area_wait_price != 0) {
                        calcull.nonGPS = tarifreadlocal.area_wait_min * tarifreadlocal.increment / tarifreadlocal.area_wait_price;
                    }
                    if (tarifreadlocal.area_unit_time1 == 0) {
                        calcull.nonGPS = 0;
                    }
                    Breadcrumb.leaveBreadcrumb("I=calcull.nongps->" + calcull.nonGPS);
                    // The impatience rate is wait_price per wait_min seconds, for example 0.30 per
                    // 30 s is 0.01 per second, before Constants adjusts it.
                    calcull.impatiencePerSecondAmount = 0;
                    calcull.impatienceWaitingTimeUpdate = Constants.impatienceWaitingTimeUpdate();
                    if (tarifreadlocal.area_wait_price != 0D) {
                        calcull.impatiencePerSecondAmount = tarifreadlocal.area_wait_price / tarifreadlocal.area_wait_min;
                    }
                    calcull.impatiencePerSecondAmount = Constants.getimpatiencePerSecondAmount(calcull.impatiencePerSecondAmount);

                    // A non-zero usewait switches time units to pricing through the rounded
                    // remainder.
                    calcull.usewait = tarifreadlocal.rome;

                    if (!userSwitched) {
                        updaterunsthread = true;
                        calcull.total = 0;
                        calcull.waited = 0D;
                        calcull.waited_accrue = 0D;
                        calcull.waitprice = 0D;
                        calcull.limitnumber = -1;
                        calcull.limittype = 0;
                        calcull.limitvalue = 0D;
                        calcull.tax = 0D;
                        calcull.units = 0;
                        calcull.limituseddistance = 0;
                        calcull.limitusedtime = 0D;
                        calcull.summeters = 0D;
                        calcull.sumseconds = 0D;
                        calcull.sumseconds999 = 0D;
                        calcull.wait999 = 0D;
                        calcull.limitnextdistance = 0;
                        calcull.limitnexttime = 0;
                        calcull.accrue = false;
                        calcull.slowdelayconsumed = (tarifreadlocal.area_slow_delay == 0);
                        calcull.slowsecondsrun = 0;
                        calcull.slowextra = 0D;
                        calcull.slowsecondsalreadyused = 0D;
                        calcull.slowextraalreadyadded = 0D;
                        calcull.slowextraberlin = 0D;
                        calcull.impatience = 0D;
                        calcull.maxSpeed = 0;
                        calcull.toll = 0;
                        calcull.salik = "";
                        // The calibration factor scales every measured meter.
                        calibrationFactor = Constants.getCalibrationFactor(false);
                        britishColumbiaTime = 0D;
                        britishColumbiaDistance = 0D;
                        britishColumbiaSlow = 0D;
                        britishColumbiaTimeAmount = 0D;
                        britishColumbiaDistanceAmount = 0D;
                        britishColumbiaSlowAmount = 0D;
                    }
                    // Toll extras charged for the previous zone list are reset (selection and
                    // amount) so the new list starts uncharged.
                    try {
                        for (String geofenceName : fnames) {
                            int itisfound = -1;
                            // Extras are groups of four strings with the name second and the
                            // amount third.
                            for (int ext = 0; ext < tarifread.extras.size(); ext += 4) {
                                if (tarifread.extras.get(ext + 1).equals(geofenceName)) {
                                    itisfound = ext;
                                    break;
                                }
                            }
                            if (itisfound >= 0) {
                                String no = tarifread.area_ref + "-" + tarifread.area_seq + "-" + itisfound;
                                String yesnoStored = extrasRunning.getString(no, "0");
                                if (yesnoStored.equals("" + 1)) {
                                    editorextrasRunning.putString(no, "0");
                                    no = tarifread.area_ref + "-" + tarifread.area_seq + "-" + (itisfound + 2);
                                    editorextrasRunning.putString(no, "0");
                                    editorextrasRunning.commit();
                                }
                            }
                        }
                    } catch (Exception e4) {
                    }
                    fnames.clear();
                    flonglat.clear();
                    fradius.clear();
                    ftoll.clear();
                    ftime.clear();
                    fincount = 0;
                    // Zones are read as GEOFENCE-1, GEOFENCE-2, ... until the first missing
                    // number.
                    while (true) {
                        fincount++;
                        String no = "GEOFENCE-" + fincount;
                        String geofence = whiteLabelling.get(no);
                        if (geofence != null) {
                            // Entry format: name : latitude : longitude : radius : (unused here) :
                            // toll [: time rule].
                            String[] parts = geofence.split(" : ");
                            // An entry with fewer than six parts is skipped but numbering goes on.
                            if (parts.length < 6) {
                                Breadcrumb.leaveBreadcrumb("A=Invalid Geofence in calctarif" + geofence);
                                continue;
                            } else {
                                fnames.add(parts[0]);
                                Location loc = new Location("GPS");
                                loc.setLatitude(Double.parseDouble(parts[1]));
                                loc.setLongitude(Double.parseDouble(parts[2]));
                                flonglat.add(loc);
                                fradius.add(Double.parseDouble(parts[3]));
                                ftoll.add(Double.parseDouble(parts[5]));
                            }
                            if (parts.length > 6) {
                                ftime.add(parts[6]);
                            } else {
                                ftime.add("");
                            }
                            Breadcrumb.leaveBreadcrumb("A=Added Calctarif Geofence " + geofence);
                        } else {
                            break;
                        }
                    }
                    // Without a user switch the meter restarts from the starting charge.
                    if (!userSwitched) {
                        num = 0;
                        init_taximeter();
                        calcull.total = (float) tarifreadlocal.area_startingcharge;
                        updatetaximeter();
                        showme(num, 1);
                        Breadcrumb.leaveBreadcrumb("I=CalcTarifChange->" + tarifreadlocal.toString() + " " + tarifreadlocal.area_startingcharge_includes + " " + tarifreadlocal.area_startingcharge_includes_type);
                        // Included km and seconds end the starting charge; whichever is absent
                        // gets the 9999999 sentinel.
                        if (tarifreadlocal.area_startingcharge_includes != 0 || tarifreadlocal.area_startingcharge_includes_type != 0) {
                            calcull.limitnumber = 0;
                            if (tarifreadlocal.area_startingcharge_includes != 0) {
                                calcull.limituseddistance = tarifreadlocal.area_startingcharge_includes * 1000D;
                            } else {
                                calcull.limituseddistance = 9999999D;
                            }
                            if (tarifreadlocal.area_startingcharge_includes_type != 0) {
                                calcull.limitusedtime = tarifreadlocal.area_startingcharge_includes_type;
                            } else {
                                calcull.limitusedtime = 9999999D;
                            }
                        }
                        Breadcrumb.leaveBreadcrumb("I=CalcTarif_Limituseddistance->" + calcull.limituseddistance);
                        calcull.limitnextdistance = calcull.limituseddistance;
                        calcull.limitnexttime = calcull.limitusedtime;
                        // Set again in every case: with nothing included both thresholds stay 0,
                        // so the first movement enters band 1.
                        calcull.limitnumber = 0;
                    }
                    usewaitbalance = 0;
                }
                if (taximoved.size() == 0) {
                    try {
                        Breadcrumb.leaveBreadcrumb("A=calctarif sleeping 1");
                        Thread.sleep(1000);
                        continue;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                Breadcrumb.leaveBreadcrumb("A=calctarif with num->" + num + " " + taximoved.size());
                // The time flag is saved so waiting-only paths can restore it.
                boolean oldbritishColumbiaItIsTime = britishColumbiaItIsTime;
                britishColumbiaItIsTime = false;
                // Impatience is the wait before the first position: seconds from the start marker
                // to the first location, or to now while none has arrived.
                if (num == 0) {
                    long lastknownTime = ((Date) taximoved.get(0)).getTime();
                    long lastknownTimeLatestPointTime = lastknownTime;
                    boolean onlyFirstPoint = false;
                    if (taximoved.size() == 1) {
                        onlyFirstPoint = true;
                        lastknownTimeLatestPointTime = new Date().getTime();
                    } else {
                        if (taximoved.get(1).getClass().getName().contains("Location")) {
                            lastknownTimeLatestPointTime = ((Location) taximoved.get(1)).getTime();
                        }
                    }
                    // The millisecond difference is divided as whole numbers: 2500 ms becomes 2
                    // seconds.
                    double impatienceSeconds = (lastknownTimeLatestPointTime - lastknownTime) / 1000;
                    if (impatienceSeconds != 0) {
                        // A delayed start charges no impatience.
                        if (Constants.retrieveValue("GODELAYED").equals("Y")) {
                            calcull.impatience = 0;
                        } else {
                            double impatience_wait_threshold = Constants.impatienceWaitingThreshold(tarifreadlocal);
                            if (impatience_wait_threshold < impatienceSeconds) {
                                // Seconds above the Constants gift are priced: 300 s waited, a
                                // gift of 60 and 0.01 per second give 2.40, kept only if larger
                                // than before.
                                double impatienceSecondsToUseInCalculations = impatienceSeconds - Constants.impatienceWaitingGift((int) impatience_wait_threshold);
                                double impatiencePrice = 0D;
                                if (impatienceSecondsToUseInCalculations > 0) {
                                    impatiencePrice = calcull.impatiencePerSecondAmount * impatienceSecondsToUseInCalculations;
                                    if (impatiencePrice > calcull.impatience) calcull.impatience = impatiencePrice;
                                    // The meter and the time totals are updated only each time the
                                    // chargeable seconds pass the next impatienceWaitingTimeUpdate
                                    // step.
                                    if (impatienceSecondsToUseInCalculations < calcull.impatienceWaitingTimeUpdate) {
                                        Breadcrumb.leaveBreadcrumb("A=calctarif impatiencecontinue");
                                    } else {
                                        calcull.impatienceWaitingTimeUpdate += Constants.impatienceWaitingTimeUpdate();
                                        Breadcrumb.leaveBreadcrumb("A=calctarif impatienceupdate");
                                        britishColumbiaItIsTime = true;
                                        updatetaximeter();
                                        // Time totals are only booked once a location exists, not
                                        // while still waiting for it.
                                        if (taximoved.size() != 1) {
                                            britishColumbiaTime += impatienceSecondsToUseInCalculations;
                                            britishColumbiaTimeAmount += impatiencePrice;
                                        }

                                        ArrayList<Object> tmp = null;
                                        showme(num, 2);
                                        // The driver is told about the impatience charge once per
                                        // activity run, and only when the rate is not zero.
                                        if (AltaVoActivity.alreadyPromptedPatience) {
                                        } else {
                                            if (calcull.impatiencePerSecondAmount == 0) {
                                            } else {
                                                AltaVoActivity.alreadyPromptedPatience = true;
                                                tmp = new ArrayList<Object>();
                                                tmp.add(new DecimalFormat("#0").format(impatience_wait_threshold));
                                                tmp.add(new DecimalFormat("#0.0000").format(calcull.impatiencePerSecondAmount));
                                                tmp.add(tarifreadlocal.area_ccy);
                                                tmp.add(tarifreadlocal);
                                                try {
                                                mtc.impatienceTellUser(tmp);
                                                } catch (Exception ex) {

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        calcull.impatience = 0;
                    }
                    // Only the start marker so far: wait a second and look again.
                    if (onlyFirstPoint) {
                        try {
                            Breadcrumb.leaveBreadcrumb("A=calctarif sleeping 3");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        }
                        britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                        continue;
                    }
                }
                // num can reach the list size; the meter is refreshed when
                // Constants.isMITAXupAndRunning says so, then the loop waits.
                if (num >= taximoved.size()) {
                    if (Constants.isMITAXupAndRunning()) {
                        updatetaximeter();
                    }
                    try {
                        Breadcrumb.leaveBreadcrumb("A=calctarif sleeping 2");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                    continue;
                }
                // At the newest record: while paused (updaterunsthread false) waiting accrues
                // live; while running, a synthetic point is added after a silence.
                if ((num + 1) == taximoved.size()) {
                    if (updaterunsthread == false) {
                        newtaxiwaited(num, bc_now);
                        calcull.waited_accrue = bc_now.waited_accrue;
                        calcull.waited += bc_now.waited;
                        wait_calc();
                        britishColumbiaItIsTime = true;
                        updatetaximeter();
                        showme(num, 3);
                    } else {
                        Object tmpo = taximoved.get(num);
                        Location tmpNewTaximoved = myLocation;
                        long createdTime = 0;
                        if (tmpo.getClass().getName().contains("Date")) {
                            createdTime = ((Date) tmpo).getTime();
                        } else {
                            tmpNewTaximoved = (Location) tmpo;
                            createdTime = tmpNewTaximoved.getTime();
                        }
                        long nowTime = new Date().getTime();
                        // Age of the newest record as a negative number of ms: with everyX 30 and
                        // a GPS lag of 2 s, a point is added after more than 32 s of silence.
                        double deltaMillies = createdTime - nowTime;
                        float my_time2waitGPSFromThePast = time2waitGPSFromThePast;
                        if (time2waitGPSFromThePast == Float.MAX_VALUE) my_time2waitGPSFromThePast = 0;
                        if (deltaMillies < -(everyX + my_time2waitGPSFromThePast) * 1000F) {
                            // The copy keeps the last good reading's other fields but takes the
                            // newest stored position, no speed (-999) and the current time, so it
                            // is charged as a speedless stretch.
                            if (Constants.lastknownlocGood != null) {
                                newone = new Location(Constants.lastknownlocGood);
                            } else {
                                newone = new Location(myLocation);
                            }
                            newone.setAltitude(0D);
                            newone.setAccuracy(0);
                            newone.setBearing(0);
                            newone.setLatitude(tmpNewTaximoved.getLatitude());
                            newone.setLongitude(tmpNewTaximoved.getLongitude());
                            newone.setProvider("GPS");
                            newone.setSpeed(-999);
                            newone.setTime(new Date().getTime());
                            // After location updates are removed, no synthetic points are added.
                            if (!locStop) {
                                addpoint(newone);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                    britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                    continue;
                }
                // Advance to the next record.
                num++;
                try {
                    // Geofence tolls: each zone is charged once when a stored position lies within
                    // its radius.
                    for (int i = 0; i < flonglat.size(); i++) {
                        Location loc = flonglat.get(i);
                        Location tmp = (Location) taximoved.get(num);
                        if (tmp.getClass().getName().contains("Location")) {
                            float dist = tmp.distanceTo(loc);
                            // Inside when the distance to the centre is at most the radius in
                            // meters.
                            if (fradius.get(i) >= Math.abs(dist)) {
                                String toll = fnames.get(i);
                                int itisfound = -1;
                                for (int ext = 0; ext < tarifread.extras.size(); ext += 4) {
                                    if (tarifread.extras.get(ext + 1).equals(toll)) {
                                        itisfound = ext;
                                        break;
                                    }
                                }
                                if (itisfound < 0) {
                                    // A zone without a matching extra is added as a new extra
                                    // (type A, name, toll, 1) when Constants allows automatic
                                    // tolls.
                                    if (Constants.geofenceAddTollAutomatically()) {
                                        itisfound = tarifread.extras.size();
                                        tarifread.extras.add("A");
                                        tarifread.extras.add(toll);
                                        tarifread.extras.add("" + ftoll.get(i));
                                        tarifread.extras.add("" + 1);
                                    }
                                }

                                if (itisfound >= 0) {
                                    // Check time
                                    String timeCI = ftime.get(i);
                                    // An empty rule means the zone applies at all times.
                                    if (timeCI.length() == 0 || timeCI == null || timeCI.equals("")) {
                                    } else {
                                        // The rule is converted by Constants and checked against
                                        // the day of week and the time as HHMM, for example 14:05
                                        // as 1405.
                                        timeCI = Constants.converthex2bin(timeCI);
                                        Calendar cal = Calendar.getInstance();
                                        int hours = (cal.get(Calendar.HOUR_OF_DAY) * 100) + cal.get(Calendar.MINUTE);
                                        String hourCurrent = "" + hours;
                                        String dowCurrent = "" + cal.get(Calendar.DAY_OF_WEEK);
                                        if (!Constants.withintimeOwn(timeCI, true, Integer.parseInt(dowCurrent), Integer.parseInt(hourCurrent))) {
                                            Breadcrumb.leaveBreadcrumb("A=Toll time rejected->" + loc);
                                            itisfound = -1;
                                        }
                                    }
                                }
                                if (itisfound >= 0) {
                                    int mp = 1;
                                    String six = tarifread.area_ref + "-" + tarifread.area_seq;
                                    String no = six + "-" + itisfound;
                                    // A stored selection of 1 means already charged, so each zone
                                    // bills once until the tariff changes.
                                    String yesnoStored = extrasRunning.getString(no, "0");
                                    if (yesnoStored.equals("" + 1)) {
                                    } else {
                                        editorextrasRunning.putString(no, "" + mp);
                                        // mp is 1: the toll is charged once at the extra's amount.
                                        double amount = mp * Double.parseDouble(tarifread.extras.get(itisfound + 2));
                                        calcull.toll += amount;
                                        no = six + "-" + (itisfound + 2);
                                        editorextrasRunning.putString(no, "" + amount);
                                        editorextrasRunning.commit();
                                        // Extras are summed again and the screen is told a
                                        // geofence changed.
                                        extrasTotal = FareEngine.extrastotal();
                                        Constants.sharedPrefsEditor.putBoolean("GEOFENCEWASUPDATED", true);
                                        Constants.sharedPrefsEditor.commit();
                                        Breadcrumb.leaveBreadcrumb("A=GeofenceToll added->" + loc);
                                        no = "GEOFENCE-" + (i + 1);
                                        String geofence = whiteLabelling.get(no);
                                        String[] parts = geofence.split(" : ");
                                        // Appends name;lat;lon;time; for each toll to the trip
                                        // record.
                                        calcull.salik = calcull.salik + parts[0] + ";" + Constants.latlngFormat.format(tmp.getLatitude()) + ";" + Constants.latlngFormat.format(tmp.getLongitude()) + ";" + Constants.sdf.format(tmp.getTime()) + ";";
                                        try {
                                            mtc.alertAutomaticToll(parts);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception tollCheckFailed) {
                }

                bc_now.meters = 0;
                bc_now.seconds = 0D;
                bc_now.veloc = 0D;
                calcull.speed = 0D;
                // Measures the stretch to the new record; true means it was a stop or continue
                // marker, which only charges waiting.
                boolean newtaxi = newtaximoved(num, bc_now);
                calcull.speed = bc_now.speed;
                calcull.maxSpeed = Math.max((int) calcull.speed, calcull.maxSpeed);
                if (newtaxi) {
                    newtaxiwaited(num, bc_now);
                    calcull.waited_accrue = bc_now.waited_accrue;
                    calcull.waited += bc_now.waited;
                    wait_calc();
                    britishColumbiaItIsTime = false;
                    updatetaximeter();
                    showme(num, 4);
                    continue;
                }
                // Distance counts for every position, with or without speed.
                calcull.summeters += bc_now.meters * calibrationFactor;
                // A position without speed (lastnon999 not at num) after the first two entries is
                // priced by time at the waiting rate through wait999, when nonGPS is set.
                if ((lastnon999 != (num)) && (num >= 2)) {
                    if (calcull.nonGPS == 0) {// We must not use sumseconds999
                    } else {
                        calcull.sumseconds999 += bc_now.seconds;
                        double holder = calcull.sumseconds999;
                        // While on the starting charge, its included seconds are taken off first
                        // and the sum restored after pricing.
                        calcull.sumseconds999 -= ((calcull.limitnumber == 0) ? calcull.limitusedtime : 0);
                        if (calcull.sumseconds999 < 0) calcull.sumseconds999 = 0D;
                        wait999_calc();
                        britishColumbiaItIsTime = true;
                        updatetaximeter();
                        showme(num, 5);
                        if ((calcull.limitnumber == 0)) {
                            calcull.sumseconds999 = holder;
                        }
                        continue;
                    }
                } else {
                    // A position with speed: its time counts toward units, and any speedless
                    // charge moves into mystatic_impatience_time.
                    calcull.sumseconds += bc_now.seconds;
                    calcull.sumseconds999 = 0;
                    mystatic_impatience_time = (float) calcull.wait999;
                    calcull.wait999 = 0D;
                }
                calcull.accrue = false;
                if (calcull.limitnumber == 0) {// must we stay on tariff1
                    if ((calcull.summeters < calcull.limituseddistance) && (calcull.sumseconds < calcull.limitusedtime)) {// Should we remain on Tariff 1
                        britishColumbiaItIsTime = false;
                        updatetaximeter();
                        showme(num, 6);
                        continue;
                    } else {
                        nexttariflimit(((calcull.summeters >= calcull.limituseddistance) ? true : false), true);
                    }
                }

                boolean usingSpeed = false;
                // Speed is usable when known (above -990) or when slow_speed is at least 200.
                if ((calcull.speed > -990) || (tarifreadlocal.area_slow_speed >= 200)) usingSpeed = true;
                // We calculate slowdelay only when impatience is 0.
                if ((mystatic_impatience_time == 0D) && (usingSpeed == true) && ((tarifreadlocal.area_unit_time1 == 0D) && (tarifreadlocal.area_slow_surch != 0D))) {
                    if (calcull.speed <= tarifreadlocal.area_slow_speed) {
                        calcull.slowsecondsrun += bc_now.seconds;
                        // The slow delay must pass first; its seconds are deducted once.
                        if (calcull.slowdelayconsumed == false) {
                            if (tarifreadlocal.area_slow_delay < calcull.slowsecondsrun) {
                                calcull.slowdelayconsumed = true;
                                calcull.slowsecondsrun -= tarifreadlocal.area_slow_delay;
                            } else {
                                britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                                Breadcrumb.leaveBreadcrumb("I=Cantbeleive" + tarifreadlocal.area_slow_delay + " " + calcull.slowsecondsrun);
                                continue;
                            }
                        }
                        if (tarifreadlocal.area_slow_seconds != 0) {
                            // Only new whole periods are charged: run 150 s, already used 60 s,
                            // period 60 s give 1 unit; used becomes 120 and slowextra holds all
                            // slow units so far.
                            int units = (int) (float) ((calcull.slowsecondsrun - calcull.slowsecondsalreadyused) / tarifreadlocal.area_slow_seconds);
                            calcull.slowsecondsalreadyused += units * tarifreadlocal.area_slow_seconds;
                            double slow_extra = units * tarifreadlocal.area_slow_surch;
                            calcull.slowextra = slow_extra;
                            calcull.slowextra += calcull.slowextraalreadyadded;
                            calcull.slowextraalreadyadded += slow_extra;
                            britishColumbiaSlow = tarifreadlocal.area_slow_seconds * units;
                        }
                    } else {
                        // Driving faster with every-time set moves the surcharge into
                        // slowextraberlin and restarts the slow count.
                        if (tarifreadlocal.area_slow_everytime.equals("Y")) {
                            calcull.slowdelayconsumed = (tarifreadlocal.area_slow_delay == 0);
                            calcull.slowsecondsrun = 0;
                            calcull.slowextraberlin += calcull.slowextra;
                            calcull.slowextra = 0D;
                            calcull.slowextraalreadyadded = 0D;
                            calcull.slowsecondsalreadyused = 0D;
                        }
                    }
                }

                // Still within the current unit window: add the speedless charge, set accrue,
                // refresh and go on.
                if ((calcull.summeters <= calcull.limitnextdistance) && (calcull.sumseconds <= calcull.limitnexttime)) {
                    Breadcrumb.leaveBreadcrumb("I=Cantbeleive3->" + calcull.summeters + ":" + calcull.limitnextdistance + "   " + calcull.sumseconds + ":" + calcull.limitnexttime);
                    // Diagnostic for Constants.isFinland(): a distance window still at the
                    // sentinel after more than two records is reported once and a file uploaded 30
                    // s later.
                    if (ticketFound == 0) {
                        if (Constants.isFinland()) {
                            if (calcull.limitnextdistance == 9999999) {
                                if (taximoved.size() > 2) {
                                    FirebaseCrashlytics.getInstance().recordException(new Throwable("LIMITNEXTDISTANCE"));
                                    Thread t = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                Thread.sleep(30000);
                                            } catch (InterruptedException ie) {
                                            }
                                            try {
                                                Constants.doUploadFile("Finland1_9999_" + Constants.sharedPrefs.getString("UDIDLOGIN", "?"));
                                            } catch (Exception e1) {
                                            }
                                        }
                                    });
                                    t.start();
                                    ticketFound = 1;
                                }
                            }
                        }
                    }
                    // accrue shows one unit ahead when usewait pricing is off and the used
                    // threshold is passed.
                    boolean bC = ((calcull.usewait == 0) && ((calcull.summeters > calcull.limituseddistance) || (calcull.sumseconds > calcull.limitusedtime))) ? true : false;
                    calcull.accrue = bC;
                    calcull.total += mystatic_impatience_time;
                    britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                    updatetaximeter();
                    showme(num, 7);
                    continue;
                }
                if ((calcull.summeters > calcull.limitnextdistance) || (calcull.sumseconds > calcull.limitnexttime)) {
                } else {
                    britishColumbiaItIsTime = oldbritishColumbiaItIsTime;
                    showme(num, 10);
                    continue;
                }
                // Unit ratios as in calctarifOBD: used 1000 m, next 1200 m and summeters 1450 give
                // 2.25.
                double summetersdiff = 0;
                if (calcull.limitnextdistance < 9000000)
                    if ((calcull.limitnextdistance - calcull.limituseddistance) != 0)
                        summetersdiff = (calcull.summeters - calcull.limituseddistance) / (calcull.limitnextdistance - calcull.limituseddistance);
                double sumsecondsdiff = 0;
                if (calcull.limitnexttime < 9000000)
                    if ((calcull.limitnexttime - calcull.limitusedtime) != 0)
                        sumsecondsdiff = (calcull.sumseconds - calcull.limitusedtime) / (calcull.limitnexttime - calcull.limitusedtime);
                int diffCompared = 0;
                double holder_increment = 0D;

                // More whole time units than distance units charge time; a tie charges distance.
                // The meters or seconds charged go into the time or distance totals.
                if ((int) sumsecondsdiff > (int) summetersdiff) {
                    holder_increment = (calcull.limitnexttime - calcull.limitusedtime) * ((int) sumsecondsdiff);
                    britishColumbiaTime += holder_increment;
                    diffCompared = 1;
                    britishColumbiaItIsTime = true;
                } else {
                    holder_increment = (calcull.limitnextdistance - calcull.limituseddistance) * ((int) summetersdiff);
                    britishColumbiaDistance += holder_increment;
                    diffCompared = 0;
                    britishColumbiaItIsTime = false;
                }

                double instantaneousDiff = 0;
                if (diffCompared == 1) {
                    instantaneousDiff = sumsecondsdiff;
                } else {
                    instantaneousDiff = summetersdiff;
                }
                // Whole units are charged now; a fraction left sets accrue.
                int wholeUnits = (int) instantaneousDiff;
                calcull.units += wholeUnits;
                double price_i = calcull.youpay * wholeUnits;
                boolean bC = (instantaneousDiff == wholeUnits) ? false : true;
                calcull.accrue = bC;
                // usewait example: increment 0.10, usewaitincrement 0.07, one unit and balance 0
                // give 0.07, rounded to 0.10 with -0.03 kept; the next unit gives 0.04, rounded to
                // 0 with 0.04 kept.
                if ((diffCompared == 1) && (calcull.usewait != 0)) {
                    double usewait = wholeUnits * calcull.usewaitincrement + usewaitbalance;
                    price_i = (int) ((usewait + tarifreadlocal.increment / 2D) / tarifreadlocal.increment) * tarifreadlocal.increment;
                    calcull.accrue = false;
                    usewaitbalance = usewait - price_i;
                }
                double mystatic_impatience_time_double = mystatic_impatience_time;
                // A speedless charge larger than the unit price replaces it, and the unit is
                // booked as time.
                if (price_i < mystatic_impatience_time_double) {
                    if (!britishColumbiaItIsTime) {
                        britishColumbiaItIsTime = true;
                        britishColumbiaDistance -= holder_increment;
                        britishColumbiaTime += holder_increment;
                    }
                    price_i = mystatic_impatience_time_double;
                }
                Breadcrumb.leaveBreadcrumb("I=Cantbeleive2 " + price_i + " " + instantaneousDiff + " " + sumsecondsdiff);

                calcull.total += price_i * 1;
                boolean thesame = (instantaneousDiff == wholeUnits) ? false : true;
                calcull.accrue = thesame;

                britishColumbiaTimeAmount += (britishColumbiaItIsTime ? price_i : 0);
                britishColumbiaDistanceAmount += (!britishColumbiaItIsTime ? price_i : 0);
                updatetaximeter();
                showme(num, 8);
                // As in calctarifOBD, each unit either starts the next band when its limit is
                // reached or moves the window on: two distance units from 1000..1200 end at
                // 1400..1600.
                for (int r = 0; r < wholeUnits; r++) {
                    long total_now = Math.round(calcull.total * 1000F);
                    boolean give_ticket = false;
                    if (calcull.limittype == 2) {
                        if (total_now >= ((long) (calcull.limitvalue * 1000D))) give_ticket = true;
                    }
                    if (calcull.limittype == 1) {
                        give_ticket = calcull.summeters >= (calcull.limitvalue * 1000D);
                    }
                    if (give_ticket) {
                        boolean value = (calcull.summeters >= calcull.limitnextdistance) ? true : false;
                        nexttariflimit(value, true);
                        calcull.accrue = false;
                        updatetaximeter();
                        showme(num, 9);
                    } else {
                        nexttariflimit(((diffCompared == 0) ? true : false), false);
                    }
                }
            }
            Breadcrumb.leaveBreadcrumb("A=calctarif finished");
        } catch (Exception crq) {
            // A crash is reported and ends the loop; the counters below still run.
            Constants.feedback("&msg=I_CALCTARIFCRASH->" + crq.getMessage(), "error");
            Breadcrumb.leaveBreadcrumb("I=CALCTARIFCRASH->" + crq.getMessage());
            FirebaseCrashlytics.getInstance().recordException(crq);
        }
        calctarifRunning = false;
        cTarifCount--;
    }

    /**
     * Prices a speedless stretch: the seconds in sumseconds999 are rounded up to whole nonGPS
     * periods, each costing one increment. Nothing changes when the tariff has no waiting price or
     * first time unit, or nonGPS is 0.
     */
    private static void wait999_calc()
    {
        if (tarifreadlocal.area_wait_price == 0) return;
        if (tarifreadlocal.area_unit_time1 == 0) return;
        if (calcull.nonGPS == 0) return;

        // 30 s at nonGPS 12 gives 2, and since 24 is not 30 it becomes 3, so wait999 is three
        // increments.
        int seconds999total = (int)(calcull.sumseconds999 / calcull.nonGPS);
        if ( (seconds999total * calcull.nonGPS) != calcull.sumseconds999)
            seconds999total++;

        calcull.wait999=seconds999total*tarifreadlocal.increment;

        return;
    }
    
    /**
     * Fills M with seconds, distance and speed between record started and the record it is
     * measured from. Only a Date record returns true, flipping updaterunsthread unless it is the
     * start marker; a position right after a Date measures nothing. Errors are reported and count
     * as no movement.
     */
    private static boolean newtaximoved(int started,nTW M){
        try{
            Location lastNONzero;
            float[] resGEO = new float[2];
            Object testfrom;
            M.speed=0.0;
   
            if (started>taximoved.size()){
                return false;
            }
            if(taximoved.get(started).getClass().getName().contains("Date")){
                if (started!=0)
                    updaterunsthread = !updaterunsthread;
                return true;
            }
            Location testto = (Location)taximoved.get(started);
            testfrom = taximoved.get(started-1);
            if (testfrom.getClass().getName().contains("Date")) {
                if (testto.getSpeed() > -990){
                    lastprevnon999=lastnon999;
                    lastnon999=started;
                }
                return false;
            }
 
            // With speedless points in between, distance runs from the previous position with
            // speed: speeds at 5 and 8 and none at 6 and 7 measure record 8 from record 5.
            if (testto.getSpeed() > -990){
                lastprevnon999=lastnon999;
                lastnon999=started;
                if (lastprevnon999!=started-1 )
                    if (lastprevnon999!=0)
                        testfrom=taximoved.get(lastprevnon999);
            }
 
            lastNONzero = (Location)testfrom;
            // Seconds with fractions: 2500 ms gives 2.5.
            M.seconds=((testto.getTime()-lastNONzero.getTime())/1000.0);
 
            Location.distanceBetween(testto.getLatitude(),testto.getLongitude(),lastNONzero.getLatitude(),lastNONzero.getLongitude(),resGEO);
            M.meters = (double)resGEO[0];
            // Miles tariffs scale distance by 0.621371192237334.
            if (tarifreadlocal.area_meas_unit.equals("M")) M.meters=M.meters*0.621371192237334;
            M.speed=testto.getSpeed();
            // Location speed is in m/s; times 3.6 gives km/h, so 10 m/s is 36 km/h.
            if (M.speed >-990)M.speed=M.speed*3.6;
            
            // Converted to mph only when below 200.
            if ((M.speed>-990) && (M.speed<200)&&(tarifreadlocal.area_meas_unit.equals("M")))
            	M.speed=M.speed*0.621371192237334;

            return false;
        }catch(Exception e){
            String m=(e.getLocalizedMessage()!=null)?e.getLocalizedMessage().toString() :"";
            Constants.feedback("&msg=NewTaxiMoved "+cTarifCount+m,"error");
            return false;
        }
    }
    
    /**
     * Like newtaximoved for OBD records: distance is speed times elapsed time, so 36 km/h over 2 s
     * is 36 * 2 / 3.6 = 20 m. A Date record flips updaterunsthreadOBD and returns true.
     */
    static boolean newtaximovedOBD(int started,nTW M){
        try{
            M.speed=0.0;
            if (started>taximovedOBD.size()){
                return false;
            }
            if(taximovedOBD.get(started).getClass().getName().contains("Date")){
                if (started!=0)
                    updaterunsthreadOBD=!updaterunsthreadOBD;
                return true;
            }
            OBD testto = (OBD)taximovedOBD.get(started);
            Object testfrom = taximovedOBD.get(started-1);
            if (testfrom.getClass().getName().contains("Date")) {
                return false;
            }
 
            OBD lastNONzero = (OBD)testfrom;
            M.seconds=((testto.when-lastNONzero.when)/1000.0);
 
            M.meters = (M.seconds*testto.speed)/3.6;
            if (tarifreadlocal.area_meas_unit.equals("M")) M.meters=M.meters*0.621371192237334;
            M.speed=testto.speed;
            if (tarifreadlocal.area_meas_unit.equals("M")) M.speed=M.speed*0.621371192237334;
 
            return false;
        }catch(Exception e){
            String m=(e.getLocalizedMessage()!=null)?e.getLocalizedMessage().toString() :"";
            Constants.feedback("&msg=NewTaxiMovedOBD "+cTarifCount+m,"error");
            return false;
        }
    }
    
    /**
     * Refreshes whichever meter is master.
     */
    public static void updatetaximeterUnknownSource(){
        if(Constants.OBD_is_Master)
        	updatetaximeterOBD();
        else
        	updatetaximeter();
    }
    
    /**
     * Publish step of the OBD meter: sums the parts of calcullOBD, applies tax, rounding, the
     * no-drop rule and the cap, then, when OBD is master, writes price, speed, distance, average
     * and waiting strings to LOGINDETAILS when they changed.
     */
    public static void updatetaximeterOBD(){
    	
    	// Processing can be halted with the PROCESSINGSTOPPED preference.
    	if(Constants.sharedPrefs.getBoolean("PROCESSINGSTOPPED", false))
    		return;
    	
        // While catching up on older records nothing is shown, unless MITAX runs.
        if (((numOBD+1) < taximovedOBD.size()) && (!Constants.isMITAXupAndRunning())) {
            return;
        }
        
        Semaphore taximeterWaitSema = new Semaphore(0);
        
        boolean engineon = britishColumbiaItIsTimeOBD; 
        // With accrue set and accrueatend false, one unit price is shown ahead.
        double accrueamount = (calcullOBD.accrue && !tarifreadlocal.accrueatend) ? calcullOBD.youpay : 0.0;
        
        String breadcrumbMsg = "OBD->tot="+calcullOBD.total+" a->"+accrueamount+" wp->"+calcullOBD.waitprice+" imp->"+calcullOBD.impatience+" sl->"+calcullOBD.slowextra+" ber->"+calcullOBD.slowextraberlin;
           
        double gtotcalculated=calcullOBD.total + accrueamount + calcullOBD.waitprice + calcullOBD.impatience + calcullOBD.slowextra + calcullOBD.slowextraberlin;
            
        double taximeterKmTraveled = (float)calcullOBD.summeters/1000.0f;

        // area_gaz is charged per km or mile travelled.
        gtotcalculated = gtotcalculated + (taximeterKmTraveled * tarifreadlocal.area_gaz) + calcullOBD.wait999;
        
        breadcrumbMsg+=" gaz->"+tarifreadlocal.area_gaz+" wt->"+calcullOBD.wait999;
        //TAX
        if (tarifreadlocal.area_tax_amount != 0.0){
            // F adds a fixed tax amount and P a percentage of the total so far: 7 P on 20.00 gives
            // 1.40.
            if (tarifreadlocal.area_tax_type.equals("F"))
                calcullOBD.tax=tarifreadlocal.area_tax_amount;
            if (tarifreadlocal.area_tax_type.equals("P"))
                calcullOBD.tax=tarifreadlocal.area_tax_amount/100.0*gtotcalculated;
        } else calcullOBD.tax = 0;                   
        
        gtotcalculated+=calcullOBD.tax;
        breadcrumbMsg+=" tax->"+calcullOBD.tax;
        
        if (gtotcalculated<0.0)
        	gtotcalculated=0.0;
        // Rounding works as in updatetaximeter.
        if (tarifreadlocal.roundamount != 0.0) {
            if (tarifreadlocal.rounddown || tarifreadlocal.roundup) {
                double roundit = Math.round(gtotcalculated/tarifreadlocal.roundamount)*tarifreadlocal.roundamount;
                if ((tarifreadlocal.rounddown && (roundit<gtotcalculated))
                    || ((tarifreadlocal.roundup && (roundit>gtotcalculated)))){
                    gtotcalculated=roundit;
                }
            }
             breadcrumbMsg+=" rnd->"+gtotcalculated;
        }
       
        //NEVER GET LESS
        if (gtotcalculatedpreviousOBD > gtotcalculated) {
            breadcrumbMsg+=" prev->"+gtotcalculatedpreviousOBD;
            gtotcalculated=gtotcalculatedpreviousOBD;
        }

        if (gtotcalculated>tarifreadlocal.area_maxcharge)
            gtotcalculated=tarifreadlocal.area_maxcharge;

        gtotcalculatedpreviousOBD=gtotcalculated;
        extrasTotal = extrastotal();
        miTaxOBDFare = gtotcalculated;

        // A seeded amount replaces the computed total for display.
        if(superSeeding){
            gtotcalculated=superSeedingAmount;
            breadcrumbMsg+=" seed->"+superSeedingAmount;
        }
        else if(Constants.isMITAXupAndRunning()){
            gtotcalculated=Constants.parseDoubleValue(gtotcalculated, mitaxFare);
        }
        
        if (gtotcalculated != grandTotalMeterOBD)
        {
            grandTotalMeterOBD=gtotcalculated;
        }
        
        // The displayed price adds the amended and tip amounts.
        double gtot = grandTotalMeterOBD + grandTotalAmended + grandTotalTip;
        breadcrumbMsg += " MTR->"+grandTotalMeterOBD+" AMD->"+grandTotalAmended+" TIP->"+grandTotalTip;
        
        Breadcrumb.leaveBreadcrumb(breadcrumbMsg+" OBDM->" + Constants.OBD_is_Master);
       
        if(Constants.OBD_is_Master){
        		
        		Date dt = new Date();
        		loginDetailsEditor.putString("HEREIAM", dt.getTime()+ "");
        		loginDetailsEditor.commit();
        		
	            //SLOW CAR
	            //engine on?
	            int gpsfound =  Constants.sharedPrefs.getInt("UPDATERUNS", 0);
	            String slowTraffic = loginDetails.getString("SLOWTRAFFIC", "N");
	            // SLOWTRAFFIC is Y when the last charge was time and UPDATERUNS is 0, else N;
	            // written only on change.
	            if (engineon && (gpsfound == 0)) // Engine is running but no location found by GPS
	            {
	                if (!slowTraffic.equals("Y")) {
	                    loginDetailsEditor.putString("SLOWTRAFFIC", "Y");
	                    loginDetailsEditor.commit();
	                }
	            } else {
	                if (!slowTraffic.equals("N")) {
	                    loginDetailsEditor.putString("SLOWTRAFFIC", "N");
	                    loginDetailsEditor.commit();
	                }
	            }

            // such little distance
            // skip alpha
            String priceAlpha = loginDetails.getString("PRICEALPHA", "1");
            // More than 11 records behind sets PRICEALPHA to 0.4, otherwise 1.
            if (numOBD<(taximovedOBD.size()-11)) 
            {
                if (!priceAlpha.equals("0.4")) {
                    loginDetailsEditor.putString("PRICEALPHA", "0.4");
                    loginDetailsEditor.commit();
                }
            } else {
                if (!priceAlpha.equals("1")) {
                    loginDetailsEditor.putString("PRICEALPHA", "1");
                    loginDetailsEditor.commit();
                }
            }
            String PRICEACCRUEDSTR,TOTALPRICESTR;
            // Without credit prices go through cutoff; with credit they are formatted in full and
            // the minimum-charge text is cleared once reached.
            if(!hasCredit){
                PRICEACCRUEDSTR=cutoff(gtot);
                TOTALPRICESTR=cutoff(gtot+extrasTotal);
            }
            else{
            	
            	PRICEACCRUEDSTR=Constants.ccyFormatter.format(gtot);
                TOTALPRICESTR=Constants.ccyFormatter.format(gtot+extrasTotal);
		        if(tarifreadlocal.area_mincharge <= grandTotalMeterOBD) {
		            minchargeSave="";
		        }
		        
		        String minimumCharge = loginDetails.getString("MINCHARGESAVE", "");
	        	if (!minimumCharge.equals(minchargeSave)) {
	                loginDetailsEditor.putString("MINCHARGESAVE", minchargeSave);
	                loginDetailsEditor.commit();
	            } 
            }
            if (gtot >= 0) {
            	// An invalid tariff publishes no price.
            	if(!wrongTariff){
            		String accrued = loginDetails.getString("PRICEACCRUEDENGINE", "");
		            if (!accrued.equals(PRICEACCRUEDSTR)) {
		                loginDetailsEditor.putString("PRICEACCRUEDENGINE", PRICEACCRUEDSTR);
		                loginDetailsEditor.commit();
		            }
		           
		            String totalprice = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "");
		            if (!totalprice.equals(TOTALPRICESTR)) {
		                loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", TOTALPRICESTR);
		                loginDetailsEditor.commit();
		            }
		            announcedNewFareUpdate();
            	}
	        
                String speednow = "";
                if (calcullOBD.speed <= 0.0) {
                    speednow = MyApp.getContext().getString(R.string.current_speed) + "--";
                } else {
                    speednow = MyApp.getContext().getString(R.string.current_speed) + Constants.taximeter0Formatter.format(calcullOBD.speed) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
                }
                String currentSpeed = loginDetails.getString("CURRENTSPEED", "");
                if (!currentSpeed.equals(speednow)) {
                    loginDetailsEditor.putString("CURRENTSPEED", speednow);
                    loginDetailsEditor.commit();
                }
            
                // Average speed uses all counted time, with and without speed.
                double hours = ((calcullOBD.sumseconds+calcullOBD.sumseconds999)) / 3600.0;
                float M = ((float) calcullOBD.summeters / 1000.0f);

                Constants.summeters = calcullOBD.summeters;

                double dist = M;
                String distanceAccrued = MyApp.getContext().getString(R.string.distance_) + Constants.taximeterFormatter.format(dist) + " " + kilmil;
                String distanceAccruedIs = loginDetails.getString("DISTANCEACCRUED", "");
                if (!distanceAccruedIs.equals(distanceAccrued)) {
                    loginDetailsEditor.putString("DISTANCEACCRUED", distanceAccrued);
                    loginDetailsEditor.commit();
                }
            
                String averageSpeed = "";
                if (hours != 0) {

                    averageSpeed = MyApp.getContext().getString(R.string.average_) + Constants.taximeter0Formatter.format(M / hours) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
                    
                } else {
                    averageSpeed = MyApp.getContext().getString(R.string.average_);
                }

                String averageSpeedEarlier = loginDetails.getString("AVERAGESPEED", "");
                if (!averageSpeedEarlier.equals(averageSpeed)) {
                    loginDetailsEditor.putString("AVERAGESPEED", averageSpeed);
                    loginDetailsEditor.commit();
                }

                String timeElapsed = "";
                // Waiting shows as m:ss, 125 s as 2:05, only while paused.
                if ((!updaterunsthreadOBD) && ((calcullOBD.waited + calcullOBD.waited_accrue) != 0)) {
	                int minute, second;
	                minute = (int) (calcullOBD.waited + calcullOBD.waited_accrue) / 60;
	                second = (int) (calcullOBD.waited + calcullOBD.waited_accrue) % 60;
	                if (second < 10) {
	                    timeElapsed = MyApp.getContext().getString(R.string.waiting_) + minute + ":0" + second;
	                } else {
	                    timeElapsed = MyApp.getContext().getString(R.string.waiting_) + minute + ":" + second;
	                }
	                String savedTimeElapsed = loginDetails.getString("TIMEWAITED", "");
	                if (!savedTimeElapsed.equals(timeElapsed)) {
	                	loginDetailsEditor.putString("TIMEWAITED", timeElapsed);
	                    loginDetailsEditor.commit();
	                }
                }
                
                // The semaphore is released on every path, so acquire below never blocks this
                // thread.
                taximeterWaitSema.release();
            } else {
                taximeterWaitSema.release();
            }
        }
        else
            taximeterWaitSema.release();
        
        try {
            taximeterWaitSema.acquire();
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * Number behind amountWithExtrasToShow, without its invalid-tariff reset: the larger of
     * minimum charge, starting charge and the master meter, or the seeded amount, plus extras.
     */
    public static double amountWithExtrasToShowDouble(){

        // Minimum 8, starting 4 and a meter of 6.20 give 8.
        double amt =  Math.max(tarifread.area_mincharge, tarifread.area_startingcharge);
        if (Constants.OBD_is_Master)
            amt=(amt>grandTotalMeterOBD)?amt:grandTotalMeterOBD;
        else
            amt=(amt>grandTotalMeter)?amt:grandTotalMeter;
        if(superSeeding)
            amt=superSeedingAmount;
        amt+=extrasTotal;
        return amt;

    }
    

    /**
     * Same amount as text through cutoff. For an invalid tariff (rating between 0 and 10000000) it
     * sets all meter amounts to 0 and returns zero.
     */
    public static String amountWithExtrasToShow() {
        
        double amt = Math.max(tarifread.area_mincharge, tarifread.area_startingcharge);

        if (Constants.OBD_is_Master)
            amt = (amt > grandTotalMeterOBD) ? amt : grandTotalMeterOBD;
        else
            amt = (amt > grandTotalMeter) ? amt : grandTotalMeter;

        if (superSeeding)
            amt = superSeedingAmount;

        String calcOut = cutoff(amt+extrasTotal);
        
        if ((tarifread.rating < 1e7) && (tarifread.rating > 0)) {
            grandTotalMeterFinal = 0;
            grandTotalMeter = 0;
            grandTotalMeterOBD = 0;

            calcOut = Constants.ccyFormatter.format(0L);
        }

        return calcOut;
    }
    /**
     * Formats an amount; only without credit and with a non-empty parmsreadcreditExpires is it
     * masked as *** followed by the amount modulo the tariff's digits.
     */
    public static String cutoff(double cutoff){
        if(hasCredit)
            return Constants.ccyFormatter.format(cutoff);
        if(parmsreadcreditExpires.equals(""))
            return Constants.ccyFormatter.format(cutoff);
        // Zero is shown plainly.
        if(cutoff == 0) return Constants.ccyFormatter.format(0L);
        int loop=1;
        if (tarifreadlocal.digits != 0)
            loop=tarifreadlocal.digits;
 
        // only the remainder below the digit limit is shown
        double rest = cutoff % loop;
        // With digits 10, an amount of 23.45 keeps 3.45.
        String ccy=Constants.ccyFormatter.format(rest);
        String ret="";
        // With digits 1 the first character of the formatted remainder is dropped.
        if (tarifreadlocal.digits==1)
            ret = "***" + ccy.substring(1);
        else
            ret = "***" + ccy;
        return ret;
    }

    /**
     * Moves the GPS meter to its next unit window, and with nextlimit to the next band
     * (limitnumber 1..5). It loads the band's time and distance unit (0 becomes the 9999999
     * sentinel), price and limit, and recomputes usewaitincrement. A distance unit moves the
     * distance window and restarts time at sumseconds; a time unit does the reverse.
     */
    private static void nexttariflimit(boolean distance, boolean nextlimit) {

        if (nextlimit) {
            FareEngine.calcull.limitnumber += 1;
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT->" + (FareEngine.calcull.limitnumber));
        }
        double tmplimit = 0;
        double limitDist = 0, limitTime = 0;
        double price = 0;
        int limittype = 0;
        switch (FareEngine.calcull.limitnumber) {
            case 1:
                tmplimit = tarifreadlocal.area_limit1;
                limitTime = tarifreadlocal.area_unit_time1;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist1 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                // D limits by distance (type 1); anything else limits by total (type 2).
                if (tarifreadlocal.area_unit_limit_type1.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;

                }
                price = tarifreadlocal.area_price1;
                break;
            case 2:
                tmplimit = tarifreadlocal.area_limit2;
                limitTime = tarifreadlocal.area_unit_time2;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist2 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type2.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price2;
                break;
            case 3:
                tmplimit = tarifreadlocal.area_limit3;
                limitTime = tarifreadlocal.area_unit_time3;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist3 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type3.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price3;
                break;
            case 4:
                tmplimit = tarifreadlocal.area_limit4;
                limitTime = tarifreadlocal.area_unit_time4;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist4 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }

                if (tarifreadlocal.area_unit_limit_type4.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price4;
                break;
            // Band 5 also leaves the switch through default.
            case 5:
                // last band has no upper limit
                tmplimit = 99999999;
                limitTime = tarifreadlocal.area_unit_time5;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist5 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                price = tarifreadlocal.area_price5;
            default:
                break;
        }

        tarifreadlocal.increment = price;
        FareEngine.calcull.usewaitincrement = 0.00;
        // Waiting pay per time unit is increment * limitTime / nonGPS: 0.10, 10 s and 12 give
        // about 0.0833.
        if (FareEngine.calcull.nonGPS != 0) {
            FareEngine.calcull.usewaitincrement = tarifreadlocal.increment * limitTime / FareEngine.calcull.nonGPS;
        }

        FareEngine.calcull.youpay = price;
        // A zero limit keeps the previous limit type and sets the value to 99999999.
        if (tmplimit != 0) {
            FareEngine.calcull.limitvalue = tmplimit;
            FareEngine.calcull.limittype = limittype;
        } else {
            FareEngine.calcull.limitvalue = 99999999; //set high limit
        }

        // Distance unit: window 1000..1200 with unit 200 becomes 1200..1400, and the time window
        // restarts at sumseconds.
        if (distance) {
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT_Dist1->" + (FareEngine.calcull.limituseddistance) + " -> " + (FareEngine.calcull.limitnextdistance));
            FareEngine.calcull.limituseddistance = FareEngine.calcull.limitnextdistance;
            FareEngine.calcull.limitnextdistance = FareEngine.calcull.limitnextdistance + limitDist;
            FareEngine.calcull.limitusedtime = FareEngine.calcull.sumseconds;


            // Entering band 1 by distance with no included distance counts time from 0.
            if (nextlimit) {
                if (FareEngine.calcull.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes == 0) {
                        FareEngine.calcull.limitusedtime = 0;
                    }
                }
            }

            FareEngine.calcull.limitnexttime = FareEngine.calcull.limitusedtime + limitTime;
        } else {
            // Time unit: distance restarts at summeters and the time window moves on by one unit.
            FareEngine.calcull.limituseddistance = FareEngine.calcull.summeters;
            // Entering band 1 by time with no included time counts distance from 0.
            if (nextlimit) {
                if (FareEngine.calcull.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes_type == 0) {
                        FareEngine.calcull.limituseddistance = 0;
                    }
                }
            }
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT_Dist2->" + (FareEngine.calcull.limitnextdistance) + " -> " + (FareEngine.calcull.limituseddistance) + " " + limitDist);
            FareEngine.calcull.limitnextdistance = FareEngine.calcull.limituseddistance + limitDist;
            FareEngine.calcull.limitusedtime = FareEngine.calcull.limitnexttime;
            FareEngine.calcull.limitnexttime = FareEngine.calcull.limitnexttime + limitTime;
        }
    }

    /**
     * Same as nexttariflimit, for calcullOBD.
     */
    static void nexttariflimitOBD(boolean distance, boolean nextlimit) {
        if (nextlimit) {
            FareEngine.calcullOBD.limitnumber += 1;
        }

        double tmplimit = 0;
        double limitDist = 0, limitTime = 0;
        double price = 0;
        int limittype = 0;

        switch (FareEngine.calcullOBD.limitnumber) {
            case 1:
                tmplimit = tarifreadlocal.area_limit1;
                limitTime = tarifreadlocal.area_unit_time1;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist1 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type1.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price1;
                break;
            case 2:
                tmplimit = tarifreadlocal.area_limit2;
                limitTime = tarifreadlocal.area_unit_time2;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist2 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type2.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;

                }
                price = tarifreadlocal.area_price2;
                break;
            case 3:
                tmplimit = tarifreadlocal.area_limit3;

                limitTime = tarifreadlocal.area_unit_time3;

                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist3 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type3.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price3;
                break;
            case 4:
                tmplimit = tarifreadlocal.area_limit4;
                limitTime = tarifreadlocal.area_unit_time4;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist4 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type4.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price4;
                break;
            case 5:
                // last band has no upper limit
                tmplimit = 99999999;
                limitTime = tarifreadlocal.area_unit_time5;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist5 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                price = tarifreadlocal.area_price5;
            default:
                break;
        }

        tarifreadlocal.increment = price;
        if (FareEngine.calcullOBD.nonGPS == 0) {
            FareEngine.calcullOBD.usewaitincrement = 0.00;
        } else {
            FareEngine.calcullOBD.usewaitincrement = tarifreadlocal.increment * limitTime / FareEngine.calcullOBD.nonGPS;
        }

        FareEngine.calcullOBD.youpay = price;
        if (tmplimit != 0) {
            FareEngine.calcullOBD.limitvalue = tmplimit;
            FareEngine.calcullOBD.limittype = limittype;
        } else {
            FareEngine.calcullOBD.limitvalue = 99999999; //set high limit
        }

        if (distance) {
            FareEngine.calcullOBD.limituseddistance = FareEngine.calcullOBD.limitnextdistance;
            FareEngine.calcullOBD.limitnextdistance = FareEngine.calcullOBD.limitnextdistance + limitDist;
            FareEngine.calcullOBD.limitusedtime = FareEngine.calcullOBD.sumseconds;


            if (nextlimit) {
                if (FareEngine.calcullOBD.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes == 0) {
                        FareEngine.calcullOBD.limitusedtime = 0;
                    }
                }
            }

            FareEngine.calcullOBD.limitnexttime = FareEngine.calcullOBD.limitusedtime + limitTime;
        } else {
            FareEngine.calcullOBD.limituseddistance = FareEngine.calcullOBD.summeters;
            if (nextlimit) {
                if (FareEngine.calcullOBD.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes_type == 0) {
                        FareEngine.calcullOBD.limituseddistance = 0;
                    }
                }
            }
            FareEngine.calcullOBD.limitnextdistance = FareEngine.calcullOBD.limituseddistance + limitDist;
            FareEngine.calcullOBD.limitusedtime = FareEngine.calcullOBD.limitnexttime;
            FareEngine.calcullOBD.limitnexttime = FareEngine.calcullOBD.limitnexttime + limitTime;
        }
    }

    /**
     * Publish step of the GPS meter; see updatetaximeterOBD for the parts. Here the unit ahead
     * needs more than 20 m or 20 s, the seeded or parsed value always becomes grandTotalMeter, an
     * invalid tariff shows ----, and the strings are written only when GPS is master.
     */
    public static void updatetaximeter() {
        double hours;
        String appPrice = "";
        String baseAppPrice = "";
        double gtotcalculated;
        double baseGtotCalculated = 0;
        double gtotcalculatedAdjusted;
        String adjustedAppPrice = "";
        String timeWaited;

        if (Constants.sharedPrefs.getBoolean("PROCESSINGSTOPPED", false)) {
            return;
        }
        // While catching up only PRICEALPHA is set, from how far behind the master list is.
        if (num + 1 < taximoved.size() && !Constants.isMITAXupAndRunning()) {
            String cutprice = loginDetails.getString("PRICEALPHA", "1");
            if ((Constants.OBD_is_Master ? (numOBD < (taximovedOBD.size() - 11)) : (num < (taximoved.size() - 11)))) {
                if (!cutprice.equals("0.4")) {
                    loginDetailsEditor.putString("PRICEALPHA", "0.4");
                    loginDetailsEditor.commit();
                }
            } else {
                if (!cutprice.equals("1")) {
                    loginDetailsEditor.putString("PRICEALPHA", "1");
                    loginDetailsEditor.commit();
                }
            }

            return;
        }
        Semaphore seming = new Semaphore(0);

        boolean britishColumbiaItIsTime = FareEngine.britishColumbiaItIsTime;

        double totalExtra = 0;

        // With accrue set but only 15 m and 10 s travelled, no unit is shown ahead.
        if (FareEngine.calcull.accrue && !tarifreadlocal.accrueatend && (FareEngine.calcull.summeters > 20 || FareEngine.calcull.sumseconds > 20)) {
            totalExtra = FareEngine.calcull.youpay;
        }

        String log = "uptxm->tot=" + FareEngine.calcull.total +
                " a->" + totalExtra +
                " wp->" + FareEngine.calcull.waitprice +
                " imp->" + FareEngine.calcull.impatience +
                " sl->" + FareEngine.calcull.slowextra +
                " ber->" + FareEngine.calcull.slowextraberlin;

        // Total = units charged + unit ahead + waiting + impatience + slow surcharges + per-km gaz
        // + speedless charge, then tax.
        gtotcalculated = FareEngine.calcull.total + totalExtra + FareEngine.calcull.waitprice + FareEngine.calcull.impatience;
        gtotcalculated = gtotcalculated + FareEngine.calcull.slowextra + FareEngine.calcull.slowextraberlin;

        double area_gaz = tarifreadlocal.area_gaz;

        double km = (float) FareEngine.calcull.summeters / 1000f;
        double distance_surcharge = area_gaz * km;
        gtotcalculated = gtotcalculated + distance_surcharge + FareEngine.calcull.wait999;
        log += " gaz->" + tarifreadlocal.area_gaz + " wt->" + FareEngine.calcull.wait999;

        if (tarifreadlocal.area_tax_amount != 0) {
            if (tarifreadlocal.area_tax_type.equals("F")) {
                FareEngine.calcull.tax = tarifreadlocal.area_tax_amount;
            }
            if (tarifreadlocal.area_tax_type.equals("P")) {
                FareEngine.calcull.tax = (gtotcalculated * (tarifreadlocal.area_tax_amount / 100));
            }
        } else {
            FareEngine.calcull.tax = 0;
        }
        gtotcalculated += FareEngine.calcull.tax;
        log += " tax->" + FareEngine.calcull.tax;

        if (gtotcalculated < 0) {
            gtotcalculated = 0;
        }


        // Rounds to the nearest step but applies it only in the allowed direction: step 0.50 on
        // 7.30 gives 7.50, used for round-up only; on 7.20 it gives 7.00, used for round-down
        // only.
        if (tarifreadlocal.roundamount != 0) {
            if (tarifreadlocal.rounddown || tarifreadlocal.roundup) {
                gtotcalculatedAdjusted = Math.round(gtotcalculated / tarifreadlocal.roundamount) * tarifreadlocal.roundamount;
                if ((tarifreadlocal.rounddown && gtotcalculatedAdjusted < gtotcalculated) || (tarifreadlocal.roundup && gtotcalculatedAdjusted > gtotcalculated)) {
                    gtotcalculated = gtotcalculatedAdjusted;
                }
            }
            log += " rnd->" + gtotcalculated;
        }

        // the shown fare never goes down
        if (gtotcalculatedprevious > gtotcalculated) {
            log += " prev->" + gtotcalculatedprevious;
            gtotcalculated = gtotcalculatedprevious;
        }

        // The cap applies after the no-drop rule.
        if (gtotcalculated > tarifreadlocal.area_maxcharge) {
            gtotcalculated = tarifreadlocal.area_maxcharge;
        }
        gtotcalculatedprevious = gtotcalculated;
        miTaxGPSFare = gtotcalculated;
        extrasTotal = extrastotal();

        double speakValue;
        if (superSeeding) {
            speakValue = superSeedingAmount;
            log += " seed->" + superSeedingAmount;

        } else {
            // Without seeding, Constants.parseDoubleValue decides between the computed total and
            // mitaxFare.
            speakValue = Constants.parseDoubleValue(gtotcalculated, mitaxFare);
        }

        if (speakValue != grandTotalMeter) {
            grandTotalMeter = speakValue;
        }

        baseGtotCalculated = grandTotalMeter + grandTotalAmended + grandTotalTip;
        Breadcrumb.leaveBreadcrumb(log + " MTR->" + grandTotalMeter + " AMD->" + grandTotalAmended + " TIP->" + grandTotalTip);

        if (!Constants.OBD_is_Master) {
            loginDetailsEditor.putString("HEREIAM", new Date().getTime() + "");
            loginDetailsEditor.commit();
            int updateRuns = Constants.sharedPrefs.getInt("UPDATERUNS", 0);
            boolean slowTraffic = loginDetails.getString("SLOWTRAFFIC", "N").equals("Y");

            // SLOWTRAFFIC is Y when the last charge was time and UPDATERUNS is 0, else N.
            if (!britishColumbiaItIsTime || updateRuns != 0) {
                if (slowTraffic) {
                    loginDetailsEditor.putString("SLOWTRAFFIC", "N");
                    loginDetailsEditor.commit();
                }
            } else {

                if (!slowTraffic) {
                    loginDetailsEditor.putString("SLOWTRAFFIC", "Y");
                    loginDetailsEditor.commit();
                }
            }

            if (hasCredit) {
                baseAppPrice = Constants.ccyFormatter.format(baseGtotCalculated);
                adjustedAppPrice = Constants.ccyFormatter.format(baseGtotCalculated + extrasTotal);
                if (tarifreadlocal.area_mincharge <= grandTotalMeter) {
                    minchargeSave = "";
                }
                String old_min = loginDetails.getString("MINCHARGESAVE", "");
                if (!old_min.equals(minchargeSave)) {
                    loginDetailsEditor.putString("MINCHARGESAVE", minchargeSave);
                    loginDetailsEditor.commit();
                }
            } else {
                baseAppPrice = cutoff(baseGtotCalculated);
                adjustedAppPrice = cutoff(baseGtotCalculated + extrasTotal);
            }

            if (baseGtotCalculated >= 0) {


                // A rating between 0 and 10000000 marks an invalid tariff: prices show ---- and
                // the toast appears once unless a location-wise fare is set.
                if (tarifreadlocal.rating < 10000000 && tarifreadlocal.rating > 0) {
                    if (!invalidTariffShown) {
                        invalidTariffShown = true;
                        if (locationWiseFare == 0) {
                            loginDetailsEditor.putString("MYTAXICONTROLTOAST", MyApp.getContext().getString(R.string.invalid_tariff));
                            loginDetailsEditor.commit();
                        }
                    }
                    baseAppPrice = "----";
                    adjustedAppPrice = "----";
                } else {
                    invalidTariffShown = false;
                }

                String old_price = loginDetails.getString("PRICEACCRUEDENGINE", "");
                if (!old_price.equals(baseAppPrice)) {
                    loginDetailsEditor.putString("PRICEACCRUEDENGINE", baseAppPrice);
                    loginDetailsEditor.commit();
                }
                String old_accrued = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "");
                if (!old_accrued.equals(adjustedAppPrice)) {
                    loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", adjustedAppPrice);
                    loginDetailsEditor.commit();
                }
                announcedNewFareUpdate();

            }

            // Speed is shown only above 5 and after 100 m.
            if (FareEngine.calcull.speed <= 5.0 || FareEngine.calcull.summeters < 100) {
                appPrice = MyApp.getContext().getString(R.string.current_speed) + "--";
            } else {
                appPrice = MyApp.getContext().getString(R.string.current_speed) + Constants.taximeter0Formatter.format(FareEngine.calcull.speed) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
            }
            String old_speed = loginDetails.getString("CURRENTSPEED", "");
            if (!old_speed.equals(appPrice)) {
                loginDetailsEditor.putString("CURRENTSPEED", appPrice);
                loginDetailsEditor.commit();
            }

            hours = (FareEngine.calcull.sumseconds + FareEngine.calcull.sumseconds999) / 3600.0;
            Constants.summeters = FareEngine.calcull.summeters;
            appPrice = MyApp.getContext().getString(R.string.distance_) + Constants.taximeterFormatter.format(km) + " " + kilmil;
            String old_km = loginDetails.getString("DISTANCEACCRUED", "");
            if (!old_km.equals(appPrice)) {
                loginDetailsEditor.putString("DISTANCEACCRUED", appPrice);
                loginDetailsEditor.commit();
            }
            double mph = 0;
            // Average needs time and more than 100 m: 3000 m in 600 s gives 18.
            if (hours == 0 || FareEngine.calcull.summeters <= 100) {

                appPrice = MyApp.getContext().getString(R.string.average_);
            } else {

                mph = (float) FareEngine.calcull.summeters / 1000.f / hours;
                appPrice = MyApp.getContext().getString(R.string.average_) + Constants.taximeter0Formatter.format(mph) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
            }
            String old_avg_speed = loginDetails.getString("AVERAGESPEED", "");
            if (!old_avg_speed.equals(appPrice)) {
                loginDetailsEditor.putString("AVERAGESPEED", appPrice);
                loginDetailsEditor.commit();
            }

            // Waiting time is shown only while paused.
            if (!updaterunsthread && (FareEngine.calcull.waited + FareEngine.calcull.waited_accrue) != 0) {
                timeWaited = Constants.convertTime((int) (FareEngine.calcull.waited + FareEngine.calcull.waited_accrue) * 1000);
                appPrice = MyApp.getContext().getString(R.string.waiting_) + timeWaited;
                String old_time_waited = loginDetails.getString("TIMEWAITED", "");
                if (!old_time_waited.equals(appPrice)) {
                    loginDetailsEditor.putString("TIMEWAITED", appPrice);
                    loginDetailsEditor.commit();
                }
            }
            seming.release();
        } else {
            seming.release();
        }
        try {
            seming.acquire();
        } catch (InterruptedException e) {
        }


    }

	// Warns the driver that the OBD unit is no longer answering: a toast once the
	// driver has dismissed the popup, otherwise a popup offering to stop the OBD
	static void obd_probably_gone(final long weilaanghier) {
		Breadcrumb.leaveBreadcrumb("A=OBDProbablygone called->"+Constants.OBD_is_Master+" "+weilaanghier);
		// Only an OBD master warns.
		if (!Constants.OBD_is_Master) return;
		int weilaanghierx;
		// Milliseconds to whole seconds for the message.
		weilaanghierx = (int) weilaanghier/1000; // secs
		final String msg = MyApp.getContext().getString(R.string.obdlostsince)+": "+weilaanghierx+"\n\n"+Constants.OBDError;
		// After tariff set-up or Cancel a throttled toast is shown; before that, a dialog while a
		// socket exists.
		if (OBDWeilaangasethier && Constants.OBD_is_Master)
		{
			// send a toast at most every 20 seconds
			if (Constants.OBD_not_answering==null || OBD_not_answering_again<=new Date().getTime()) {
				MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Breadcrumb.leaveBreadcrumb("I=Show OBD Toast Not Answering");
						OBD_not_answering_again = new Date().getTime() + 20000;
						doToastRed(msg);
					}
				});
			}
		} else {
			if (Constants.OBDsocket!=null && Constants.OBD_is_Master) {
				MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Only one dialog at a time; an open one just gets the new message.
							if (Constants.obd_weilaangasethier==null && !OBDWeilaangasethier) {
								TextView titleView = Constants.getTextView(MyApp.getContext().getString(R.string.obdprobablygone));
								AlertDialog.Builder builder = new AlertDialog.Builder(Breadcrumb.co);
								// Stop OBD interrupts the collector, closes and forgets the socket
								// and decides mastership again.
								builder.setMessage(msg).setCancelable(false).setCustomTitle(titleView).setPositiveButton(MyApp.getContext().getString(R.string.stopobd), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Breadcrumb.leaveBreadcrumb("U=OBD_Stopped_weilaangasethier");
												if (calcTarifOBDCollection != null && calcTarifOBDCollection.isAlive())
													calcTarifOBDCollection.interrupt();
												try {
													Constants.closeSocket(Constants.OBDsocket);
												} catch (Exception ignore) {
												}
												Constants.OBDsocket = null;
												OBD_Manage_Change_of_state();
												try {
													mtc.setOBDMenuIcon();
												} catch (Exception ignore) {
												}
												Constants.obd_weilaangasethier = null;
											}
										})

										.setNeutralButton(MyApp.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// Cancel switches later warnings to the toast.
												OBDWeilaangasethier = true;
												Constants.obd_weilaangasethier = null;
											}
										});
								// Create and show the AlertDialog
								Constants.obd_weilaangasethier = builder.create();
								Constants.obd_weilaangasethier.show();
								Constants.setAlertButtonColors(Constants.obd_weilaangasethier);
							}
							if (Constants.obd_weilaangasethier!=null) Constants.obd_weilaangasethier.setMessage(msg);
						} catch (Exception ignore) {
						}
					}
				});
			}
		}
	}

	/**
	 * Shows the custom toast at the bottom with the given background colour.
	 */
	private static void doToastRed(String txt)
	{
		Breadcrumb.leaveBreadcrumb("I=TOAST->"+txt);
		View layout = toastView(txt,null,"-65536");
		Toast mytoast2 = new Toast(MyApp.getContext());
		mytoast2.setView(layout);
		mytoast2.setGravity(Gravity.BOTTOM, 0, 0);
		mytoast2.show();
	}


	// Builds the custom toast layout with optional text colour resource and background colour
	private static View toastView(String txt,String color,String color_back)
	{
		// Inflates the custom toast layout; color is parsed as a colour resource id and color_back
		// as a colour int, and a bad value is ignored.
		LayoutInflater inflater = (LayoutInflater)Constants.contextMTC.getSystemService(LAYOUT_INFLATER_SERVICE);         
		View layout =inflater.inflate(R.layout.custom_toast,
		(ViewGroup) MyApp.getCurrentActivity().findViewById(R.id.custom_toast_container));
		if (txt!="") {
			TextView text=(TextView)layout.findViewById(R.id.custom_toast_text);
			text.setText(txt);
		}
		if (color!=null) {
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int colorToUse = Integer.parseInt(color);
				text.setTextColor(ResourcesCompat.getColor(MyApp.getContext().getResources(), colorToUse, null));
			} catch (Exception ignored) {}

		}
		if (color_back!=null)
		{
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int colorToUse = Integer.parseInt(color_back);
				text.setBackgroundColor(colorToUse);
			} catch (Exception ignored) {}
		}
		return layout;
	}
	

	/**
	 * Decides OBD mastership again after a connection change: OBD loses it when neither running
	 * nor mandatory, then the VIN becomes ? and the chassis check runs; a running meter is
	 * refreshed from the new master.
	 */
	static void OBD_Manage_Change_of_state() {
		Breadcrumb.leaveBreadcrumb("I=OBDChangeOfState");
		Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER6->" + Constants.OBD_is_Master);
		if (!Constants.isOBDupAndRunning() && !Constants.isOBDMandatory()) Constants.OBD_is_Master = false;
		Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER7->" + Constants.OBD_is_Master);
		if (!Constants.OBD_is_Master)
		{
			Constants.OBDVin="?";
			Constants.setObdVinPref(Constants.OBDVin);
			try {
			mtc.obdCheckChangedChassis();
			} catch (Exception ignore) {}
		}
		if (!stopped) {
			if (Constants.OBD_is_Master) FareEngine.updatetaximeterOBD();
			else FareEngine.updatetaximeter();
		}
	}

    /**
     * Sums the selected extras of tarifread and rebuilds extrasForReceipt and EXTRASENGINE.
     * Seeding starts from locationWiseFare; a flat extra (F) seeds with its amount instead.
     * Percentage extras (P) come from the meter while running and are read back once stopped. It
     * holds the class lock shared with init_taximeter, writeInterrupted and backSeatSendCommand.
     */
    public synchronized static double extrastotal() {
		boolean superseedingorig=superSeeding;
		superSeeding=false;
		superSeedingAmount=0;
		double extrastotal=0;
		// A location-wise fare seeds the meter unless a flat extra below replaces it.
		if (locationWiseFare!=0) {
			superSeeding=true;
			superSeedingAmount=locationWiseFare;
		}
		extrasForReceipt="";
		String ref=getReference();
		for (int i=0;i<tarifread.extras.size();i=i+4) // For all extras
		{
			String xref=ref+"-"+i;
			String val=extrasRunning.getString(xref,null);
			// A positive selection count at ref-i means chosen; ref-(i+2) holds the amount.
			if (val!=null && Integer.parseInt(val)>0) {
				xref=ref+"-"+(i+2);
				val=extrasRunning.getString(xref,"0");
				double number_selected=0;
				try {
					number_selected=Double.parseDouble(val);
				}catch (Exception ignore) {
				}

				// A flat extra is not added to the extras sum; it replaces the fare.
				if (tarifread.extras.get(i).equals("F"))
				{
					if (number_selected!=0) {
						superSeeding=true;
						superSeedingAmount=number_selected;
					}
					if (extrasForReceipt.length()!=0) extrasForReceipt+="<br>"; // html line break
					extrasForReceipt+=MyApp.getContext().getString(R.string.flatrateapplied)+ Constants.ccyFormatter.format(number_selected);
				} else {
					if (tarifread.extras.get(i).equals("P"))
					{
						double tarpercent=0;
						try {
							tarpercent=Double.parseDouble(tarifread.extras.get(i+2));
						} catch (Exception ignore) {
						}
						// 10 percent of a meter of 25.00 (never below the minimum charge) gives
						// 2.50, rounded to the nearest step when the tariff rounds.
						number_selected=tarpercent*(getMeterAmount()/100);
						if (tarifread.roundamount!=0 && (tarifread.rounddown || tarifread.roundup)) number_selected=Math.round(number_selected/tarifread.roundamount)*tarifread.roundamount;
						// While running the amount is stored; once stopped the stored one is used
						// so it stays fixed.
						if (!stopped)
						{
							xref=ref+"-"+(i+2);
							editorextrasRunning.putString(xref, ""+number_selected);
							editorextrasRunning.commit();
						} else
						{
							xref=ref+"-"+(i+2);
							val=extrasRunning.getString(xref,null);
							number_selected=Double.parseDouble(val);
						}
					}
					// S extras store their amount without commit.
					if (tarifread.extras.get(i).equals("S"))
					{
						xref=ref+"-"+(i+2);
						editorextrasRunning.putString(xref, ""+number_selected);
					}
					extrastotal=extrastotal+number_selected;
					if (number_selected!=0) {
						if (extrasForReceipt.length()!=0) extrasForReceipt+="<br>"; // html line break
						xref=ref+"-"+(i+1);
						val=tarifread.extras.get(i+1);
						extrasForReceipt+=val+" ("+ Constants.ccyFormatter.format(number_selected)+")";
					}
				}
			}
		}
		try {
			// A switch in seeding resets the announced fare so the next update is spoken.
			if (superSeeding!=superseedingorig) fareAnnouncedAmount=-99999;
		} catch (Exception ignore) {}

		String extrasEngine= MyApp.getContext().getString(R.string.xtr);
		if (extrastotal!=0) {
			extrasEngine= Constants.ccyFormatter.format(extrastotal);
			// Depending on Constants the amount is replaced by the plain label.
			if (!Constants.shouldExtrasAmountBeshownWhenIncluded()) extrasEngine=MyApp.getContext().getString(R.string.xtr);
			if (areExtrasIncludedInFare) extrasEngine+=" "+MyApp.getContext().getString(R.string.extrasincluded);
		}
		if (!loginDetails.getString("EXTRASENGINE","").equals(extrasEngine)) {
			loginDetailsEditor.putString("EXTRASENGINE",extrasEngine);
			loginDetailsEditor.commit();
		}
		if (backseat) backSeatExtras(extrasEngine);
		return extrastotal;
	}
    
    

	/**
	 * Resets the meters for a tariff start: both start from initialMeterValue or -1, the no-drop
	 * memory and seeding are cleared, and while running the invalid-tariff state and initial price
	 * are published; the minimum-charge text is prepared.
	 */
	private synchronized static void init_taximeter() {
		grandTotalMeter=-1;
		grandTotalMeterOBD=-1;
		try {
			grandTotalMeterOBD=grandTotalMeter=Double.parseDouble(initialMeterValue);
		} catch (Exception ignore) {
		}
		// -1 lets the first total pass the no-drop check.
		gtotcalculatedprevious=-1;
		gtotcalculatedpreviousOBD=-1;
		superSeeding=false;
		superSeedingAmount=0;
		extrasTotal=0;
		extrasForReceipt="";
		wrongTariff=false;
		if (!stopped) {
			String initVal=initialMeterValue;
			if (tarifreadlocal.rating<10000000 && tarifreadlocal.rating>0) {
				wrongTariff=true;
				initVal="----";
				if (locationWiseFare==0) {
					loginDetailsEditor.putString("MYTAXICONTROLTOAST", MyApp.getContext().getString(R.string.invalid_tariff));
					loginDetailsEditor.commit();
					Breadcrumb.leaveBreadcrumb("I=Wrong tariff->" + tarifreadlocal.toString());
				}
			}
			loginDetailsEditor.putString("PRICEACCRUEDENGINE", initVal);
			loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", initVal);
			loginDetailsEditor.commit();
		}
		if (tarifreadlocal.area_mincharge!=0) minchargeSave= MyApp.getContext().getString(R.string.minimum_charge_)+"\n"+
				Constants.ccyFormatter.format(tarifreadlocal.area_mincharge);
		else minchargeSave="";
	}
	
	
	/**
	 * Key prefix area_ref-area_seq for extras; a null tarifread is logged first.
	 */
	static String getReference() {
		if (tarifread==null) Breadcrumb.leaveBreadcrumb("I=tarfiread is null");
		return tarifread.area_ref+"-"+tarifread.area_seq;
	}

	/**
	 * Screens one reading through addpoint1 and logs the verdict. Satellites come from the extras
	 * of non-fused GPS readings with a non-zero count. An accepted reading becomes
	 * Constants.lastknownlocGood and moves timelimitGPS, so older readings are dropped later.
	 */
	public static boolean addpoint(Location moved) {
		addPointSeverityCode=0;
		String provider = moved.getProvider();
		if (provider==null) provider="?"; else provider=provider.toLowerCase();
		Bundle bundle = moved.getExtras();
		satellites4addpoint=SATMIN;
		if (!AltaVoActivity.FUSEDLOCATION && bundle!=null && provider.equals("gps")) {
			int theseSatellites = bundle.getInt("satellites");
			if (theseSatellites!=0) {
				satellites4addpoint = theseSatellites;
			}
		}
		String deb=provider==null ? " ? " : " "+provider+" ";
		boolean ret=addpoint1(moved);
		if (ret) {
			Constants.lastknownlocGood = moved;
			timelimitGPS=moved.getTime();
			manageSatelliteDisplayGoodGPS=moved.getTime();
		}
		float accuracy=moved.getAccuracy();
		if (Constants.dfGPS==null) {
			Constants.dfGPS=new DecimalFormat();
			Constants.dfGPS.setMaximumFractionDigits(8);
			Constants.dfGPS.setMaximumIntegerDigits(4);
		}
		Breadcrumb.leaveBreadcrumb("A="+"GPS "+deb+(ret ? "OK " : "REJECTED ")+Constants.dfGPS.format(moved.getLatitude())+" , "+Constants.dfGPS.format(moved.getLongitude())+" Ac="+accuracy+" Sp="+moved.getSpeed()+" Tim="+moved.getTime()+" Sat="+satellites4addpoint+" numLoc="+numberLocations+" accPrf="+Constants.sharedPrefs.getString("gpstolerance",Constants.getDefaultAccuracy())+(ret ? "" : " R="+addpointReason));
		return ret;
	}



	// this function checks if the incoming location can be software/hardware/provider accepted as a location.
	static boolean addpoint1(Location moved)
		{
		// check if movement is from the future
		stopped = Constants.sharedPrefs.getBoolean("STOPPED",true); //addpoint
		// While running, a reading ahead of now by more than the Constants tolerance is rejected
		// (code 50).
		if(!stopped) 
			{
			 if(new Date().getTime() - moved.getTime() < -Constants.getGPSFutureTolerance())
					{
					addPointSeverityCode=50;
					String s=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(moved.getTime());
					addpointReason="From the future->"+moved.getProvider()+" Time="+s;
					return false;
					}
			} 
			// check accuracy condition
		int accCheck = Constants.getGPSAccuracyMinimum(  // addpoint
								Integer.parseInt(Constants.sharedPrefs.getString("gpstolerance",Constants.getDefaultAccuracy())));


		// Trail colour starts black each time; checks below can turn it red or flag a speed
		// problem.
		crumbsSPEED = false;
		crumbsBLACK = true;
		numberLocations++;		// this is a local counter which gets reset when the location is accepted
		Location MoveLoc = null;		// last move stored in taximoved, later the last non anchor point
		boolean isReplicated = false;		// store the previous position again instead of the new one
		double accel=0;						// acceleration to be considered whether it is within health tolerances
		// First location: running, and the list is empty or ends with a Date.
		boolean first_location = (stopped  ? false : (taximoved.size()==0 ? true : (taximoved.get(taximoved.size()-1).getClass().getName().contains("Date") ? true : false)));
		if(first_location) 	// can you trust this location
			{
			String providerName = moved.getProvider();
			// true for a provider other than gps
			boolean itIsaGPSprov = (providerName==null || providerName.toLowerCase().equals("gps") ? false : true);

			// The first try seeds movedrejected; a repeat of the same coordinates from GPS or a
			// null provider is not counted.
			if(numberLocations==1)
				{
				movedrejected = new Location(moved);
				}
			else
				{
				if(moved.getLatitude() == movedrejected.getLatitude() && moved.getLongitude() == movedrejected.getLongitude())
					{
					if(!itIsaGPSprov)	// the same gps position again is not counted
						numberLocations--;
					}

				}
			movedrejected.setLatitude(moved.getLatitude());  		// save intermediate location for next inquiry
			movedrejected.setLongitude(moved.getLongitude());


			// With GPS forced, other providers are rejected for the first 9 tries (code 30); GPS
			// readings with too few satellites reset the counter and so keep being rejected (code
			// 37).
			boolean itISaGPSforced = Constants.getGPSForce();

			if(!AltaVoActivity.FUSEDLOCATION && itISaGPSforced)
				if((itIsaGPSprov ||(!(SATZERO?satellites4addpoint==0:false) && satellites4addpoint < SATMIN)) && numberLocations<10)
					{
					if(!itIsaGPSprov) numberLocations=0;
					if(itIsaGPSprov) addPointSeverityCode=30; else	addPointSeverityCode=37;
					addpointReason="Carrier->"+providerName+" numloc="+numberLocations;	
					return false;
					}

			
			float nftt=moved.getAccuracy()-10;	// allow 10 meters over the accuracy limit
			// With a limit of 50, accuracy 58 passes (48) and 65 fails (55).
			if(nftt < 0) nftt = 0;
			if((nftt < 0 || nftt > accCheck) && numberLocations<999999)
				{
				addPointSeverityCode=31;
				addpointReason="Accuracy->"+accCheck+"Carrier->"+providerName+" numloc="+numberLocations;
				return false;
				}


			if(taximoved.size()==1)			// only the start date is in the history
				{
				// gotSat resets the tariff and start text before the reading is stored.
				gotSat(moved.getTime());
				synchronized(taximoved) { taximoved.add(moved);}
				numberLocations=0;
				lastprevnonAP=lastnonAP;
				// The stored reading becomes the newest anchor.
				lastnonAP=taximoved.size() -1;
				writeInterrupted(false);

				return true;
				}
			}



		// Satellite check for every later reading with speed while running.
		if(!(SATZERO?satellites4addpoint==0:false) && satellites4addpoint < SATMIN && !stopped && moved.getSpeed() > -990) 
			{
			addPointSeverityCode=37;
			addpointReason="Numberofsatellites "+satellites4addpoint;
			return false;
		     	}

		if(moved.getTime()<timelimit)			// earlier than the last paused time
			{
			addPointSeverityCode=32;
			addpointReason="FromThePast"+moved.getTime()+" Time:"+timelimit;
			return false;
			}


		// Checks against the last entry, a Location or a Date.
		if(taximoved.size()>0) 
			{
			int last_element=taximoved.size()-1;
			Object lastEntry=taximoved.get(last_element);
			if(!lastEntry.getClass().getName().contains("Date"))
			   {	// was a location
			   MoveLoc = (Location)lastEntry;
			   double tisd =  (double)moved.getTime()-(double)MoveLoc.getTime();		// milliseconds

			   if(tisd < 0)			// time went backwards
					{
			   		addPointSeverityCode=32;
					addpointReason="MoveTisd<0"+tisd+" MovTim="+moved.getTime()+" Last="+MoveLoc.getTime()+" Siz="+last_element;
					return false;
					}

			   // Same time as the last point (code 33).
			   if(tisd == 0) 
					{
			   		addPointSeverityCode=33;
					addpointReason="MoveTISD=0";
					return false;
					}
			   if(moved.getAccuracy() < 0) 
					{
			   		addPointSeverityCode=31;
					addpointReason="MoveAccuracy<0"+moved.getAccuracy();
					return false;
					}
			   if (moved.getSpeed() < 0 && moved.getSpeed() > -990) 			// -990 and below means no speed information available
			         {
			         addPointSeverityCode=34;
			         addpointReason="MoveSpeed"+moved.getSpeed();
			         return false;
			         }

			   // Nearly standing (0 to 1 m/s): poor readings are rejected, and readings less
			   // accurate than the best seen are stored at the last position.
			   if(moved.getSpeed() < 1 && moved.getSpeed() >= 0)	{					// possible waiting mode
						if(moved.getAccuracy() > accCheck && numberLocations<999999)
							{
							addPointSeverityCode=31;
							addpointReason="MoveNumberLocations "+moved.getAccuracy()+" locations:"+numberLocations;
							return false;
							}

					if(lastnonAP!=0)	// lastnonAP=0 then there is no other position to compare against
						{
						Location locA=(Location)(taximoved.get(lastnonAP));
						// The best accuracy restarts at this reading when none is known yet or the
						// anchor was faster.
						if(bestHorizontalAccuracy==999 || (locA.getSpeed()>moved.getSpeed() && locA.getSpeed() >= -990 ))
							bestHorizontalAccuracy=(int)moved.getAccuracy();
						}						


				   	if(moved.getAccuracy() > bestHorizontalAccuracy)		// less accurate positions while waiting are replaced by the previous one
				   		{
				   		isReplicated=true;
						}
					else
						{
						// With best 12: accuracy 15 repeats; 10 is stored and best becomes 9; 12
						// repeats and best becomes 11.
						isReplicated= !(moved.getAccuracy() < bestHorizontalAccuracy);
						bestHorizontalAccuracy=(int)(moved.getAccuracy()-1);	// keep clear of rounding errors
						}
					}	// if was less than 1 m/s

			   // The last point had no speed and both coordinates changed: accuracy is checked and
			   // the trail turns red.
			   if(MoveLoc.getSpeed() < -990 && MoveLoc.getLatitude() != moved.getLatitude() && MoveLoc.getLongitude() != moved.getLongitude() ) 		// previous position had no speed
			   					{
			   					if((moved.getAccuracy() < 0 || moved.getAccuracy() > accCheck) && numberLocations<499999)
						   			{
						   			addPointSeverityCode=31;
									addpointReason="Movedontknow"+moved.getAccuracy()+" Locs:"+numberLocations;
									return false;
									}
			   					crumbsBLACK=false;
			   					}

			  double dist=0;
			  if(lastnonAP!=0)
				{
				MoveLoc=(Location)(taximoved.get(lastnonAP));
				float results1[] = new float[2];
				Location.distanceBetween(moved.getLatitude(), moved.getLongitude(), MoveLoc.getLatitude(), MoveLoc.getLongitude(), results1);
				dist = (double)results1[0];
				}
				// Seconds since the anchor; 0 when there is none.
				tisd = (lastnonAP==0?0:((double)moved.getTime()-(double)MoveLoc.getTime())/1000.0);		// seconds
				// Speed to check: the reading's own speed, or the anchor's when the reading's is
				// negative but above -990.
				double speedCHK = 	lastnonAP ==0 || !(moved.getSpeed() > -990)?	// addpoint
						moved.getSpeed():
	             	 	     	         ( moved.getSpeed() < 0 ? 
	             	 	     	          MoveLoc.getSpeed() :
	             	 	     	        moved.getSpeed()	);
				// From s = v*t + a*t*t/2, a = 2s/t² - 2v/t: 30 m in 2 s from 10 m/s gives 15 - 10
				// = 5 m/s².
				if(dist!=0 && MoveLoc.getSpeed()!=0  && MoveLoc.getSpeed() > -990)
					accel = (dist*2.0/(tisd*tisd))-((MoveLoc.getSpeed()*2)/tisd);
				// Rejects (code 39) at 55.5 m/s (199.8 km/h) or more, or acceleration beyond 7
				// m/s² either way.
				if (moved.getSpeed()> -990 && (speedCHK>=55.5 || accel > 7.0 || accel < -7.0 ) )
				    {
				    crumbsSPEED=true;crumbsBLACK=true;
				    addPointSeverityCode=39;
				    addpointReason="Speed/Veloc->"+speedCHK+"/"+accel+" "+taximoved.size();
				    return false;
				    }
				}
			else		// else was a Date
				{
				// After a Date: not before that Date, and accuracy within range.
				if(moved.getTime()<((java.util.Date)(lastEntry)).getTime())
					{
					addPointSeverityCode=32;
					addpointReason="MoveDate"+moved.getTime()+" Time:"+((java.util.Date)(lastEntry)).getTime();
					return false;
					}

				double nffft=moved.getAccuracy();
				if((nffft < 0 || nffft > accCheck) && numberLocations<999999)
					{
					addPointSeverityCode=31;
					addpointReason="MoveAccuracy"+moved.getAccuracy()+" accCheck:"+accCheck;
					return false;
					}
				
				// A reading after a marker later in the trip starts a red piece.
				if(taximoved.size()>1)
			   		FareEngine.crumbsBLACK=false;
				}
			}

		// Accepted: the reject counter restarts.
		numberLocations=0;

		// put current position data in, or repeat the last non anchor point
		Location mLocationX = new Location(moved);

		// A repeated reading keeps the new time but the previous position, altitude and accuracy,
		// with speed 0.
		mLocationX.setLatitude(isReplicated?MoveLoc.getLatitude():moved.getLatitude());
		mLocationX.setLongitude(isReplicated?MoveLoc.getLongitude():moved.getLongitude());
		mLocationX.setAltitude(isReplicated?MoveLoc.getAltitude():moved.getAltitude());
		mLocationX.setAccuracy(isReplicated?MoveLoc.getAccuracy():moved.getAccuracy());
		mLocationX.setSpeed(isReplicated?0:moved.getSpeed());
		mLocationX.setTime(moved.getTime());
		// Stored only while running.
		if(!stopped)
			{
			String pv = mLocationX.getProvider();
			if(pv==null) pv=" ? "; else pv=" "+pv+" ";
			Breadcrumb.leaveBreadcrumb("A=saveGPS "+pv+ (taximoved.size()) + " tim="+mLocationX.getTime()+" rep="+(isReplicated?"YES":"NO" ));	
			if(isReplicated)
				Breadcrumb.leaveBreadcrumb("A=Repeated   lat="+mLocationX.getLatitude()+ " lon="+mLocationX.getLongitude());
			synchronized(taximoved){taximoved.add(mLocationX);}

			writeInterrupted(false);
			}	// save it to taximoved only when not stopped

	// crumbsSPEED is only set on a rejecting path, so each reading reaching here writes
	// HEREIAMSETPOSITION.
	if(crumbsSPEED) 
		;
	else
		{
		loginDetailsEditor.putString( "HEREIAMSETPOSITION",""+new Date().getTime());
		loginDetailsEditor.commit();
		}


	// Readings with speed become the new anchor for distance and acceleration checks.
	if(moved.getSpeed() >= -990.0)		// only positions with a speed become the last non anchor point
		{
		lastprevnonAP=lastnonAP;
		lastnonAP=taximoved.size() -1;
		}

	return true;		// the position was accepted
	}


	// must have distribution + time tariff
	static void wait_calcOBD()
		{
		// OBD version of wait_calc, writing calcullOBD.waitprice.
		if(tarifreadlocal.area_wait_price==0) return;
		double price,waiteddisp;
		int units;
		waiteddisp = (calcullOBD.waited+calcullOBD.waited_accrue)-tarifreadlocal.area_wait_after;
		if(waiteddisp<0) return;
		units = (int)(waiteddisp/tarifreadlocal.area_wait_min);
		if(units * tarifreadlocal.area_wait_min != waiteddisp) units++;
		price = units * tarifreadlocal.area_wait_price;
		calcullOBD.waitprice=price;		
		}
		
		// must have distribution + time tariff
	static void wait_calc()
		{
		if(tarifreadlocal.area_wait_price==0) return;
		double price,waiteddisp;
		int units;
		// Seconds beyond area_wait_after, rounded up to whole area_wait_min periods at
		// area_wait_price each: 130 s, 60 after and 30 per period give 70 / 30, so 3 periods. A
		// negative value leaves waitprice as it was.
		waiteddisp = (calcull.waited+calcull.waited_accrue)-tarifreadlocal.area_wait_after;
		if(waiteddisp<0) return;
		units = (int)(waiteddisp/tarifreadlocal.area_wait_min);
		if(units * tarifreadlocal.area_wait_min != waiteddisp) units++;
		price = units * tarifreadlocal.area_wait_price;
		calcull.waitprice=price;		
		}



	/**
	 * OBD version of newtaxiwaited.
	 */
	static void newtaxiwaitedOBD(int numOBD, nTW TARIFFINFO) {
        	TARIFFINFO.waited_accrue=0;		// so that it won't add up with previous additions from prior calls.
		TARIFFINFO.waited=0;		// so that it won't add up with previous additions from prior calls.
		Object d0;
		try
			{
		        d0 = taximovedOBD.get(numOBD);
        		if(!d0 .getClass().getName().contains("Date")) return;		// only look at dates
			if(taximovedFREE.size()>0) if(taximovedFREE.contains(d0)) return;
            		Date d1= (Date)taximovedOBD.get(numOBD);
			if(d1.getTime()<timelimit) return;
			if(updaterunsthreadOBD)
				if((taximovedOBD.size()<2?timelimit:(taximovedOBD.get(numOBD-1))).getClass().getName().contains("Date"))
					{
					// consecutive dates - add the times in between
					Date d2 = (Date)taximovedOBD.get(numOBD-1);
					TARIFFINFO.waited=(d1.getTime()-d2.getTime())/1000;
					return;
					}
			if(numOBD != taximovedOBD.size()-1) return;
           		TARIFFINFO.waited_accrue = (new Date().getTime() - ((Date)taximovedOBD.get(numOBD)).getTime())/1000;
			}
		catch(Exception E)
			{
			return;
			}
        	}



	/**
	 * Sets waiting seconds for a Date record: at a continue marker (flag true again) after a stop
	 * marker, the gap between them; at the newest stop marker, the time since it. Markers in
	 * taximovedFREE or before timelimit count nothing.
	 */
	static void newtaxiwaited(int numOBD, nTW TARIFFINFO) {
        	TARIFFINFO.waited_accrue=0;		// so that it won't add up with previous additions from prior calls.
		TARIFFINFO.waited=0;		// so that it won't add up with previous additions from prior calls.
		Object d0;	// processing a stop pause or continue?
		try
			{
		        d0 = taximoved.get(numOBD);
        		if(!d0 .getClass().getName().contains("Date")) return;		// only look at dates
			if(taximovedFREE.size()>0) if(taximovedFREE.contains(d0)) return;
            		Date d1= (Date)taximoved.get(numOBD);
			if(d1.getTime()<timelimit) return;
			// A stop at 100000 ms and a continue at 130000 ms give 30 seconds.
			if(updaterunsthread)
				if((taximoved.size()<2?timelimit:(taximoved.get(numOBD-1))).getClass().getName().contains("Date"))
					{
					// consecutive dates - add the times in between
					Date d2 = (Date)taximoved.get(numOBD-1);
					TARIFFINFO.waited = (d1.getTime()-d2.getTime())/1000;
					return;
					}
			if(numOBD != taximoved.size()-1) return;
           		// Live waiting is recomputed on every call, so calctarif keeps it in
           		// waited_accrue, not in waited.
           		TARIFFINFO.waited_accrue = ( new Date().getTime() - ((Date)taximoved.get(numOBD)).getTime())/1000;
			}
		catch(Exception E) { return; } 
        	}


	// returns the meter reading, but at least the minimum charge
	static double getMeterAmount()
		{
		double d=getMeterAmount_Continue();
		if(d < tarifread.area_mincharge) d=tarifread.area_mincharge;
		return d;
		}


	/**
	 * Master meter amount without the minimum.
	 */
	static double getMeterAmount_Continue()
		{
		if(Constants.OBD_is_Master)
			return grandTotalMeterOBD;
		else 
			return grandTotalMeter;
		}


	    				/**
	    				 * Logs the OBD meter counters, totals and time and distance breakdown.
	    				 */
	    				static void showmeOBD(int numb)
    				{
     						Breadcrumb.leaveBreadcrumb("I=ShowmeOBD->"+numOBD+" Wait: "+calcullOBD.waited+" Accrue: "+calcullOBD.waited_accrue
    								+" Seconds: "+calcullOBD.sumseconds+" TOT: "+ calcullOBD.total+" Dist: "+ calcullOBD.summeters
    									+" BCD: "+britishColumbiaDistanceOBD+" BCT: "+(britishColumbiaTimeOBD+britishColumbiaSlowOBD)+"BCDist:"+britishColumbiaDistanceAmountOBD+"BCTime:"+britishColumbiaTimeAmountOBD+" CO: "+britishColumbiaItIsTimeOBD);
    				}
    			


				// first accepted position: reset the tariff and record the start
				private static void gotSat(long tim)
					{
				        Breadcrumb.leaveBreadcrumb("A=gotSat");
					try { mtc.removeGPSBadQuality();}
			        	catch (Exception e) {}

					loginDetailsEditor.putString( "WAITINGMODEVISIBLE","0");
				        loginDetailsEditor.putString( "WAITINGMODETEXT","Y");
				        loginDetailsEditor.commit();


    					writeInterrupted(false);
				    	// A fresh tarifdata is cleaned and used as both tarifread and
				    	// tarifreadlocal and as the only saved tariff; tarifdetail 0 against the
				    	// -1 locals makes both loops set it up.
				    	tarifread = new tarifdata();(tarifread).cleantarifread();

    					FareEngine.tarifreadlocal=tarifread;
				    	FareEngine.tarifsfoundSave.clear();
				    	FareEngine.tarifsfoundSave.add(tarifread);

				    	tarifdetaillocal=-1;
				    	tarifdetaillocalOBD=-1;
				    	tarifdetail=0;

					// Start time as the short time of timelimitDATE.
					DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
					String t=dateFormat.format((timelimitDATE)); 	
					FareEngine.start = MyApp.getContext().getString(R.string.started_)+t;
					loginDetailsEditor.putString("STARTEDENGINE", FareEngine.start);
					if(Constants.changeStartedColor()) loginDetailsEditor.putString("STARTEDMODECOLOR", String.valueOf(R.color.startedmodecolor));
					 loginDetailsEditor.commit();
					setKmMile();
					}


			/**
			 * Stores the unit of the running tariff as KMMIL, K when unknown.
			 */
			public static void setKmMile() 
				{
				String s = "K";
				if(FareEngine.tarifreadlocal!=null) if(FareEngine.tarifreadlocal.area_meas_unit!=null) s = FareEngine.tarifreadlocal.area_meas_unit;
				Constants.sharedPrefsEditor.putString("KMMIL", s);
				Constants.sharedPrefsEditor.commit();
				}
				

    				/**
    				 * Logs the GPS meter state; vt tells which calctarif branch called.
    				 */
    				static void showme(int numb, int vt)
    				{
     						Breadcrumb.leaveBreadcrumb("I=ShowmeGPS->"+vt+" "+numb+" Wait: "+calcull.waited+" Accrue: "+calcull.waited_accrue
    								+" Seconds: "+calcull.sumseconds+" TOT: "+ calcull.total+" Dist: "+ calcull.summeters
    									+" BCD: "+britishColumbiaDistance+" BCT: "+britishColumbiaTime
    									+" BCSlow: "+britishColumbiaSlow+"BCDist:"+britishColumbiaDistanceAmount+"BCTime:"+britishColumbiaTimeAmount+" CO: "+britishColumbiaItIsTime);
    				}
    			

	// receives location readings, normalizes their time and passes them on
   
public static void workwithlocation(Location mLocation)
    	{
    	// Same boot rule as the listener.
    	workwithlocation(mLocation, myLocation==null || (stopped ? false : updateruns == 0));
    	}

			/**
			 * Normalises a reading and passes it to updateWithNewLocation; nothing happens unless
			 * boot is true. Negative speed becomes 0 in a copy, lagging GPS times move forward,
			 * times ahead become now, network readings get now, fused readings may be dropped and
			 * debug builds stamp SATMIN satellites.
			 */
			public static void workwithlocation(Location mLocation, boolean boot)
				{
				int kis=-1;
				// Records once whether GPS ever gave a speed while running.
				dowehavespeedinGPS= dowehavespeedinGPS || (stopped?false: mLocation.getSpeed()>0);

				if(mLocation.getExtras()!=null) kis=mLocation.getExtras().getInt("satellites");
				String fshow="";
				if (Build.VERSION.SDK_INT >= 26)
					fshow=mLocation.getSpeedAccuracyMetersPerSecond()+"";

				if(!boot) 
					{
					return;
					}
				if(mLocation.getSpeed()<0)
					{
					Breadcrumb.leaveBreadcrumb("I=Location speed was negative->"+mLocation.getSpeed());
					Location dubmyloc=new Location(mLocation);
					dubmyloc.setSpeed(0);
					mLocation = dubmyloc;
					}


				String apis= mLocation.getProvider();
				long currenttime = new Date().getTime();
				if(apis!=null)
					{
					if(apis.equals("gps"))
						{
						// shift a lagging gps time by the smallest lag seen so far
						long zz = currenttime-mLocation.getTime();
						if(zz > 0)
							{
							Breadcrumb.leaveBreadcrumb("A=GPS trailing from the past "+zz+" "+time2add2gpssignal);
							// A first lag of 3000 ms moves the reading to now; a later lag of 5000
							// ms still adds only 3000, leaving it 2000 behind.
							mLocation.setTime(mLocation.getTime() + (long)(time2add2gpssignal=Math.min(zz,time2add2gpssignal)));
							}
						}

					}

				// don't let things get into the future
				if(mLocation.getTime() > currenttime)
					{
				        Breadcrumb.leaveBreadcrumb("A=GPS Future changed from "+(mLocation.getTime()-currenttime)) ;
					mLocation.setTime(currenttime);
					}
				if(apis!=null)
					{
					if(apis.equals("fused"))
						{
						// Constants decides whether fused readings are dropped.
						if(Constants.shouldFusedBeremoved())
							{
							Breadcrumb.leaveBreadcrumb("A=Fused rejected->"+mLocation.getLatitude()+"_"+mLocation.getLongitude()+" Sp:"+mLocation.getSpeed());
							return;
							}
						
						}
					if(apis.equals("network"))
						{
						if(mLocation.getTime() != currenttime)
							{
						        Breadcrumb.leaveBreadcrumb("A=GPS network modified time->"+(mLocation.getTime()-currenttime)) ;
							mLocation.setTime(currenttime);
							}
						}

					}

				// Debug builds make every reading report SATMIN satellites.
				if(Constants.isDebuggable)
					{
					Bundle extras = new Bundle();
			    		extras.putInt("satellites", SATMIN);
			    		mLocation.setExtras(extras);
					}
			        Breadcrumb.leaveBreadcrumb("LOC;"+ mLocation.getLatitude() +";"+ mLocation.getLongitude() +";"+ mLocation.getProvider()+";"+ mLocation.getAccuracy()+";"+mLocation.getSpeed()+";"+mLocation.getTime()+";"+fshow+";" + kis+";"+dowehavespeedinGPS );

				updateWithNewLocation(mLocation);
				if(!stopped  && GoDelayed)
					{
					if(taximoved.size()==2) mtc.stpcontLong(false);
					}
				}

	/**
	 * Handles a normalised reading: time filter, first-position set-up of markers and camera,
	 * trail drawing while a trip runs, tariff loading when none is ready, and start-of-trip
	 * set-up; other cases remove location updates.
	 */
	public static void updateWithNewLocation(final Location mloc) { //give the last GPS position
		boolean crumbsPREV = crumbsBLACK;
		manageSatelliteDisplayLastGPS=(new Date()).getTime();
		Constants.lastknownloc = mloc;
		String locSource = mloc.getProvider();
		if (locSource==null)
			locSource = "?";
		if (!simulation) {
			// Readings older than timelimit or the last accepted one are ignored unless
			// simulating.
			if (mloc.getTime()<timelimit || mloc.getTime() < timelimitGPS) {
				Breadcrumb.leaveBreadcrumb("I=LocationReceivedTimeTest " + locSource + " " + mloc.getTime() + " " + timelimit + " " + timelimitGPS);
				return;
			}
		}
		//Location has passed the boundaries of time

		if (!FareEngine.stopped) {
			if (locSource.equals("gps")) {
				long waitedSeconds = Math.max(0, ((new Date()).getTime() - mloc.getTime()) / 1000); //ms to s
				// Lags of 4 s then 2 s leave 2.
				time2waitGPSFromThePast = Math.min(time2waitGPSFromThePast, waitedSeconds);
				Breadcrumb.leaveBreadcrumb("I=LocationReceivedAfterSimulation " + locSource + " " + FareEngine.time2waitGPSFromThePast);
			}
		}
		// First position: welcome markers, quality check and camera.
		if (myLocation==null) { //very first location

			//---------------- welcome location enhance the view
			try { //map may not exist
				mtc.dragMeFrom.setVisible(true);
				mtc.dragMeHere.setVisible(true);
			}
			catch (Exception e){
			}
			if(Constants.retrieveValue("showinglarge").equals("Y")) {
				try {
					mtc.swapLargeDoIt(false);
				} catch (Exception e) {
				}
			}
			//----------------- welcome location setup markers
			lastnonAP=0;lastprevnonAP=0;
			boolean newpoint2keep = addpoint(mloc); //puts a point in locationlatlng if quality allows
			if (newpoint2keep) {
				Constants.lastknownlocGood=mloc;
			}
			try {
				mtc.updateGPS_badquality(mloc);
			}
			catch (Exception e){}
			if (!newpoint2keep){
				crumbsBLACK=crumbsPREV; //prevent toggling black and red when GPS is bad
				return;
			}
			else {
				try { //this might be the first location with speed >0, but dialog is still open therefore
					AltaVoActivity.gpsBadQuality.dismiss();
				} catch (Exception e) {
				}
			}
			// The end-of-trip button shows GO while stopped, else end of trip.
			String db1 = stopped?MyApp.getContext().getString(R.string.go_):MyApp.getContext().getString(R.string.end_of_trip);
			loginDetails.getString("ENDOFTRIPBUTTON","");
			loginDetailsEditor.putString("ENDOFTRIPBUTTONVISIBILITY","Y");
			loginDetailsEditor.putString("ENDOFTRIPBUTTON", db1);
			loginDetailsEditor.commit();
			myLocation = mloc;
			initialLocation = mloc;
			try {
				if (mtc!=null) {
					if (mtc.metersXML==0) {
						double lat = mloc.getLatitude();
						double lng = mloc.getLongitude();
						// Markers sit 0.0045 degrees east and west of the position, 0.0025 in the
						// normal layout.
						LatLng ll = new LatLng(lat, lng + 0.0045);//if too close it is difficult to grab
						if (mtc.tagLayout.equals("normal")) {
							lat = mloc.getLatitude();
							lng = mloc.getLongitude();
							ll = new LatLng(lat, lng + 0.0025);
						}
						if (mtc.dragMeFrom != null && mtc.dragMeHere != null) {
							mtc.lock.lock();
							mtc.dragMeFrom.setTitle(MyApp.getContext().getString(R.string.origin_pin));
							mtc.dragMeFrom.setSnippet(MyApp.getContext().getString(R.string.drag_to_estimate));
							mtc.dragMeFrom.setPosition(ll);
							mtc.lock.unlock();
							lat = mloc.getLatitude() - 0.0;
							lng = mloc.getLongitude() - 0.0045;
							LatLng lll = new LatLng(lat, lng);
							if (mtc.tagLayout.equals("normal")) {
								lat = mloc.getLatitude() - 0.0;
								lng = mloc.getLongitude() - 0.0025;
								lll = new LatLng(lat, lng);
							}
							mtc.lock.lock();
							mtc.dragMeHere.setTitle(MyApp.getContext().getString(R.string.start_stop_taximeter_with_go_end_of_trip));
							mtc.dragMeHere.setSnippet(MyApp.getContext().getString(R.string.get_quote_drag_pin_or_flag));
							mtc.dragMeHere.setPosition(lll);
							mtc.lock.unlock();
						}
					}
					else {
						LatLng ll = mtc.ggg.get(mtc.ggg.size()-1); //general destination
						mtc.lock.lock();
						mtc.dragMeHere.setPosition(ll);
						mtc.dragMeHere.setVisible(true);
						mtc.lock.unlock();
					}
				}
			}
			catch (Exception e){
			}
			launching = false;
			try {
				if (mtc.reg != 0) {
					LatLng ll = new LatLng(mloc.getLatitude(), mloc.getLongitude());
					mtc.map.moveCamera(CameraUpdateFactory.newLatLng(ll));
					mtc.map.animateCamera(CameraUpdateFactory.zoomTo(16));
					mtc.reg = 0;
				} else {
					LatLng ll = new LatLng(mloc.getLatitude(), mloc.getLongitude());
					mtc.reg = 0;
					mtc.map.moveCamera(CameraUpdateFactory.newLatLng(ll));
					if (!stopped && centermap!=0) {
						mtc.map.animateCamera(CameraUpdateFactory.zoomTo(16));
					}
				}
			}
			catch (Exception e){}
		}

		// Trip running with a trail: each accepted reading adds a piece; with updateruns not 0,
		// location updates stop instead.
		if (crumbs != null && !stopped) { //trip underway: extend the breadcrumbs
			if (updateruns == 0) {
				try {
					mtc.pins = false;
				} catch (Exception e) {}
				boolean newpoint2keep = addpoint(mloc);
				if (newpoint2keep) {
					Constants.lastknownlocGood = mloc;
				}
				try {
					mtc.updateGPS_badquality(mloc);
				} catch (Exception e) {}
				if (!newpoint2keep) {
					crumbsBLACK = crumbsPREV; //prevent toggling black and red when GPS is bad
					return;
				}
				myLocation = mloc;
				// Nothing is drawn for speed rejects or before the second entry.
				if (!crumbsSPEED && taximoved.size() > 1) {
					LatLng ll = new LatLng(mloc.getLatitude(), mloc.getLongitude());
					// The piece ends at the stored point, which may be the repeated position.
					if (taximoved.get(taximoved.size() - 1) instanceof Location) {
						Location mm = (Location) taximoved.get(taximoved.size() - 1);
						if (mm.getClass().getName().contains("Location")) {
							ll = new LatLng(mm.getLatitude(), mm.getLongitude());
						}
					}
					if (crumbsBLACK != crumbsPREV) { //colour changed: start a new segment in the new colour
						PolylineOptions plo = new PolylineOptions();
						plo.width(10);
						if (crumbsBLACK) {
							plo.color(Color.BLACK);
						} else {
							plo.color(Color.RED);
						}
						// Starts at the end (index 1) of the last piece, or at index 0 of the
						// one-point start line.
						plo.add(crumbs.getPoints().get(latlngColorChanged));
						plo.add(ll);
						if (backseat) {
							Location locpoi = new Location("GPS");
							locpoi.setLatitude(ll.latitude);
							locpoi.setLongitude(ll.longitude);
							backSeatLocation(locpoi);
						}
						latlngColorChanged = 1;
						try {
							// When the map is unavailable the options go into
							// allcrumbsPolylineOptions.
							crumbs = mtc.map.addPolyline(plo);
							allcrumbs.add(crumbs);
						}
						catch (Exception e){
							allcrumbsPolylineOptions.add(plo);
							Breadcrumb.leaveBreadcrumb("I=CrumbsinArrea4Later");
						}
					} else {
						// Same colour: a two-point piece with default styling.
						PolylineOptions plo = new PolylineOptions();
						plo.add(crumbs.getPoints().get(latlngColorChanged));
						latlngColorChanged = 1;
						plo.add(ll);
						if (backseat) {
							Location locpoi = new Location("GPS");
							locpoi.setLatitude(ll.latitude);
							locpoi.setLongitude(ll.longitude);
							backSeatLocation(locpoi);
						}
						try {
							crumbs = mtc.map.addPolyline(plo);
							allcrumbs.add(crumbs);
						}
						catch (Exception e){
							allcrumbsPolylineOptions.add(plo);
							Breadcrumb.leaveBreadcrumb("I=CrumbsinArrea4Later");
						}
					}
					if (centermap == 1) {
						try {
							mtc.map.moveCamera(CameraUpdateFactory.newLatLng(ll));
						} catch (Exception e) {}
					}
					if (centermap == 2) {
						try {
							if (!AltaVoActivity.isCurrentLocationVisible(tripStartLatLng, mtc.map)
									|| !AltaVoActivity.isCurrentLocationVisible(ll, mtc.map)) {
								mtc.adjustmap(ll, tripStartLatLng);
							}
						} catch (Exception e) {}
					}
					if (builderScreenshot != null) {
						builderScreenshot.include(ll);
					}
				}
				return;
			}
			locStop = true;
			removelocationupdates();
			return;
		}

		// No connection open and either few readings or no tariffs: tariffs are read on a worker
		// thread.
		if ((mtc.connectionCache == null && mtc.connectionWWW == null && (numberLocations <= 1 || tarifsfound.size()==0))) {
			if (stopped && tarifsfoundCACHE.size() == 0) {
				loginDetailsEditor.putString("ENDOFTRIPBUTTONVISIBILITY", "N");
				loginDetailsEditor.commit();
			}
			loginDetailsEditor.putString("MAINDESCTEXT", MyApp.getContext().getString(R.string.reading_tariffs_));
			loginDetailsEditor.commit();
			new Thread(new Runnable() {
				public void run() {
					Thread.currentThread().setName("mtc_updatewithnewtrip");
					try {
						try {
							tarifsfound.clear(); //clear previous results
							// Cached and own tariffs, then selection by position; tarifdetail 0
							// against -1 locals triggers set-up.
							tarifsfound = new ArrayList<tarifdata>(getTarifFromCache());
						} catch (ParserConfigurationException e) {
							Constants.feedback("&msg=PARSE1" + e.getMessage(), "error");
						} catch (IOException e) {
							Constants.feedback("&msg=PARSE3" + e.getMessage().toString(), "error");
						}
						mtc.selectTarifs(myLocation.getLatitude(), myLocation.getLongitude());
						tarifdetaillocal = -1;
						tarifdetaillocalOBD = -1;
						tarifdetail = 0;
						try {
							mtc.showtarifdetail(tarifdetail);
						} catch (Exception e) {
						}
						setKmMile();
						if (!stopped) { //launched and still running; if stopped during this read the trip is not started
							if (Constants.isDispatchActive()) {
								if (tripLocService_intent != null) {
									if (Build.VERSION.SDK_INT >= 26) {
										MyApp.getContext().startForegroundService(tripLocService_intent);
									} else {
										MyApp.getContext().startService(tripLocService_intent);
									}
									mtc.bindService();
								}
								mtc.callStartTrip();
							}
							String dateTIME = Constants.sdf.format(timelimit);
							if (timelimit == 0) {
								dateTIME = MyApp.getContext().getString(R.string._no_date_);
							}
							String f3 = "&C=3&LAT=" + initialLocation.getLatitude() + "&LON=" + initialLocation.getLongitude() + "&ADESC=" + tarifread.area_desc + "&AR=" + tarifread.area_ref + "&AS=" + tarifread.area_seq + "&started=" + URLEncoder.encode(dateTIME, "UTF-8");
							// feedC4 gains the start coordinates and time.
							feedC4 = feedC4 + "&latstart=" + Constants.latlngFormat.format(initialLocation.getLatitude()) + "&lonstart=" + Constants.latlngFormat.format(initialLocation.getLongitude()) + "&started=" + dateTIME;
							if (Constants.isDubai())
								feedC4 = feedC4 + "&RTA=" + "Y"; //used below
							// With true, writeInterrupted clears the restore store and saves
							// feedC4 first.
							writeInterrupted(true);
							// A report goes out only when enabled, a URL is set and the user is
							// logged in.
							boolean reportToMyTaxi = Constants.sharedPrefs.getBoolean("reporttripstarted", false);
							String report2MyTaxi = "";
							if (reportToMyTaxi) {
								report2MyTaxi = Constants.sharedPrefs.getString("urlgo", "");
								reportToMyTaxi = !report2MyTaxi.equals("") ? true : false;
							}
							reportToMyTaxi = !Constants.isUserLoggedIn() ? false : reportToMyTaxi; //not logged in: no report
							report2Company = "";
							if (reportToMyTaxi) {
								String screenShot = Constants.sharedPrefs.getBoolean("reportscreenshot", false) ? "Y" : "N";
								String questionMark = !report2MyTaxi.endsWith("?") ? "?" : "";
								try {
									String originalOdometer = loginDetails.getString("ENTERODOMETER_" + Constants.getChassisAtLogin(), "0");//as recorded at the beginning of the shift
									String userchassisnumber = Constants.retrieveValue("SELECTEDCRA4REPORTHOME");//currently selected car
									// The odometer is reported only when a car other than 0 is
									// selected.
									boolean reportOdometer = false;
									if (!userchassisnumber.equals("")) {
										if (!userchassisnumber.equals("0")) {//vs the default
											reportOdometer = true;
										}
									}
									String newOdometer = "0";
									if (reportOdometer) {
										newOdometer = originalOdometer;
									} else {
										newOdometer = "0";
									}
									String dateTIMEtariff = "";
									if (FareEngine.timelimitDATE != null) {
										dateTIMEtariff = Constants.sdfNum.format(FareEngine.timelimitDATE);
									}
									report2Company = report2MyTaxi + questionMark + "code=1&tripnumber=" + (parmsreadcalls + 1) + "&AR=" + tarifread.area_ref + "&AS=" + tarifread.area_seq + "&tariffend=" + URLEncoder.encode(tarifread.area_desc + ":" + tarifread.area_tarifuserdesc, "UTF-8") + feedC4 + "&obd=" + (Constants.OBD_is_Master ? "Y" : "N") + "&obdvin=" + Constants.getChassis() + "&companyname=" + URLEncoder.encode(Constants.sharedPrefs.getString("taxicompanyname", ""), "UTF-8") + "&companytel=" + URLEncoder.encode(Constants.sharedPrefs.getString("taxicompanytel", ""), "UTF-8") + "&drivername=" + URLEncoder.encode(Constants.sharedPrefs.getString("drivername", ""), "UTF-8") + "&licence=" + URLEncoder.encode(Constants.sharedPrefs.getString("licence", ""), "UTF-8") + "&carnumber=" + URLEncoder.encode(Constants.sharedPrefs.getString("carnumber", ""), "UTF-8") + "&driversemail=" + URLEncoder.encode(Constants.sharedPrefs.getString("driveremail", ""), "UTF-8") + "&from=" + URLEncoder.encode(geoReceiptFrom, "UTF-8") + "&to=" + URLEncoder.encode(geoReceiptTo, "UTF-8") + "&version=" + "5.2.1.2" + "&U=" + Constants.getUDID() + "&odometer=" + newOdometer + "&ostreet=" + URLEncoder.encode(geoReceiptFromDone && geoReceiptFromStructeredAddress!=null && geoReceiptFromStructeredAddress.getThoroughfare() != null ? geoReceiptFromStructeredAddress.getThoroughfare() : "?", "UTF-8") + "&ocity=" + URLEncoder.encode(geoReceiptFromDone && geoReceiptFromStructeredAddress!=null && geoReceiptFromStructeredAddress.getSubLocality() != null ? geoReceiptFromStructeredAddress.getSubLocality() : "?", "UTF-8") + "&ostate=" + URLEncoder.encode(geoReceiptFromDone && geoReceiptFromStructeredAddress!=null &&  geoReceiptFromStructeredAddress.getAdminArea() != null ? geoReceiptFromStructeredAddress.getAdminArea() : "?", "UTF-8") + "&ozip=" + URLEncoder.encode(geoReceiptFromDone && geoReceiptFromStructeredAddress!=null &&  geoReceiptFromStructeredAddress.getPostalCode() != null ? geoReceiptFromStructeredAddress.getPostalCode() : "?", "UTF-8") + "&screenshot=" + screenShot + "&pass=" + getNumberOfPassengers() + "&datereportcompany=" + dateTIMEtariff + "&selectedcar=" + userchassisnumber;
									Constants.feedback(report2Company, "reportcompany");
								} catch (Exception e3) {
									Breadcrumb.leaveBreadcrumb("I=report2company1 CRASH->" + e3.getMessage());
								}
							} //end of reportToMyTaxi
						}
					} catch (Exception e2) {
						Log.e("MTC", e2.getLocalizedMessage());
						return;
					}
					try {
						loginDetailsEditor.putString("ENDOFTRIPBUTTONVISIBILITY", "Y");
						loginDetailsEditor.commit();

						boolean continueRead = Constants.sharedPrefs.getBoolean("alwaysreload", true) || Constants.isUserLoggedIn();//continuous updates are turned ON
						// Stopped, or no continuous reload: take the first tariff and finish;
						// otherwise fetch online once per activity.
						if (tarifsfound.size() != 0 && (stopped || !continueRead) )  {
							tarifdetail = 0; //get the first one from the list
							setKmMile();
							loginDetailsEditor.putString("SHOWTARIFFDETAIL", "" + tarifdetail);
							loginDetailsEditor.commit();
							return;
						}
						if( !mtc.alreadyretrieved) {
							mtc.gettarifs(mloc.getLatitude(), mloc.getLongitude());
							mtc.alreadyretrieved = true;// no further calls are required
						}
					} catch (Exception e2) {
						Log.e("MTC", e2.getLocalizedMessage());
					}
				}
			}).start();
		}
		// Trip start: a one-point black trail at the last stored position, start coordinates as
		// the from-text and a geocoding thread.
		if (updateruns==0 && !stopped) { //beginning of trip
			PolylineOptions plo = new PolylineOptions();
			plo.width(10);
			plo.color(Color.BLACK);
			LatLng ll = new LatLng(mloc.getLatitude(), mloc.getLongitude());
			try {
				Location mm = (Location) taximoved.get(taximoved.size() - 1);
				ll = new LatLng(mm.getLatitude(), mm.getLongitude());
			} catch (Exception e) {}
			plo.add(ll);
			if (backseat) {
				Location locpoi = new Location("GPS");
				locpoi.setLatitude(ll.latitude);
				locpoi.setLongitude(ll.longitude);
				backSeatLocation(locpoi);
			}
			try {
				crumbs = mtc.map.addPolyline(plo);
				allcrumbs.add(crumbs);
			}
			catch (Exception e){
				allcrumbsPolylineOptions.add(plo);
				Breadcrumb.leaveBreadcrumb("I=CrumbsinArrea4Later");
			}
			latlngColorChanged = 0;
			tripStartLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			geoReceiptFrom = "("+Constants.latlngFormat.format(tripStartLatLng.latitude)+" , "+Constants.latlngFormat.format(tripStartLatLng.longitude)+")";
			try{
				mtc.setGeoInformation();
			}catch (Exception e){}//text may not have been written at bottom so updating here
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.currentThread().setName("mtc_georeceiptfrom");
						mtc.receiptGeocoderThread("1");
					}
					catch (Exception e){}
				}
			}).start();
		}
		else {
			// While stopped or with updateruns not 0, location updates are removed.
			locStop = true;
			removelocationupdates();
		}//after end of trip
	}
	
	/**
	 * Classes tariffInputStream lets through besides tarifdata and its superclasses.
	 */
	private static final List<String> TARIFF_CLASSES = Arrays.asList(
			"java.util.ArrayList", "java.lang.Number", "java.lang.Double", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Boolean", "java.lang.String");
	
	/**
	 * ObjectInputStream that resolves only the listed classes and tarifdata's hierarchy; any other
	 * class in the stream throws InvalidClassException.
	 */
	private static ObjectInputStream tariffInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if(TARIFF_CLASSES.contains(name)) return super.resolveClass(desc);
				for(Class<?> c = tarifdata.class; c != null; c = c.getSuperclass()) {
					if(c.getName().equals(name)) return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in tariff data");
			}
		};
	}
	
	/**
	 * Stored per tariff as ref-seq-NUMBEROFPASSENGERS, default 1.
	 */
	public static int getNumberOfPassengers() {
		String fileKey = getReference() + "-NUMBEROFPASSENGERS";
    	return Integer.parseInt(extrasRunning.getString(fileKey, "1"));
	}
	
	/**
	 * Reads own tariffs from the XML file into tarifsOWN. Elements Cache0, Cache1, ... each hold
	 * one tariff; every declared field of tarifdata takes the text of the child tag with its name,
	 * or with its short alternate name, converted by the field type. Reading stops at the first
	 * missing CacheN.
	 */
	public static void getPlistOwn() {

		String FILENAMEcache = "TariffOWNObject41" + Constants.mtchistory() + ".xml";
		String FILENAME = Constants.pathSetup() + "/" + Constants.mtchistory() + "/" + FILENAMEcache;
		
		File file = new File(FILENAME);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e1) {
		}

		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			doc = db.parse(fis);

			doc.getDocumentElement().normalize();
	
			tarifsOWN.clear();
			tarifdata entry = null;
	
			Breadcrumb.leaveBreadcrumb("I=Root element :" + doc.getDocumentElement().getNodeName());
			int loop = 0;
			while(true) {
				loop++;
				NodeList nList = doc.getElementsByTagName("Cache" + (loop - 1));
	
				if(nList==null) {
					return;
				}
				
				if(nList.getLength() == 0) {
					return;
				}
			
					for (int temp = 0; temp < nList.getLength(); temp++) {
				
						Node nNode = nList.item(temp);
						
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						
						Element eElement = (Element) nNode;
						entry = new tarifdata();
						
						Field[] fields = entry.getClass().getDeclaredFields();
						for(Field field : fields) {
							
							try {
								field.setAccessible(true);
								Class<?> fieldType = field.getType();
								
								String fieldName = field.getName();
								
								String value = "";
								
								try {
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_What1->" + fieldName);
									NodeList nodechild = eElement.getElementsByTagName(fieldName);
									Node thischild = nodechild.item(0);
									if(thischild==null) {
										String fieldName_saver = convert2proguard(fieldName);
										Breadcrumb.leaveBreadcrumb("MTC_CheckingField_What2->" + fieldName_saver);
										nodechild = eElement.getElementsByTagName(fieldName_saver);
										thischild = nodechild.item(0);
									}
									// A missing tag leaves the value empty; conversion then fails
									// and the field keeps its default.
									value = thischild.getFirstChild().getNodeValue();
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_Passed->" + fieldName + " '" + value + "'");								
								} catch (Exception e1) {
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_Failed->" + fieldName + " E:" + e1.getLocalizedMessage());
								}
								
								try {
									if(value==null) value = "";
									if(fieldType.equals(boolean.class))
										field.setBoolean(entry, value.equals("true") ? true : false);
									if(fieldType.equals(long.class))
										field.setLong(entry, Long.parseLong(value));
									if(fieldType.equals(double.class))
										field.setDouble(entry, Double.parseDouble(value));
									if(fieldType.equals(String.class))
										field.set(entry, value);
									if(fieldType.equals(int.class))
										field.set(entry, Integer.parseInt(value));
									if(fieldType.equals(ArrayList.class)) {
										// Lists are stored as [a, b, c]: brackets stripped, then
										// split at comma-space.
										List<String> outlist = Arrays.asList(value.substring(1, value.length()-1).split(", "));
										
										boolean isNumeric = false;
										// Numeric when there are at least four items and the first
										// two parse as numbers.
										if(outlist != null && outlist.size()>=4) {
											try {
												double tmp = Double.parseDouble(outlist.get(0));
												tmp = Double.parseDouble(outlist.get(1));
												isNumeric = true;
											} catch (Exception e) {
												isNumeric = false;
											}
										}
            							
            							if(isNumeric) {
            								//is numeric
                							ArrayList<Double> tmp = new ArrayList<Double>();
                							for(String str : outlist) {
                								tmp.add(Double.parseDouble(str));
                							}
                							field.set(entry, tmp);
            							}
            							else {
                							ArrayList<String> tmp = new ArrayList<String>();
                							for(String str : outlist) {
                								tmp.add(str);
                							}
                							field.set(entry, tmp);
            							}
									}

								} catch (Exception e) {
									Breadcrumb.leaveBreadcrumb("MTC_FieldsError->" + fieldName);
								}
							} catch (Exception e) {
								Breadcrumb.leaveBreadcrumb("MTC_FieldsError->");
							}
						}
							
						// A tariff is kept only with a first vectices entry; others are reported.
						try {
							Double area_sf = entry.vectices.get(0).doubleValue();
						    String gg = Double.toString(area_sf);
							tarifsOWN.add(entry);
						} catch (Exception e) {
							//is dodgy
							try {
								FirebaseCrashlytics.getInstance().recordException(new Throwable("WRITECACHE5->" + entry.area_ref + "-" + entry.area_seq + " " + entry.toString()));
							} catch (Exception e2) {
							}
						}
						}
					}
				}
			} catch (Exception e) {
		}
		
	}
	
	/**
	 * Prefers the XML file; otherwise migrates the old private serialized file once and reads the
	 * serialized copy at the shared path.
	 */
	private static void getTarifFromCache_Own() {
		
		String FILENAMEcache = "TariffOWNObject41" + Constants.mtchistory();
		String FILENAME = Constants.pathSetup() + "/" + Constants.mtchistory() +  "/" + FILENAMEcache;
		
		{
			String FILENAME2 = FILENAME + ".xml";
			File file2 = new File(FILENAME2);
			if(file2.exists()) {
				//has xml
				getPlistOwn();
				Breadcrumb.leaveBreadcrumb("A=OWN_WGETNEwWorld->" + tarifsOWN.size());
				return;
			}
		}
		
		moveOwn2SDCard(FILENAMEcache, FILENAME);

		File file = new File(FILENAME);
		try {
			FileInputStream fis;
			ObjectInputStream ois;
			fis = new FileInputStream(file);
			ois = tariffInputStream(fis);
			tarifsOWN = (ArrayList<tarifdata>)ois.readObject();
			Breadcrumb.leaveBreadcrumb("A=OWN_Old->" + tarifsOWN.size());
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("A=OWN_WriteError3->" + (e.getMessage()!=null ? e.getMessage() : ""));
		}

	}
	
	private static void moveOwn2SDCard(String whereisit, String wherewillit) {
	    
		// Runs once: the flag is set afterwards even when copying failed.
		if(Constants.sharedPrefs.getBoolean("MOVEOWN2CARD", false)) {
			return;
		}
		
		try {
			FileInputStream fis = MyApp.getContext().openFileInput(whereisit);
			
			ObjectInputStream ois = tariffInputStream(fis);
			FareEngine.tarifsOWN = (ArrayList<tarifdata>) ois.readObject();
			
			//save
			File file = new File(wherewillit);
			try {
	        	FileOutputStream fos = new FileOutputStream(file);
	        	ObjectOutputStream oos = new ObjectOutputStream(fos);
	        	oos.writeObject(tarifsOWN);
	
	        	oos.close();
	        	fos.close();
				Breadcrumb.leaveBreadcrumb("A=OWN_WriteOK");
			} catch (Exception e) {
				Breadcrumb.leaveBreadcrumb("A=OWN_WriteError2");
			}			
		} catch(Exception e) {
			Breadcrumb.leaveBreadcrumb("A=OWN_WriteError2->" + (e.getMessage()!=null ? e.getMessage() : ""));
		}
		
		Constants.sharedPrefsEditor.putBoolean("MOVEOWN2CARD", true);
    	Constants.sharedPrefsEditor.commit();
		
	}
	
	/**
	 * Cached tariffs first, then own tariffs.
	 */
	public static ArrayList<tarifdata> getTarifFromCache() throws ParserConfigurationException, IOException {
		
		ArrayList<tarifdata> outList = new ArrayList<tarifdata>();
		
		outList.addAll(getTarifFromCache_Continue());
	
		getTarifFromCache_Own();
		outList.addAll(tarifsOWN);
		
		return outList;
		
	}
	
	/**
	 * Returns the in-memory cache when filled; else reads the cache XML with a progress dialog,
	 * falling back to bundled files, keeps the parsed list and writes it as a serialized object.
	 */
	public static ArrayList<tarifdata> getTarifFromCache_Continue() throws ParserConfigurationException, IOException {
	    
		int times = 0;
		// Waits in 100 ms steps while doingPlist is set; after 100 steps each further step sends a
		// report.
		while(doingPlist) {
			try {
				Thread.sleep(100);
				times++;
				if(times<100) continue;
				Constants.feedback("&msg=doingplist never finishes", "error");
			} catch (InterruptedException e) {
			}
		}
		if(FareEngine.tarifsfoundCACHE==null || FareEngine.tarifsfoundCACHE.size()==0) {}
		else {
			cache_exists = true;
			return FareEngine.tarifsfoundCACHE;
		}
		
		
	    
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mtc.pdFirstTime = new ProgressDialog(Constants.contextMTC);
			    	mtc.pdFirstTime.setMessage(MyApp.getContext().getString(R.string.please_wait_until_reading_tariffs_has_completed));
			    	mtc.pdFirstTime.setCancelable(false);
			    	mtc.pdFirstTime.show();
				} catch (Exception e) {
				}
			}
		});
		
	    FareEngine.tarifsfoundCACHE.clear();
	    
	    FileInputStream fis = null;
	    
	    cache_exists = false;
	    
	    try {
	        fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
	    }
	    catch(FileNotFoundException e) {
			// A missing cache file is copied from the general bundle when login is not required,
			// and from the DFHV bundle when Constants.isWashington().
			if(!Constants.loginRequired()) {
		        copybundle(MyApp.getContext().getResources().getAssets().open("TariffsBundle.xml"), MyApp.getContext().openFileOutput("TarifsCache41" + Constants.mtchistory() + ".xml", 0));
				fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
			}
			if(Constants.isWashington()) {
		        copybundle(MyApp.getContext().getResources().getAssets().open("TariffsBundleDFHV.xml"), MyApp.getContext().openFileOutput("TarifsCache41" + Constants.mtchistory() + ".xml", 0));
				fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
			}
	    }
	    
	    SAXParserFactory spf = SAXParserFactory.newInstance();
        
        handlerInit = null;
        
        // shows the parsing progress while the tariffs are read
        Thread pd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Thread.currentThread().setName("mtc_progress");
				try {
					while(true) {
						if(Thread.interrupted()) return;
						if(handlerInit==null) break;
						
						// Progress is the parsed count times 100 divided by 550, shown only from 1
						// to 100: 275 parsed shows 50 %.
						final int perc = (((handlerInit.tarifsfound.size() * 100) / 550));

						if(perc>0 && perc<=100) {
							MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
											mtc.pdFirstTime.setMessage(MyApp.getContext().getString(R.string.please_wait_until_reading_tariffs_has_completed) + " -> " + perc + " %");
									} catch (Exception e) {
									}
								}
							});
						}
						try {Thread.sleep(2000);} catch (InterruptedException e) {}
					}
				} catch (Exception e) {
					
				}
				
			}
		});
        // No progress thread when white labelling.
        if(!Constants.isitWhiteLabelling()) pd.start();
        
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(handlerInit = new MySaxHandler());
            xr.parse(new InputSource(fis));
        	if(!handlerInit.first) {
        		handlerInit.close();
        	}
        	FareEngine.tarifsfoundCACHE = handlerInit.tarifsfound;
        } catch (SAXException e2) {
        } finally {
        // Cleared so the progress thread ends.
        handlerInit = null;
        
        try {
        	pd.interrupt();
		} catch (Exception e) {
		}
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mtc.pdFirstTime.dismiss();
				} catch (Exception e) {
				}
			}
		});
        }
	    
	    if(FareEngine.tarifsfoundCACHE.size() != 0) {
		    cache_exists = true;
	    }
	    
	    // Writes the list to the private serialized file.
	    createTariffObject(FareEngine.tarifsfoundCACHE);
	    
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mtc.pdFirstTime.dismiss();
				} catch (Exception e) {
				}
			}
		});
	
		return FareEngine.tarifsfoundCACHE;
	}
	
	public static void copybundle(InputStream in, OutputStream out) throws IOException {

		byte[] read = new byte[1024];
		int count;

		// Copies in 1024-byte chunks until read returns 0 or less, then closes both streams.
		for( ; ((count = in.read(read))>0); ) {
			out.write(read, 0, count);
		}

		in.close();
		out.close();
	}
	
	/**
	 * Removes entries with a negative area_ref, checking from the end down to index 1, then
	 * serializes the list to TariffObject41 plus the history suffix.
	 */
	public static void createTariffObject(ArrayList<tarifdata> tarifsfoundCACHE) {
		for(int x=tarifsfoundCACHE.size()-1;x>0;x--) {
			tarifdata entry1 = tarifsfoundCACHE.get(x);
			if(entry1.area_ref<0) {
				tarifsfoundCACHE.remove(x);
			}
		}
    	FileOutputStream fos;
		try {
			fos = MyApp.getContext().openFileOutput("TariffObject41" + Constants.mtchistory(), 0);
	    	ObjectOutputStream oos;
			oos = new ObjectOutputStream(fos);
			oos.writeObject(tarifsfoundCACHE);
			oos.close();
	    	fos.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stops updates on the listener in use (location manager or fused client) and starts location
	 * tracking outside the trip.
	 */
	public static void removelocationupdates() {
		try {
			if(!AltaVoActivity.FUSEDLOCATION) {
				FareEngine.locationmanager.removeUpdates(FareEngine.locationListener);
				try {
					mtc.startLocationOutsideOfTrip();
				} catch (Exception e) {
				}
				Breadcrumb.leaveBreadcrumb("I=LocatioListeningStopped");
			}
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("I=removelocupd1->" + e.getMessage());
		}
		try {
			if(!AltaVoActivity.FUSEDLOCATION)
				return;
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("I=removelocupd2->" + e.getMessage());
			return;
		}
		try {
			AltaVoActivity.mFusedLocationClient.removeLocationUpdates(AltaVoActivity.mLocationCallback);
			mtc.startLocationOutsideOfTrip();
		} catch (Exception e) {
		}
		
	}

	//starts the OBD collection thread, which polls RPM and speed through the executor
	public static void calcTarifOBDCollection_StartIt() {

		if (executor == null)
			executor = Executors.newCachedThreadPool();

		// The polling task reads RPM, speed and, when speed is not 0, RPM again; a zero in either
		// RPM reading sets speed to 0. The record goes into taximovedOBD under its lock.
		if (tasks == null) {
			tasks = new ArrayList<Callable<OBD>>();
			tasks.add(new Callable<OBD>() {
				public OBD call() throws Exception {
					if (Constants.rpmCommand == null)
						Constants.rpmCommand = new RPMCommand_TGPS();

					long dtstart = 0;
					OBD or = null;
					try {
						dtstart = new Date().getTime();

						Breadcrumb.leaveBreadcrumb("A=OBDRPMCommand_1 Started");
						Constants.rpmCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
						String speedrpm = Constants.rpmCommand.getCalculatedResult();

						Breadcrumb.leaveBreadcrumb("A=OBDSpeedCommand Started->" + speedrpm);
						Constants.OBDspeedCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
						Breadcrumb.leaveBreadcrumb("A=OBDSpeedCommand ended");
						Constants.OBDError = "";
						or = new OBD();
						or.when = dtstart;
						double speed = Double.parseDouble(Constants.OBDspeedCommand.getCalculatedResult());

						//if speed is non-zero ... let's poll the RPM again
						if (0 != speed) {
							Breadcrumb.leaveBreadcrumb("A=OBDRPMCommand_2 started");
							Constants.rpmCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());

							String rpm = Constants.rpmCommand.getCalculatedResult();
							Breadcrumb.leaveBreadcrumb("A=OBDRPMCommand_2 ended->" + rpm);
							// Speed 30 with RPM readings 800 and then 0 stores speed 0.
							if (0 == Integer.parseInt(rpm) || 0 == Integer.parseInt(speedrpm)) //if either RPM reading is zero ... let's not count the speed
								speed = 0;
						}

						or.speed = speed;

						synchronized (taximovedOBD) {
							taximovedOBD.add(or);
						}
						Breadcrumb.leaveBreadcrumb("A=OBDSpeedCommand->" + (taximovedOBD.size()) + " " + or.speed + " " + or.when);
					} catch (NullPointerException npe) {
						Constants.OBDError = "OBD SpeedCommand NullPointerException";
						Breadcrumb.leaveBreadcrumb("A=" + Constants.OBDError);
					} catch (UnableToConnectException npe) {
						Constants.OBDError = "OBD SpeedCommand Unabletoconnect";
						Breadcrumb.leaveBreadcrumb("A=" + Constants.OBDError);
						// Error records have time -1 and are returned but not added to the list.
						or = new OBD();
						or.when = -1;
						or.speed = -0;
					} catch (IOException npe) {
						Constants.OBDError = "OBD SpeedCommand IO Exception " + npe.getLocalizedMessage();
						Breadcrumb.leaveBreadcrumb("A=" + Constants.OBDError);
						or = new OBD();
						or.when = -1;
						or.speed = -0;
					} catch (UnknownErrorException npe) {
						Constants.OBDError = "OBD SpeedCommand Unknown Exception " + npe.getLocalizedMessage();
						Breadcrumb.leaveBreadcrumb("A=" + Constants.OBDError);
						FirebaseCrashlytics.getInstance().recordException(npe);
						or = new OBD();
						or.when = -1;
						or.speed = -0;
					} catch (NonNumericResponseException npe) {
						Constants.OBDError = "OBDSpeed NonNumeric Exception->" + npe.getLocalizedMessage();
						Breadcrumb.leaveBreadcrumb("A=" + Constants.OBDError);
						FirebaseCrashlytics.getInstance().recordException(npe);
						or = new OBD();
						or.when = -1;
						or.speed = -0;
					} catch (NoDataException npe) {
						Breadcrumb.leaveBreadcrumb("A=OBDNoData");
						// No data: a zero-speed record is added and the adapter is reset.
						or = new OBD();
						or.when = dtstart;
						or.speed = 0;

						synchronized (taximovedOBD) {
							taximovedOBD.add(or);
						}
						//in case we get this error ... let's try to reset the OBD adapter
						try {
							ObdResetCommand rc = new ObdResetCommand();
							rc.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
							PersistentCommand.reset(); //let's say it to ObdCommand too that the adapter has been reset
						} catch (Exception n) {
							Breadcrumb.leaveBreadcrumb("A=OBDRESET->" + n.getMessage());
						}
					} catch (CancellationException npe) {
						Constants.OBDError = "A=OBDSpeed Command CancellationException->" + npe.getLocalizedMessage();
						Breadcrumb.leaveBreadcrumb(Constants.OBDError);
					} catch (Exception npe) {
						String rawdata = Constants.OBDspeedCommand.getResult();
						Constants.OBDError = "A=OBDSpeed Command Exception->" + ((npe.getMessage() != null) ? npe.getMessage().toString() : "") + " / " + rawdata;
						Breadcrumb.leaveBreadcrumb(Constants.OBDError);
						FirebaseCrashlytics.getInstance().recordException(npe);
					}
					// The result is null when an error struck before a record was created; the
					// poller then asks for a reset.
					return or;
				}
			});
		}

		// Collector thread: OBD becomes master and the poll loop runs until interrupted.
		calcTarifOBDCollection = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.currentThread().setName("FareEngine_OBDCollection");
					Constants.OBD_is_Master = true;
					Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER1->" + Constants.OBD_is_Master);
					try {
						mtc.setOBDMenuIcon();
					} catch (Exception e) {
					}

					boolean isThisOK = calctarifOBDCollectionMethod();
					Breadcrumb.leaveBreadcrumb("I=OBDCollectionMethod->" + isThisOK);
					if (!isThisOK) { //block should not fail ... but if it fails ... then restart OBD connection
						try {
							Constants.closeSocket(Constants.OBDsocket);
						} catch (Exception o) {
						}
						Constants.OBDsocket = null;                                        //force OBD connection reconnection
						OBD_Manage_Change_of_state();
					} else
						return;
				} catch (Exception anyeOO) {
					Breadcrumb.leaveBreadcrumb("I=CalctarifOBDCRASH_>" + anyeOO.getMessage());
					return;
				}
				try {
					mtc.setOBDMenuIcon();
				} catch (Exception e) {
				}
			}
		});
		calcTarifOBDCollection.start();
		// Priority is raised after start.
		calcTarifOBDCollection.setPriority(Thread.MAX_PRIORITY);
	}

	//runs the OBD tasks every 500 ms until the thread is interrupted
	private static boolean calctarifOBDCollectionMethod() {
		List<Future<OBD>> results = null;

		Breadcrumb.leaveBreadcrumb("A=OBD_Collection_Starting");
		Breadcrumb.leaveBreadcrumb("A=OBD_Collection_Starting_rpmcompleted");
		while (!Thread.currentThread().isInterrupted()) {
			try {

				// Polls every 500 ms while location updates are on; each round waits at most 20 s.
				Thread.sleep(500);
				if (!locStop) {

					try {

						// A task still running after 20 s is cancelled by invokeAll; its get then
						// throws CancellationException, which is only logged.
						results = executor.invokeAll(tasks, 20, TimeUnit.SECONDS);

					} catch (InterruptedException ie) {
						Breadcrumb.leaveBreadcrumb("A=MTC_OBD_Timeout_Executor1");
						return true;
					} catch (CancellationException e) {
						Breadcrumb.leaveBreadcrumb("A=MTC_OBD_Timeout_Executor2");
						try {
							mtc.OBD_reset_InTrip();
						} catch (Exception tt) {
						}
						continue;
					}
					for (Future<OBD> fs : results) {
						try {
							// A null record asks the activity for an OBD reset during the trip.
							if (fs.get() == null) {
								Breadcrumb.leaveBreadcrumb("A=Needing an OBD Reset1");
								try {
									mtc.OBD_reset_InTrip();
								} catch (Exception tt) {
								}
							}
						} catch (InterruptedException e) {
							Breadcrumb.leaveBreadcrumb("A=Needing an OBD Reset2");
							try {
								mtc.OBD_reset_InTrip();
							} catch (Exception tt) {
							}
						} catch (ExecutionException e) {
							Breadcrumb.leaveBreadcrumb("A=Needing an OBD Reset2");
							try {
								mtc.OBD_reset_InTrip();
							} catch (Exception tt) {
							}
						} catch (CancellationException e) {
							Breadcrumb.leaveBreadcrumb("A=MTC_OBD_Timeout_Executor3");
						}
					}
				}
			} catch (InterruptedException ie) {
				Breadcrumb.leaveBreadcrumb("A=OBDSpeedCommandInterrupted");
				return true;
			}

		}
		return true;
	}


	/**
	 * Fare from LOGINDETAILS, with or without extras.
	 */
	void widgetUpdateFare() {
		String fareString = loginDetails.getString((areExtrasIncludedInFare) ? "PRICEACCRUEDWITHEXTRAS" : "PRICEACCRUEDENGINE", "---");

		widgetUpdateFare(fareString, false);
	}

	/**
	 * Updates the floating widget on the main thread; asks for the overlay permission when it is
	 * missing. With killit the widget is only hidden.
	 */
	private void widgetUpdateFare(String fareString, final boolean killit) {

		if (!Constants.canDrawOverlayViews(Constants.context)) {
			askOverlayPermission();
			return;
		}

		// Shown only in background or outside the main activity, with widget display enabled and
		// the trip running.
		boolean showinitial = (MyApp.isMyAppInBackGround() ||
				!(MyApp.getCurrentActivity() instanceof AltaVoActivity)) ? true : false;

		boolean showit = (showinitial && Constants.displayWidget()) ? true : false;

		if (showit && Constants.sharedPrefs.getBoolean("STOPPED", true)) //if trip is stopped ... then don't show the widget
			showit = false;
		final boolean showitF = showit;
		final boolean showinitialF = showinitial;
		final String fare = fareString;

		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (killit) {
					if (inflatedViewWidget != null)
						inflatedViewWidget.setVisibility(View.GONE);
					return;
				}

				boolean showit = showitF;

				if (inflatedViewWidget == null)
					createInflatedWidget();

				if (oldfare == null)
					oldfare = "oldstuff";


				String status = Constants.retrieveValue("ENDOFTRIPBUTTONTEXT");
				// Texts are rewritten only on change.
				if (!fare.equals(oldfare) || !oldstatus.equals(status)) {
					oldfare = fare;
					oldstatus = status;
					widgetfare.setText(fare);

					int color = Constants.sharedPrefs.getInt("PRICEACCRUEDCOLOR", 0);
					if (color != 0) {
						widgetfare.setTextColor(color);
					}

					widgettripstatus.setText(status);
					try {
						widgettripstatus.setTextColor(AltaVoActivity.endoftrip.getCurrentTextColor());
					} catch (Exception e) {
					}
					widgettripstatus.postInvalidate();

					widgetfare.postInvalidate();
					if (Constants.getShowTripStatus())
						widgettripstatus.setVisibility(View.VISIBLE);
					else
						widgettripstatus.setVisibility(View.GONE);
					inflatedViewWidget.postInvalidate();
				}

				boolean showdispatch = false;
				boolean displaywidget = false;
				String numberofrides = "";

				// Dispatch: widgetnexttrip blinks while own rides exist (unless REMOVEBLINK is Y)
				// and widgetunassignedtrip while other rides exist, 150 ms when urgent, else 500
				// ms.
				if (Constants.isDispatchActive()) {
					showdispatch = true;
					String rides = Constants.retrieveValue("NUMBEROFPREBOOKEDRIDES");
					String ownrides = Constants.retrieveValue("NUMBEROFPREBOOKEDRIDESOWN");
					String ownride_urgency = Constants.retrieveValue("NUMBEROFPREBOOKEDRIDESOWNURGENCY");
					String closestride = Constants.retrieveValue("NUMBEROFPREBOOKEDRIDESOWNCLOSEST");
					String closestrideunassigned = Constants.retrieveValue("NUMBEROFPREBOOKEDUNASSIGNEDRIDESOWNCLOSEST");

					int numberrides = 0, numberownrides = 0;
					try {
						numberrides = Integer.parseInt(rides);
					} catch (Exception n) {
					}

					try {
						numberownrides = Integer.parseInt(ownrides);
					} catch (Exception n) {
					}

					try {
						String removeblink = Constants.retrieveValue("REMOVEBLINK");

						boolean blinkassigned = (numberrides > 0) ? true : false;
						boolean blinkunassigned = (numberownrides > 0) ? true : false;

						if (blinkunassigned && removeblink.equals("Y"))
							blinkunassigned = false;

						closestride += ((numberownrides == 0) ? "" : " (" + numberownrides + ")");
						if (closestride.equals("")) {
							closestride = Constants.retrieveLangLBl("(No assigned trips)", "LBL_NOASSIGNED_TRIPS");
							numberofrides += ".";
							widgetnexttrip.setAlpha(0.4f);
						} else {
							widgetnexttrip.setAlpha(1.0f);
							numberofrides += closestride;
						}
						widgetnexttrip.setText(closestride);

						closestrideunassigned += ((numberrides == 0) ? "" : " (" + numberrides + ")");
						if (numberrides == 0) {
							closestrideunassigned = Constants.retrieveLangLBl("(No unassigned trips)", "LBL_NOUNASSIGNED_TRIPS");
							numberofrides += " / .";
							widgetunassignedtrip.setAlpha(0.4f);
						} else {
							widgetunassignedtrip.setAlpha(1.0f);
							numberofrides += " / " + closestrideunassigned;
						}
						widgetunassignedtrip.setText(closestrideunassigned);

						// Stored as FAREENGINEBLINKTXT, with '.' for an empty side.
						Constants.storedata("FAREENGINEBLINKTXT", numberofrides);

						if (blinkunassigned) {
							Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
							animation1.setDuration((ownride_urgency.equals("Y")) ? 150 : 500);
							animation1.setStartOffset(20);
							animation1.setRepeatMode(Animation.REVERSE);
							animation1.setRepeatCount(Animation.INFINITE);
							widgetnexttrip.startAnimation(animation1);
						} else
							widgetnexttrip.clearAnimation();

						if (blinkassigned) {
							Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
							animation2.setDuration((ownride_urgency.equals("Y")) ? 150 : 500);
							animation2.setStartOffset(20);
							animation2.setRepeatMode(Animation.REVERSE);
							animation2.setRepeatCount(Animation.INFINITE);
							widgetunassignedtrip.startAnimation(animation2);
						} else
							widgetunassignedtrip.clearAnimation();

						if (numberownrides != 0 || numberrides != 0)
							displaywidget = true;
						else
							displaywidget = false;

						// Even when the normal conditions fail, rides show the widget in
						// background.
						if (!showitF) {
							if ((numberownrides != 0 || numberrides != 0) && showinitialF) {
								if (MyApp.isMyAppInBackGround())
									showit = true;   //show the widget in background mode when there are rides
							} else
								showit = false;
						}

					} catch (Exception nn) {
						Log.e("MTC", "what");
					}
				}

				// A permanent widget in background shows only the dispatch part.
				if (!showit && Constants.isWidgetToShowPermanently() && MyApp.isMyAppInBackGround()) {
					showit = true;   //just stats
					widgetfare.setVisibility(View.GONE);
					widgettripstatus.setVisibility(View.GONE);
				} else {
					widgetfare.setVisibility(View.VISIBLE);
					widgettripstatus.setVisibility(View.VISIBLE);
				}


				widgetdispatch.setVisibility((showdispatch && displaywidget) ? View.VISIBLE : View.GONE);

				Breadcrumb.leaveBreadcrumb("I=FareEngineTimer->Showing->" + showit);
				inflatedViewWidget.setVisibility((showit) ? View.VISIBLE : View.GONE);
			}
		});
	}

    /**
     * Keeps the overlay request to one per process.
     */
    static boolean overlayPermissionAsked = false;

	/** Where the build shows the fare widget, the driver is asked once for the permission to draw it over other apps. */
	private void askOverlayPermission() {
		if (overlayPermissionAsked || !Constants.displayWidget()) return;
		overlayPermissionAsked = true;
		Breadcrumb.leaveBreadcrumb("I=FareEngine asks for the overlay permission");
		startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + getPackageName()))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

    /**
     * Running state while youpay1kmwithlimit builds band lines: range start and end, whether a
     * limit line was written, the time text it shares and the first and last line indexes of
     * limited bands.
     */
    public static class GetbackValues {
        double limitstart                       = 0.00;
        double limitend                         = 0.00;
        boolean limitadded                      = false;
        /**
         * Time text of the last limited band; removed from all limit lines when each contains it.
         */
        String stauwartezeit                    = "";
        int limitfirstentry                     = -1;
        int limitlastentry                      = -1;
    }



    /**
     * Inflates the widget, adds it as a non-focusable overlay (type by API level) at the saved
     * position, and makes it draggable; a tap opens the app when in background.
     */
    private void createInflatedWidget() {
        LayoutInflater inflater = (LayoutInflater) Constants.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedViewWidget = inflater.inflate(R.layout.mtc_appwidget, null);
        int layoutFlag;

        if (Build.VERSION.SDK_INT >= 26) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Restore the last stored widget position, if any
        try{
            // A missing or unreadable saved position leaves x and y at 0.
            String Xpos                                 = Constants.retrieveValue("WIDGET_X") ;
            String Ypos                                 = Constants.retrieveValue("WIDGET_Y") ;
            int X                                       = Integer.parseInt(Xpos);
            int Y                                       = Integer.parseInt(Ypos);
            params.x                                    = X;
            params.y                                    = Y;
        }catch(Exception e){

        }

        try{
            wm       = (WindowManager) Constants.context.getSystemService(Context.WINDOW_SERVICE);
            boolean isVisible = Constants.displayWidget();
            if (isVisible) {
                wm.addView(inflatedViewWidget, params);
            }
        } catch (Exception e){
            Log.e("MTC", "Widget error");
        }

        widgeticon          = (ImageView) inflatedViewWidget.findViewById(R.id.widgeticon);
        widgetfare          = (TextView) inflatedViewWidget.findViewById(R.id.widgetfare);
        widgettripstatus    = (TextView) inflatedViewWidget.findViewById(R.id.widgettripstatus);
        widgetnexttrip      = (TextView) inflatedViewWidget.findViewById(R.id.widgetnexttrip);
        widgetunassignedtrip= (TextView) inflatedViewWidget.findViewById(R.id.widgetunassignedtrip);
        widgetdispatch      = inflatedViewWidget.findViewById(R.id.widgetdispatch);



        inflatedViewWidget.setOnTouchListener(new View.OnTouchListener() {


            // Move events since the last touch down; more than 10 count as a drag.
            int moved=0;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ttt=event.getAction();
                Breadcrumb.leaveBreadcrumb("I=FareEngine_Widge_Action->"+ttt);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        Breadcrumb.leaveBreadcrumb("I=FareEngine_Widget_ActionUp->"+moved);
                        // A drag ends here; only a tap brings the app to the front
                        if (moved>10)
                        {
                            moved=0;
                            return true;
                        }
                        moved=0;
                        if (MyApp.isMyAppInBackGround()) {
                            Breadcrumb.leaveBreadcrumb("I=FareEngine_Widget_ActionUp_StartingNew");
                            Intent myIntent = new Intent(Constants.context, AltaVoActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);
                        }
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        return false;
                    case MotionEvent.ACTION_MOVE:

                        // New position = start + finger offset, saved on every move.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (wm != null) {
                            wm.updateViewLayout(inflatedViewWidget, params);
                        }
                        Constants.storedata("WIDGET_X",params.x+"");
                        Constants.storedata("WIDGET_Y",params.y+"");
                        moved++;
                        return true;
                }
                return true;
            }
        });

    }



    /**
     * Saves trip state for a later restore; with the class lock, calls from the location and meter
     * threads write one at a time.
     */
    static synchronized void writeInterrupted(boolean isZoom) {
        if (isZoom) {
            editor4later.clear();
            editor4later.putString("feedC4", feedC4);
            Breadcrumb.leaveBreadcrumb("I=I=zoom_cleared");
        }
        editor4later.putBoolean("obdWasAvailableAtStartOfTrip", obdWasAvailableAtStartOfTrip);


        int count=0;
        for (String element:closestOptional)
        {
            count++;
            editor4later.putString("closestOptional"+count,element);
        }
        // A null after the last item ends the list on reading.
        count++;
        editor4later.putString("closestOptional"+count,null);


        // closestDefault is keyed with the ending count: two options give closestDefault3.
        editor4later.putString("closestDefault"+count,closestDefault);

        editor4later.putBoolean("OBD_is_Master",Constants.OBD_is_Master);
        editor4later.putString("NOTEONTRIP", noteonTrip);
        editor4later.putString("tRIPTYPE", tripType);
        editor4later.putString("tRIPORDERTYPE", tripOrderType);
        editor4later.putInt("area1", tarifread != null ? tarifread.area_ref : 0);
        editor4later.putInt("area2", tarifread != null ? tarifread.area_seq : 0);
        editor4later.putFloat("time2waitGPSFromThePast",time2waitGPSFromThePast);
        editor4later.putString("tripNumberGlobal", tripNumberGlobal);
        editor4later.putString("tripReference", tripReference);
        editor4later.putString("tripBitly", tripBitly);
        editor4later.putString("passengerReceiptPhone", passengerReceiptPhone);
        editor4later.putString("passengerRating", passengerRating);
        editor4later.putString("passengerRatingText", passengerRatingText);
        editor4later.putString("passengerPaymentmethod", passengerPaymentmethod);
        // the trip's markers and positions, for the main screen to go on with the trip in a new process
        editor4later.putString("taximoved", tripToString(taximoved));
        editor4later.putString("taximovedFREE", tripToString(taximovedFREE));
        editor4later.putLong("timelimit", timelimit);
        editor4later.commit();
        editor4later.apply();

    }


    /** A trip list as text: "D" and the time of a marker, "L" and provider, time, position, speed and accuracy of a position. */
    static String tripToString(ArrayList<Object> trip) {
        StringBuilder sb = new StringBuilder();
        synchronized (trip) {
            for (Object o : trip) {
                // A marker at 5000 ms and a GPS position give D5000|Lgps,6000,1.5,2.5,3.0,4.0|.
                if (o instanceof Date) sb.append("D").append(((Date) o).getTime()).append("|");
                else if (o instanceof Location) {
                    Location l = (Location) o;
                    sb.append("L").append(l.getProvider()).append(",").append(l.getTime()).append(",").append(l.getLatitude()).append(",")
                            .append(l.getLongitude()).append(",").append(l.getSpeed()).append(",").append(l.getAccuracy()).append("|");
                }
            }
        }
        return sb.toString();
    }

    /** The trip list that tripToString wrote. */
    static ArrayList<Object> tripFromString(String s) {
        ArrayList<Object> trip = new ArrayList<Object>();
        // Empty text gives an empty list; parts not starting with D or L are skipped.
        for (String e : s.split("\\|")) {
            if (e.startsWith("D")) trip.add(new Date(Long.parseLong(e.substring(1))));
            else if (e.startsWith("L")) {
                String[] f = e.substring(1).split(",");
                Location l = new Location(f[0]);
                l.setTime(Long.parseLong(f[1]));
                l.setLatitude(Double.parseDouble(f[2]));
                l.setLongitude(Double.parseDouble(f[3]));
                l.setSpeed(Float.parseFloat(f[4]));
                l.setAccuracy(Float.parseFloat(f[5]));
                trip.add(l);
            }
        }
        return trip;
    }

    /**
     * Speaks the fare when it rose by at least the Constants step since the last announcement:
     * last 10, step 5 and now 15.20 speaks and stores 15.20. Commas become dots before parsing; a
     * parse failure is only logged.
     */
    public static void announcedNewFareUpdate(){


        try{
            String pricex                   = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "").replaceAll(",", ".");
            Double priceNow                 = Double.parseDouble(pricex);
            Double fareAnnouncerIncreaseAmount= Constants.getFareAnnouncerIncreaseAmount();
            if (fareAnnouncedAmount+fareAnnouncerIncreaseAmount<=priceNow){
                fareAnnouncedAmount=priceNow;
                FareEngine.talk(pricex);

            }
        }catch(Exception e){
            Breadcrumb.leaveBreadcrumb("I=FareAnnounceCrash->%@"+e.getMessage());
        }

    }

    public static void talk(String sayit, float XpeedRate){talk(sayit,XpeedRate,false);}
    public static void talk(String sayit){talk(sayit,(float) 1,false);}
    /**
     * Speech rate is set per call; queue mode 0 flushes any speech in progress.
     */
    public static void talk(String sayit, float XpeedRate,boolean override) {
        if (!override&&!voiceAnnounc)
        {
            Breadcrumb.leaveBreadcrumb("I=Voice is off->"+sayit);
            return;
        }
        if (FareEngine.text2Speech==null){
            return;
        }

        FareEngine.text2Speech.setSpeechRate(XpeedRate);
        Breadcrumb.leaveBreadcrumb("I=Saying->%@"+sayit);
        FareEngine.text2Speech.speak(sayit, 0, null,null);

    }

    public static ArrayList<SpannableString> preparegetback(){
        return preparegetback_switch();

    }
    /**
     * Builds receipt lines for each tariff used: start time from the second tariff on, bold
     * caption, flag fall for the first tariff only, price bands, slow surcharge, minimum charge
     * and waiting fee. A band is listed only while the one before had a limit.
     */
    public static ArrayList<SpannableString> preparegetback_switch(){
        ArrayList<SpannableString> alphaItem                            = new ArrayList<SpannableString>();

        SimpleDateFormat sdf                                            = new SimpleDateFormat("HH:mm", FareEngine.locale);
        GetbackValues  gbv                                              = new GetbackValues();
        // Whether the next price tier is shown; only a tier with a limit opens the following one
        boolean priceRepsOK                                             = false;

        for(int y=0;y<tariffsUsed.size();y++){
            tarifdata singlett                                          = tariffsUsed.get(y);
            if (y!=0){
                alphaItem.add(new SpannableString(MyApp.getContext().getString(R.string.started4receipt)+" "+(sdf.format(tariffsUsedDate.get(y)))));
            }


            SpannableString profileCaption=new SpannableString(singlett.area_desc+":"+(singlett.area_tarifuserdesc));
            profileCaption.setSpan(new StyleSpan(Typeface.BOLD), 0, profileCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            alphaItem.add(profileCaption);


            gbv.limitend= singlett.area_startingcharge_includes;
            String unit=(singlett.area_meas_unit.equals("K"))?MyApp.getContext().getString(R.string.km):MyApp.getContext().getString(R.string.ml);
            DecimalFormat df                                            = new DecimalFormat("###0.00##");

            if (singlett.area_startingcharge!=0) {
                boolean badLog                                          = false;
                String start_with = MyApp.getContext().getString(R.string.initial_charge_flagfall_) + Constants.ccyFormatter.format(singlett.area_startingcharge) + " " + singlett.area_ccy;
                // Included values above 200 print as a flat fare.
                if ((singlett.area_startingcharge_includes)>200){
                    start_with=MyApp.getContext().getString(R.string.flat)+" "+Constants.ccyFormatter.format(singlett.area_startingcharge)+" "+singlett.area_ccy;
                    badLog=true;
                } else if ((singlett.area_startingcharge_includes) !=0) {
                    badLog=true;
                    start_with = start_with + (MyApp.getContext().getString(R.string._which_includes_first_)) + (df.format(singlett.area_startingcharge_includes)) + " " + unit;
                }
                if ((singlett.area_startingcharge_includes_type) !=0) {
                    DecimalFormat dforiginal                                    = new DecimalFormat("###0.##");
                    String toSay                                                = dforiginal.format(singlett.area_startingcharge_includes_type);
                    if (badLog){
                        start_with = start_with + " " + MyApp.getContext().getString(R.string.or_first) + " " + toSay + " " + MyApp.getContext().getString(R.string.seconds);
                    }else {
                        start_with = start_with + MyApp.getContext().getString(R.string._which_includes_first_)+" " + toSay + " " + MyApp.getContext().getString(R.string.seconds);
                    }
                }
                if (y == 0) {
                    alphaItem.add(new SpannableString(start_with));
                }
            }

            if (singlett.area_unit_dist1!=0 || singlett.area_price1!=0 || (singlett.area_unit_time1!=0 )){
                priceRepsOK=(singlett.area_limit1!=0);
                String mystring=""+ youpay1kmwithlimit(singlett.area_unit_dist1, singlett.area_price1, singlett.area_unit_time1,unit,singlett.area_limit1,singlett.area_unit_limit_type1, gbv);
                alphaItem.add(new SpannableString(mystring));

                if (singlett.area_limit1!=0){
                    gbv.limitfirstentry                                 = alphaItem.size() - 1;
                }
                if (singlett.area_limit1!=0){
                    gbv.limitlastentry                                  = alphaItem.size() - 1;
                }
            }

            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit2!=0);

                if (singlett.area_unit_dist2!=0 || singlett.area_price2!=0 || (singlett.area_unit_time2!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist2, singlett.area_price2, singlett.area_unit_time2,unit, singlett.area_limit2,singlett.area_unit_limit_type2,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit2!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit3!=0);

                if (singlett.area_unit_dist3!=0 || singlett.area_price3!=0 || (singlett.area_unit_time3!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist3, singlett.area_price3, singlett.area_unit_time3,unit, singlett.area_limit3,singlett.area_unit_limit_type3,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit3!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit4!=0);

                if (singlett.area_unit_dist4!=0 || singlett.area_price4!=0 || (singlett.area_unit_time4!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist4, singlett.area_price4, singlett.area_unit_time4,unit, singlett.area_limit4,singlett.area_unit_limit_type4,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit4!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            if (priceRepsOK && (singlett.area_unit_dist5!=0 || singlett.area_price5!=0 || (singlett.area_unit_time5!=0 ))){
                // Band 5 prints without a limit, using band 4's limit type.
                String mystring=youpay1kmwithlimit(singlett.area_unit_dist5, singlett.area_price5, singlett.area_unit_time5,unit, 0,singlett.area_unit_limit_type4,gbv);
                alphaItem.add(new SpannableString(mystring));
                gbv.limitlastentry                                      = alphaItem.size() - 1;
            }

            if (singlett.area_slow_surch!=0 && singlett.area_unit_time1==0 && singlett.area_slow_seconds!=0.0){
                DecimalFormat df2                                       = new DecimalFormat("##0");
                String he=MyApp.getContext().getString(R.string.slow_traffic_or_time_surcharge_)+Constants.ccyFormatter.format(singlett.area_slow_surch)+" "+singlett.area_ccy+ MyApp.getContext().getString(R.string._every_)+ df2.format(singlett.area_slow_seconds)+ MyApp.getContext().getString(R.string._seconds);
                // slow_speed 1 prints 'at standstill', 999 nothing, other values 'at or below' the
                // speed minus 1.
                if (singlett.area_slow_speed==1){
                    he=he+ MyApp.getContext().getString(R.string._at_standstill);
                } else if (singlett.area_slow_speed!=999) {
                    he=he+ MyApp.getContext().getString(R.string._when_speed_lower_or_equal_than_)+(singlett.area_slow_speed-1);
                }
                alphaItem.add(new SpannableString(he));
            }

            if (singlett.area_mincharge!=0){
                String min                                              = MyApp.getContext().getString(R.string.minimum_charge_).replaceAll("\n"," ")+": "+Constants.ccyFormatter.format(singlett.area_mincharge)+" "+singlett.area_ccy;
                alphaItem.add(new SpannableString(min));
            }
            if (singlett.area_wait_price != 0 && singlett.area_wait_min!=0){
                // Per-minute waiting fee: 0.30 per 30 s gives 0.60.
                double wait                                             = (60.0/singlett.area_wait_min)*(singlett.area_wait_price);
                String wa                                               = MyApp.getContext().getString(R.string.waiting_fee_);
                DecimalFormat df2                                       = new DecimalFormat("###0.##");
                wa                                                      = wa+" "+Constants.ccyFormatter.format(wait)+" "+singlett.area_ccy;
                if (singlett.area_wait_after!=0){
                    wa                                                  = wa+ MyApp.getContext().getString(R.string._after_a_delay_of_)+ df2.format(singlett.area_wait_after)+ MyApp.getContext().getString(R.string._seconds);
                }
                alphaItem.add(new SpannableString(wa));
            }
            // When every limited tier line ends with the same text, move that text to the first line once
            if (gbv.limitadded && !gbv.stauwartezeit.isEmpty()){
                boolean allcontain                                      = true;
                for (int x                                              = gbv.limitfirstentry; x <= gbv.limitlastentry; x++) {
                    if (!alphaItem.get(x).toString().contains(gbv.stauwartezeit)) {
                        allcontain                                      = false;
                    }
                }
                if (allcontain) {
                    for (int x                                          = gbv.limitfirstentry; x <= gbv.limitlastentry; x++) {
                        SpannableString removeit                        = alphaItem.get(x);
                        int endme                                       = removeit.toString().indexOf(gbv.stauwartezeit);
                        removeit                                        = new SpannableString(removeit.toString().substring(0, endme));
                        alphaItem.set(x, removeit);
                    }
                    String newstart                                     = (alphaItem.get(0)).toString() + " " + gbv.stauwartezeit;
                    alphaItem.set(0, new SpannableString(newstart));
                }
            }
        }
        return  alphaItem;

    }
	
	/**
	 * Same lines for tarifread only, as plain strings, with the same folding of shared time text.
	 */
	public static ArrayList<String> preparegetback_suisse() {
		ArrayList<String> getback=new ArrayList<String>();
		double currentlimitsize;
		
		GetbackValues limits =new GetbackValues();
		limits.limitend=tarifread.area_startingcharge_includes;
		String meas_metric = "";
		if (tarifread.area_meas_unit .equals("K") ) {
			meas_metric=MyApp.getContext().getString(R.string.km);
		} else {
			meas_metric=MyApp.getContext().getString(R.string.ml);
		}
		 // prepare tariff rules
		DecimalFormat df51 = new DecimalFormat("###0.00##");
		if (tarifread.area_startingcharge != 0.0) {
			String getbacktmp =MyApp.getContext().getString(R.string.initial_charge_flagfall_)+Constants.ccyFormatter.format(tarifread.area_startingcharge)+" "+tarifread.area_ccy ;
			boolean firstincl=false;
			if (tarifread.area_startingcharge_includes > 200.0) {
				// values above 200 mean a flat fee
				getbacktmp=MyApp.getContext().getString(R.string.flat)+" "+Constants.ccyFormatter.format(tarifread.area_startingcharge)+" "+tarifread.area_ccy ;
				firstincl=true;
			} else {
				if (tarifread.area_startingcharge_includes != 0.0) {
					String entfernung=df51.format(tarifread.area_startingcharge_includes);
					getbacktmp +=MyApp.getContext().getString(R.string._which_includes_first_)+entfernung+" "+meas_metric; 
					firstincl=true;
				}
			}
			if (tarifread.area_startingcharge_includes_type != 0.0) {
				String zeit=new DecimalFormat("###0.##").format(tarifread.area_startingcharge_includes_type);
				if (firstincl) {
					getbacktmp +=" " +MyApp.getContext().getString(R.string.or_first)+" "+zeit+ " "+ MyApp.getContext().getString(R.string.seconds) ;
				} else {
					getbacktmp +=MyApp.getContext().getString(R.string._which_includes_first_)+ " "+zeit+ " "+ MyApp.getContext().getString(R.string.seconds) ;
				}
			}
			getback.add(getbacktmp);
		} // flag fall
		
		if (tarifread.area_unit_dist1 != 0.0 || tarifread.area_price1 != 0.0 || tarifread.area_unit_time1 != 0.0) {
			boolean addlastlimit=false;
			if (tarifread.area_limit1 != 0.0 ) {
				addlastlimit=true;
			}
			currentlimitsize=tarifread.area_limit1;
			String getbacktmp="";
			getback.add(
					getbacktmp+youpay1kmwithlimit(tarifread.area_unit_dist1, tarifread.area_price1, tarifread.area_unit_time1 ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type1,limits)   );
			if (tarifread.area_limit1 != 0.0) {
				limits.limitfirstentry=getback.size()-1;
			}
			if (tarifread.area_limit1 != 0.0) {
				limits.limitlastentry=getback.size()-1;
			}
			
			if (addlastlimit) {
				currentlimitsize=tarifread.area_limit2;
				addlastlimit=false;
				if (tarifread.area_limit2 != 0.0 ) {
					addlastlimit=true;
				}
				
				if ( !  (tarifread.area_unit_dist2 == 0.0 && tarifread.area_price2 == 0.0 && tarifread.area_unit_time2 == 0.0)) {
					getback.add(     youpay1kmwithlimit(tarifread.area_unit_dist2, tarifread.area_price2, tarifread.area_unit_time2   ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type2,limits)  );
					if (tarifread.area_limit2 != 0.0) {
						limits.limitlastentry=getback.size()-1;
					}
				}
				
				if (addlastlimit) {
					currentlimitsize=tarifread.area_limit3;
					addlastlimit=false;
					if (tarifread.area_limit3 != 0.0 ) {
						addlastlimit=true;
					}
					
					if ( !  (tarifread.area_unit_dist3 == 0.0 && tarifread.area_price3 == 0.0 && tarifread.area_unit_time3 == 0.0)) {
						getback.add(       youpay1kmwithlimit(tarifread.area_unit_dist3, tarifread.area_price3, tarifread.area_unit_time3    ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type3,limits) );
						if (tarifread.area_limit3 != 0.0) {
							limits.limitlastentry=getback.size()-1;
						}
					}
					
					if (addlastlimit) {
						currentlimitsize=tarifread.area_limit4;
						addlastlimit=false;
						if (tarifread.area_limit4 != 0.0 ) {
							addlastlimit=true;
						}
						
						if ( !  (tarifread.area_unit_dist4 == 0.0 && tarifread.area_price4 == 0.0 && tarifread.area_unit_time4 == 0.0)) {
							getback.add(    youpay1kmwithlimit(tarifread.area_unit_dist4, tarifread.area_price4, tarifread.area_unit_time4    ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type4,limits) );
							if (tarifread.area_limit4 != 0.0) {
								limits.limitlastentry=getback.size()-1;
							}							
						}
						
						if (addlastlimit) {
							currentlimitsize=0.0;
							addlastlimit=false;

							if ( !  (tarifread.area_unit_dist5 == 0.0 && tarifread.area_price5 == 0.0 && tarifread.area_unit_time5 == 0.0)) {
								getback.add(   youpay1kmwithlimit(tarifread.area_unit_dist5, tarifread.area_price5, tarifread.area_unit_time5  ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type4,limits) );
								limits.limitlastentry=getback.size()-1;
							}
						}
					}
				}
			}
		} // tariff steps
		
		 //standstillrate
		if (tarifread.area_slow_surch != 0.0) {
			if (!(tarifread.area_unit_time1 != 0.0)) {
				if (tarifread.area_slow_seconds != 0.0) {
					String zeit= new DecimalFormat("##0").format(tarifread.area_slow_seconds);
					String getbacktmp=MyApp.getContext().getString(R.string.slow_traffic_or_time_surcharge_)+Constants.ccyFormatter.format(tarifread.area_slow_surch)+" "+tarifread.area_ccy+MyApp.getContext().getString(R.string._every_)+zeit+MyApp.getContext().getString(R.string._seconds);
					if (tarifread.area_slow_speed == 1) {
						getbacktmp +=MyApp.getContext().getString(R.string._at_standstill);
					} else {
						if (tarifread.area_slow_speed != 999) {
							getbacktmp +=MyApp.getContext().getString(R.string._when_speed_lower_or_equal_than_)+ (tarifread.area_slow_speed-1);
						}
					}
					getback.add(getbacktmp);
				}
			}
		} // slow trafic
		
		if (tarifread.area_mincharge != 0.0) {
			getback.add(MyApp.getContext().getString(R.string.minimum_charge_).replaceAll("\n", " ") + ": " + Constants.ccyFormatter.format(tarifread.area_mincharge)+" "+tarifread.area_ccy);
		}
		

		
		 //wait time
		if (tarifread.area_wait_price != 0.0 && tarifread.area_wait_min != 0.0) {
			// Calculate the fee for one minute of waiting
			double oneMinuteFactor = 60 / tarifread.area_wait_min;
			double oneMinuteFee = tarifread.area_wait_price * oneMinuteFactor;
			String zeit=MyApp.getContext().getString(R.string.waiting_fee_)+ " "+Constants.ccyFormatter.format(oneMinuteFee)+" "+tarifread.area_ccy;
			DecimalFormat df = new DecimalFormat("###0.##");
			if (tarifread.area_wait_after != 0.0) {
				zeit +=MyApp.getContext().getString(R.string._after_a_delay_of_)+df.format(tarifread.area_wait_after)+MyApp.getContext().getString(R.string._seconds);
			}
			getback.add(zeit);
		} // wait time
		
		// when all limit lines share the same time text, it is shown only once on the first line
		if (limits.limitadded) {
			if (!limits.stauwartezeit.isEmpty() ) {
				boolean allTheSame=true;
				for (int i=limits.limitfirstentry;i<=limits.limitlastentry;i++) {
					if (!getback.get(i).contains(limits.stauwartezeit)) {
						allTheSame = false;
						break;
					}
				}
				if (allTheSame) {
					for (int i=limits.limitfirstentry;i<=limits.limitlastentry;i++) {
						String tmptext=getback.get(i);
						getback.set(i, tmptext.substring( 0, tmptext.indexOf(limits.stauwartezeit)));
					}
					getback.set(0, getback.get(0) + " " +limits.stauwartezeit);
				}
			}
		}
		
		return getback;
	}
	
	/**
	 * Text for one band: price per km or mile, then crossover speed or price per minute. With a
	 * limit, or after one, it becomes a range 'unit: start-end / price' with ∞ for no end. A band
	 * without distance gives empty text.
	 */
	public static String youpay1kmwithlimit(double km,double pay, double zeit,  String kilmil , double limit, String limitunit, GetbackValues limitvalues) {
		
		String zusatz="";
		String zeittext="";
		boolean showCrossOverOnReceipt = Constants.showCrossOverOnReceipt();
		//do not tell a prive/km if only seconds!
		
		if (km != 0.0) {
			// 0.40 per 0.2 km gives 2.00 per km.
			double eins_pro_km=pay / km;
			// For a 24 s unit, 60 / 24 * 0.40 gives 1.00 per minute.
			double eins_pro_km_zeit=60.0 / zeit;
			
			String getbacktmp="";
			
			zusatz=""+ MyApp.getContext().getString(R.string.fare_per_)+kilmil+": "+Constants.ccyFormatter.format(eins_pro_km)+" "+tarifread.area_ccy;
			if (zeit != 0.0) {
				if (showCrossOverOnReceipt) {
					DecimalFormat df = new DecimalFormat();
					df.setDecimalSeparatorAlwaysShown(false);
					df.setMaximumFractionDigits(0);
					df.setMinimumFractionDigits(0);
					df.setGroupingUsed(false);
					// Crossover = (3600 / zeit * pay) / price per km = 3600 * km / zeit; 0.2 km
					// and 24 s give 30.
					double dist = 3600 / zeit * pay;
					zeittext=MyApp.getContext().getString(R.string.crossoverspeed)+": "+df.format(dist / eins_pro_km);
				} else { 			
					zeittext=MyApp.getContext().getString(R.string.priceperminute)+": " +Constants.ccyFormatter.format( eins_pro_km_zeit*pay);
				}
				zusatz+=" "+zeittext;
			}
			if (limit != 0.0 || limitvalues.limitadded ) {
				limitvalues.limitadded=true;
				limitvalues.limitend=limit; 
				limitvalues.stauwartezeit=zeittext;
				String limitvalue1;
				String limitvalue2;
				if (limitunit .equals( "D" ) ) {
					limitvalue1=new DecimalFormat("###0.##").format(limitvalues.limitstart);
					limitvalue2=new DecimalFormat("###0.##").format(limitvalues.limitend);
					getbacktmp+= kilmil+": ";
				} else {
					getbacktmp+= tarifread.area_ccy+": ";
					limitvalue1=Constants.ccyFormatter.format(limitvalues.limitstart);
					limitvalue2=Constants.ccyFormatter.format(limitvalues.limitend);
				}
				if (limit == 0.0) {
					limitvalue2="∞";
				}
				getbacktmp+=limitvalue1+"-"+
						 limitvalue2+" / "+Constants.ccyFormatter.format(eins_pro_km)+" "+tarifread.area_ccy+" "+zeittext;
				zusatz="";
				// The end becomes the start of the next band's range.
				limitvalues.limitstart=limitvalues.limitend;
			}
			return getbacktmp+zusatz ;
		} else {
			return "";
		}
		
	}
	
	/**
	 * Returns the short alternate tag name for a known tarifdata field, or null when it has none;
	 * getPlistOwn tries it when the full-name tag is missing.
	 */
	private static String convert2proguard(String txt) {
		
		if (txt .equals( "area_price1_input" ) ) return "q1";
		
		if (txt .equals( "area_appspecialinstructions" ) ) return "A0";
		
		if (txt .equals( "area_feeWWW_amount" ) ) return "P0";
		
		if (txt .equals( "area_unit_time1" ) ) return "T";
		
		if (txt .equals( "area_price5_input" ) ) return "u1";
		
		if (txt .equals( "screenshot" ) ) return "r";
		
		if (txt .equals( "area_gaz" ) ) return "T0";
		
		if (txt .equals( "area_unit_dist5_input" ) ) return "i1";
		
		if (txt .equals( "roundamount" ) ) return "K";
		
		if (txt .equals( "area_limit2" ) ) return "H0";
		
		if (txt .equals( "area_unit_limit_type1" ) ) return "Y";
		
		if (txt .equals( "area_owner" ) ) return "v0";
		
		if (txt .equals( "area_unit_time4_input" ) ) return "m1";
		
		if (txt .equals( "area_unit_speed4_input" ) ) return "y1";
		
		if (txt .equals( "owntarifsbin" ) ) return "z";
		
		if (txt .equals( "area_wait_when_speed_lower" ) ) return "L0";
		
		if (txt .equals( "vectices" ) ) return "H";
		
		if (txt .equals( "area_bigcar_surch" ) ) return "r0";
		
		if (txt .equals( "rating" ) ) return "C";
		
		if (txt .equals( "area_price3" ) ) return "D0";
		
		if (txt .equals( "area_unit_dist1_input" ) ) return "e1";
		
		if (txt .equals( "area_unit_limit_type4" ) ) return "b0";
		
		if (txt .equals( "area_unit_dist5" ) ) return "S";
		
		if (txt .equals( "urleot" ) ) return "q";
		
		if (txt .equals( "area_ref" ) ) return "D";
		
		if (txt .equals( "area_tarifownerdesc" ) ) return "y0";
		
		if (txt .equals( "area_complaint" ) ) return "Z0";
		
		if (txt .equals( "timehex" ) ) return "y";
		
		if (txt .equals( "area_feephone_type" ) ) return "V0";
		
		if (txt .equals( "taxis" ) ) return "I";
		
		if (txt .equals( "area_WWW" ) ) return "R0";
		
		if (txt .equals( "area_startingcharge" ) ) return "e0";
		
		if (txt .equals( "accrueatend" ) ) return "N";
		
		if (txt .equals( "sort4quote" ) ) return "d1";
		
		if (txt .equals( "area_unit_dist4" ) ) return "R";
		
		if (txt .equals( "confirmFare" ) ) return "w";
		
		if (txt .equals( "loginmandatory" ) ) return "a1";
		
		if (txt .equals( "area_seq" ) ) return "E";
		
		if (txt .equals( "area_price2_input" ) ) return "r1";
		
		if (txt .equals( "tipping" ) ) return "t";
		
		if (txt .equals( "area_limit3" ) ) return "I0";
		
		if (txt .equals( "area_unit_time1_input" ) ) return "j1";
		
		if (txt .equals( "extras" ) ) return "J";
		
		if (txt .equals( "area_loaded" ) ) return "u0";
		
		if (txt .equals( "area_unit_speed3_input" ) ) return "x1";
		
		if (txt .equals( "area_startingcharge_includes" ) ) return "M0";
		
		if (txt .equals( "area_unit_dist3" ) ) return "Q";
		
		if (txt .equals( "area_unit_time5_input" ) ) return "n1";
		
		if (txt .equals( "area_lugg_surch" ) ) return "q0";
		
		if (txt .equals( "area_centerpoint1" ) ) return "b1";
		
		if (txt .equals( "area_slow_everytime" ) ) return "m0";
		
		if (txt .equals( "area_price4" ) ) return "E0";
		
		if (txt .equals( "area_unit_dist2_input" ) ) return "f1";
		
		if (txt .equals( "area_unit_limit_type3" ) ) return "a0";
		
		if (txt .equals( "emailaddress" ) ) return "s";
		
		if (txt .equals( "area_tarifinfo" ) ) return "z0";
		
		if (txt .equals( "area_private" ) ) return "s0";
		
		if (txt .equals( "area_validfrom" ) ) return "Y0";
		
		if (txt .equals( "area_slow_surch" ) ) return "j0";
		
		if (txt .equals( "area_unit_limit_type2" ) ) return "Z";
		
		if (txt .equals( "area_level" ) ) return "w0";
		
		if (txt .equals( "area_tax_type" ) ) return "U0";
		
		if (txt .equals( "area_unit_dist2" ) ) return "P";
		
		if (txt .equals( "area_wait_price" ) ) return "n0";
		
		if (txt .equals( "area_startingcharge_includes_type" ) ) return "f0";
		
		if (txt .equals( "roundup" ) ) return "L";
		
		if (txt .equals( "logourl" ) ) return "n";
		
		if (txt .equals( "area_price3_input" ) ) return "s1";
		
		if (txt .equals( "area_unit_time5" ) ) return "X";
		
		if (txt .equals( "taxicompanytel" ) ) return "v";
		
		if (txt .equals( "area_tarifuserdesc" ) ) return "x0";
		
		if (txt .equals( "area_unit_time2_input" ) ) return "k1";
		
		if (txt .equals( "area_limit4" ) ) return "J0";
		
		if (txt .equals( "area_unit_dist1" ) ) return "O";
		
		if (txt .equals( "area_lcd" ) ) return "t0";
		
		if (txt .equals( "area_wait_price_input" ) ) return "o1";
		
		if (txt .equals( "area_unit_speed2_input" ) ) return "w1";
		
		if (txt .equals( "area_tax_amount" ) ) return "N0";
		
		if (txt .equals( "area_pers_surch" ) ) return "p0";
		
		if (txt .equals( "area_price1" ) ) return "B0";
		
		if (txt .equals( "area_centerpoint2" ) ) return "c1";
		
		if (txt .equals( "area_unit_dist3_input" ) ) return "g1";
		
		if (txt .equals( "area_price5" ) ) return "F0";
		
		if (txt .equals( "rounddown" ) ) return "M";
		
		if (txt .equals( "area_ccy" ) ) return "d0";
		
		if (txt .equals( "area_wait_min" ) ) return "o0";
		
		if (txt .equals( "area_unit_time4" ) ) return "W";
		
		if (txt .equals( "payment" ) ) return "u";
		
		if (txt .equals( "increment" ) ) return "x";
		
		if (txt .equals( "area_mincharge" ) ) return "g0";
		
		if (txt .equals( "area_validto" ) ) return "X0";
		
		if (txt .equals( "area_slow_seconds" ) ) return "k0";
		
		if (txt .equals( "area_desc" ) ) return "G";
		
		if (txt .equals( "area_feephone_amount" ) ) return "O0";
		
		if (txt .equals( "area_wait_min_input" ) ) return "p1";
		
		if (txt .equals( "urlgo" ) ) return "p";
		
		if (txt .equals( "area_unit_time3" ) ) return "V";
		
		if (txt .equals( "area_price4_input" ) ) return "t1";
		
		if (txt .equals( "rome" ) ) return "A";
		
		if (txt .equals( "area_limit1" ) ) return "G0";
		
		if (txt .equals( "area_unit_dist4_input" ) ) return "h1";
		
		if (txt .equals( "area_pers_surch_start" ) ) return "Q0";
		
		if (txt .equals( "area_wait_after" ) ) return "K0";
		
		if (txt .equals( "area_unit_time3_input" ) ) return "l1";
		
		if (txt .equals( "area_unit_speed1_input" ) ) return "v1";
		
		if (txt .equals( "area_unit_speed5_input" ) ) return "z1";
		
		if (txt .equals( "area_price2" ) ) return "C0";
		
		if (txt .equals( "area_country" ) ) return "F";
		
		if (txt .equals( "area_meas_unit" ) ) return "c0";
		
		if (txt .equals( "companyname" ) ) return "o";
		
		if (txt .equals( "area_unit_time2" ) ) return "U";
		
		if (txt .equals( "area_slow_speed" ) ) return "i0";
		
		if (txt .equals( "digits" ) ) return "B";
		
		if (txt .equals( "area_maxcharge" ) ) return "h0";
		
		if (txt .equals( "area_feeWWW_type" ) ) return "W0";
		
		if (txt .equals( "area_slow_delay" ) ) return "l0";
		
		if (txt .equals( "area_tip" ) ) return "S0";
		return null;
	}

	/**
	 * Whether a trip of this tariff is paid through the app, as the payment methods are offered on
	 * the back seat display: not when the tariff asks for no payment, without credit, or when the
	 * setting turns payment off for a tariff that leaves it open.
	 */
	static boolean paymentThroughApp(tarifdata tarifread) {
		return !tarifread.payment.equals("N") && hasCredit
				&& (!tarifread.payment.equals("") || Constants.sharedPrefs.getBoolean("payment", true));
	}

	/**
	 * Sends the available payment method names unless the tariff needs none, there is no credit,
	 * or payment is off for a tariff that leaves it open.
	 */
	public static void backSeatTellAboutPaymentMethods(tarifdata tarifread) {
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;

		// no payment methods needed, so we can skip that.
		if (tarifread.payment.equals("N")) {
			return;
		}
		// Zero Credit
		if (!hasCredit) {
			return;
		}
		// Credit Card payment default, without a distinct payment environment
		// field set
		if (tarifread.payment.equals("")) {
			boolean credit = Constants.sharedPrefs.getBoolean("payment", true);
			if (!credit) {
				return;
			}
		}

		try {
			String[] paymentNames = new String[mtc.getPaymentMethods().size()];
			int counter = -1;
			for (Map.Entry<String, String> entry : mtc.getPaymentMethods()
					.entrySet()) {
				counter++;
				paymentNames[counter] = entry.getKey();
			}
			Map<String, Object> dictio = new HashMap<String, Object>();
			dictio.put("type", "payment");
			dictio.put("methods", paymentNames);
			backSeatSendCommand(dictio);
		} catch (Exception ex) {

		}
	}

	// prepare texts for the info / taxi meter page
	public static void backSeatGeneralInformation(tarifdata tarifread) {
		// Sends each receipt line as info0, info1, ..., with the tariff name and complaint text.
		ArrayList<SpannableString> prepare = preparegetback();
		Map<String, Object> dictio = new HashMap<String, Object>();
		dictio.put("type", "info");
		int i = 0;
		for (SpannableString getbackEntry : prepare) {
			dictio.put("info" + i, prepare.get(i));
			i++;
		}
		dictio.put("tariff", tarifread.area_tarifuserdesc);
		dictio.put("complaint", tarifread.area_complaint);
		backSeatSendCommand(dictio);
	}

	/**
	 * Queues the command and writes the oldest queued one, one per call, only when logged in and
	 * connected. The first write sends driver details first: they are queued and written within
	 * this call before the dequeued command.
	 */
	public static synchronized void backSeatSendCommand(Map<String, Object> dictio) {
		if (!Constants.isUserLoggedIn())
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;
		Breadcrumb.leaveBreadcrumb("A=Backseat sent->"
				+ dictio.get("type"));
		backseatStuff.add(dictio);
		dictio = backseatStuff.get(0);
		backseatStuff.remove(0);

		if (!backSeatDriverWasSent) {
			backSeatDriverWasSent = true;
			backSeatupdateDriverName();
		}
		backseatLastSend = new Date();
		mtc.mConnectedThreadBackSeat.write(dictio);
	}

	/**
	 * Sends the extras text only when it changed.
	 */
	public static void backSeatExtras(String extras) {
		if (extras.equals(extrasold))
			return;
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		
		extrasold = extras;
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;

		Map<String, Object> dictio = new HashMap<String, Object>();
		dictio.put("type", "extras");
		if (extras.equals(MyApp.getContext().getString(R.string.xtr))) {
			dictio.put("extras", extras);
			dictio.put("detail", extrasForReceipt);
		} else {
			dictio.put("extras",
					MyApp.getContext().getString(R.string.extras) + " " + extras);
			dictio.put("detail", extrasForReceipt);
		}
		backSeatSendCommand(dictio);
	}

	public static void backSeatupdateDriverName() {
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat
				.isAlive()))
			return;
		backSeatupdateDriverName(Constants.logedinUser(),
				Constants.sharedPrefs.getString("drivername", ""), Constants.sharedPrefs
						.getString("licence", ""), "", null,
				Constants.getloginPassword());
	}

    /**
     * Stops the widget timer and removes the widget window; the static trip state stays.
     */
    @Override
    public void onDestroy() {
        Breadcrumb.leaveBreadcrumb("I=FareEngine Destroyed");
        super.onDestroy();
        fareEngineRunning = false;
        if (repeatingTimer != null) {
            repeatingTimer.cancel();
        }
        repeatingTimer = null;
        if (inflatedViewWidget != null) {
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(inflatedViewWidget);
                inflatedViewWidget.setVisibility(View.GONE);
                inflatedViewWidget = null;
            } catch (Exception e) {
                Log.e("MTC", "aha");
            }
        }
    }

    /**
     * Sends driver names, password and avatar reference; a default avatar is used when none is
     * given.
     */
    public static void backSeatupdateDriverName(String driver_name1, String driver_name2, String driver_name3, String driver_name4, Drawable drawable, String password) {
        if (backseat) {
            if (mtc.mConnectedThreadBackSeat == null || mtc.mConnectedThreadBackSeat.isAlive() == false)
                return; // server stopped at this point
        }
        if (mtc.mConnectedThreadBackSeat == null)
            return;
        Bitmap bitmap = null;
        if (drawable == null ) {
            drawable = ResourcesCompat.getDrawable(MyApp.getContext().getResources(), R.drawable.user_avatarold,null);
        }
        bitmap = ((BitmapDrawable)drawable).getBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Map<String, Object> dictio = new HashMap<>();
        dictio.put("type", "driver");
        dictio.put("name1", driver_name1);
        dictio.put("name2", driver_name2);
        dictio.put("name3", driver_name3);
        dictio.put("name4", driver_name4);
        dictio.put("pwd", password);
        dictio.put("avatar", Constants.avatar_reference());
        backSeatSendCommand(dictio);
    }

    /**
     * Queues a trail point for the back seat and starts the sender thread once.
     */
    public static void backSeatLocation(Location location) {
        if (backseatStopCollectingGPS) {
            backseatCollectedGPSWhenRestoring.add(location);
            return;
        }
        if (backseat) {
            if (mtc.mConnectedThreadBackSeat == null || mtc.mConnectedThreadBackSeat.isAlive() == false)
                return; // server stopped at this point
        }
        if (mtc.mConnectedThreadBackSeat == null)
            return;
        backseatCollectedGPS.add(location);

        if (mtc.backSeatSendLocationThread == null) {
            mtc.backSeatSendLocationThread = new Thread(new Runnable() {
                int dly = 2000;
                int waitingtoolong = 60000;
                @Override
                public void run() {
                    Thread.currentThread().setName("mtc_backseatsendlocation");
                    backseatLastSend = new Date();
                    ArrayList<String> sendgps = new ArrayList<>();
                    while (true) {
                        // After 60 s without a send a keep-alive goes out; each send resets
                        // backseatLastSend.
                        if ( ( new Date() ).getTime() - backseatLastSend.getTime() > waitingtoolong) {
                            Map<String, Object> dictio = new HashMap<>();
                            dictio.put("type", "stillhere");
                            backSeatSendCommand(dictio);
                            continue;
                        }
                        if (backseatStopCollectingGPS) {
                            // pause briefly while collecting is stopped
                            try {
                                Thread.sleep(dly);
                            }catch (InterruptedException e) {
                            }
                            // continue loop
                        }
                        sendgps.clear();
                        // Drains all queued points into 'lat;lon' strings sent as one command.
                        for (; ; ) {
                            if (backseatCollectedGPS.size() == 0) break;
                            Location loc = backseatCollectedGPS.get(0);
                            if (loc == null) {
                                backseatCollectedGPS.remove(0);
                                continue;
                            }
                            sendgps.add(loc.getLatitude() + ";" + loc.getLongitude());
                            backseatCollectedGPS.remove(0);
                        }
                        if (sendgps.size() != 0) {
                            Map<String, Object> dictio = new HashMap<>();
                            dictio.put("type", "loc");
                            dictio.put("loc", sendgps);
                            backSeatSendCommand(dictio);
                            Breadcrumb.leaveBreadcrumb("A=Backseat sending locations->" + sendgps.size());
                        }
                        try {
                            Thread.sleep(dly);
                        }catch (InterruptedException e) {
                        }
                    }
                }
            });
            mtc.backSeatSendLocationThread.start();
        }
    }

    /**
     * Binding is not offered: returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
