package com.altavo;

import android.app.Service;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class FareEngine extends Service {
    static tarifdata tarifreadlocal;
    static calcul calcull, calcullOBD;

    static SharedPreferences loginDetails = null;
    static SharedPreferences.Editor loginDetailsEditor;

    static double miTaxGPSFare = 0;
    static String mitaxFare = "";
    static ArrayList<Object> taximoved = new ArrayList<>();
    static ArrayList<Object> taximovedOBD = new ArrayList<>();
    static int num = 0;
    static int numOBD = 0;
    static String minchargeSave = "";
    static boolean invalidTariffShown = false;

    static String kilmil = "";

    static boolean updaterunsthread = false;
    static boolean britishColumbiaItIsTime = true;
    static double extrasTotal = 0;
    static boolean superSeeding = false;
    static double superSeedingAmount = 0;

    static double gtotcalculatedprevious = -1;
    static double locationWiseFare = 0;
    static double grandTotalMeter = -1;
    static double grandTotalTip = 0;
    static double grandTotalAmended = 0;
    static boolean hasCredit = true;

    private static void nexttariflimit(boolean distance, boolean nextlimit) {

        if (nextlimit) {
            FareEngine.calcull.limitnumber += 1;
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT->" + (FareEngine.calcull.limitnumber));
        }
        double tmplimit = 0;
        double limitDist = 0, limitTime = 0;
        double price = 0;
        int limittype = 0;
        switch (FareEngine.calcull.limitnumber) {
            case 1:
                tmplimit = tarifreadlocal.area_limit1;
                limitTime = tarifreadlocal.area_unit_time1;
                // A unit time of zero is replaced by a huge value so this band never steps on time
                // and limitnexttime never equals limitusedtime.
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                // Band distances are read in km and held in meters, so 0.2 becomes 200. A zero is
                // replaced by a huge value so the band never steps on distance.
                limitDist = tarifreadlocal.area_unit_dist1 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                // Any type other than "D" counts as type 2. Keep this rule the same in every case
                // and in nexttariflimitOBD.
                if (tarifreadlocal.area_unit_limit_type1.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;

                }
                price = tarifreadlocal.area_price1;
                break;
            case 2:
                tmplimit = tarifreadlocal.area_limit2;
                limitTime = tarifreadlocal.area_unit_time2;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist2 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type2.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price2;
                break;
            case 3:
                tmplimit = tarifreadlocal.area_limit3;
                limitTime = tarifreadlocal.area_unit_time3;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist3 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type3.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price3;
                break;
            case 4:
                tmplimit = tarifreadlocal.area_limit4;
                limitTime = tarifreadlocal.area_unit_time4;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist4 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }

                if (tarifreadlocal.area_unit_limit_type4.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price4;
                break;
            case 5:
                // last band has no upper limit
                tmplimit = 99999999;
                limitTime = tarifreadlocal.area_unit_time5;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist5 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                price = tarifreadlocal.area_price5;
            default:
                break;
        }

        tarifreadlocal.increment = price;
        FareEngine.calcull.usewaitincrement = 0.00;
        if (FareEngine.calcull.nonGPS != 0) {
            // The wait increment spreads the band price over its time unit. With price 0.20,
            // limitTime 30 and nonGPS 60 it is 0.20 * 30 / 60 = 0.10. A nonGPS of zero leaves it
            // at 0.00 instead of dividing by zero.
            FareEngine.calcull.usewaitincrement = tarifreadlocal.increment * limitTime / FareEngine.calcull.nonGPS;
        }

        FareEngine.calcull.youpay = price;
        // A band limit of zero means the band never ends. limittype keeps its previous value in
        // that case.
        if (tmplimit != 0) {
            FareEngine.calcull.limitvalue = tmplimit;
            FareEngine.calcull.limittype = limittype;
        } else {
            FareEngine.calcull.limitvalue = 99999999; //set high limit
        }

        // On a distance step the new window starts exactly at the old boundary, not at summeters,
        // so meters past the boundary are not lost. The time window restarts from the current
        // seconds.
        if (distance) {
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT_Dist1->" + (FareEngine.calcull.limituseddistance) + " -> " + (FareEngine.calcull.limitnextdistance));
            FareEngine.calcull.limituseddistance = FareEngine.calcull.limitnextdistance;
            FareEngine.calcull.limitnextdistance = FareEngine.calcull.limitnextdistance + limitDist;
            FareEngine.calcull.limitusedtime = FareEngine.calcull.sumseconds;


            // When entering the first band with area_startingcharge_includes at zero, the time
            // window counts from trip start instead of from now.
            if (nextlimit) {
                if (FareEngine.calcull.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes == 0) {
                        FareEngine.calcull.limitusedtime = 0;
                    }
                }
            }

            FareEngine.calcull.limitnexttime = FareEngine.calcull.limitusedtime + limitTime;
        } else {
            // On a time step the distance window restarts at the current meters, and the time
            // window continues from the old time boundary.
            FareEngine.calcull.limituseddistance = FareEngine.calcull.summeters;
            if (nextlimit) {
                if (FareEngine.calcull.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes_type == 0) {
                        FareEngine.calcull.limituseddistance = 0;
                    }
                }
            }
            Breadcrumb.leaveBreadcrumb("I=New_LIMIT_Dist2->" + (FareEngine.calcull.limitnextdistance) + " -> " + (FareEngine.calcull.limituseddistance) + " " + limitDist);
            FareEngine.calcull.limitnextdistance = FareEngine.calcull.limituseddistance + limitDist;
            FareEngine.calcull.limitusedtime = FareEngine.calcull.limitnexttime;
            FareEngine.calcull.limitnexttime = FareEngine.calcull.limitnexttime + limitTime;
        }
    }

    /**
     * Same band logic as nexttariflimit, applied to calcullOBD. The two must stay in step so both
     * meters step bands alike.
     */
    static void nexttariflimitOBD(boolean distance, boolean nextlimit) {
        if (nextlimit) {
            FareEngine.calcullOBD.limitnumber += 1;
        }

        double tmplimit = 0;
        double limitDist = 0, limitTime = 0;
        double price = 0;
        int limittype = 0;

        switch (FareEngine.calcullOBD.limitnumber) {
            case 1:
                tmplimit = tarifreadlocal.area_limit1;
                limitTime = tarifreadlocal.area_unit_time1;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist1 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type1.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price1;
                break;
            case 2:
                tmplimit = tarifreadlocal.area_limit2;
                limitTime = tarifreadlocal.area_unit_time2;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist2 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type2.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;

                }
                price = tarifreadlocal.area_price2;
                break;
            case 3:
                tmplimit = tarifreadlocal.area_limit3;

                limitTime = tarifreadlocal.area_unit_time3;

                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist3 * 1000;

                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type3.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price3;
                break;
            case 4:
                tmplimit = tarifreadlocal.area_limit4;
                limitTime = tarifreadlocal.area_unit_time4;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist4 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                if (tarifreadlocal.area_unit_limit_type4.equals("D")) {
                    limittype = 1;
                } else {
                    limittype = 2;
                }
                price = tarifreadlocal.area_price4;
                break;
            case 5:
                // last band has no upper limit
                tmplimit = 99999999;
                limitTime = tarifreadlocal.area_unit_time5;
                if (limitTime == 0) {
                    limitTime = 9999999f;
                }
                limitDist = tarifreadlocal.area_unit_dist5 * 1000;
                if (limitDist == 0) {
                    limitDist = 9999999f;
                }
                price = tarifreadlocal.area_price5;
            default:
                break;
        }

        tarifreadlocal.increment = price;
        if (FareEngine.calcullOBD.nonGPS == 0) {
            FareEngine.calcullOBD.usewaitincrement = 0.00;
        } else {
            FareEngine.calcullOBD.usewaitincrement = tarifreadlocal.increment * limitTime / FareEngine.calcullOBD.nonGPS;
        }

        FareEngine.calcullOBD.youpay = price;
        if (tmplimit != 0) {
            FareEngine.calcullOBD.limitvalue = tmplimit;
            FareEngine.calcullOBD.limittype = limittype;
        } else {
            FareEngine.calcullOBD.limitvalue = 99999999; //set high limit
        }

        if (distance) {
            FareEngine.calcullOBD.limituseddistance = FareEngine.calcullOBD.limitnextdistance;
            FareEngine.calcullOBD.limitnextdistance = FareEngine.calcullOBD.limitnextdistance + limitDist;
            FareEngine.calcullOBD.limitusedtime = FareEngine.calcullOBD.sumseconds;


            if (nextlimit) {
                if (FareEngine.calcullOBD.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes == 0) {
                        FareEngine.calcullOBD.limitusedtime = 0;
                    }
                }
            }

            FareEngine.calcullOBD.limitnexttime = FareEngine.calcullOBD.limitusedtime + limitTime;
        } else {
            FareEngine.calcullOBD.limituseddistance = FareEngine.calcullOBD.summeters;
            if (nextlimit) {
                if (FareEngine.calcullOBD.limitnumber == 1) {
                    if (tarifreadlocal.area_startingcharge_includes_type == 0) {
                        FareEngine.calcullOBD.limituseddistance = 0;
                    }
                }
            }
            FareEngine.calcullOBD.limitnextdistance = FareEngine.calcullOBD.limituseddistance + limitDist;
            FareEngine.calcullOBD.limitusedtime = FareEngine.calcullOBD.limitnexttime;
            FareEngine.calcullOBD.limitnexttime = FareEngine.calcullOBD.limitnexttime + limitTime;
        }
    }

    /**
     * Builds the running fare from calcull and publishes fare, speed, distance and waiting texts
     * through SharedPreferences. Every key is written only when its value changed, which avoids
     * needless commits on each tick.
     */
    public static void updatetaximeter() {
        double hours;
        String appPrice = "";
        String baseAppPrice = "";
        double gtotcalculated;
        double baseGtotCalculated = 0;
        double gtotcalculatedAdjusted;
        String adjustedAppPrice = "";
        String timeWaited;

        if (Constants.sharedPrefs.getBoolean("PROCESSINGSTOPPED", false)) {
            return;
        }
        // While more GPS points are queued than processed and MITAX is not running, only
        // PRICEALPHA is set. It becomes 0.4 when the active source lags by more than 11 points and
        // returns to 1 otherwise. The fare is not computed on this path.
        if (num + 1 < taximoved.size() && !Constants.isMITAXupAndRunning()) {
            String cutprice = loginDetails.getString("PRICEALPHA", "1");
            if ((Constants.OBD_is_Master ? (numOBD < (taximovedOBD.size() - 11)) : (num < (taximoved.size() - 11)))) {
                if (!cutprice.equals("0.4")) {
                    loginDetailsEditor.putString("PRICEALPHA", "0.4");
                    loginDetailsEditor.commit();
                }
            } else {
                if (!cutprice.equals("1")) {
                    loginDetailsEditor.putString("PRICEALPHA", "1");
                    loginDetailsEditor.commit();
                }
            }

            return;
        }
        // The semaphore is released on both branches below before acquire runs, so acquire returns
        // at once and never blocks.
        Semaphore seming = new Semaphore(0);

        // This local copy shadows the static field, so the checks below read one value for the
        // whole run.
        boolean britishColumbiaItIsTime = FareEngine.britishColumbiaItIsTime;

        double totalExtra = 0;

        // The pending band price is shown ahead only when accrual is not deferred to trip end. It
        // also waits for more than 20 m or 20 s, so a stationary start shows no increment.
        if (FareEngine.calcull.accrue && !tarifreadlocal.accrueatend && (FareEngine.calcull.summeters > 20 || FareEngine.calcull.sumseconds > 20)) {
            totalExtra = FareEngine.calcull.youpay;
        }

        String log = "uptxm->tot=" + FareEngine.calcull.total +
                " a->" + totalExtra +
                " wp->" + FareEngine.calcull.waitprice +
                " imp->" + FareEngine.calcull.impatience +
                " sl->" + FareEngine.calcull.slowextra +
                " ber->" + FareEngine.calcull.slowextraberlin;

        gtotcalculated = FareEngine.calcull.total + totalExtra + FareEngine.calcull.waitprice + FareEngine.calcull.impatience;
        gtotcalculated = gtotcalculated + FareEngine.calcull.slowextra + FareEngine.calcull.slowextraberlin;

        double area_gaz = tarifreadlocal.area_gaz;

        // Per-km surcharge: with area_gaz 0.05 and summeters 3000, km is 3.0 and the surcharge is
        // 0.15.
        double km = (float) FareEngine.calcull.summeters / 1000f;
        double distance_surcharge = area_gaz * km;
        gtotcalculated = gtotcalculated + distance_surcharge + FareEngine.calcull.wait999;
        log += " gaz->" + tarifreadlocal.area_gaz + " wt->" + FareEngine.calcull.wait999;

        // Tax type "F" is a flat amount. Type "P" is a percentage of the subtotal before tax, so 5
        // on 20.00 gives 1.00. Any other type leaves the previous tax value in place.
        if (tarifreadlocal.area_tax_amount != 0) {
            if (tarifreadlocal.area_tax_type.equals("F")) {
                FareEngine.calcull.tax = tarifreadlocal.area_tax_amount;
            }
            if (tarifreadlocal.area_tax_type.equals("P")) {
                FareEngine.calcull.tax = (gtotcalculated * (tarifreadlocal.area_tax_amount / 100));
            }
        } else {
            FareEngine.calcull.tax = 0;
        }
        gtotcalculated += FareEngine.calcull.tax;
        log += " tax->" + FareEngine.calcull.tax;

        if (gtotcalculated < 0) {
            gtotcalculated = 0;
        }


        // The fare is rounded to the nearest multiple of roundamount, and the result is kept only
        // if it moves in an allowed direction. With 0.25 steps, 10.10 becomes 10.00 only when
        // rounddown is set, and 10.20 becomes 10.25 only when roundup is set.
        if (tarifreadlocal.roundamount != 0) {
            if (tarifreadlocal.rounddown || tarifreadlocal.roundup) {
                gtotcalculatedAdjusted = Math.round(gtotcalculated / tarifreadlocal.roundamount) * tarifreadlocal.roundamount;
                if ((tarifreadlocal.rounddown && gtotcalculatedAdjusted < gtotcalculated) || (tarifreadlocal.roundup && gtotcalculatedAdjusted > gtotcalculated)) {
                    gtotcalculated = gtotcalculatedAdjusted;
                }
            }
            log += " rnd->" + gtotcalculated;
        }

        // the shown fare never goes down
        if (gtotcalculatedprevious > gtotcalculated) {
            log += " prev->" + gtotcalculatedprevious;
            gtotcalculated = gtotcalculatedprevious;
        }

        if (gtotcalculated > tarifreadlocal.area_maxcharge) {
            gtotcalculated = tarifreadlocal.area_maxcharge;
        }
        gtotcalculatedprevious = gtotcalculated;
        miTaxGPSFare = gtotcalculated;
        extrasTotal = extrastotal();

        double speakValue;
        // When seeding is active, its amount replaces the computed fare for display.
        if (superSeeding) {
            speakValue = superSeedingAmount;
            log += " seed->" + superSeedingAmount;

        } else {
            speakValue = Constants.parseDoubleValue(gtotcalculated, mitaxFare);
        }

        if (speakValue != grandTotalMeter) {
            grandTotalMeter = speakValue;
        }

        // The published base is meter plus amendments plus tip. Extras are added only to the
        // second price string.
        baseGtotCalculated = grandTotalMeter + grandTotalAmended + grandTotalTip;
        Breadcrumb.leaveBreadcrumb(log + " MTR->" + grandTotalMeter + " AMD->" + grandTotalAmended + " TIP->" + grandTotalTip);

        // When OBD is master, nothing is published from the GPS meter here.
        if (!Constants.OBD_is_Master) {
            loginDetailsEditor.putString("HEREIAM", new Date().getTime() + "");
            loginDetailsEditor.commit();
            int updateRuns = Constants.sharedPrefs.getInt("UPDATERUNS", 0);
            boolean slowTraffic = loginDetails.getString("SLOWTRAFFIC", "N").equals("Y");

            // SLOWTRAFFIC is "Y" only while the time flag is set and UPDATERUNS is zero.
            if (!britishColumbiaItIsTime || updateRuns != 0) {
                if (slowTraffic) {
                    loginDetailsEditor.putString("SLOWTRAFFIC", "N");
                    loginDetailsEditor.commit();
                }
            } else {

                if (!slowTraffic) {
                    loginDetailsEditor.putString("SLOWTRAFFIC", "Y");
                    loginDetailsEditor.commit();
                }
            }

            if (hasCredit) {
                baseAppPrice = Constants.ccyFormatter.format(baseGtotCalculated);
                adjustedAppPrice = Constants.ccyFormatter.format(baseGtotCalculated + extrasTotal);
                // Once the meter reaches the minimum charge, the saved minimum text is cleared so
                // it stops being shown.
                if (tarifreadlocal.area_mincharge <= grandTotalMeter) {
                    minchargeSave = "";
                }
                String old_min = loginDetails.getString("MINCHARGESAVE", "");
                if (!old_min.equals(minchargeSave)) {
                    loginDetailsEditor.putString("MINCHARGESAVE", minchargeSave);
                    loginDetailsEditor.commit();
                }
            } else {
                baseAppPrice = cutoff(baseGtotCalculated);
                adjustedAppPrice = cutoff(baseGtotCalculated + extrasTotal);
            }

            if (baseGtotCalculated >= 0) {


                // A rating above 0 and below 10000000 marks the tariff as unusable, and both
                // prices show "----". The toast appears once per such stretch and only when
                // locationWiseFare is zero. A valid rating resets the flag.
                if (tarifreadlocal.rating < 10000000 && tarifreadlocal.rating > 0) {
                    if (!invalidTariffShown) {
                        invalidTariffShown = true;
                        if (locationWiseFare == 0) {
                            loginDetailsEditor.putString("MYTAXICONTROLTOAST", MyApp.getContext().getString(R.string.invalid_tariff));
                            loginDetailsEditor.commit();
                        }
                    }
                    baseAppPrice = "----";
                    adjustedAppPrice = "----";
                } else {
                    invalidTariffShown = false;
                }

                String old_price = loginDetails.getString("PRICEACCRUEDENGINE", "");
                if (!old_price.equals(baseAppPrice)) {
                    loginDetailsEditor.putString("PRICEACCRUEDENGINE", baseAppPrice);
                    loginDetailsEditor.commit();
                }
                String old_accrued = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "");
                if (!old_accrued.equals(adjustedAppPrice)) {
                    loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", adjustedAppPrice);
                    loginDetailsEditor.commit();
                }
                announcedNewFareUpdate();

            }

            // Speed is shown only above 5 and after at least 100 m, which keeps early GPS noise
            // off the display.
            if (FareEngine.calcull.speed <= 5.0 || FareEngine.calcull.summeters < 100) {
                appPrice = MyApp.getContext().getString(R.string.current_speed) + "--";
            } else {
                appPrice = MyApp.getContext().getString(R.string.current_speed) + Constants.taximeter0Formatter.format(FareEngine.calcull.speed) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
            }
            String old_speed = loginDetails.getString("CURRENTSPEED", "");
            if (!old_speed.equals(appPrice)) {
                loginDetailsEditor.putString("CURRENTSPEED", appPrice);
                loginDetailsEditor.commit();
            }

            // Hours include sumseconds999 as well as sumseconds.
            hours = (FareEngine.calcull.sumseconds + FareEngine.calcull.sumseconds999) / 3600.0;
            Constants.summeters = FareEngine.calcull.summeters;
            appPrice = MyApp.getContext().getString(R.string.distance_) + Constants.taximeterFormatter.format(km) + " " + kilmil;
            String old_km = loginDetails.getString("DISTANCEACCRUED", "");
            if (!old_km.equals(appPrice)) {
                loginDetailsEditor.putString("DISTANCEACCRUED", appPrice);
                loginDetailsEditor.commit();
            }
            double mph = 0;
            // The average is left blank until more than 100 m are covered and some time has
            // passed, which also avoids dividing by zero hours.
            if (hours == 0 || FareEngine.calcull.summeters <= 100) {

                appPrice = MyApp.getContext().getString(R.string.average_);
            } else {

                mph = (float) FareEngine.calcull.summeters / 1000.f / hours;
                appPrice = MyApp.getContext().getString(R.string.average_) + Constants.taximeter0Formatter.format(mph) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
            }
            String old_avg_speed = loginDetails.getString("AVERAGESPEED", "");
            if (!old_avg_speed.equals(appPrice)) {
                loginDetailsEditor.putString("AVERAGESPEED", appPrice);
                loginDetailsEditor.commit();
            }

            if (!updaterunsthread && (FareEngine.calcull.waited + FareEngine.calcull.waited_accrue) != 0) {
                // Waiting seconds are truncated to whole seconds and then converted to
                // milliseconds for convertTime.
                timeWaited = Constants.convertTime((int) (FareEngine.calcull.waited + FareEngine.calcull.waited_accrue) * 1000);
                appPrice = MyApp.getContext().getString(R.string.waiting_) + timeWaited;
                String old_time_waited = loginDetails.getString("TIMEWAITED", "");
                if (!old_time_waited.equals(appPrice)) {
                    loginDetailsEditor.putString("TIMEWAITED", appPrice);
                    loginDetailsEditor.commit();
                }
            }
            seming.release();
        } else {
            seming.release();
        }
        try {
            seming.acquire();
        } catch (InterruptedException e) {
        }


    }

}
