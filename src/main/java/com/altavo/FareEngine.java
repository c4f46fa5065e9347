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

public class FareEngine extends Service {

	/**
	 * Static state here survives service restarts within the same process, so values from a
	 * previous trip remain until reset.
	 */
	static ExecutorService executor = null;

	static String parmsreadcreditExpires;
	static int parmsreadcalls = 0;

    static Map<String, String> whiteLabelling;
    /**
     * Kept in step with tariffsUsedDate; both lists are static and outlive a single service
     * instance.
     */
    static ArrayList<tarifdata> tariffsUsed = new ArrayList<tarifdata>();
    static ArrayList<Date> tariffsUsedDate = new ArrayList<Date>();

    static calcul calcull;
    static calcul calcullOBD;
    static tarifdata tarifread;
    static tarifdata tarifreadlocal;

    static double miTaxGPSFare = 0d;
    static double miTaxOBDFare = 0d;

    static boolean mitaxFare2Update = false;
    static AltaVoActivity mtc = null;
    static String mItaxSubtariff = "";
    static Thread miTaxThread;

    static String mitaxFare = "";
    static String mitaxDist = "";

    static boolean fareEngineRunning = false;
    static boolean areExtrasIncludedInFare = false;

	static double isInBackgroundTime = 0;

	public static SharedPreferences.Editor editorextrasRunning = null;
    static SharedPreferences extrasRunning = null;

    static SharedPreferences settings4later;
    static SharedPreferences.Editor editor4later;

    private static Location newone = null;
    static Location initialLocation;
    static Locale locale;
    static LocationManager locationmanager;
    static Intent tripLocService_intent;
    static Date tripended;

	static List<Callable<OBD>> tasks = null;

    static String passengerReceiptPhone = "";
    static String passengerRating = "";
    static String passengerRatingText = "";
    static String passengerPaymentmethod = "";

    static double britishColumbiaTime = 0d;
    static double britishColumbiaDistance = 0d;
    static double britishColumbiaSlow = 0d;

    static String feedC4 = "";

    static boolean obdWasAvailableAtStartOfTrip = false;

    static ArrayList<String> closestOptional = new ArrayList<String>();
    static String closestDefault = "";

    static boolean launching = true;
    static boolean doingPlist = false;
    static BluetoothDevice backSeatDevice = null;
    static String backSeatDevice_OLD = null;

    static boolean backseat = false;
    static boolean backSeatAlreadystarted = false;

    static boolean backseatStopCollectingGPS = false;
    static Date backseatLastSend = null;
    static boolean backSeatDriverWasSent = false;
    static boolean backSeatStoppedByUser = false;
    static int backSeatMenuIcon = -1;

    static ArrayList<Location> backseatCollectedGPS = new ArrayList<Location>();
    static ArrayList<Location> backseatCollectedGPSWhenRestoring = new ArrayList<Location>();
    static ArrayList<Map<String, Object>> backseatStuff = new ArrayList<Map<String, Object>>();

    static boolean geoReceiptFromDone = false;
    static boolean geoReceiptToDone = false;
    static String geoReceiptFrom = "";
    static String geoReceiptTo = "";
    static Address geoReceiptToStructeredAddress = null;
    static Address geoReceiptFromStructeredAddress = null;
    static String noteonTrip = "";
    static String tripType = "";
    static String tripOrderType = "";
    static String report2Company = "";
    static String report2CompanyEOT = "";
    static String tripNumberGlobal = "";
    static String tripReference = "";
    static String tripBitly = "";
    static Bitmap qrCodeReceipt = null;

    static String extrasold = "";
    static boolean extraPercent = false;

    static LatLngBounds.Builder builderScreenshot = new LatLngBounds.Builder();
	/**
	 * Starts at 2; area1 and area2 start at -1, meaning no area chosen.
	 */
	static int centermap = 2;
	static int area1 = -1;
	static int area2 = -1;

    static WindowManager wm = null;
    static ImageView widgeticon = null;
    static TextView widgetfare = null;
    static TextView widgetnexttrip = null;
    static TextView widgetunassignedtrip = null;
    static TextView widgettripstatus;
    static View widgetdispatch = null;
    static View inflatedViewWidget = null;
    static TextToSpeech text2Speech = null;
    static boolean voiceAnnounc = false;
    static double fareAnnouncedAmount = 0d;
    static String oldfare = "";
    static String oldstatus = "";

	static boolean crumbsBLACK = true;
	static boolean crumbsSPEED = false;
	static Polyline crumbs = null;
	static ArrayList<PolylineOptions> allcrumbsPolylineOptions = new ArrayList<PolylineOptions>();
	static ArrayList<Polyline> allcrumbs = new ArrayList<Polyline>();
	static int latlngColorChanged = 0;

	/**
	 * Float.MAX_VALUE means no delay has been set yet; any real value is smaller.
	 */
	static float time2add2gpssignal = Float.MAX_VALUE;
	static boolean GoDelayed = false;
	static int updateruns = 0;

	static boolean simulation = false;

	static SharedPreferences loginDetails = null;
    static SharedPreferences.Editor loginDetailsEditor = null;

    static boolean SATZERO = true;
    static Thread calcTarif = null;
    static Thread calcTarifOBDCollection = null;
    static Thread calcTarifOBD = null;
    static int cTarifCount = 0;
    static int cTarifCountOBD = 0;
    static boolean calctarifRunning = false;
    static boolean calctarifRunningOBD = false;
	/**
	 * Index trackers paired with the 999 sentinel; 0 means none recorded yet.
	 */
	static int lastnon999 = 0;
	static int lastprevnon999 = 0;
	static boolean userSwitched = false;

	/**
	 * 999 acts as a worst-case starting accuracy so the first real reading is always better.
	 */
	static int bestHorizontalAccuracy = 999;

	static boolean dowehavespeedinGPS = false;

	static Calendar maindescerror = null;

	static ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>();
	static ArrayList<Object> taximoved = new ArrayList<Object>();
	static ArrayList<Object> taximovedOBD = new ArrayList<Object>();
	static ArrayList<Object> taximovedFREE = new ArrayList<Object>();
	static ArrayList<tarifdata> tarifsOWN = new ArrayList<tarifdata>();
	static ArrayList<tarifdata> tarifsfoundSave = new ArrayList<tarifdata>();
	static ArrayList<tarifdata> tarifsfoundCACHE = new ArrayList<tarifdata>();

	static int num = 0;
	static int numOBD = 0;
	static String start = "---";
	static int tarifdetaillocal = -1;
	static int tarifdetaillocalOBD = -1;
	static boolean wrongTariff = false;
	static int tarifdetail = -1;
	static boolean realtariff = true;
	static Location myLocation = null;
	static LatLng tripStartLatLng = null;
	static LatLng tripEndLatLng = null;
	static boolean downloadOK = true;
	static boolean cache_exists = false;
	static String minchargeSave = "";
	static String initialMeterValue = "-.--";
	static boolean invalidTariffShown = false;
	static String kilmil = "";
	static boolean stopped = true;
	static boolean analyzetarif = false;
	static boolean updaterunsthread = false;
	static boolean updaterunsthreadOBD = false;

    public static final LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(Location location) {

            // The second argument is true when no fix has been stored yet, or when the meter is
            // running (not stopped) and updateruns is still 0.
            workwithlocation(location, (myLocation == null || !stopped && updateruns == 0));

        }

        public void onProviderDisabled(String provider) {

            // Provider callbacks only log and mirror the provider state into mtc.gpsStatus, keyed
            // by the lower-cased provider name; they do not affect the fare.
            Breadcrumb.leaveBreadcrumb("I=LocationProviderDisabled" + (provider != null ? provider : ""));
            // A null provider is logged with an empty name and leaves gpsStatus untouched.
            if (provider != null) {
                // Any exception, including one raised while mtc is still null before
                // onStartCommand sets it, is swallowed so a location callback never stops the
                // service.
                try {
                    // "0" marks a disabled provider; onProviderEnabled writes "2".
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
                    // The raw status integer is stored as a string, so gpsStatus values here share
                    // the same string form as the "0" and "2" written above.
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

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationChannel channel = null;

        // Notification channels exist only from API 26, so older devices use the plain
        // Notification.Builder below.
        boolean withChannel = Build.VERSION.SDK_INT >= 26;

        // The "_3" suffix is part of the channel id; a different id registers a new channel on the
        // device.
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

            // This local builder hides the builder field, so the field is only assigned on the
            // pre-26 path.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    this, CHANNEL_ID);
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setLargeIcon(chartImage)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(this,
                    AltaVoActivity.class);

            // FLAG_UPDATE_CURRENT with request code 0 reuses the same PendingIntent, updating its
            // extras instead of creating another.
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

        // startForeground with id 1 keeps the service in the foreground while it runs;
        // onStartCommand calls it again with the same id and notification, which replaces it
        // rather than adding a second one.
        startForeground(1, notification);

        Breadcrumb.leaveBreadcrumb("I=FareEngine created");

        // No hint is pending when the service is first created.
        removeHintAtTime = 0;

    }

    static MySaxHandler handlerInit = null;

    // Refreshes the widget fare every 2 seconds
    Timer repeatingTimer;

    @Override
    public int onStartCommand(Intent i, int j, int myId) {

        // Called again on every start command, reusing the notification built in onCreate.
        startForeground(1, notification);

        // mtc is read from Constants on each start, so it is null until Constants.contextMTC has
        // been set.
        mtc = Constants.contextMTC;

        // Shared preferences and their editors are created lazily and only once, then reused by
        // later starts.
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

        // Credit is on only when the stored value is exactly "Y"; any other value turns it off.
        hasCredit = Constants.retrieveValue(CommonUtilities.HASCREDIT).equals("Y");

        // These preferences and their editor are fetched again on every start command.
        settings4later = getSharedPreferences("forlaterrestore",
                Context.MODE_PRIVATE);
        editor4later = settings4later.edit();
        
        // The timer is created once per service instance, so repeated start commands do not stack
        // extra timers.
        if (repeatingTimer == null) {
            repeatingTimer = new java.util.Timer();
            // Runs immediately and then every 2000 ms at a fixed rate.
            repeatingTimer.scheduleAtFixedRate(new java.util.TimerTask() {
                public void run() {

                    // While the meter is stopped and no dispatch is active, the widget is cleared
                    // instead of showing a fare.
                    if (Constants.sharedPrefs.getBoolean("STOPPED", true) && !Constants.isDispatchActive()) {

                        widgetUpdateFare("", true);

                        if (!AltaVoActivity.appIsRunning) {

                            Breadcrumb.leaveBreadcrumb("I=FareEngineTimer->Removing");

                            // cancel() ends only this TimerTask; repeatingTimer stays non-null, so
                            // later start commands in this instance will not schedule it again.
                            cancel();

                        }

                    } else {

                        widgetUpdateFare();

                    }

                }
            }, 0, 2000);
        }

        // If the system kills the service, it is restarted and the last Intent is delivered again.
        return START_REDELIVER_INTENT;

    }

    static int addPointSeverityCode = 0;
    static String addpointReason = "";

	static int SATMIN = 0;

	static int satellites4addpoint = 0;

	static long timelimit = 0;
	static long timelimitGPS = 0;

 	static long manageSatelliteDisplayLastGPS = 0;
 	static long manageSatelliteDisplayGoodGPS = 0;

    static Date timelimitDATE = null;
    static Calendar timelimitCALENDAR;

    static boolean locStop = false;

    static Location movedrejected = null;

    /**
     * Value is in milliseconds if compared against times such as OBD_not_answering_again; 20000 is
     * 20 seconds.
     */
    static int WEILAANGASETHIEROBD = 20000;
    static long OBD_not_answering_again = 0;
    static boolean OBDWeilaangasethier = false;

    static double britishColumbiaTimeAmount = 0d;
    static double britishColumbiaDistanceAmount = 0d;
    static double britishColumbiaSlowAmount = 0d;
    static boolean britishColumbiaItIsTime = true;
    static double britishColumbiaTimeOBD = 0d;
    static double britishColumbiaDistanceOBD = 0d;
    static double britishColumbiaSlowOBD = 0d;
    static double britishColumbiaTimeAmountOBD = 0d;
    static double britishColumbiaDistanceAmountOBD = 0d;
    static double britishColumbiaSlowAmountOBD = 0d;
    static boolean britishColumbiaItIsTimeOBD = true;

    static float time2waitGPSFromThePast = Float.MAX_VALUE;
    static int numberLocations = 0;

    static int lastnonAP = 0;
    static int lastprevnonAP = 0;

    static double extrasTotal = 0;
    static String extrasForReceipt = "";

    static boolean superSeeding = false;
    static double superSeedingAmount = 0d;

    /**
     * -1 means no total has been calculated yet; real fares are not negative, so the sentinel
     * cannot be mistaken for one.
     */
    static double gtotcalculatedprevious = -1;//Initially no previous value
    static double gtotcalculatedpreviousOBD = -1;//Initially no previous value

    static double locationWiseFare = 0d;
    /**
     * -1 marks that no meter total exists yet, for both the GPS and the OBD meter.
     */
    static double grandTotalMeter = -1d;
    static double grandTotalMeterOBD = -1d;
    /**
     * Copied once from grandTotalMeter when the class is initialised, so it starts at -1 and does
     * not follow later changes to grandTotalMeter.
     */
    static double grandTotalMeterFinal = grandTotalMeter;

	static double grandTotalTip = 0;
	static double grandTotalAmended = 0;
	
	/**
	 * Starts true and is overwritten from stored settings on each start command.
	 */
	static boolean hasCredit = true;
	
}
