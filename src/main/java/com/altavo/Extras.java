/*
 * Shows the extras a tariff offers and lets the user add or remove them or type in amounts,
 * keeping running counts and money amounts in the EXTRASRUNNING preferences. onCreate reads the
 * tariff from the intent, builds the preference key prefix and calls showtouser, which rebuilds
 * the whole list on every call. Each change path (plusextra, minusextra, specificupdate and the
 * passenger handlers) writes preferences, may update FareEngine totals, and then calls showtouser
 * again. addLine lays out one row and returns its total cell; showtouser registers that cell with
 * its preference key so a background thread can refresh it once a second, until onDestroy
 * interrupts the thread.
 */
package com.altavo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Extras extends AppCompatActivity{
		/**
		 * extrasintariff is a flat list in groups of four: a type code (A, P, F or S), the
		 * description, the unit value and the maximum count, so loops step by 4 from each group's
		 * start index xs. extrasRunning stores each group's count under reference-xs and its money
		 * amount under reference-(xs+2).
		 */
		Context mContext;ArrayList<String> extrasintariff=new ArrayList<String>();SharedPreferences extrasRunning;SharedPreferences.Editor editorextrasRunning;
		/**
		 * reference stays null if the tariff could not be read in onCreate. breadcrumb is created
		 * lazily by leaveBreadcrumb, and specifictouched relies on the onCreate call having set
		 * it.
		 */
		ImageView backImgView; String reference = null;SharedPreferences sharedPrefs = null;Breadcrumb breadcrumb = null;
		/**
		 * siz is the row text size in sp; height is the height of the icon and total cells in each
		 * row.
		 */
		AltaVoActivity mtc;LinearLayout ll;int siz=22;int height=LayoutParams.WRAP_CONTENT;
        /**
         * At most one refresher thread is live per activity: showtouser starts it only when none
         * is alive, and onDestroy interrupts it.
         */
        Thread scanExtras=null;
        /**
         * Alternates a total TextView and the preference key of its amount, so index m holds the
         * view and m+1 holds the key. Every showtouser call clears and refills it while the
         * refresher thread reads it.
         */
        ArrayList<Object> extrasExternalUpdate=new ArrayList<Object>();

		public void updateUser(){
			Thread t=new Thread(new Runnable(){
			public void run(){
				showtouser();
				}});}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.extras); 
		backImgView=(ImageView)findViewById(R.id.backImgView);
		backImgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
		MTextView titleTxt = (MTextView)findViewById(R.id.titleTxt);
		titleTxt.setText(getString(R.string.extras));
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mtc=Constants.contextMTC ;mContext=this;
		// Orientation follows the meter: the screen may rotate while FareEngine.stopped is set and
		// is locked otherwise.
		if (FareEngine.stopped== true)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		leaveBreadcrumb("U=Extras selected");
		// If the intent carries no tariff, the exception is swallowed: reference stays null and
		// extrasintariff stays empty, so showtouser shows only the welcome line and the no-extras
		// message.
		try{tarifdata tarifread= (tarifdata) extras.getSerializable("tarifread");
		// Key prefix for all counts and amounts of this tariff area. For example, prefix "R-1"
		// with a group at xs=4 gives count key "R-1-4" and amount key "R-1-6".
		reference=tarifread.area_ref+"-"+tarifread.area_seq;
		extrasintariff=tarifread.extras;}	
		catch (Exception e) {;}
		
		// The preferences must be open before showtouser reads counts from them.
		extrasRunning=getSharedPreferences("EXTRASRUNNING", 0);
		editorextrasRunning=extrasRunning.edit();
		showtouser();
	}

	public void showtouser () {
		// Every call starts from an empty layout, so what is shown comes only from extrasintariff
		// and the stored preferences, never from earlier views.
		extrasExternalUpdate.clear();ll=(LinearLayout)findViewById(R.id.listofextrasdetail);
		ll.removeAllViews();boolean foundsomething=false;
		TextView tw0=new TextView(mContext);
		tw0.setTextColor(Color.BLACK);tw0.setBackgroundColor(Color.WHITE);tw0.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
		tw0.setText(R.string.extraswelcome);tw0.setGravity(Gravity.CENTER);
		ll.addView(tw0);
		// Tapping the welcome header closes the activity.
		tw0.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { finish(); }});
		for (int xs = 0;xs < extrasintariff.size();xs=xs+4) {
				String title=extrasintariff.get(xs);
				if (title.equals("A")|| title.equals("P")|| title.equals("F")|| title.equals("S")){
					// maxNumber caps the count. Plus is wired only while the stored count is below
					// it, and minus only while the count is positive and the cap is nonzero, so
					// these buttons keep the count within 0..maxNumber. For example, with cap 2
					// and count 2, only minus is active.
					int maxNumber=Integer.parseInt(extrasintariff.get(xs+3) );
					String what=extrasintariff.get(xs+1);
                    String runningreference =reference+"-"+xs;
					String howmany=extrasRunning.getString(runningreference, "0");
					int nbr=Integer.parseInt(howmany);
					ImageView plus=new ImageView(mContext);
					if (maxNumber>nbr){plus.setImageResource(R.drawable.plus2);
                        // The group start index travels as a string; plusextra and minusextra
                        // parse it back to find both keys and the tariff fields.
                        String whichone=""+xs;
					plus.setOnClickListener(new View.OnClickListener() { 
				    public void onClick(View v) {  plusextra(whichone);  }});}
					ImageView minus=new ImageView(mContext);
					if (nbr>0&& maxNumber!=0){minus.setImageResource(R.drawable.deleteminus);
					    String whichone=""+xs;
					minus.setOnClickListener(new View.OnClickListener() { 
				    public void onClick(View v) {minusextra(whichone); }});}
					TextView amount=new TextView(mContext);amount.setGravity(Gravity.RIGHT);
					String charge ="";
					// For F groups, a zero tariff value falls back to the stored amount at
					// reference-(xs+2), which itself defaults to the tariff string. If that is
					// also zero, the cell asks the user to tap.
					if (title.equals("F")){
						String tostring=extrasintariff.get(xs+2);
						double value=Double.parseDouble(tostring);
                        if (value == 0.0) {
                            runningreference = reference + "-" + (xs+2);
                            howmany = extrasRunning.getString(runningreference, tostring);
                            value= Double.parseDouble(howmany);
                            if (value == 0.0) {charge=getString(R.string.tap);}
                        }
                        if (value != 0.0)  charge=Constants.ccyFormatter.format(value);
                        Log.e("MTC_ext",what +" "+getString(R.string.flatrateextra));
					// Only the flat-rate extra opens the entry dialog. While the cell still shows
					// the tap prompt, the dialog is prefilled with the last stored quote
					// calculation; otherwise it is prefilled with the formatted charge. whichone
					// points at the value field xs+2, which specificupdate overwrites.
					if (what.equals(getString(R.string.flatrateextra))){
						String whichone=""+(xs+2);
						String amou=charge.equals(getString(R.string.tap))
                                ? Constants.retrieveValue("QUOTESLASTCALCULATION") : charge;
							amount.setOnClickListener(new View.OnClickListener() { 
							public void onClick(View v) {specifictouched(whichone,amou);} });}}
					// A groups show the tariff unit value formatted as currency.
					if (title.equals("A") ){ String tostring=extrasintariff.get(xs+2);
							double value=Double.parseDouble(tostring);
							charge=(Constants.ccyFormatter.format(value));}					
					// S groups work like F without the stored fallback: zero shows the tap prompt,
					// and tapping always opens the entry dialog, prefilled empty in that case.
					if (title.equals("S") ){ String tostring=extrasintariff.get(xs+2);
							double value=Double.parseDouble(tostring);
							if (value == 0.0) {charge=getString(R.string.tap);}
                            if (value != 0.0)  charge=Constants.ccyFormatter.format(value);
					 String whichone=""+(xs+2);
					 String amou=charge.equals(getString(R.string.tap))
						 ? "" : charge;
					 amount.setOnClickListener(new View.OnClickListener() { 
						public void onClick(View v) {specifictouched(whichone,amou);} });
						}					
					// P values are percentages. When the value is not numeric, the cell shows
					// howmany, which at this point is still the stored count string.
					if (title.equals("P")) {
						String tostring=extrasintariff.get(xs+2);
						try{double value = Double.parseDouble(tostring);
						charge=Constants.ccyFormatter.format(value);} catch (Exception e) {charge=howmany;}
					}
					amount.setText(charge);
					// resulting fills the total cell. Each branch below re-points runningreference
					// at the amount key reference-(xs+2), and that key is the one registered for
					// the refresher thread.
					String resulting="";
                    // S shows the stored amount only when both the amount and the count are
                    // nonzero.
                    if (title.equals("S")){
                         runningreference =reference+"-"+(xs+2);
                        howmany=extrasRunning.getString(runningreference, "0");
                        double res=Double.parseDouble(howmany);
                        if (res!=0&& nbr!=0){resulting=Constants.ccyFormatter.format(res);}}
					// F shows the meter label when either the stored amount or the count is
					// nonzero.
					if (title.equals("F")){ runningreference =reference+"-"+(xs+2);
                        howmany=extrasRunning.getString(runningreference, "0");
                        double res=Double.parseDouble(howmany);
						if (res!=0|| nbr!=0){resulting=getString(R.string.meter);}}
                    if (title.equals("A")|| title.equals("P")){
                         runningreference =reference+"-"+(xs+2);
                        howmany=extrasRunning.getString(runningreference, "0");
                        // An unparsable stored amount is shown raw, and a percentage extra shows
                        // "---" while the meter is stopped. These texts last only until the
                        // refresher's next pass, which replaces them with the formatted stored
                        // amount, or a blank, whenever a value is stored under the key.
                        double res=0;try{res=Double.parseDouble(howmany);}catch(Exception e){resulting=howmany;}
                        if (res!=0 && nbr!=0){resulting=Constants.ccyFormatter.format(res);
                            {if (FareEngine.stopped == true && title.equals("P")) resulting= "---";;}}}

					TextView what2=new TextView(mContext);String toshow=what;
					what2.setGravity(Gravity.LEFT);what2.setMaxLines(3);what2.setText(toshow);what2.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
					// addLine appends the row to ll; the blank 12sp TextView added after it spaces
					// the rows apart.
					TextView totalTw=addLine(plus,minus,what2,amount,resulting);
					TextView tw=new TextView(mContext);tw.setTextColor(Color.BLACK);tw.setBackgroundColor(Color.WHITE);tw.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
					tw.setGravity(Gravity.LEFT);tw.setText("");ll.addView(tw);
                    extrasExternalUpdate.add(totalTw);
					extrasExternalUpdate.add(runningreference);
                    // The thread is created for the first listed group and survives later
                    // showtouser calls, which only refill extrasExternalUpdate.
                    if (scanExtras ==null|| !scanExtras.isAlive())
                    {scanExtras=new Thread(new Runnable(){public void run(){
                        Thread.currentThread().setName("mtc_scanExtras");
                        while (!Thread.interrupted()){
                            try {
                                // Each pass walks the pairs, reads the stored amount and posts the
                                // text change to the UI thread, since views may only be touched
                                // there. Keys with no stored value leave their view as it is.
                                for (int m=0;m<extrasExternalUpdate.size();m=m+2) {
                                    TextView tv = (TextView) extrasExternalUpdate.get(m);
                                    String refKey = (String) extrasExternalUpdate.get(m+1);
                                    final String currvalue=extrasRunning.getString(refKey, null);
                                    if (currvalue !=null){final double amount=Double.parseDouble(currvalue);
                                    runOnUiThread(new Runnable(){
                                        public void run() {
                                            // A geofence-updated flag in the default preferences
                                            // triggers one full rebuild. The flag is cleared and
                                            // committed first, so the next pass does not rebuild
                                            // again.
                                            if (sharedPrefs.getBoolean("GEOFENCEWASUPDATED", false)){
                                                SharedPreferences.Editor editor=sharedPrefs.edit();
                                                editor.putBoolean("GEOFENCEWASUPDATED", false);
                                                editor.commit();showtouser();return;}
                                            if (currvalue.equals("0")|| amount==0)
                                                tv.setText("");
                                            else { String toString=(Constants.ccyFormatter.format(amount));
                                                tv.setText(toString);}
                                        }});
                                    }}
                                // Polls once a second. An interrupt during sleep ends the loop,
                                // while any other exception is swallowed and polling continues.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {break;} catch (Exception e) {;}}
                        }});
                        scanExtras.start();}
				}
				// Set for every group whatever its type code, so the no-extras message appears
				// only when the tariff list is empty.
				foundsomething=true;}
		// The plus icon gets an image only below 10 passengers and the minus icon only above 1,
		// while both listeners are attached regardless; pluspassenger and minuspassenger enforce
		// the same limits. Any exception in this block is swallowed.
		try {ImageView plus=new ImageView(mContext);
		if (FareEngine.getNumberOfPassengers()<10){plus.setImageResource(R.drawable.plus2);}
			plus.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {  pluspassenger();  }});
		ImageView minus=new ImageView(mContext);
		if (FareEngine.getNumberOfPassengers()>1){minus.setImageResource(R.drawable.deleteminus);}
		minus.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {minuspassenger(); }});
		TextView what2=new TextView(mContext);
		what2.setTextColor(Color.BLACK);what2.setBackgroundColor(Color.WHITE);
		what2.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
		what2.setGravity(Gravity.LEFT);what2.setText(getString(R.string.numberofpassengers));
		} catch (Exception e) {};
		
		if (foundsomething==false){TextView tw2=new TextView(mContext);
			tw2.setTextColor(Color.BLACK);tw2.setBackgroundColor(Color.WHITE);
			tw2.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
			tw2.setGravity(Gravity.CENTER);
			tw2.setText(getString(R.string.noextras));
			ll.addView(tw2);}
			// The toll note appears only when the shared activity offers geofencing and holds an
			// existing but empty geofence list. Logged-out users get an extra line.
			if (mtc.shouldShowGeofencingOption()
				&& mtc.mGeofenceList!=null
				&& mtc.mGeofenceList.size()==0){                   
					TextView tw2=new TextView(mContext);
					tw2.setTextColor(Color.BLACK);tw2.setBackgroundColor(Color.WHITE);
					tw2.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
					tw2.setGravity(Gravity.LEFT);
					tw2.setText(getString(R.string.tollpossibility));
					ll.addView(tw2);	
					if (!Constants.isUserLoggedIn()){
						TextView tw3=new TextView(mContext);
						tw3.setTextColor(Color.BLACK);tw3.setBackgroundColor(Color.WHITE);
						tw3.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
						tw3.setGravity(Gravity.LEFT);
						tw3.setText(getString(R.string.onlyforloggedinusers));
						ll.addView(tw3);}
		}
		}
		
	/**
	 * Capped at 10. The new count is set on the shared activity, which reapplies automatic extras;
	 * then the list is redrawn and FareEngine's extras total recomputed, even while the meter is
	 * stopped.
	 */
	private void pluspassenger() {if (FareEngine.getNumberOfPassengers()>=10){return;}
		int number=FareEngine.getNumberOfPassengers()+1;
		mtc.setNumberOfPassengers(number);	
		mtc.setExtrasAutomatically();showtouser();FareEngine.extrasTotal = FareEngine.extrastotal();	
	}
	/**
	 * Floor of 1 passenger; otherwise mirrors pluspassenger.
	 */
	private void minuspassenger(){ if (FareEngine.getNumberOfPassengers()<=1){return;}
		int number=FareEngine.getNumberOfPassengers()-1;
		mtc.setNumberOfPassengers(number);
		mtc.setExtrasAutomatically();showtouser();FareEngine.extrasTotal = FareEngine.extrastotal(); }
	
	/**
	 * Builds one horizontal row with weights plus 10, description 50, minus 10, amount 30 and
	 * total 30. Width is split out of 130, so the description gets about 38%. The row is appended
	 * to ll, and the total cell is returned for the refresher thread.
	 */
	public TextView addLine(ImageView plus,ImageView minus, TextView what, TextView amouTw,String resulting){
		LinearLayout layout=new LinearLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams tv0Params =
			    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(tv0Params);
		ll.addView(layout);

		LinearLayout.LayoutParams tv0Params2 =
			    new LinearLayout.LayoutParams(0,height, 10.0f);
        // A view can have only one parent, so any previous parent is detached first; addView would
        // otherwise throw.
        plus.setLayoutParams(tv0Params2);if ( plus.getParent()!=null) ((ViewGroup)plus.getParent()).removeView(plus);
        layout.addView(plus);
		LinearLayout.LayoutParams tv0Params3 =
			    new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 50.0f);
		what.setLayoutParams(tv0Params3);
		what.setTextColor(Color.BLACK);what.setBackgroundColor(Color.WHITE);
		layout.addView(what);
		LinearLayout.LayoutParams tv0Params0 =
			    new LinearLayout.LayoutParams(0,height, 10.0f);
        minus.setLayoutParams(tv0Params0);if ( minus.getParent()!=null) ((ViewGroup)minus.getParent()).removeView(minus);
        layout.addView(minus);
		// A null amount view becomes an empty cell so the columns stay aligned.
		if (amouTw==null) {amouTw=new TextView(mContext); amouTw.setText("");}
		LinearLayout.LayoutParams tv0Params1 =
			    new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 30.0f);
		amouTw.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.RIGHT);amouTw.setMaxLines(1);
		amouTw.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
        amouTw.setTextColor(Color.BLACK);amouTw.setBackgroundColor(Color.WHITE);
		amouTw.setLayoutParams(tv0Params1);layout.addView(amouTw);
		TextView totalTw=new TextView(mContext);
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                 0,height, 30.0f);totalTw.setLayoutParams(textViewLayoutParams);
		totalTw.setTextColor(Color.BLACK);totalTw.setBackgroundColor(Color.WHITE);
		totalTw.setTextSize(TypedValue.COMPLEX_UNIT_SP,siz);
	    totalTw.setMaxLines(1);totalTw.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.RIGHT);
	    totalTw.setText(resulting);
        if ( totalTw.getParent()!=null) ((ViewGroup)totalTw.getParent()).removeView(totalTw);
        layout.addView(totalTw);
        return totalTw;
	}
	/**
	 * Reached only from a minus icon, which showtouser wires only when the count is positive.
	 */
	private void minusextra(String thisone){
		int whichone=Integer.parseInt(thisone);
		String runningreference =reference+"-"+whichone;
		String howmany=extrasRunning.getString(runningreference, "0");
		// The decremented count is committed before the amount is computed.
		int nbr=Integer.parseInt(howmany);nbr--;
		editorextrasRunning.putString(runningreference, ""+nbr);editorextrasRunning.commit();
		runningreference =reference+"-"+(whichone+2);
		howmany=extrasRunning.getString(runningreference, "0");
		
		// The amount is the new count times the unit value at xs+2, which specificupdate may have
		// replaced in memory; for example, count 2 at 3.5 gives 7.0.
		double value=Double.parseDouble(extrasintariff.get(whichone+2));
		double price=(double)nbr*value;
		String title=extrasintariff.get(whichone);
		// P values are percentages of the current meter amount: 2 steps of 5 on a meter of 20.0
		// give 20.0*10/100 = 2.0, and a meter at or below zero gives 0.
		if (title.equals("P")) {FareEngine.extraPercent=true;
		price=(FareEngine.getMeterAmount()*price)/100;
		if (FareEngine.getMeterAmount()<=0)
			price=0;}
		// The amount of the remaining count is stored as the plus path stores it; while the meter
		// is stopped the total is not recomputed.
		editorextrasRunning.putString(runningreference, ""+price);
		editorextrasRunning.commit();
		if (FareEngine.stopped == true){showtouser();}
		else {FareEngine.extrasTotal = FareEngine.extrastotal();showtouser();
			if (title.equals("F"))FareEngine.updatetaximeterUnknownSource();
			}
		}
	/**
	 * Mirror of minusextra for the plus icon, which is wired only below maxNumber. Here the count
	 * and the amount are written in a single commit.
	 */
	private void plusextra(String thisone){
		int whichone=Integer.parseInt(thisone);
		String runningreference =reference+"-"+whichone;
		String howmany=extrasRunning.getString(runningreference, "0");
		int nbr=Integer.parseInt(howmany);nbr++;
		editorextrasRunning.putString(runningreference, ""+nbr);
		double value=Double.parseDouble(extrasintariff.get(whichone+2));
		double price=(double)nbr*value;
		String title=extrasintariff.get(whichone);
		if (title.equals("P")) {FareEngine.extraPercent=true;
		price=(FareEngine.getMeterAmount()*price)/100;
		if (FareEngine.getMeterAmount()<=0)
			price=0;}
		runningreference =reference+"-"+(whichone+2);
		editorextrasRunning.putString(runningreference, ""+price);
		editorextrasRunning.commit();
		if (FareEngine.stopped == true){showtouser();}
		else {FareEngine.extrasTotal = FareEngine.extrastotal();showtouser();
			if (title.equals("F"))FareEngine.updatetaximeterUnknownSource();
			}
		}
	
	/**
	 * Opens a modal decimal-number dialog prefilled with amount, with the caret at the end. OK
	 * reads commas as decimal points ("12,50" becomes 12.5) and hands the value to specificupdate;
	 * unparsable input is dropped silently. Both buttons close the dialog.
	 */
	private void specifictouched(final String thison,String amount) {
		final EditText input = new EditText(mContext);
		input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setText(amount) ;input.setSelection(input.length());
		input.setTextSize(mtc.sizeEdit);
		final TextView mTitle = mtc.getTextView(getString(R.string.extras));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);builder.setMessage(R.string.specifictouched)
			.setCancelable(false).setView(input).setCustomTitle(mTitle)
			.setNeutralButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {dialog.cancel(); }
			}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				String value = input.getText().toString();double amou=0;
				try { amou=Double.parseDouble(value.replaceAll(",", "."));specificupdate(thison,amou);} 
				catch (Exception e) {;}
					dialog.cancel(); }});
					AlertDialog alert = builder.create();
		// setAlertButtonColors needs breadcrumb, which the leaveBreadcrumb call in onCreate has
		// created.
		alert.show();breadcrumb.setAlertButtonColors(alert);
		}
	
	/**
	 * thisone is a value index xs+2. The entered amount is stored under reference-(xs+2) and also
	 * replaces the tariff value in memory, so later plus and minus steps multiply by it.
	 */
	private void specificupdate(String thisone,double value){
		int whichone=Integer.parseInt(thisone);String runningreference =reference+"-"+whichone;
		editorextrasRunning.putString(runningreference, ""+value);editorextrasRunning.commit();
		extrasintariff.set(whichone, ""+value);
		// Reads the STOPPED flag from the default preferences, which defaults to stopped. Only a
		// running meter gets its totals recomputed, the announced fare set to -999 and the
		// taximeter updated.
		if (!sharedPrefs.getBoolean("STOPPED", true)){
		FareEngine.extrasTotal = FareEngine.extrastotal();FareEngine.fareAnnouncedAmount = -999;
		FareEngine.updatetaximeterUnknownSource();}
		showtouser();
		}
	
		public void onPause(){
			super.onPause();leaveBreadcrumb("I=backgroundExtras");
		}
		@Override
		public void onDestroy() {
			        super.onDestroy();
			        // Interrupting the refresher ends its loop, so it stops posting updates for
			        // this activity's views.
			        if (scanExtras !=null && scanExtras.isAlive())
			        	scanExtras.interrupt();
	}
		
		/**
		 * Creates the breadcrumb on first use and then records the entry.
		 */
		private void leaveBreadcrumb(String input) {
			if (breadcrumb == null) {
				breadcrumb = new Breadcrumb(null, null);}
			breadcrumb.leaveBreadcrumb(input);
		}
}
