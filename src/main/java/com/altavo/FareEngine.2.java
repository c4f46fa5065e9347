package com.altavo;

import android.app.Service;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FareEngine extends Service {

    static calcul calcullOBD;
    static tarifdata tarifreadlocal;

    static int cTarifCountOBD = 0;
    static boolean calctarifRunningOBD = false;

    static boolean userSwitched = false;

    static ArrayList<Object> taximovedOBD = new ArrayList<Object>();
    static int num = 0;

    static int numOBD = 0;
    static int tarifdetaillocalOBD = -1;
    static int tarifdetail = -1;
    static boolean stopped = true;

    static boolean updaterunsthreadOBD = false;

    static int WEILAANGASETHIEROBD = 20000;

    static boolean OBDWeilaangasethier = false;

    static double britishColumbiaTimeOBD = 0.0;
    static double britishColumbiaDistanceOBD = 0.0;
    static double britishColumbiaSlowOBD = 0.0;
    static double britishColumbiaTimeAmountOBD = 0.0;
    static double britishColumbiaDistanceAmountOBD = 0.0;
    static double britishColumbiaSlowAmountOBD = 0.0;
    static boolean britishColumbiaItIsTimeOBD = true;

    private static class nTW {
        double meters = 0;
        double seconds = 0;
        double waited = 0;
        double waited_accrue = 0;
        double speed = 0.0;
        double veloc = 0;
    }

    /**
     * Runs until interrupted, or until stopped is set and every queued record is processed. It
     * updates calcullOBD and the static britishColumbia* totals in place. cTarifCountOBD goes up
     * on entry and down on both the normal and the exception exit, so it counts loops in progress.
     */
    static void calctarifOBD() {
        try {

            Breadcrumb.leaveBreadcrumb("A=calctarifOBD started");

            cTarifCountOBD++;

            nTW tw = new nTW();
            double calibrationFactor = 1.0;

            calctarifRunningOBD = true;

            numOBD = 0;
            tarifdetaillocalOBD = -1;
            calcullOBD.hashcode = 0;
            calcullOBD.area_lcd = "";
            calcullOBD.area_ref = 0;
            calcullOBD.area_seq = 0;
            float otherPayBack = 0;
            String todayLCD = new SimpleDateFormat("yyyy-MMM-dd", Locale.US).format(new Date());
            double nutPayBack = 0;

            while (!Thread.currentThread().isInterrupted()) {
                boolean taxiMovedCurrent = false;

                // tarifdetail is compared with the copy last seen by this loop. Changing
                // tarifdetail from outside is what makes the loop reload tarifreadlocal.
                taxiMovedCurrent = (tarifdetaillocalOBD != tarifdetail);

                if (taxiMovedCurrent) {

                    Breadcrumb.leaveBreadcrumb("A=calctarifOBD tarif " + taxiMovedCurrent + "->" + tarifdetaillocalOBD + "-" + tarifdetail);

                    tarifdetaillocalOBD = tarifdetail;

                    // A tariff change is ignored only if the new tariff has the same ref, seq and
                    // lcd as the one already applied and its lcd is not today's date. A tariff
                    // stamped today is always reapplied.
                    if (tarifreadlocal.area_ref == calcullOBD.area_ref && tarifreadlocal.area_seq == calcullOBD.area_seq && tarifreadlocal.area_lcd.equals(calcullOBD.area_lcd) && (!tarifreadlocal.area_lcd.equals(todayLCD)))
                        taxiMovedCurrent = false;
                }

                // Exit needs all three conditions: stopped, no tariff reload pending, and numOBD
                // at the last index (or fewer than two records). The newest record is never
                // consumed as a step, because each step pairs it with the one before.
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

                    tarifreadlocal.increment = tarifreadlocal.area_price1;

                    calcullOBD.nonGPS = tarifreadlocal.area_wait_min;
                    // If area_wait_price is zero, nonGPS stays at area_wait_min, so there is no
                    // division by zero. When area_unit_time1 is zero it is cleared to 0 after that
                    // anyway.
                    if (tarifreadlocal.area_wait_price != 0) {
                        calcullOBD.nonGPS = (tarifreadlocal.area_wait_min * tarifreadlocal.increment) / tarifreadlocal.area_wait_price;
                    }
                    if (tarifreadlocal.area_unit_time1 == 0) {
                        calcullOBD.nonGPS = 0;
                    }

                    OBDWeilaangasethier = true;

                    // With userSwitched set, the tariff fields above are refreshed but the running
                    // fare, counters and queue position are kept, so the trip goes on under the
                    // new tariff.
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

                        calcullOBD.total = (float) tarifreadlocal.area_startingcharge;

                        //Update display with starting charge
                        updatetaximeterOBD();
                        showmeOBD(num);

                        // A starting charge can include a distance (in km, stored as metres)
                        // and/or a time. A value of 9999999 on the side that is not included
                        // stands for an unreachable limit. The checks later treat anything from
                        // 9000000 up as no limit.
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

                        // If neither inclusion is set, both limits stay 0. The first step then
                        // goes past the next limits at once, and charging starts from the first
                        // metre or second.
                        calcullOBD.limitnextdistance = calcullOBD.limituseddistance;
                        calcullOBD.limitnexttime = calcullOBD.limitusedtime;
                        calcullOBD.limitnumber = 0;

                    }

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

                // The time/distance flag is reset for this pass. Every early continue that does
                // not charge restores it from itisTime, so the display keeps the last mode.
                boolean itisTime = britishColumbiaItIsTimeOBD;
                britishColumbiaItIsTimeOBD = false;

                if (numOBD == 0) {

                    boolean pauseMode = false;
                    Date newDate = (Date) taximovedOBD.get(0);
                    long weilaangehier = 0;

                    // With one record only the starting point exists. If it is more than 10 s old
                    // the OBD link is reported as probably gone, and the loop idles for 1 s.
                    if (taximovedOBD.size() == 1) {
                        //check if OBD is totally gone.
                        Date newDat2 = new Date();
                        weilaangehier = newDat2.getTime() - newDate.getTime();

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

                    // With only the newest record left, waiting time is accrued (unless a reload
                    // is still being shown) and the loop sleeps 1 s without moving numOBD.
                    if ((numOBD + 1) == taximovedOBD.size()) // only the newest record is left: wait for the next one
                    {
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
                            // The first queue entry is a Date and later entries are OBD records.
                            // The class-name check skips the age test when the entry is the Date,
                            // and weilaangehier stays -1.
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

                    numOBD = numOBD + 1;

                    tw.meters = 0.0;
                    tw.seconds = 0.0;
                    tw.veloc = 0.0;

                    calcullOBD.speed = 0;
                    // A record counted as movement only updates the waiting figures. No distance
                    // or time is added to the fare on that step.
                    boolean wasmovement = newtaximovedOBD(numOBD, tw);

                    calcullOBD.speed = tw.speed;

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
                    calcullOBD.sumseconds += tw.seconds;
                    calcullOBD.accrue = false;

                    // limitnumber 0 means the inclusion of the starting charge is still running.
                    // Nothing is charged until either the included distance or the included time
                    // is used up.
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

                    // The slow-speed surcharge applies only to tariffs without a time unit. It
                    // starts once slow driving has gone on longer than area_slow_delay. For
                    // example, delay 30 s, 95 s slow and 30 s units gives 65 s, which is
                    // int(65/30)=2 surcharges.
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

                                if (tarifreadlocal.area_slow_seconds != 0) {
                                    int decimate = (int) (float) (calcullOBD.slowsecondsrun / tarifreadlocal.area_slow_seconds);
                                    calcullOBD.slowextra = (double) (tarifreadlocal.area_slow_surch * decimate);
                                    britishColumbiaSlowOBD = (decimate * tarifreadlocal.area_slow_seconds);
                                }
                            } else if (tarifreadlocal.area_slow_everytime.equals("Y")) {
                                calcullOBD.slowdelayconsumed = (tarifreadlocal.area_slow_delay == 0);
                                calcullOBD.slowsecondsrun = 0;
                                calcullOBD.slowextraberlin = calcullOBD.slowextraberlin + calcullOBD.slowextra;
                                calcullOBD.slowextra = 0;
                            }
                        }
                    }

                    // The current step is still inside the next limit, so no whole unit is added.
                    // Any pending otherPayBack is put into the total here.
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

                    // The fraction is measured from the used limit to the next limit. For example,
                    // used 1000 m, next 1200 m and summeters 1450 gives i=2.25, so 2 distance
                    // units.
                    if ((calcullOBD.limitnextdistance < 9000000) && ((calcullOBD.limitnextdistance - calcullOBD.limituseddistance) != 0)) {
                        i = (calcullOBD.summeters - calcullOBD.limituseddistance) / (calcullOBD.limitnextdistance - calcullOBD.limituseddistance);
                    } else {
                        i = 0;
                    }

                    double multiplicand_time;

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

                    double newpartialpay = (double) multiplicand * calcullOBD.youpay;

                    // accrue is true when part of a unit is left over after the whole units.
                    calcullOBD.accrue = (i != multiplicand);

                    if ((distancewins == false) && (calcullOBD.usewait != 0)) {

                        nutPayBack = (nutPayBack + ((double) multiplicand * calcullOBD.usewaitincrement));

                        // When waiting is billed by usewait, time units are collected in
                        // nutPayBack and charged rounded to the nearest increment, and the
                        // remainder is carried over. For example, 0.37 with increment 0.10 charges
                        // 0.40 and carries -0.03. This remainder is cleared only on a tariff
                        // reload.
                        double nutPay = ((int) ((nutPayBack + (tarifreadlocal.increment / 2)) / tarifreadlocal.increment)) * tarifreadlocal.increment;
                        nutPayBack = nutPayBack - nutPay;

                        newpartialpay = nutPay;
                        calcullOBD.accrue = false;
                    }

                    // A negative charge, which can come from that rounding, is charged as 0. A
                    // distance step is booked as time instead, so the britishColumbia split still
                    // adds up.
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


                    // The limit is moved on once per unit charged. The money comparison is done in
                    // thousandths with rounding so that float error does not hide an amount limit.
                    // limittype 1 checks metres against limitvalue in km.
                    for (int guar = 0; guar < multiplicand; guar = guar + 1) {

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

                britishColumbiaItIsTimeOBD = itisTime;
            }

            Breadcrumb.leaveBreadcrumb("A=calctarifOBD finished");
            calctarifRunningOBD = false;
            cTarifCountOBD--;

        } catch (Exception e) {
            Breadcrumb.leaveBreadcrumb("I=CALCTARIFCRASHOBD->" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);

            calctarifRunningOBD = false;
            cTarifCountOBD--;
        }
    }

}
