/*
 * Turns SAX events for point records into Location objects collected in locs. Each <array> start
 * resets num and turns buffering on. Inside it, the first, second and third <real> values become
 * latitude, longitude and speed, and the third appends the point and turns buffering off. A
 * <string> seen while buffering is parsed with sdf and set as the current point's time.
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

public class MyRoute extends DefaultHandler  {
	Location currentLocation;
	SimpleDateFormat sdf;
	boolean first;
	int num;
	public MyRoute() {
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
		if (tag.equals("array")) {
			num=0;
			buffering = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String tag) throws SAXException {
		if (!buffering) {
			return;
		}
		if (tag.equals("real")) {
			num++;
			if (num==1) {
				// A new Location per point keeps entries already in locs from being overwritten.
				currentLocation = new Location("network");
				currentLocation.setAccuracy(0);
				currentLocation.setBearing(0);
				currentLocation.setProvider(null);
				currentLocation.setSpeed(0);
				currentLocation.setLatitude(Double.parseDouble(buffer.toString()));
			}
			if ( num==2) {
				currentLocation.setLongitude(Double.parseDouble(buffer.toString()));
			}
			if ((num==3)) {
				currentLocation.setSpeed(Float.parseFloat(buffer.toString()));
				locs.add(currentLocation);
				buffering = false;
			}
			buffer = new StringBuffer();
		} else {
			// The time sticks to the new point only if the <string> falls between the first and
			// third <real>. Before the first, it lands on the previous point's Location. After the
			// third, buffering is off and it is ignored.
			if (tag.equals("string")) {
				Date dat = null;
				try {
					String datdum = buffer.toString();
					datdum = datdum.substring(datdum.indexOf("2"));
					
					dat = sdf.parse(datdum);
				} catch (ParseException e) {}
				currentLocation.setTime(dat.getTime());
				buffer = new StringBuffer();
			}
		}
	}
	
	public void characters(char[] ch, int start, int length) {
		if (buffering) {
			buffer = buffer.append(ch, start, length);
		}
	}
	
}
