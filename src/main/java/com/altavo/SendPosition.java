/*
 * Runs as a foreground service that, while a user is logged in and positions are required, follows
 * the device location and, when an OBD adapter is up, its speed. While the vehicle is in the
 * stopped (idle) state it adds up distance, and it reports positions and idle trips to URLs taken
 * from the preferences. onStartCommand registers the location listener and starts the
 * "sndpos_loop" thread, which once a second compares the STOPPED preference with the cached
 * stopped flag, opens or closes idle tracking on each change, and calls sendnextpostion. Fixes
 * pass from the listener through onLocationChanged_Continue and the addpoint1 filter into locsave,
 * which sendnextpostion consumes. Closing an idle trip runs on helper threads while the loop
 * blocks on the waitForCloseIdleTrip semaphore until the close path releases it; state is shared
 * through fields, the LOGINDETAILS and default preferences, and static Constants fields.
 */
package com.altavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.github.pires.obd.commands.PersistentCommand;
import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.control.VinCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.HeadersOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.UnableToConnectException;
import com.github.pires.obd.exceptions.UnknownErrorException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to preference changes so a user button press can start idle tracking at once; the
 * UpdateFrequentTask callback onTaskRun is implemented with an empty body.
 */
public class SendPosition extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
    UpdateFrequentTask.OnTaskRunCalled {
    /**
     * Idle type given to the session when an idle trip opens by reaching the distance threshold,
     * and not by a user request that already chose a type.
     */
    static final String UNKNOWN = "UNK";
    /**
     * Parses the dBooking_dateOrig value of each booking in checkBookings, for example "2024-01-31
     * 18:05:00" in the shown pattern, to get epoch milliseconds.
     */
    static  SimpleDateFormat dateOrgigFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formats epoch milliseconds for the started and ended values of the idle-trip URLs and the
     * history map.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Cached copy of the stopped state the loop last acted on; while true, sendnextpostion adds
     * idle distance. A difference from the STOPPED preference is what makes the loop open or close
     * an idle trip.
     */
    static boolean stopped = true;
    /**
     * Thread most recently started by updateOnlineAvailability; it is interrupted before a new
     * status request is started.
     */
    Thread currentExeTask;
    SharedPreferences.Editor editor;
    /**
     * Cached thread pool that runs the OBD polling task with a 20-second limit per call.
     */
    ExecutorService executor;
    public LocationManager locationmanager;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    PowerManager powerManager;
    SimpleDateFormat sdfNum;
    SharedPreferences sharedPrefs;
    /**
     * Holds the one OBD polling callable; its result is written to the currentOBD field, and the
     * futures returned by invokeAll are not read.
     */
    List<Callable<OBD>> tasks;
    Timer timer;
    /**
     * Factors multiplied into every GPS and OBD distance step; reloaded from Constants each time
     * idle tracking opens.
     */
    double calibrationGPS = 1.0;
    double calibrationOBD = 1.0;
    /**
     * Worker thread of checkBookings; a new one starts only after the previous one has finished.
     */
    Thread thrd = null;
    /**
     * Epoch milliseconds before which checkBookings returns at once; moved 15 seconds ahead on
     * each call that gets past the check.
     */
    long checkBookingsNext = 0;
    /**
     * Dialog asking the driver to confirm staying online; while it is showing, doWeStop returns
     * false.
     */
    AlertDialog alertConfirmOnline=null;
    /**
     * Status sent in the previous availability update; the Status parameter goes out again only
     * when it changes, or every time it is "Not Available".
     */
    String statusold="";
    /**
     * Built in onCreate and reused by onStartCommand so that each start command keeps the service
     * in the foreground.
     */
    Notification notification = null;
    Notification.Builder builder = null;
    /**
     * Number of fixes, counted by numberLocations, after which non-GPS fixes pass the forced-GPS
     * check in addpoint1.
     */
    final int numLocTocheckSkip = 10;
    /**
     * Latch set to 1 once a pause has closed the open idle trip, so the same pause does not close
     * it again; reset to 0 when no pause is active.
     */
    int numberOfClosingIdle4Pause = 0;
    String UDID="";
    /**
     * Last idle elapsed time written to TIMEFORIDLE; a new value is written only when it grows by
     * more than one second.
     */
    long howlongold = 0;
    final int numLocTocheck = 15;
    final String FEEDC4IDLE="FEEDC4IDLE", CODEEQUALS1="CODEEQUALS1", FIRSTTIME = "FIRSTTIMESENDPOSITION";
    final boolean FUSEDLOCATION = false;
    Breadcrumb breadcrumb=null;
    RPMCommand_TGPS rpmCommand = null;
    /**
     * Seconds between position sends; sendnextpostion returning true sets sendAgain to now plus
     * GPSdelay * 1000.
     */
    int GPSdelay = 10;
    /**
     * Extras of the start intent; ID, DATABASE, UDID and loginusername are read from it when the
     * position and idle-trip URLs are built.
     */
    Bundle b = null;
    /**
     * Latest accepted fix not yet used. It is set on the main looper by onLocationChanged_Continue
     * and cleared on the loop thread by sendnextpostion, so newer fixes overwrite older ones in
     * between.
     */
    Location locsave = null;
    /**
     * GPS send delays in seconds for the moving and stopped states, read from GPSDELAYSTARTED and
     * GPSDELAYSTOPPED.
     */
    int mydriversrunning = 0, mydriversstopped = 0;
    String driverpositionURL = "";
    String loginusername = "";
    boolean isWashington=false;
    /**
     * Event-hub URL, authorization value and timestamp formatter, filled lazily by
     * sendLocationDFHV and then reused.
     */
    String endpointURL_4_Location = null;
    String endpointAUTHOR_4_Location = null;
    SimpleDateFormat endpointDFHVDateFormatter = null;
    /**
     * Tolerance in meters parsed from the gpstolerance preference (default 30) when the service
     * starts.
     */
    int accCheck=9999;
    /**
     * Counts fixes since the last accepted one; addpoint1 uses it to let fixes through after
     * repeated rejections and resets it on acceptance.
     */
    int numberLocations = 0;
    /**
     * Previous fix used as the start point of each GPS distance step while stopped; cleared when
     * idle tracking opens so the first step does not bridge the moving period.
     */
    Location prevLocation = null;
    /**
     * currentOBD is written by the OBD callable on each poll; prevOBD keeps the previous sample so
     * the time between the two samples can turn speed into distance.
     */
    OBD prevOBD = null, currentOBD = null;
    /**
     * Refreshed on every loop pass; when true, OBD distance decides the idle threshold and GPS
     * steps no longer update the stored idle distance.
     */
    boolean OBD_is_Master_Local=false;
    /**
     * Last fix accepted by addpoint1; while null, the first-fix checks on provider, satellites and
     * accuracy apply.
     */
    Location prevLocationOK = null;
    /**
     * Set when idle tracking starts; while true, sendnextpostion checks the distance threshold
     * that marks the idle trip as open, and clears it once the trip opens.
     */
    boolean openIdleTripPotentially = false;
    /**
     * One-shot flag so the idle-trip start URL is built only once after the trip has been marked
     * open.
     */
    boolean openIdleTripPotentiallyCode1 = true;
    /**
     * Idle distances in meters (scaled when the unit is miles): distForIdle from GPS steps,
     * distForIdleOBD from OBD speed, distForIdleGPS a copy of distForIdle made when GPS is master.
     */
    double distForIdle=0, distForIdleGPS=0, distForIdleOBD=0;
    DecimalFormat latlngFormat = null;
    String geoReceiptFrom = "";
    String geoReceiptEnd = "";
    String feedC4 = "";
    boolean firstTime = true;
    /**
     * Mirror of the OPENIDLE preference: true once the distance threshold or a user request has
     * turned idle tracking into an open idle trip.
     */
    boolean tripIdleIsopen=false;
    /**
     * Created with zero permits before each close; the loop blocks on acquire until
     * closeIdleTrip's early returns or the end of closeIdleTripContinuePHP release it.
     */
    Semaphore waitForCloseIdleTrip = null;
    /**
     * Position of the last fix seen during the first-fix checks; a GPS fix at exactly the same
     * position is not counted again in numberLocations.
     */
    Location movedrejected = null;
    final boolean SATZERO = true;
    /**
     * Minimum satellite count a GPS fix needs; debug builds write this value into every fix's
     * extras.
     */
    int SATMIN=4;
    /**
     * Satellite count of the last fix checked by addpoint1; it is SATMIN unless a GPS fix carries
     * its own count.
     */
    int satellites4addpoint=0;
    /**
     * Best horizontal accuracy seen while nearly stationary; 999 means none yet. addpoint1 uses it
     * to decide whether a slow fix may move the position.
     */
    int bestHorizontalAccuracy = 999;
    SharedPreferences loginDetails = null;
    SharedPreferences.Editor loginDetailseditor = null;
    /**
     * Epoch milliseconds when the idle period began; 0 means not set, so the elapsed idle time is
     * taken as zero.
     */
    long started = 0;
    DecimalFormat dfGPS = null;
    /**
     * Code of the last addpoint1 rejection ("0" to "9"), written to the breadcrumb log line of
     * each fix.
     */
    String addpointReason = "";
    String sessionNumber = "";
    /**
     * Readings of the OBD distance counter at the opening and closing of an idle trip;
     * closeIdleTripContinue uses them only when startkm is non-zero.
     */
    int startkm = 0;
    int endkm = 0;
    /**
     * Epoch milliseconds before which no position is sent; set to 0 at start so the first loop
     * pass may send at once.
     */
    long sendAgain = 0;
    /**
     * Set once the loop thread is started, so later start commands return early; cleared in
     * onDestroy.
     */
    boolean isRunning = false;
    /**
     * Thread carrying the current position request; while it is alive, no new request is started.
     */
    Thread sendPosHome = null;

    /**
     * Receives fixes from every registered provider on the main looper.
     */
    final private LocationListener locationListener = new LocationListener() {
        // In debuggable builds, the extras are replaced by a bundle holding satellites = SATMIN,
        // so the satellite checks in addpoint1 treat every fix as having enough satellites.
        @Override
        public void onLocationChanged(Location location) {
            if (Constants.isDebuggable) {
                Bundle extras = new Bundle();
                extras.putInt("satellites",SATMIN);

                location.setExtras(extras);
            }
            onLocationChanged_Continue(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Removing the app's task stops only the repeating driver-status task; location tracking and
     * the loop thread keep running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        leaveBreadcrumb("I=SNDPOS OnTaskRemoved");

        stopFreqTask();
    }

    /**
     * Makes the service a foreground service with notification id 1 before anything else, opens
     * the LOGINDETAILS preferences and gets the PowerManager that doWeStop asks whether the screen
     * is interactive.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O on, a notification needs a channel, so the channel "<app name>_1" is
        // created with IMPORTANCE_NONE; older versions use Notification.Builder without a channel.
        boolean makeOreoHappy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        Bitmap appIcon = MyBackGroundService.AppIconHelper.getAppIcon(getPackageManager(),getPackageName());

        if(makeOreoHappy) {
            String chanelId = getString(R.string.app_name)+"_1";
            String chanelName = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(chanelId, chanelName,
                    NotificationManager.IMPORTANCE_NONE);
            channel.setDescription(getString(R.string.app_name));

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, chanelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setLargeIcon(appIcon)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(this,
                    com.altavo.AltaVoActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(intent);
            startForeground(1,this.notification=notification.build());
        } else {
            builder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(appIcon)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);

            Intent notificationIntent = new Intent(this,
                    com.altavo.AltaVoActivity.class);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
            startForeground(1,this.notification=builder.build());
        }

        // A change listener is also registered on LOGINDETAILS, but onSharedPreferenceChanged
        // reacts only to the default preferences.
        loginDetails = getSharedPreferences("LOGINDETAILS", 0);
        loginDetails.registerOnSharedPreferenceChangeListener(this);
        leaveBreadcrumb("A=SNDPOS created");

        // Taken from Constants.context and not from this service, so that context must already be
        // set when the service is created.
        powerManager =
                (PowerManager)Constants.context.getSystemService(Context.POWER_SERVICE);

    }

    /**
     * Reads the start extras and settings, registers location updates, builds the OBD polling task
     * and starts the loop thread; START_REDELIVER_INTENT asks the system to restart the service
     * with the same intent if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Repeats the foreground promotion with the notification built in onCreate.
        startForeground(1, notification);

        leaveBreadcrumb("A=SNDPOS started");
        b = intent.getExtras();

        if (sharedPrefs == null)
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(Breadcrumb.co);

        // A "fresh" extra of "Y" forces a first-time pass; the loop thread also sets firstTime to
        // true when it starts, so its first pass always applies the current stopped state.
        firstTime = sharedPrefs.getBoolean(FIRSTTIME,firstTime);
        String fresh = b.getString("fresh","N");
        if (fresh.equals("Y"))
            firstTime = true;


        // A second start command while the loop runs only updates b and firstTime and returns, so
        // no second loop thread or listener set is created.
        if (isRunning) {
            leaveBreadcrumb("A=SNDPOS isRunning");
            return Service.START_REDELIVER_INTENT;
        }

        if (Constants.context == null)
            leaveBreadcrumb("A=SNDPOS Context null");

        isRunning = true;

        leaveBreadcrumb("A=SNDPOS started ok");
        latlngFormat = new DecimalFormat();
        latlngFormat.setMaximumFractionDigits(6);
        sdfNum = new SimpleDateFormat("yyyyMMddHHmmss");

        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        editor = sharedPrefs.edit();
        // UDIDLOGIN is used later as the name of files uploaded by doUploadFile.
        UDID = sharedPrefs.getString("UDIDLOGIN","");
        loginDetailseditor = loginDetails.edit();
        if (intent == null) {
            leaveBreadcrumb("I=SNDPOS Intent is null !?!?!?!?!?");
            return Service.START_REDELIVER_INTENT;
        }

        // Restores the open-idle state from OPENIDLE, so an idle trip left open before a restart
        // is still closed when the vehicle moves.
        tripIdleIsopen = loginDetails.getBoolean("OPENIDLE",false);
        feedC4=sharedPrefs.getString(FEEDC4IDLE,FEEDC4IDLE);
        // These defaults of 10 seconds apply until the loop's first pass, which reads the same
        // keys with a default of 60.
        mydriversrunning = sharedPrefs.getInt("GPSDELAYSTARTED", 10);
        mydriversstopped = sharedPrefs.getInt("GPSDELAYSTOPPED", 10);
        driverpositionURL = b.getString("driverpositionURL","");
        loginusername = b.getString("loginusername","");
        isWashington = b.getBoolean("isWashington",false);
        try {
            stopped = sharedPrefs.getBoolean("STOPPED", true);
            GPSdelay = stopped ? mydriversstopped : mydriversrunning;
        }catch (Exception ex) {}
        // Zero puts the next send time in the past, so the first call to sendnextpostion may send
        // at once.
        sendAgain=0;

        // Integer.parseInt throws NumberFormatException if gpstolerance holds anything but an
        // integer.
        accCheck = Integer.parseInt(sharedPrefs.getString("gpstolerance", "30"));

        startlocservice();

        // Polling runs on this pool so that invokeAll can cancel a poll that takes longer than 20
        // seconds.
        executor = Executors.newCachedThreadPool();
        tasks = new ArrayList<Callable<OBD>>();

        // Polls speed from the OBD adapter and stores a timestamped sample in currentOBD. Speed is
        // forced to 0 when either RPM reading is 0; if the first RPM read hits NoDataException its
        // value stays "0", so any non-zero speed read afterwards becomes 0. Connection, IO,
        // unknown, non-numeric and no-data errors store a 0-speed sample, while a
        // NullPointerException, a cancellation or any other exception leave currentOBD null, which
        // makes sendnextpostion ask for an adapter reset.
        tasks.add(new Callable<OBD>() {
                      @Override
                      public OBD call() throws Exception {

                          long timest = new Date().getTime();

                          try {
                              currentOBD = null;
                              String rpmresponsepart = "0";
                              leaveBreadcrumb("A=SNDPOS_OBD_TryingRPCommand");
                              try{
                                  rpmCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
                                  rpmresponsepart=rpmCommand.getCalculatedResult();
                                  leaveBreadcrumb("A=SNDPOS_OBD_RPCommand->"+rpmresponsepart);
                              } catch (NoDataException ex){
                                  leaveBreadcrumb("A=SNDPOS_RPMCommand_NoData");
                                  try {
                                      // After a no-data reply, the adapter is reset and
                                      // PersistentCommand.reset() is called before speed is read
                                      // again; a failure here is only logged.
                                      new ObdResetCommand().run(Constants.OBDsocket.getInputStream(),
                                              Constants.OBDsocket.getOutputStream());
                                      PersistentCommand.reset();
                                  } catch (Exception ex2) {
                                      leaveBreadcrumb("A=SNDPOS_OBDReset->"+ex2.getMessage());
                                  }
                              }
                              leaveBreadcrumb("A=SNDPOS_OBD_TryingSpeedCommand");
                              Constants.OBDspeedCommand.run(Constants.OBDsocket.getInputStream(),
                                      Constants.OBDsocket.getOutputStream());
                              // Double.parseDouble throws NumberFormatException for a non-numeric
                              // result, which falls into the general catch and leaves currentOBD
                              // null.
                              double speed=Double.parseDouble(Constants.OBDspeedCommand.getCalculatedResult());
                              leaveBreadcrumb("A=SNDPOS_OBD_speed_Got->"+speed);
                              if (speed!=0) {
                                  leaveBreadcrumb("A=SNDPOS_OBD_tryingRPM");
                                  rpmCommand.run(Constants.OBDsocket.getInputStream(),
                                          Constants.OBDsocket.getOutputStream());
                                  String rpmresponse=rpmCommand.getCalculatedResult();
                                  leaveBreadcrumb("A=SNDPOS_OBD_gotRPM->"+rpmresponse);
                                  if (Integer.parseInt(rpmresponse)==0 || Integer.parseInt(rpmresponsepart)==0)
                                      speed=0;
                              }

                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = speed;
                              leaveBreadcrumb("A=SNDPOS_OBD->"+currentOBD.speed+" "+currentOBD.when);

                          } catch (java.lang.NullPointerException ex){
                              leaveBreadcrumb("A=SNDPOS_OBD_LostNullPoin->");
                          } catch (UnableToConnectException ex) {
                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = 0;
                              leaveBreadcrumb("A=SNDPOS_OBD_UNABLE2CONNECT->");
                          } catch (IOException ex) {
                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = 0;
                              leaveBreadcrumb("A=SNDPOS_OBD_LostIOExce->");
                          } catch (UnknownErrorException ex) {
                              leaveBreadcrumb("A=SNDPOS_OBD_UNK->");
                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = 0;
                          } catch (NonNumericResponseException ex){
                              leaveBreadcrumb("A=SNDPOS_OBD_NONMUM->");
                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = 0;
                          } catch (NoDataException ex){
                              leaveBreadcrumb("A=SNDPOS_OBD_NODATA->");
                              currentOBD = new OBD();
                              currentOBD.when = timest;
                              currentOBD.speed = 0;
                          } catch (CancellationException ex){
                              leaveBreadcrumb("A=SNDPOS_OBD_Cancellation->");
                          }
                          catch (Exception e) {
                              leaveBreadcrumb("A=SNDPOS_OBD_EXC->" + e.getLocalizedMessage());
                          }
                          return currentOBD;
                      }
                  }
        );


        Thread thrd1 = null;
        // The "sndpos_" name prefix is what onDestroy looks for when it interrupts this thread.
        thrd1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("sndpos_loop");
                // Connects the adapter once before the loop, and only when the OBD setting is on
                // and no adapter is already up.
                OBD_connect();

                firstTime = true;

                boolean interrupt = false;
                while (true) {
                    // Thread.interrupted() clears the interrupt flag, so the local interrupt
                    // variable keeps the request until the break below.
                    if  (Thread.interrupted()) {
                        leaveBreadcrumb("A=SNDPOS_interrupted");
                        interrupt = true;
                    }

                    OBD_is_Master_Local = Constants.isOBDupAndRunning();

                    // The loop ends on logout, when positions are no longer required, on
                    // interruption or when Login is closing; the code after the loop then closes
                    // any open idle trip and stops the service.
                    if  (!Constants.isUserLoggedIn() || !Constants.iPositionrequired() || interrupt || Login.isClosing4SendPosition)
                        break;

                    // In dispatch mode with no recent activity and the app in the background or
                    // the screen off, the driver is set offline.
                    if (doWeStop())
                        updateOnlineAvailability("Not Available");

                    askPauseTypeAfterIdle();

                    // While PROCESSINGSTOPPED is true, a stopped vehicle is treated as still
                    // moving, so idle tracking opens only after trip processing has finished.
                    boolean sharedStopped = sharedPrefs.getBoolean("STOPPED", true);

                    if (sharedStopped) //when stopped, check trip processing status finished
                        sharedStopped = !sharedPrefs.getBoolean("PROCESSINGSTOPPED",false);

                    // While stopped, a manual close request, or the first pass of a pause with an
                    // idle trip open, closes the trip and waits for the report. Setting stopped to
                    // false afterwards makes the next check see a change, so openIdleTrip starts a
                    // fresh idle period.
                    if (stopped && sharedStopped == stopped) {
                        boolean closeidlemanualrequest = loginDetails.getBoolean("CLOSEIDLEMANUALREQUEST",false);
                        // Resets the per-pause latch once no pause is active, so the next pause
                        // can close an open idle trip again.
                        if (!Constants.isUserinPause()) numberOfClosingIdle4Pause = 0;
                        if (closeidlemanualrequest ||
                                (Constants.isUserinPause() && numberOfClosingIdle4Pause==0 &&
                                        loginDetails.getBoolean("OPENIDLE",false))) {
                            numberOfClosingIdle4Pause = 1;
                            leaveBreadcrumb("A=SNDPOS_closeidleUserrequest1");
                            waitForCloseIdleTrip = new Semaphore(0);
                            leaveBreadcrumb("A=SNDPOS_closeidleUserrequest2");
                            // Uses the stored time of the last idle movement as the end time, so
                            // the reported trip ends when the car last moved and not when the
                            // request was made.
                            closeIdleTrip(Constants.lastknownlocGood,Login.lastidletripdistancetime);
                            try {
                                waitForCloseIdleTrip.acquire();
                                leaveBreadcrumb("A=SNDPOS_closeidleUserrequest3");
                            } catch (InterruptedException e) {
                            }
                            stopped = false;
                        }
                    }


                    // Runs on each change of the stopped state and on the first pass: it persists
                    // FIRSTTIME as false, opens or closes idle tracking, and recomputes GPSdelay.
                    if (stopped != sharedStopped || firstTime) {
                        firstTime = false;
                        editor.putBoolean(FIRSTTIME,firstTime);
                        editor.commit();

                        stopped = sharedStopped;

                        // Becoming stopped starts idle tracking and clears the previous GPS and
                        // OBD samples, so the first idle distance step starts fresh.
                        if (stopped) {
                            leaveBreadcrumb("A=SNDPOS_openidle");
                            openIdleTrip();
                            prevLocation=null;
                            prevLocationOK=null;
                            prevOBD = null;
                        } else {
                            // Becoming moving closes the idle trip and blocks until its report has
                            // been prepared or skipped.
                            leaveBreadcrumb("A=SNDPOS_closeidle1");
                            waitForCloseIdleTrip = new Semaphore(0);
                            leaveBreadcrumb("A=SNDPOS_closeidle2");
                            closeIdleTrip(Constants.lastknownlocGood);
                            try {
                                waitForCloseIdleTrip.acquire();
                                leaveBreadcrumb("A=SNDPOS_closeidle3");
                            } catch (InterruptedException e) {}
                        }

                        // In dispatch mode the delay comes from DRIVER_LOC_UPDATE_TIME_INTERVAL in
                        // minutes, for example 1.0 gives 60 seconds and 0.5 gives 30; otherwise
                        // the stopped or moving preference applies, with a default of 60 seconds.
                        if (Constants.isDispatchActive() && Constants.isUserLoggedInV3C()){
                            String val=Constants.retrieveValue("DRIVER_LOC_UPDATE_TIME_INTERVAL");
                            double defaultLocationPollingTime = Constants.parseDoubleValue(1.0,val);
                            GPSdelay = (int)(defaultLocationPollingTime * 60);
                        } else {
                            mydriversrunning = sharedPrefs.getInt("GPSDELAYSTARTED", 60);
                            mydriversstopped = sharedPrefs.getInt("GPSDELAYSTOPPED", 60);
                            GPSdelay = (stopped ? mydriversstopped : mydriversrunning);
                        }
                        leaveBreadcrumb("A=SNDPOS_GPSDelay->"+GPSdelay);
                    }



                    // checkBookings limits itself to one request every 15 seconds, so calling it
                    // on each one-second pass is cheap.
                    if (Constants.isDispatchActive())
                        checkBookings();

                    // A true result means a position was due and handled, so the next send is
                    // scheduled GPSdelay seconds from now.
                    if (sendnextpostion())
                        sendAgain = new Date().getTime() + (GPSdelay * 1000);

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {interrupt = true;}
                }

                // After the loop: marks the driver offline, closes any open idle trip, waits for
                // the close to finish, then stops the service.
                updateOnlineAvailability("Not Available");
                waitForCloseIdleTrip = new Semaphore(0);
                leaveBreadcrumb("A=SNDPOS_closeidlefinal_ok");
                closeIdleTrip(Constants.lastknownlocGood);
                try {
                    waitForCloseIdleTrip.acquire();
                } catch (InterruptedException ex) {}
                stopthisservice();
            }
        });
        thrd1.start();
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Once the taxi has stood for the pauses' minimum time (minutes, 0 = never) in an open idle
     * trip, the main screen opens Login to ask the pause type at once; the pause starts with the
     * last move (LASTIDLETRIPDISTANCETIME). Asked once per idle trip.
     */
    private void askPauseTypeAfterIdle() {
        // Example: with a pause minimum of 5 minutes and LASTIDLETRIPDISTANCETIME at t, the method
        // returns early until the clock passes t + 300000 ms. An empty value, no open idle trip,
        // an active pause or a missing main screen also return early.
        String since = Constants.retrieveValue("LASTIDLETRIPDISTANCETIME");
        int minutes = Constants.getPauseMinTime();
        final AltaVoActivity mtc = Constants.contextMTC;
        if (!tripIdleIsopen || minutes == 0 || mtc == null || Constants.isUserinPause() || since.equals("")
                || Constants.retrieveValue("LASTIDLETRIPDISTANCETIMEALREADYASKED").equals("Y")
                || Long.parseLong(since) + minutes * 60 * 1000L > new Date().getTime())
            return;
        // The flag is set before the screen opens so the question is asked once; closing an idle
        // trip and opening one past the threshold set it back to "N".
        Constants.storedata("LASTIDLETRIPDISTANCETIMEALREADYASKED", "Y");
        final Intent login = new Intent(mtc, Login.class).putExtra("OTHERACTIVITY", true)
                .putExtra("LASTIDLETRIPDISTANCETIME", since);
        // startActivity runs on the main screen's UI thread because this method is called from the
        // loop thread.
        mtc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mtc.startActivity(login);
            }
        });
    }

    /**
     * Closes the idle trip with the current time as its end.
     */
    private void closeIdleTrip(final Location locend) {
        closeIdleTrip(locend,""+(new Date()).getTime());
    }

    /**
     * Ends the idle trip: its end time is dt minus 1 ms (dt "5000" gives 4999); if dt cannot be
     * parsed, the current time is used. A session idle type of "DEL" or no open trip returns
     * without a report; otherwise the trip is marked closed and the report goes to
     * closeIdleTripContinue. Each early return releases the waiting loop.
     */
    private void closeIdleTrip(final Location locend, final String dt) {
        String distimeapro=dt;
        if (distimeapro==null)
            distimeapro=""+(new Date()).getTime();

        long ended=new Date().getTime();
        try {
            ended=Long.parseLong(distimeapro)-1;
        } catch (Exception  ex) {}

        // Clears the potential-open flag and the manual request first, so the distance check in
        // sendnextpostion cannot reopen the trip while it is being closed.
        openIdleTripPotentially = false;
        loginDetailseditor.putBoolean("CLOSEIDLEMANUALREQUEST",false);
        loginDetailseditor.commit();


        // An idle trip typed "DEL" is dropped: it is marked closed and the loop released, but no
        // report is built.
        if (com.altavo.Constants.session0!=null &&
                com.altavo.Constants.session0.idletype.equals("DEL")){
            if (waitForCloseIdleTrip!=null)
                waitForCloseIdleTrip.release();
            tripIdleIsopen = false;
            loginDetailseditor.putBoolean("OPENIDLE",false);
            loginDetailseditor.commit();
            Constants.storedata("LASTIDLETRIPDISTANCETIMEALREADYASKED", "N");
            return;
        }

        // With no idle trip open there is nothing to report; only the waiting loop is released.
        if (!tripIdleIsopen) {
            if (waitForCloseIdleTrip!=null)
                waitForCloseIdleTrip.release();
            return;
        }

        // Marks the trip closed and persists it before the report is built, so a repeated call
        // returns early.
        tripIdleIsopen = false;
        loginDetailseditor.putBoolean("OPENIDLE",tripIdleIsopen);
        loginDetailseditor.commit();
        Constants.storedata("LASTIDLETRIPDISTANCETIMEALREADYASKED", "N");


        String urlopenidletrip = sharedPrefs.getString("URLSTARTOFTRIP",null);
        if (urlopenidletrip!=null && urlopenidletrip.length()!=0) {
            String feedBSend = sharedPrefs.getString(CODEEQUALS1, null);
            if (feedBSend != null) {
                feedBSend.length();
            }
        }

        final String urlcloseidletrip;

        // Without an end-of-trip URL nothing is reported; the loop is released and the trip stays
        // marked closed.
        urlcloseidletrip = sharedPrefs.getString("URLENDOFTRIP",null);
        if (urlcloseidletrip==null || urlcloseidletrip.length()==0) {
           if (waitForCloseIdleTrip!=null)
                   waitForCloseIdleTrip.release();
            return;
        }


        // Falls back to a copy of the last good fix; if copying fails, for example when there is
        // no such fix, a blank Location with provider "nullcrash" is used.
        Location locF=locend;
        if (locF==null) {
            try {
                locF = new Location(Constants.lastknownlocGood);
            } catch (Exception ex){
                locF = new Location("nullcrash");
            }
        }

        closeIdleTripContinue(urlcloseidletrip,ended, locF);
    }


    /**
     * Adjusts the idle distance with the OBD distance counter when a start reading exists, then
     * geocodes the end point on a new thread and passes the result to closeIdleTripContinuePHP.
     */
    private void closeIdleTripContinue(final String urlcloseidletrip, final long ended, final Location endingpoint) {
        endkm = 0;
        try {
            // The OBD counter is in kilometers; (endkm - startkm) * 1000 replaces distForIdle in
            // meters and is saved as DISTFORIDLE, and ODOMETERIDLE1 is shifted by the difference.
            // Any failure only logs and sets endkm to 0.
            if (startkm != 0 && com.altavo.Constants.OBDdistanceSinceCCCommand!=null) {
                com.altavo.Constants.OBDdistanceSinceCCCommand.run(com.altavo.Constants.OBDsocket.getInputStream(),
                    com.altavo.Constants.OBDsocket.getOutputStream());
                String distis = com.altavo.Constants.OBDdistanceSinceCCCommand.getCalculatedResult();
                leaveBreadcrumb("A=SNDPOS_ODO_meteratclose->" + distis);
                endkm = Integer.parseInt(distis);

                double distfinal = (double) (endkm - startkm)*1000;
                double palateka = distForIdle - distfinal;

                float odotmp  = (float) (loginDetails.getFloat("ODOMETERIDLE1",0) + palateka);
                leaveBreadcrumb("A=SNDPOS_ODO_Idle_Adjusted->" + odotmp+ " "+ palateka);
                loginDetailseditor.putFloat("ODOMETERIDLE1", odotmp);
                distForIdle = distfinal;
                loginDetailseditor.putFloat("DISTFORIDLE",(float) distfinal);
                loginDetailseditor.commit();
                leaveBreadcrumb("A=SNDPOS_DISTFORIDLE1->"+distForIdle);
            }
        } catch (Exception ex) {
            leaveBreadcrumb("A=SNDPOS_ODO_meteratcloseCRASH->" + ex.getLocalizedMessage());
            endkm=0;
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Address stays null when geocoding fails; closeIdleTripContinuePHP then writes
                // "?" for the street, city, state and zip of the end.
                Address address = null;
                List<Address> addresses = null;
                try {
                    // The end label starts as "(lat , lon)" with at most six decimals and is
                    // replaced by the formatted first address only when the geocoder returns a
                    // list; an empty list throws in get(0), is caught, and keeps the coordinates.
                    geoReceiptEnd = "(" + latlngFormat.format(endingpoint.getLatitude()) + " , " +
                        latlngFormat.format(endingpoint.getLongitude()) + ")";
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    try {
                        addresses = geocoder.getFromLocation(endingpoint.getLatitude(), endingpoint.getLongitude(), 1);
                    } catch (IOException ignored) {
                    }

                    if (addresses != null) {
                        address = addresses.get(0);
                        StringBuilder sb = Constants.getFormattedAddress(address);

                        geoReceiptEnd = sb.toString();
                    }
                } catch (Exception e) {
                    Log.e("MTC", "test");
                }

                // Runs on this geocoding thread, so the report, session update and history file
                // are built off the loop thread, which is still blocked on the semaphore.
                closeIdleTripContinuePHP(urlcloseidletrip, ended ,address , geoReceiptEnd, endingpoint);

            }
        })).start();
    }

    /**
     * Starts idle tracking only when idle-trip management is active, a user is logged in and no
     * idle trip is already open.
     */
    private void openIdleTrip() {
        if (!Constants.isIdleTripManagementActivated())
            return;

        if (!Constants.isUserLoggedIn())
            return;

        if (loginDetails.getBoolean("OPENIDLE",false))
            return;

        // Clears the session's idle type so that an automatic opening later sets it to UNK; the
        // session file is rewritten.
        if (com.altavo.Constants.session0 != null) {
            sessionNumber = com.altavo.Constants.session0.sessionnumber;
            com.altavo.Constants.session0.idletype = "";
            breadcrumb.updateSessionsFile(com.altavo.Constants.session0);
        }

        openIdleTrip_Continue();

    }

    /**
     * Begins an idle period: reloads the calibration factors, arms the distance-threshold check,
     * records the first-movement location, stores the start time, zeroes every idle distance and
     * the idle speed figures, and reads the OBD distance counter.
     */
    private void openIdleTrip_Continue(){
        leaveBreadcrumb("I=OpenIdleTrip_Continue called");
        calibrationOBD = com.altavo.Constants.getCalibrationFactor(true);
        calibrationGPS = com.altavo.Constants.getCalibrationFactor(false);
        leaveBreadcrumb("I=OpenIdleTrip_Calibration->"+calibrationGPS+" / "+
            calibrationOBD);


        // Both flags are armed together: the first lets the threshold check open the trip, the
        // second lets the start URL be built once afterwards.
        openIdleTripPotentially = true;
        openIdleTripPotentiallyCode1 = true;

        // The start of the idle trip is the last good fix, or locsave when there is none; if both
        // are null it is left for sendnextpostion to fill from the next fix.
        if (Constants.lastknownlocGood != null)
            Constants.firstMovementLocation = new Location(Constants.lastknownlocGood);
        else {
            if (locsave != null) {
                Constants.firstMovementLocation = new Location(locsave);
            }
        }

        // The same start time goes to startedIdleTripTime and STARTEDIDLE, and the stored distance
        // and time are zeroed, so the previous idle period's values are not reported again.
        started = new Date().getTime();
        loginDetailseditor.putLong("startedIdleTripTime",started);
        loginDetailseditor.putLong("STARTEDIDLE",started);
        loginDetailseditor.putFloat("DISTFORIDLE",0);
        loginDetailseditor.putLong("TIMEFORIDLE",0);
        loginDetailseditor.commit();

        distForIdle = 0;
        distForIdleOBD = 0;
        distForIdleGPS = 0;
        com.altavo.Constants.speedFromIdle = 0;
        com.altavo.Constants.averageFromIdle = 0;


        // Reads the OBD distance counter in kilometers as the start reading; any failure sets
        // startkm to 0.
        try {
            if (com.altavo.Constants.OBDdistanceSinceCCCommand!=null) {
                com.altavo.Constants.OBDdistanceSinceCCCommand.run(com.altavo.Constants.OBDsocket.getInputStream(),
                    com.altavo.Constants.OBDsocket.getOutputStream());
                String distis = com.altavo.Constants.OBDdistanceSinceCCCommand.getCalculatedResult();
                leaveBreadcrumb("A=SNDPOS_ODO_meteratopen->" + distis);
                startkm = Integer.parseInt(distis);
            }
        } catch (Exception ex) {
            leaveBreadcrumb("A=SNDPOS_ODO_meteratopenCRASH->" + ex.getLocalizedMessage());
            startkm=0;
        }

        startkm = 0;

    }

    /**
     * Registers the listener for the GPS, network and passive providers that exist, with no
     * minimum time or distance, on the main looper.
     */
    private void startlocservice() {
        try {
            if (locationmanager == null) {
                locationmanager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }

            leaveBreadcrumb("A=SNDPOS startlocservice");

            // Removing the listener first keeps a repeated call from registering it twice.
            locationmanager.removeUpdates(locationListener);

            try {
                // Each provider is requested in its own try, so a failure for one does not stop
                // the others; a SecurityException from missing permission is swallowed by the
                // outer catch.
                if (locationmanager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                    locationmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener,Looper.getMainLooper());
            } catch (Exception ex1) {}

            try {
                if (locationmanager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                    locationmanager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener,Looper.getMainLooper());
            } catch (Exception ex1) {}

            try {
                if (locationmanager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER))
                    locationmanager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener,Looper.getMainLooper());
            } catch (Exception ex1) {}

        } catch (SecurityException se) { }
    }


    /**
     * Called once a second by the loop. While stopped, it polls OBD and adds OBD and GPS distance
     * steps to the idle totals and checks the idle-trip threshold. It then builds and sends the
     * position URL for locsave. A true result makes the loop delay the next send by GPSdelay; in
     * dispatch mode it returns whether a send was due, and no request is sent here.
     */
    public boolean sendnextpostion() {
        boolean timeToSend = false;
        // Once the send time has passed, the dispatch status update runs with an empty
        // statusFinal, which does not set the driver offline.
        if (new Date().getTime()>=sendAgain) {
            updateOnlineAvailability("");
            timeToSend = true;
        }

        String feedBSend="";
        if (stopped) {
            int rightelapsed=0;
            long now = new Date().getTime();
            // Idle elapsed time in milliseconds; with started at 0 it is 0.
            long howlong = now - (started==0? now : started);
            // TIMEFORIDLE is staged only when the elapsed time has grown by more than one second,
            // and rightelapsed marks that a commit is pending.
            if  (howlong - howlongold > 1000) {
                loginDetailseditor.putLong("TIMEFORIDLE",howlong);
                howlongold = howlong;
                rightelapsed=1;
            }

            // Cleared so that only a sample from this poll is counted.
            currentOBD = null;


            if (OBD_is_Master_Local) {
                if (rpmCommand == null)
                    rpmCommand = new RPMCommand_TGPS();

                try {
                    // Blocks up to 20 seconds; a poll still running is cancelled and leaves
                    // currentOBD null.
                    executor.invokeAll(tasks, 20, TimeUnit.SECONDS);
                } catch (java.lang.InterruptedException ex) {
                    leaveBreadcrumb("A=SNDPOS_OBD_Timeout_Executor1");
                    currentOBD = null;
                } catch (CancellationException ex1) {
                    leaveBreadcrumb("A=SNDPOS_OBD_Timeout_Executor2");
                    currentOBD = null;
                }

                // No sample from this poll makes the main screen reset the adapter; when that
                // screen is gone, only a breadcrumb is left.
                if (currentOBD == null) {
                    try {
                        if (com.altavo.Constants.contextMTC != null) {
                            leaveBreadcrumb("A=SNDPOS_OBD_Reset with mtc");
                            com.altavo.Constants.contextMTC.OBD_reset_InTrip();
                        } else {
                            leaveBreadcrumb("A=SNDPOS_OBD_Reset impossible as mtc no longer runs");
                        }
                    } catch (Exception ex) {
                        leaveBreadcrumb("A=SNDPOS_OBD_Reset crashes->"+ex.getMessage());
                    }
                }
            }


            // With neither a new fix nor an OBD sample, only the pending elapsed time is
            // committed.
            if (locsave == null && currentOBD == null) {
                if  (rightelapsed==1) {
                    loginDetailseditor.commit();
                }
                if (Constants.isDispatchActive())
                    return timeToSend;
                return false;
            }

            if (currentOBD != null) {
                // A negative timestamp makes the method return before the sample is used; prevOBD
                // is not updated.
                if (currentOBD.when < 0) {
                    if (Constants.isDispatchActive())
                        return timeToSend;
                    return false;
                }

                // Distance in meters = seconds between samples × km/h ÷ 3.6; example: 2000 ms at
                // 36 km/h gives 2 × 36 / 3.6 = 20 m, which becomes about 12.43 when the unit is
                // miles.
                if (prevOBD != null) {
                    double palateka = ((double) (currentOBD.when - prevOBD.when) / 1000) *
                            currentOBD.speed / 3.6;

                    if (sharedPrefs.getString("KMMIL", "K").equals("M"))
                        palateka *= 0.621371192237334;
                    palateka *= calibrationOBD;

                    distForIdleOBD = distForIdleOBD + palateka;
                    com.altavo.Constants.speedFromIdle = (int) currentOBD.speed;
                    com.altavo.Constants.averageFromIdle = distForIdleOBD /
                            (howlong / 1000) * 3.6;

                    // The idle parameter of the position URL carries this OBD step; a GPS step
                    // fills it only when no OBD step did.
                    feedBSend+=""+palateka;
                    // Any OBD movement stamps LASTIDLETRIPDISTANCETIME, which
                    // askPauseTypeAfterIdle and the pause closing use as the time the car last
                    // moved, and adds the step to the idle odometer.
                    if (palateka!=0) {
                        Constants.storedata("LASTIDLETRIPDISTANCETIME",""+(new Date()).getTime());
                        loginDetailseditor.putFloat("DISTFORIDLE",(float)distForIdleOBD);
                        leaveBreadcrumb("A=SNDPOS_DISTFORIDLE2->"+distForIdleOBD);
                        double distfinal = (distForIdleOBD);
                        float odotmp  = (float)((loginDetails.getFloat("ODOMETERIDLE1", 0) + palateka));
                        leaveBreadcrumb("A=SNDPOS_ODOOBD_Idle->" + odotmp+ " "+ palateka + " "+distfinal);
                        loginDetailseditor.putFloat("ODOMETERIDLE1", odotmp);
                        rightelapsed=1;
                    }

                }
                prevOBD = currentOBD;
            }


            // While stopped, each fix at a new position is added to the crumbs of the idle trip,
            // and the first fix becomes the first-movement location if none is set.
            if (locsave != null) {
                try {
                    if (stopped) {
                        if (prevLocation == null || locsave.getLatitude() != prevLocation.getLatitude() ||
                            locsave.getLongitude() != prevLocation.getLongitude()) {
                            LatLng latlng = new LatLng(locsave.getLatitude(), locsave.getLongitude());
                            com.altavo.Constants.crumbs4IdleTrip.add(latlng);
                        }

                        if (com.altavo.Constants.firstMovementLocation == null) {
                            com.altavo.Constants.firstMovementLocation = new Location(locsave);
                        }
                    }
                } catch (Exception e) {
                    Log.e("MTC", "??");
                }
                // GPS step: distanceTo gives meters between this fix and the previous one, then
                // calibration and, for miles, 0.621371192237334 are applied.
                if (prevLocation != null) {
                    float palateka = locsave.distanceTo(prevLocation);
                    palateka*=calibrationGPS;

                    if (sharedPrefs.getString("KMMIL", "K").equals("M"))
                        palateka *= 0.621371192237334;

                    if (feedBSend.equals(""))
                        feedBSend+=""+palateka;

                    // GPS distance is always added to distForIdle, but the speed figures, the
                    // stored distance and the idle odometer follow it only when OBD is not master.
                    distForIdle = distForIdle + (double) palateka;

                    if (!OBD_is_Master_Local) {
                        com.altavo.Constants.speedFromIdle = (int)(locsave.getSpeed() * 3.6);
                        com.altavo.Constants.averageFromIdle = distForIdle /
                                (howlong / 1000) * 3.6;
                    }

                    if (palateka!=0 && !OBD_is_Master_Local) {
                        Constants.storedata("LASTIDLETRIPDISTANCETIME",""+(new Date()).getTime());
                        distForIdleGPS = distForIdle;
                        loginDetailseditor.putFloat("DISTFORIDLE", (float) distForIdle);
                        leaveBreadcrumb("A=SNDPOS_DISTFORIDLE3->" + distForIdle);
                        double distfinal = distForIdle;
                        float odotmp = loginDetails.getFloat("ODOMETERIDLE1", 0) + palateka;
                        leaveBreadcrumb("A=SNDPOS_ODOGPS_Idle->" + odotmp + " "+ palateka + " " + distfinal);
                        loginDetailseditor.putFloat("ODOMETERIDLE1", odotmp);
                        rightelapsed=1;
                    }
                }
                // A copy is kept, so later changes to locsave do not move the previous point.
                prevLocation = new Location(locsave);
            }
            if  (rightelapsed==1) {
                loginDetailseditor.commit();
            }


            // Idle tracking becomes an open idle trip once a user request is set or the distance
            // reaches IDLEMINMETERS; a virtual car never opens one. Example with a threshold of
            // 500 m and GPS as master: 480 m plus a 30 m step gives 510 m and the trip opens.
            if (openIdleTripPotentially && !Constants.retrieveValue("SELECTEDCARISVIRTUAL").equals("Y")) {
                int idledistdefaultINmeters = sharedPrefs.getInt("IDLEMINMETERS",Constants.getIdleInMeters());
                boolean byuserrequest = sharedPrefs.getBoolean("BUTTON2NAEPFLIN",false);
                leaveBreadcrumb("A=SNDPOS_Thrshld->" + idledistdefaultINmeters + " "+ distForIdle+ " obd:"+distForIdleOBD);
                if (byuserrequest || (!OBD_is_Master_Local && distForIdle >= idledistdefaultINmeters) ||
                        distForIdleOBD >= idledistdefaultINmeters) {
                    // Clears the request so the next idle period needs its own request.
                    if (byuserrequest) {
                        Breadcrumb.sharedPrefsEditor.putBoolean("BUTTON2NAEPFLIN", false);
                        Breadcrumb.sharedPrefsEditor.commit();
                    }

                    if (com.altavo.Constants.session0 != null) {
                        sessionNumber = com.altavo.Constants.session0.sessionnumber;
                        // An automatic opening always sets the type to UNK; a user request keeps a
                        // type already chosen and sets UNK only when none is set.
                        if (!byuserrequest || com.altavo.Constants.session0.idletype.equals("")) {
                            com.altavo.Constants.session0.idletype = UNKNOWN;
                            breadcrumb.updateSessionsFile(com.altavo.Constants.session0);
                        }
                        // An open idle trip ends any running pause, and the session file is saved
                        // again.
                        if (Constants.isUserinPause()) {
                            Constants.setPauseOff(Constants.session0);
                            breadcrumb.updateSessionsFile(Constants.session0);
                        }
                    }

                    // The open trip starts now: its crumbs are cleared, its start time is reset
                    // and its last-movement time and asked flag are reset, so the pause question
                    // can come again.
                    com.altavo.Constants.crumbs4IdleTrip.clear();
                    started = new Date().getTime();
                    loginDetailseditor.putLong("startedIdleTripTime", started);
                    tripIdleIsopen = true;

                    Constants.storedata("LASTIDLETRIPDISTANCETIME",""+(new Date()).getTime());
                    com.altavo.Constants.storedata("LASTIDLETRIPDISTANCETIMEALREADYASKED", "N");

                    loginDetailseditor.putBoolean("OPENIDLE",tripIdleIsopen);
                    loginDetailseditor.putBoolean("CLOSEIDLEMANUALREQUEST",false);
                    loginDetailseditor.commit();
                    loginDetailseditor.apply();
                    openIdleTripPotentially = false;
                }
            }
        } // end of stopped


        // Without a new fix nothing is sent; in dispatch mode the result still reports whether a
        // send was due.
        if (locsave == null) {
            if (Constants.isDispatchActive())
                return timeToSend;
            return false;
        }

        leaveBreadcrumb("A=SNDPOS_sndnextpos");
        // The fix becomes both the last known and the last good location that other parts read.
        Constants.lastknownloc = locsave;
        Constants.lastknownlocGood = locsave;
        // In this mode positions go to the event hub, not to the company. locsave is kept until
        // EventHubFinished is set.
        if (Constants.isWashington()) {
            // Until EventHubFinished is set the fix is held and true is returned, which only
            // pushes the next send forward.
            if (!sharedPrefs.getBoolean("EventHubFinished",false))
                return true;
            sendLocationDFHV(locsave);
            locsave = null;
            return true;
        }

        final String webphpfinal;
        try {
            String currentpriceis=sharedPrefs.getString("PRICEACCRUED","");
            // The trip number is callnumberGlobal, falling back to callnumber and then 0; while
            // stopped it is the negated last trip reference, for example "-1".
            String callnumberis=""+sharedPrefs.getInt("callnumberGlobal", sharedPrefs.getInt("callnumber",0));

            if (stopped)
                callnumberis="-"+sharedPrefs.getString("LASTTRIPREFERENCE","1");

            Date mydate = new Date();

            String datis = sdfNum.format(mydate);

            // Runs once per open idle trip: it builds and stores the idle-trip start data from the
            // first-movement location.
            if (tripIdleIsopen && openIdleTripPotentiallyCode1) {
                openIdleTripPotentiallyCode1 = false;
                if (stopped) {
                    String urlopenidletrip = sharedPrefs.getString("URLSTARTOFTRIP", null);
                    if (urlopenidletrip != null && urlopenidletrip.length() != 0) {
                        startIdleTrip(urlopenidletrip, com.altavo.Constants.firstMovementLocation.getTime(),
                                com.altavo.Constants.firstMovementLocation);
                    }
                }
            }

            // Before the send time, the fix stays in locsave so a newer one can replace it.
            if (new Date().getTime() < sendAgain) {
                if (Constants.isDispatchActive())
                    return timeToSend;
                return false;
            }

            // The vehicle id is sent only while OBD is master; otherwise the parameter is empty.
            String obdv_sent = sharedPrefs.getString("OBDVIN", "");
            if (!OBD_is_Master_Local) obdv_sent = "";
            // Only the user name is URL-encoded; the idle distance, trip number, position, time as
            // yyyyMMddHHmmss, accuracy, speed, accrued price and the stopped flag are appended as
            // they are.
            webphpfinal=driverpositionURL+"?id="+b.get("ID")+
                    "&db="+b.get("DATABASE")+
                    "&idle="+feedBSend+
                    "&nc="+callnumberis+
                    "&la="+locsave.getLatitude()+
                    "&lo="+locsave.getLongitude()+
                    "&ti="+datis+
                    "&ac="+locsave.getAccuracy()+
                    "&sp="+locsave.getSpeed()+
                    "&am="+currentpriceis+
                    "&st="+(stopped?"Y":"N")+
                    "&un="+ URLEncoder.encode(loginusername,"UTF-8")+
                    "&udid="+
                    b.get("UDID")+
                    "&obdvin="+
                    obdv_sent;

        } catch (Exception ex) {
            // A failure while building the URL returns true outside dispatch mode, so the loop
            // waits GPSdelay before the next attempt; locsave is kept.
            if (Constants.isDispatchActive())
                return timeToSend;
            return true;
        }

        // The fix is used up here, so the next send needs a new accepted fix.
        locsave=null;
        // In dispatch mode positions go out with the availability update instead of this request.
        if (Constants.isDispatchActive())
            return timeToSend;

        // With a request still in flight, false is returned so sendAgain stays unchanged.
        if (sendPosHome != null && sendPosHome.isAlive())
            return false;


        sendPosHome = new Thread(new Runnable() {
            @Override
            public void run() {

                URL url = null;
                String response = null;
                try {
                    url = new URL(webphpfinal);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);

                    // Status codes of 400 and above are read from the error stream, so the body is
                    // still parsed for commands; any exception leaves response null and ends the
                    // thread.
                    int respCode = urlConnection.getResponseCode();
                    InputStream in;

                    if (respCode >= 400) {
                        in = new BufferedInputStream(urlConnection.getErrorStream());
                    } else
                        in = new BufferedInputStream(urlConnection.getInputStream());
                    response = convertStreamToString(in);
                } catch (Exception ex) {}


                leaveBreadcrumb("A=SNDPOS_->"+url+" GOT:"+response);

                boolean loginBackRequested = false;
                if  (response==null) return;
                // The reply is a list of commands split on "<", each a two-character code followed
                // by its argument. Example: "<50/log.txt<MMMTC<01X" uploads "/log.txt", then marks
                // a log-off request, then logs the driver off and stops the service. Code "00"
                // ends processing, and pieces shorter than two characters are skipped.
                String[] MTCcommands = response.split("<");
                for (int k = 0; k < MTCcommands.length; k++) {
                    if (MTCcommands[k].length()<2) continue;
                    String MTCcommand = MTCcommands[k].substring(0, 2);
                    String MTCcommandnotes = MTCcommands[k].substring(2);

                    if (MTCcommand.equals("00")) {
                        return;
                    }
                    // The upload runs on its own thread so that a slow transfer does not hold up
                    // the remaining commands.
                    if (MTCcommand.equals("50")) { //upload log file
                        final String payload = MTCcommandnotes;
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    doUploadFile(payload,"REMOTE");
                                } catch (Exception ex) {}
                            }
                        })).start();

                        continue;
                    }
                    if (MTCcommand.equals("MM") && MTCcommandnotes.equals("MTC")) {
                        loginBackRequested = true;
                        continue;
                    }
                    // Log-off is obeyed only after an earlier "MM" command with "MTC" in the same
                    // reply; loginPosition is set to "0" before the service stops.
                    if (MTCcommand.equals("01") && MTCcommandnotes.equals("X") && loginBackRequested) { //request to log off driver
                        loginDetailseditor.commit();
                        loginDetailseditor.putString("loginPosition", "0");
                        loginDetailseditor.commit();
                        stopthisservice();
                    }
                }
            }
        });
        sendPosHome.start();

        return true;
    }

    /**
     * Stops the status task, removes location updates, interrupts every thread whose name starts
     * with "sndpos_" (the loop thread) and unregisters the preference listeners; isRunning is
     * cleared so a later start builds a new loop.
     */
    @Override
    public void onDestroy() {
        leaveBreadcrumb("A=SNDPOS_Destroy");

        super.onDestroy();

        stopFreqTask();

        if (mFusedLocationClient!=null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mFusedLocationClient = null;
            mLocationCallback = null;
        }

        if (locationListener != null && locationmanager!=null)
            locationmanager.removeUpdates(locationListener);

        try {
            // Thread.getAllStackTraces() lists every live thread in the process, which is how the
            // loop thread is found without a stored reference.
            Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
            Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);

            for (Thread t : threadArray) {
                String threadname = t.getName();
                leaveBreadcrumb("I=SNDPOS_threadnames->" + threadname);

                if (threadname.startsWith("sndpos_")) {
                    leaveBreadcrumb("A=SNDPOS_cinterrupted->" + threadname);

                    try {
                        t.interrupt();
                    } catch (Exception ex) {}
                }
            }
        } catch (Exception ex) {}

        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        loginDetails.unregisterOnSharedPreferenceChangeListener(this);

        isRunning = false;
    }

    /**
     * Geocodes the idle trip's start point on a new thread and passes the address to
     * startIdleTripContinue; a null start point becomes an empty Location, whose coordinates are
     * 0.
     */
    private void startIdleTrip(final String urlopenidletrip, final long started, final Location startingpoint) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Location locF = startingpoint;
                Address address = null;
                try {
                    if (locF==null)
                        locF = new Location("GPS");

                    // geoReceiptFrom is a field, so the coordinate or address label is kept and
                    // reused as startlocation when the trip closes.
                    geoReceiptFrom = "(" + latlngFormat.format(locF.getLatitude()) + " , " +
                            latlngFormat.format(locF.getLongitude()) + ")";
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(locF.getLatitude(), locF.getLongitude(), 1);
                    } catch (IOException ignored) {
                    }

                    // Only the first address of the list is used; a failure is recorded with
                    // Crashlytics and the coordinate label stays.
                    if (addresses != null) {
                        address = addresses.get(0);
                        StringBuilder sb = Constants.getFormattedAddress(address);

                        geoReceiptFrom = sb.toString();
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                startIdleTripContinue(urlopenidletrip, started, address, geoReceiptFrom, locF);

            }
        })).start();
    }

    /**
     * Builds the idle-trip start fields into feedC4, which is saved as FEEDC4IDLE and appended to
     * the end-of-trip URL, and saves the full start URL with code=1 as CODEEQUALS1. This method
     * only stores both values and sends nothing.
     */
    private void startIdleTripContinue(String urlopenidletrip, long started, Address address, String geoRcpt,
                                       Location startigpoint) {

        // A start time of 0 is replaced with now so the formatted date stays valid.
        if (started == 0)
            started = new Date().getTime();

        // Resetting howlongold makes the next idle elapsed time be written at once.
        this.howlongold = 0;
        String datestarted = sdf.format(started);
        try {
            String calln = "-" + sharedPrefs.getString("LASTTRIPREFERENCE", "1");

            // feedC4 is rebuilt from empty, so parameters of an earlier idle trip do not carry
            // over.
            feedC4 = "";
            feedC4 += "&tripnumber=" + calln;
            feedC4 = feedC4 + "&AR=0&AS=0&tariffend=" + getString(R.string.leerfahrt);
            feedC4 = feedC4 + "&shift=" + sessionNumber;
            feedC4 += "&local=" + (Login.LOCAL() ? "Y" : "N");
            feedC4 += "&logindb=" + b.get("DATABASE");
            feedC4 += "&loginuser=" + b.get("loginusername");
            feedC4 += "&loginudid=" + b.get("UDID");
            feedC4 += "&loginid=" + b.get("ID");
            feedC4 += "&latstart=" + latlngFormat.format(startigpoint.getLatitude()) + "&lonstart=" +
                    latlngFormat.format(startigpoint.getLongitude());
            feedC4 = feedC4 + "&started=" + datestarted;
            feedC4 = feedC4 + "&pass=" + "";
            feedC4 = feedC4 + "&companyname=" + sharedPrefs.getString("taxicompanyname","") +
                    "&companytel=" + sharedPrefs.getString("taxicompanytel","") +
                    "&drivername=" + URLEncoder.encode(sharedPrefs.getString("drivername", ""), "UTF-8") +
                    "&licence=" + sharedPrefs.getString("licence","") +
                    "&carnumber=" + sharedPrefs.getString("carnumber", "") +
                    "&driversemail=" + sharedPrefs.getString("driveremail", "");


            // The from label, driver name and address parts are URL-encoded, while company,
            // licence, car number and email are appended as they are; missing address parts become
            // "?".
            feedC4 += "&from=" + URLEncoder.encode(geoRcpt, "UTF-8");

            feedC4 += "&version=" + "5.2.1.2" + "&U=" + b.get("UDID")
                    + "&ostreet=" + URLEncoder.encode((address != null && address.getThoroughfare() != null ? address.getThoroughfare() : "?"),"UTF-8")
                    + "&ocity=" + URLEncoder.encode((address != null && address.getSubLocality() != null ? address.getSubLocality() : "?"),"UTF-8") +
                    "&ostate=" + URLEncoder.encode((address!=null && address.getAdminArea() != null ? address.getAdminArea() : "?"),"UTF-8")

                    + "&ozip=" + URLEncoder.encode((address!=null && address.getPostalCode() != null ? address.getPostalCode() :  "?"),"UTF-8")
                    + "&screenshot=" + "N";

            // The destination is left empty, since only the close report knows it.
            String feedBSend = urlopenidletrip + "?code=1" + feedC4+
                    "&obdvin="+(OBD_is_Master_Local?sharedPrefs.getString("OBDVIN",""):"")+
                    "&to=";
            editor.putString("CODEEQUALS1",feedBSend);
            editor.putString(FEEDC4IDLE,feedC4);
            editor.commit();
        } catch (UnsupportedEncodingException ignored) {
        }
    }

    /**
     * Builds and hands off the end-of-trip report, updates the session totals, writes a history
     * file and a calendar entry, then clears the trip note and releases the loop. The distance in
     * km comes from OBD when OBD is mandatory or master and from GPS otherwise, with DISTFORIDLE
     * as fallback when it is 0.
     */
    private void closeIdleTripContinuePHP(String urlcloseidletrip, long ended, Address address, String geoRcpt, Location endpoint) {

        String palateka="";
        try {
            boolean gpsORobd = Constants.isOBDMandatory() || OBD_is_Master_Local;
            double distkiLoc = gpsORobd ? distForIdleOBD / 1000d : distForIdle / 1000d;

            // Example: distForIdle 2350 m gives 2.35; if the chosen total is 0, the stored
            // DISTFORIDLE is used, which also covers a service restart.
            if (distkiLoc == 0)
                distkiLoc = loginDetails.getFloat("DISTFORIDLE", 0)/1000d;


            leaveBreadcrumb("I=SNDPOS_CloseIdleTripContinue->"+distForIdleOBD+" "+
                    distForIdle+" "+gpsORobd+"  "+distkiLoc);


            float distfinaltmp  = loginDetails.getFloat("ODOMETEROCCUPIED1", 0);

            // ODOMETERIDLE1 is reduced by one of the two distance totals depending on the OBD
            // mode, floored at zero and saved before the odometer is computed.
            float odotmp  = loginDetails.getFloat("ODOMETERIDLE1", 0);
            if (!Constants.isOBDMandatory() && !OBD_is_Master_Local)
                odotmp -= distForIdleOBD;
            else
                odotmp -= distForIdleGPS;

            if (odotmp<0)
                odotmp=0;
            loginDetailseditor.putFloat("ODOMETERIDLE1", odotmp);
            loginDetailseditor.commit();
            double odometerl=0;
            String literal = "";

            // Without a session, the odometer at the start of the shift comes from ENTERODOMETER_
            // plus the chassis used at login.
            if (com.altavo.Constants.session0==null)
                {
                    leaveBreadcrumb("I=SendPos_session0 is null!!");
                    literal = loginDetails.getString("ENTERODOMETER_"+ Constants.getChassisAtLogin(),"0");
                } else
                    literal = com.altavo.Constants.session0.odoatstart;

            String odoDetails;
            // Odometer = start value + occupied meters / 1000 + idle meters / 1000; example:
            // "12000", 5000 and 2350 give 12007.35. A start value that does not parse leaves it at
            // 0.
            try {
                odometerl = Double.parseDouble(literal);
                odoDetails = odometerl+" "+literal+" "+distfinaltmp+" "+odotmp;
                odometerl = odometerl + distfinaltmp / 1000f + odotmp / 1000f;
            } catch (Exception ex) {
                odoDetails = "";
            }
            palateka=odoDetails+" "+odometerl + " "+literal+" "+distfinaltmp+" "+odotmp+" r="+odometerl;

            leaveBreadcrumb("I=ODOCALC1->"+palateka);

            DecimalFormat df = com.altavo.Constants.getTaximeterFormatter();
            String idletype="";

            if (com.altavo.Constants.session0 != null) {
                if (com.altavo.Constants.session0.idletype!=null)
                    idletype = com.altavo.Constants.session0.idletype;
            }

            Date mydate=new Date();
            SimpleDateFormat sdfNum=new SimpleDateFormat("yyyyMMddHHmmss");
            String datenum = sdfNum.format(mydate);
            String selectedcar = "&selectedcar="+Constants.retrieveValue("SELECTEDCRA4REPORTHOME");

            // With no car selected for reporting (empty or "0"), the URL reports odometer 0
            // instead of the computed value.
            boolean onlyreportcompany = selectedcar.equals("&selectedcar=") ||
                selectedcar.equals("&selectedcar=0");


        // The end URL uses code=2 and appends feedC4 from the start of the trip, so one request
        // carries both ends of the idle trip.
        String endlog = urlcloseidletrip + "?code=2" + selectedcar + "&idle=Y" + "&datenum=" + datenum +
                        "&idletype="+idletype+
                "&distance=" + df.format(distkiLoc) + "&latend=" + latlngFormat.format(endpoint.getLatitude()) + "&lonend=" +
                latlngFormat.format(endpoint.getLongitude()) + feedC4 +
                "&tariffend=" + getString(R.string.leerfahrt) + "&odometer=" + (onlyreportcompany?0:(int)odometerl) +
                "&ended=" + sdf.format(ended) + "&to=" + URLEncoder.encode(geoRcpt, "UTF-8") + "&payment=" +
                "&obd=" + (OBD_is_Master_Local ? "Y" : "N") + "&obdvin=" +Constants.getChassis() +
                "&dstreet=" + URLEncoder.encode((address != null && address.getThoroughfare() != null ? (address.getThoroughfare() + " " + address.getSubThoroughfare()) : "?"), "UTF-8") +
                "&dcity=" + URLEncoder.encode((address != null && address.getSubLocality() != null ? address.getSubLocality() : "?"), "UTF-8") +
                "&dstate=" + URLEncoder.encode((address != null && address.getCountryCode() != null ? address.getCountryCode() : "?"), "UTF-8") +
                "&dzip=" + URLEncoder.encode((address != null && address.getPostalCode() != null ? address.getPostalCode() : "?"), "UTF-8")+
                "&note=" + URLEncoder.encode(loginDetails.getString("NOTEONTRIPIDLE",""), "UTF-8");

        // The end URL is handed to a new thread together with the "reportcompany" label.
        feedback(endlog,"reportcompany");

        // Session totals take this trip's km and duration; durations of PRV, WRK, INT and FRE
        // trips also go to rsdouble05. reserve09 grows by "type;km-ms;", for example
        // "PRV;2.35-600000;".
        if (com.altavo.Constants.session0 != null) {
            started = loginDetails.getLong("startedIdleTripTime", ended);
            long idleduration = ended - started;
            if (Constants.session0.idletype.equals("PRV") || Constants.session0.idletype.equals("WRK")
                    || Constants.session0.idletype.equals("INT") || Constants.session0.idletype.equals("FRE")) {
                Constants.session0.rsdouble05 = Constants.session0.rsdouble05 + idleduration;
            }
            Constants.session0.totaldistidle += distkiLoc;
            Constants.session0.totaltimeidle += idleduration;
            Constants.session0.totaltripsidle += 1.0;
            Constants.session0.reserve09 = Constants.session0.reserve09 + idletype + ";" + distkiLoc + "-" + idleduration + ";";
            breadcrumb.updateSessionsFile(Constants.session0);
        }

        // This map feeds both the history file and the calendar entry.
        Map<String,String> map = new HashMap<>();
        String calln2 = "-" + sharedPrefs.getString("LASTTRIPREFERENCE", "1");

        map.put("version", "5.2.1.2");
        map.put("tripnumber", calln2+"");
        if (Constants.isUserLoggedIn() && com.altavo.Constants.session0!=null) {
            map.put("shifttripnumberidle", com.altavo.Constants.session0.totaltripsidle + "");
        }
        map.put("noteontrip",loginDetails.getString("NOTEONTRIPIDLE",""));
        map.put("started", sdf.format(started));
        map.put("session", loginDetails.getString("LOGINSESSIONNUMBER", "0"));
        map.put("shift", (com.altavo.Constants.session0 != null?
                com.altavo.Constants.session0.reserve05 : ""));
        map.put("local", Login.LOCAL()?"Y":"N");
        map.put("ended" , sdf.format(ended));
        // Two decimals, for example 2.3456 km becomes "2.35".
        DecimalFormat dfDist = new DecimalFormat("0.00");
        String dist = dfDist.format(distkiLoc);
        map.put("distance", dist);
        if (com.altavo.Constants.session0==null)
            map.put("idletype", "?"+"-"+dist+";");
        else
            map.put("idletype",com.altavo.Constants.session0.idletype+"-"+dist+";");
        map.put("startlocation", (geoReceiptFrom==null?"":geoReceiptFrom));
        map.put("endlocation", (geoReceiptEnd==null?"":geoReceiptEnd));
        map.put("userid", Constants.loggedinId());
        map.put("userloggedin", logedinUser());
        map.put("odometer", ""+(df.format(sharedPrefs.getFloat("ODOATSTARTOFTRIP", 0))));
        map.put("odometercalculated", ""+(df.format(odometerl)));
        leaveBreadcrumb("I=ODOCALC2->"+odometerl);
        // The computed odometer is stored as ODOATSTARTOFTRIP, so the next history entry reports
        // it as its odometer.
        Breadcrumb.sharedPrefsEditor.putFloat("ODOATSTARTOFTRIP", (float)odometerl);
        Breadcrumb.sharedPrefsEditor.commit();
        map.put("kmmiles", sharedPrefs.getString("KMMIL","K").equals("K")?getString(R.string.km):getString(R.string.ml));
        map.put("vehicleid", OBD_is_Master_Local ? sharedPrefs.getString("OBDVIN", ""): "");

        // The history file goes under MTCHISTORY as Hist_<epoch ms>C.xml, and its path is stored
        // in the map before the file is written.
        File dirhist = Constants.pathSetup();
        try {
            File dirhist2 = new File(dirhist+"/"+ Constants.MTCHISTORY);
            dirhist2.mkdirs();
            String pathSTOarchive = dirhist + "/"+ Constants.MTCHISTORY+"/Hist_"+(new Date()).getTime() + "C"+".xml";
            map.put("path", pathSTOarchive);
            File newxmlfile = new File(pathSTOarchive);
            leaveBreadcrumb("A=SNDPOS FileCreate->"+pathSTOarchive);
            Constants.createPlistHistory(map,newxmlfile);
        }catch(Exception e) {
            e.printStackTrace();
        }

        // A calendar failure is only logged and does not stop the close.
        try {
            new GoogleCalendar().addTrip(map, new Date(started), new Date(ended),0);
        } catch (Exception ex){
            leaveBreadcrumb("I=GoogCal_idlcrashed");
        }

        } catch (UnsupportedEncodingException ex) {
            // An encoding failure releases the loop without clearing the trip note.
            if (waitForCloseIdleTrip != null)
                waitForCloseIdleTrip.release();
            return;
        }
        // The trip note is cleared only after a completed report, so it does not carry into the
        // next idle trip.
        loginDetailseditor.putString("NOTEONTRIPIDLE","");

        loginDetailseditor.commit();
        Constants.noActivityAlertStart();

        // Releasing the semaphore lets the loop thread go on after a close.
        if (waitForCloseIdleTrip != null)
            waitForCloseIdleTrip.release();
    }

    /**
     * Creates a ReportHome with the URL and file label on a new thread named
     * "SendPos_feedbackIdle", so the caller is not blocked.
     */
    public void feedback(final String msg, final String file ) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("SendPos_feedbackIdle");
                ArrayList<String> fields = new ArrayList<String>();
                fields.add(msg);
                fields.add(file);


                String message = fields.get(0);
                String filename = fields.get(1);

                new ReportHome(message, filename, MyApp.getContext());


            }
        })).start();
    }

    /**
     * Clamps a negative speed to 0 and a future time to now, logs the raw fix, filters it through
     * addpoint1, and keeps an accepted fix in locsave for the loop.
     */
    private void onLocationChanged_Continue(Location location) {

        float speed=location.getSpeed();
        if (speed<0) {
            location.setSpeed(0);
        }
        if (location.getTime() > new Date().getTime())
            location.setTime(new Date().getTime());

        String speedAccuracy = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            speedAccuracy=""+location.getSpeedAccuracyMetersPerSecond();

        // -1 marks a fix without extras; with extras but no satellites key, Bundle.getInt returns
        // 0.
        int satelliteRaw=-1;
        Bundle bundle = location.getExtras();
        if (bundle!=null)
        satelliteRaw = bundle.getInt("satellites");

        leaveBreadcrumb("LOC;"+location.getLatitude()+";"+location.getLongitude()+";"
                +location.getProvider()+";"+location.getAccuracy()+";"+location.getSpeed()+";"+location.getTime()+";"+
                speedAccuracy+
                ";"+satelliteRaw+";"+FareEngine.dowehavespeedinGPS);

        // addpoint1 is called for every fix, so its counters and last accepted fix move even when
        // the fix is rejected.
        boolean saveposition=addpoint1(location);

        if (dfGPS==null) {
            dfGPS = new DecimalFormat();
            dfGPS.setMaximumFractionDigits(8);
            dfGPS.setMaximumIntegerDigits(4);
        }
        String locaTMP="A=SNDPOS_ "+location.getProvider()+(saveposition?" OK ":" REJECTED ")+
                dfGPS.format(location.getLatitude())+" , "+dfGPS.format(location.getLongitude())+
                " Ac="+location.getAccuracy()+
                " Sp="+location.getSpeed()+
                " Tim="+location.getTime()+
                " Sat="+satellites4addpoint+
                " numLoc="+numberLocations+
                " accPrf="+sharedPrefs.getString("gpstolerance","30")+(!saveposition?" R="+addpointReason:"");

        // The detailed accept or reject line is logged only while stopped.
        if (stopped)
            leaveBreadcrumb(locaTMP);
        if (!saveposition) return;

        numberLocations++;

            // Each accepted fix replaces the one before, so sendnextpostion sees only the newest;
            // numberLocations ends at 0.
            locsave=location;

            numberLocations=0;
    }

    /**
     * Posts the fix as JSON to the event hub with the stored authorization. A missing URL or
     * authorization returns silently, and the next call looks them up again. Any failure is only
     * logged.
     */
    private void sendLocationDFHV(Location loc) {
        try {
            if (endpointURL_4_Location == null) {
                endpointURL_4_Location = sharedPrefs.getString("EventHubURL_4_Location", null);
                if (endpointURL_4_Location == null) return;
            }
            if (endpointAUTHOR_4_Location == null) {
                endpointAUTHOR_4_Location = sharedPrefs.getString("EventHubAUTHOR_4_Location", null);
                if (endpointAUTHOR_4_Location == null) return;
            }
            // Seven S letters give milliseconds padded to seven digits, so 123 ms is written as
            // "0000123".
            if (endpointDFHVDateFormatter == null)
                endpointDFHVDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(endpointURL_4_Location).openConnection();
            String timestamp = endpointDFHVDateFormatter.format(loc.getTime());
            JSONObject payload = new JSONObject();
            // Keys: t time, pvin car number, did user, lt and ln as strings, m "1" while stopped
            // and "0" while moving.
            payload.put("t", timestamp);
            payload.put("pvin", logedinCarnumber());
            payload.put("did", logedinUser());
            payload.put("lt", "" + loc.getLatitude());
            payload.put("ln", "" + loc.getLongitude());
            payload.put("m", "" + (stopped ? "1" : "0"));
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/atom+xml;type=entry;charset=utf-8");
            urlConnection.setRequestProperty("Authorization", endpointAUTHOR_4_Location);
            String body = payload.toString();
            urlConnection.getOutputStream().write(body.getBytes("UTF8"));
            // The response stream is opened only so the request completes; its body is not read.
            if (urlConnection.getResponseCode() >= 400)
                urlConnection.getErrorStream();
            else
                urlConnection.getInputStream();
            leaveBreadcrumb("I=EventHubLocationSend OK");
        } catch (Exception e) {
            leaveBreadcrumb("I=EventHubLocationSend failed->" + e.getMessage());
        }
    }

    /**
     * Zips one file from the app's files directory in memory and posts it as multipart data to
     * remotelogfile.php, with at most two attempts. A missing file, or a path that resolves
     * outside the files directory, ends the method without a request.
     */
    private void doUploadFile(String thisfile, String appndx) {
        // thisfile is appended directly to the files directory, so it needs its own leading
        // separator, for example "/log.txt".
        String path = getFilesDir() + thisfile;
        File file = new File(path);
        if (!file.exists())
            return;
        try {
            // Comparing canonical paths resolves "..", so a name that leaves the files directory
            // is refused.
            String basePath = getFilesDir().getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath))
                return;
        } catch (IOException e) {
            return;
        }

        // A failed attempt logs the error and tries once more; success returns after the response
        // is logged.
        int attempts = 0;
        while (true) {
            attempts++;
            if (attempts > 2)
                return;
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(Constants.url() + "remotelogfile.php").openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
                urlConnection.setRequestProperty("FILENAME", appndx + ".zip");

                // zip the file in memory before sending it
                FileInputStream fileIn = new FileInputStream(file);
                byte[] buffer = new byte[2048];
                ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
                ZipOutputStream zipOut = new ZipOutputStream(zipBytes);
                // The archive holds one entry, IW2K_<appndx>.txt, and the FILENAME header names it
                // <appndx>.zip.
                String entryName = "IW2K_" + appndx + ".txt";
                zipOut.putNextEntry(new ZipEntry(entryName));
                int read;
                while ((read = fileIn.read(buffer)) >= 0) {
                    zipOut.write(buffer, 0, read);
                }
                zipOut.closeEntry();
                zipOut.close();
                ByteArrayInputStream zipIn = new ByteArrayInputStream(zipBytes.toByteArray());

                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(50000);
                urlConnection.setReadTimeout(50000);
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The multipart body uses the boundary "*****", and its part is named
                // "<UDID>_<thisfile>".
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                urlConnection.setRequestProperty("uploaded_file", UDID);

                OutputStream outputStream = urlConnection.getOutputStream();
                DataOutputStream out = new DataOutputStream(outputStream);
                out.writeBytes("--" + "*****" + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + UDID + "_"
                        + thisfile + "\"\r\n");
                out.writeBytes("\r\n");
                // The zip bytes are copied in chunks of at most 1 MiB.
                int bufferSize = Math.min(zipIn.available(), 1048576);
                byte[] chunk = new byte[bufferSize];
                int bytesRead = zipIn.read(chunk, 0, bufferSize);
                while (bytesRead > 0) {
                    out.write(chunk, 0, bufferSize);
                    bufferSize = Math.min(zipIn.available(), 1048576);
                    bytesRead = zipIn.read(chunk, 0, bufferSize);
                }
                out.writeBytes("\r\n");
                out.writeBytes("--" + "*****" + "--" + "\r\n");
                zipIn.close();
                out.flush();
                out.close();

                InputStream in = urlConnection.getResponseCode() >= 400 ? urlConnection.getErrorStream()
                        : urlConnection.getInputStream();
                Log.e("MTC", convertStreamToString(new BufferedInputStream(in)));
                return;
            } catch (Exception e) {
                Log.e("MTC", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; a null stream gives "".
     */
    public String convertStreamToString(InputStream is)
            throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Car number and user name saved at login in LOGINDETAILS, empty when absent.
     */
    public String logedinCarnumber(){
        return loginDetails.getString("loginCarnumber","");
    }
    public String logedinUser() {
        return loginDetails.getString("loginusername","");
    }

    /**
     * Creates the Breadcrumb instance on first use; breadcrumb.updateSessionsFile depends on that
     * instance existing.
     */
    private void leaveBreadcrumb(String input)
    {
        if (breadcrumb == null) breadcrumb = new Breadcrumb(this,null);
        Breadcrumb.leaveBreadcrumb(input);
    }

    /**
     * Decides whether a fix is accepted. The first-fix checks cover provider, satellites and
     * accuracy; later fixes are checked against the last accepted one for time order, accuracy,
     * speed and acceleration. An accepted fix is copied into prevLocationOK, taking the previous
     * position when a slow fix is not more accurate, and numberLocations goes back to 0; each
     * rejection sets a reason code.
     */
    private boolean addpoint1(Location moved) {
            // Without an open idle trip, a fix at or below Constants.getSpeedIgnoreIdle() is
            // rejected with code "9" but still becomes the last good location.
            if (!loginDetails.getBoolean("OPENIDLE",false) && moved.getSpeed() <= Constants.getSpeedIgnoreIdle()) {
                leaveBreadcrumb("I=SNDPOS_rejected_speed too low->"+moved.getSpeed());
                com.altavo.Constants.lastknownlocGood = moved;
                addpointReason = "9";
                return false;
            }

            long timenow = new Date().getTime();
            String provider=moved.getProvider();
            // Network fixes are restamped with the current time.
            if (provider != null && provider.equals(LocationManager.NETWORK_PROVIDER) &&
                    moved.getTime() != timenow)
                moved.setTime(timenow);


            String provider1 = moved.getProvider();
            if (provider1==null)
                provider1="?";
            else
                provider1 = provider1.toLowerCase();

            Bundle bundle = moved.getExtras();

            // Fixes that do not come from GPS count as having SATMIN satellites.
            satellites4addpoint = SATMIN;
            if (bundle!=null && provider1.equals(LocationManager.GPS_PROVIDER)) {
                satellites4addpoint = bundle.getInt("satellites");
            }
            int tolerance = Integer.parseInt(sharedPrefs.getString("gpstolerance", "30"));

            Location startcomputing = null;
            numberLocations++;
            // The first-fix checks run only while no fix has been accepted.
            boolean everythingfine = prevLocationOK == null;
            addpointReason = "0";
            if (everythingfine) {
                String provider11 = moved.getProvider();
                boolean notGps = provider11 != null && !provider11.toLowerCase().equals(LocationManager.GPS_PROVIDER);
                // The first counted fix is copied; later GPS fixes at exactly the same position
                // are not counted.
                if (numberLocations == 1)
                    movedrejected = new Location(moved);
                else if (moved.getLatitude() == movedrejected.getLatitude() &&
                            moved.getLongitude() == movedrejected.getLongitude() && !notGps)
                    numberLocations--;

                movedrejected.setLatitude(moved.getLatitude());
                movedrejected.setLongitude(moved.getLongitude());

                // With GPS forced, non-GPS fixes and GPS fixes with 1 to SATMIN-1 satellites are
                // rejected. A GPS fix resets the count, so only a run of non-GPS fixes gets
                // through: the tenth passes this check.
                if (Constants.getGPSForce()) {
                    boolean enoughSat = satellites4addpoint == 0 || satellites4addpoint >= SATMIN;
                    if ((notGps || !enoughSat) && numberLocations < numLocTocheckSkip) {
                        if (!notGps) {
                            numberLocations = 0;
                        }
                        addpointReason = "1";
                        return false;
                    }
                }

                // Accuracy gets a 10 m margin floored at 0; with a tolerance of 30, a fix at 38 m
                // (28) passes and one at 45 m (35) is rejected with code "2".
                double accur1 = moved.getAccuracy() - 10;
                if (accur1 < 0)
                    accur1 = 0;
                if ((accur1 <0 || accur1 > tolerance) && numberLocations < 999999) {
                    addpointReason = "2";
                    return false;
                }
            }

            // While moving, a fix reporting 1 to SATMIN-1 satellites is rejected; 0 satellites
            // counts as enough.
            boolean lownumSat = satellites4addpoint == 0 || satellites4addpoint >= SATMIN;
            if (!stopped && !lownumSat) {
                    addpointReason = "3";
                    return false;
            }

            boolean accur1;
            Location prevLocationNsave = prevLocationOK;
            if (prevLocationNsave != null) {

                // A fix older than, or as old as, the last accepted one is rejected (codes 4 and
                // 5), as are negative accuracy (6) and speeds between -990 and 0 (7).
                double timetravel = (double) moved.getTime() - prevLocationNsave.getTime();
                if (timetravel < 0) {
                    addpointReason = "4";
                    return false;
                }

                if (timetravel == 0) {
                    addpointReason = "5";
                    return false;
                }
                if (moved.getAccuracy() < 0) {
                    addpointReason = "6";
                    return false;
                }
                if (moved.getSpeed() < 0 && moved.getSpeed() > -990) {
                    addpointReason = "7";
                    return false;
                }

                // Below 0.5 m/s, a fix with accuracy over the tolerance is rejected (8). Otherwise
                // it moves the position only when more accurate than the tracked best. Example:
                // best 999 and accuracy 12 sets best to 12; 12 is not below 12, so the old
                // position is kept and best becomes 11; a later fix at 10 is below 11 and moves
                // it.
                if (moved.getSpeed()<0.5 && moved.getSpeed()>=0) {
                    if (moved.getAccuracy()>tolerance && numberLocations<999999) {
                        addpointReason = "8";
                        return false;
                    }

                    Location prevLocationOK1 = prevLocationOK;
                    if (prevLocationOK1 !=null && (bestHorizontalAccuracy ==999 ||
                            (prevLocationOK1.getSpeed()>moved.getSpeed() &&
                                    prevLocationOK1.getSpeed()>=-990)))
                        bestHorizontalAccuracy = (int) moved.getAccuracy();

                    if (moved.getAccuracy() > bestHorizontalAccuracy)
                    {
                        accur1 = true;
                    } else
                    {
                        if (moved.getAccuracy() < bestHorizontalAccuracy)
                            accur1 = false;
                        else
                            accur1 = true;

                        bestHorizontalAccuracy = (int) (moved.getAccuracy() - 1);
                    }
                }
                else accur1=false;

                // The distance in meters to the last accepted fix and the time in seconds between
                // them feed the acceleration estimate.
                startcomputing = prevLocationOK;
                double meters;
                if (startcomputing != null) {
                    float[] results1 = new float[2];
                    Location.distanceBetween(moved.getLatitude(), moved.getLongitude(),
                            startcomputing.getLatitude(), startcomputing.getLongitude(),
                            results1);
                    meters = results1[0];
                } else {
                    startcomputing = prevLocationNsave;
                    meters = 0;
                }
                if (prevLocationOK != null)
                    timetravel = ((double) moved.getTime() - startcomputing.getTime()) / 1000;
                else
                    timetravel = 0;
                double speed;
                if (prevLocationOK != null)
                    speed = moved.getSpeed() < 0.0f ? startcomputing.getSpeed() : moved.getSpeed();
                else
                    speed = moved.getSpeed();
                // Acceleration = 2d/t² − 2u/t; example: previous speed 10 m/s over 2 s gives 5 for
                // 30 m, which passes, and 15 for 50 m, which is rejected.
                double accel = 0;
                if (meters != 0 && startcomputing.getSpeed() != 0 && startcomputing.getSpeed() > -990) {
                    double uat = startcomputing.getSpeed() * 2.0f / timetravel;
                    double sat2 = meters * 2 / (timetravel * timetravel);

                    accel = sat2 - uat;
                }

                // reject implausible speed or acceleration
                if (moved.getSpeed() > -990 && (speed >= 55.5 || accel > 7 || accel < -7)) {
                    addpointReason = "9";
                    return false;
                }
            }
            else
            {
                accur1 = false;
            }

            numberLocations = 0;

            // The time always comes from the new fix, while position, altitude, accuracy and speed
            // come from the previous accepted fix when the slow-fix check kept it.
            Location movedok = new Location(moved);

            movedok.setLatitude(accur1?startcomputing.getLatitude():moved.getLatitude());
            movedok.setLongitude(accur1?startcomputing.getLongitude():moved.getLongitude());
            movedok.setAltitude(accur1?startcomputing.getAltitude():moved.getAltitude());
            movedok.setAccuracy(accur1?startcomputing.getAccuracy():moved.getAccuracy());
            movedok.setSpeed(accur1?startcomputing.getSpeed():moved.getSpeed());

            movedok.setTime(moved.getTime());

            prevLocationOK = new Location(movedok);

            return true;
        }

    /**
     * Only the default preferences are handled: BUTTON2NAEPFLIN turning true while no idle
     * tracking is armed starts it at once, and the flag is cleared.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (prefs.equals(sharedPrefs)) {
             if (key.equals("BUTTON2NAEPFLIN") && prefs.getBoolean("BUTTON2NAEPFLIN",false) && openIdleTripPotentially!=true)
             {
                 openIdleTrip_Continue();
                 editor.putBoolean("BUTTON2NAEPFLIN",false);
                 editor.commit();
             }
        }

    }

    /**
     * With the setting OBD on and no adapter up, opens Constants.OBDsocket to the paired OBD
     * adapter (an ELM327, which names itself OBD.. or ELM..) on the serial port profile, and sets
     * the adapter up.
     */
    private void OBD_connect() {
        if (!sharedPrefs.getBoolean("OBD", false) || Constants.isOBDupAndRunning()) return;
        try {
            // The first paired device whose name contains OBD or ELM is connected; an exception
            // from any device ends the search.
            for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                String name = d.getName() == null ? "" : d.getName().toUpperCase(Locale.US);
                if (!name.contains("OBD") && !name.contains("ELM")) continue;
                BluetoothSocket socket = d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                socket.connect();
                Constants.OBDsocket = socket;
                // The socket is published in Constants before the reset, because every setup
                // command reads it from there.
                OBD_reset();
                return;
            }
        } catch (Exception e) {
            leaveBreadcrumb("A=SNDPOS_OBDCONNECT->" + e.getMessage());
        }
    }

    /**
     * Resets the adapter, creates the speed, VIN and distance commands with a 1-second response
     * delay, and sends echo off, line feed off, timeout, headers off and automatic protocol. The
     * setup counts as successful only if every step worked; otherwise the socket is closed and the
     * socket and commands are set to null.
     */
    private void OBD_reset() {
        leaveBreadcrumb("I=SNDPOS_OBD_reset called");
        boolean resetOK=false;
        boolean OKfine;
        try {
            new ObdResetCommand().run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
            OKfine = true;
        } catch (Exception ee2) {

            leaveBreadcrumb("A=SNDPOS_OBDRESET->" + ee2.getMessage());
            OKfine = false;
        }

        try {
            Constants.OBDspeedCommand = new com.altavo.SpeedCommand_TGPS();
            Constants.OBDVinCommand = new VinCommand();
            Constants.OBDdistanceSinceCCCommand = new DistanceSinceCCCommand();

            Constants.OBDspeedCommand.setResponseTimeDelay(1000L);
            Constants.OBDVinCommand.setResponseTimeDelay(1000L);
            Constants.OBDdistanceSinceCCCommand.setResponseTimeDelay(1000L);


            try {
                new EchoOffCommand().run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
            } catch (Exception ee2) {
               leaveBreadcrumb("A=SNDPOS_OBDECHO->" + ee2.getMessage());
                OKfine=false;
            }

            try {
                new LineFeedOffCommand().run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
            } catch (Exception ee2) {
               leaveBreadcrumb("A=SNDPOS_OBDLINEFEED->" + ee2.getMessage());
                OKfine=false;
            }
            try {
                new TimeoutCommand(125).run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
            } catch (Exception ee2) {
               leaveBreadcrumb("A=SNDPOS_OBDTIME->" + ee2.getMessage());
                OKfine=false;
            }

            try {
                new HeadersOffCommand().run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
            } catch (Exception ee2) {
            leaveBreadcrumb("A=SNDPOS_OBDPROT->"+ee2.getMessage());
                OKfine=false;
            }

            try {
                new SelectProtocolCommand(ObdProtocols.AUTO).run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
                // resetOK takes the combined result of all earlier steps only once protocol
                // selection has worked.
                resetOK = OKfine;
            } catch (Exception ee2) {
            leaveBreadcrumb("A=SNDPOS_OBDSELECT->"+ee2.getMessage());
            }
        } catch (Exception e2) {
        }

            leaveBreadcrumb("A=SNDPOS_OBDRESETOK->"+resetOK);

        if (resetOK==false)
        {
            try {
                Constants.closeSocket(Constants.OBDsocket);
            } catch (Exception  xz){}
            Constants.OBDsocket=null;
            Constants.OBDspeedCommand = null;
            Constants.OBDVinCommand = null;
            Constants.OBDdistanceSinceCCCommand = null;

        } else {
            // After a successful setup, one speed read and one distance read are made; their
            // results are discarded and failures ignored.
            try {
                Constants.OBDspeedCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());

                Constants.OBDdistanceSinceCCCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
                Constants.OBDdistanceSinceCCCommand.getCalculatedResult();
            } catch (Exception z) {
            }
        }
    }

    /**
     * In dispatch mode, sends the driver's status and last good position to the V3 service on a
     * new thread, interrupting the previous one. The status comes from the stored online flag and
     * not from the argument; a non-empty statusFinal only sets the app offline after the request.
     */
    public synchronized void updateOnlineAvailability(final String statusFinal) {
        if (!Constants.isDispatchActive())
            return;

        // The previous thread is interrupted and dropped before a new request starts.
        if (currentExeTask != null) {
           currentExeTask.interrupt();
           currentExeTask = null;
        }

        String released = Constants.retrieveValue(CommonUtilities.DRIVER_ONLINE_KEY);
        String str2 = released != null ? released : "null";
        leaveBreadcrumb("I=V3C_SNDPOS_running->"+str2);
        // The stored online key "false" gives "Not Available"; any other value, or none, gives
        // "Available".
        String status = "Available";
        if (released != null && released.equals("false"))
            status = "Not Available";
        String str3 = Constants.retrieveValue("User_Profile");

        String wphp = Constants.retrieveValue("V3URL")+"/"+
                Constants.retrieveValue("V3URLSERVICE")+"?type=updateDriverStatus&iDriverId="+
                Constants.getDriverId(str3);

        if (Constants.lastknownlocGood!=null)
            wphp=wphp+"&latitude="+ Constants.lastknownlocGood.getLatitude()+"&longitude="+
                    Constants.lastknownlocGood.getLongitude();

        // "Not Available" is sent every time; "Available" only when it differs from the status
        // sent before.
        if (status.equals("Not Available"))
            wphp+="&Status="+status;
        else if (!statusold.equals(status))
            wphp=wphp+"&Status="+status;

        statusold=status;
        wphp += "&isUpdateOnlineDate=true";


        wphp+=Constants.generalStuffForV3C(str3);



        final String wphp1 = wphp;

        (currentExeTask = new Thread(new Runnable() {
            @Override
            public void run() {
                Constants.webservices(wphp1);

                try {

                    // With a non-empty statusFinal, the main screen is switched offline, or the
                    // online key is set to "false" when another screen is in front.
                    if (!statusFinal.equals("")) {
                        Activity mtc = MyApp.getCurrentActivity();
                        if (mtc instanceof AltaVoActivity) {
                            ((AltaVoActivity) mtc).setOfflineState();
                        } else {
                            Constants.storedata(Constants.DRIVER_ONLINE_KEY, "false");
                        }
                    }
                } catch (Exception ex) {

                }
            }

        })).start();
    }

    /**
     * Stops and drops the repeating driver-status task held in Constants, if any.
     */
    public void stopFreqTask() {
        leaveBreadcrumb("I=V3C_SNDPOS_stopped");

        if (Constants.updateDriverStatusTask != null) {
            Constants.updateDriverStatusTask.stopRepeatingTask();
            Constants.updateDriverStatusTask= null;
        }
    }

    /**
     * Decides, in dispatch mode with the driver online and the vehicle stopped, whether to go
     * offline. It returns true only for automatic offline with the app in the background or the
     * screen off; otherwise, after the configured minutes without activity, it shows a
     * confirmation that sets the driver offline if it is not answered within 30 seconds.
     */
    private boolean doWeStop() {
        if (alertConfirmOnline!=null && alertConfirmOnline.isShowing()) return false;

        if (!Constants.isDispatchActive())
            return false;

        boolean isonline = Constants.retrieveValue(CommonUtilities.DRIVER_ONLINE_KEY).equals("true");


        if (!isonline) return false;

        // While moving, LASTACTIONTIME is refreshed, so inactivity is counted only from when the
        // vehicle stopped.
        boolean stopgoing = !sharedPrefs.getBoolean("STOPPED", true);
        if (stopgoing) {
            Constants.storedata("LASTACTIONTIME", "" + new Date().getTime());
            return false;
        }

        // This local stopped holds PROCESSINGSTOPPED (default true) and hides the field; while
        // processing, the method returns false.
        boolean stopped = sharedPrefs.getBoolean("PROCESSINGSTOPPED",true);
        if (stopped) return false;

        // 0 disables the action
        int accentedminutesnoactivity = Constants.getAcceptedDispatchingNoActivityTime();
        // Example: 10 minutes gives 600000 ms; 0 turns the check off.
        if (accentedminutesnoactivity==0) return false;

        int ms = accentedminutesnoactivity * 60 * 1000;
        boolean backgroud = MyApp.isMyAppInBackGround();

        // The request and driver-arrived screens, and a current trip whose eHailTrip is present
        // and not "Yes", block going offline.
        if (Constants.dispatchingAutomaticOffline() &&  (backgroud || !powerManager.isInteractive())) {
                Activity activity = MyApp.getCurrentActivity();
                if (activity instanceof CabRequestedActivity) return false;
                if (activity instanceof DriverArrivedActivity) return false;

                if (AltaVoActivity.data_trip!=null) {
                    String isHailed = AltaVoActivity.data_trip.get("eHailTrip");
                    if (isHailed!=null &&  !isHailed.equals("Yes") )
                        return false;
                }

                return true;
        } else {
            String nextwhenStop = Constants.retrieveValue("LASTACTIONTIME");
            if (nextwhenStop.equals("")) return false;

            // The alert fires once the last action is more than the configured time in the past;
            // resetting LASTACTIONTIME first keeps it from firing again on the next second.
            if (Double.parseDouble(nextwhenStop) + ms < new Date().getTime()) {
                Constants.storedata("LASTACTIONTIME", "" + new Date().getTime());

                Breadcrumb.leaveBreadcrumb("I=Going offline alert asking question");
                MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        final MediaPlayer mp = MediaPlayer.create(MyApp.getContext(), notification);

                        TextView textVtitle = Constants.getTextView(MyApp.getContext().getString(R.string.alert));
                        AlertDialog.Builder altBoxS = new AlertDialog.Builder(MyApp.getCurrentActivity());
                        altBoxS.setMessage("").setCancelable(true).setMessage(MyApp.getContext().getString(R.string.noactivityconfirmonline))
                                .setCustomTitle(textVtitle)
                                .setPositiveButton(MyApp.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        mp.stop();
                                    }
                                });

                        alertConfirmOnline = altBoxS.create();
                        alertConfirmOnline.show();

                        // The handler is created on the UI thread inside runOnUiThread; dismissing
                        // the dialog removes the pending timeout, so only an unanswered alert sets
                        // the driver offline.
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (alertConfirmOnline != null && alertConfirmOnline.isShowing()) {
                                    try {alertConfirmOnline.dismiss();} catch (Exception ex) {}
                                    Breadcrumb.leaveBreadcrumb("I=Going offline alert was not answered");
                                    updateOnlineAvailability("Not Available");
                                }
                            }
                        };

                        alertConfirmOnline.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                handler.removeCallbacks(runnable);
                            }
                        });

                        handler.postDelayed(runnable, 30 * 1000);
                    }
                });


                return false;
            }

        }

    return false;
    }

    /**
     * At most every 15 seconds and with one request at a time, fetches later bookings and stores
     * counts, urgency flags and time to the nearest booking for unassigned rides and for this
     * driver's own rides.
     */
    void checkBookings() {
        long now = new Date().getTime();
        // The next check time is moved ahead before the running-thread check, so a skipped call
        // also waits 15 seconds.
        if (checkBookingsNext>=now) return;
        checkBookingsNext=new Date().getTime()+ (15 * 1000);

        String str3 = Constants.retrieveValue("User_Profile");

        String wphp = Constants.retrieveValue("V3URL")+"/"+Constants.retrieveValue("V3URLSERVICE")+
                "?type=checkBookings&iDriverId="+
                Constants.getDriverId(str3)+"&UserType="+CommonUtilities.app_type;


            wphp+="&bookingType=checkBookings";

        wphp+="&DataType=LATER&limit=N";


        wphp+=Constants.generalStuffForV3C(str3);
        final String wphp1 = wphp;
        final String driveridmine = Constants.getDriverId(str3);

        if (thrd!=null && thrd.isAlive())
            return;

            thrd = new Thread(new Runnable() {
                @Override
                public void run() {

                    String str = com.altavo.Constants.webservices(wphp1);
                    boolean result = com.altavo.Constants.checkDataAvail(CommonUtilities.action_str, str);
                    long oldest = Long.MAX_VALUE;
                    long oldest2 = Long.MAX_VALUE;
                    String gotone = "N";
                    String gotone2 = "N";
                    int countnum1 = 0;
                    int countnum2 = 0;
                    String vbnos = "";
                    if (result) {
                        JSONArray arr = com.altavo.Constants.getJsonArray(CommonUtilities.message_str, str);
                        for (int i1 = 0; i1 < arr.length(); ++i1) {
                            JSONObject jObj = com.altavo.Constants.getJsonObject(arr, i1);

                            String iDriverId = com.altavo.Constants.getJsonValue("iDriverId", jObj.toString());
                            // An empty or "0" driver id marks an unassigned booking; cancelled
                            // ones are skipped.
                            if (iDriverId.equals("") || iDriverId.equals("0")) {
                                // unassigned booking
                                String eStatus = com.altavo.Constants.getJsonValue("eStatus", jObj.toString());
                                if (eStatus.equals("Cancel"))
                                    continue;

                                ++countnum1;
                                String strt = com.altavo.Constants.getJsonValue("dBooking_dateOrig", jObj.toString());
                                try {

                                    Date datepref = dateOrgigFormat.parse(strt);

                                    long diff = datepref.getTime() - new Date().getTime();

                                    long cur = Math.abs(diff);

                                    // Within 10 minutes either side of now marks urgency; a
                                    // booking in the past is uncounted again, and only future ones
                                    // set the nearest time.
                                    if (cur < (10 * 60 * 1000))
                                        gotone = "Y";
                                    if (diff > 0) {
                                        oldest = Math.min(oldest, datepref.getTime());
                                    } else --countnum1; //missed

                                } catch (ParseException ex) {}


                        } else {

                                // Only bookings of this driver are considered; their booking
                                // numbers are joined in order to compare with what the driver has
                                // seen.
                                if (!driveridmine.equals(iDriverId))
                                    continue;

                                String eStatus = com.altavo.Constants.getJsonValue("eStatus", jObj.toString());
                                if (eStatus.equals("Cancel"))
                                    continue;

                                String strt = com.altavo.Constants.getJsonValue("dBooking_dateOrig", jObj.toString());
                                try {

                                    Date datepref = dateOrgigFormat.parse(strt);
                                    long diff = datepref.getTime() - new Date().getTime();

                                    if (Math.abs(diff) < (10 * 60 * 1000))
                                        gotone2 = "Y";
                                    if (diff <= 0)
                                        continue;

                                    String vbNo = com.altavo.Constants.getJsonValue("vBookingNo", jObj.toString());
                                    vbnos += vbNo;
                                    ++countnum2;
                                    oldest2 = Math.min(oldest2, datepref.getTime());

                                } catch (ParseException ex) {}
                            }
                        }

                    }

                            // REMOVEBLINK is "Y" when the joined booking numbers equal
                            // DRIVERHASSEENHISTRIP.
                            com.altavo.Constants.storedata("REMOVEBLINK", Constants.retrieveValue("DRIVERHASSEENHISTRIP").equals(vbnos) ? "Y" : "N");

                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDRIDES", countnum1 + "");
                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDRIDESURGENCY", gotone);
                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDRIDESOWN", countnum2 + "");
                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDRIDESOWNURGENCY", gotone2);
                            // Time to the nearest future booking, formatted by convertTime; empty
                            // when there is none. Example: a booking 30 minutes ahead gives
                            // convertTime(1800000).
                            long currentime = (oldest2 - new Date().getTime());
                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDRIDESOWNCLOSEST", currentime >= 0 && countnum2!=0 ? com.altavo.Constants.convertTime(currentime) : "");
                            currentime = (oldest - new Date().getTime());
                            com.altavo.Constants.storedata("NUMBEROFPREBOOKEDUNASSIGNEDRIDESOWNCLOSEST", currentime >= 0 && countnum1!=0 ? com.altavo.Constants.convertTime(currentime) : "");

                }
            });
            thrd.start();
    }

    /**
     * stopSelf makes the system call onDestroy, which interrupts the loop thread and removes the
     * listeners.
     */
    private void stopthisservice() {
        stopSelf();
    }

    /**
     * Returning null means clients cannot bind; the service is used only through start commands.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    /**
     * Callback of UpdateFrequentTask; it has an empty body.
     */
    @Override
    public void onTaskRun(){
    }
}
