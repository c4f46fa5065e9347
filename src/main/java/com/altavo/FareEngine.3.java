package com.altavo;
import android.app.Notification;
import android.app.Service;
import android.content.SharedPreferences;
import android.location.Location;
import androidx.core.content.ContextCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FareEngine extends Service {

    static calcul calcull;

    static AltaVoActivity mtc = null;

    static SharedPreferences.Editor loginDetailsEditor = null;

    static SharedPreferences extrasRunning = null;
    public static SharedPreferences.Editor editorextrasRunning = null;

    Notification.Builder builder = null;

    static Map<String, String> whiteLabelling;

    static tarifdata tarifread;
    static tarifdata tarifreadlocal;

    static ArrayList<tarifdata> tariffsUsed = new ArrayList<>();
    static ArrayList<Date> tariffsUsedDate = new ArrayList<>();

    static double isInBackgroundTime = 0;
    static double britishColumbiaTime = 0;
    static double britishColumbiaDistance = 0D;
    static double britishColumbiaSlow = 0;
    static int updateruns = 0;

    static int cTarifCount = 0;
    static boolean calctarifRunning = false;
    static int lastnon999 = 0;
    static int lastprevnon999 = 0;
    static boolean userSwitched = false;

    static Calendar maindescerror = null;

    static ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>();
    static ArrayList<Object> taximoved = new ArrayList<Object>();
    static ArrayList<Object> taximovedOBD = new ArrayList<Object>();
    static ArrayList<Object> taximovedFREE = new ArrayList<Object>();
    static int num = 0;
    static String start = "---";
    static int tarifdetaillocal = -1;
    static int tarifdetail = -1;
    static boolean realtariff = true;
    static Location myLocation = null;

    static boolean downloadOK = true;
    static boolean cache_exists = false;

    static boolean stopped = true;

    static boolean updaterunsthread = false;

    static boolean mitaxFare2Update = false;

    static double britishColumbiaTimeAmount = 0D;
    static double britishColumbiaDistanceAmount = 0D;
    static double britishColumbiaSlowAmount = 0D;
    static boolean britishColumbiaItIsTime = true;

    static float time2waitGPSFromThePast = Float.MAX_VALUE;
    static boolean locStop = false;
    static double extrasTotal = 0;

    private static Location newone = null;

    // The taximeter "odometer"
    private static class nTW {
        double meters = 0D;
        double seconds = 0D;
        double waited = 0D;
        /**
         * Extra seconds carried over beyond the waiting time already charged.
         */
        double waited_accrue = 0D;
        double speed = 0D;
        double veloc = 0D;
    }

    // Tariff calculation loop: walks the recorded taxi movements, applies geofence tolls,
    // impatience charges and distance or time limits, and reports crashes.
    static void calctarif() {
        try {
            Breadcrumb.leaveBreadcrumb("A=calctarif started");
            // A fresh run starts out marked as not stopped by the two-hour background limit; the
            // flag is set to "Y" further down.
            Constants.storedata("STOPPEDAFTER2HOURS", "N");
            ArrayList<String> fnames = new ArrayList<String>();
            ArrayList<Location> flonglat = new ArrayList<Location>();
            ArrayList<Double> fradius = new ArrayList<Double>();
            ArrayList<Double> ftoll = new ArrayList<Double>();
            ArrayList<String> ftime = new ArrayList<String>();
            // Counts the concurrently active runs; it is decremented once at the very end, even
            // after a crash.
            cTarifCount++;
            nTW bc_now = new nTW();
            lastnon999 = 0;
            lastprevnon999 = 0;
            userSwitched = false;
            calctarifRunning = true;
            // num is the index of the last processed entry in taximoved; every run starts again
            // from the first point.
            num = 0;
            // Set to -1 so that it differs from any selected tariff index and the first pass
            // counts as a tariff switch.
            tarifdetaillocal = -1;
            calcull.area_lcd = "";
            calcull.area_ref = 0;
            calcull.area_seq = 0;
            calcull.hashcode = 0;
            SimpleDateFormat lcdSDF = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
            // Today's date in the same format as area_lcd. It is used to tell a tariff re-read
            // today from an unchanged tariff.
            String lcd = lcdSDF.format(new Date());
            int am_i_stopped_because_two_hours = 0;
            int fincount = 0;
            int ticketFound = 0;
            double calibrationFactor = 1D;
            float mystatic_impatience_time = 0;
            double usewaitbalance = 0;
            // Seconds between synthetic points when no GPS fix arrives. It defaults to 30 and is
            // replaced per tariff by area_unit_time1, or by area_slow_seconds.
            int everyX = 30;
            while (true) {
                if (Thread.currentThread().isInterrupted()) break;
                // While maindescerror holds a time in the future, no fare work is done; the loop
                // only polls every 500 ms. Once that time has passed, the tariff state is reset
                // and the cause is shown to the user.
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
                        // When tariffs are available from the cache, tarifdetail becomes 0 and
                        // tarifdetaillocal -1. This forces a tariff switch on the next pass.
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
                // A tariff switch is any change of the selected tariff index since the previous
                // pass.
                if (tarifdetaillocal != tarifdetail) tarifdiff = true;
                if (tarifdiff) {
                    Breadcrumb.leaveBreadcrumb("A=calctarif tarif " + tarifdiff + "->" + tarifdetaillocal + "-" + tarifdetail);
                    tarifdetaillocal = tarifdetail;
                    tarifreadlocal.increment = tarifreadlocal.area_price1;
                    mitaxFare2Update = true;
                    // The same area, the same sequence and the same date as the tariff already in
                    // use do not count as a switch, unless that date is today. This keeps an
                    // identical tariff from restarting the fare.
                    if (tarifreadlocal.area_ref == calcull.area_ref && tarifreadlocal.area_seq == calcull.area_seq && tarifreadlocal.area_lcd.equals(calcull.area_lcd)) {
                        if (!tarifreadlocal.area_lcd.equals(lcd)) {
                            tarifdiff = false;
                        }
                    }
                }
                stopped = Constants.sharedPrefs.getBoolean("STOPPED", true);
                // The loop exits only when the meter is stopped, no switch is pending and all
                // recorded points are consumed, meaning fewer than 2 points or num at the last
                // index.
                if (stopped && !tarifdiff) {
                    if ((taximoved.size() < 2) || (num >= (taximoved.size() - 1))) {
                        break;
                    }
                }

                boolean checkTwoHours = false;
                if (MyApp.isMyAppInBackGround()) {
                    if (am_i_stopped_because_two_hours == 0 && !stopped) checkTwoHours = true;
                }

                // The two-hour stop is only checked while the app is in the background, the meter
                // is running, it has not fired already in this run, and the loop is idle at the
                // last point.
                if (checkTwoHours) {
                    if ((num + 1) == taximoved.size()) {
                        if (isInBackgroundTime != 0) {
                            Date fnow = new Date();
                            long elapsed = fnow.getTime();
                            // 2 * 60 * 60 * 1000 = 7 200 000 ms, which is two hours after the
                            // background start stored in isInBackgroundTime.
                            if (elapsed > (isInBackgroundTime + (2 * 60 * 60 * 1000))) {
                                Breadcrumb.leaveBreadcrumb("A=Background Calctarif stopped after 2 hours->" + isInBackgroundTime + " " + fnow.getTime());
                                Constants.storedata("STOPPEDAFTER2HOURS", "Y");
                                // Depending on updateruns, the pending state transitions are first
                                // padded with Date markers, one or two per list, so that the final
                                // stop marker below lands in the stop state. updateruns then ends
                                // at 2.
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
                                // locStop keeps synthetic points from being added after this
                                // forced stop.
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
                if (tarifdiff) {
                    // The identity of the tariff now in use is recorded, so a re-read of the same
                    // tariff can be recognised above.
                    calcull.hashcode = tarifreadlocal.hashCode();
                    calcull.area_lcd = tarifreadlocal.area_lcd;
                    calcull.area_ref = tarifreadlocal.area_ref;
                    calcull.area_seq = tarifreadlocal.area_seq;
                    try {
                        backSeatGeneralInformation(tarifreadlocal);
                        backSeatTellAboutPaymentMethods(tarifreadlocal);
                    } catch (Exception e2) {
                    }
                    // The synthetic point interval follows the tariff's time unit. When the tariff
                    // charges only slow-speed surcharges and has no time unit, the slow-seconds
                    // period is used instead.
                    if (tarifreadlocal.area_unit_time1 != 0) {
                        everyX = (int) tarifreadlocal.area_unit_time1;
                    } else {
                        everyX = 30;
                    }
                    if ((tarifreadlocal.area_slow_surch != 0) && (tarifreadlocal.area_unit_time1 == 0) && (tarifreadlocal.area_slow_seconds != 0)) {
                        everyX = (int) tarifreadlocal.area_slow_seconds;
                    }
                    Breadcrumb.leaveBreadcrumb("I=USERSWITCHFARENEGINE->" + userSwitched);
                    // A switch made by the user keeps the fare and the limit history and appends
                    // to tariffsUsed. Any other switch restarts all of them.
                    if (!userSwitched) {
                        lastnon999 = 0;
                        lastprevnon999 = 0;
                    }
                    if (!userSwitched) {
                        tariffsUsed.clear();
                        tariffsUsedDate.clear();
                    }
                    tariffsUsed.add(tarifreadlocal);
                    tariffsUsedDate.add(new Date());
                    tarifreadlocal.increment = tarifreadlocal.area_price1;
                    calcull.nonGPS = tarifreadlocal.area_wait_min;
                    if (tarifreadlocal.area_wait_price != 0) {
                        // nonGPS is the number of seconds that cost one increment at the waiting
                        // rate. Example: wait_min 60, increment 0.10, wait_price 0.50 gives 60 *
                        // 0.10 / 0.50 = 12 s. It is 0 when the tariff has no time unit, which
                        // turns off charging for periods without GPS.
                        calcull.nonGPS = tarifreadlocal.area_wait_min * tarifreadlocal.increment / tarifreadlocal.area_wait_price;
                    }
                    if (tarifreadlocal.area_unit_time1 == 0) {
                        calcull.nonGPS = 0;
                    }
                    Breadcrumb.leaveBreadcrumb("I=calcull.nongps->" + calcull.nonGPS);
                    calcull.impatiencePerSecondAmount = 0;
                    calcull.impatienceWaitingTimeUpdate = Constants.impatienceWaitingTimeUpdate();
                    if (tarifreadlocal.area_wait_price != 0D) {
                        // Impatience rate per second: wait_price divided by wait_min. Example:
                        // 0.50 / 60 is about 0.0083. Constants may adjust it afterwards.
                        calcull.impatiencePerSecondAmount = tarifreadlocal.area_wait_price / tarifreadlocal.area_wait_min;
                    }
                    calcull.impatiencePerSecondAmount = Constants.getimpatiencePerSecondAmount(calcull.impatiencePerSecondAmount);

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
                        // With a slow delay of 0 the delay counts as already consumed, so the slow
                        // surcharge applies at once.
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
                        calibrationFactor = Constants.getCalibrationFactor(false);
                        britishColumbiaTime = 0D;
                        britishColumbiaDistance = 0D;
                        britishColumbiaSlow = 0D;
                        britishColumbiaTimeAmount = 0D;
                        britishColumbiaDistanceAmount = 0D;
                        britishColumbiaSlowAmount = 0D;
                    }
                    // Before the geofences are reloaded, the running toll flags of the previous
                    // tariff are cleared. Otherwise a geofence that was already charged would
                    // never be charged again. tarifread.extras is read as groups of 4 entries:
                    // flag, name, amount, 1.
                    try {
                        for (String geofenceName : fnames) {
                            int itisfound = -1;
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
                    // Reads GEOFENCE-1, GEOFENCE-2, and so on, until the first key that is
                    // missing. Entries are split on " : ": name, latitude, longitude, radius, an
                    // unused field and toll, followed by an optional hex time mask.
                    while (true) {
                        fincount++;
                        String no = "GEOFENCE-" + fincount;
                        String geofence = whiteLabelling.get(no);
                        if (geofence != null) {
                            String[] parts = geofence.split(" : ");
                            // A malformed entry is skipped without being added to any list.
                            // Scanning continues with the next number, so the indices of flonglat
                            // and fnames no longer line up with the GEOFENCE numbers.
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
                    if (!userSwitched) {
                        num = 0;
                        init_taximeter();
                        calcull.total = (float) tarifreadlocal.area_startingcharge;
                        updatetaximeter();
                        showme(num, 1);
                        Breadcrumb.leaveBreadcrumb("I=CalcTarifChange->" + tarifreadlocal.toString() + " " + tarifreadlocal.area_startingcharge_includes + " " + tarifreadlocal.area_startingcharge_includes_type);
                        // The starting charge can include a distance in km, stored in metres,
                        // and/or a number of seconds. 9999999 stands for "no limit on this axis".
                        // Example: 1.5 km gives a limit of 1500 m.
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
                boolean oldbritishColumbiaItIsTime = britishColumbiaItIsTime;
                britishColumbiaItIsTime = false;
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
                    // Impatience covers the wait between the start marker and the first GPS point.
                    // With only the start marker present, the wait is measured up to now.
                    double impatienceSeconds = (lastknownTimeLatestPointTime - lastknownTime) / 1000;
                    if (impatienceSeconds != 0) {
                        if (Constants.retrieveValue("GODELAYED").equals("Y")) {
                            calcull.impatience = 0;
                        } else {
                            double impatience_wait_threshold = Constants.impatienceWaitingThreshold(tarifreadlocal);
                            if (impatience_wait_threshold < impatienceSeconds) {
                                // The threshold only decides whether a charge applies. The seconds
                                // charged are the full wait minus the gift. The charge never
                                // decreases, so calcull.impatience keeps its maximum.
                                double impatienceSecondsToUseInCalculations = impatienceSeconds - Constants.impatienceWaitingGift((int) impatience_wait_threshold);
                                double impatiencePrice = 0D;
                                if (impatienceSecondsToUseInCalculations > 0) {
                                    impatiencePrice = calcull.impatiencePerSecondAmount * impatienceSecondsToUseInCalculations;
                                    if (impatiencePrice > calcull.impatience) calcull.impatience = impatiencePrice;
                                    // The meter is refreshed only each time another
                                    // impatienceWaitingTimeUpdate seconds have passed. The user is
                                    // told about the charge once per app session.
                                    if (impatienceSecondsToUseInCalculations < calcull.impatienceWaitingTimeUpdate) {
                                        Breadcrumb.leaveBreadcrumb("A=calctarif impatiencecontinue");
                                    } else {
                                        calcull.impatienceWaitingTimeUpdate += Constants.impatienceWaitingTimeUpdate();
                                        Breadcrumb.leaveBreadcrumb("A=calctarif impatienceupdate");
                                        britishColumbiaItIsTime = true;
                                        updatetaximeter();
                                        if (taximoved.size() != 1) {
                                            britishColumbiaTime += impatienceSecondsToUseInCalculations;
                                            britishColumbiaTimeAmount += impatiencePrice;
                                        }

                                        ArrayList<Object> tmp = null;
                                        showme(num, 2);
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
                    // No movement has happened yet, so the loop keeps polling and recomputes
                    // impatience each second.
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
                // All points are consumed; the loop waits for new ones, refreshing the meter only
                // while MITAX is running.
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
                // At the last point, waiting is charged while the state is not the running one.
                // While running, if no new point has arrived for everyX seconds plus the grace
                // period, a synthetic point is added at the last position.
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
                        // This value is negative for past points. Example: everyX 30 with no grace
                        // period means the point is created once the last one is more than 30 000
                        // ms old.
                        double deltaMillies = createdTime - nowTime;
                        float my_time2waitGPSFromThePast = time2waitGPSFromThePast;
                        if (time2waitGPSFromThePast == Float.MAX_VALUE) my_time2waitGPSFromThePast = 0;
                        if (deltaMillies < -(everyX + my_time2waitGPSFromThePast) * 1000F) {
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
                            // Speed -999 marks a point without GPS. The speed check further down
                            // treats values at or below -990 as "no speed".
                            newone.setSpeed(-999);
                            newone.setTime(new Date().getTime());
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
                num++;
                try {
                    // Geofence tolls. A toll is charged when a point lies within the radius and
                    // its time mask allows the current day of week and HHMM time. Each geofence is
                    // charged once per tariff, tracked in extrasRunning by
                    // area_ref-area_seq-index.
                    for (int i = 0; i < flonglat.size(); i++) {
                        Location loc = flonglat.get(i);
                        Location tmp = (Location) taximoved.get(num);
                        // The cast on the line above throws for a Date marker. The outer catch
                        // then skips all geofence checks for that point.
                        if (tmp.getClass().getName().contains("Location")) {
                            float dist = tmp.distanceTo(loc);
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
                                    // A geofence that does not appear among the extras can be
                                    // added to them as a 4-entry group, so it can be charged.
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
                                    String timeCI = (String) ftime.get(i);
                                    if (timeCI.length() == 0 || timeCI == null || timeCI.equals("")) {
                                    } else {
                                        timeCI = Constants.converthex2bin(timeCI);
                                        Calendar cal = Calendar.getInstance();
                                        // The current time as HHMM. Example: 14:05 gives 1405.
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
                                    String yesnoStored = extrasRunning.getString(no, "0");
                                    if (yesnoStored.equals("" + 1)) {
                                    } else {
                                        editorextrasRunning.putString(no, "" + mp);
                                        // mp is always 1, so the full amount of the extra is
                                        // charged and stored under the index + 2 key.
                                        double amount = mp * Double.parseDouble(tarifread.extras.get(itisfound + 2));
                                        calcull.toll += amount;
                                        no = six + "-" + (itisfound + 2);
                                        editorextrasRunning.putString(no, "" + amount);
                                        editorextrasRunning.commit();
                                        extrasTotal = FareEngine.extrastotal();
                                        Constants.sharedPrefsEditor.putBoolean("GEOFENCEWASUPDATED", true);
                                        Constants.sharedPrefsEditor.commit();
                                        Breadcrumb.leaveBreadcrumb("A=GeofenceToll added->" + loc);
                                        no = "GEOFENCE-" + (i + 1);
                                        String geofence = whiteLabelling.get(no);
                                        String[] parts = geofence.split(" : ");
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
                // newtaximoved fills bc_now with this step's metres, seconds and speed. When it
                // returns true, the step is a state marker and is charged as waiting instead of
                // distance or time.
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
                calcull.summeters += bc_now.meters * calibrationFactor;
                // Points after a run of non-GPS points, from the third point on, are charged
                // through the wait999 path. The included starting time is removed temporarily and
                // then restored, so the same allowance is not used twice.
                if ((lastnon999 != (num)) && (num >= 2)) {
                    if (calcull.nonGPS == 0) {// We must not use sumseconds999
                    } else {
                        calcull.sumseconds999 += bc_now.seconds;
                        double holder = calcull.sumseconds999;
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
                    calcull.sumseconds += bc_now.seconds;
                    calcull.sumseconds999 = 0;
                    // The non-GPS charge that has built up is passed on as a minimum price for
                    // this step and then cleared.
                    mystatic_impatience_time = (float) calcull.wait999;
                    calcull.wait999 = 0D;
                }
                calcull.accrue = false;
                // While within the distance and the time included in the starting charge, no units
                // are charged. Once either is exceeded, the meter moves to the next limit, with
                // distance winning if it was the one crossed.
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
                // The slow surcharge needs a real speed, unless area_slow_speed is 200 or more,
                // which covers any speed.
                if ((calcull.speed > -990) || (tarifreadlocal.area_slow_speed >= 200)) usingSpeed = true;
                // We calculate slowdelay only when impatience is 0.
                if ((mystatic_impatience_time == 0D) && (usingSpeed == true) && ((tarifreadlocal.area_unit_time1 == 0D) && (tarifreadlocal.area_slow_surch != 0D))) {
                    if (calcull.speed <= tarifreadlocal.area_slow_speed) {
                        calcull.slowsecondsrun += bc_now.seconds;
                        if (calcull.slowdelayconsumed == false) {
                            // The delay has to be used up before slow seconds count. Only the
                            // seconds above the delay are kept.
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
                            // Only whole slow periods are charged, and the remainder carries over.
                            // Example: 95 s run, 0 already used and a 30 s period give 3 units, so
                            // 90 s are marked as used.
                            int units = (int) (float) ((calcull.slowsecondsrun - calcull.slowsecondsalreadyused) / tarifreadlocal.area_slow_seconds);
                            calcull.slowsecondsalreadyused += units * tarifreadlocal.area_slow_seconds;
                            double slow_extra = units * tarifreadlocal.area_slow_surch;
                            calcull.slowextra = slow_extra;
                            calcull.slowextra += calcull.slowextraalreadyadded;
                            calcull.slowextraalreadyadded += slow_extra;
                            britishColumbiaSlow = tarifreadlocal.area_slow_seconds * units;
                        }
                    } else {
                        // With slow_everytime "Y", any faster step closes the slow episode. Its
                        // surcharge moves into slowextraberlin, and the next slow episode has to
                        // use up the delay again.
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

                // Still below both next limits: no whole unit is due yet. This applies only to the
                // pending non-GPS amount, and accrue shows a partial unit.
                if ((calcull.summeters <= calcull.limitnextdistance) && (calcull.sumseconds <= calcull.limitnexttime)) {
                    Breadcrumb.leaveBreadcrumb("I=Cantbeleive3->" + calcull.summeters + ":" + calcull.limitnextdistance + "   " + calcull.sumseconds + ":" + calcull.limitnexttime);
                    if (ticketFound == 0) {
                        if (Constants.isFinland()) {
                            // Under the Finland rule, a distance limit of 9999999 after the trip
                            // has begun is reported once per run, and a log upload is started 30 s
                            // later.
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
                double summetersdiff = 0;
                // The fraction of the current unit step that has been covered on each axis.
                // Example: 2300 m used, 2000 m reached and a 200 m step give 1.5. 9000000 and
                // above mean that axis has no limit.
                if (calcull.limitnextdistance < 9000000)
                    if ((calcull.limitnextdistance - calcull.limituseddistance) != 0)
                        summetersdiff = (calcull.summeters - calcull.limituseddistance) / (calcull.limitnextdistance - calcull.limituseddistance);
                double sumsecondsdiff = 0;
                if (calcull.limitnexttime < 9000000)
                    if ((calcull.limitnexttime - calcull.limitusedtime) != 0)
                        sumsecondsdiff = (calcull.sumseconds - calcull.limitusedtime) / (calcull.limitnexttime - calcull.limitusedtime);
                int diffCompared = 0;
                double holder_increment = 0D;

                // Whichever axis has more whole units pays. On a tie, distance pays.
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
                int wholeUnits = (int) instantaneousDiff;
                calcull.units += wholeUnits;
                double price_i = calcull.youpay * wholeUnits;
                boolean bC = (instantaneousDiff == wholeUnits) ? false : true;
                calcull.accrue = bC;
                if ((diffCompared == 1) && (calcull.usewait != 0)) {
                    // Time units under the usewait rule are rounded to the nearest tariff
                    // increment. The rounding remainder carries over in usewaitbalance. Example:
                    // 0.27 with increment 0.10 gives 0.30 and a balance of -0.03.
                    double usewait = wholeUnits * calcull.usewaitincrement + usewaitbalance;
                    price_i = (int) ((usewait + tarifreadlocal.increment / 2D) / tarifreadlocal.increment) * tarifreadlocal.increment;
                    calcull.accrue = false;
                    usewaitbalance = usewait - price_i;
                }
                double mystatic_impatience_time_double = mystatic_impatience_time;
                // Any pending non-GPS charge sets a minimum for this step. If it is used, the
                // amount is counted as time.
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
                // Each whole unit charged moves the limit one step on. limittype 2 compares the
                // total against limitvalue scaled by 1000, and limittype 1 compares metres against
                // limitvalue in km. When either is reached, the meter moves on to the next tariff
                // limit.
                for (int r = 0; r < wholeUnits; r++) {
                    long total_now = Math.round(calcull.total * 1000F);
                    boolean give_ticket = false;
                    if (calcull.limittype == 2) {
                        if (total_now >= ((long) (calcull.limitvalue * 1000D))) give_ticket = true;
                    }
                    if (calcull.limittype == 1) {
                        give_ticket = calcull.summeters >= ((double) calcull.limitvalue * 1000D);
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
            Constants.feedback("&msg=I_CALCTARIFCRASH->" + crq.getMessage(), "error");
            Breadcrumb.leaveBreadcrumb("I=CALCTARIFCRASH->" + crq.getMessage());
            FirebaseCrashlytics.getInstance().recordException(crq);
        }
        calctarifRunning = false;
        cTarifCount--;
    }

}
