/*
 * Holds one taxi tariff: the area and its center, up to five price bands of distance, time and
 * price, surcharges, fees, rounding, a time table and a boundary polygon. cleantarifread resets
 * nearly every field to a default. cleantarifreadOwn builds a new user tariff on top of that
 * reset. setInputValues turns the band fields into per-unit prices and speeds for the *_input
 * fields. The time table is kept twice, as timehex and as the binary string owntarifsbin, and each
 * method that changes one rebuilds the other through Constants.
 */
package com.altavo;

import android.content.Context;
import android.location.Location;
import android.text.Html;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;

public class tarifdata implements Serializable,Cloneable {
   String emailaddress="";
   String tipping="";
   String payment="";
   String logourl="";
   String companyname="";
   String taxicompanytel="";
   String urlgo="";
   String urleot="";
   String screenshot="";
   
  /**
   * Fixed so that serialized instances stay readable while the class keeps this value.
   */
  private static final long serialVersionUID = 1L;



  String area_WWW;
  double area_centerpoint1;
  double area_centerpoint2;
  String area_ccy;
  double area_gaz;
  String area_complaint;
  String area_country;
  String area_desc;
  String area_lcd;
  String area_meas_unit;
  int rome;
  int area_ref;
  int area_seq;
  String area_loaded;
  String area_tarifuserdesc;
  String area_tarifownerdesc;
  
  String area_tarifinfo;
  String area_appspecialinstructions;
  String area_bigcar_surch;
  String area_lugg_surch;
  String area_pers_surch;
  int area_pers_surch_start;
  double area_unit_time1;
  double area_unit_time2;
  double area_unit_time3;
  double area_unit_time4;
  double area_unit_time5;
  double area_unit_dist1;
  double area_unit_dist2;
  double area_unit_dist3;
  double area_unit_dist4;
  double area_unit_dist5;
  double area_price1;
  double area_price2;
  double area_price3;
  double area_price4;
  double area_price5;
  double area_wait_price;
  double area_wait_min;
  double area_startingcharge;
  double area_startingcharge_includes;
  double area_tax_amount;
  double area_limit1;
  double area_limit2;
  double area_limit3;
  double area_limit4;
  double area_mincharge;
  double area_maxcharge;
  double area_wait_after;
  double area_wait_when_speed_lower;
  int area_slow_speed;
  double area_slow_surch;
  double area_slow_seconds;
  double area_slow_delay;
  String area_slow_everytime;
  double area_startingcharge_includes_type;
  String area_unit_limit_type1;
  String area_unit_limit_type2;
  String area_unit_limit_type3;
  String area_unit_limit_type4;
  String area_validfrom;
  String area_validto;
  
  
  double rating;
  String area_tip;
  String area_tax_type;
  double area_feephone_amount;
  double area_feeWWW_amount;
  String area_feephone_type;
  String area_feeWWW_type;
  int area_private;
  String area_owner;
  int area_level;
  
  boolean confirmFare=true;
  double increment;
  String timehex;
  String owntarifsbin;
  String loginmandatory;
  int digits=0;
  /**
   * Flat list of coordinates in latitude, longitude order, two entries per point, filled by
   * setCenterPointAndMap and emptied by cleantarifread.
   */
  ArrayList<Double> vectices=new ArrayList<Double>();
  ArrayList<String> taxis=new ArrayList<String>();
  ArrayList<String> extras=new ArrayList<String>();
  double roundamount=0.0;
  boolean roundup=false;
  boolean rounddown=false;
  
  boolean accrueatend=false;
  int sort4quote=0;
  double area_unit_dist1_input=0.0;
  double area_unit_dist2_input=0.0;
  double area_unit_dist3_input=0.0;
  double area_unit_dist4_input=0.0;
  double area_unit_dist5_input=0.0;
  double area_unit_time1_input=0.0;
  double area_unit_time2_input=0.0;
  double area_unit_time3_input=0.0;
  double area_unit_time4_input=0.0;
  double area_unit_time5_input=0.0;
  double area_wait_price_input=0.0;
  double area_wait_min_input=0.0;
  double area_price1_input=0.0;
  double area_price2_input=0.0;
  double area_price3_input=0.0;
  double area_price4_input=0.0;
  double area_price5_input=0.0;
  int area_unit_speed1_input=0;
  int area_unit_speed2_input=0;
  int area_unit_speed3_input=0;
  int area_unit_speed4_input=0;
  int area_unit_speed5_input=0;
  
  
public void setAllTimeTable() {
	  
	  // Replaces the time table with an all-F hex string and rebuilds the binary form from it, so
	  // both forms stay in step.
	  timehex="FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
	  owntarifsbin=Constants.converthex2bin(timehex);
}
 private static Context mContext;

  public void removeAllTimeTable() {
	  // Same as setAllTimeTable, but from an all-zero hex string.
	  timehex="000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
	  owntarifsbin=Constants.converthex2bin(timehex);
}
  public void swapAllTimeTable() {
	  // Digit 2 is a temporary marker: replacing 0 with 1 directly would merge the two groups, and
	  // the next step could not tell them apart. Any other character passes through unchanged, and
	  // the hex form is rebuilt from the new binary string.
	  owntarifsbin=owntarifsbin.replaceAll("0", "2");
	  owntarifsbin=owntarifsbin.replaceAll("1", "0");
	  owntarifsbin=owntarifsbin.replaceAll("2", "1");
	  timehex=Constants.convertbin2hex(owntarifsbin);
}
  /**
   * Points are appended to vectices, which is not cleared here, so any earlier points stay in
   * front of the new ring.
   */
  public void setCenterPointAndMap(Location locx,LatLngBounds sp) {
	    area_centerpoint1=locx.getLatitude() ;
	    area_centerpoint2=locx.getLongitude();
	    if (sp==null)
	    {
			    // half side of the default square area, in degrees of latitude
			    double  offset= 0.001567856F*(180/Math.PI);
			    // Dividing the longitude offset by cos(lat) keeps the east-west width equal to the
			    // north-south height in distance; at latitude 60 cos is 0.5, so the longitude
			    // offset doubles.
			    double  coslat= Math.cos(Math.PI/180*area_centerpoint1);
			    // Five points: NE, NW, SW, SE, then NE again, so the ring closes on its first
			    // point.
			    vectices.add(area_centerpoint1+offset);
			    vectices.add(area_centerpoint2+offset/coslat);
			    
			    vectices.add(area_centerpoint1+offset);
			    vectices.add(area_centerpoint2-offset/coslat);
			    
			    vectices.add(area_centerpoint1-offset);
			    vectices.add(area_centerpoint2-offset/coslat);
			    
			    vectices.add(area_centerpoint1-offset);
			    vectices.add(area_centerpoint2+offset/coslat);
			    
			    vectices.add(area_centerpoint1+offset);
			    vectices.add(area_centerpoint2+offset/coslat);
	     
	    }
		else
		{
			LatLng sw = sp.southwest;
			LatLng ne = sp.northeast;
	         
			// Same corner order as the default square, built from the bounds' corners, and again
			// closed by repeating NE.
			vectices.add(ne.latitude);
	          vectices.add(ne.longitude);

	            vectices.add(ne.latitude);
	            vectices.add(sw.longitude);

	            vectices.add(sw.latitude);
	            vectices.add(sw.longitude);

	           
	            vectices.add(sw.latitude);
	            vectices.add(ne.longitude);

	            vectices.add(ne.latitude);
		          vectices.add(ne.longitude);

	        
		}
  }

public void cleantarifreadOwn(String city,String tariff) {
	// Must run first, since the reset would overwrite every value set below.
	cleantarifread();
	area_unit_dist1_input=1.0;
	area_unit_dist2_input=1.0;
	area_unit_dist3_input=1.0;
	area_unit_dist4_input=1.0;
	area_unit_dist5_input=1.0;
	confirmFare=true;
	roundamount=0.1;
	area_ref=0;
	area_seq=0;
	area_desc=city;
	area_tarifuserdesc=tariff;
	area_tarifownerdesc="";
	area_ccy="USD";
	increment=0.1;
	// A new own tariff starts with the whole time table set.
	setAllTimeTable();
}





public void setInputValues() {


	
	// A zero increment falls back to the first band's price.
	if (increment==0.0)
		increment=area_price1;

// Distance per hour when time is in seconds, truncated to int: time 30 and distance 0.25 give
// 3600/30*0.25 = 30. A zero time gives speed 0, so there is no division by zero.
if (area_unit_time1!=0.0)
	area_unit_speed1_input=(int) (3600.0/area_unit_time1*area_unit_dist1);
else
	area_unit_speed1_input=0;
if (area_unit_dist1!=0.0)
{
	area_unit_dist1_input=1.0;
	// Price scaled to one distance unit: price 0.5 per 0.25 gives 2.0. When the band distance is
	// 0, its price, distance and time inputs keep their earlier values.
	area_price1_input=(area_price1* (1.0/area_unit_dist1));
	area_unit_time1_input=0.0;

}
if (area_unit_time2!=0.0)
	area_unit_speed2_input=(int) (3600.0/area_unit_time2*area_unit_dist2);
else
	area_unit_speed2_input=0;
if (area_unit_dist2!=0.0)
{
	area_unit_dist2_input=1.0;
	area_price2_input=(area_price2* (1.0/area_unit_dist2));
	area_unit_time2_input=0.0;	
}
if (area_unit_time3!=0.0)
	area_unit_speed3_input=(int) (3600.0/area_unit_time3*area_unit_dist3);
else
	area_unit_speed3_input=0;
if (area_unit_dist3!=0.0)
{
	area_unit_dist3_input=1.0;
	area_price3_input=(area_price3* (1.0/area_unit_dist3));
	area_unit_time3_input=0.0;	
}
if (area_unit_time4!=0.0)
	area_unit_speed4_input=(int) (3600.0/area_unit_time4*area_unit_dist4);
else
	area_unit_speed4_input=0;
if (area_unit_dist4!=0.0)
{
	area_unit_dist4_input=1.0;
	area_price4_input=(area_price4* (1.0/area_unit_dist4));
	area_unit_time4_input=0.0;	
}
if (area_unit_time5!=0.0)
	area_unit_speed5_input=(int) (3600.0/area_unit_time5*area_unit_dist5);
else
	area_unit_speed5_input=0;
if (area_unit_dist5!=0.0)
{
	area_unit_dist5_input=1.0;
	area_price5_input=(area_price5* (1.0/area_unit_dist5));
	area_unit_time5_input=0.0;	
}
area_wait_min_input=area_wait_min;
area_wait_price_input=area_wait_price;

}



public void cleantarifread() {
	  
	// The lists are emptied in place, so clones made earlier by clone() lose their entries too.
	vectices.clear(); 
	taxis.clear();
	extras.clear();

  confirmFare=true;
	emailaddress="";
	tipping="";
	payment="";
  accrueatend=false;
  	logourl="";
  	companyname="";
  	taxicompanytel="";
  	urlgo="";
  	urleot="";
  	screenshot="";
 	  
    increment=0.0;
    rome=0;
    timehex="";
    owntarifsbin="";
    digits=0;
    area_ccy="";
    area_desc="";
    area_WWW="";
	// 9999 lies outside any valid latitude or longitude, so it cannot be taken for a real center.
	area_centerpoint1=9999;
	area_centerpoint2=9999;
    area_wait_price=0.0;
    area_wait_min=0.0;
    area_mincharge=0.0;
    area_maxcharge=0.0;
    area_slow_speed=0;
    area_slow_surch=0.0;
    area_slow_seconds=0.0;
    area_slow_delay=0.0;
    area_ref=0;
    area_country="";
	  // The measurement unit defaults to "K" and loginmandatory to "N" rather than to empty
	  // strings.
	  area_meas_unit="K";
    area_lcd="";
	area_loaded="";
	area_tarifuserdesc="";
	area_tarifownerdesc="";
	area_tarifinfo="";
    area_appspecialinstructions="";
    area_unit_time1=0.0;
    area_unit_time2=0.0;
    area_unit_time3=0.0;
    area_unit_time4=0.0;
    area_unit_time5=0.0;
    area_unit_dist1=0.0;
    area_unit_dist2=0.0;
    area_unit_dist3=0.0;
    area_unit_dist4=0.0;
    area_unit_dist5=0.0;
    area_price1=0.0;
    area_price2=0.0;
    area_price3=0.0;
    area_price4=0.0;
    area_price5=0.0;
    area_startingcharge=0.0;
    area_startingcharge_includes=0.0;
    area_tax_amount=0.0;
    area_limit1=0.0;
    area_limit2=0.0;
    area_limit3=0.0;
    area_limit4=0.0;
    area_wait_after=0.0;
    area_wait_when_speed_lower=0.0;
    area_validfrom="";
    area_validto="";
    rating=0.0;
    area_seq=0;
    area_unit_limit_type1="";
    area_unit_limit_type2="";
    area_unit_limit_type3="";
    area_unit_limit_type4="";
    area_startingcharge_includes_type=0.0;
    area_slow_everytime="";
    area_pers_surch="";
    area_lugg_surch="";
    area_bigcar_surch="";
    area_private=0;
    area_owner="";
    area_level=0;
    area_feephone_amount=0;
    area_feeWWW_amount=0;
    area_pers_surch_start=0;
    area_tip="";
    area_gaz=0;
    area_tax_type="";
    area_feephone_type="";
    area_feeWWW_type="";   
    area_complaint="";  
    // The *_input fields, roundamount, roundup, rounddown and sort4quote are not reset here and
    // keep their values.
    loginmandatory="N";

    
}


@Override
public String toString()
{
	// The "desc:" prefix appears when area_ref is negative or Constants.shouldAreaDescBeShown() is
	// true. A negative area_ref also adds a superscript asterisk after the tariff name.
	return (area_ref>=0 && (!Constants.shouldAreaDescBeShown())  ?"":area_desc+":")+area_tarifuserdesc+(area_ref<0?Html.fromHtml("<sup>*</sup>"):"");
  
 }

@Override
public Object clone () throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so the copy shares the same vectices, taxis and extras
    // lists with the original.
    return (tarifdata)super.clone();
}

   
}
