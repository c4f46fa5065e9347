package com.altavo;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class FareEngine extends Service  {
    static AltaVoActivity mtc;

    static boolean backseat = false;
    static boolean backseatStopCollectingGPS = false;
    static Date backseatLastSend = null;
    static ArrayList<Location> backseatCollectedGPS = new ArrayList<>();
    static ArrayList<Location> backseatCollectedGPSWhenRestoring = new ArrayList<>();

    Timer repeatingTimer = null;

    @Override
    public void onDestroy() {
        // Flag cleared and timer cancelled here so a later start sees the engine as stopped; the
        // timer reference is dropped so it is never cancelled twice.
        Breadcrumb.leaveBreadcrumb("I=FareEngine Destroyed");
        super.onDestroy();
        fareEngineRunning = false;
        if (repeatingTimer != null) {
            repeatingTimer.cancel();
        }
        repeatingTimer = null;
        if (inflatedViewWidget != null) {
            // removeView throws if the widget is not attached to the window manager; the error is
            // logged and the widget reference is then kept.
            try {
                ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(inflatedViewWidget);
                inflatedViewWidget.setVisibility(View.GONE);
                inflatedViewWidget = null;
            } catch (Exception e) {
                Log.e("MTC", "aha");
            }
        }
    }

    private static class nTW {
        double meters = 0;
        double seconds = 0;
        double waited = 0;
        double waited_accrue = 0;
        double speed = 0;
        double veloc = 0;
    }

    public static class GetbackValues {
        double limitstart = 0;
        double limitend = 0;
        boolean limitadded=false;
        String stauwartezeit = "";
        int limitfirstentry=-1;
        int limitlastentry=-1;
    }

    public static void backSeatupdateDriverName(String driver_name1, String driver_name2, String driver_name3, String driver_name4, Drawable drawable, String password) {
        // In backseat mode, a connection thread that has finished counts as a stopped server, so
        // nothing is sent.
        if (backseat) {
            if (mtc.mConnectedThreadBackSeat == null || mtc.mConnectedThreadBackSeat.isAlive() == false)
                return; // server stopped at this point
        }
        if (mtc.mConnectedThreadBackSeat == null)
            return;
        Bitmap bitmap = null;
        if (drawable == null ) {
            // A null drawable falls back to the built-in avatar. Any drawable that is not a
            // BitmapDrawable makes the cast below throw ClassCastException.
            drawable = ResourcesCompat.getDrawable(MyApp.getContext().getResources(), R.drawable.user_avatarold,null);
        }
        bitmap = ((BitmapDrawable)drawable).getBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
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

    public static void backSeatLocation(Location location) {
        // While collecting is paused, fixes go to the restoring list instead of the send queue,
        // and none of them are sent from here.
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

        // The sender thread is created once, on the first queued fix, and then runs for the life
        // of the process; later calls only add to the queue.
        if (mtc.backSeatSendLocationThread == null) {
            mtc.backSeatSendLocationThread = new Thread(new Runnable() {
                // dly is the pause between batches in ms (2 s); waitingtoolong is 60 000 ms, the
                // gap after which a "stillhere" message is sent.
                int dly = 2000;
                int waitingtoolong = 60000;
                @Override
                public void run() {
                    Thread.currentThread().setName("mtc_backseatsendlocation");
                    backseatLastSend = new Date();
                    ArrayList<String> sendgps = new ArrayList<>();
                    while (true) {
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
                        // Drains the queue from the head. Null fixes are dropped, and each other
                        // fix becomes "lat;lon". For example, 48.1 and 11.5 become "48.1;11.5".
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
                        // An empty batch sends nothing, so idle periods cause no "loc" traffic.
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

    static boolean fareEngineRunning = false;
    static View inflatedViewWidget = null;
    static String start = "---";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
