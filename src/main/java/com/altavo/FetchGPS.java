/*
 * A foreground service that records location fixes and, when OBD is enabled, pressure readings for
 * about two hours after tracking starts. onCreate shows a persistent notification. onStartCommand
 * starts a wait thread and a price thread. The wait thread, before Oreo, waits until
 * AltaVoActivity is no longer running; then, unless the "STOPPED" preference is set, it starts
 * location updates on the main thread. The price thread copies "PRICEACCRUED" into the
 * notification text each second. Fixes go to the activity on Oreo and later when it is set;
 * otherwise they are stored as parcel bytes and saved to "FetchGPSBig". onDestroy unregisters the
 * listener, saves once more and interrupts the threads.
 */
package com.altavo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.bluelionsolutions.altavo.R;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.UnableToConnectException;
import com.github.pires.obd.exceptions.UnknownErrorException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FetchGPS extends Service {
    /**
     * Created on first use by logMessage and reused after that.
     */
    SessionStore logger = null;


    /**
     * Each element is one fix marshalled to a byte array; saveLocations rewrites the whole list
     * each time.
     */
    ArrayList<Object> locationBlobs = new ArrayList<>();
    ArrayList<Object> pendingBlobs = new ArrayList<>();
    public android.location.LocationManager locationManager;
    /**
     * Used only by the pre-Oreo listener path to drop repeated fixes.
     */
    Location lastLocation = null;
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours measured from startTime. Both the
     * listener and the OBD loop check it.
     */
    long timeoutMillis = 1000 * 60 * 60 * 2;
    long startTime = 0;
    /**
     * Starting at 0 makes the first stored fix trigger an immediate save.
     */
    long lastSaveTime = 0;
    /**
     * Opened lazily in append mode by appendObdLog and kept open for the life of the service.
     */
    BufferedWriter obdWriter = null;

    SharedPreferences prefs = null;
    Thread obdThread = null;
    Thread waitThread = null;
    Thread priceThread = null;
    AltaVoActivity activity;
    /**
     * True on API 26+. It picks the notification style, skips the wait loop, and sends fixes to
     * the activity instead of storing them.
     */
    boolean useOreoChannels = false;
    final String version = "1";
    Context service;
    Notification notification = null;
    /**
     * Only set on the pre-Oreo path; the price thread updates the notification only when this is
     * non-null.
     */
    Notification.Builder notificationBuilder = null;
    /**
     * Starts empty, so the first price read, even the "?" default, counts as a change.
     */
    String lastPrice = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(26)
    public void onCreate() {
        super.onCreate();
        useOreoChannels = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        activity = AppGlobals.activity;
        service = this;

        Drawable icon = getPackageManager().getApplicationIcon(getApplicationInfo());
        // The cast requires the application icon to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

        if (useOreoChannels) {
            // The channel ID is the app name with "_2" appended. The same ID is passed to the
            // compat builder below.
            String id = getString(R.string.app_name) + "_2";
            CharSequence name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(getString(R.string.app_name));
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);


            // This path keeps only the built notification, so notificationBuilder stays null and
            // the price text is never updated on Oreo and later.
            notification = new NotificationCompat.Builder(this, id)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.appicon2)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true).build();

        } else {
            notificationBuilder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setSmallIcon(R.drawable.appicon2)
                    .setLargeIcon(bitmap)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            notification = notificationBuilder.build();

        }
        // Notification ID 1 is reused by the price thread's notify call, which replaces this
        // notification in place.
        startForeground(1, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Loaded before either thread starts, because both threads read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On Oreo and later the condition fails at once. Earlier versions poll once a
                    // second until the activity is no longer a task's base activity.
                    while (useOreoChannels == false && isActivityRunning(AltaVoActivity.class)) {
                        Thread.sleep(1000);
                    }
                    if (prefs.getBoolean("STOPPED", false) == false) {
                        // Posted to the main looper because this requestLocationUpdates overload
                        // delivers callbacks on the calling thread's Looper, and this worker
                        // thread has none.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startLocationUpdates();
                            }
                        });
                    } else {
                        return;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy lands here and also asks the service to stop.
                    stopSelf();
                }
            }
        });
        waitThread.start();

        priceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Runs until interrupted. A price check is skipped while "STOPPED" is true,
                    // but the one-second sleep still happens.
                    while (true) {
                        if (prefs.getBoolean("STOPPED", false) == false) {
                            try {
                                String price = prefs.getString("PRICEACCRUED", "?");
                                if (price.equals(lastPrice) == false) {
                                    lastPrice = price;
                                    // On Oreo and later notificationBuilder is null, so the change
                                    // is recorded in lastPrice but not shown.
                                    if (notification != null && notificationBuilder != null) {
                                        notificationBuilder.setContentText(lastPrice);
                                        nMgr.notify(1, notificationBuilder.build());
                                    }
                                }
                            } catch (Exception ex2) {
                            }

                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ex0) {
                    stopSelf();

                }
            }
        });
        priceThread.start();
        // If the process is killed, the system restarts the service and redelivers the intent.
        // That runs this method again and creates new threads.
        return START_REDELIVER_INTENT;
    }


    private void startLocationUpdates() {
        // startTime also bounds the OBD loop, so it is set before that thread starts.
        startTime = System.currentTimeMillis();
        // OBD polling runs on its own thread because it sleeps and blocks on socket I/O.
        if (AppGlobals.isObdEnabled()) {
            obdThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    pollObd();
                }
            });
            obdThread.start();
        }
        locationManager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
        File storage = getFilesDir();
        // Removes files left by an earlier run before new fixes are collected.
        new File(storage, "FetchGPSBig").delete();
        new File(storage, "FetchOBDBig").delete();
        new File(storage, "FetchGPSSmall").delete();

        try
        {
            // A minimum time and distance of 0 ask for every fix. The same listener is registered
            // for three providers, so near-identical fixes can arrive; the listener drops only
            // exact repeats.
            this.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        catch(IllegalArgumentException ex)
        {
            Log.e("MTC", "GPS Fetched Error1");
        }
        catch(SecurityException ex)
        {
            Log.e("MTC", "GPS Fetched Error2");
        }
        catch(Exception ex)
        {
            Log.e("MTC", "GPS Fetched Error3");
        }
        // Each provider has its own try, so a missing permission or an unavailable provider for
        // one does not block the others.
        try
        {
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        catch(IllegalArgumentException ex)
        {
            Log.e("MTC", "GPS Fetched Error4");
        }
        catch(SecurityException ex)
        {
            Log.e("MTC", "GPS Fetched Error5");
        }
        catch(Exception ex)
        {
            Log.e("MTC", "GPS Fetched Error6");
        }
        try
        {
            this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
        }
        catch(IllegalArgumentException ex)
        {
            Log.e("MTC", "GPS Fetched Error7");
        }
        catch(SecurityException ex)
        {
            Log.e("MTC", "GPS Fetched Error8");
        }
        catch(Exception ex)
        {
            Log.e("MTC", "GPS Fetched Error9");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            // Null when startLocationUpdates never ran, for example when "STOPPED" was set.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
        // Writes any fixes received since the last ten-second save.
        saveLocations();
        // Each interrupt ends that thread's loop through its InterruptedException handler.
        if (obdThread != null && obdThread.isAlive()) {
            obdThread.interrupt();
        }
        if (waitThread != null && waitThread.isAlive()) {
            waitThread.interrupt();
        }
        if (priceThread != null && priceThread.isAlive()) {
            priceThread.interrupt();
        }
    }


    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location incomingLocation) {
            long now = System.currentTimeMillis();
            // The timeout is only checked when a fix arrives, so with no fixes the updates
            // continue past two hours.
            if (now - startTime > timeoutMillis) {
                locationManager.removeUpdates(locationListener);
                saveLocations();
                stopSelf();
            } else {
                // Fixes sent to the activity are not stored or deduplicated, and any exception
                // from it is ignored.
                if(useOreoChannels && activity != null) {
                    try {
                        activity.updateLocation(incomingLocation);
                    } catch (Exception ex2) {
                    }
                }else {
                    // Skip a fix identical to the previous one
                    if (lastLocation != null && lastLocation.getTime() == incomingLocation.getTime() && lastLocation.getLatitude() == incomingLocation.getLatitude() && lastLocation.getLongitude() == incomingLocation.getLongitude()) {
                        return;
                    }
                    lastLocation = incomingLocation;
                    String b = incomingLocation.getLatitude() + "/" + incomingLocation.getLongitude();
                    logMessage("A=FetchGPS->" + b);
                    // Location is Parcelable but not Serializable, so it is turned into a byte
                    // array that ObjectOutputStream can write.
                    Parcel parcel = Parcel.obtain();
                    incomingLocation.writeToParcel(parcel, 0);
                    byte[] bytes = parcel.marshall();
                    parcel.recycle();
                    locationBlobs.add(bytes);
                    // Throttles saves to one per 10,000 ms. For example, fixes at 5,000 and 12,000
                    // ms after a save at 0 trigger no save, and one at 10,000 ms would.
                    if (now >= lastSaveTime + 10000) {
                        lastSaveTime = now;
                        saveLocations();
                    }
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Replaces "FetchGPSBig" in app-private storage with the whole list, written as a single
     * object. Write errors are swallowed, so a failed save leaves no trace.
     */
    private void saveLocations() {
        FileOutputStream o3;
        ObjectOutputStream o4;
        try {
            Context c = AppGlobals.context;
            o3 = openFileOutput("FetchGPSBig", MODE_PRIVATE);
            o4 = new ObjectOutputStream(o3);
            o4.writeObject(locationBlobs);
            o4.close();
            o3.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Appends one line per call and flushes each time, so a line is on disk even if the process
     * dies.
     */
    private void appendObdLog(String commit) {
        try {
            if (obdWriter == null) {
                String path = AppGlobals.getLogDirectory();

                try {
                    new File(path).mkdirs();
                } catch (Exception ex3) {
                }
                // Joined without a separator, so getLogDirectory must return a path that ends in
                // one.
                path += "OBD.obd";
                File myFile = new File(path);
                FileWriter fWriter;
                fWriter = new FileWriter(myFile, true);
                obdWriter = new BufferedWriter(fWriter);
            }
            obdWriter.write(commit + "\n");
            obdWriter.flush();

        } catch (IOException e) {
            Log.e("MTC", "coudnt write OBD signals");
        }
    }

    /**
     * Until two hours after startTime, this loop sleeps for waitTime, reads pressure and speed
     * over the OBD socket, and appends a "value;epochMillis" line. Success resets the delay to 500
     * ms. Failures log "0;" and back off: 2000 ms on a null pointer, and 1000 ms for connection,
     * no-data, I/O and other errors. A non-numeric response keeps the current delay.
     */
    private void pollObd() {
        long waitTime = 500;

        while (System.currentTimeMillis() - this.startTime <= this.timeoutMillis) {
            try {
                Thread.sleep(waitTime);
                try {
                    // Read before the speed command runs again, so this holds the speed from the
                    // previous successful pass.
                    String lastSpeed = AppGlobals.speedCommand.getCalculatedResult();
                    AppGlobals.pressureCommand.run(AppGlobals.obdSocket.getInputStream(), AppGlobals.obdSocket.getOutputStream());

                    // A result that cannot be parsed as a number throws NumberFormatException,
                    // which the generic catch handles with a 1000 ms delay.
                    double mapValue = Double.parseDouble(AppGlobals.pressureCommand.getCalculatedResult());
                    // A non-zero pressure is kept only when the previous and current speeds are
                    // both non-zero. For example, a previous speed of "0" and a current speed of
                    // "30" log "0.0;…".
                    if (mapValue != 0) {
                        AppGlobals.speedCommand.run(AppGlobals.obdSocket.getInputStream(), AppGlobals.obdSocket.getOutputStream());
                        String currentSpeed = AppGlobals.speedCommand.getCalculatedResult();

                        // Keep the reading only while both speed samples are non-zero
                        if (Integer.parseInt(currentSpeed) != 0) {
                            if (Integer.parseInt(lastSpeed) == 0) {
                                mapValue = 0;
                            }
                        } else {
                            mapValue = 0;
                        }
                    }


                    long now = new Date().getTime();
                    // A double concatenates with a decimal point, so success lines read like "0.0"
                    // or "101.0", while the error lines below write "0".
                    appendObdLog(mapValue + ";" + now);
                    waitTime = 500;
                } catch(NullPointerException nullEx) {
                     {
                        long now = new Date().getTime();
                        appendObdLog("0;" + now);
                        waitTime = 2000L;
                    }
                } catch(UnableToConnectException | UnknownErrorException noDataEx) {
                     {
                        long now = new Date().getTime();
                        appendObdLog("0;" + now);
                        waitTime = 1000L;
                    }
                } catch(NonNumericResponseException ex1) {
                    long now = new Date().getTime();
                    appendObdLog("0;" + now);
                } catch(NoDataException | IOException ex2) {
                    long now = new Date().getTime();
                    appendObdLog("0;" + now);
                    waitTime = 1000L;
                }
                catch(Exception ex) {
                    long now = new Date().getTime();
                    appendObdLog("0;" + now);
                    waitTime = 1000L;
                }
            } catch(InterruptedException ex2) {
                // Interruption comes from onDestroy, so the thread returns without calling
                // stopSelf.
                return;
            }
        }
        // Reached only when the two-hour window has passed.
        this.stopSelf();
    }

    /**
     * Compares the class's canonical name, ignoring case, with each running task's base activity.
     * A missing ActivityManager or any exception during the scan gives false.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        try {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                    return true;
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    private void logMessage(String message) {
        if(this.logger == null) {
            // Created with two null arguments on the first message.
            this.logger = new SessionStore(null, null);
        }
        SessionStore l = this.logger;
        l.record(message);
    }
}
