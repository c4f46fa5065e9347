/*
 * Foreground Android service that, on each start, chooses whether driver locations go out via
 * PubNub or via the server, then runs a repeating task that calls updateDriverLocations at a
 * configured interval. onCreate posts the ongoing notification, and onStartCommand sets viaServer,
 * builds the PubNub config when needed and creates the task once. Both onDestroy and onTaskRemoved
 * call stopFreqTask, which stops the task and releases the PubNub config.
 */
package com.altavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class UpdateDriverLocationService extends Service implements UpdateFrequentTask.OnTaskRunCalled {

    Notification notification = null;
    String iDriverId = "";
    /**
     * Interval in milliseconds; the 8000 default is replaced in onStartCommand by the configured
     * seconds times 1000.
     */
    int DRIVER_LOC_UPDATE_TIME_INTERVAL = 8000;
    Location lastPublishedLocation;
    Location driverLocation;
    ConfigPubNub configPubNub;
    UpdateFrequentTask updateDriverLocationsTask;
    boolean viaServer = false;
    Thread currentExeTask;

    @Override
    public void onCreate() {
        super.onCreate();

        // API 26 is Android O, the first level that requires a notification channel before
        // posting.
        boolean isMinAndroidO = Build.VERSION.SDK_INT >= 26;

        Bitmap appIcon = MyBackGroundService.AppIconHelper.getAppIcon(getPackageManager(), getPackageName());

        if(isMinAndroidO) {

            String CHANNEL_ID = getString(R.string.app_name) + "_6";// The id of the channel.
            CharSequence name = getString(R.string.app_name);// The user-visible name of the channel.
            String Description = getString(R.string.app_name);

            // IMPORTANCE_NONE keeps the channel's notifications from showing, while the service
            // still gets its required foreground notification.
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mChannel.setDescription(Description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(mChannel);

            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.locationinbackground))
                    .setLargeIcon(appIcon)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();

            // Id 1 is reused in onStartCommand, so the same notification is posted again rather
            // than a second one.
            startForeground(1, notification);

        } else {
            notification =
                    new Notification.Builder(this)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(getString(R.string.locationinbackground))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(appIcon)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setAutoCancel(true)
                            .build();

            startForeground(1, notification);
        }

        Breadcrumb.leaveBreadcrumb("I=UpdateDriverLocationService created");

        Log.e("MTC", "Notif_6");
    }

    @Override
    public int onStartCommand(Intent intent, int startmode, int somInt) {
        super.onStartCommand(intent,startmode,somInt);

        // Repeats the foreground call on every start, so the service is in the foreground after
        // each onStartCommand, not only after onCreate.
        startForeground(1, notification);

        Breadcrumb.leaveBreadcrumb("I=UpdateDriverLocationService started");

        iDriverId = Constants.getMemberId(null);
        String ENABLE_PUBNUB = Constants.retrieveValue("ENABLE_PUBNUB");

        String sFreshStart = "";
        // A null intent, as on a sticky restart, leaves sFreshStart as "" and allows PubNub; an
        // intent without the PAppVersion extra gives null and forces viaServer.
        if (intent != null)
            sFreshStart = intent.getStringExtra("PAppVersion");

        viaServer = false;

        if(!ENABLE_PUBNUB.equalsIgnoreCase("Yes") || (sFreshStart==null)) {
            viaServer = true;
        } else {
            configPubNub = new ConfigPubNub(UpdateDriverLocationService.this,true);
        }

        Breadcrumb.leaveBreadcrumb("I=UpdateDriverLocationService viaserver->"+viaServer);

        // Falls back to 8 seconds when the setting can't be parsed; for example "5" gives 5 * 1 *
        // 1000 = 5000 ms.
        int DRIVER_LOC_UPDATE_TIME_INTERVAL_SEC = Constants.parseIntegerValue(8, Constants.retrieveValue("DRIVER_LOC_UPDATE_TIME_INTERVAL"));
        DRIVER_LOC_UPDATE_TIME_INTERVAL = DRIVER_LOC_UPDATE_TIME_INTERVAL_SEC * 1 * 1000;

        // Later starts reuse the running task, so an interval read on those starts is not applied
        // until stopFreqTask clears the task.
        if (updateDriverLocationsTask == null) {
            updateDriverLocationsTask = new UpdateFrequentTask(DRIVER_LOC_UPDATE_TIME_INTERVAL);
            updateDriverLocationsTask.setTaskRunListener(this);
            updateDriverLocationsTask.startRepeatingTask();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart delivers a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRun() {
        updateDriverLocations();
    }

    public void updateDriverLocations(){
    }

    /**
     * Carries a web-service string and passes it to Constants.webservices when run.
     */
    class WebServiceRunnable implements Runnable {
        final UpdateDriverLocationService service;
        final String wphp;
        WebServiceRunnable(final UpdateDriverLocationService service, final String sWebService) {
            this.service = service;
            wphp = sWebService;
        }
        public void run() {
            Constants.webservices(wphp);
        }
    }


    /**
     * Clears both fields after releasing them, so a second call does nothing and the next
     * onStartCommand builds a fresh task.
     */
    public void stopFreqTask() {
        Breadcrumb.leaveBreadcrumb("I=UpdateDriverLocationService stopped");
        if (updateDriverLocationsTask != null) {
            updateDriverLocationsTask.stopRepeatingTask();
            updateDriverLocationsTask = null;
        }

        if (configPubNub != null) {
            configPubNub.releaseInstances();
            configPubNub = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFreqTask();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Runs when the app's task is removed from recents, stopping updates even though the
        // service itself is not destroyed.
        stopFreqTask();
    }

}
