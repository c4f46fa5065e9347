package com.altavo;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.pires.obd.commands.PersistentCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.UnableToConnectException;
import com.github.pires.obd.exceptions.UnknownErrorException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FareEngine extends Service {

	static TextView widgetfare=null,widgetnexttrip=null,widgetunassignedtrip=null,widgettripstatus;
	static View widgetdispatch=null;
	static View inflatedViewWidget=null;

	static String oldfare="",oldstatus="";

	static SharedPreferences loginDetails=null;
	static boolean areExtrasIncludedInFare=false;
	static Thread calcTarifOBDCollection=null; //OBD data collector thread

	static ArrayList<Object> taximovedOBD=new ArrayList<Object>();

	static AltaVoActivity mtc=null;

	static String start="---";
	static boolean locStop=false;
	static ExecutorService executor = null; //controller of executions for Tarif Engine
	static List<Callable<OBD>> tasks = null;

	//starts the OBD collection thread, which polls RPM and speed through the executor
	public static void calcTarifOBDCollection_StartIt() {

		if (executor == null)
			executor = Executors.newCachedThreadPool();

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
						// Sample time is taken before any command runs, so a stalled read delays
						// the record but leaves its timestamp at the poll start.
						double speed = Double.parseDouble(Constants.OBDspeedCommand.getCalculatedResult());

						//if speed is non-zero ... let's poll the RPM again
						if (0 != speed) {
							Breadcrumb.leaveBreadcrumb("A=OBDRPMCommand_2 started");
							Constants.rpmCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());

							String rpm = Constants.rpmCommand.getCalculatedResult();
							Breadcrumb.leaveBreadcrumb("A=OBDRPMCommand_2 ended->" + rpm);
							// Both RPM results must parse as integers; a non-numeric value throws
							// NumberFormatException and falls through to the generic Exception
							// handler, which returns null.
							if (0 == Integer.parseInt(rpm) || 0 == Integer.parseInt(speedrpm)) //if either RPM reading is zero ... let's not count the speed
								speed = 0;
						}

						or.speed = speed;

						// The list is shared with whoever consumes the samples, so every add
						// happens under its own monitor.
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
						// Connection and I/O failures return a marker with when = -1 that is never
						// added to taximovedOBD, so no fare sample is recorded, and a non-null
						// result does not trigger the in-trip reset.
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
							// Run after the reset command so the library drops state it keeps from
							// before the reset.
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
					return or;
				}
			});
		}

		// A new collector thread is made on every call; the executor and the single task list are
		// created once and reused.
		calcTarifOBDCollection = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.currentThread().setName("FareEngine_OBDCollection");
					// Marked as master before the loop starts, so the rest of the app treats OBD
					// as the speed source while this thread runs.
					Constants.OBD_is_Master = true;
					Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER1->" + Constants.OBD_is_Master);
					try {
						mtc.setOBDMenuIcon();
					} catch (Exception e) {
					}

					// Blocks until the thread is interrupted; a true result ends the thread
					// without touching the socket.
					boolean isThisOK = calctarifOBDCollectionMethod();
					Breadcrumb.leaveBreadcrumb("I=OBDCollectionMethod->" + isThisOK);
					if (!isThisOK) { //block should not fail ... but if it fails ... then restart OBD connection
						try {
							Constants.closeSocket(Constants.OBDsocket);
						} catch (Exception o) {
						}
						// Clearing the socket after closing it forces the state change handler to
						// open a new connection.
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
		// Priority is set after start(), so the thread briefly runs at default priority.
		calcTarifOBDCollection.setPriority(Thread.MAX_PRIORITY);
	}

	//runs the OBD tasks every 500 ms until the thread is interrupted
	private static boolean calctarifOBDCollectionMethod() {
		List<Future<OBD>> results = null;

		Breadcrumb.leaveBreadcrumb("A=OBD_Collection_Starting");
		Breadcrumb.leaveBreadcrumb("A=OBD_Collection_Starting_rpmcompleted");
		// Poll period is 500 ms of sleep plus however long the tasks take, up to the 20 s limit.
		while (!Thread.currentThread().isInterrupted()) {
			try {

				Thread.sleep(500);
				// While locStop is set the loop keeps sleeping but sends no OBD commands.
				if (!locStop) {

					try {

						// invokeAll waits for every task or cancels those still running after 20
						// seconds; cancelled ones throw CancellationException from get() below.
						results = executor.invokeAll(tasks, 20, TimeUnit.SECONDS);

					} catch (InterruptedException ie) {
						Breadcrumb.leaveBreadcrumb("A=MTC_OBD_Timeout_Executor1");
						// Interruption means the thread is being stopped, so it returns true,
						// which skips the socket reconnect.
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
							// A null result means the task hit a null-pointer, cancellation or
							// unexpected error, so the adapter is reset in-trip; UnableToConnect,
							// I/O, unknown-error and non-numeric failures return a non-null marker
							// and do not trigger it.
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


	void widgetUpdateFare() {
		// Shows the accrued price with or without extras depending on areExtrasIncludedInFare, or
		// "---" when nothing is stored.
		String fareString = loginDetails.getString((areExtrasIncludedInFare) ? "PRICEACCRUEDWITHEXTRAS" : "PRICEACCRUEDENGINE", "---");

		widgetUpdateFare(fareString, false);
	}

	/**
	 * With killit the widget is only hidden; otherwise it is built on first use and refreshed.
	 * View work is posted to the main looper because callers may be on any thread.
	 */
	private void widgetUpdateFare(String fareString, final boolean killit) {

		if (!Constants.canDrawOverlayViews(Constants.context))
			return;

		// The overlay is a candidate only while the app is in the background or another activity
		// is in front.
		boolean showinitial = (MyApp.isMyAppInBackGround() ||
				!(MyApp.getCurrentActivity() instanceof AltaVoActivity)) ? true : false;

		boolean showit = (showinitial && Constants.displayWidget()) ? true : false;

		// A missing STOPPED flag counts as stopped, so the widget stays hidden until a trip has
		// set it to false.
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

				// Forces the first refresh to redraw, since a real fare won't equal this
				// placeholder.
				if (oldfare == null)
					oldfare = "oldstuff";


				String status = Constants.retrieveValue("ENDOFTRIPBUTTONTEXT");
				// Text, colors and visibility are only touched when the fare or status text
				// changed, avoiding redraws on every timer tick.
				if (!fare.equals(oldfare) || !oldstatus.equals(status)) {
					oldfare = fare;
					oldstatus = status;
					widgetfare.setText(fare);

					int color = Constants.sharedPrefs.getInt("PRICEACCRUEDCOLOR", 0);
					// Zero means no color stored, so the current text color is kept.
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

						// REMOVEBLINK = "Y" stops the own-rides line from blinking; the unassigned
						// line still blinks.
						if (blinkunassigned && removeblink.equals("Y"))
							blinkunassigned = false;

						// Example: closest ride "Main St 10:30" with 2 own rides shows "Main St
						// 10:30 (2)".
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

						// Stored as "next / unassigned", with "." standing for an empty side, e.g.
						// ". / Airport (3)".
						Constants.storedata("FAREENGINEBLINKTXT", numberofrides);

						if (blinkunassigned) {
							Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
							// Urgent own rides blink at 150 ms per fade instead of 500 ms.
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

						// A widget hidden for trip state still appears in background mode when
						// rides are waiting.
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

				// With the permanent widget option in the background, the overlay stays up showing
				// only dispatch info, with fare and status hidden.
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

}
