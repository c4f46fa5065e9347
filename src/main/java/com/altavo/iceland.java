/*
 * Reads recorded trip points from mtchistory/moves1.xml under the setup path and returns them, in
 * record order, as a mixed list of Android Location and Date objects. Elements Taximove0,
 * Taximove1 and so on are read until a lookup or parse throws. Positioned entries become Locations
 * with speed and time, adding their distance from the previous position to meters and metersINT;
 * entries whose lat is -1 add only their Date.
 */
package com.altavo;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class iceland {
	DocumentBuilderFactory factory;
	/**
	 * Static, so every instance shares builder and dom, and each call replaces them.
	 */
	static DocumentBuilder builder;
	InputStream is;
	AltaVoActivity mtc;
	/**
	 * Not cleared between calls, so calling icelandMoves again on the same instance appends to
	 * earlier results; meters and oldloc carry over too.
	 */
	ArrayList <Object> taximoved=new ArrayList <Object>();
	static String xm = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	static String xml = xm + "</altaVo>";
	static Document dom;
	double meters=0;
	long metersINT=0;
	Location oldloc=null;

	public ArrayList <Object> icelandMoves() {
		
		// The cast sits outside any try, so a context that is not an AltaVoActivity throws out of
		// the method.
		mtc= (AltaVoActivity)Constants.context;	
		File myFile = new File(Constants.pathSetup()+ "/mtchistory/moves1.xml");
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(myFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file returns the list unchanged, which is empty on a first call.
			return taximoved;
		}
		// create document builder
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			dom = builder.parse(fIn);
		} catch (SAXException e3) {
			Log.e("MTC","buildsax");
			return taximoved;
		} catch (IOException e3) {
			Log.e("MTC","buildio");
			return taximoved;
		}
		 catch (ParserConfigurationException e4) {
			Log.e("MTC","buildio");
			return taximoved;
		}
		 // The file was found and parsed, so dom holds the current document here.
		 dom.getDocumentElement().normalize();
		Element racine = (Element) dom.getElementsByTagName("altaVo").item(0);
		int i=-1;	
		// get values
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

		// reads Taximove0, Taximove1, ... until an element is missing
		while (true){
			i++;
			// Fires at i = 0, 10, 20 and so on, showing the index reached.
			if(i%10==0)
			mtc.titleUpdate("Done: " +i);
			
			try{
			// The loop ends through the catch: a missing element gives an empty list rather than
			// null, item(0) returns null and the next call on it throws.
			NodeList fairList2 = racine.getElementsByTagName("Taximove"+i);
			if (fairList2==null)break;				
				Element fairElement2 = (Element) fairList2.item(0);
				NodeList latList = fairElement2.getElementsByTagName("lat");
				Element latElement = (Element) latList.item(0);
				NodeList textlatList = latElement.getChildNodes();
				String lat = textlatList.item(0).getNodeValue();

				NodeList lonList = fairElement2.getElementsByTagName("lon");
				Element lonElement = (Element) lonList.item(0);
				NodeList textlonList = lonElement.getChildNodes();
				String lon = textlonList.item(0).getNodeValue();
				
				NodeList dateList = fairElement2.getElementsByTagName("date");
				Element dateElement = (Element) dateList.item(0);
				NodeList textdateList = dateElement.getChildNodes();
				String date = textdateList.item(0).getNodeValue();
				
				NodeList speedList = fairElement2.getElementsByTagName("speed");
				Element speedElement = (Element) speedList.item(0);
				NodeList textspeedList = speedElement.getChildNodes();
				String speed = textspeedList.item(0).getNodeValue();
				
				if (!lat.equals("-1")){
					Location locationTaxi = new Location("GPS");
					locationTaxi.setAltitude(0);
					locationTaxi.setAccuracy(0);
					locationTaxi.setBearing(0);
					locationTaxi.setLatitude(Double.parseDouble(lat));
					locationTaxi.setLongitude(Double.parseDouble(lon));
					locationTaxi.setProvider("GPS");
					locationTaxi.setSpeed(Float.parseFloat(speed));
					if(oldloc!=null){
						double delta=locationTaxi.distanceTo(oldloc);
						float results[]=new float[2];
						Location.distanceBetween(oldloc.getLatitude(), oldloc.getLongitude(), locationTaxi.getLatitude(),locationTaxi.getLongitude(), results);
						double eu=results[0];
						meters=meters+eu;
						// Both totals are in metres of travel; metersINT adds micrometres
						// truncated per step, so a 12.5 m step adds 12500000.
						metersINT=metersINT+(int)(delta*1000000);
					}
					// Only positioned entries move oldloc, so a -1 entry between two positions
					// does not split their distance.
					oldloc=locationTaxi;
					
					try {
						Date dateti = sdf.parse(date);
						locationTaxi.setTime(dateti.getTime());
					} catch (ParseException e) {
						// On a bad date the Location is still added, with its time left unset.
						Log.e("MTC","date");
					}
					
				taximoved.add(locationTaxi);
				}
				else{
				// A -1 entry whose date fails to parse adds nothing to the list.
				try {
					Date dateti = sdf.parse(date);
					taximoved.add(dateti);
				} catch (ParseException e) {
			}	
			}
		}	
		catch (Exception e) {
				break;
		}
	}
		return taximoved;
}
}
