/*
 * Groups package-visible counters, amounts, flags and strings with no methods of its own; being
 * Serializable, an instance can be stored and restored through standard Java serialization.
 */
package com.altavo;

import java.io.Serializable;

public class calcul implements Serializable {
	private static final long serialVersionUID = 1L;
	int maxSpeed;
	double sumseconds;
	double slowsecondsrun;
	double slowsecondsalreadyused;
	double waited;
	double waited_accrue;
	float total;
	double tax;
	boolean accrue;
	double speed;
	double youpay;	
	String area_lcd;
	int area_seq;
	int area_ref;
	int usewait;
	int units;
	double sumseconds999;
	double wait999;
	double limitnexttime;
	double limitnextdistance;
	double limitusedtime;
	double limituseddistance;
	double limitvalue;
	int limittype;
	int limitnumber;
	double summeters;
	double toll=0;
	double impatience;
	double impatiencePerSecondAmount;
	double slowextra;
	double slowextraberlin;
	int impatienceWaitingTimeUpdate;
	double usewaitincrement;
	double waitprice;
	boolean slowdelayconsumed;
	double slowextraalreadyadded;
	double nonGPS;
	int hashcode;
	/**
	 * Only toll and salik get explicit initial values; salik starts as an empty string, so unlike
	 * area_lcd it is non-null on a new instance.
	 */
	String salik="";
}
