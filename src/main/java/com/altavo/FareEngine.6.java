package com.altavo;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.res.ResourcesCompat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * <b>This is the FARE ENGINE for AltaVo</b><br/>
 * <p>
 * FareEngine keeps (via the GPS) track of the position of the taxi.
 * On this basis the passenger wise fare is (r)evaluated.<br/>
 * The basis of this calculation are the values in the tarif file.<br/>
 */
public class FareEngine extends Service {


	static tarifdata tarifread=null;
	static tarifdata tarifreadlocal=null;
    static SharedPreferences extrasRunning=null;
    public static SharedPreferences.Editor editorextrasRunning=null;
	static double fareAnnouncedAmount=0;
	static SharedPreferences loginDetails =null;
	static 	SharedPreferences.Editor loginDetailsEditor=null;
	static AltaVoActivity mtc;
	static Thread calcTarifOBDCollection=null;
	static boolean wrongTariff=false;
	static String minchargeSave="";
	static String initialMeterValue="-.--";
	static boolean areExtrasIncludedInFare=false;
	static boolean stopped=true;

	static double extrasTotal=0;
	static String extrasForReceipt="";
	static boolean superSeeding=false;
	static double superSeedingAmount=0;
	static double gtotcalculatedprevious=-1;
	static double gtotcalculatedpreviousOBD=-1;
	static double locationWiseFare=0;
	static double grandTotalMeter=-1;
	static double grandTotalMeterOBD=-1;
	Notification.Builder builder=null;

	// earliest time at which the next "OBD not answering" toast may be shown
	static long OBD_not_answering_again=0;
	static boolean OBDWeilaangasethier=false;

	// Warns the driver that the OBD unit is no longer answering: a toast once the
	// driver has dismissed the popup, otherwise a popup offering to stop the OBD
	static void obd_probably_gone(final long weilaanghier) {
		Breadcrumb.leaveBreadcrumb("A=OBDProbablygone called->"+Constants.OBD_is_Master+" "+weilaanghier);
		if (!Constants.OBD_is_Master) return;
		int weilaanghierx;
		// The time since the OBD last answered is shown in whole seconds.
		weilaanghierx = (int) weilaanghier/1000; // secs
		final String msg = MyApp.getContext().getString(R.string.obdlostsince)+": "+weilaanghierx+"\n\n"+Constants.OBDError;
		// After the driver has dismissed the popup with cancel, later calls only show the
		// throttled toast.
		if (OBDWeilaangasethier && Constants.OBD_is_Master)
		{
			// send a toast at most every 20 seconds
			if (Constants.OBD_not_answering==null || OBD_not_answering_again<=new Date().getTime()) {
				MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Breadcrumb.leaveBreadcrumb("I=Show OBD Toast Not Answering");
						OBD_not_answering_again = new Date().getTime() + 20000;
						doToastRed(msg);
					}
				});
			}
		} else {
			if (Constants.OBDsocket!=null && Constants.OBD_is_Master) {
				MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Only one popup exists at a time. Further calls refresh its message
							// with the current elapsed time.
							if (Constants.obd_weilaangasethier==null && !OBDWeilaangasethier) {
								TextView titleView = Constants.getTextView(MyApp.getContext().getString(R.string.obdprobablygone));
								AlertDialog.Builder builder = new AlertDialog.Builder(Breadcrumb.co);
								builder.setMessage(msg).setCancelable(false).setCustomTitle(titleView).setPositiveButton(MyApp.getContext().getString(R.string.stopobd), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												Breadcrumb.leaveBreadcrumb("U=OBD_Stopped_weilaangasethier");
												// Stopping the OBD interrupts the collection thread
												// and closes the socket before the master state is
												// re-evaluated. The meter then falls back to GPS.
												if (calcTarifOBDCollection != null && calcTarifOBDCollection.isAlive())
													calcTarifOBDCollection.interrupt();
												try {
													Constants.closeSocket(Constants.OBDsocket);
												} catch (Exception ignore) {
												}
												Constants.OBDsocket = null;
												OBD_Manage_Change_of_state();
												try {
													mtc.setOBDMenuIcon();
												} catch (Exception ignore) {
												}
												Constants.obd_weilaangasethier = null;
											}
										})

										.setNeutralButton(MyApp.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// Cancel switches to toast-only warnings for the
												// rest of this state.
												OBDWeilaangasethier = true;
												Constants.obd_weilaangasethier = null;
											}
										});
								// Create and show the AlertDialog
								Constants.obd_weilaangasethier = builder.create();
								Constants.obd_weilaangasethier.show();
								Constants.setAlertButtonColors(Constants.obd_weilaangasethier);
							}
							if (Constants.obd_weilaangasethier!=null) Constants.obd_weilaangasethier.setMessage(msg);
						} catch (Exception ignore) {
						}
					}
				});
			}
		}
	}

	private static void doToastRed(String txt)
	{
		Breadcrumb.leaveBreadcrumb("I=TOAST->"+txt);
		View layout = toastView(txt,null,"-65536");
		Toast mytoast2 = new Toast(MyApp.getContext());
		mytoast2.setView(layout);
		mytoast2.setGravity(Gravity.BOTTOM, 0, 0);
		mytoast2.show();
	}


	// Builds the custom toast layout with optional text colour resource and background colour
	private static View toastView(String txt,String color,String color_back)
	{
		LayoutInflater inflater = (LayoutInflater)Constants.contextMTC.getSystemService(LAYOUT_INFLATER_SERVICE);         
		View layout =inflater.inflate(R.layout.custom_toast,
		(ViewGroup) MyApp.getCurrentActivity().findViewById(R.id.custom_toast_container));
		if (txt!="") {
			TextView text=(TextView)layout.findViewById(R.id.custom_toast_text);
			text.setText(txt);
		}
		if (color!=null) {
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int colorToUse = Integer.parseInt(color);
				text.setTextColor(ResourcesCompat.getColor(MyApp.getContext().getResources(), colorToUse, null));
			} catch (Exception ignored) {}

		}
		if (color_back!=null)
		{
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				// color_back is a decimal integer colour value applied directly as the background.
				// color, by contrast, names a colour resource id.
				int colorToUse = Integer.parseInt(color_back);
				text.setBackgroundColor(colorToUse);
			} catch (Exception ignored) {}
		}
		return layout;
	}
	

	static void OBD_Manage_Change_of_state() {
		Breadcrumb.leaveBreadcrumb("I=OBDChangeOfState");
		Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER6->" + Constants.OBD_is_Master);
		// The OBD stays master while it is not running only if it is mandatory.
		if (!Constants.isOBDupAndRunning() && !Constants.isOBDMandatory()) Constants.OBD_is_Master = false;
		Breadcrumb.leaveBreadcrumb("I=OBD_IS_MASTER7->" + Constants.OBD_is_Master);
		if (!Constants.OBD_is_Master)
		{
			// Without an OBD master the VIN is reset to "?" and the chassis check is redone.
			Constants.OBDVin="?";
			Constants.setObdVinPref(Constants.OBDVin);
			try {
			mtc.obdCheckChangedChassis();
			} catch (Exception ignore) {}
		}
		// A running meter is recalculated at once from whichever source is now master.
		if (!stopped) {
			if (Constants.OBD_is_Master) FareEngine.updatetaximeterOBD();
			else FareEngine.updatetaximeter();
		}
	}

    public synchronized static double extrastotal() {
		boolean superseedingorig=superSeeding;
		superSeeding=false;
		superSeedingAmount=0;
		double extrastotal=0;
		// A non-zero location-wise fare supersedes the meter even when no flat-rate extra is
		// selected.
		if (locationWiseFare!=0) {
			superSeeding=true;
			superSeedingAmount=locationWiseFare;
		}
		extrasForReceipt="";
		String ref=getReference();
		// Extras come in groups of four entries: the type at i, the label at i+1 and the value at
		// i+2. The running selection for an extra is stored under "<reference>-i" and its amount
		// under "<reference>-(i+2)".
		for (int i=0;i<tarifread.extras.size();i=i+4) // For all extras
		{
			String xref=ref+"-"+i;
			String val=extrasRunning.getString(xref,null);
			if (val!=null && Integer.parseInt(val)>0) {
				xref=ref+"-"+(i+2);
				val=extrasRunning.getString(xref,"0");
				double number_selected=0;
				try {
					number_selected=Double.parseDouble(val);
				}catch (Exception ignore) {
				}

				// Flat-rate extras are not added to extrastotal; they set the superseding amount
				// instead. When several are selected, the last one with a non-zero amount wins.
				if (tarifread.extras.get(i).equals("F"))
				{
					if (number_selected!=0) {
						superSeeding=true;
						superSeedingAmount=number_selected;
					}
					if (extrasForReceipt.length()!=0) extrasForReceipt+="<br>"; // html line break
					extrasForReceipt+=MyApp.getContext().getString(R.string.flatrateapplied)+ Constants.ccyFormatter.format(number_selected);
				} else {
					if (tarifread.extras.get(i).equals("P"))
					{
						double tarpercent=0;
						try {
							tarpercent=Double.parseDouble(tarifread.extras.get(i+2));
						} catch (Exception ignore) {
						}
						// The percentage applies to the meter amount. For example, 10 percent of
						// 25.00 gives 2.50; with roundamount 0.5 that rounds to 2.5.
						number_selected=tarpercent*(getMeterAmount()/100);
						if (tarifread.roundamount!=0 && (tarifread.rounddown || tarifread.roundup)) number_selected=Math.round(number_selected/tarifread.roundamount)*tarifread.roundamount;
						// While the meter runs, the percentage amount is recomputed and stored.
						// Once it has stopped, the stored amount is reused so the extra stays
						// frozen at its final value.
						if (!stopped)
						{
							xref=ref+"-"+(i+2);
							editorextrasRunning.putString(xref, ""+number_selected);
							editorextrasRunning.commit();
						} else
						{
							xref=ref+"-"+(i+2);
							val=extrasRunning.getString(xref,null);
							number_selected=Double.parseDouble(val);
						}
					}
					if (tarifread.extras.get(i).equals("S"))
					{
						xref=ref+"-"+(i+2);
						editorextrasRunning.putString(xref, ""+number_selected);
					}
					extrastotal=extrastotal+number_selected;
					if (number_selected!=0) {
						if (extrasForReceipt.length()!=0) extrasForReceipt+="<br>"; // html line break
						xref=ref+"-"+(i+1);
						val=tarifread.extras.get(i+1);
						extrasForReceipt+=val+" ("+ Constants.ccyFormatter.format(number_selected)+")";
					}
				}
			}
		}
		try {
			// A change in whether a flat or location-wise fare supersedes the meter resets the
			// announced amount to -99999. This forces the next fare announcement to differ from
			// the previous one.
			if (superSeeding!=superseedingorig) fareAnnouncedAmount=-99999;
		} catch (Exception ignore) {}

		String extrasEngine= MyApp.getContext().getString(R.string.xtr);
		// With no extras the engine shows only the generic extras label. Otherwise it shows the
		// amount, unless the setting hides amounts.
		if (extrastotal!=0) {
			extrasEngine= Constants.ccyFormatter.format(extrastotal);
			if (!Constants.shouldExtrasAmountBeshownWhenIncluded()) extrasEngine=MyApp.getContext().getString(R.string.xtr);
			if (areExtrasIncludedInFare) extrasEngine+=" "+MyApp.getContext().getString(R.string.extrasincluded);
		}
		// The preference is written only when the text changes, to avoid a commit on every
		// recalculation.
		if (!loginDetails.getString("EXTRASENGINE","").equals(extrasEngine)) {
			loginDetailsEditor.putString("EXTRASENGINE",extrasEngine);
			loginDetailsEditor.commit();
		}
		return extrastotal;
	}
    
    

	private synchronized static void init_taximeter() {
		grandTotalMeter=-1;
		grandTotalMeterOBD=-1;
		try {
			// Both meters start from the same initial value. If initialMeterValue is not a number
			// (such as "-.--"), they stay at -1.
			grandTotalMeterOBD=grandTotalMeter=Double.parseDouble(initialMeterValue);
		} catch (Exception ignore) {
		}
		gtotcalculatedprevious=-1;
		gtotcalculatedpreviousOBD=-1;
		superSeeding=false;
		superSeedingAmount=0;
		extrasTotal=0;
		extrasForReceipt="";
		wrongTariff=false;
		if (!stopped) {
			String initVal=initialMeterValue;
			// A rating between 0 and 10000000, both exclusive, marks the tariff as wrong, and the
			// display shows "----" instead of an amount. The invalid-tariff toast is suppressed
			// when a location-wise fare applies.
			if (tarifreadlocal.rating<10000000 && tarifreadlocal.rating>0) {
				wrongTariff=true;
				initVal="----";
				if (locationWiseFare==0) {
					loginDetailsEditor.putString("MYTAXICONTROLTOAST", MyApp.getContext().getString(R.string.invalid_tariff));
					loginDetailsEditor.commit();
					Breadcrumb.leaveBreadcrumb("I=Wrong tariff->" + tarifreadlocal.toString());
				}
			}
			// The engine price and the price with extras are reset only while the meter is
			// running.
			loginDetailsEditor.putString("PRICEACCRUEDENGINE", initVal);
			loginDetailsEditor.putString("PRICEACCRUEDWITHEXTRAS", initVal);
			loginDetailsEditor.commit();
		}
		// An area minimum charge of zero leaves the minimum-charge text empty.
		if (tarifreadlocal.area_mincharge!=0) minchargeSave= MyApp.getContext().getString(R.string.minimum_charge_)+"\n"+
				Constants.ccyFormatter.format(tarifreadlocal.area_mincharge);
		else minchargeSave="";
	}
	
	
	static String getReference() {
		if (tarifread==null) Breadcrumb.leaveBreadcrumb("I=tarfiread is null");
		// This "area_ref-area_seq" prefix keys every running extra of the current tariff area.
		return tarifread.area_ref+"-"+tarifread.area_seq;
	}

	static int numberLocations=0;

	static int addPointSeverityCode=0;
	static String addpointReason="";

	static int SATMIN=0;
	static int satellites4addpoint=0;
	static long timelimitGPS=0;
	static long manageSatelliteDisplayGoodGPS=0;

	public static boolean addpoint(Location moved) {
		addPointSeverityCode=0;
		String provider = moved.getProvider();
		if (provider==null) provider="?"; else provider=provider.toLowerCase();
		Bundle bundle = moved.getExtras();
		// The satellite count defaults to SATMIN. It is replaced only for non-fused "gps" fixes
		// that report a non-zero count.
		satellites4addpoint=SATMIN;
		if (!AltaVoActivity.FUSEDLOCATION && bundle!=null && provider.equals("gps")) {
			int theseSatellites = bundle.getInt("satellites");
			if (theseSatellites!=0) {
				satellites4addpoint = theseSatellites;
			}
		}
		String deb=provider==null ? " ? " : " "+provider+" ";
		boolean ret=addpoint1(moved);
		// Only accepted points update the last good location and the GPS timers. Rejected ones
		// leave them untouched.
		if (ret) {
			Constants.lastknownlocGood = moved;
			timelimitGPS=moved.getTime();
			manageSatelliteDisplayGoodGPS=moved.getTime();
		}
		float accuracy=moved.getAccuracy();
		// The coordinate formatter is created once, on first use, and then shared.
		if (Constants.dfGPS==null) {
			Constants.dfGPS=new DecimalFormat();
			Constants.dfGPS.setMaximumFractionDigits(8);
			Constants.dfGPS.setMaximumIntegerDigits(4);
		}
		Breadcrumb.leaveBreadcrumb("A="+"GPS "+deb+(ret ? "OK " : "REJECTED ")+Constants.dfGPS.format(moved.getLatitude())+" , "+Constants.dfGPS.format(moved.getLongitude())+" Ac="+accuracy+" Sp="+moved.getSpeed()+" Tim="+moved.getTime()+" Sat="+satellites4addpoint+" numLoc="+numberLocations+" accPrf="+Constants.sharedPrefs.getString("gpstolerance",Constants.getDefaultAccuracy())+(ret ? "" : " R="+addpointReason));
		return ret;
	}
}
