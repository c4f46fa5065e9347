package com.altavo;

import android.app.Service;
import android.text.SpannableString;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FareEngine extends Service {
	static tarifdata tarifread;
	
	// bluetooth communication to back seat display
	static AltaVoActivity mtc;

	// Tells if backseat is active
	static boolean backseat =false;
	static Date backseatLastSend=null;
	static boolean backSeatDriverWasSent=false;

	// queue of commands for the back seat display
	static ArrayList< Map<String, Object> > backseatStuff = new ArrayList<Map<String, Object>>(); 

	public static class GetbackValues {
		double limitstart=0.0;
		double limitend=0.0;
		boolean limitadded=false;
		String stauwartezeit="";
		int limitfirstentry=-1;
		int limitlastentry=-1;
	}
	
	static String extrasold="";
	static String extrasForReceipt = "";
	
	static boolean hasCredit = true;
	
	public static ArrayList<String> preparegetback_suisse() {
		ArrayList<String> getback=new ArrayList<String>();
		double currentlimitsize;
		
		GetbackValues limits =new GetbackValues();
		// Seeds the first range: the first step's range starts where the distance included in the
		// flag fall ends, e.g. 2 km included gives a first line of 2-5 when limit1 is 5. Values
		// above 200 are treated as a flat fee, yet they still seed this start.
		limits.limitend=tarifread.area_startingcharge_includes;
		String meas_metric = "";
		if (tarifread.area_meas_unit .equals("K") ) {
			meas_metric=MyApp.getContext().getString(R.string.km);
		} else {
			meas_metric=MyApp.getContext().getString(R.string.ml);
		}
		 // prepare tariff rules
		DecimalFormat df51 = new DecimalFormat("###0.00##");
		if (tarifread.area_startingcharge != 0.0) {
			String getbacktmp =MyApp.getContext().getString(R.string.initial_charge_flagfall_)+Constants.ccyFormatter.format(tarifread.area_startingcharge)+" "+tarifread.area_ccy ;
			boolean firstincl=false;
			if (tarifread.area_startingcharge_includes > 200.0) {
				// values above 200 mean a flat fee
				getbacktmp=MyApp.getContext().getString(R.string.flat)+" "+Constants.ccyFormatter.format(tarifread.area_startingcharge)+" "+tarifread.area_ccy ;
				firstincl=true;
			} else {
				if (tarifread.area_startingcharge_includes != 0.0) {
					String entfernung=df51.format(tarifread.area_startingcharge_includes);
					getbacktmp +=MyApp.getContext().getString(R.string._which_includes_first_)+entfernung+" "+meas_metric; 
					firstincl=true;
				}
			}
			if (tarifread.area_startingcharge_includes_type != 0.0) {
				String zeit=new DecimalFormat("###0.##").format(tarifread.area_startingcharge_includes_type);
				if (firstincl) {
					getbacktmp +=" " +MyApp.getContext().getString(R.string.or_first)+" "+zeit+ " "+ MyApp.getContext().getString(R.string.seconds) ;
				} else {
					getbacktmp +=MyApp.getContext().getString(R.string._which_includes_first_)+ " "+zeit+ " "+ MyApp.getContext().getString(R.string.seconds) ;
				}
			}
			getback.add(getbacktmp);
		} // flag fall
		
		if (tarifread.area_unit_dist1 != 0.0 || tarifread.area_price1 != 0.0 || tarifread.area_unit_time1 != 0.0) {
			boolean addlastlimit=false;
			if (tarifread.area_limit1 != 0.0 ) {
				addlastlimit=true;
			}
			currentlimitsize=tarifread.area_limit1;
			String getbacktmp="";
			getback.add(
					getbacktmp+youpay1kmwithlimit(tarifread.area_unit_dist1, tarifread.area_price1, tarifread.area_unit_time1 ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type1,limits)   );
			if (tarifread.area_limit1 != 0.0) {
				limits.limitfirstentry=getback.size()-1;
			}
			if (tarifread.area_limit1 != 0.0) {
				limits.limitlastentry=getback.size()-1;
			}
			
			// Each further step is looked at only while the step before it had a nonzero limit; a
			// zero limit ends the chain, and later steps are never listed.
			if (addlastlimit) {
				currentlimitsize=tarifread.area_limit2;
				addlastlimit=false;
				if (tarifread.area_limit2 != 0.0 ) {
					addlastlimit=true;
				}
				
				// A step whose distance, price and time are all zero is skipped, but its limit
				// still decides whether the next step is examined.
				if ( !  (tarifread.area_unit_dist2 == 0.0 && tarifread.area_price2 == 0.0 && tarifread.area_unit_time2 == 0.0)) {
					getback.add(     youpay1kmwithlimit(tarifread.area_unit_dist2, tarifread.area_price2, tarifread.area_unit_time2   ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type2,limits)  );
					if (tarifread.area_limit2 != 0.0) {
						limits.limitlastentry=getback.size()-1;
					}
				}
				
				if (addlastlimit) {
					currentlimitsize=tarifread.area_limit3;
					addlastlimit=false;
					if (tarifread.area_limit3 != 0.0 ) {
						addlastlimit=true;
					}
					
					if ( !  (tarifread.area_unit_dist3 == 0.0 && tarifread.area_price3 == 0.0 && tarifread.area_unit_time3 == 0.0)) {
						getback.add(       youpay1kmwithlimit(tarifread.area_unit_dist3, tarifread.area_price3, tarifread.area_unit_time3    ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type3,limits) );
						if (tarifread.area_limit3 != 0.0) {
							limits.limitlastentry=getback.size()-1;
						}
					}
					
					if (addlastlimit) {
						currentlimitsize=tarifread.area_limit4;
						addlastlimit=false;
						if (tarifread.area_limit4 != 0.0 ) {
							addlastlimit=true;
						}
						
						if ( !  (tarifread.area_unit_dist4 == 0.0 && tarifread.area_price4 == 0.0 && tarifread.area_unit_time4 == 0.0)) {
							getback.add(    youpay1kmwithlimit(tarifread.area_unit_dist4, tarifread.area_price4, tarifread.area_unit_time4    ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type4,limits) );
							if (tarifread.area_limit4 != 0.0) {
								limits.limitlastentry=getback.size()-1;
							}							
						}
						
						if (addlastlimit) {
							currentlimitsize=0.0;
							addlastlimit=false;

							if ( !  (tarifread.area_unit_dist5 == 0.0 && tarifread.area_price5 == 0.0 && tarifread.area_unit_time5 == 0.0)) {
								// The fifth step reuses limit type 4; it has no limit of its own,
								// so currentlimitsize is 0 and the line ends in ∞.
								getback.add(   youpay1kmwithlimit(tarifread.area_unit_dist5, tarifread.area_price5, tarifread.area_unit_time5  ,  meas_metric, currentlimitsize,tarifread.area_unit_limit_type4,limits) );
								limits.limitlastentry=getback.size()-1;
							}
						}
					}
				}
			}
		} // tariff steps
		
		 //standstillrate
		if (tarifread.area_slow_surch != 0.0) {
			// The slow traffic line is shown only when step 1 has no time rate, so it is never
			// listed together with a per time price.
			if (!(tarifread.area_unit_time1 != 0.0)) {
				if (tarifread.area_slow_seconds != 0.0) {
					String zeit= new DecimalFormat("##0").format(tarifread.area_slow_seconds);
					String getbacktmp=MyApp.getContext().getString(R.string.slow_traffic_or_time_surcharge_)+Constants.ccyFormatter.format(tarifread.area_slow_surch)+" "+tarifread.area_ccy+MyApp.getContext().getString(R.string._every_)+zeit+MyApp.getContext().getString(R.string._seconds);
					if (tarifread.area_slow_speed == 1) {
						getbacktmp +=MyApp.getContext().getString(R.string._at_standstill);
					} else {
						// Speed 1 means standstill and 999 adds no speed clause; otherwise the
						// shown bound is one less than the stored value, e.g. 31 is shown as 30.
						if (tarifread.area_slow_speed != 999) {
							getbacktmp +=MyApp.getContext().getString(R.string._when_speed_lower_or_equal_than_)+ (tarifread.area_slow_speed-1);
						}
					}
					getback.add(getbacktmp);
				}
			}
		} // slow trafic
		
		if (tarifread.area_mincharge != 0.0) {
			getback.add(MyApp.getContext().getString(R.string.minimum_charge_).replaceAll("\n", " ") + ": " + Constants.ccyFormatter.format(tarifread.area_mincharge)+" "+tarifread.area_ccy);
		}
		

		
		 //wait time
		if (tarifread.area_wait_price != 0.0 && tarifread.area_wait_min != 0.0) {
			// Calculate the fee for one minute of waiting
			double oneMinuteFactor = 60 / tarifread.area_wait_min;
			double oneMinuteFee = tarifread.area_wait_price * oneMinuteFactor;
			String zeit=MyApp.getContext().getString(R.string.waiting_fee_)+ " "+Constants.ccyFormatter.format(oneMinuteFee)+" "+tarifread.area_ccy;
			DecimalFormat df = new DecimalFormat("###0.##");
			if (tarifread.area_wait_after != 0.0) {
				zeit +=MyApp.getContext().getString(R.string._after_a_delay_of_)+df.format(tarifread.area_wait_after)+MyApp.getContext().getString(R.string._seconds);
			}
			getback.add(zeit);
		} // wait time
		
		// when all limit lines share the same time text, it is shown only once on the first line
		if (limits.limitadded) {
			if (!limits.stauwartezeit.isEmpty() ) {
				boolean allTheSame=true;
				// Relies on limitfirstentry and limitlastentry both being set; they stay -1 when
				// only a later step had a limit, and get(-1) then throws.
				for (int i=limits.limitfirstentry;i<=limits.limitlastentry;i++) {
					if (!getback.get(i).contains(limits.stauwartezeit)) {
						allTheSame = false;
						break;
					}
				}
				if (allTheSame) {
					for (int i=limits.limitfirstentry;i<=limits.limitlastentry;i++) {
						String tmptext=getback.get(i);
						// Cuts each limit line just before the shared time text, so anything after
						// that text on the line is dropped too.
						getback.set(i, tmptext.substring( 0, tmptext.indexOf(limits.stauwartezeit)));
					}
					// The shared text is appended to entry 0, which is the flag fall line when a
					// starting charge exists, otherwise the first step line.
					getback.set(0, getback.get(0) + " " +limits.stauwartezeit);
				}
			}
		}
		
		return getback;
	}
	
	/**
	 * Builds one tariff step line. A step with zero distance unit returns an empty string, so a
	 * time only step adds an empty entry to the list.
	 */
	public static String youpay1kmwithlimit(double km,double pay, double zeit,  String kilmil , double limit, String limitunit, GetbackValues limitvalues) {
		
		String zusatz="";
		String zeittext="";
		boolean showCrossOverOnReceipt = Constants.showCrossOverOnReceipt();
		//do not tell a prive/km if only seconds!
		
		if (km != 0.0) {
			// Price per one distance unit, e.g. 0.20 per 0.1 km gives 2.00 per km.
			double eins_pro_km=pay / km;
			// Number of time units in a minute, e.g. a 12 second unit gives 5, so the price per
			// minute is 5 × pay. When zeit is 0 this is infinite, but it is then never used.
			double eins_pro_km_zeit=60.0 / zeit;
			
			String getbacktmp="";
			
			zusatz=""+ MyApp.getContext().getString(R.string.fare_per_)+kilmil+": "+Constants.ccyFormatter.format(eins_pro_km)+" "+tarifread.area_ccy;
			if (zeit != 0.0) {
				if (showCrossOverOnReceipt) {
					DecimalFormat df = new DecimalFormat();
					df.setDecimalSeparatorAlwaysShown(false);
					df.setMaximumFractionDigits(0);
					df.setMinimumFractionDigits(0);
					df.setGroupingUsed(false);
					// Cross over speed: the distance per hour at which distance and time pricing
					// earn the same. E.g. 0.40 per 12 s is 120 per hour, divided by 2.00 per km
					// gives 60.
					double dist = 3600 / zeit * pay;
					zeittext=MyApp.getContext().getString(R.string.crossoverspeed)+": "+df.format(dist / eins_pro_km);
				} else { 			
					zeittext=MyApp.getContext().getString(R.string.priceperminute)+": " +Constants.ccyFormatter.format( eins_pro_km_zeit*pay);
				}
				zusatz+=" "+zeittext;
			}
			// Once any step sets limitadded, every later step is printed as a range, even one with
			// no limit of its own, and a zero limit shows as open ended.
			if (limit != 0.0 || limitvalues.limitadded ) {
				limitvalues.limitadded=true;
				limitvalues.limitend=limit; 
				limitvalues.stauwartezeit=zeittext;
				String limitvalue1;
				String limitvalue2;
				// Type "D" shows distance limits as plain numbers; any other type shows them as
				// currency amounts.
				if (limitunit .equals( "D" ) ) {
					limitvalue1=new DecimalFormat("###0.##").format(limitvalues.limitstart);
					limitvalue2=new DecimalFormat("###0.##").format(limitvalues.limitend);
					getbacktmp+= kilmil+": ";
				} else {
					getbacktmp+= tarifread.area_ccy+": ";
					limitvalue1=Constants.ccyFormatter.format(limitvalues.limitstart);
					limitvalue2=Constants.ccyFormatter.format(limitvalues.limitend);
				}
				if (limit == 0.0) {
					limitvalue2="∞";
				}
				getbacktmp+=limitvalue1+"-"+
						 limitvalue2+" / "+Constants.ccyFormatter.format(eins_pro_km)+" "+tarifread.area_ccy+" "+zeittext;
				zusatz="";
				// The end of this step becomes the start of the next one, so the ranges join up,
				// e.g. 0-5 then 5-12 then 12-∞.
				limitvalues.limitstart=limitvalues.limitend;
			}
			return getbacktmp+zusatz ;
		} else {
			return "";
		}
		
	}
	
	/**
	 * Maps a field name to a short key; names not listed return null.
	 */
	private static String convert2proguard(String txt) {
		
		if (txt .equals( "area_price1_input" ) ) return "q1";
		
		if (txt .equals( "area_appspecialinstructions" ) ) return "A0";
		
		if (txt .equals( "area_feeWWW_amount" ) ) return "P0";
		
		if (txt .equals( "area_unit_time1" ) ) return "T";
		
		if (txt .equals( "area_price5_input" ) ) return "u1";
		
		if (txt .equals( "screenshot" ) ) return "r";
		
		if (txt .equals( "area_gaz" ) ) return "T0";
		
		if (txt .equals( "area_unit_dist5_input" ) ) return "i1";
		
		if (txt .equals( "roundamount" ) ) return "K";
		
		if (txt .equals( "area_limit2" ) ) return "H0";
		
		if (txt .equals( "area_unit_limit_type1" ) ) return "Y";
		
		if (txt .equals( "area_owner" ) ) return "v0";
		
		if (txt .equals( "area_unit_time4_input" ) ) return "m1";
		
		if (txt .equals( "area_unit_speed4_input" ) ) return "y1";
		
		if (txt .equals( "owntarifsbin" ) ) return "z";
		
		if (txt .equals( "area_wait_when_speed_lower" ) ) return "L0";
		
		if (txt .equals( "vectices" ) ) return "H";
		
		if (txt .equals( "area_bigcar_surch" ) ) return "r0";
		
		if (txt .equals( "rating" ) ) return "C";
		
		if (txt .equals( "area_price3" ) ) return "D0";
		
		if (txt .equals( "area_unit_dist1_input" ) ) return "e1";
		
		if (txt .equals( "area_unit_limit_type4" ) ) return "b0";
		
		if (txt .equals( "area_unit_dist5" ) ) return "S";
		
		if (txt .equals( "urleot" ) ) return "q";
		
		if (txt .equals( "area_ref" ) ) return "D";
		
		if (txt .equals( "area_tarifownerdesc" ) ) return "y0";
		
		if (txt .equals( "area_complaint" ) ) return "Z0";
		
		if (txt .equals( "timehex" ) ) return "y";
		
		if (txt .equals( "area_feephone_type" ) ) return "V0";
		
		if (txt .equals( "taxis" ) ) return "I";
		
		if (txt .equals( "area_WWW" ) ) return "R0";
		
		if (txt .equals( "area_startingcharge" ) ) return "e0";
		
		if (txt .equals( "accrueatend" ) ) return "N";
		
		if (txt .equals( "sort4quote" ) ) return "d1";
		
		if (txt .equals( "area_unit_dist4" ) ) return "R";
		
		if (txt .equals( "confirmFare" ) ) return "w";
		
		if (txt .equals( "loginmandatory" ) ) return "a1";
		
		if (txt .equals( "area_seq" ) ) return "E";
		
		if (txt .equals( "area_price2_input" ) ) return "r1";
		
		if (txt .equals( "tipping" ) ) return "t";
		
		if (txt .equals( "area_limit3" ) ) return "I0";
		
		if (txt .equals( "area_unit_time1_input" ) ) return "j1";
		
		if (txt .equals( "extras" ) ) return "J";
		
		if (txt .equals( "area_loaded" ) ) return "u0";
		
		if (txt .equals( "area_unit_speed3_input" ) ) return "x1";
		
		if (txt .equals( "area_startingcharge_includes" ) ) return "M0";
		
		if (txt .equals( "area_unit_dist3" ) ) return "Q";
		
		if (txt .equals( "area_unit_time5_input" ) ) return "n1";
		
		if (txt .equals( "area_lugg_surch" ) ) return "q0";
		
		if (txt .equals( "area_centerpoint1" ) ) return "b1";
		
		if (txt .equals( "area_slow_everytime" ) ) return "m0";
		
		if (txt .equals( "area_price4" ) ) return "E0";
		
		if (txt .equals( "area_unit_dist2_input" ) ) return "f1";
		
		if (txt .equals( "area_unit_limit_type3" ) ) return "a0";
		
		if (txt .equals( "emailaddress" ) ) return "s";
		
		if (txt .equals( "area_tarifinfo" ) ) return "z0";
		
		if (txt .equals( "area_private" ) ) return "s0";
		
		if (txt .equals( "area_validfrom" ) ) return "Y0";
		
		if (txt .equals( "area_slow_surch" ) ) return "j0";
		
		if (txt .equals( "area_unit_limit_type2" ) ) return "Z";
		
		if (txt .equals( "area_level" ) ) return "w0";
		
		if (txt .equals( "area_tax_type" ) ) return "U0";
		
		if (txt .equals( "area_unit_dist2" ) ) return "P";
		
		if (txt .equals( "area_wait_price" ) ) return "n0";
		
		if (txt .equals( "area_startingcharge_includes_type" ) ) return "f0";
		
		if (txt .equals( "roundup" ) ) return "L";
		
		if (txt .equals( "logourl" ) ) return "n";
		
		if (txt .equals( "area_price3_input" ) ) return "s1";
		
		if (txt .equals( "area_unit_time5" ) ) return "X";
		
		if (txt .equals( "taxicompanytel" ) ) return "v";
		
		if (txt .equals( "area_tarifuserdesc" ) ) return "x0";
		
		if (txt .equals( "area_unit_time2_input" ) ) return "k1";
		
		if (txt .equals( "area_limit4" ) ) return "J0";
		
		if (txt .equals( "area_unit_dist1" ) ) return "O";
		
		if (txt .equals( "area_lcd" ) ) return "t0";
		
		if (txt .equals( "area_wait_price_input" ) ) return "o1";
		
		if (txt .equals( "area_unit_speed2_input" ) ) return "w1";
		
		if (txt .equals( "area_tax_amount" ) ) return "N0";
		
		if (txt .equals( "area_pers_surch" ) ) return "p0";
		
		if (txt .equals( "area_price1" ) ) return "B0";
		
		if (txt .equals( "area_centerpoint2" ) ) return "c1";
		
		if (txt .equals( "area_unit_dist3_input" ) ) return "g1";
		
		if (txt .equals( "area_price5" ) ) return "F0";
		
		if (txt .equals( "rounddown" ) ) return "M";
		
		if (txt .equals( "area_ccy" ) ) return "d0";
		
		if (txt .equals( "area_wait_min" ) ) return "o0";
		
		if (txt .equals( "area_unit_time4" ) ) return "W";
		
		if (txt .equals( "payment" ) ) return "u";
		
		if (txt .equals( "increment" ) ) return "x";
		
		if (txt .equals( "area_mincharge" ) ) return "g0";
		
		if (txt .equals( "area_validto" ) ) return "X0";
		
		if (txt .equals( "area_slow_seconds" ) ) return "k0";
		
		if (txt .equals( "area_desc" ) ) return "G";
		
		if (txt .equals( "area_feephone_amount" ) ) return "O0";
		
		if (txt .equals( "area_wait_min_input" ) ) return "p1";
		
		if (txt .equals( "urlgo" ) ) return "p";
		
		if (txt .equals( "area_unit_time3" ) ) return "V";
		
		if (txt .equals( "area_price4_input" ) ) return "t1";
		
		if (txt .equals( "rome" ) ) return "A";
		
		if (txt .equals( "area_limit1" ) ) return "G0";
		
		if (txt .equals( "area_unit_dist4_input" ) ) return "h1";
		
		if (txt .equals( "area_pers_surch_start" ) ) return "Q0";
		
		if (txt .equals( "area_wait_after" ) ) return "K0";
		
		if (txt .equals( "area_unit_time3_input" ) ) return "l1";
		
		if (txt .equals( "area_unit_speed1_input" ) ) return "v1";
		
		if (txt .equals( "area_unit_speed5_input" ) ) return "z1";
		
		if (txt .equals( "area_price2" ) ) return "C0";
		
		if (txt .equals( "area_country" ) ) return "F";
		
		if (txt .equals( "area_meas_unit" ) ) return "c0";
		
		if (txt .equals( "companyname" ) ) return "o";
		
		if (txt .equals( "area_unit_time2" ) ) return "U";
		
		if (txt .equals( "area_slow_speed" ) ) return "i0";
		
		if (txt .equals( "digits" ) ) return "B";
		
		if (txt .equals( "area_maxcharge" ) ) return "h0";
		
		if (txt .equals( "area_feeWWW_type" ) ) return "W0";
		
		if (txt .equals( "area_slow_delay" ) ) return "l0";
		
		if (txt .equals( "area_tip" ) ) return "S0";
		return null;
	}

	/**
	 * Sends the names of the payment methods to the back seat display. Nothing is sent when there
	 * is no connection, when the tariff asks for no payment, when there is no credit, or when the
	 * stored preference turns payment off.
	 */
	public static void backSeatTellAboutPaymentMethods(tarifdata tarifread) {
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;

		// no payment methods needed, so we can skip that.
		if (tarifread.payment.equals("N")) {
			return;
		}
		// Zero Credit
		if (!hasCredit) {
			return;
		}
		// Credit Card payment default, without a distinct payment environment
		// field set
		if (tarifread.payment.equals("")) {
			boolean credit = Constants.sharedPrefs.getBoolean("payment", true);
			if (!credit) {
				return;
			}
		}

		try {
			// The array has the same size as the map, so the counter never goes past its last
			// slot.
			String[] paymentNames = new String[mtc.getPaymentMethods().size()];
			int counter = -1;
			for (Map.Entry<String, String> entry : mtc.getPaymentMethods()
					.entrySet()) {
				counter++;
				paymentNames[counter] = entry.getKey();
			}
			Map<String, Object> dictio = new HashMap<String, Object>();
			dictio.put("type", "payment");
			dictio.put("methods", paymentNames);
			backSeatSendCommand(dictio);
		} catch (Exception ex) {

		}
	}

	// prepare texts for the info / taxi meter page
	public static void backSeatGeneralInformation(tarifdata tarifread) {
		// prepare.get(i) is the same entry as getbackEntry; the keys are info0, info1 and so on,
		// in list order.
		ArrayList<SpannableString> prepare = preparegetback();
		Map<String, Object> dictio = new HashMap<String, Object>();
		dictio.put("type", "info");
		int i = 0;
		for (SpannableString getbackEntry : prepare) {
			dictio.put("info" + i, prepare.get(i));
			i++;
		}
		dictio.put("tariff", tarifread.area_tarifuserdesc);
		dictio.put("complaint", tarifread.area_complaint);
		backSeatSendCommand(dictio);
	}

	/**
	 * Synchronized, so the queue and the one time driver name send do not interleave between
	 * threads.
	 */
	public static synchronized void backSeatSendCommand(Map<String, Object> dictio) {
		if (!Constants.isUserLoggedIn())
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;
		Breadcrumb.leaveBreadcrumb("A=Backseat sent->"
				+ dictio.get("type"));
		// The new command goes onto the queue and the oldest one is written. Since each call adds
		// one and removes one, the queue never grows in this method.
		backseatStuff.add(dictio);
		dictio = backseatStuff.get(0);
		backseatStuff.remove(0);

		// The flag is set before the nested call. That call comes back into this method, and
		// setting it first stops it from recursing forever.
		if (!backSeatDriverWasSent) {
			backSeatDriverWasSent = true;
			backSeatupdateDriverName();
		}
		backseatLastSend = new Date();
		mtc.mConnectedThreadBackSeat.write(dictio);
	}

	public static void backSeatExtras(String extras) {
		// If the extras text has not changed, nothing is sent. extrasold is updated before the
		// connection checks that follow, so a change made while disconnected is not sent later.
		if (extras.equals(extrasold))
			return;
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		
		extrasold = extras;
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat.isAlive()))
			return;
		if (mtc.mConnectedThreadBackSeat == null)
			return;

		Map<String, Object> dictio = new HashMap<String, Object>();
		dictio.put("type", "extras");
		// When the text equals the string R.string.xtr, it is sent as is; otherwise the "extras"
		// label is put in front of it.
		if (extras.equals(MyApp.getContext().getString(R.string.xtr))) {
			dictio.put("extras", extras);
			dictio.put("detail", extrasForReceipt);
		} else {
			dictio.put("extras",
					MyApp.getContext().getString(R.string.extras) + " " + extras);
			dictio.put("detail", extrasForReceipt);
		}
		backSeatSendCommand(dictio);
	}

	public static void backSeatupdateDriverName() {
		if (backseat && (mtc.mConnectedThreadBackSeat == null || !mtc.mConnectedThreadBackSeat
				.isAlive()))
			return;
		backSeatupdateDriverName(Constants.logedinUser(),
				Constants.sharedPrefs.getString("drivername", ""), Constants.sharedPrefs
						.getString("licence", ""), "", null,
				Constants.getloginPassword());
	}

}
