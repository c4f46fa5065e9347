/*
 * Runs an in-app purchase screen: it binds to the in-app billing service, loads product details
 * and the user's existing purchases on background threads, and rebuilds one list of views from
 * whatever has arrived so far. Each background step ends by posting a full rebuild through
 * showtouser, which reads the shared fields responseList and purchaseDataList and the expiry stamp
 * in FareEngine.parmsreadcreditExpires. A purchase goes through a confirmation dialog, an optional
 * consume of an earlier copy of the same product, and a buy intent started with request code 1001.
 * onActivityResult then extends the expiry in updateSub. A restore link instead asks a remote
 * endpoint for the expiry recorded against the device and the latest order id.
 */
package com.altavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the screen and a ServiceConnection, but the binding made in onCreate uses the
 * separate mServiceConn, so the activity's own connection callbacks do not receive it.
 */
public class InApp extends Activity implements ServiceConnection 
{
	/**
	 * Created lazily by leaveBreadcrumb the first time a breadcrumb is left.
	 */
	Breadcrumb breadcrumb=null;
    Handler mHandler;
    Context mContext;
    /**
     * Set true when showtouser's rebuild starts on the UI thread and reset to false on every
     * return path of that rebuild.
     */
    boolean isViewBuilding=false;
    /**
     * Created in onCreate only after the logged-in check, so every lock()/unlock() pair relies on
     * onCreate having got past that early return. It is held only while a rebuild is posted; the
     * rebuild itself runs later on the UI thread.
     */
    Lock lock = null;
    AltaVoActivity mtc;
    TextView creditUI;
    /**
     * Parsed expiry written by creditInfo_Continue; updateSub uses it as the base date when it is
     * still in the future.
     */
    Date subscription=null;
    ServiceConnection mServiceConn = null;
    /**
     * Raw bundle from getPurchases, kept after showPurchasesThread has read RESPONSE_CODE and the
     * purchase list from it.
     */
    Bundle ownedItems=null;
    IInAppBillingService mService;
    String TAG = "inapp";
    /**
     * JSON purchase records from the billing service; read to show previous purchases and to find
     * a purchase token to consume before buying again.
     */
    ArrayList<String> purchaseDataList = null;
    /**
     * JSON product-detail strings from getSkuDetails. It stays null until that query succeeds, and
     * showtouser lists no products while it is null.
     */
    ArrayList<String> responseList = null;
    /**
     * Despite the name, holds the largest purchaseTime (epoch millis) seen in showPurchasesThread,
     * used only to pick the newest purchase.
     */
    long lastOrderId = 0L;
    /**
     * Order id of the newest purchase; sent as the orderid parameter of the restore query, and
     * empty if no purchases were read.
     */
    String lastorderIdString = "";

    /**
     * Formats purchase times for the previous-purchases list.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    /**
     * Reads and writes the 14-digit expiry stamp (year, month, day, hour, minute, second with no
     * separators) stored in FareEngine.parmsreadcreditExpires.
     */
    static final SimpleDateFormat sdfNum = new SimpleDateFormat("yyyyMMddHHmmss");  
    /**
     * Expiry parsed during each rebuild to decide between the too-far-ahead dialog, the
     * missing-information dialog and the normal product list.
     */
    Date currentExpiry;
    int requestCode;

    /**
     * Starts the screen. The process exits if Constants.context is not set. Orientation follows
     * the rotation setting and FareEngine.stopped. A logged-in user gets only a warning dialog and
     * no billing connection. Otherwise a placeholder message is shown and the billing service is
     * bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp);
    	
        mtc=(AltaVoActivity) Constants.context;
        if (mtc==null)
        {
         	System.exit(0);
         	return;
        }
        if (!Constants.allowRotation())
        {
            // Rotation is free only when it is allowed and FareEngine.stopped is true; every other
            // combination locks the current orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        else
        {
        	if (FareEngine.stopped)
        	{
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
        	}
        	else
        	{
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        	}	
        }
        //////////////
        
        mContext=this;
        
    	// Returning here skips creating the lock and binding the service, so no billing calls can
    	// happen for a logged-in user.
    	if (Constants.isUserLoggedIn())
    	{
       	   TextView tv=mtc.getTextView(getString(R.string.warning_));
       	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setMessage(getString(R.string.subscriptionwhenloggedin));
	       builder.setCustomTitle(tv);
	       builder.setCancelable(false);
	      
	       builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
	            {
	             @Override
				 public void onClick(DialogInterface dialog, int id) 
	             {
	            	   
	             }
	            });
	            
	       AlertDialog alert = builder.create();
	       
	       alert.show();
     		
    	  return;
    	}
        
        lock= new ReentrantLock();
        lock.lock();
        // First rebuild: a non-empty message takes the notice branch of showtouser, so no products
        // are listed until a later showtouser("") call.
        showtouser(getString(R.string.starting_connection_please_wait));
        lock.unlock();
        
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) 
            {
               // Clearing mService also means onDestroy will skip unbindService.
               mService = null; 
            lock.lock();
            showtouser(getString(R.string.disconnection_from_server));
            lock.unlock();
            }

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) 
			{
				// Two background tasks start here: this thread loads product details, and
				// showPurchasesThread loads owned purchases. Each posts its own rebuild when done,
				// so the screen may be redrawn twice in either order.
				mService=IInAppBillingService.Stub.asInterface(service);
				 
			  	new Thread(new Runnable() 
			  	{
				    public void run() 
				    {
				 	    Bundle skuDetails=null;
					    // query the product details off the UI thread
					    ArrayList <String> skuList = new ArrayList <String> ();
					    for (String pId : Constants.inapps)
					    {
					        skuList.add(pId);
					    }    
					    Bundle querySkus = new Bundle();
					    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					    
					    int response=-1;
					    try 
					    {
							// API version 3 with type "inapp"; a RESPONSE_CODE of 0 means success,
							// and DETAILS_LIST then holds one JSON string per product.
							skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
							response=skuDetails.getInt("RESPONSE_CODE");
						} 
					    catch (RemoteException e) 
						{
					    	// After a RemoteException, response stays -1, so the else branch below
					    	// also runs; the second message replaces this one because each rebuild
					    	// clears the layout first.
					    	lock.lock();
					        showtouser(getString(R.string.connection_failed_please_try_again_later));
					        lock.unlock();
						}
					    if (response==0)
					    {
					        responseList=skuDetails.getStringArrayList("DETAILS_LIST");
					        lock.lock();
					        if (responseList==null || responseList.size()==0)
					        {
					          showtouser(getString(R.string.no_products_returned_from_server_please_try_again_later));
					        }
					        else
					        {
					          // An empty message is the signal for showtouser to draw the full
					          // product list rather than a notice.
					          showtouser("");
					        }    
					        lock.unlock();
					    }    
					    else
					    {
					        lock.lock();
					        showtouser(getString(R.string.no_products_returned_from_server_please_try_again_later));
					        lock.unlock();
					    }    
				    }
			  	}).start();
				  	
			  	showPurchasesThread();
			  	
			}			
        };
        
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The explicit package limits the bind to the billing service's app; once connected,
        // mServiceConn's onServiceConnected starts both queries.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
         

    }
    ////////////////////////////////////////////////////////////////
	public void showPurchasesThread() 
	{
	      // Reads owned "inapp" purchases off the UI thread. It records the order id with the
	      // newest purchaseTime, applies any "s99y" purchase through updateSub unless
	      // mtc.neverexpire is already set, and then posts a rebuild. A null bundle, a non-zero
	      // response or a null list ends the thread without a rebuild, and any exception is
	      // swallowed.
	      new Thread(new Runnable() 
	  	  {
	          public void run() 
	          {
	              try
	              {
	                  ownedItems=mService.getPurchases(3, getPackageName(), "inapp", null);

	                  ////////////////////////
	                  if (ownedItems==null)
	                  {
	                      return;
	                  }
	                  //////////////
	                  int response=ownedItems.getInt("RESPONSE_CODE");
	                  
	                  if (response==0)
	                  {
	                     purchaseDataList=ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	                   	  if (purchaseDataList==null) return;  
	                      
	                   	  String jsonPurchaseData;
	                      String productId;
	                      for (int oi=0; oi<purchaseDataList.size(); oi++)
	                      {
	                    	jsonPurchaseData=purchaseDataList.get(oi);
		           	        try
		           	        {
		               	       JSONObject jo =new JSONObject(jsonPurchaseData);
		               	       productId=jo.getString("productId");

		               	       String orderId=jo.getString("orderId");
		               	       
		              	       String purchaseTime=jo.getString("purchaseTime");
		              	       
		              	       Long check = Long.parseLong(purchaseTime);
		              	       
		              	       // Example: purchase times 1000 and 3000 leave lastOrderId at 3000
		              	       // with that record's orderId, whatever order the list comes in.
		              	       if (check>lastOrderId)
		              	       {
		              	    	 lastOrderId=Long.parseLong(purchaseTime);
		              	    	 lastorderIdString=orderId;
		              	       }
		             	       
		              	       // Once neverexpire is set, by an earlier record in this loop or by
		              	       // updateSub, the rest of the records are only scanned for the
		              	       // newest order.
		              	       if (mtc.neverexpire) continue;
		               	       
		               	       if (!productId.equals("s99y")) continue;// only the lifetime product is applied here
		               	      
		               	       updateSub(productId, orderId);   
		              	       
		           	        } 
		           	        catch (JSONException e) 
		           	        {
		           	            //do nothing  
		           	        }
	                      }	  
	                      lock.lock();
	                      showtouser("");
	                      lock.unlock();
	                  }    
	              }
	              catch (Exception ex)
	              {
	                 //do nothing	
	              }
	           }
	  	  }).start();
	}
	////////////////////////////////////////////////////////////////////////////////////////    
	public void showtouser(final String msg)
	{
	  // Rebuilds the whole detail layout on the UI thread. A header that closes the screen on tap
	  // comes first, then the credit text and a contact link. After that exactly one branch is
	  // taken: a never-expire notice; a dialog when the expiry is more than about six months
	  // ahead; a dialog when the expiry cannot be parsed; the msg notice when msg is non-empty;
	  // or, for an empty msg, the products, restore link, device id and previous purchases.
	  runOnUiThread(new Runnable() 
	  {
	    public void run() 
	    {
	      /////////////////////////////////
	      isViewBuilding=true;
	      
	      LinearLayout fullView= (LinearLayout) findViewById(R.id.inappdetail);
	      // Clearing first makes each call a full redraw, so repeated calls from different threads
	      // never stack duplicate views.
	      fullView.removeAllViews();
	      /////////////////////////
	      TextView welcome = new TextView(mContext); 
	      welcome.setTextColor(Color.GREEN);
	      welcome.setBackgroundColor(Color.BLACK);
	      welcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
	      welcome.setText(R.string.inappwelcome);
	      welcome.setGravity(Gravity.CENTER);
	      fullView.addView(welcome);
	      welcome.setOnClickListener(new OnClickListener() 
	      {

			@Override
			public void onClick(View v) 
			{
				finish();
				
			}
	      });  
	      ///////////////////////////////////////////////////
	      String cinfo=creditInfo();
	      TextView credit = new TextView(mContext); 
	      credit.setTextColor(Color.WHITE);
	      credit.setBackgroundColor(Color.BLACK);
	      credit.setText(cinfo);
	      credit.setGravity(Gravity.LEFT);
	      // Keeps a reference to the credit TextView from the latest rebuild.
	      creditUI=credit;
	      fullView.addView(credit);
	      //////////////////////////////////////////
	      TextView paybypaypal = new TextView(mContext); 
	      String pbp=getString(R.string.having_problems_with_your_subscription_tap_here_to_contact_us);
	      paybypaypal.setGravity(Gravity.LEFT);
	      paybypaypal.setText(pbp);
	      paybypaypal.setTextColor(Color.WHITE);
	      paybypaypal.setBackgroundColor(Color.BLACK);
	      fullView.addView(paybypaypal);
	      paybypaypal.setOnClickListener(new OnClickListener() 
	      {
				
				@Override
				public void onClick(View v) 
				{
				  sendemail();
				}
	      }); 

	      
	      	
	      // Never-expire users see only the header, credit text, contact link and this notice;
	      // products and restore are never offered to them.
	      if (mtc!=null && mtc.neverexpire)
	      {	
		    String ea=getString(R.string.there_are_no_subscription_extensions_available);
		    TextView extAvailable = new TextView(mContext); 
		    LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    params3.setMargins(0, 100, 0, 0);
		    extAvailable.setLayoutParams(params3);	  
		    extAvailable.setText(ea);
		    extAvailable.setTextColor(Color.GREEN);
		    extAvailable.setBackgroundColor(Color.BLACK);
		    extAvailable.setGravity(Gravity.LEFT);
		    fullView.addView(extAvailable);
		    ////////////////////////////
		    isViewBuilding=false;
		    return;
	      }
	      /////////////////
	      boolean fail=false;
	      
	      try
	      {
	          // Any parse failure, including a null or empty stamp, sets fail and leads to the
	          // no-information dialog below.
	          currentExpiry=sdfNum.parse(FareEngine.parmsreadcreditExpires);
	      }
	      catch (Exception ex)
	      {
	    	  fail=true; 
	      }            	
	      
	      if (!fail)
	      {
	         // 15552000000 ms is 180 days × 86,400,000 ms; an expiry further ahead than that
	         // blocks buying, and the dialog's OK closes the screen.
	         if (currentExpiry.getTime() - new Date().getTime() >  15552000000L)//6 months
	         {
    	         	final TextView tv2=mtc.getTextView(getString(R.string.information));
    	       	    AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
    		        builder2.setMessage(getString(R.string.subscriptiontoofaraway));
    		        builder2.setCustomTitle(tv2);
    		        builder2.setCancelable(false);
    		          
    		        builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
    		            {
    		             @Override
    					 public void onClick(DialogInterface dialog, int id) 
    		             {
    		               finish();
    		             }
    		            });
    		            
    		       AlertDialog alert2 = builder2.create();
    		       
    		       alert2.show();        	
    	        	
 		           isViewBuilding=false;
 		           return;
	         }
	      }
	      /////////////////////////////
	      if (fail)
	      {
    	         	// No readable expiry means no purchase options; OK closes the screen.
    	         	final TextView tv2=mtc.getTextView(getString(R.string.warning_));
    	       	    AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
    		        builder2.setMessage(getString(R.string.no_subscription_information_available));
    		        builder2.setCustomTitle(tv2);
    		        builder2.setCancelable(false);
    		          
    		        builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
    		            {
    		             @Override
    					 public void onClick(DialogInterface dialog, int id) 
    		             {
    		               finish();
    		             }
    		            });
    		            
    		       AlertDialog alert2 = builder2.create();
    		       
    		       alert2.show();        	
    	        	
 		           isViewBuilding=false;
 		           return;
	      }	
	      ///////////////////////////////
	      if (!msg.equals(""))
	      {
	      
		      // Used for progress and error text: the notice replaces the product list, so
		      // products appear only after a rebuild with an empty message.
		      TextView notice = new TextView(mContext); 
		      notice.setText(msg);
		      LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		      params2.setMargins(0, 100, 0, 0);
		      notice.setLayoutParams(params2);
		      notice.setTextColor(Color.YELLOW);
		      notice.setBackgroundColor(Color.BLACK);
		      notice.setGravity(Gravity.CENTER);
		      notice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);	 
		      fullView.addView(notice);
		      /////////////////////////////////
		      isViewBuilding=false;
		      return;
	      }
	      /////////////////////////
	      TextView warning = new TextView(mContext); 
	      warning.setTextColor(Color.RED);
	      warning.setBackgroundColor(Color.BLACK);
	      warning.setGravity(Gravity.CENTER);
	      warning.setText(getString(R.string.warning_));
	      warning.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);	  
	      TextView devFrag= new TextView(mContext); 
	      devFrag.setTextColor(Color.RED);
	      devFrag.setBackgroundColor(Color.LTGRAY);
	      devFrag.setGravity(Gravity.LEFT);
	      devFrag.setText("");
	      devFrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);	  	      
	      
	      // Stays null until the product query succeeds, so a rebuild posted by
	      // showPurchasesThread first shows no products.
	      if (responseList!=null)
	      {	  
	         JSONObject jo=null;
         	 String product="";
         	 String price="";
	         String desc="";
	         
		     // Each product becomes a separator, a description and a price; tapping either text
		     // starts buythisone for that product id. A string that fails to parse still gets a
		     // row, with empty text and an empty product id.
		     for (String pr:responseList)
		     {	 
	           product="";
	           price="";
	           desc="";
	        	   
	           try 
	           {
					jo=new JSONObject(pr);
				    product=jo.getString("productId");
				    price=jo.getString("price");
				    desc=jo.getString("description");
				 
				} 
	           catch (JSONException e) 
				{
					//do nothing
				}    
			
			  TextView brk = new TextView(mContext); 
			  brk.setTextColor(Color.WHITE);
			  brk.setBackgroundColor(Color.BLACK);
			  brk.setGravity(Gravity.CENTER);
			  brk.setText("------------");
			  brk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			  fullView.addView(brk);
			  
			  // Copied into a final local so each click listener keeps its own product id.
			  final String subs=product;
			  
			  ///////////////////
			  TextView purchDes = new TextView(mContext); 
			  purchDes.setTextColor(Color.GREEN);
			  purchDes.setBackgroundColor(Color.BLACK);
			  purchDes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);	  
			  purchDes.setGravity(Gravity.CENTER);
			  purchDes.setText(desc);
			  fullView.addView(purchDes);
			  purchDes.setOnClickListener(new OnClickListener() 
			  {
				
				@Override
				public void onClick(View v) 
				{
				  buythisone(subs);
				}
			  });
			  
			  TextView purchPrice = new TextView(mContext); 
			  purchPrice.setTextColor(Color.GREEN);
			  purchPrice.setBackgroundColor(Color.BLACK);
			  purchPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);	  
			  purchPrice.setGravity(Gravity.CENTER);
			  purchPrice.setText(price);
			  fullView.addView(purchPrice);
			  purchPrice.setOnClickListener(new OnClickListener() 
			  {
				
				@Override
				public void onClick(View v) 
				{
				  buythisone(subs);
				}
			  });
		     }
		     TextView brk2 = new TextView(mContext); 
			  brk2.setTextColor(Color.WHITE);
			  brk2.setBackgroundColor(Color.BLACK);
			  brk2.setGravity(Gravity.CENTER);
			  brk2.setText("------------");
			  brk2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			  fullView.addView(brk2);	  
	      }
	      ////////////////////
	      fullView.addView(warning);
	      fullView.addView(devFrag);
	      /////////////////////////
	      TextView sameDeviceAgain = new TextView(mContext); 
	      sameDeviceAgain.setTextColor(Color.GREEN);
	      sameDeviceAgain.setBackgroundColor(Color.BLACK);
	      sameDeviceAgain.setGravity(Gravity.LEFT);
	      sameDeviceAgain.setText(R.string.you_are_using_altavo_on_a_new_device_click_here_to_restore_your_subscription_);
	      sameDeviceAgain.setOnClickListener(new OnClickListener() 
	      {
				  @Override
				  public void onClick(View v) 
				  {
					 
			          // Restore runs on a new thread because it does network I/O; results come
			          // back as toasts, and a success also triggers a rebuild.
			          new Thread(new Runnable() 
				      {
				          public void run() 
				          {
				             String reply="";
			                 String APIquery="";

				        	  try
				        	  {
				        		  // The query carries the device UDID, language and the newest
				        		  // order id found by showPurchasesThread, which is empty until
				        		  // that thread has read at least one purchase.
				        		  APIquery =Constants.url()+"restoresubsA41.php?U="+mtc.UDID+"&lang="+mtc.language+"&orderid="+lastorderIdString;
				        		  
				        		  URL url = new URL(APIquery);
                                  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                  conn.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
                                  conn.setDoOutput(true);
                                  conn.setConnectTimeout(20000);
                                  conn.setReadTimeout(50000);
                                  conn.setDoInput(true);
                                  conn.setUseCaches(false);

                                  InputStream wsresponse = null;
                                  // Codes of 400 and above are read from the error stream, so a
                                  // body is parsed either way and the marker checks decide
                                  // success.
                                  if (conn.getResponseCode() >= 400)
                                  {
                                      wsresponse = conn.getErrorStream();
                                  }
                                  else
                                  {
                                      wsresponse = conn.getInputStream();
                                  }

                                  BufferedInputStream instream = new BufferedInputStream(wsresponse);
                                  reply = mtc.convertStreamToString(instream);
				        		  
				                  // The reply is split on '<'. It counts as found only if some
				                  // piece contains "MMMTC" and some piece starts with "01", whose
				                  // remaining text becomes the expiry; for example the pieces
				                  // "MMMTC" and "01abc" give "abc". If several pieces start with
				                  // "01", the last one wins.
				                  String[] pairs = reply.split("<");
				                  
				                  boolean okay=false;
				                  String expires="";
				                  for (String vl:pairs)
				                  {
				                	  if (vl.contains("MMMTC")) okay=true;
				                	  if (vl.startsWith("01")) expires=vl.substring(2);
				                  }
				                  
				                  if (!okay || expires.equals(""))
				                  {
				                	  runOnUiThread(new Runnable() 
						              {
				  	                    public void run() 
				  	                    {
							               Toast.makeText(mContext, getString(R.string.sorry_no_subscription_found_in_database), Toast.LENGTH_LONG).show();
				  	                    }
						              });
				                  }
				                  else
				                  {
				                	  // The new stamp is stored, then handed to mtc.createParm
				                	  // before the rebuild reads it back to show the credit text.
				                	  FareEngine.parmsreadcreditExpires=expires;
						              mtc.createParm();
						              runOnUiThread(new Runnable() 
						              {
				  	                    public void run() 
				  	                    {
							               Toast.makeText(mContext, getString(R.string.subscription_successfully_restored_), Toast.LENGTH_LONG).show();
				  	                    }
						              });
				                	  ///////
							          lock.lock();
							          showtouser("");
							          lock.unlock();
				                  }
				        	  }
				        	  catch (MalformedURLException ex)
				        	  {
				        		 runOnUiThread(new Runnable() 
				                 {
			  	                    public void run() 
			  	                    {
								      Toast.makeText(mContext, getString(R.string.subscription_could_not_be_retrieved_malformed_url), Toast.LENGTH_LONG).show();
			  	                    }
				                 });  	
				        	  } 
				        	  catch (IOException e)
				        	  {
				        		  runOnUiThread(new Runnable() 
				                  {
			  	                    public void run() 
			  	                    {
								       Toast.makeText(mContext, getString(R.string.restore_could_not_be_completed_connection_problem_please_try_again_later_), Toast.LENGTH_LONG).show();
			  	                    }
				                  });  	
				        	  }
				        	  
				        	  // Logs the query and at most the first 200 characters of the reply,
				        	  // whether restore succeeded or failed.
				        	  if (reply!=null)
					          {
					             leaveBreadcrumb("A="+APIquery+" GOT:"+reply.substring(0, Math.min(200, reply.length())));  
					          }
					          else
					          {
					             leaveBreadcrumb("A="+APIquery+"FAILED");	  
					          }                                  
			              
				         }
				      }).start();

				  }
	      });           
	      fullView.addView(sameDeviceAgain);
	      
	      //////////////////
	      TextView deviceid=new TextView(mContext);  
	      
	      deviceid.setTextColor(Color.GREEN);
	      deviceid.setBackgroundColor(Color.BLACK);
	      deviceid.setGravity(Gravity.LEFT);
	      deviceid.setText(getString(R.string.your_deviceid_)+mtc.UDID);
	      
	      fullView.addView(deviceid);
	      /////////////////
	      
	      if (purchaseDataList!=null && purchaseDataList.size()>0)
	      {	  
		      ///////////////////
		      TextView previousPurchases = new TextView(mContext); 
		      // Each purchase is listed as product id, order id and purchaseTime formatted with
		      // sdf in the device's time zone.
		      previousPurchases.setTextColor(Color.WHITE);
		      previousPurchases.setBackgroundColor(Color.BLACK);
		      previousPurchases.setGravity(Gravity.CENTER);
		      previousPurchases.setText(getString(R.string.your_previous_purchases_));
		      fullView.addView(previousPurchases);
		     
		      String jsonPurchaseData;
		      String formattedDate;
		      String productId;
		      String orderId;
		      String purchaseTime;
		      TextView tv;
		      String thisLine;
		      
		      for (String oi:purchaseDataList)
		      {
        	    jsonPurchaseData=oi;
        	    productId="";
        	    orderId="";
        	    purchaseTime="";
		           	        try
		           	        {
		               	       JSONObject jo =new JSONObject(jsonPurchaseData);

		               	       productId=jo.getString("productId");
		               	       
		              	       purchaseTime=jo.getString("purchaseTime");
		              	       orderId=jo.getString("orderId");
		           	        } 
		           	        catch (JSONException e) 
		           	        {
		           	            //do nothing  
		           	        }
		           	        
		           	        Calendar myCalendar = Calendar.getInstance();
		           	        myCalendar.setTimeInMillis(Long.parseLong(purchaseTime));
		           	        formattedDate=sdf.format(myCalendar.getTime());
		           	        //////////////
		           	        tv= new TextView(mContext);
		           	        thisLine=productId+getString(R.string._orderid_)+orderId +getString(R.string._date_)+formattedDate;
		           	        tv.setText(thisLine);
		           	        tv.setTextColor(Color.GREEN);
		           	        tv.setBackgroundColor(Color.BLACK);
		           	        tv.setGravity(Gravity.LEFT);
		           	        fullView.addView(tv);
		           	        //////////////////////
		      }  
		      
	      }	      
	      //////////////////
	      isViewBuilding=false;

	    }
	  });
	    
	}
	///////////////////////
    public void sendemail()
    {
      // Builds an email intent through SendEmail with the device UDID and lets the user pick the
      // mail app from a chooser.
      Intent i = new SendEmail(2, mtc.UDID).getIntent();
      
      startActivity(Intent.createChooser(i, getString(R.string.send_email_)));
    }
	//////////////////
	public String creditInfo()
	{
		// creditInfo_Continue runs before the logged-in check, so it still refreshes the
		// subscription field even when an empty string is returned.
		String creditInfo = ""; 
  	    String bestMatch=creditInfo_Continue();
  	    if (Constants.isUserLoggedIn()) return "";
        return creditInfo+=bestMatch;
    }
    /**
     * Builds the credit line from mtc's flags and the stored expiry stamp. Missing mtc,
     * never-expire and an off credit check each return a fixed message. An unparseable stamp gives
     * the unspecified message. Otherwise the full date is shown, or just the time with
     * today/tomorrow when less than a day remains.
     */
    private String creditInfo_Continue()
    {
		if (mtc==null)
        {
        	return getString(R.string.subscription_information_not_yet_available);
        }
        if (mtc.neverexpire)
		{
	    	return getString(R.string.your_subscription_never_expires);
	    }
	    if (!mtc.creditCheck)
	    {
	    	return getString(R.string.your_subscription_expires_unspecified_);
	    }   
	    String creditInfo="";
	    String credit="";
	    ///////////
	    try 
	    {
	      // Also refreshes the subscription field that updateSub later extends from.
	      subscription = sdfNum.parse(FareEngine.parmsreadcreditExpires);
	      
	      SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy");
		  credit=fmt.format(subscription.getTime());
		} 
	    catch (Exception e) 
	    {
		  return getString(R.string.your_subscription_expires_unspecified_);
		}
	      
		////////
		Date nowNow=new Date();
		////////
	    
	    double days = subscription.getTime() - nowNow.getTime();

	    // The difference is in milliseconds; 86,400,000 is one day. A past expiry also shows the
	    // full date, so only 0 to 1 day ahead takes the time-only branch.
	    if (days > 1*24*3600*1000 || (days<0))
		
	    {
	      creditInfo=getString(R.string.your_subscription_expires_)+credit;
	      
	    } 
	    else 
	    { // less than a day left: show the expiry time with today or tomorrow
	      
	      SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
		  credit=fmt.format(subscription);
		  String whatDay="";
		  String nnow = fmt.format(nowNow);
		  // Zero-padded "HH:mm" strings sort like times. Example: now "22:10" against an expiry of
		  // "09:30" compares greater, so the expiry falls tomorrow; against "23:00" it compares
		  // less, so today.
		  if (nnow.compareTo(credit) < 0)
		  {
			  whatDay=getString(R.string._today);
		  }
		  else
		  {
			  whatDay=getString(R.string._tomorrow);  
		  }	  
	      creditInfo=getString(R.string.your_subscription_expires_)+credit+whatDay;
	                     
	    }
	    return creditInfo;	
    }    
    
	////////////////////////////////////////////////////////////////////////////////////////
	private void buythisone(final String sku2Purch)
	{
       // Asks for confirmation before buying; Cancel does nothing, and OK dismisses the dialog and
       // continues to buythisone_Continue with the same product id.
       final TextView tv=mtc.getTextView(getString(R.string.warning_));
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setCustomTitle(tv);
       builder.setMessage(getString(R.string.inappdeviceonly));
       builder.setCancelable(false);
       builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
       {
        @Override
		public void onClick(DialogInterface dialog, int id) 
        {
       	 
        }
       });
       
       builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
       {
			public void onClick(DialogInterface dialog, int item) 
			{
                dialog.dismiss();
                buythisone_Continue(sku2Purch);
		    }

      });
       
      AlertDialog alert = builder.create();
      
      alert.show();
	}
	////////////////////////////////////////////////////////////////
	public void buythisone_Continue(final String sku2Purch)
	{
	  // Looks for an owned purchase of the same product. If one is found, a background thread
	  // consumes its token before requesting a new buy intent, so the product can be bought again;
	  // otherwise it goes straight to nowbuyit. A failed consume shows a toast and starts no
	  // purchase.
	  String purchProdID;	
      String purchC="";
      boolean alreadyC=false;  
      String jsonPurchaseData;
      if (purchaseDataList!=null)
      { 
        for (final String oi:purchaseDataList)
        {
        	jsonPurchaseData=oi;
  	        try 
  	        {
  	          JSONObject jo =new JSONObject(jsonPurchaseData);
  	          purchProdID=jo.getString("productId");
          
            
  	          // The token is read before the product check, but after the break it always belongs
  	          // to the matching record; it is used only when alreadyC is true.
  	          purchC=jo.getString("purchaseToken");
  	          if (!purchProdID.equals(sku2Purch)) continue;	
  	          alreadyC=true;
  	          break;
            
  	        } 
  	        catch (JSONException e) 
  	        {
  	          //do nothing	
  	        }
        }
      }  
      
      // Final copies let the background thread read the values found on the UI thread.
      final boolean alreadyCF=alreadyC;
      final String purchCF=purchC;
      new Thread(new Runnable() 
  	  	{
  	        public void run() 
  	        {
  	          try
  	          {
      	        if (alreadyCF)
      	        {
      	          mService.consumePurchase(3, getPackageName(), purchCF);
      	          nowbuyit(sku2Purch);
      	        }
      	        else
      	        {  
      	         nowbuyit(sku2Purch);
      	        }
  	          }
  	          catch (RemoteException ex)
  	          {
  	          	runOnUiThread(new Runnable() 
  	            {
  	              public void run() 
  	              {	
  	        	    Toast.makeText(mContext, getString(R.string.purchase_could_not_be_completed_consume_problem_), Toast.LENGTH_LONG).show();
  	              }
  	            });
  	          } 
  	        }
  	  	}).start();  	    
	}
	/**
	 * Runs on a background thread. It asks the service for a buy intent and launches it with
	 * request code 1001, which onActivityResult matches. A null bundle or a missing BUY_INTENT
	 * shows a toast and stops. Remote and send failures also end in a toast.
	 */
	public void nowbuyit(String sku2Purch)
	{
	  try 
	  {
	    String developerPayload="bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
	    Bundle delegatedIntent=mService.getBuyIntent(3, getPackageName(), sku2Purch, "inapp", developerPayload);
		  
	    if (delegatedIntent==null)
	    {
		    //toast problem
		    runOnUiThread(new Runnable() 
			{
			  public void run() 
			  {	
				Toast.makeText(mContext, getString(R.string.connection_to_server_failed), Toast.LENGTH_LONG).show();
			  }	
			});
		   return;
		}
	    
		PendingIntent pendingIntent=delegatedIntent.getParcelable("BUY_INTENT");
		if (pendingIntent==null)
		{
		  //toast problem
		  runOnUiThread(new Runnable() 
		  {
			 public void run() 
			 {	
			   Toast.makeText(mContext, getString(R.string.cannot_handle_this_purchase_product_was_probably_already_purchased_before_), Toast.LENGTH_LONG).show();
			 }	
		  });
		  return;
		}
		
		// The blank fill-in intent and zero flags launch the billing screen unchanged; the result
		// comes back in onActivityResult.
		this.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,     
		  new Intent(), Integer.valueOf(0), Integer.valueOf(0),
		  Integer.valueOf(0));
	  }
	  catch (RemoteException ex)
	  {
		//toast
		runOnUiThread(new Runnable() 
		{
		   public void run() 
		   {	
		     Toast.makeText(mContext, getString(R.string.remote_exception_when_trying_to_make_purchase), Toast.LENGTH_LONG).show();
		   }	
		});
	  }
	  catch (IntentSender.SendIntentException ex)
	  {
		//toast
		  runOnUiThread(new Runnable() 
		  {
		   public void run() 
		   {	
			 Toast.makeText(mContext, getString(R.string.sendintent_exception_when_trying_to_make_purchase), Toast.LENGTH_LONG).show();
		   }	
		  });
	    
	  }
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
      // Handles the purchase flow's result: only code 1001 with non-null data is handled. On
      // RESULT_OK the returned purchase JSON is applied through updateSub; in every handled case
      // the purchase list is reloaded so later consumes see the newest tokens.
      String jsonPurchaseData;
      JSONObject jo=null;
      String productId;
      String orderId;
		
      if (requestCode == 1001 && data!=null)
      {
    	jsonPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    	if (resultCode == RESULT_OK)
    	{
            try 
    	    {
    	       jo =new JSONObject(jsonPurchaseData);
    	       productId=jo.getString("productId");
    	       orderId=jo.getString("orderId");
    	       /////////////
    	       updateSub(productId, orderId);
    	    } 
    	    catch (JSONException e) 
    	    {
    	       ////////////////
    	    }
    		  
    	}
    	showPurchasesThread(); 
      }  
      
      
	}  
	////////////////////////////////////////////////////////////////////////////////////////
	private void updateSub(String productId, String orderId)
	{
      // Works out the new expiry and stores it. It starts from now, or from the current expiry if
      // that is still in the future, and adds the product's term. Example: an expiry two months
      // ahead plus "s1year" becomes fourteen months ahead; a past expiry plus "local1month"
      // becomes one month from now. An unknown product id adds nothing, so the base date itself is
      // stored.
      Calendar myCalendar = Calendar.getInstance();
      
      // extend from the current expiry if it is still in the future
      if (subscription!=null && subscription.after(new Date()))
      {
        
        myCalendar.setTime(subscription);
      }
      /////////
      if (productId.equals("s1year")) myCalendar.add(Calendar.YEAR, 1);
      
      if (productId.equals("local1yr")) myCalendar.add(Calendar.YEAR, 1);
      
      if (productId.equals("local1month")) myCalendar.add(Calendar.MONTH, 1);
      
      if (productId.equals("s3year")) myCalendar.add(Calendar.YEAR, 3);
      ////////
      if (productId.equals("s99y"))
      {	
		 // 1200 months is 100 years; setting neverexpire also makes later rebuilds show only the
		 // never-expire notice.
		 myCalendar.add(Calendar.MONTH, 1200);
		 mtc.neverexpire=true;
      }
      
      ////////////////
      long millis = myCalendar.getTimeInMillis();
      // Same 14-digit layout as sdfNum, so showtouser and creditInfo_Continue can parse the stamp
      // back.
      String ll = new SimpleDateFormat("yyyyMMddHHmmss").format(millis);
			
	  // Reports the new expiry stamp, product and order id through Constants.feedback.
	  Constants.feedback("&cred="+ll+"&co="+productId+"&orderid="+orderId, "subscrip");
 	  ////////////////
	  ////////////////
      FareEngine.parmsreadcreditExpires=ll;
	  // The stamp is stored in FareEngine before mtc.setCredit is called and before the rebuild
	  // reads it.
	  mtc.setCredit();
      //////////////////
	  runOnUiThread(new Runnable() 
      {
        public void run() 
        {	
          // updateSub runs both from the purchase-list thread and from onActivityResult, so the
          // rebuild and thank-you toast are posted to the UI thread either way.
          lock.lock();	
		  showtouser("");
		  lock.unlock();	
		  doToast(getString(R.string.thank_you_for_your_purchase_));  
        } 
      });	
      ///////////////
		
	}  
	//////////
	public void doToast(final String vl)
	{
	  // Shows a long toast centered on screen; it can be called from any thread because the work
	  // is posted to the UI thread.
	  runOnUiThread(new Runnable() 
	  {
	    public void run() 
	    {
		  Toast toast =(Toast.makeText(mContext,vl, Toast.LENGTH_LONG));   	        
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();  
	    }        
	  });
	}    
	///////////////////////////
	@Override
	public void onPause() 
	{
		super.onPause();
		// Leaves a breadcrumb each time the screen goes to the background.
		leaveBreadcrumb("I=backgroundinApp");

	}
	///////////////////////////////////
    public void onDestroy() 
    {
      super.onDestroy();

      // Unbinds only while a service interface is held; mService is never set for a logged-in
      // user.
      if (mService != null) 
      {
        unbindService(mServiceConn);
      }
    }
    /**
     * Makes sure a Breadcrumb instance has been constructed once for this activity before the
     * static leaveBreadcrumb call.
     */
    private void leaveBreadcrumb(String pointIn)
    {
    	if (breadcrumb==null)
    	{
    	  breadcrumb = new Breadcrumb(null, null);  
    	}
		Breadcrumb.leaveBreadcrumb(pointIn);
    	
    }
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) 
	{
		// handled by mServiceConn set up in onCreate
	}
	@Override
	public void onServiceDisconnected(ComponentName arg0) 
	{
		//do nothing
	} 
    ///////////////////////////////
}
