/*
 * Builds the feedback email intent and, unless it is in message-only mode, uploads the app's log
 * files to the server in the background. getIntent lists the files under the app's Log directory
 * and, in Suisse mode, copies each one into a setup folder. It then starts one thread per file
 * (type 0) or one thread for a single chosen file (type 1). Each thread runs doUploadFile, which
 * zips the file in memory, POSTs it as multipart form data and retries until the reply contains
 * "YES". When alertuser is set, doToast reports the outcome on the UI thread.
 */
package com.altavo;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendEmail extends Application{

	/**
	 * Added as a prefix to every uploaded file name and also sent as the uploaded_file request
	 * header.
	 */
	String UDID = "";
	String msg = "";
	int type = 0;
	/**
	 * When false, doUploadFile ends silently instead of showing the sent or not-sent toast.
	 */
	boolean alertuser = true;
	/**
	 * Taken from Constants.contextMTC at construction time. It supplies string resources and the
	 * files directory, so it must be set before any SendEmail is built.
	 */
	AltaVoActivity mtc;
	
	/**
	 * @param type 0 = all, 1 = latest only, 2 = message only
	 * @param UDID unique identifier of device
	 */
	public SendEmail(int type, String UDID) {
		super();
		this.type = type;
		this.UDID = UDID;
		msg = "";
		this.mtc = Constants.contextMTC;		
	}

	/**
	 * Same as the first constructor, but lets the caller turn off the toast shown after the
	 * upload.
	 */
	public SendEmail(int type, String UDID, boolean alertuser) {
		super();
		this.type = type;
		this.UDID = UDID;
		this.alertuser = alertuser;
		msg = "";
		this.mtc = Constants.contextMTC;		
	}

	/**
	 * @param type message
	 * @param UDID unique identifier of device
	 */
	public SendEmail(String type, String UDID) {
		super();
		// The string constructor always uses message-only mode. Its text is appended to the
		// subject, and no uploads are started.
		this.type = 2;
		this.UDID = UDID;
		msg = type;
		this.mtc = Constants.contextMTC;		
	}

	/**
	 * Upload threads start as soon as this is called, not when the user sends the email. Each
	 * upload runs on its own thread, so their toasts can appear in any order.
	 */
	public Intent getIntent() {
		Intent emailIntent = new Intent(
		android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TaxiController" + mtc.getString(R.string.emailfeedback) + " " + msg);
		String finalcontents = "";
		String path = mtc.getFilesDir() + "/Log/";
		// File.list returns null when the Log directory does not exist, which skips both the
		// copying and the uploading.
		String filename[] = new File(path).list();
		if (type != 2) {
			// sends log file(s)
			ArrayList<Uri> uris = new ArrayList<Uri>();
			if (filename != null) {
				long smallesttime = 0;
				String smallestfile = null;
				String smalleststring = null;
				for (int cnt = 0; cnt < filename.length; cnt++) {
					String dummy = filename[cnt];
					String subLogfile = path + dummy;
			     	
			     	// Suisse mode copies each log in 1024-byte chunks into
			     	// pathSetup()/mtclogfiles, creating the folder first. Any failure is only
			     	// logged, and uploading continues.
			     	if (Constants.isSuisse()){
						try {
		                    FileInputStream in = new FileInputStream(subLogfile);
		                    	String dir = Constants.pathSetup()+"/mtclogfiles";
		                    File fdir = new File(dir);
		                    	fdir.mkdirs();
		                    File secondfile = new File(Constants.pathSetup()+"/mtclogfiles/" + dummy);
		                    FileOutputStream out = new FileOutputStream(secondfile);
		
		                    byte[] buffer = new byte[1024];
		                    int read;
		                    while ((read = in.read(buffer, 0, 1024)) > 0) {
		                        out.write(buffer, 0, read);
		                    }
		                in.close();
		                out.close();
		       			} catch (Exception e){android.util.Log.e("MTC", "error");}    	
			     	}
					if (type == 0) {
						// Final copies let the anonymous Runnable capture the values for this
						// iteration.
						final String thisfilea = subLogfile;
						final String thisfileapp = UDID+"_"+dummy;
						 Runnable r = new Runnable() {
							 public void run() {
								 doUploadFile(thisfilea, thisfileapp);
							 }
						 };
						 Thread lmain = new Thread(r);
						 lmain.start();   // calling the upload function
					}
					if (type == 1) {
						// diff is the file's age in milliseconds. The first file seeds all three
						// tracking variables, and later files replace them when their age is below
						// smallesttime.
						long times = new File(path + dummy).lastModified();
						long diff = new Date().getTime() - times;
						if (smallesttime == 0) smallesttime = times;
						if (smallestfile == null) smallestfile = subLogfile;
						if (smalleststring == null) smalleststring = dummy;
						if (diff < smallesttime) {
							smallesttime = diff;
							smalleststring = dummy;
							smallestfile = subLogfile;
						}
					}
				}
				if (type == 1 && smallestfile != null) {
					// only the most recent file
					final String thisfilea = smallestfile;
					final String thisfileapp = UDID+"_"+smalleststring;
					 Runnable r = new Runnable() {
						 public void run() {
							 doUploadFile(thisfilea, thisfileapp);
						 }
					 };
					 Thread lmain = new Thread(r);
					 lmain.start();   // calling the upload function
				}
		
				emailIntent.putParcelableArrayListExtra(
						android.content.Intent.EXTRA_STREAM, uris);
			}
		}
		
		// The recipient comes from Constants.getEmailAddress; the body text, finalcontents, stays
		// empty here.
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { Constants.getEmailAddress() });
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, finalcontents);
		return emailIntent;
	}
	
	/**
	 * Runs on a worker thread. appndx becomes the FILENAME header and the zip entry name; for
	 * example, "abc_log1" gives "EMAIL_abc_log1.zip" and "EMAIL_abc_log1.txt".
	 */
	private void doUploadFile(String thisfile, String appndx) {
		/*
		 * @thread, @file = full path to file to upload, @ndx = suffix string to add to filename
		 * 
		 */
		boolean status = false;
		File uploadFile = new File(thisfile);
		// A missing file returns before any toast is shown, even when alertuser is true.
		if (!uploadFile.exists()) return;
		int bad = 1;
		// bad runs from 1 to 4, so at most four connections are tried; the loop exits early on a
		// "YES" reply.
		while (bad < 5) {
			try {
				HttpURLConnection connection = (HttpURLConnection) (new URL(
						Constants.url() + "remotelogfile.php"))
						.openConnection();

				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestProperty("Connection", "close"); // close or
																	// keep-alive
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE(	));
				
				connection.setRequestProperty("FILENAME", "EMAIL_" + appndx+".zip");
				String bndry = "*****";
				FileInputStream infile = new FileInputStream(uploadFile);
				byte[] buffer = new byte[2048];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The whole log is compressed into a byte array holding a single zip entry, so
				// memory use grows with the file size.
				ZipOutputStream dest = new ZipOutputStream(bos);
				ZipEntry entry = new ZipEntry("EMAIL_" + appndx+".txt");
				dest.putNextEntry(entry);
				int bnum = 0;
				while ((bnum = infile.read(buffer)) >= 0) {
					dest.write(buffer, 0, bnum);
				}
				dest.closeEntry();
				dest.close();
				bos.close();
				ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
				  // These settings replace the ones made above: the timeouts become 50 s and
				  // Connection becomes Keep-Alive. All of them must be set before getOutputStream
				  // connects.
				  connection.setRequestMethod("POST");
				  connection.setDoOutput(true); //Write
				  connection.setConnectTimeout(50000);
				  connection.setReadTimeout(50000);
				  connection.setDoInput(true); //Read
				  connection.setUseCaches(false);
				  
				  connection.setRequestProperty("Connection", "Keep-Alive");
				  connection.setRequestProperty("ENCTYPE", "multipart/form-data");
		  			
				  connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + bndry);
				  connection.setRequestProperty("uploaded_file", UDID);
				  
			    // The body is a boundary line, a Content-Disposition header, a blank line, the zip
			    // bytes, CRLF and then the closing "--*****--" boundary.
			    DataOutputStream postWriter = new DataOutputStream(connection.getOutputStream());
		        // Upload POST Data
		        postWriter.writeBytes("--" + bndry + "\r\n");
				     
				postWriter.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""+ UDID +"_"+ thisfile +"\"" + "\r\n");
			    postWriter.writeBytes("\r\n");
			    // For a ByteArrayInputStream, available() is the number of bytes left, so the zip
			    // is sent in chunks of at most 1048576 bytes.
			    int bytesAvailable = bis.available();
				int maxBufferSize = Math.min(bytesAvailable, 1048576 );
				byte[] buff = new byte[maxBufferSize];
				int bytesRead = bis.read(buff, 0, maxBufferSize);
				while(bytesRead>0){
					postWriter.write(buff, 0, maxBufferSize);
					bytesAvailable = bis.available();
					maxBufferSize = Math.min(bytesAvailable, 1048576);
					bytesRead = bis.read(buff, 0, maxBufferSize);
				}
				postWriter.writeBytes("\r\n");
				postWriter.writeBytes("--" + bndry + "--" + "\r\n");
				bis.close();

				postWriter.flush();
				postWriter.close();
				InputStream stream = null;
				// Status codes of 400 or above are read from the error stream so the body can
				// still be checked; only a body containing "YES" counts as success.
				if (connection.getResponseCode() >= 400) {
					stream = connection.getErrorStream();
				} else {
					stream = connection.getInputStream();
				}
				BufferedInputStream bufin =  new BufferedInputStream(stream);
				String res = "";
				res = Constants.convertStreamToString(bufin);
				if (res.contains("YES")) {
					status = true;
					break;
				}
			} catch (Exception e) {
				// getMessage can be null, so an empty string is logged and added to the breadcrumb
				// instead. The loop then moves on to the next attempt.
				String dum = "";
				if (e.getMessage() != null) {
					dum = e.getMessage();
				} 
				android.util.Log.e("MTC",dum);
				leaveBreadcrumb("E=SendEmail->"+dum);
				
			}
			bad++;
		}
		// Shown once, after every attempt has finished, not after each retry.
		if (this.alertuser) {
			if (status) {
				doToast(mtc.getString(R.string.logfilesent));
			} else {
				doToast(mtc.getString(R.string.logfilenotsent));
			}
		}
	}

	/**
	 * doUploadFile runs off the main thread, so the toast is posted to the current activity's UI
	 * thread.
	 */
	private void doToast(String vl) {
		MyApp.getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				leaveBreadcrumb("I=Toasting->"+vl);
				View view = toastView(vl, null, null);
			    Toast toast = new Toast(MyApp.getContext());
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.setDuration(Toast.LENGTH_LONG);
			    toast.setView(view);
			    toast.show();		
			}
		});
	}

	/**
	 * Inflates R.layout.custom_toast. colortext is parsed as a color resource id and
	 * colorbackground as a raw color int, and parse errors are ignored; doToast passes null for
	 * both.
	 */
	private View toastView(String txt, String colortext, String colorbackground) {
		// create custom toast view
		LayoutInflater inflater = (LayoutInflater) Constants.contextMTC.getSystemService(Constants.contextMTC.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) MyApp.getCurrentActivity().findViewById(R.id.custom_toast_container));

		if (txt != "") {
			TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
			text.setText(txt);
		}
		if (colortext != null ){
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int coltext = Integer.parseInt(colortext);
		        text.setTextColor(ResourcesCompat.getColor(getResources(), coltext, null));
			} catch (Exception ex) {}
		}
		if (colorbackground != null ){
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int colb = Integer.parseInt(colorbackground);
		        text.setBackgroundColor(colb);
			} catch (Exception ex) {}
		}
		return layout;
	}
	
	/**
	 * Creates the shared Constants.breadcrumb on first use so that logging never fails on null.
	 */
	private static void leaveBreadcrumb(String taskToLeaveBreadcrumbsFor) {
		if (Constants.breadcrumb == null) Constants.breadcrumb = new Breadcrumb(null, null);
		Constants.breadcrumb.leaveBreadcrumb(taskToLeaveBreadcrumbsFor);
	}

}
