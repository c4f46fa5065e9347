package com.altavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/**
 * Started service that keeps a foreground notification and pings the server on a background thread
 * every sendAgain milliseconds until interrupted.
 */
public class PingServer extends Service
{
	/**
	 * 12*60*60*1000 = 43,200,000 ms; int arithmetic here stays below Integer.MAX_VALUE before
	 * widening to long.
	 */
	long sendAgain = 12*60*60*1000;// 12 hours
	Notification notification = null;
	Notification.Builder builder = null;

	@Override
	public void onCreate() {
		super.onCreate();
                // The cast assumes the application icon is a BitmapDrawable; any other drawable
                // type throws ClassCastException here.
                Bitmap icon = ((BitmapDrawable)getPackageManager().getApplicationIcon(getApplicationInfo())).getBitmap();

		boolean oreoMore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		if (oreoMore) {
		    String id = getString(R.string.app_name) + "_4";
		    NotificationChannel channel = new NotificationChannel(id, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
		    channel.setDescription(getString(R.string.app_name));
		    getSystemService(NotificationManager.class).createNotificationChannel(channel);
		    builder = new Notification.Builder(this, id)
				    .setContentTitle(getString(R.string.app_name))
				    .setContentText(getString(R.string.locationinbackground))
				    .setLargeIcon(icon)
				    .setSmallIcon(R.mipmap.ic_launcher)
				    .setPriority(Notification.PRIORITY_DEFAULT)
				    .setAutoCancel(true);
		    notification = builder.build();
		    // Notification id 1 must be non-zero for startForeground to accept it.
		    startForeground(1, notification);
                } else {
		    builder = new Notification.Builder(this)
				    .setContentTitle(getString(R.string.app_name))
				    .setContentText(getString(R.string.locationinbackground))
				    .setSmallIcon(R.mipmap.ic_launcher)
				    .setLargeIcon(icon)
				    .setPriority(Notification.PRIORITY_DEFAULT)
				    .setAutoCancel(true);
		    notification = builder.build();
		    startForeground(1, notification);

                }

		Log.e("MTC", "Notif_4");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each onStartCommand starts a new thread, so repeated starts run several ping loops at
		// once.
		Thread websyncThr = new Thread(new Runnable() {
			public void run() {
				// onDestroy finds these threads by the "ping_" name prefix, so the name must keep
				// it.
				Thread.currentThread().setName("ping_loop");
			    String androidId = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

				String urls = Constants.url() + "ping.php" + "?" + "u="+androidId;
				while (!Thread.currentThread().isInterrupted())
                {
					try {
                        URL url = new URL(urls);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setDoOutput(true);
                        c.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
                        c.setConnectTimeout(20000);
                        c.setReadTimeout(50000);
                        c.setDoInput(true);
                        c.setUseCaches(false);
                        InputStream in;
                        // Codes 400 and above deliver their body only through getErrorStream;
                        // getInputStream would throw.
                        if (c.getResponseCode() >= 400) {
                            in = c.getErrorStream();
                        } else {
                            in = c.getInputStream();

                        }
                        BufferedInputStream bis = new BufferedInputStream(in);
					} catch (Exception e) {}
					// An interrupt during the sleep is the only way out of the loop; it also stops
					// the service.
					try {Thread.sleep(sendAgain);} catch (InterruptedException e) {PingServer.this.stopSelf(); break;}
				}
			}
		});
		websyncThr.start();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.e("MTC", "PING DESTROYED");
		try {
			// interrupt all ping loop threads
			Set<Thread> threads = Thread.getAllStackTraces().keySet();
			Thread threadArray[] = threads.toArray(new Thread[threads.size()]);
			for (Thread t : threadArray) {
				// Interrupts every thread in the process whose name starts with "ping_", not only
				// the ones this instance started.
				if (t.getName().startsWith("ping_")) {
					try { t.interrupt(); } catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}
}
