/*
 * Builds Location objects in locs from records whose element name contains "Taximove". Such a
 * start turns buffering on. <lat> creates a new Location with that latitude, <lon> sets longitude,
 * <date> sets the time via sdf, and <speed> sets speed, appends the point and turns buffering off.
 */
package com.altavo;

import android.location.Location;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyRouteAndroid extends DefaultHandler  {
	Location currentLocation;
	SimpleDateFormat sdf;
	boolean first;
	int num;
	public MyRouteAndroid() {
		first=true;
		num=0;
		sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	}

	public ArrayList<Location> locs = new ArrayList<Location>();
	
	private StringBuffer buffer = null;
	private boolean buffering = false;
	
	public void startDocument() throws SAXException {
		buffer = new StringBuffer("");
		currentLocation = new Location("network");
	}
	
	public void startElement(String namespaceURI, String localName, String tag, Attributes attributes) throws SAXException {
		// The test is contains, so any tag with Taximove anywhere in its name opens a record.
		if (tag.contains("Taximove")) {
			num=0;
			buffering = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String tag) throws SAXException {
		if (!buffering) {
			return;
		}
		if (tag.equals("lat")) {
				currentLocation = new Location("network");
				currentLocation.setAccuracy(0);
				currentLocation.setBearing(0);
				currentLocation.setProvider(null);
				currentLocation.setSpeed(0);
				currentLocation.setLatitude(Double.parseDouble(buffer.toString()));
				buffer = new StringBuffer();
		}
		if (tag.equals("lon")) {
			currentLocation.setLongitude(Double.parseDouble(buffer.toString()));
			buffer = new StringBuffer();
		}
		// Elements after <speed> in the same record are ignored, since buffering stays off until
		// the next Taximove start.
		if ((tag.equals("speed"))) {
			currentLocation.setSpeed(Float.parseFloat(buffer.toString()));
			locs.add(currentLocation);
			buffering = false;
			buffer = new StringBuffer();
		} 
		if (tag.equals("date")) {
			Date dat = null;
			try {
				String datdum = buffer.toString();
				// Drops everything before the first '2' so the text given to sdf starts there. The
				// remainder must match yyyy-MM-dd-HH:mm:ss to parse.
				datdum = datdum.substring(datdum.indexOf("2"));
				
				dat = sdf.parse(datdum);
			} catch (ParseException e) {}
			currentLocation.setTime(dat.getTime());
			buffer = new StringBuffer();
		}
	}
	
	public void characters(char[] ch, int start, int length) {
		if (buffering) {
			buffer = buffer.append(ch, start, length);
		}
	}
	
}
