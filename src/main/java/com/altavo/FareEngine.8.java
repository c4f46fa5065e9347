package com.altavo;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Service holding trip state in statics and feeding each location fix into the taximeter,
 * breadcrumb trail and tariff lookup; state lives at class level so it stays shared by the
 * activity and the background threads.
 */
public class FareEngine extends Service {
	static AltaVoActivity mtc;
	static int parmsreadcalls = 0;
	static String feedC4 = "";
	static boolean launching = true;
	static boolean backseat = false;
	static boolean geoReceiptFromDone= false;
	static String geoReceiptFrom="";
	static String geoReceiptTo="";
	static Address geoReceiptFromStructeredAddress = null;
	static String report2Company = "";
	static LatLngBounds.Builder builderScreenshot = new LatLngBounds.Builder();
	static int centermap = 2;
	static boolean crumbsBLACK = true;
	static boolean crumbsSPEED = false;
	static Polyline crumbs = null;
	static ArrayList<PolylineOptions> allcrumbsPolylineOptions = new ArrayList();
	static ArrayList<Polyline> allcrumbs = new ArrayList<Polyline>();
	static int latlngColorChanged = 0;
	static int updateruns = 0;
	static boolean simulation = false;
	static boolean stopped = true;
	static float time2waitGPSFromThePast = Float.MAX_VALUE;
	static int numberLocations=0;
	static Intent tripLocService_intent = null;
	static SharedPreferences loginDetails = null;
	static SharedPreferences.Editor loginDetailsEditor;
	static ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>(); //list of all available tariffs
	static ArrayList<Object> taximoved = new ArrayList();
	static ArrayList<tarifdata> tarifsfoundCACHE = new ArrayList<tarifdata>(); //list of all available tariffs in cache
	static String start = "---";
	static int tarifdetaillocal = -1;
	static int tarifdetaillocalOBD = -1;
	static int tarifdetail = -1;
	static Location initialLocation;
	static Location myLocation = null;
	static LatLng tripStartLatLng = null;
	static tarifdata tarifread;
	static int lastnonAP = 0,lastprevnonAP=0;
	static long timelimit = 0L;
	static long timelimitGPS = 0L;
	static long manageSatelliteDisplayLastGPS = 0l;
	static Date timelimitDATE = null;
	static boolean locStop = false;

	public static void updateWithNewLocation(final Location mloc) { //give the last GPS position
		boolean crumbsPREV = crumbsBLACK;
		manageSatelliteDisplayLastGPS=(new Date()).getTime();
		Constants.lastknownloc = mloc;
		String locSource = mloc.getProvider();
		if (locSource==null)
			locSource = "?";
		if (!simulation) {
			// Outside simulation a fix stamped before either cut-off time is dropped, so stale or
			// cached positions cannot reach the trip; a cut-off of 0 lets every fix through.
			if (mloc.getTime()<timelimit || mloc.getTime() < timelimitGPS) {
				Breadcrumb.leaveBreadcrumb("I=LocationReceivedTimeTest " + locSource + " " + mloc.getTime() + " " + timelimit + " " + timelimitGPS);
				return;
			}
		}
		//Location has passed the boundaries of time

		if (!FareEngine.stopped) {
			if (locSource.equals("gps")) {
				// Age of the gps fix in whole seconds, floored at 0 for a fix stamped slightly in
				// the future: a fix taken 2500 ms ago counts as 2.
				long waitedSeconds = Math.max(0, ((new Date()).getTime() - mloc.getTime()) / 1000); //ms to s
				// Keeps the smallest age seen, so it starts at Float.MAX_VALUE and only ever goes
				// down during a running trip.
				time2waitGPSFromThePast = Math.min(time2waitGPSFromThePast, waitedSeconds);
				Breadcrumb.leaveBreadcrumb("I=LocationReceivedAfterSimulation " + locSource + " " + FareEngine.time2waitGPSFromThePast);
			}
		}
		// Runs only until a fix has been kept; a fix of bad quality returns below before
		// myLocation is set, so the next fix goes through this block again.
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
			// Both markers are reset before the first point is added, so quality checks start from
			// a clean state.
			boolean newpoint2keep = addpoint(mloc); //puts a point in locationlatlng if quality allows
			if (newpoint2keep) {
				Constants.lastknownlocGood=mloc;
			}
			try {
				mtc.updateGPS_badquality(mloc);
			}
			catch (Exception e){}
			if (!newpoint2keep){
				// On a rejected fix the colour flag set by the quality check is restored, so one
				// bad fix cannot split the trail into a new segment.
				crumbsBLACK=crumbsPREV; //prevent toggling black and red when GPS is bad
				return;
			}
			else {
				try { //this might be the first location with speed >0, but dialog is still open therefore
					AltaVoActivity.gpsBadQuality.dismiss();
				} catch (Exception e) {
				}
			}
			String db1 = stopped?MyApp.getContext().getString(R.string.go_):MyApp.getContext().getString(R.string.end_of_trip);
			// Read only; its result is unused and the value is overwritten two lines below.
			loginDetails.getString("ENDOFTRIPBUTTON","");
			loginDetailsEditor.putString("ENDOFTRIPBUTTONVISIBILITY","Y");
			loginDetailsEditor.putString("ENDOFTRIPBUTTON", db1);
			loginDetailsEditor.commit();
			// myLocation and initialLocation are set only after the fix has passed the quality
			// check; the tariff thread and the trip start below depend on them being non-null.
			myLocation = mloc;
			initialLocation = mloc;
			try {
				if (mtc!=null) {
					if (mtc.metersXML==0) {
						double lat = mloc.getLatitude();
						double lng = mloc.getLongitude();
						// Places the origin pin about 0.0045 degrees of longitude east, roughly
						// 500 m at the equator and less toward the poles; the normal layout uses
						// 0.0025.
						LatLng ll = new LatLng(lat, lng + 0.0045);//if too close it is difficult to grab
						if (mtc.tagLayout.equals("normal")) {
							lat = mloc.getLatitude();
							lng = mloc.getLongitude();
							ll = new LatLng(lat, lng + 0.0025);
						}
						if (mtc.dragMeFrom != null && mtc.dragMeHere != null) {
							// Pin updates are held under the activity lock in short sections; the
							// same lock guards each marker change in this method.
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
						// With a loaded meter layout the destination pin goes to the last point of
						// ggg instead of an offset from the fix.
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
				// A non-zero reg zooms to 16 every time; otherwise the map only recentres, and
				// zooms only on a running trip with centring enabled.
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

		// Trip underway: extend the trail. Only updateruns 0 records; any other value ends
		// location updates below.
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
				// Needs at least two entries in taximoved; the new segment ends at the last
				// recorded Location there, or at the fix itself when that entry is not a Location.
				if (!crumbsSPEED && taximoved.size() > 1) {
					LatLng ll = new LatLng(mloc.getLatitude(), mloc.getLongitude());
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
						// Each segment starts at a point of the previous polyline: index 0 right
						// after the trip start, index 1 afterwards, which is that segment's end
						// point, so segments join end to end.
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
							// If the map is not ready the options are queued in
							// allcrumbsPolylineOptions so the segment can be drawn later.
							crumbs = mtc.map.addPolyline(plo);
							allcrumbs.add(crumbs);
						}
						catch (Exception e){
							allcrumbsPolylineOptions.add(plo);
							Breadcrumb.leaveBreadcrumb("I=CrumbsinArrea4Later");
						}
					} else {
						// Same colour: a plain segment with default width and colour.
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
					// centermap 1 follows every fix; 2 refits the view only when the start or the
					// current point leaves the screen; 0 leaves the camera alone.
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
					// Collects every trail point so a later screenshot can frame the whole trip.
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

		// Tariffs are read in the background only when no connection is open and there is at most
		// one fix so far or no tariff found yet.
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
							// Cleared before the cache read so a failed read leaves an empty list
							// instead of tariffs from an earlier area.
							tarifsfound.clear(); //clear previous results
							tarifsfound = new ArrayList<tarifdata>(getTarifFromCache());
						} catch (ParserConfigurationException e) {
							Constants.feedback("&msg=PARSE1" + e.getMessage(), "error");
						} catch (IOException e) {
							Constants.feedback("&msg=PARSE3" + e.getMessage().toString(), "error");
						}
						// Relies on myLocation being set by the first-fix block; a null there
						// falls into the outer catch and ends the thread.
						mtc.selectTarifs(myLocation.getLatitude(), myLocation.getLongitude());
						tarifdetaillocal = -1;
						tarifdetaillocalOBD = -1;
						tarifdetail = 0;
						try {
							mtc.showtarifdetail(tarifdetail);
						} catch (Exception e) {
						}
						setKmMile();
						// The trip start is reported only if the meter is still running after the
						// read; a stop during the read skips it.
						if (!stopped) { //launched and still running; if stopped during this read the trip is not started
							if (Constants.isDispatchActive()) {
								if (tripLocService_intent != null) {
									// API 26 and above must start the service as a foreground
									// service.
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
							// A cut-off of 0 means no start time is known, so a fixed text is
							// reported instead of the epoch.
							if (timelimit == 0) {
								dateTIME = MyApp.getContext().getString(R.string._no_date_);
							}
							// f3 is built but not used further.
							String f3 = "&C=3&LAT=" + initialLocation.getLatitude() + "&LON=" + initialLocation.getLongitude() + "&ADESC=" + tarifread.area_desc + "&AR=" + tarifread.area_ref + "&AS=" + tarifread.area_seq + "&started=" + URLEncoder.encode(dateTIME, "UTF-8");
							feedC4 = feedC4 + "&latstart=" + Constants.latlngFormat.format(initialLocation.getLatitude()) + "&lonstart=" + Constants.latlngFormat.format(initialLocation.getLongitude()) + "&started=" + dateTIME;
							if (Constants.isDubai())
								feedC4 = feedC4 + "&RTA=" + "Y"; //used below
							writeInterrupted(true);
							boolean reportToMyTaxi = Constants.sharedPrefs.getBoolean("reporttripstarted", false);
							String report2MyTaxi = "";
							if (reportToMyTaxi) {
								report2MyTaxi = Constants.sharedPrefs.getString("urlgo", "");
								// Reporting needs both the setting and a non-empty report address,
								// and below also a logged-in user.
								reportToMyTaxi = !report2MyTaxi.equals("") ? true : false;
							}
							reportToMyTaxi = !Constants.isUserLoggedIn() ? false : reportToMyTaxi; //not logged in: no report
							report2Company = "";
							if (reportToMyTaxi) {
								String screenShot = Constants.sharedPrefs.getBoolean("reportscreenshot", false) ? "Y" : "N";
								// Appends "?" only when the address does not already end with one,
								// so parameters follow "?" either way.
								String questionMark = !report2MyTaxi.endsWith("?") ? "?" : "";
								try {
									String originalOdometer = loginDetails.getString("ENTERODOMETER_" + Constants.getChassisAtLogin(), "0");//as recorded at the beginning of the shift
									String userchassisnumber = Constants.retrieveValue("SELECTEDCRA4REPORTHOME");//currently selected car
									boolean reportOdometer = false;
									if (!userchassisnumber.equals("")) {
										// The odometer from the shift start is sent only when a
										// car other than the "0" default is selected; otherwise 0.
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
									// Every free text is URL-encoded as UTF-8; missing address
									// parts of the origin are sent as "?". Trip number is
									// parmsreadcalls plus one.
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
						// With tariffs found and either a stopped meter or continuous reading off,
						// the first tariff is selected and no further read is made.
						if (tarifsfound.size() != 0 && (stopped || !continueRead) )  {
							tarifdetail = 0; //get the first one from the list
							setKmMile();
							loginDetailsEditor.putString("SHOWTARIFFDETAIL", "" + tarifdetail);
							loginDetailsEditor.commit();
							return;
						}
						// The online read happens at most once, guarded by alreadyretrieved.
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
		// First fix of a running trip: opens the first black trail segment, preferably at the last
		// recorded Location; a failing lookup keeps the current fix.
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
			// 0 makes the next segment start at this polyline's only point.
			latlngColorChanged = 0;
			tripStartLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
			// The receipt origin starts as bracketed coordinates until the geocoder thread
			// replaces it with an address.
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
			// Any other case, including a stopped meter, stops location updates and marks the
			// stop.
			locStop = true;
			removelocationupdates();
		}//after end of trip
	}

}
