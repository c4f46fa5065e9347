package com.altavo;
import android.app.Service;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FareEngine extends Service
	{
	static int numberLocations = 0;		// how many locations read in since the last accepted one
	static boolean stopped = true;	// meter stopped state, read from the preferences
	static double grandTotalMeter = -1;		// meter amount of the instant
	static double grandTotalMeterOBD = -1;		// meter amount of the instant
	static SharedPreferences.Editor loginDetailsEditor;	// shared preferences
	static ArrayList<tarifdata> tarifsfoundSave = new ArrayList<>();	// these are the tariffs that should be used
	static AltaVoActivity mtc;
	static calcul calcull, calcullOBD;
	static tarifdata tarifread;
	static tarifdata tarifreadlocal;
	static double britishColumbiaTime = 0;
	static double britishColumbiaDistance = 0;
	static double britishColumbiaSlow = 0;
	static double britishColumbiaTimeAmount = 0;
	static double britishColumbiaDistanceAmount = 0;
	static boolean britishColumbiaItIsTime = true;
	static double britishColumbiaTimeOBD = 0;
	static double britishColumbiaDistanceOBD = 0;
	static double britishColumbiaSlowOBD = 0;
	static double britishColumbiaTimeAmountOBD = 0;
	static double britishColumbiaDistanceAmountOBD = 0;
	static boolean britishColumbiaItIsTimeOBD = true;
	static boolean crumbsBLACK = true;		// leave breadcrumbs in black unless cleared
	static boolean crumbsSPEED = false;		// a speed problem was found

	static int lastnonAP = 0;			// the last non anchor point used for calculations
	static int lastprevnonAP = 0;		// the previous of the last non anchor point

	static float time2add2gpssignal = Float.MAX_VALUE;	// how much difference is to be accounted to time of gps signals
	static boolean GoDelayed = false;		// is there a delay in starting.
	static int updateruns = 0;				// while 0 and running, locations are let through
	static boolean SATZERO = true;		// accept a location when zero satellites are reported
	static int bestHorizontalAccuracy = 999;	// used to make sure you don't get too many bad accuracies around an area
	static boolean dowehavespeedinGPS = false;	// set once GPS reported a speed while running

	static ArrayList<Object> taximoved = new ArrayList<>();	// most recent ride info: Location entries for moves, Date entries for stops/continues
	static ArrayList<Object> taximovedOBD = new ArrayList<>();	// most recent ride info from OBD, same layout as taximoved
	static ArrayList<Object> taximovedFREE = new ArrayList<>();	// entries whose waiting time must not be counted
	static int numOBD = 0;						// how many OBD positions read

	static String start = "---";
	static int tarifdetaillocal = -1;
	static int tarifdetaillocalOBD = -1;
	static int tarifdetail = -1;
	static boolean updaterunsthread = false;
	static boolean updaterunsthreadOBD = false;

	static Location myLocation = null;			// last known location

	static Location movedrejected = null;		// last location seen while waiting for the first accepted one
	static int addPointSeverityCode = 0;
	static String addpointReason = "";
	static int SATMIN = 0;
	static int satellites4addpoint = 0;
	static long timelimit = 0L;
	static Date timelimitDATE = null;



	// this function checks if the incoming location can be software/hardware/provider accepted as a location.
	static boolean addpoint1(Location moved)
		{
		// check if movement is from the future
		stopped = Constants.sharedPrefs.getBoolean("STOPPED",true); //addpoint
		if(!stopped) 
			{
			 if(new Date().getTime() - moved.getTime() < -Constants.getGPSFutureTolerance())
					{
					addPointSeverityCode=50;
					String s=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(moved.getTime());
					addpointReason="From the future->"+moved.getProvider()+" Time="+s;
					return false;
					}
			} 
			// check accuracy condition
		int accCheck = Constants.getGPSAccuracyMinimum(  // addpoint
								Integer.parseInt(Constants.sharedPrefs.getString("gpstolerance",Constants.getDefaultAccuracy())));


		crumbsSPEED = false;
		crumbsBLACK = true;
		numberLocations++;		// this is a local counter which gets reset when the location is accepted
		Location MoveLoc = null;		// last move stored in taximoved, later the last non anchor point
		boolean isReplicated = false;		// store the previous position again instead of the new one
		double accel=0;						// acceleration to be considered whether it is within health tolerances
		// A location is "first" only while running and when the history is empty or its last entry
		// is a Date (a stop, pause or continue mark), so every restart re-applies the stricter
		// first-location checks.
		boolean first_location = (stopped  ? false : (taximoved.size()==0 ? true : (taximoved.get(taximoved.size()-1).getClass().getName().contains("Date") ? true : false)));
		if(first_location) 	// can you trust this location
			{
			String providerName = moved.getProvider();
			// true for a provider other than gps
			boolean itIsaGPSprov = (providerName==null || providerName.toLowerCase().equals("gps") ? false : true);

			if(numberLocations==1)
				{
				movedrejected = new Location(moved);
				}
			else
				{
				if(moved.getLatitude() == movedrejected.getLatitude() && moved.getLongitude() == movedrejected.getLongitude())
					{
					if(!itIsaGPSprov)	// the same gps position again is not counted
						numberLocations--;
					}

				}
			movedrejected.setLatitude(moved.getLatitude());  		// save intermediate location for next inquiry
			movedrejected.setLongitude(moved.getLongitude());


			boolean itISaGPSforced = Constants.getGPSForce();

			if(!AltaVoActivity.FUSEDLOCATION && itISaGPSforced)
				if((itIsaGPSprov ||(!(SATZERO?satellites4addpoint==0:false) && satellites4addpoint < SATMIN)) && numberLocations<10)
					{
					if(!itIsaGPSprov) numberLocations=0;
					if(itIsaGPSprov) addPointSeverityCode=30; else	addPointSeverityCode=37;
					addpointReason="Carrier->"+providerName+" numloc="+numberLocations;	
					return false;
					}

			
			// Example: accuracy 25 m gives nftt 15, rejected only when accCheck is below 15; after
			// clamping at 0 the nftt < 0 test can no longer be true.
			float nftt=moved.getAccuracy()-10;	// allow 10 meters over the accuracy limit
			if(nftt < 0) nftt = 0;
			if((nftt < 0 || nftt > accCheck) && numberLocations<999999)
				{
				addPointSeverityCode=31;
				addpointReason="Accuracy->"+accCheck+"Carrier->"+providerName+" numloc="+numberLocations;
				return false;
				}


			// Size 1 means only the start Date is stored, so this is the very first accepted
			// position of the ride; gotSat resets the tariff before the location is appended.
			if(taximoved.size()==1)			// only the start date is in the history
				{
				gotSat(moved.getTime());
				synchronized(taximoved) { taximoved.add(moved);}
				numberLocations=0;
				lastprevnonAP=lastnonAP;
				lastnonAP=taximoved.size() -1;
				writeInterrupted(false);

				return true;
				}
			}



		// With SATZERO set, a report of zero satellites is accepted; otherwise fewer than SATMIN
		// satellites rejects the position while running, unless the speed is -990 or below (no
		// speed information).
		if(!(SATZERO?satellites4addpoint==0:false) && satellites4addpoint < SATMIN && !stopped && moved.getSpeed() > -990) 
			{
			addPointSeverityCode=37;
			addpointReason="Numberofsatellites "+satellites4addpoint;
			return false;
		     	}

		if(moved.getTime()<timelimit)			// earlier than the last paused time
			{
			addPointSeverityCode=32;
			addpointReason="FromThePast"+moved.getTime()+" Time:"+timelimit;
			return false;
			}


		if(taximoved.size()>0) 
			{
			int last_element=taximoved.size()-1;
			Object lastEntry=taximoved.get(last_element);
			if(!lastEntry.getClass().getName().contains("Date"))
			   {	// was a location
			   MoveLoc = (Location)lastEntry;
			   double tisd =  (double)moved.getTime()-(double)MoveLoc.getTime();		// milliseconds

			   if(tisd < 0)			// time went backwards
					{
			   		addPointSeverityCode=32;
					addpointReason="MoveTisd<0"+tisd+" MovTim="+moved.getTime()+" Last="+MoveLoc.getTime()+" Siz="+last_element;
					return false;
					}

			   if(tisd == 0) 
					{
			   		addPointSeverityCode=33;
					addpointReason="MoveTISD=0";
					return false;
					}
			   if(moved.getAccuracy() < 0) 
					{
			   		addPointSeverityCode=31;
					addpointReason="MoveAccuracy<0"+moved.getAccuracy();
					return false;
					}
			   if (moved.getSpeed() < 0 && moved.getSpeed() > -990) 			// -990 and below means no speed information available
			         {
			         addPointSeverityCode=34;
			         addpointReason="MoveSpeed"+moved.getSpeed();
			         return false;
			         }

			   // Below 1 m/s the taxi is treated as waiting; bestHorizontalAccuracy tracks the
			   // best accuracy seen in the area so that worse readings repeat the previous point
			   // instead of drifting the distance.
			   if(moved.getSpeed() < 1 && moved.getSpeed() >= 0)	{					// possible waiting mode
						if(moved.getAccuracy() > accCheck && numberLocations<999999)
							{
							addPointSeverityCode=31;
							addpointReason="MoveNumberLocations "+moved.getAccuracy()+" locations:"+numberLocations;
							return false;
							}

					if(lastnonAP!=0)	// lastnonAP=0 then there is no other position to compare against
						{
						Location locA=(Location)(taximoved.get(lastnonAP));
						if(bestHorizontalAccuracy==999 || (locA.getSpeed()>moved.getSpeed() && locA.getSpeed() >= -990 ))
							bestHorizontalAccuracy=(int)moved.getAccuracy();
						}						


				   	if(moved.getAccuracy() > bestHorizontalAccuracy)		// less accurate positions while waiting are replaced by the previous one
				   		{
				   		isReplicated=true;
						}
					else
						{
						// Equal accuracy still replicates; only a strictly better reading is
						// stored as new, and the bound is lowered by 1 so the next reading must
						// improve by more than rounding.
						isReplicated= !(moved.getAccuracy() < bestHorizontalAccuracy);
						bestHorizontalAccuracy=(int)(moved.getAccuracy()-1);	// keep clear of rounding errors
						}
					}	// if was less than 1 m/s

			   if(MoveLoc.getSpeed() < -990 && MoveLoc.getLatitude() != moved.getLatitude() && MoveLoc.getLongitude() != moved.getLongitude() ) 		// previous position had no speed
			   					{
			   					if((moved.getAccuracy() < 0 || moved.getAccuracy() > accCheck) && numberLocations<499999)
						   			{
						   			addPointSeverityCode=31;
									addpointReason="Movedontknow"+moved.getAccuracy()+" Locs:"+numberLocations;
									return false;
									}
			   					crumbsBLACK=false;
			   					}

			  double dist=0;
			  if(lastnonAP!=0)
				{
				MoveLoc=(Location)(taximoved.get(lastnonAP));
				float results1[] = new float[2];
				Location.distanceBetween(moved.getLatitude(), moved.getLongitude(), MoveLoc.getLatitude(), MoveLoc.getLongitude(), results1);
				dist = (double)results1[0];
				}
				// tisd is reused here in seconds from the last non anchor point, not the last
				// stored entry as above; with no anchor it is 0 and accel stays 0.
				tisd = (lastnonAP==0?0:((double)moved.getTime()-(double)MoveLoc.getTime())/1000.0);		// seconds
				double speedCHK = 	lastnonAP ==0 || !(moved.getSpeed() > -990)?	// addpoint
						moved.getSpeed():
	             	 	     	         ( moved.getSpeed() < 0 ? 
	             	 	     	          MoveLoc.getSpeed() :
	             	 	     	        moved.getSpeed()	);
				// Acceleration from s = v*t + a*t*t/2 solved for a; example: 100 m in 10 s from 5
				// m/s gives 100*2/100 - 5*2/10 = 1 m/s².
				if(dist!=0 && MoveLoc.getSpeed()!=0  && MoveLoc.getSpeed() > -990)
					accel = (dist*2.0/(tisd*tisd))-((MoveLoc.getSpeed()*2)/tisd);
				// 55.5 m/s is about 200 km/h; above that or beyond ±7 m/s² the reading is rejected
				// and marked as a speed problem.
				if (moved.getSpeed()> -990 && (speedCHK>=55.5 || accel > 7.0 || accel < -7.0 ) )
				    {
				    crumbsSPEED=true;crumbsBLACK=true;
				    addPointSeverityCode=39;
				    addpointReason="Speed/Veloc->"+speedCHK+"/"+accel+" "+taximoved.size();
				    return false;
				    }
				}
			else		// else was a Date
				{
				// A position older than the last stop/continue Date would be counted inside a
				// pause, so it is rejected.
				if(moved.getTime()<((java.util.Date)(lastEntry)).getTime())
					{
					addPointSeverityCode=32;
					addpointReason="MoveDate"+moved.getTime()+" Time:"+((java.util.Date)(lastEntry)).getTime();
					return false;
					}

				double nffft=moved.getAccuracy();
				if((nffft < 0 || nffft > accCheck) && numberLocations<999999)
					{
					addPointSeverityCode=31;
					addpointReason="MoveAccuracy"+moved.getAccuracy()+" accCheck:"+accCheck;
					return false;
					}
				
				if(taximoved.size()>1)
			   		FareEngine.crumbsBLACK=false;
				}
			}

		// The location passed every check; reset the count of readings seen since the last
		// accepted one.
		numberLocations=0;

		// put current position data in, or repeat the last non anchor point
		Location mLocationX = new Location(moved);

		mLocationX.setLatitude(isReplicated?MoveLoc.getLatitude():moved.getLatitude());
		mLocationX.setLongitude(isReplicated?MoveLoc.getLongitude():moved.getLongitude());
		mLocationX.setAltitude(isReplicated?MoveLoc.getAltitude():moved.getAltitude());
		mLocationX.setAccuracy(isReplicated?MoveLoc.getAccuracy():moved.getAccuracy());
		// A replicated point keeps the new time but the previous coordinates and zero speed, so it
		// adds waiting time but no distance.
		mLocationX.setSpeed(isReplicated?0:moved.getSpeed());
		mLocationX.setTime(moved.getTime());
		// While stopped, a position is only used for the last known place and is never added to
		// the ride history.
		if(!stopped)
			{
			String pv = mLocationX.getProvider();
			if(pv==null) pv=" ? "; else pv=" "+pv+" ";
			Breadcrumb.leaveBreadcrumb("A=saveGPS "+pv+ (taximoved.size()) + " tim="+mLocationX.getTime()+" rep="+(isReplicated?"YES":"NO" ));	
			if(isReplicated)
				Breadcrumb.leaveBreadcrumb("A=Repeated   lat="+mLocationX.getLatitude()+ " lon="+mLocationX.getLongitude());
			synchronized(taximoved){taximoved.add(mLocationX);}

			writeInterrupted(false);
			}	// save it to taximoved only when not stopped

	// A speed rejection never reaches here, but crumbsSPEED is kept from being written as a
	// heartbeat position time.
	if(crumbsSPEED) 
		;
	else
		{
		loginDetailsEditor.putString( "HEREIAMSETPOSITION",""+new Date().getTime());
		loginDetailsEditor.commit();
		}


	// Positions with speed -990 or below are stored but never become the anchor used for distance
	// and acceleration checks.
	if(moved.getSpeed() >= -990.0)		// only positions with a speed become the last non anchor point
		{
		lastprevnonAP=lastnonAP;
		lastnonAP=taximoved.size() -1;
		}

	return true;		// the position was accepted
	}


	// must have distribution + time tariff
	static void wait_calcOBD()
		{
		if(tarifreadlocal.area_wait_price==0) return;
		double price,waiteddisp;
		int units;
		// Waiting is charged only after area_wait_after seconds, in started units of
		// area_wait_min; example: after 60, min 30, waited 100 gives 40 s, rounded up to 2 units.
		waiteddisp = (calcullOBD.waited+calcullOBD.waited_accrue)-tarifreadlocal.area_wait_after;
		// Before the free waiting time is used up, waitprice keeps its previous value.
		if(waiteddisp<0) return;
		units = (int)(waiteddisp/tarifreadlocal.area_wait_min);
		if(units * tarifreadlocal.area_wait_min != waiteddisp) units++;
		price = units * tarifreadlocal.area_wait_price;
		calcullOBD.waitprice=price;		
		}
		
		// must have distribution + time tariff
	static void wait_calc()
		{
		if(tarifreadlocal.area_wait_price==0) return;
		double price,waiteddisp;
		int units;
		waiteddisp = (calcull.waited+calcull.waited_accrue)-tarifreadlocal.area_wait_after;
		if(waiteddisp<0) return;
		units = (int)(waiteddisp/tarifreadlocal.area_wait_min);
		if(units * tarifreadlocal.area_wait_min != waiteddisp) units++;
		price = units * tarifreadlocal.area_wait_price;
		calcull.waitprice=price;		
		}

private static class nTW
		{
		double meters;
		double seconds;
		double waited;
		double waited_accrue;
		double speed;
		double veloc;

		nTW()
			{
			meters				= 0.0;
			seconds				= 0.0;
			waited 				= 0.0;
			waited_accrue 		= 0.0;
			speed 				= 0.0;
			veloc 				= 0.0;
			}
		}



	static void newtaxiwaitedOBD(int numOBD, nTW TARIFFINFO) {
        	// Both fields are reset first so a call that returns early reports no waiting at all.
        	TARIFFINFO.waited_accrue=0;		// so that it won't add up with previous additions from prior calls.
		TARIFFINFO.waited=0;		// so that it won't add up with previous additions from prior calls.
		Object d0;
		try
			{
		        d0 = taximovedOBD.get(numOBD);
        		if(!d0 .getClass().getName().contains("Date")) return;		// only look at dates
			if(taximovedFREE.size()>0) if(taximovedFREE.contains(d0)) return;
            		Date d1= (Date)taximovedOBD.get(numOBD);
			if(d1.getTime()<timelimit) return;
			if(updaterunsthreadOBD)
				if((taximovedOBD.size()<2?timelimit:(taximovedOBD.get(numOBD-1))).getClass().getName().contains("Date"))
					{
					// consecutive dates - add the times in between
					Date d2 = (Date)taximovedOBD.get(numOBD-1);
					// Two Dates in a row mean a pause lasted between them; the gap in whole
					// seconds is the waited time. Example: 90 500 ms gives 90.
					TARIFFINFO.waited=(d1.getTime()-d2.getTime())/1000;
					return;
					}
			// Only the newest Date can still be running; its open waiting time is counted up to
			// now as waited_accrue.
			if(numOBD != taximovedOBD.size()-1) return;
           		TARIFFINFO.waited_accrue = (new Date().getTime() - ((Date)taximovedOBD.get(numOBD)).getTime())/1000;
			}
		catch(Exception E)
			{
			return;
			}
        	}



	static void newtaxiwaited(int numOBD, nTW TARIFFINFO) {
        	TARIFFINFO.waited_accrue=0;		// so that it won't add up with previous additions from prior calls.
		TARIFFINFO.waited=0;		// so that it won't add up with previous additions from prior calls.
		Object d0;	// processing a stop pause or continue?
		try
			{
		        d0 = taximoved.get(numOBD);
        		if(!d0 .getClass().getName().contains("Date")) return;		// only look at dates
			if(taximovedFREE.size()>0) if(taximovedFREE.contains(d0)) return;
            		Date d1= (Date)taximoved.get(numOBD);
			if(d1.getTime()<timelimit) return;
			if(updaterunsthread)
				if((taximoved.size()<2?timelimit:(taximoved.get(numOBD-1))).getClass().getName().contains("Date"))
					{
					// consecutive dates - add the times in between
					Date d2 = (Date)taximoved.get(numOBD-1);
					TARIFFINFO.waited = (d1.getTime()-d2.getTime())/1000;
					return;
					}
			if(numOBD != taximoved.size()-1) return;
           		TARIFFINFO.waited_accrue = ( new Date().getTime() - ((Date)taximoved.get(numOBD)).getTime())/1000;
			}
		catch(Exception E) { return; } 
        	}


	// returns the meter reading, but at least the minimum charge
	static double getMeterAmount()
		{
		double d=getMeterAmount_Continue();
		// The minimum charge applies to what is shown, not to the running total itself.
		if(d < tarifread.area_mincharge) d=tarifread.area_mincharge;
		return d;
		}


	static double getMeterAmount_Continue()
		{
		// With OBD as master, its independent totals replace the GPS-based ones.
		if(Constants.OBD_is_Master)
			return grandTotalMeterOBD;
		else 
			return grandTotalMeter;
		}


	    				static void showmeOBD(int numb)
    				{
     						Breadcrumb.leaveBreadcrumb("I=ShowmeOBD->"+numOBD+" Wait: "+calcullOBD.waited+" Accrue: "+calcullOBD.waited_accrue
    								+" Seconds: "+calcullOBD.sumseconds+" TOT: "+ calcullOBD.total+" Dist: "+ calcullOBD.summeters
    									+" BCD: "+britishColumbiaDistanceOBD+" BCT: "+(britishColumbiaTimeOBD+britishColumbiaSlowOBD)+"BCDist:"+britishColumbiaDistanceAmountOBD+"BCTime:"+britishColumbiaTimeAmountOBD+" CO: "+britishColumbiaItIsTimeOBD);
    				}
    			


				// first accepted position: reset the tariff and record the start
				private static void gotSat(long tim)
					{
				        Breadcrumb.leaveBreadcrumb("A=gotSat");
					try { mtc.removeGPSBadQuality();}
			        	catch (Exception e) {}

					loginDetailsEditor.putString( "WAITINGMODEVISIBLE","0");
				        loginDetailsEditor.putString( "WAITINGMODETEXT","Y");
				        loginDetailsEditor.commit();


    					writeInterrupted(false);
				    	// The tariff object is replaced, not cleared, so other holders of the old
				    	// reference keep their values.
				    	tarifread = new tarifdata();(tarifread).cleantarifread();

    					FareEngine.tarifreadlocal=tarifread;
				    	FareEngine.tarifsfoundSave.clear();
				    	FareEngine.tarifsfoundSave.add(tarifread);

				    	tarifdetaillocal=-1;
				    	tarifdetaillocalOBD=-1;
				    	tarifdetail=0;

					DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
					// The start text uses timelimitDATE, which must already be set when the first
					// position arrives.
					String t=dateFormat.format((timelimitDATE)); 	
					FareEngine.start = MyApp.getContext().getString(R.string.started_)+t;
					loginDetailsEditor.putString("STARTEDENGINE", FareEngine.start);
					if(Constants.changeStartedColor()) loginDetailsEditor.putString("STARTEDMODECOLOR", "2131099914");
					 loginDetailsEditor.commit();
					setKmMile();
					}


			public static void setKmMile() 
				{
				String s = "K";
				if(FareEngine.tarifreadlocal!=null) if(FareEngine.tarifreadlocal.area_meas_unit!=null) s = FareEngine.tarifreadlocal.area_meas_unit;
				Constants.sharedPrefsEditor.putString("KMMIL", s);
				Constants.sharedPrefsEditor.commit();
				}
				

    				static void showme(int numb, int vt)
    				{
     						Breadcrumb.leaveBreadcrumb("I=ShowmeGPS->"+vt+" "+numb+" Wait: "+calcull.waited+" Accrue: "+calcull.waited_accrue
    								+" Seconds: "+calcull.sumseconds+" TOT: "+ calcull.total+" Dist: "+ calcull.summeters
    									+" BCD: "+britishColumbiaDistance+" BCT: "+britishColumbiaTime
    									+" BCSlow: "+britishColumbiaSlow+"BCDist:"+britishColumbiaDistanceAmount+"BCTime:"+britishColumbiaTimeAmount+" CO: "+britishColumbiaItIsTime);
    				}
    			

	// receives location readings, normalizes their time and passes them on
   
public static void workwithlocation(Location mLocation)
    	{
    	// Locations pass only when there is no known location yet, or while running with
    	// updateruns at 0.
    	workwithlocation(mLocation, myLocation==null || (stopped ? false : updateruns == 0));
    	}

			public static void workwithlocation(Location mLocation, boolean boot)
				{
				int kis=-1;
				dowehavespeedinGPS= dowehavespeedinGPS || (stopped?false: mLocation.getSpeed()>0);

				if(mLocation.getExtras()!=null) kis=mLocation.getExtras().getInt("satellites");
				String fshow="";
				if (Build.VERSION.SDK_INT >= 26)
					fshow=mLocation.getSpeedAccuracyMetersPerSecond()+"";

				// Readings outside the boot window are dropped after the speed flag is updated.
				if(!boot) 
					{
					return;
					}
				// A negative speed is replaced by 0 on a copy, so the caller's object keeps its
				// value.
				if(mLocation.getSpeed()<0)
					{
					Breadcrumb.leaveBreadcrumb("I=Location speed was negative->"+mLocation.getSpeed());
					Location dubmyloc=new Location(mLocation);
					dubmyloc.setSpeed(0);
					mLocation = dubmyloc;
					}


				String apis= mLocation.getProvider();
				long currenttime = new Date().getTime();
				if(apis!=null)
					{
					if(apis.equals("gps"))
						{
						// shift a lagging gps time by the smallest lag seen so far
						long zz = currenttime-mLocation.getTime();
						if(zz > 0)
							{
							Breadcrumb.leaveBreadcrumb("A=GPS trailing from the past "+zz+" "+time2add2gpssignal);
							mLocation.setTime(mLocation.getTime() + (long)(time2add2gpssignal=Math.min(zz,time2add2gpssignal)));
							}
						}

					}

				// don't let things get into the future
				if(mLocation.getTime() > currenttime)
					{
				        Breadcrumb.leaveBreadcrumb("A=GPS Future changed from "+(mLocation.getTime()-currenttime)) ;
					mLocation.setTime(currenttime);
					}
				if(apis!=null)
					{
					if(apis.equals("fused"))
						{
						if(Constants.shouldFusedBeremoved())
							{
							Breadcrumb.leaveBreadcrumb("A=Fused rejected->"+mLocation.getLatitude()+"_"+mLocation.getLongitude()+" Sp:"+mLocation.getSpeed());
							return;
							}
						
						}
					// Network readings always take the receive time, since their own time may be
					// stale.
					if(apis.equals("network"))
						{
						if(mLocation.getTime() != currenttime)
							{
						        Breadcrumb.leaveBreadcrumb("A=GPS network modified time->"+(mLocation.getTime()-currenttime)) ;
							mLocation.setTime(currenttime);
							}
						}

					}

				// Debug builds overwrite the satellites extra with SATMIN so satellite checks
				// pass.
				if(Constants.isDebuggable)
					{
					Bundle extras = new Bundle();
			    		extras.putInt("satellites", SATMIN);
			    		mLocation.setExtras(extras);
					}
			        Breadcrumb.leaveBreadcrumb("LOC;"+ mLocation.getLatitude() +";"+ mLocation.getLongitude() +";"+ mLocation.getProvider()+";"+ mLocation.getAccuracy()+";"+mLocation.getSpeed()+";"+mLocation.getTime()+";"+fshow+";" + kis+";"+dowehavespeedinGPS );

				updateWithNewLocation(mLocation);
				if(!stopped  && GoDelayed)
					{
					// Size 2 means the start Date plus the first accepted position, so the delayed
					// start can proceed.
					if(taximoved.size()==2) mtc.stpcontLong(false);
					}
				}


	}
