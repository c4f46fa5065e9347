/*
 * Holds one driver shift as a serializable, cloneable record: start and end times, odometer
 * readings, totals for four activity categories, payments by medium, and pause intervals. toShow
 * turns a record into a vertical LinearLayout summary. It adds up the category totals, adds a live
 * row from preferences or the current trip while the shift is still open, and derives pause and
 * standby time. Every row is built by one of the two createLinLay overloads, which lay out label,
 * time, count and distance columns. The double overload drops rows whose values are all zero, so
 * empty categories do not appear.
 */
package com.altavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Session implements Cloneable, Serializable {

	/**
	 * Serialized sessions can only be read back while this value stays the same.
	 */
	private static final long serialVersionUID = -3853729081041647708L;

	/**
	 * An empty value makes toShow return null instead of a layout.
	 */
	String sessionnumber = "";      // record number
	/**
	 * Start and end are epoch milliseconds; an end of 0 marks a shift that is still open.
	 */
	long sessionstart =  0; 		// start of shift
	long sessionend = 0; 			// end of shift
	boolean local;
	boolean expired;

	/**
	 * Kept as text. An empty start hides the odometer line, and an empty end shows only the start.
	 */
	String odoatstart =  "";
	String odoatend =  "";
	
	double totalfare = 0;
	double totaldist = 0;
	double totaltip = 0;
	/**
	 * Trip counts are doubles, but toShow adds them into a long counter.
	 */
	double totaltrips = 0;
	/**
	 * Times are milliseconds; createLinLay shows them as hh:mm.
	 */
	long totaltime = 0;
	
	double totaldistcancelled = 0;
	double totaltripscancelled = 0;
	long totaltimecancelled = 0;

	double totaldistidle = 0;
	double totaltripsidle = 0;
	long totaltimeidle = 0;

	double totaldistactivepause = 0;
	double totaltripsactivepause = 0;
	long totaltimeactivepause = 0;

	double rsdouble01 = 0;
	double rsdouble02 = 0;
	double rsdouble03 = 0;
	double rsdouble04 = 0;             
	double rsdouble05 = 0;           
	double rsdouble06 = 0;
	double rsdouble07 = 0;
	double rsdouble08 = 0;
	double rsdouble09 = 0;           
	double rsdouble10 = 0;      
	double rsdouble11 = 0;
	double rsdouble12 = 0;
	double rsdouble13 = 0;
	double rsdouble14 = 0;           
	double rsdouble15 = 0;           
	double rsdouble16 = 0;
	double rsdouble17 = 0;
	double rsdouble18 = 0;
	double rsdouble19 = 0;           
	double rsdouble20 = 0; 
	
	/**
	 * Amounts are strings, and any that cannot be parsed show as 0. Labels come from the
	 * PAYMENMETHODSTRING_<key> preference, falling back to the key itself.
	 */
	Map <String,String> payments = new HashMap<String, String>();  // key=medium, val=amount
	String idletype = "";
	/**
	 * For example, "1000;4000;6000" is one closed pause of 3000 ms and one pause started at 6000
	 * that is still running.
	 */
	String pauses = "";           // [timefrom;timeto;...]
	String pausesTypes = "";
	String reserve04 = "";            
	String reserve05 = "";           
	String reserve06 = "";
	String reserve07 = "";
	String reserve08 = "";
	String reserve09 = "";           
	String reserve10 = "";      
	String reserve11 = "";
	String reserve12 = "";
	String reserve13 = "";
	String reserve14 = "";           
	String reserve15 = "";           
	String reserve16 = "";
	String reserve17 = "";
	String reserve18 = "";                                                                             
	String reserve19 = "";            

	public LinearLayout toShow() {
		if (this.sessionnumber.equals("")) return null;
		LinearLayout lintot = new LinearLayout(Constants.context);
		lintot.setOrientation(LinearLayout.VERTICAL);
		lintot.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));

		// The header is the session number plus the start date and time. The end time is appended
		// only for a completed shift.
		String sstart = Constants.context.getString(R.string.sessionline1)+ " " + this.sessionnumber + " ";              	
		String rts = "";
		Date adate = new Date(this.sessionstart);
		String sdstart = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(adate);
		String sdd = DateFormat.getDateInstance(DateFormat.LONG).format(adate);
		rts = sstart + "   " + sdstart;
		String sf = "";
		Date epdat = new Date(this.sessionend);
		sf = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(epdat);
		// When the end falls on the same date as the start, that date text is removed so only the
		// end time remains.
		sf = sf.replaceAll(sdd,"");
		if (this.sessionend != 0) {  //  completed
			rts += " - " + sf;
		}
		TextView hdrHeader = new TextView(Constants.context); 
		hdrHeader.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		hdrHeader.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		hdrHeader.setGravity(Gravity.CENTER);
		hdrHeader.setText(rts);
		hdrHeader.setTag("protected");
		lintot.addView(hdrHeader);

		// d0, sdcount and sdtime add up all four categories: trips, idle, cancelled and active
		// pause.
		double d0 = 0;
		d0 += this.totaldist;
		d0 += this.totaldistidle;
		d0 += this.totaldistcancelled;
		d0 += this.totaldistactivepause;

		long sdcount =  0;
		long sdtime = 0; 
		
		sdcount += this.totaltrips;
		sdcount += this.totaltripsidle;
		sdcount += this.totaltripscancelled;
		sdcount += this.totaltripsactivepause;
		sdtime = this.totaltime + this.totaltimecancelled + this.totaltimeidle + this.totaltimeactivepause;

		String moneysdString = Constants.context.getString(R.string.collectedfare);
		// The String overload returns null only when all three values are null, so the
		// collected-fare row always appears; the tip row appears only for a nonzero tip.
		LinearLayout lincf = createLinLay(moneysdString, "", "", Constants.ccyFormatter.format(this.totalfare));
		String tipSdString = Constants.context.getString(R.string.tip);
		LinearLayout lintip = null;
		if (this.totaltip != 0) {
			lintip = createLinLay(tipSdString, "", "", Constants.ccyFormatter.format(this.totaltip));
		}
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Constants.context);
		ArrayList<LinearLayout> moneyIn = new ArrayList<LinearLayout>();
		if (this.payments != null) {
			for (Map.Entry<String, String> entry : this.payments.entrySet())
			{
				double mvl = 0;
				try { mvl = Double.parseDouble(entry.getValue()); } catch (Exception e) { mvl = 0; }
				LinearLayout dummy1 = createLinLay(mPrefs.getString("PAYMENMETHODSTRING_" + entry.getKey(), entry.getKey()), "", "", Constants.ccyFormatter.format(mvl));
				moneyIn.add(dummy1);
			}
		}
		
		TextView odoatstartview = null;
		if (!this.odoatstart.equals("")) { 
			String dom = Constants.context.getString(R.string.odometerinput) + ": " + this.odoatstart; 
			if (!this.odoatend.equals("")) {
				dom += " - " + this.odoatend;
			}

			odoatstartview = new TextView(Constants.context);
			odoatstartview.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
			odoatstartview.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
			odoatstartview.setGravity(Gravity.LEFT );
			odoatstartview.setText(dom);
		};
		
		// Column header row. Its arguments land, left to right, as the time heading, "#" and the
		// distance heading, matching the column order of the data rows.
		LinearLayout lin0 = createLinLay("","#", Constants.context.getString(R.string.distanceheadershift), Constants.context.getString(R.string.timeheadershift));
		// Each category row disappears when its count, distance and time are all zero.
		LinearLayout lin2new = createLinLay(Constants.context.getString(R.string.trips), this.totaltrips, this.totaldist, this.totaltime);
		LinearLayout lin2i = createLinLay(Constants.context.getString(R.string.idlesummary), this.totaltripsidle, this.totaldistidle, this.totaltimeidle);
		LinearLayout lin2c = createLinLay(Constants.context.getString(R.string.tripscancelled), this.totaltripscancelled, this.totaldistcancelled, this.totaltimecancelled);
		LinearLayout lin2j = createLinLay(Constants.context.getString(R.string.tripsactivepause), this.totaltripsactivepause, this.totaldistactivepause, this.totaltimeactivepause);
		
		SharedPreferences p = Constants.context.getSharedPreferences("LOGINDETAILS", Context.MODE_PRIVATE);
		LinearLayout dl = null;
		// An open shift adds a live row. This is the idle figures from the LOGINDETAILS
		// preferences when OPENIDLE is set, otherwise the current trip unless STOPPED is set.
		// Distances arrive in meters and are divided by 1000. The live values also go into sdtime
		// and d0.
		if (this.sessionend == 0) {
			if (p.getBoolean("OPENIDLE", false)) {
				double didle = p.getFloat("DISTFORIDLE", 0.0f)/1000f;
				long tidle = p.getLong("TIMEFORIDLE", 0);
				dl = createLinLay(Constants.context.getString(R.string.shiftrecordingdile), (double) 0,  didle, tidle);
				sdtime += tidle; 
				d0 += didle;
			} else if (!mPrefs.getBoolean("STOPPED", false)) {
				double dtr = Constants.summeters/1000.0;
				long ttr = Constants.triptime;
				dl = createLinLay(Constants.context.getString(R.string.shiftrecordingtrip), (double) 0,  dtr, ttr );
				sdtime += ttr; 
				d0 += dtr;
			}
		}
		// an open shift is measured up to now
		long shiftduration = (this.sessionend == 0 ? new Date().getTime() : this.sessionend) - this.sessionstart;
		// The count and distance are the summed totals, but the time shown is the wall-clock
		// length of the shift.
		LinearLayout lin2sd = createLinLay(Constants.context.getString(R.string.shiftsummary), sdcount, d0, shiftduration );
		String[] dps;
		long breaktime = 0;
		LinearLayout dp1 = null;
		if (!this.pauses.equals("")) { 
			int cp = 0;
			int cnt = 0;
			dps = this.pauses.split(";");
			// Moves two entries at a time, reading a start and an end per pause; cp counts the
			// pauses shown in the label.
			for (cnt = 0; cnt < dps.length; cnt += 2) {
				cp++;
				String dpa = dps[cnt];
				// a pause without end time is still running
				long dpbs;
				try { dpbs = Long.parseLong(dps[cnt+1]); } catch (Exception e) { dpbs = new Date().getTime(); }
				breaktime += dpbs - Long.parseLong(dpa);
			}
			String pausesString = Constants.context.getString(R.string.pauses);
			 
			// Suisse mode uses a different label for the pauses row.
			if (Constants.isSuisse()) {
				pausesString = Constants.context.getString(R.string.pauses_ch);				
			}
			
			dp1 = createLinLay(pausesString +" (" + cp + ")", (double) 0,  0, breaktime );
		}

		// Standby is the part of the shift that no category or pause covers. For example, an 8 h
		// shift with 5 h of categories and 1 h of pauses leaves 2 h, shown as " 02:00". The row is
		// left out when the result is not positive.
		long ridetime = sdtime + breaktime;
		long standbyTime = 0;  
		LinearLayout standby = null;
		if (ridetime < shiftduration) {
			standbyTime = shiftduration - ridetime;
			standby = createLinLay(Constants.context.getString(R.string.standby), (double) 0,  0, standbyTime );            			
		}
		
		// Rows are added in a fixed order: money, column header, shift summary, pauses,
		// categories, standby, live row, odometer. Null rows are skipped.
		if (lincf != null) lintot.addView(lincf);
		if (lintip != null) lintot.addView(lintip);
		for (LinearLayout moneyentry : moneyIn) { lintot.addView(moneyentry);  }
		if (lin0 != null) lintot.addView(lin0);  
		if (lin2sd != null) lintot.addView(lin2sd);  
		if (dp1 != null) lintot.addView(dp1);

		if (lin2new != null) lintot.addView(lin2new);
		if (lin2i != null) lintot.addView(lin2i);     
		if (lin2c != null) lintot.addView(lin2c);
		if (lin2j != null) lintot.addView(lin2j);

		if (standby != null) lintot.addView(standby);  

		if (dl != null) lintot.addView(dl);  
		
		if (odoatstartview != null) lintot.addView(odoatstartview);     

		return lintot;
	}

	/**
	 * Puts the strings into the cells unchanged. It returns null only when all three are null, so
	 * empty strings still produce a row.
	 */
	private LinearLayout createLinLay(String txt, String numberoftrips, String distance, String time){
		if (numberoftrips == null && distance == null && time == null) return null;
		LinearLayout lin0 = new LinearLayout(Constants.context);
		lin0.setOrientation(LinearLayout.HORIZONTAL);


		TextView line0 = new TextView(Constants.context);
		line0.setGravity(Gravity.LEFT );
		line0.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line0.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));

		if (txt != null) line0.setText(txt);     
		else line0.setText("");     
		// The column weights 40, 25, 10 and 25 add up to 100 and split the row width among label,
		// time, count and distance.
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40);
		line0.setLayoutParams(params);
		lin0.addView(line0);	

		TextView line2 = new TextView(Constants.context);
		line2.setGravity(Gravity.RIGHT );
		line2.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line2.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		line2.setText(" " + time);     
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25);
		line2.setLayoutParams(params);
		lin0.addView(line2);	

		TextView line3 = new TextView(Constants.context);
		line3.setGravity(Gravity.RIGHT );
		line3.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line3.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		line3.setText(" " + numberoftrips);     
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
		line3.setLayoutParams(params);
		lin0.addView(line3);	

		TextView line4 = new TextView(Constants.context);
		line4.setGravity(Gravity.RIGHT );
		line4.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line4.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		line4.setText(" " + distance);     
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25);
		line4.setLayoutParams(params);
		lin0.addView(line4);	

		return lin0;
	}

	/**
	 * Zero values appear as blank cells; a row with all three zero is not built at all.
	 */
	private LinearLayout createLinLay(String txt, double numberoftrips, double distance, double time){
		if (numberoftrips == 0 && distance == 0 && time == 0) return null;
		LinearLayout lin0 = new LinearLayout(Constants.context);
		lin0.setOrientation(LinearLayout.HORIZONTAL);

		TextView line0 = new TextView(Constants.context);
		line0.setGravity(Gravity.LEFT );
		line0.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line0.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));

		if (txt != null) line0.setText(txt);     
		else line0.setText("");     
		LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 40);
		line0.setLayoutParams(params);
		lin0.addView(line0);	

		TextView line2 = new TextView(Constants.context);
		line2.setGravity(Gravity.RIGHT );
		line2.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line2.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		String dum = " ";
		if (time != 0) {		
			// The seconds are truncated and the hours do not wrap. For example, 5,430,000 ms is
			// 5430 s, which gives hr = 1 and mn = 90 % 60 = 30, shown as " 01:30". Any nonzero
			// time under a minute shows as " 00:00".
			long ds = (long) ((time/1000.0));    	
			long mn = ((ds)/60) % 60;
			long hr = (ds) / 3600;
			dum = String.format(" %02d:%02d", hr, mn);
			line2.setText(dum);     
		} else {
			line2.setText(" ");     
		}
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25);
		line2.setLayoutParams(params);
		lin0.addView(line2);	

		TextView line3 = new TextView(Constants.context);
		line3.setGravity(Gravity.RIGHT );
		line3.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line3.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		if (numberoftrips == 0) line3.setText(" ");     
		else line3.setText(" " + Constants.taximeter0Formatter.format(numberoftrips));     
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
		line3.setLayoutParams(params);
		lin0.addView(line3);	

		TextView line4 = new TextView(Constants.context);
		line4.setGravity(Gravity.RIGHT );
		line4.setTextColor(ContextCompat.getColor(Constants.context, R.color.colorShiftWhite));
		line4.setBackgroundColor(ContextCompat.getColor(Constants.context, R.color.colorShiftBlack));
		if (distance != 0) line4.setText(" " + Constants.taximeterFormatter.format(distance));     
		else line4.setText(" ");   
		params =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25);
		line4.setLayoutParams(params);
		lin0.addView(line4);	

		return lin0;
	}

}
