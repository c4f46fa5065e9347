package com.altavo;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.SharedPreferences;
import android.location.LocationManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FareEngine extends Service {
	
	static SharedPreferences extrasRunning;
	
	static ArrayList<tarifdata> tarifsfoundCACHE = new ArrayList<tarifdata>(), tarifsOWN = new ArrayList<tarifdata>();
	static ArrayList<tarifdata> tarifsfound = new ArrayList<tarifdata>();
	
	static LocationManager locationmanager;
	static AltaVoActivity mtc;
	static String start = "---";
	
	private static final List<String> TARIFF_CLASSES = Arrays.asList(
			"java.util.ArrayList", "java.lang.Number", "java.lang.Double", "java.lang.Integer",
			"java.lang.Long", "java.lang.Float", "java.lang.Boolean", "java.lang.String");
	
	/**
	 * Wraps tariff deserialization so only the listed JDK value types and tarifdata or one of its
	 * superclasses can be resolved; any other class in the stream fails with InvalidClassException
	 * before it is instantiated.
	 */
	private static ObjectInputStream tariffInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if(TARIFF_CLASSES.contains(name)) return super.resolveClass(desc);
				// Walks up from tarifdata so a serialized superclass descriptor of tarifdata is
				// accepted too.
				for(Class<?> c = tarifdata.class; c != null; c = c.getSuperclass()) {
					if(c.getName().equals(name)) return super.resolveClass(desc);
				}
				throw new InvalidClassException(name, "Unexpected class in tariff data");
			}
		};
	}
	
	public static int getNumberOfPassengers() {
		String fileKey = getReference() + "-NUMBEROFPASSENGERS";
    	return Integer.parseInt(extrasRunning.getString(fileKey, "1"));
	}
	
	public static void getPlistOwn() {

		String FILENAMEcache = "TariffOWNObject41" + Constants.mtchistory() + ".xml";
		String FILENAME = Constants.pathSetup() + "/" + Constants.mtchistory() + "/" + FILENAMEcache;
		
		File file = new File(FILENAME);

		// If the file can't be opened, fis stays null, parse throws, and the outer catch returns
		// with tarifsOWN unchanged.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (Exception e1) {
		}

		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			doc = db.parse(fis);

			doc.getDocumentElement().normalize();
	
			// The list is cleared only after the document has parsed. A file that fails to parse
			// leaves the old entries in place.
			tarifsOWN.clear();
			tarifdata entry = null;
	
			Breadcrumb.leaveBreadcrumb("I=Root element :" + doc.getDocumentElement().getNodeName());
			int loop = 0;
			while(true) {
				loop++;
				// Elements are looked up as Cache0, Cache1 and so on, and reading stops at the
				// first missing number. A gap in the numbering hides every later group.
				NodeList nList = doc.getElementsByTagName("Cache" + (loop - 1));
	
				if(nList==null) {
					return;
				}
				
				if(nList.getLength() == 0) {
					return;
				}
			
					for (int temp = 0; temp < nList.getLength(); temp++) {
				
						Node nNode = nList.item(temp);
						
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						
						Element eElement = (Element) nNode;
						entry = new tarifdata();
						
						Field[] fields = entry.getClass().getDeclaredFields();
						for(Field field : fields) {
							
							try {
								field.setAccessible(true);
								Class<?> fieldType = field.getType();
								
								String fieldName = field.getName();
								
								String value = "";
								
								try {
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_What1->" + fieldName);
									NodeList nodechild = eElement.getElementsByTagName(fieldName);
									Node thischild = nodechild.item(0);
									// When no element matches the field name, the name mapped by
									// convert2proguard is tried instead.
									if(thischild==null) {
										String fieldName_saver = convert2proguard(fieldName);
										Breadcrumb.leaveBreadcrumb("MTC_CheckingField_What2->" + fieldName_saver);
										nodechild = eElement.getElementsByTagName(fieldName_saver);
										thischild = nodechild.item(0);
									}
									// A missing element or an empty element throws here. The value
									// then stays "", and parsing "" leaves numeric fields at their
									// defaults.
									value = thischild.getFirstChild().getNodeValue();
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_Passed->" + fieldName + " '" + value + "'");								
								} catch (Exception e1) {
									Breadcrumb.leaveBreadcrumb("MTC_CheckingField_Failed->" + fieldName + " E:" + e1.getLocalizedMessage());
								}
								
								try {
									if(value==null) value = "";
									if(fieldType.equals(boolean.class))
										field.setBoolean(entry, value.equals("true") ? true : false);
									if(fieldType.equals(long.class))
										field.setLong(entry, Long.parseLong(value));
									if(fieldType.equals(double.class))
										field.setDouble(entry, Double.parseDouble(value));
									if(fieldType.equals(String.class))
										field.set(entry, value);
									if(fieldType.equals(int.class))
										field.set(entry, Integer.parseInt(value));
									if(fieldType.equals(ArrayList.class)) {
										// The stored text is the toString form of a list, like
										// "[1.0, 2.5, 3.0, 4.0]". The brackets are stripped and
										// the rest is split on ", ".
										List<String> outlist = Arrays.asList(value.substring(1, value.length()-1).split(", "));
										
										boolean isNumeric = false;
										// A list is treated as numbers only when it has at least 4
										// items and the first two parse as doubles. A shorter list
										// always stays a list of strings.
										if(outlist != null && outlist.size()>=4) {
											try {
												double tmp = Double.parseDouble(outlist.get(0));
												tmp = Double.parseDouble(outlist.get(1));
												isNumeric = true;
											} catch (Exception e) {
												isNumeric = false;
											}
										}
            							
            							if(isNumeric) {
            								//is numeric
                							ArrayList<Double> tmp = new ArrayList<Double>();
                							for(String str : outlist) {
                								// Any later item that is not a number throws here,
                								// and the field error handler leaves the field at
                								// its default.
                								tmp.add(Double.parseDouble(str));
                							}
                							field.set(entry, tmp);
            							}
            							else {
                							ArrayList<String> tmp = new ArrayList<String>();
                							for(String str : outlist) {
                								tmp.add(str);
                							}
                							field.set(entry, tmp);
            							}
									}

								} catch (Exception e) {
									Breadcrumb.leaveBreadcrumb("MTC_FieldsError->" + fieldName);
								}
							} catch (Exception e) {
								Breadcrumb.leaveBreadcrumb("MTC_FieldsError->");
							}
						}
							
						try {
							// An entry is kept only if its first vectices value can be read. An
							// entry with an empty or null vectices is reported to Crashlytics and
							// dropped.
							Double area_sf = entry.vectices.get(0).doubleValue();
						    String gg = Double.toString(area_sf);
							tarifsOWN.add(entry);
						} catch (Exception e) {
							//is dodgy
							try {
								FirebaseCrashlytics.getInstance().recordException(new Throwable("WRITECACHE5->" + entry.area_ref + "-" + entry.area_seq + " " + entry.toString()));
							} catch (Exception e2) {
							}
						}
						}
					}
				}
			} catch (Exception e) {
		}
		
	}
	
	private static void getTarifFromCache_Own() {
		
		String FILENAMEcache = "TariffOWNObject41" + Constants.mtchistory();
		String FILENAME = Constants.pathSetup() + "/" + Constants.mtchistory() +  "/" + FILENAMEcache;
		
		{
			String FILENAME2 = FILENAME + ".xml";
			File file2 = new File(FILENAME2);
			// An XML copy of the own tariffs takes priority over the serialized object file.
			if(file2.exists()) {
				//has xml
				getPlistOwn();
				Breadcrumb.leaveBreadcrumb("A=OWN_WGETNEwWorld->" + tarifsOWN.size());
				return;
			}
		}
		
		// The one-time move from app storage runs before the object file is read, so the first run
		// after the move reads the copy it has just written.
		moveOwn2SDCard(FILENAMEcache, FILENAME);

		File file = new File(FILENAME);
		try {
			FileInputStream fis;
			ObjectInputStream ois;
			fis = new FileInputStream(file);
			ois = tariffInputStream(fis);
			tarifsOWN = (ArrayList<tarifdata>)ois.readObject();
			Breadcrumb.leaveBreadcrumb("A=OWN_Old->" + tarifsOWN.size());
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("A=OWN_WriteError3->" + (e.getMessage()!=null ? e.getMessage() : ""));
		}

	}
	
	private static void moveOwn2SDCard(String whereisit, String wherewillit) {
	    
		// The move runs only once. The flag is set even when the move fails, so a failed move is
		// never retried.
		if(Constants.sharedPrefs.getBoolean("MOVEOWN2CARD", false)) {
			return;
		}
		
		try {
			FileInputStream fis = MyApp.getContext().openFileInput(whereisit);
			
			ObjectInputStream ois = tariffInputStream(fis);
			FareEngine.tarifsOWN = (ArrayList<tarifdata>) ois.readObject();
			
			//save
			File file = new File(wherewillit);
			try {
	        	FileOutputStream fos = new FileOutputStream(file);
	        	ObjectOutputStream oos = new ObjectOutputStream(fos);
	        	oos.writeObject(tarifsOWN);
	
	        	oos.close();
	        	fos.close();
				Breadcrumb.leaveBreadcrumb("A=OWN_WriteOK");
			} catch (Exception e) {
				Breadcrumb.leaveBreadcrumb("A=OWN_WriteError2");
			}			
		} catch(Exception e) {
			Breadcrumb.leaveBreadcrumb("A=OWN_WriteError2->" + (e.getMessage()!=null ? e.getMessage() : ""));
		}
		
		Constants.sharedPrefsEditor.putBoolean("MOVEOWN2CARD", true);
    	Constants.sharedPrefsEditor.commit();
		
	}

	static boolean doingPlist = false;
	
	public static ArrayList<tarifdata> getTarifFromCache() throws ParserConfigurationException, IOException {
		
		ArrayList<tarifdata> outList = new ArrayList<tarifdata>();
		
		// The cached tariffs come first in the result and the own tariffs are appended after them.
		outList.addAll(getTarifFromCache_Continue());
	
		getTarifFromCache_Own();
		outList.addAll(tarifsOWN);
		
		return outList;
		
	}
	
	static boolean cache_exists = false;
	
	public static ArrayList<tarifdata> getTarifFromCache_Continue() throws ParserConfigurationException, IOException {
	    
		int times = 0;
		// Waits for a concurrent plist read in 100 ms steps. After 100 tries, about 10 s, each
		// further pass sends feedback, and the loop keeps waiting.
		while(doingPlist) {
			try {
				Thread.sleep(100);
				times++;
				if(times<100) continue;
				Constants.feedback("&msg=doingplist never finishes", "error");
			} catch (InterruptedException e) {
			}
		}
		if(FareEngine.tarifsfoundCACHE==null || FareEngine.tarifsfoundCACHE.size()==0) {}
		else {
			cache_exists = true;
			// A non-empty in-memory cache is returned as it is, so later changes to the files are
			// not picked up until the cache is cleared.
			return FareEngine.tarifsfoundCACHE;
		}
		
		
	    
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mtc.pdFirstTime = new ProgressDialog(Constants.contextMTC);
			    	mtc.pdFirstTime.setMessage(MyApp.getContext().getString(R.string.please_wait_until_reading_tariffs_has_completed));
			    	mtc.pdFirstTime.setCancelable(false);
			    	mtc.pdFirstTime.show();
				} catch (Exception e) {
				}
			}
		});
		
	    FareEngine.tarifsfoundCACHE.clear();
	    
	    FileInputStream fis = null;
	    
	    cache_exists = false;
	    
	    try {
	        fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
	    }
	    catch(FileNotFoundException e) {
			// When the cache file is missing, it is seeded from a bundled asset. The Washington
			// bundle is written second, so it overwrites the default when both conditions hold. If
			// neither holds, fis stays null.
			if(!Constants.loginRequired()) {
		        copybundle(MyApp.getContext().getResources().getAssets().open("TariffsBundle.xml"), MyApp.getContext().openFileOutput("TarifsCache41" + Constants.mtchistory() + ".xml", 0));
				fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
			}
			if(Constants.isWashington()) {
		        copybundle(MyApp.getContext().getResources().getAssets().open("TariffsBundleDFHV.xml"), MyApp.getContext().openFileOutput("TarifsCache41" + Constants.mtchistory() + ".xml", 0));
				fis = MyApp.getContext().openFileInput("TarifsCache41" + Constants.mtchistory() + ".xml");
			}
	    }
	    
	    SAXParserFactory spf = SAXParserFactory.newInstance();
        
        handlerInit = null;
        
        // shows the parsing progress while the tariffs are read
        Thread pd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Thread.currentThread().setName("mtc_progress");
				try {
					while(true) {
						if(Thread.interrupted()) return;
						// The loop ends once handlerInit is null. The field is nulled just before
						// this thread is created and only set when the parser starts, so if the
						// thread runs first it exits at once without showing progress.
						if(handlerInit==null) break;
						
						// Progress is the count of parsed tariffs against a fixed 550; for example
						// 275 parsed gives 50 %. Values of 0 or above 100 are not shown.
						final int perc = (((handlerInit.tarifsfound.size() * 100) / 550));

						if(perc>0 && perc<=100) {
							MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
											mtc.pdFirstTime.setMessage(MyApp.getContext().getString(R.string.please_wait_until_reading_tariffs_has_completed) + " -> " + perc + " %");
									} catch (Exception e) {
									}
								}
							});
						}
						try {Thread.sleep(2000);} catch (InterruptedException e) {}
					}
				} catch (Exception e) {
					
				}
				
			}
		});
        if(!Constants.isitWhiteLabelling()) pd.start();
        
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(handlerInit = new MySaxHandler());
            xr.parse(new InputSource(fis));
        	// Calls close on the handler when its first flag is false.
        	if(!handlerInit.first) {
        		handlerInit.close();
        	}
        	// A SAXException skips this assignment, so the cache stays the empty list cleared
        	// above, and nothing is stored.
        	FareEngine.tarifsfoundCACHE = handlerInit.tarifsfound;
        } catch (SAXException e2) {
        }
        handlerInit = null;
        
        try {
        	pd.interrupt();
		} catch (Exception e) {
		}
	    
	    if(FareEngine.tarifsfoundCACHE.size() != 0) {
		    cache_exists = true;
	    }
	    
	    createTariffObject(FareEngine.tarifsfoundCACHE);
	    
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mtc.pdFirstTime.dismiss();
				} catch (Exception e) {
				}
			}
		});
	
		return FareEngine.tarifsfoundCACHE;
	}
	
	public static void copybundle(InputStream in, OutputStream out) throws IOException {

		byte[] read = new byte[1024];
		int count;

		// Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed only when
		// the copy succeeds.
		for( ; ((count = in.read(read))>0); ) {
			out.write(read, 0, count);
		}

		in.close();
		out.close();
	}
	
	static MySaxHandler handlerInit = null;
	
	public static void createTariffObject(ArrayList<tarifdata> tarifsfoundCACHE) {
		// The loop stops at x>0, so the entry at index 0 is never checked and is kept even when
		// its area_ref is negative. Walking backwards keeps the remaining indices valid while
		// removing.
		for(int x=tarifsfoundCACHE.size()-1;x>0;x--) {
			tarifdata entry1 = tarifsfoundCACHE.get(x);
			if(entry1.area_ref<0) {
				tarifsfoundCACHE.remove(x);
			}
		}
    	FileOutputStream fos;
		try {
			fos = MyApp.getContext().openFileOutput("TariffObject41" + Constants.mtchistory(), 0);
	    	ObjectOutputStream oos;
			oos = new ObjectOutputStream(fos);
			oos.writeObject(tarifsfoundCACHE);
			oos.close();
	    	fos.close();
		} catch (Exception e) {
		}
	}
	
	public static void removelocationupdates() {
		try {
			if(!AltaVoActivity.FUSEDLOCATION) {
				FareEngine.locationmanager.removeUpdates(FareEngine.locationListener);
				try {
					mtc.startLocationOutsideOfTrip();
				} catch (Exception e) {
				}
				Breadcrumb.leaveBreadcrumb("I=LocatioListeningStopped");
			}
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("I=removelocupd1->" + e.getMessage());
		}
		// With fused location enabled, the LocationManager branch above was skipped and the fused
		// client is stopped instead.
		try {
			if(!AltaVoActivity.FUSEDLOCATION)
				return;
		} catch (Exception e) {
			Breadcrumb.leaveBreadcrumb("I=removelocupd2->" + e.getMessage());
			return;
		}
		try {
			AltaVoActivity.mFusedLocationClient.removeLocationUpdates(AltaVoActivity.mLocationCallback);
			mtc.startLocationOutsideOfTrip();
		} catch (Exception e) {
		}
		
	}
}
