package com.altavo;

import android.app.Service;
import android.content.SharedPreferences;
import android.location.Location;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class FareEngine extends Service {

    static double miTaxOBDFare = 0.0;

    static String parmsreadcreditExpires;
    static String mitaxFare = "";
    
    static SharedPreferences loginDetails = null;
    static SharedPreferences.Editor loginDetailsEditor;

    static int cTarifCount = 0;
    static int lastnon999 = 0;
    static int lastprevnon999 = 0;
    static ArrayList<Object> taximoved = new ArrayList<Object>();
    static ArrayList<Object> taximovedOBD = new ArrayList<Object>();
    static int numOBD = 0;

    static boolean wrongTariff = false;

    static String minchargeSave="";
    static String kilmil = "";
    static boolean updaterunsthread = false;
    static boolean updaterunsthreadOBD=false;
    static boolean britishColumbiaItIsTimeOBD = true;
    static boolean superSeeding = false;
    static double superSeedingAmount = 0;
    static double extrasTotal = 0;
 
    private static class nTW {
        double meters = 0;
        double seconds = 0;
        double waited = 0;
        double waited_accrue = 0;
        double speed = 0;
        double veloc = 0;
    };

    private static void wait999_calc()
    {
        // A zero wait price, zero time unit or no non-GPS samples leaves wait999 as it was; the
        // nonGPS check also prevents a division by zero.
        if (tarifreadlocal.area_wait_price == 0) return;
        if (tarifreadlocal.area_unit_time1 == 0) return;
        if (calcull.nonGPS == 0) return;

        // Rounds up: the average per non-GPS sample is divided out and any remainder adds one.
        // Example: sumseconds999=7, nonGPS=2 gives 3, then 3*2=6 differs from 7, so 4.
        int seconds999total = (int)(calcull.sumseconds999 / calcull.nonGPS);
        if ( (seconds999total * calcull.nonGPS) != calcull.sumseconds999)
            seconds999total++;

        // The rounded-up seconds are scaled by the tariff increment to give the waiting charge
        // used in the grand total.
        calcull.wait999=seconds999total*tarifreadlocal.increment;

        return;
    }

    static tarifdata tarifread;
    static tarifdata tarifreadlocal;
    
    static calcul calcull;
    static calcul calcullOBD;
    
    private static boolean newtaximoved(int started,nTW M){
        try{
            Location lastNONzero;
            float[] resGEO = new float[2];
            Object testfrom;
            M.speed=0.0;
   
            if (started>taximoved.size()){
                return false;
            }
            // A Date entry separates trip segments: crossing one flips updaterunsthread and the
            // caller is told a segment boundary was reached.
            if(taximoved.get(started).getClass().getName().contains("Date")){
                if (started!=0)
                    updaterunsthread = !updaterunsthread;
                return true;
            }
            Location testto = (Location)taximoved.get(started);
            // Assumes started >= 1 once a Location is found here; started 0 pointing to a Location
            // throws and lands in the catch, which reports and returns false.
            testfrom = taximoved.get(started-1);
            // The first fix after a segment marker has no predecessor to measure from, so only the
            // valid-speed indices move and no distance is produced.
            if (testfrom.getClass().getName().contains("Date")) {
                if (testto.getSpeed() > -990){
                    lastprevnon999=lastnon999;
                    lastnon999=started;
                }
                return false;
            }
 
            // A fix with valid speed shifts the last-valid index; when the previous valid fix is
            // not the one just before this, distance and time are measured from that earlier fix
            // instead, skipping samples without speed.
            if (testto.getSpeed() > -990){
                lastprevnon999=lastnon999;
                lastnon999=started;
                if (lastprevnon999!=started-1 )
                    if (lastprevnon999!=0)
                        testfrom=taximoved.get(lastprevnon999);
            }
 
            lastNONzero = (Location)testfrom;
            M.seconds=((testto.getTime()-lastNONzero.getTime())/1000.0);
 
            Location.distanceBetween(testto.getLatitude(),testto.getLongitude(),lastNONzero.getLatitude(),lastNONzero.getLongitude(),resGEO);
            M.meters = (double)resGEO[0];
            // For unit "M" metres are multiplied by the miles-per-kilometre factor, so later steps
            // see miles in thousandths rather than metres.
            if (tarifreadlocal.area_meas_unit.equals("M")) M.meters=M.meters*0.621371192237334;
            M.speed=testto.getSpeed();
            // Speeds at or below -990 mark a fix without a valid speed and are passed on unscaled;
            // others go from m/s to km/h (x3.6).
            if (M.speed >-990)M.speed=M.speed*3.6;
            
            // Only valid speeds under 200 are turned into mph; a speed of 200 or more stays in
            // km/h.
            if ((M.speed>-990) && (M.speed<200)&&(tarifreadlocal.area_meas_unit.equals("M")))
            	M.speed=M.speed*0.621371192237334;

            return false;
        }catch(Exception e){
            String m=(e.getLocalizedMessage()!=null)?e.getLocalizedMessage().toString() :"";
            Constants.feedback("&msg=NewTaxiMoved "+cTarifCount+m,"error");
            return false;
        }
    }
    
    static boolean newtaximovedOBD(int started,nTW M){
        try{
            M.speed=0.0;
            if (started>taximovedOBD.size()){
                return false;
            }
            if(taximovedOBD.get(started).getClass().getName().contains("Date")){
                if (started!=0)
                    updaterunsthreadOBD=!updaterunsthreadOBD;
                return true;
            }
            OBD testto = (OBD)taximovedOBD.get(started);
            Object testfrom = taximovedOBD.get(started-1);
            if (testfrom.getClass().getName().contains("Date")) {
                return false;
            }
 
            OBD lastNONzero = (OBD)testfrom;
            // OBD timestamps are in milliseconds; dividing by 1000.0 gives seconds.
            M.seconds=((testto.when-lastNONzero.when)/1000.0);
 
            // OBD supplies no position, so distance is derived from elapsed seconds and reported
            // km/h speed. Example: 10 s at 36 km/h gives 10*36/3.6 = 100 m.
            M.meters = (M.seconds*testto.speed)/3.6;
            if (tarifreadlocal.area_meas_unit.equals("M")) M.meters=M.meters*0.621371192237334;
            M.speed=testto.speed;
            if (tarifreadlocal.area_meas_unit.equals("M")) M.speed=M.speed*0.621371192237334;
 
            return false;
        }catch(Exception e){
            String m=(e.getLocalizedMessage()!=null)?e.getLocalizedMessage().toString() :"";
            Constants.feedback("&msg=NewTaxiMovedOBD "+cTarifCount+m,"error");
            return false;
        }
    }
    
    public static void updatetaximeterUnknownSource(){
        if(Constants.OBD_is_Master)
        	updatetaximeterOBD();
        else
        	updatetaximeter();
    }
    
    public static void updatetaximeterOBD(){
    	
    	if(Constants.sharedPrefs.getBoolean("PROCESSINGSTOPPED", false))
    		return;
    	
        // While more than one OBD sample is still waiting to be processed, the fare is only
        // recomputed when MITAX is up and running.
        if (((numOBD+1) < taximovedOBD.size()) && (!Constants.isMITAXupAndRunning())) {
            return;
        }
        
        Semaphore taximeterWaitSema = new Semaphore(0);
        
        boolean engineon = britishColumbiaItIsTimeOBD; 
        // Accrued amount counts toward the running total only while accruing and when the tariff
        // does not defer it to the end.
        double accrueamount = (calcullOBD.accrue && !tarifreadlocal.accrueatend) ? calcullOBD.youpay : 0.0;
        
        String breadcrumbMsg = "OBD->tot="+calcullOBD.total+" a->"+accrueamount+" wp->"+calcullOBD.waitprice+" imp->"+calcullOBD.impatience+" sl->"+calcullOBD.slowextra+" ber->"+calcullOBD.slowextraberlin;
           
        double gtotcalculated=calcullOBD.total + accrueamount + calcullOBD.waitprice + calcullOBD.impatience + calcullOBD.slowextra + calcullOBD.slowextraberlin;
            
        // Kilometres here come from summeters, which are miles in thousandths when the unit is
        // "M".
        double taximeterKmTraveled = (float)calcullOBD.summeters/1000.0f;

        gtotcalculated = gtotcalculated + (taximeterKmTraveled * tarifreadlocal.area_gaz) + calcullOBD.wait999;
        
        breadcrumbMsg+=" gaz->"+tarifreadlocal.area_gaz+" wt->"+calcullOBD.wait999;
        //TAX
        if (tarifreadlocal.area_tax_amount != 0.0){
            if (tarifreadlocal.area_tax_type.equals("F"))
                calcullOBD.tax=tarifreadlocal.area_tax_amount;
            if (tarifreadlocal.area_tax_type.equals("P"))
                calcullOBD.tax=tarifreadlocal.area_tax_amount/100.0*gtotcalculated;
        } else calcullOBD.tax = 0;                   
        
        gtotcalculated+=calcullOBD.tax;
        breadcrumbMsg+=" tax->"+calcullOBD.tax;
        
        if (gtotcalculated<0.0)
        	gtotcalculated=0.0;
        if (tarifreadlocal.roundamount != 0.0) {
            if (tarifreadlocal.rounddown || tarifreadlocal.roundup) {
                // Rounds to the nearest multiple of roundamount, but keeps the result only in the
                // allowed direction. Example: total 12.37, roundamount 0.25 gives 12.25; kept with
                // rounddown, discarded with roundup.
                double roundit = Math.round(gtotcalculated/tarifreadlocal.roundamount)*tarifreadlocal.roundamount;
                if ((tarifreadlocal.rounddown && (roundit<gtotcalculated))
                    || ((tarifreadlocal.roundup && (roundit>gtotcalculated)))){
                    gtotcalculated=roundit;
                }
            }
             breadcrumbMsg+=" rnd->"+gtotcalculated;
        }
       
        //NEVER GET LESS
        if (gtotcalculatedpreviousOBD > gtotcalculated) {
            breadcrumbMsg+=" prev->"+gtotcalculatedpreviousOBD;
            gtotcalculated=gtotcalculatedpreviousOBD;
        }

        // The cap is applied after the never-less rule, so a lowered maximum still limits the
        // fare.
        if (gtotcalculated>tarifreadlocal.area_maxcharge)
            gtotcalculated=tarifreadlocal.area_maxcharge;

        // The stored previous value is the capped one, before seeding or the MITAX override below.
        gtotcalculatedpreviousOBD=gtotcalculated;
        extrasTotal = extrastotal();
        miTaxOBDFare = gtotcalculated;

        if(superSeeding){
            gtotcalculated=superSeedingAmount;
            breadcrumbMsg+=" seed->"+superSeedingAmount;
        }
        else if(Constants.isMITAXupAndRunning()){
            // When MITAX runs its fare replaces the computed one; the computed value stays in
            // miTaxOBDFare.
            gtotcalculated=Constants.parseDoubleValue(gtotcalculated, mitaxFare);
        }
        
        if (gtotcalculated != grandTotalMeterOBD)
        {
            grandTotalMeterOBD=gtotcalculated;
        }
        
        double gtot = grandTotalMeterOBD + grandTotalAmended + grandTotalTip;
        breadcrumbMsg += " MTR->"+grandTotalMeterOBD+" AMD->"+grandTotalAmended+" TIP->"+grandTotalTip;
        
        Breadcrumb.leaveBreadcrumb(breadcrumbMsg+" OBDM->" + Constants.OBD_is_Master);
       
        if(Constants.OBD_is_Master){
        		
        		Date dt = new Date();
        		loginDetailsEditor.putString("HEREIAM", dt.getTime()+ "");
        		loginDetailsEditor.commit();
        		
	            //SLOW CAR
	            //engine on?
	            int gpsfound =  Constants.sharedPrefs.getInt("UPDATERUNS", 0);
	            String slowTraffic = loginDetails.getString("SLOWTRAFFIC", "N");
	            // Engine on with no GPS updates counted is flagged as slow traffic.
	            if (engineon && (gpsfound == 0)) // Engine is running but no location found by GPS
	            {
	                if (!slowTraffic.equals("Y")) {
	                    loginDetailsEditor.putString("SLOWTRAFFIC", "Y");
	                    loginDetailsEditor.commit();
	                }
	            } else {
	                if (!slowTraffic.equals("N")) {
	                    loginDetailsEditor.putString("SLOWTRAFFIC", "N");
	                    loginDetailsEditor.commit();
	                }
	            }

            // such little distance
            // skip alpha
            String priceAlpha = loginDetails.getString("PRICEALPHA", "1");
            // More than 11 unprocessed OBD samples means a backlog, signalled by an alpha of 0.4.
            if (numOBD<(taximovedOBD.size()-11)) 
            {
                if (!priceAlpha.equals("0.4")) {
                    loginDetailsEditor.putString("PRICEALPHA", "0.4");
                    loginDetailsEditor.commit();
                }
            } else {
                if (!priceAlpha.equals("1")) {
                    loginDetailsEditor.putString("PRICEALPHA", "1");
                    loginDetailsEditor.commit();
                }
            }
            String PRICEACCRUEDSTR,TOTALPRICESTR;
            if(!hasCredit){
                PRICEACCRUEDSTR=cutoff(gtot);
                TOTALPRICESTR=cutoff(gtot+extrasTotal);
            }
            else{
            	
            	PRICEACCRUEDSTR=Constants.ccyFormatter.format(gtot);
                TOTALPRICESTR=Constants.ccyFormatter.format(gtot+extrasTotal);
		        // Once the meter reaches the minimum charge the saved minimum-charge note is
		        // cleared.
		        if(tarifreadlocal.area_mincharge <= grandTotalMeterOBD) {
		            minchargeSave="";
		        }
		        
		        String minimumCharge = loginDetails.getString("MINCHARGESAVE", "");
	        	if (!minimumCharge.equals(minchargeSave)) {
	                loginDetailsEditor.putString("MINCHARGESAVE", minchargeSave);
	                loginDetailsEditor.commit();
	            } 
            }
            if (gtot >= 0) {
            	// With a wrong tariff the prices are not stored or announced, while speed and
            	// distance still are.
            	if(!wrongTariff){
            		String accrued = loginDetails.getString("PRICEACCRUEDENGINE", "");
		            if (!accrued.equals(PRICEACCRUEDSTR)) {
		                loginDetailsEditor.putString("PRICEACCRUEDENGINE", PRICEACCRUEDSTR);
		                loginDetailsEditor.commit();
		            }
		           
		            String totalprice = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "");
		            if (!totalprice.equals(TOTALPRICESTR)) {
		                loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", TOTALPRICESTR);
		                loginDetailsEditor.commit();
		            }
		            announcedNewFareUpdate();
            	}
	        
                String speednow = "";
                if (calcullOBD.speed <= 0.0) {
                    speednow = MyApp.getContext().getString(R.string.current_speed) + "--";
                } else {
                    speednow = MyApp.getContext().getString(R.string.current_speed) + Constants.taximeter0Formatter.format(calcullOBD.speed) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
                }
                String currentSpeed = loginDetails.getString("CURRENTSPEED", "");
                if (!currentSpeed.equals(speednow)) {
                    loginDetailsEditor.putString("CURRENTSPEED", speednow);
                    loginDetailsEditor.commit();
                }
            
                double hours = ((calcullOBD.sumseconds+calcullOBD.sumseconds999)) / 3600.0;
                float M = ((float) calcullOBD.summeters / 1000.0f);

                Constants.summeters = calcullOBD.summeters;

                double dist = M;
                String distanceAccrued = MyApp.getContext().getString(R.string.distance_) + Constants.taximeterFormatter.format(dist) + " " + kilmil;
                String distanceAccruedIs = loginDetails.getString("DISTANCEACCRUED", "");
                if (!distanceAccruedIs.equals(distanceAccrued)) {
                    loginDetailsEditor.putString("DISTANCEACCRUED", distanceAccrued);
                    loginDetailsEditor.commit();
                }
            
                String averageSpeed = "";
                if (hours != 0) {

                    averageSpeed = MyApp.getContext().getString(R.string.average_) + Constants.taximeter0Formatter.format(M / hours) + " " + kilmil + "/" + MyApp.getContext().getString(R.string._h);
                    
                } else {
                    averageSpeed = MyApp.getContext().getString(R.string.average_);
                }

                String averageSpeedEarlier = loginDetails.getString("AVERAGESPEED", "");
                if (!averageSpeedEarlier.equals(averageSpeed)) {
                    loginDetailsEditor.putString("AVERAGESPEED", averageSpeed);
                    loginDetailsEditor.commit();
                }

                String timeElapsed = "";
                // Waiting time is shown only outside a segment boundary and when some waiting has
                // accrued; seconds are zero-padded, so 65 s shows as 1:05.
                if ((!updaterunsthreadOBD) && ((calcullOBD.waited + calcullOBD.waited_accrue) != 0)) {
	                int minute, second;
	                minute = (int) (calcullOBD.waited + calcullOBD.waited_accrue) / 60;
	                second = (int) (calcullOBD.waited + calcullOBD.waited_accrue) % 60;
	                if (second < 10) {
	                    timeElapsed = MyApp.getContext().getString(R.string.waiting_) + minute + ":0" + second;
	                } else {
	                    timeElapsed = MyApp.getContext().getString(R.string.waiting_) + minute + ":" + second;
	                }
	                String savedTimeElapsed = loginDetails.getString("TIMEWAITED", "");
	                if (!savedTimeElapsed.equals(timeElapsed)) {
	                	loginDetailsEditor.putString("TIMEWAITED", timeElapsed);
	                    loginDetailsEditor.commit();
	                }
                }
                
                // The semaphore is released on every path except when gtot is negative on the
                // OBD-master path, in which case acquire below blocks this thread.
                taximeterWaitSema.release();
            }
        }
        else
            taximeterWaitSema.release();
        
        try {
            taximeterWaitSema.acquire();
        } catch (InterruptedException e) {
        }
    }
    
    public static double amountWithExtrasToShowDouble(){

        // The shown amount is never below the larger of minimum and starting charge, unless
        // superSeeding overrides it.
        double amt =  Math.max(tarifread.area_mincharge, tarifread.area_startingcharge);
        if (Constants.OBD_is_Master)
            amt=(amt>grandTotalMeterOBD)?amt:grandTotalMeterOBD;
        else
            amt=(amt>grandTotalMeter)?amt:grandTotalMeter;
        if(superSeeding)
            amt=superSeedingAmount;
        amt+=extrasTotal;
        return amt;

    }
    

    public static String amountWithExtrasToShow() {
        
        double amt = Math.max(tarifread.area_mincharge, tarifread.area_startingcharge);

        if (Constants.OBD_is_Master)
            amt = (amt > grandTotalMeterOBD) ? amt : grandTotalMeterOBD;
        else
            amt = (amt > grandTotalMeter) ? amt : grandTotalMeter;

        if (superSeeding)
            amt = superSeedingAmount;

        String calcOut = cutoff(amt+extrasTotal);
        
        // A rating strictly between 0 and 1e7 resets all meter totals and shows zero.
        if ((tarifread.rating < 1e7) && (tarifread.rating > 0)) {
            grandTotalMeterFinal = 0;
            grandTotalMeter = 0;
            grandTotalMeterOBD = 0;

            calcOut = Constants.ccyFormatter.format(0L);
        }

        return calcOut;
    }
    /**
     * -1 means no meter value yet; any real fare of 0 or more replaces it.
     */
    static double grandTotalMeter = -1;
    static double grandTotalMeterOBD = -1;
    static double grandTotalMeterFinal = -1;
    static double grandTotalTip=0;
	static double grandTotalAmended=0;
	static double gtotcalculatedpreviousOBD=-1;
    //CREDIT BALANCE
    static boolean hasCredit = true;
    public static String cutoff(double cutoff){
        if(hasCredit)
            return Constants.ccyFormatter.format(cutoff);
        // Without credit and with no expiry set, the full amount is still shown.
        if(parmsreadcreditExpires.equals(""))
            return Constants.ccyFormatter.format(cutoff);
        if(cutoff == 0) return Constants.ccyFormatter.format(0L);
        int loop=1;
        if (tarifreadlocal.digits != 0)
            loop=tarifreadlocal.digits;
 
        // only the remainder below the digit limit is shown
        double rest = cutoff % loop;
        String ccy=Constants.ccyFormatter.format(rest);
        String ret="";
        // With digits 1 the first character of the formatted remainder is dropped as well.
        if (tarifreadlocal.digits==1)
            ret = "***" + ccy.substring(1);
        else
            ret = "***" + ccy;
        return ret;
    }

}
