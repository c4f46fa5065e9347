/*
 * Runs the driver login screen: it collects user name, password, database number, chassis number
 * and vehicle, sends them to the login service as URL parameters and turns the reply into stored
 * session state. Replies are strings of segments separated by "<", each starting with a
 * two-character code; registerWithDb, logout_continue and requestpwdchange parse them, an "MM"
 * segment with value "MTC" marks a reply as valid, and "00" stops the parsing. Login state lives
 * in the "LOGINDETAILS" preferences through the one shared editor, read by getLoginDetails and
 * written by setLoginDetails, while Constants.session0 holds the current shift, to which pauses,
 * odometer corrections and logout totals are added. Network calls run on background threads and
 * return their results through runOnUiThread. A logout goes through the shift-close question, the
 * optional odometer dialog, loginButtonContinue and unregisterWithDb, then logout_continue and
 * logout_continue_2.
 */
package com.altavo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pires.obd.commands.PersistentCommand;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velneria.timapi.Receipt;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ManageVehicleListAdapter.OnItemClickList {

	/**
	 * Request code passed with the phone-state permission request; onRequestPermissionsResult
	 * matches on it to pick its branch, and the ask-again button reuses it.
	 */
	static final int REQUEST_READ_PHONE_STATE = 100;

	/**
	 * Odometer dialog built by ask4Odometer, kept in a field so the click listener on its message
	 * view can still reach it after show().
	 */
	AlertDialog alertOdometer = null;
	/**
	 * Line with the expected odometer value built by ask4Odometer; reset to empty each time the
	 * dialog opens and set as the dialog message when its message view is tapped.
	 */
	String msg2showwheremoved = "";
	Snackbar snackbar = null;
	Activity thisActivity = null;
	/**
	 * Shared formatters created in onCreate with FareEngine.locale; sdf gives readable times for
	 * history entries and reports, sdfNum the compact 14-digit form sent as the time parameter and
	 * used to parse the code 25 time of the login reply.
	 */
	static SimpleDateFormat sdf = null;
	static SimpleDateFormat sdfNum = null;
	private static boolean local; //session is local
	/**
	 * Raised by logout_continue while it waits for the open idle trip to close and lowered just
	 * before logout_continue_2 runs; static, so it can be read without a Login instance.
	 */
	static boolean isClosing4SendPosition = false;
	/**
	 * Time value handed in through the LASTIDLETRIPDISTANCETIME extra; when it parses as a long,
	 * pauseConfirmed records it instead of the current time. Null when the extra is missing.
	 */
	static String lastidletripdistancetime;

	/**
	 * Last login URL that was sent; loginauthdelta appends the confirmed odometer delta and
	 * resends it, and registerWithDb looks for "delta=" in it to add the stored delta to the
	 * server odometer.
	 */
	String webphpLogin = "";
	Breadcrumb breadcrumb = null;
	Context co = null;
	/**
	 * Credentials as entered or as restored by getLoginDetails; loginpassword holds the value
	 * returned by Constants.md5passpword, which offline login compares with a fresh value from the
	 * typed text, while loginpasswordreadable keeps the text as typed.
	 */
	String loginusername = "", loginpassword = "", loginpasswordreadable = "", logindatabase = "", logindatabaseareas = "";
	String loginexpiry = "";
	/**
	 * True while the driver is in a pause; flipped by pauseConfirmed, persisted under logininPause
	 * and read by setloginButtonColor for the pause button text and colour.
	 */
	boolean logininPause = false;

	String loginId = "", logindriverName = "", logindriverEmail = "", loginCarnumber = "", logindriverLicence = "";
	String loginPosition = "", loginusernamePHP = "", loginPVIN = "",
			logintelephone = "", logincompany = "", logintacho = "";
	String loginCredentials1 = "", loginCredentials2 = "";

	/**
	 * logindone tells whether the screen is in logout mode; loginlocal marks a login that
	 * loginnotpossible accepted offline instead of the server.
	 */
	boolean logindone = false, loginlocal = false;
	/**
	 * Login and logout moments in seconds since the epoch; logintime stays 0 until the first
	 * server login, and offline login is refused while it is 0.
	 */
	long logintime = 0, logouttime = 0;
	ProgressDialog pd = null;
	/**
	 * Login moment in seconds taken when the request is built and copied to logintime only when
	 * the server accepts the login.
	 */
	long savelogintime = 0;
	/**
	 * Database number and user name of the last vehicle-list fetch; showhidecarplate skips a new
	 * fetch while both still match, and -1 forces the next call to fetch again.
	 */
	int dbaseold = -1;
	String usernameold = "";
    /**
     * Vehicles offered for the entered user and database, filled by showhidecarplate from the
     * cars4login reply; positions in it match the rows of the picker built by showavailablecars.
     */
    JSONArray cars4login = new JSONArray();
	/**
	 * iDriverVehicleId of the chosen vehicle, empty when none is chosen; with v3c set,
	 * loginButtonContinue refuses to log in while it is empty.
	 */
	String selectedcar4login = "";
	String selectedcarisvirtual = "N";
	/**
	 * Taken from the action flag of the cars4login reply; when true a vehicle must be chosen and
	 * no extra entry for an unlisted vehicle is added to the list.
	 */
	boolean v3c = false;

	boolean wehavePhone = false;

	/**
	 * Value of the close parameter of the logout request, "Y" or "N", set by the shift-close
	 * question in loginbutton_Continue.
	 */
	String closeThisShift = "N";
	/**
	 * True when the activity was started through the OTHERACTIVITY extra only to switch the pause;
	 * onResume then hides the form and opens the pause dialog, and each pause choice finishes the
	 * activity.
	 */
	boolean cominginFromPauseRequest= false;

	/**
	 * Session number from reply code 23 or, after an offline login, the number built by
	 * loginnotpossible; static and persisted as LOGINSESSIONNUMBER.
	 */
	static String loginSessionNumber = "";

	/**
	 * Shift number from reply code 26, stored as LASTVALIDSHIFTNNUMBER and copied into reserve05
	 * of a new session.
	 */
	static String loginShiftNumber = "";

	InternetConnection intCheck = null;

	/**
	 * Odometer from reply code 30; "0" means the server sent none, which skips the odometer
	 * comparison. Copied into reserve10 of the new session.
	 */
	String tachofromserverF1 = "0";
	/**
	 * Value of reply code 31, reset before each reply is parsed and copied into reserve14 of the
	 * new session.
	 */
	String part31 = "";
	String part32 = "";
	/**
	 * Receipt view rendered as a bitmap by sixtagesabschluss; null until rendering ends, and the
	 * print button prints only once it is set.
	 */
	Bitmap tmpbitmap = null;

	ImageView backImgView;
	EditText chassisInputText, loginCarplate;
	TextInputLayout loginCarplateText;
	SharedPreferences.Editor editor;

	/**
	 * Main activity taken from Constants.contextMTC; onCreate ends the process when it is null, so
	 * every later use can rely on it being set.
	 */
	AltaVoActivity mtc;

	TextInputLayout loginpasswordEye = null;
	SharedPreferences loginDetails;
	/**
	 * Builds the form and wires its listeners. Order matters: the date formats exist before
	 * anything formats a time, loginDetails and editor are opened before getLoginDetails fills the
	 * fields, and the stored user and database are written into their inputs only after the text
	 * watchers are attached, so restoring them starts the delayed vehicle lookup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// FareEngine.locale is set here when still null, because both formatters below and the
		// formats built in other methods use it.
		if (FareEngine.locale == null) FareEngine.locale = Constants.setLocale();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", FareEngine.locale);
		sdfNum = new SimpleDateFormat("yyyyMMddHHmmss", FareEngine.locale);
		loginpasswordEye = findViewById(R.id.loginpassword);

		// Clears the OBD data of any earlier obdCheckreturned call so a vehicle record from before
		// is not reused.
		Constants.storedata("OBDData", "");

		backImgView = (ImageView) findViewById(R.id.backImgView);
		backImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		MTextView titleTxt = findViewById(R.id.titleTxt);
		titleTxt.setText(getString(R.string.loginmenu));

		co = this;

		thisActivity = this;

		intCheck = new InternetConnection(this);

		mtc = Constants.contextMTC;
		// Ends the process when no main activity is registered; the code below calls into mtc
		// throughout.
		if (mtc == null) System.exit(0);

		// Rotation stays locked unless Constants.allowRotation(); even then the sensor decides
		// only while FareEngine.stopped is true.
		if (!Constants.allowRotation())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		else {
			if (mtc != null) {
				if (FareEngine.stopped) {
					if (mtc != null) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
		}

		leaveBreadcrumb("A=LoginONC");

		// Mode 0 is MODE_PRIVATE. The single editor opened here serves all writes of this class,
		// so puts made in one method can be committed by a commit in another.
		loginDetails = getSharedPreferences("LOGINDETAILS", 0);
		editor = loginDetails.edit();

		// Gives the offline V3 address and service a default on first use; logout_continue later
		// overwrites them with the values of the last login.
		String v3url = Constants.retrieveValue("V3URLOFFLINE");
		if (v3url.isEmpty()) {
			Constants.storedata("V3URLOFFLINE", Constants.dispatchURL());
			Constants.storedata("V3URLSERVICEOFFLINE", "webservice_tgps.php");
		}
		// Both extras are optional: a missing bundle or value throws, which is caught, leaving
		// cominginFromPauseRequest false and lastidletripdistancetime null.
		Bundle parameters = this.getIntent().getExtras();
		try {
			cominginFromPauseRequest = (Boolean) parameters.getSerializable("OTHERACTIVITY");
		} catch (Exception e1) {
		}
		try {
			lastidletripdistancetime = (String) parameters.getSerializable("LASTIDLETRIPDISTANCETIME");
		} catch (Exception e1) {
			lastidletripdistancetime = null;
		}
		TextView tv = findViewById(R.id.loginheader);
		tv.setTextColor(Color.BLACK);
		tv.setText(mtc.getLoginheaderText());
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ImageView popopLoginBtn = findViewById(R.id.rightImgView);
		popopLoginBtn.setImageResource(R.drawable.ic_menu_login);
		popopLoginBtn.setOnClickListener(new setOnClickListLogin());
		popopLoginBtn.setVisibility(View.VISIBLE);

		loginCarplateText = findViewById(R.id.loginCarplateText);
		loginCarplate = findViewById(R.id.loginCarplate);
		// While logged in the field shows the label saved by savelogincarplate when the vehicle
		// was chosen.
		if (Constants.isUserLoggedIn())
			loginCarplate.setText(getlogincarplate());
		else
			loginCarplate.setText("");
		loginCarplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The vehicle cannot be changed while logged in. Otherwise the picker opens only
				// when the form allows a lookup and the chassis is not already fixed by a running
				// OBD link with a valid VIN, since showhidecarplate then picks the vehicle by that
				// VIN.
				if (Constants.isUserLoggedIn()) return;
				if (showhidecarplate(true)) {
					if  (Constants.isOBDupAndRunning() && Constants.isOBDFormatOk(Constants.getObdVinPref()))
						return;
					showavailablecars();
				} else
					showSnackbar(findViewById(R.id.loginlogo), getString(R.string.carplatecannotbeshown), "...", true);
			}
		});

		getLoginDetails();

		TextView tvloginbutton = findViewById(R.id.loginbutton);
		tvloginbutton.setOnLongClickListener(new View.OnLongClickListener() {
			/**
			 * Called when a view has been clicked and held.
			 *
			 * @param view The view that was clicked and held.
			 * @return true if the callback consumed the long click, false otherwise.
			 */
			@Override
			public boolean onLongClick(View view) {
				// The long press repeats the logout with itislongclick set, which makes
				// ask4Odometer use a tolerance of 0 so the plausibility check cannot reject the
				// entry. It needs a logged-in user, an earlier normal press of the button and
				// Constants.canOverridePercentage().
				if (!Constants.isUserLoggedIn()) return true;
				if (!normalloginbuttonwasasked) return true;
				if (!Constants.canOverridePercentage()) return true;

				itislongclick = true;
				loginbutton_Continue(view);
				return true;
			}
		});
		ImageView iv = findViewById(R.id.loginlogo);
		iv.setVisibility(View.GONE);
		String logofilename = mtc.getLogo4login();
		// The logo name from mtc is looked up as a drawable of this package; an unknown name gives
		// id 0 and the view stays visible without an image.
		if (logofilename != null) {
			iv.setVisibility(View.VISIBLE);
			Resources resources = getResources();
			final int resourceId = resources.getIdentifier(logofilename, "drawable", getPackageName());
			if (resourceId != 0) {
				iv.setImageDrawable(ResourcesCompat.getDrawable(resources, resourceId, null));
			}
		}

		iv = findViewById(R.id.loginbuttonlogo);
		iv.setVisibility(View.GONE);
		String s = Constants.getLogo4logintext();
		// Shown when Constants.getLogo4logintext() is set; a long press while logged out stops the
		// services, closes the task and ends the process, all on a separate thread.
		if (s != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setOnLongClickListener(new View.OnLongClickListener() {
				/**
				 * Called when a view has been clicked and held.
				 *
				 * @param v The view that was clicked and held.
				 * @return true if the callback consumed the long click, false otherwise.
				 */
				@Override
				public boolean onLongClick(View v) {
					if (Constants.isUserLoggedIn()) return true;

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							mtc.finishServices();
							finishAffinity();
							System.exit(0);
						}
					});
					t.start();

					return true;
				}
			});
		}

		TextView tv2 = findViewById(R.id.loginexplain);
		// The explanation text depends on whether login is mandatory; LinkMovementMethod keeps the
		// links in its HTML clickable.
		if (!logindone) {
			if (Constants.loginRequired()) {
				String s1 = getString(mtc.loginmandatoryText());
				tv2.setText(Html.fromHtml(s1, Html.FROM_HTML_MODE_LEGACY));
				tv2.setMovementMethod(LinkMovementMethod.getInstance());
				setShiftView();
			} else {
				String s1 = getString(R.string.loginexplain);
				tv2.setText(Html.fromHtml(s1, Html.FROM_HTML_MODE_LEGACY));
				tv2.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else
			tv2.setText(getString(R.string.loginok1));

		setloginButtonColor();

		TextInputLayout ttv = findViewById(R.id.loginusernametext);
		// The hints from the layout are passed to mtc, which returns the text to show instead.
		s = ttv.getEditText().getHint().toString();
		ttv.getEditText().setHint(mtc.loginusernameText(s));

		String h = (String) loginpasswordEye.getHint();
		h = mtc.loginpasswordHint(h);
		loginpasswordEye.setHint(h);

		// The database field and its label are visible only when mtc.logindatabasereferenceshow()
		// is true; INVISIBLE keeps their space in the layout.
		int vis = View.INVISIBLE;
		if (mtc.logindatabasereferenceshow()) vis = View.VISIBLE;

		EditText et = findViewById(R.id.logindatabase);
		// For Constants.isWashington() the database field accepts plain text instead of the
		// layout's input type.
		if (Constants.isWashington()) et.setInputType(InputType.TYPE_CLASS_TEXT);
		et.setVisibility(vis);

		ttv = findViewById(R.id.logindatabasetext);
		ttv.setVisibility(vis);
		String s2 = ttv.getHint().toString();
		ttv.setHint(mtc.logindatabaseText(s2));

		vis = View.GONE;
		SharedPreferences mypref = PreferenceManager.getDefaultSharedPreferences(mtc);
		// The chassis field shows when Constants.loginpvinshow() is true or the OBD setting in the
		// default preferences is on.
		if (Constants.loginpvinshow() || mypref.getBoolean("OBD", false))
			vis = View.VISIBLE;

		EditText pvin = findViewById(R.id.loginPVIN);
		pvin.setInputType(InputType.TYPE_CLASS_TEXT);
		pvin.setVisibility(vis);
		chassisInputText = pvin;
		pvin.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Every edit of the chassis field is saved at once through Constants.setObdVinPref, so
			// the vehicle lookup compares cars against what was typed.
			public void afterTextChanged(Editable s) {
				Constants.setObdVinPref(s.toString());
			}
		});
		ttv = findViewById(R.id.loginPVINtext);
		ttv.setVisibility(vis);
		h = ttv.getHint().toString();
		ttv.setHint(Constants.loginPVINText(h));

		et = findViewById(R.id.loginusername);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Each edit starts the delayed lookup of showhidecarplate(), which fetches vehicles
			// only after user name and database stay unchanged for 3 seconds.
			public void afterTextChanged(Editable s) {
				showhidecarplate();
			}
		});
		if (!loginusername.equals("")) et.setText(loginusername);
		h = (String) et.getHint();
		h = mtc.loginusernameHint(h);
		et.setHint(h);

		// When OBD is mandatory or running, the VIN is read again on entry while logged out, and
		// tapping the chassis field retries the read.
		if (Constants.isOBDMandatory() || Constants.isOBDupAndRunning()) {
			if (!Constants.isUserLoggedIn())
				getOBDVinagain(chassisInputText);

			pvin = findViewById(R.id.loginPVIN);
			pvin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (Constants.isUserLoggedIn()) {
						doToast(getString(R.string.chassisdontretrieve));
						return;
					}
					doToast(getString(R.string.chassisretrieveagain));
					getOBDVinagain(chassisInputText);
				}
			});
		}

		et = findViewById(R.id.logindatabase);
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showhidecarplate();
			}
		});
		// An empty stored database falls back to the default supplied by mtc.
		if (!logindatabase.equals("")) et.setText(logindatabase);
		else et.setText(mtc.logindatabaseDefaultValue());

		pvin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (!loginPVIN.equals("")) pvin.setText(loginPVIN);
	}

	/**
	 * Puts Constants.getChassis() into the chassis field and persists it with
	 * setLoginDetails(true); s only forms the second line of the hint, for example a plate, an
	 * error text or a waiting text. The label blinks with a half-second fade, repeated without
	 * end, while OBD is mandatory and the chassis is still "?", and stops blinking otherwise.
	 */
	private void setChassisInputField(EditText pvin, String s, boolean showanimation) {
		loginPVIN = Constants.getChassis();
		setLoginDetails(true);
		pvin.setText(loginPVIN);
		pvin.invalidate();
		TextInputLayout ttv = findViewById(R.id.loginPVINtext);
		String h = Constants.loginPVINText("");
		ttv.setHint(h + "\n(" + s + ")");
		ttv.invalidate();

		if (Constants.isOBDMandatory() && Constants.getChassis().equals("?")) {
			Animation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(500); // You can manage the time of the blink with this parameter
			a.setStartOffset(20);
			a.setRepeatMode(Animation.REVERSE);
			a.setRepeatCount(Animation.INFINITE);
			ttv.startAnimation(a);
		} else
			ttv.clearAnimation();
	}

	/**
	 * Refreshes the vehicle field and links Constants.session0 to entry 0 of the sessions list
	 * when it is not set yet; breadcrumb exists here because leaveBreadcrumb creates it on first
	 * use. When started for a pause request, the form is hidden and the pause dialog opens at
	 * once.
	 */
	public void onResume() {
		super.onResume();

		leaveBreadcrumb("I=Login OnResume");

		showhidecarplate(false);

		if (Constants.session0 == null)
			Constants.session0 = breadcrumb.getSession(0);

		// The day-closing button for the payment terminal appears only while Constants.terminalSIX
		// is set.
		if (Constants.terminalSIX != null) {
			View v = findViewById(R.id.sixtagesabschluss);
			if (v != null) v.setVisibility(View.VISIBLE);
		}

		if (cominginFromPauseRequest) {
			LinearLayout ll = findViewById(R.id.loginall);
			ll.setVisibility(View.INVISIBLE);

			pausebutton (null);
		}
	}

	/**
	 * Applies login and pause state to the buttons and fields; it posts to the UI thread, so
	 * background threads may call it. In logout mode password, user and database are disabled, and
	 * the pause button is hidden altogether when Constants.isSuisse().
	 */
	public void setloginButtonColor() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView v = findViewById(R.id.pausebutton);

				// During a pause the button shows the name and colour of the stored
				// CURRENTPAUSETYPE.
				if (logininPause) {
					String idletype= loginDetails.getString("CURRENTPAUSETYPE", "");
					String idletext = Constants.getPauseByType(idletype);
					int myColor= Constants.getPauseColor(idletype);
					v.setTextColor(myColor);
					v.setText(idletext);
				} else {
					v.setTextColor(Color.GREEN);
					if (Constants.isSuisse())
						v.setText(getString(R.string.notinpuase_ch));
					else
						v.setText(getString(R.string.notinpuase));
				}

				v = findViewById(R.id.loginbutton);
				LinearLayout ll = findViewById(R.id.loginlinear);
				EditText un = findViewById(R.id.loginusername);
				EditText db = findViewById(R.id.logindatabase);
				EditText ch = findViewById(R.id.loginPVIN);
				if (logindone) {
					TextView tv = findViewById(R.id.pausebutton);
					tv.setVisibility(View.VISIBLE);
					tv.setAlpha(1.0f);
					v.setTextColor(Color.GREEN);
					v.setText(getString(R.string.logout));
					loginpasswordEye.setEnabled(false);
					un.setEnabled(false);
					db.setEnabled(false);
				} else {
					TextView tv = findViewById(R.id.pausebutton);
					tv.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.LTGRAY);
					tv.setAlpha(0.4f);
					tv.setText("(" + getString(R.string.pauseinbrackets) + ")");
					v.setTextColor(Color.LTGRAY);
					v.setText(getString(R.string.login));
					loginpasswordEye.setEnabled(true);
					un.setEnabled(true);
					db.setEnabled(true);
				}
				if (Constants.isSuisse()) {
					TextView tv = findViewById(R.id.pausebutton);
					tv.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 *
	 * @param v	the view on which we clicked
	 * Show all the login details
	 */
	public void loginlogoutdetails(View v) {
		// logintime and logouttime are stored in seconds, hence the factor 1000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", FareEngine.locale);
		String lastlogin = "---";
		String lastlogout = "---";
		if (logintime != 0) {
			lastlogin = sdf.format(new Timestamp(logintime * 1000));
		}
		if (logouttime != 0) {
			lastlogout = sdf.format(new Timestamp(logouttime * 1000));
		}

		// LOGINSHIFTLAST and LOGOUTSHIFTLAST come from reply codes 27 and 28 in the 14-digit form;
		// a missing or malformed value fails to parse and shows as "---".
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss", FareEngine.locale);
		long lastloginshift = 0;
		try {
			Date d = sdf2.parse(String.valueOf(loginDetails.getString("LOGINSHIFTLAST", "")));
			lastloginshift = d.getTime();
		} catch (ParseException e) {
		}
		long lastlogoutshift = 0;
		try {
			Date d = sdf2.parse(String.valueOf(loginDetails.getString("LOGOUTSHIFTLAST", "")));
			lastlogoutshift = d.getTime();
		} catch (ParseException e) {
		}
		String lastlogin2 = "---";
		String lastlogout2 = "---";
		if (lastloginshift != 0) {
			lastlogin2 = sdf.format(new Timestamp(lastloginshift));
		}
		if (lastlogoutshift != 0) {
			lastlogout2 = sdf.format(new Timestamp(lastlogoutshift));
		}

		String msg = lastlogin2 + " " + getString(R.string.lastloginShift) + "\n\n" + lastlogout2 + " " + getString(R.string.lastlogoutShift)+ "\n\n\n" +
				lastlogin + " " + getString(R.string.lastlogin) + "\n\n" + lastlogout + " " + getString(R.string.lastlogout);

		// The leading "0" is the code message66 needs to show the text in a dialog.
		message66 ("0" + msg);
	}

	/**
	 *
	 * @param v
	 *            the view on which we clicked; its tag holds the odometer delta,
	 *            which is appended to the login request before it is sent again
	 */
	public void loginauthdelta(View v) {
		// ITAXFREMDNUTZUNG keeps the delta, so the next reply check adds it to the server odometer
		// and addSession2File stores it in reserve07 of the new session.
		webphpLogin +=  "&delta=" +v.getTag();

		editor.putString("ITAXFREMDNUTZUNG", ""+v.getTag());
		editor.commit();

		// Clears the message area before the spinner shows; the dialog object is reused across
		// requests and dismissed by finishPd or showtouser.
		showtouser("");
		try {
			if (pd == null)
				pd = new ProgressDialog(Login.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.pleasewait));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();
		} catch (Exception e) {
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				registerWithDb(webphpLogin);
			}
		});
		t.start();
	}

	/**
	 * normalloginbuttonwasasked records that the button was pressed normally at least once, which
	 * the long press requires; itislongclick tells ask4Odometer whether the current press came
	 * from the long press.
	 */
	boolean normalloginbuttonwasasked = false;
	boolean itislongclick = false;
	/**
	 * Normal press: the long-press flag is cleared first, so the zero tolerance applies only to a
	 * long press.
	 */
	public void loginbutton(View v) {
		normalloginbuttonwasasked = true;
		itislongclick = false;
		loginbutton_Continue(v);
	}
	/**
	 * Hides the keyboard, ignoring failures such as no focused view, then in logout mode asks
	 * whether to close the shift: Yes or No sets closeThisShift and goes on, Cancel stops. The
	 * odometer dialog comes first when Constants.shouldAsk4Odometer(), and it calls
	 * loginButtonContinue itself once accepted.
	 */
	public void loginbutton_Continue(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}

		if (logindone) { // means we are in logout mode
			TextView tv = Constants.getTextView(getString(R.string.logout));
			AlertDialog.Builder alert = new AlertDialog.Builder(co).setCustomTitle(tv).setMessage(getString(R.string.closeshift));
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					closeThisShift = "N";
					if (Constants.shouldAsk4Odometer())
						ask4Odometer();
					else
						loginButtonContinue();
				}
			});
			alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					closeThisShift = "Y";
					if (Constants.shouldAsk4Odometer())
						ask4Odometer();
					else
						loginButtonContinue();
				}
			});

			AlertDialog alertDialog = alert.create();
			alertDialog.show();
			Constants.setAlertButtonColors(alertDialog);
		} else {
			if (Constants.shouldAsk4Odometer())
				ask4Odometer();
			else
				loginButtonContinue();
		}
	}

	/**
	 * Toggles the pause and records it in the current session. Each call appends one time to
	 * session0.pauses, so starts and ends alternate: a start at t1 and an end at t2 give "t1;t2;".
	 * The time is now, or lastidletripdistancetime when that is a number. Ending a pause lets
	 * breadcrumb drop it when too short, and the calendar entry is then deleted or closed to
	 * match.
	 */
	public void pauseConfirmed(View v, String contoken) {
		logininPause = !logininPause; //reverse value
		leaveBreadcrumb("U=Pausestatusisnow->" + logininPause+" "+loginDetails.getString("CURRENTPAUSETYPE",  "?"));
		// Only the state fields are written (local true), so the toggle survives a restart without
		// touching the profile.
		setLoginDetails(true);
		setloginButtonColor();

		if (Constants.session0 != null) {
			String s = Constants.session0.pauses;
			Date d = new Date();
			long pausetime=d.getTime();
			if (lastidletripdistancetime!= null && !lastidletripdistancetime.equals(""))
				try {
					pausetime = Long.parseLong(lastidletripdistancetime);
				} catch (Exception ee) {}

			s += pausetime + ";";
			Constants.session0.pauses = s;
			if (logininPause == true) {
				editor.putLong("startedPauseTime", pausetime);
				editor.commit();
			} else {
				boolean toshort = breadcrumb.removeTooShortPauses(Constants.session0);
				GoogleCalendar myGoogleCalendar = new GoogleCalendar();
				if (toshort)
					myGoogleCalendar.deleteLastPause();
				else
					myGoogleCalendar.closeLastPause();
			}
			breadcrumb.updateSessionsFile(Constants.session0);
		}
	}

	/**
	 * Asks the terminal for its balance and shows the first receipt in a monospace view; an empty
	 * receipt list shows "?" and an error shows its message. After success a thread waits at most
	 * 15 seconds for the view to be drawn, renders it on white into tmpbitmap and writes it as a
	 * PNG into a SIX_ folder for the year under the history directory, named with the header date.
	 */
	public void sixtagesabschluss (View v) {
		boolean hasfinished = false;
		final TextView thisstuff ;
		String result = "";

		tmpbitmap = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder .setCancelable(true)
				.setNeutralButton(getString(R.string.printit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (tmpbitmap != null)
							breadcrumb.printNaepflinContinue(tmpbitmap);
					}
				}).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		thisstuff = new TextView(this);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/courier-boldregular.ttf");
		thisstuff.setTypeface(typeface);

		try {
			List<Receipt> receipts = Constants.terminalSIX.balance().getPrintData().getReceipts();
			if (receipts == null || receipts.size() == 0)
				thisstuff.setText("?");
			else
				thisstuff.setText(receipts.get(0).getValue());

			hasfinished = true;
		} catch (Exception e) {
			hasfinished = false;
			result = "FEHLER: "+((e.getMessage()!=null) ? e.getMessage().toString() : "");
			thisstuff.setText(result);
		}
		builder.setView(thisstuff);

		AlertDialog dialog = builder.create();
		dialog.show();
		if (hasfinished) {
			Thread backgroundThread = new Thread(new Runnable() {
				@Override
				public void run() {
					long stoptime = new Date().getTime()+15*1000;		//15 seconds max.
					// isDirty stays true until the view has been drawn, so width and height are
					// usable once the loop ends.
					while (thisstuff.isDirty() && new Date().getTime() < stoptime) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							int iHeight = thisstuff.getHeight();
							int iWidth = thisstuff.getWidth();

							tmpbitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas(tmpbitmap);
							c.drawColor(Color.WHITE);
							thisstuff.draw(c);

							Date d = new Date();
							File path = Constants.pathSetup();
							String thedate = Constants.displayDateInHeaderPDF(d);
							int li_EXCEL_Year = Calendar.getInstance().get(Calendar.YEAR);
							File dirname = new File(path + "/" + Constants.mtchistory() + "/" + "SIX_" + li_EXCEL_Year);
							dirname.mkdirs();

							File filename = new File(dirname + "/" + "SIX_Tagesabschluss_" + thedate + ".png");
							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(filename);
								tmpbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							} catch (FileNotFoundException e) {
							}
						}
					});
				}
			});
			backgroundThread.start();
		}

	}

	/**
	 * Outside a pause, offers the pause types with OTH marked. During a pause the dialog ends it
	 * with Yes, changes the type without ending it, or cancels; for a pause request each choice
	 * finishes the activity.
	 */
	public void pausebutton(View v) {
		if (!Constants.isUserLoggedIn()) {
			doToast(getString(R.string.notloggedin));
			return;
		}
	    if (logininPause == false) {
			askUserAboutPauseType("OTH");
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(co);
			builder.setMessage(getString(R.string.inpause));
			TextView tv = Constants.getTextView(getString(R.string.pauseinbrackets));
			builder.setCustomTitle(tv);
			builder .setCancelable(false)
					.setNeutralButton(getString(R.string.changeidletype), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							askUserAboutPauseType(loginDetails.getString("CURRENTPAUSETYPE",  "OTH"), true);
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (cominginFromPauseRequest) finish();
						}
					})						.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							pauseConfirmed(null, null);
							if (cominginFromPauseRequest) finish();
					}
					});
			AlertDialog alert = builder.create();
				alert.show();
		}
	}
	private void askUserAboutPauseType(String thisone) {
		askUserAboutPauseType(thisone, false);
	}
	/**
	 * Lists each entry of Constants.getPauseTypes() as a "key: name" button, green for thisone.
	 * With itisanupdate only the type of the running pause changes; otherwise the type is saved
	 * first and pauseConfirmed then starts the pause, so the type list and the time list of the
	 * session grow together, and the calendar receives the new pause.
	 */
	private void askUserAboutPauseType(String thisone, boolean itisanupdate) {
		Map<String, String> pauseTypes = Constants.getPauseTypes();
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		TextView tv = Constants.getTextView(getString(R.string.pausetype));
		builder.setCustomTitle(tv);
		builder.setCancelable(true);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (cominginFromPauseRequest) finish();
			}
		});

		LinearLayout myBtnLayout = new LinearLayout(this);
		myBtnLayout.setOrientation(LinearLayout.VERTICAL);
		myBtnLayout.setBackgroundColor(Color.WHITE);

		Iterator<Map.Entry<String, String>> itr = pauseTypes.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, String> idlet = itr.next();

			Button myButton = new Button(this);
			myButton.setTextColor(Color.BLACK);
			myButton.setText(idlet.getKey() + ": " + idlet.getValue());
			myButton.setBackgroundColor(Color.WHITE);
			if (idlet.getKey().equals(thisone))
				myButton.setBackgroundColor(Color.GREEN);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 5);

			myButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// pauseType is assigned after the loop, before the dialog shows, so it is set
					// whenever a button can be clicked.
					pauseType.dismiss();
					if (itisanupdate) {
						setpauseType_update(idlet.getKey());
						if (cominginFromPauseRequest) finish();
					} else {
						setpauseType(idlet.getKey());
						pauseConfirmed(v, idlet.getKey());

						GoogleCalendar myGoogleCalendar = new GoogleCalendar();
						myGoogleCalendar.addLastPause(Constants.session0);
						if (cominginFromPauseRequest) finish();
					}
				}
			});
			myBtnLayout.addView(myButton, params);
		}
		ScrollView sv = new ScrollView(this);
		sv.addView(myBtnLayout);
		builder.setView(sv);

		pauseType = builder.create();
		pauseType.show();
		this.breadcrumb.setAlertButtonColors(pauseType);
	}
	AlertDialog pauseType = null;
	/**
	 * Replaces the last entry of session0.pausesTypes with thisone and writes the sessions file:
	 * "OTH;MOV;" becomes "OTH;NEW;" for thisone "NEW". An empty list splits into one empty entry
	 * and becomes "NEW;". CURRENTPAUSETYPE is saved even when there is no session.
	 */
	private void setpauseType_update(String thisone) {
		leaveBreadcrumb("I=PauseChanged->"+thisone);
		editor.putString("CURRENTPAUSETYPE", thisone);
		editor.commit();
		if (Constants.session0 == null) return;
		String myidletypes[] = Constants.session0.pausesTypes.split(";");
		int i;
		String res = "";
		for (i=0; i < myidletypes.length; i++) {
			if (i+1 < myidletypes.length) {
				res += myidletypes[i]+";";
			} else
				res += thisone+";";
		}
		Constants.session0.pausesTypes = res;
		breadcrumb.updateSessionsFile(Constants.session0);
	}
	/**
	 * Appends the type to session0.pausesTypes without writing the file; pauseConfirmed, called
	 * right after, writes the sessions file.
	 */
	private void setpauseType(String thisone) {
		leaveBreadcrumb("I=PauseStarted->"+thisone);
		editor.putString("CURRENTPAUSETYPE", thisone);
		editor.commit();
		if (Constants.session0 == null) return;
		Constants.session0.pausesTypes += thisone + ";";
	}
	/**
	 * Builds and sends the logout request in logout mode and the login request otherwise. Both
	 * take the odometer from ENTERODOMETER_ plus the chassis at login and send it empty when no
	 * vehicle is chosen, that is SELECTEDCRA4LOGIN empty or "0". The language "fr" is sent as
	 * "fn", and hallestuff adds its counters when Constants.isSuisse().
	 */
	private void loginButtonContinue() {
		String cln;
		cln = "";

		EditText et;
		String odometerstring = null;
		if (logindone) { // means we are in logout mode
			try {
				// The shift is closed locally before the server is asked: end odometer, end time
				// when not yet set, and an open pause ends. A missing session throws and is
				// reported to Crashlytics instead.
				odometerstring = loginDetails.getString("ENTERODOMETER_"+Constants.getChassisAtLogin(), "0");

				Constants.session0.odoatend = odometerstring;
				if (Constants.session0.sessionend == 0)
					Constants.session0.sessionend = new Date().getTime();
				if (logininPause) {
					Constants.setPauseOff(Constants.session0);
					logininPause = false;
				}
				breadcrumb.updateSessionsFile(Constants.session0);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(new Throwable("Session does not exist!"));
			}
			showtouser("");
			if (pd == null)
				pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.pleasewait));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();

			Date myDate = new Date();
			String loginshiftdate = sdfNum.format(myDate);
			odometerstring = loginDetails.getString("ENTERODOMETER_"+Constants.getChassisAtLogin(), "0");
			String tmpEnterDriverName = Constants.retrieveValue("SELECTEDCRA4LOGIN");
			if (tmpEnterDriverName.equals("") || tmpEnterDriverName.equals("0"))
				odometerstring = "";
			String chassis = Constants.getChassisAtLogin();
			unregisterWithDb(
					Constants.url() + Constants.logoutURL()+ "A" + "41" + ".php?UDID=" + mtc.UDID + "&close=" + closeThisShift + "&loginid=" + loginId + "&lang="
							+ ((mtc.language.equals("fr")) ? "fn" : mtc.language) + "&user=" + urlEncode(loginusername) + "&db=" + logindatabase
							+ "&pvin=" + ((Constants.isWashington())? loginPVIN : chassis) + "&chassis=" + chassis
							+ "&mil=" + odometerstring + "&time=" + loginshiftdate + hallestuff());
		} else {
			// With v3c a vehicle must be picked from the list before the login can go on.
			if (v3c && selectedcar4login.equals("")) {
				String msg = getString(R.string.v3cnocarselected);
				showtouser(msg, Color.RED);
				return;
			}

			et = findViewById(R.id.logindatabase);
			et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			logindatabase = et.getText().toString();
			loginpasswordreadable = loginpasswordEye.getEditText().getText().toString();
			// The typed password is kept both as typed and as the value of Constants.md5passpword,
			// and the request carries both.
			loginpassword = Constants.md5passpword(loginpasswordreadable);
			et = findViewById(R.id.loginusername);
			et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			loginusernamePHP = et.getText().toString();
			et = findViewById(R.id.loginPVIN);
			et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			loginPVIN = et.getText().toString();

			// Seconds since the epoch, copied to logintime only when the reply accepts the login.
			savelogintime = Calendar.getInstance().getTimeInMillis()/1000;
			Date myDate = new Date();
			String loginshiftdate = sdfNum.format(myDate);

			if (!Constants.isitWhiteLabelling()) {     // with white-labelling the database is not checked
				if (logindatabase == null || logindatabase.equals("") || logindatabase.equals("0")) {
					String msg = getString(R.string.wrongcredentials);
					showtouser(msg, Color.YELLOW);
					return; //we have to have a database
				}
			}

			odometerstring = loginDetails.getString("ENTERODOMETER_"+Constants.getChassisAtLogin(), "0");
			String tmpEnterDriverName = Constants.retrieveValue("SELECTEDCRA4LOGIN");
			if (tmpEnterDriverName.equals("") || tmpEnterDriverName.equals("0"))
				odometerstring = "";
			// The current chassis is saved as CHASSISATLOGIN before the request, so the
			// ENTERODOMETER_ key, the new session and the later logout all use the chassis of this
			// login.
			String chassis = Constants.getChassis();
			editor.putString("CHASSISATLOGIN", chassis);
			editor.commit();
			leaveBreadcrumb("I=ChassisAtLogin->"+chassis);
			String tmpDeviceToken = Constants.retrieveValue("vDeviceToken");
			final String webphp = Constants.url() + Constants.loginURL() + "A" + "41" + ".php?UDID=" + mtc.UDID + "&user=" + urlEncode(loginusernamePHP) +
					"&garage="+ Constants.getGarage()+"&flavor=" + Constants.getFlavor() +
					"&loginid=" +loginId+ "&vDeviceToken="+tmpDeviceToken + "&pwd=" + loginpassword + "&pwdclean=" + urlEncode(loginpasswordreadable) +
					"&db=" + logindatabase + "&time=" + loginshiftdate + "&lang=" + ((mtc.language.equals("fr"))? "fn" : mtc.language) +
					"&pvin=" + loginPVIN + "&chassis=" + chassis + "&mil="+odometerstring+
					"&phone="+cln+"&exp="+FareEngine.parmsreadcreditExpires + "&v3cmandatory="+Constants.v3CMandatory() +
					"&selectedcar="+selectedcar4login + hallestuff();

			showtouser("");
			if (pd == null)
				pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.pleasewait));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();
			// A fresh login starts with no confirmed odometer delta; loginauthdelta sets one when
			// the driver accepts it.
			editor.putString("ITAXFREMDNUTZUNG", "0");
			editor.commit();

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// webphpLogin is set on this thread before registerWithDb runs, so a later
					// loginauthdelta resends exactly this URL.
					webphpLogin = webphp;
					registerWithDb(webphp);
				}
			});
			t.start();
		}
	}

	/**
	 * Encodes as UTF-8 form data, so "a b@c" becomes "a+b%40c"; if UTF-8 were unsupported the text
	 * is returned unchanged.
	 */
	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Only for Constants.isSuisse(): appends four stored counters, each "0" when unset, giving for
	 * example "&halletotkm=0&hallebesetzt=0&halletours=0&halleeinnahmen=0".
	 */
	private String hallestuff() {
		if (!Constants.isSuisse()) return "";

		String s = "&halletotkm=" + loginDetails.getString("HALLETOTKM_", "0");
		s += "&hallebesetzt=" + loginDetails.getString("HALLEBESETZT_", "0");
		s += "&halletours=" + loginDetails.getString("HALLETOUR_", "0");
		s += "&halleeinnahmen=" + loginDetails.getString("HALLEEINNAHMEN_", "0");
		return s;
	}

	/**
	 * Sends the login URL and applies the reply. Without network it stops at once unless offline
	 * login is allowed; then the request still runs, fails and ends in loginnotpossible, which
	 * performs the offline login. The reply is read twice: first for the odometer check, then, if
	 * that passes, for the login result and the profile data.
	 */
	private void registerWithDb(final String webphp_) {
		if (!intCheck.isNetworkConnected()) {
			if (!Constants.canLoginLocally()) {
				Constants.showGeneralMessage("", getString(R.string.nointernetconnection), MyApp.getCurrentActivity());
				finishPd();
				return;
			}
		}

		leaveBreadcrumb("I=OBDMAndatory?->"+Constants.isOBDMandatory());

		new Thread() {
			public void run() {
				int count;
				InputStream is = null;

				// Only spaces are escaped here; the values that need it were already passed
				// through urlEncode by the caller.
				String myurl = webphp_.replaceAll(" ", "%20");

				count = 0;
				String result = null;
				while (true) {
					try {
						// Up to two connection attempts: a failure jumps back through continue,
						// and the third pass leaves result null, which is reported through
						// loginnotpossible.
						if (++count > 2) {
							result = null;
						} else
							try {
								HttpURLConnection urlConnection = (HttpURLConnection) new URL(myurl).openConnection();
								urlConnection.setDoOutput(true);
								urlConnection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
								urlConnection.setConnectTimeout(10000);
								urlConnection.setReadTimeout(10000);
								urlConnection.setDoInput(true);
								urlConnection.setUseCaches(false);

								// Error bodies are read too, so a coded reply sent with an error
								// status is still parsed.
								if (urlConnection.getResponseCode() >= 400) {
									is = urlConnection.getErrorStream();
								} else is = urlConnection.getInputStream();
								BufferedInputStream in = new BufferedInputStream(is);

								result = convertStreamToString(in);
							} catch (Exception e) {
								Log.e("MTC", "error connection login");
								continue;
							}
						// Replies shorter than 6 characters count as failure; maskPasswords keeps
						// the password values out of the breadcrumb.
						if (result == null || result.equals("") || result.length() < 6) {
							final String webphp = webphp_;
							runOnUiThread(new Runnable() {
								public void run() {
									finishPd();
									loginnotpossible(null);
									leaveBreadcrumb("A=Failed " + maskPasswords(webphp));
								}
							});
							return;
						}
						leaveBreadcrumb("A=OK " + maskPasswords(webphp_) + " GOT:" + result.substring(0, Math.min(200, result.length())));

						// With "<br>" removed, the reply splits on "<" into segments of a
						// two-character code and its value. "MMMTC<010<04123<00" gives MM=MTC,
						// 01=0 and 04=123, and 00 ends the parsing.
						final String rslt = result.replaceAll("<br>", "");
						runOnUiThread(new Runnable() {
							public void run() {
								String[] dummy = rslt.split("<");

								boolean ismtc = false;
								String theset=null;
								part31="";
								part32="";
								// Code 25 carries a time in the 14-digit form, used below to judge
								// how fast the odometer difference was driven; "0" means none was
								// sent.
								String tmpEnterDriverName = "0";

								tachofromserverF1 = "0";
								for (int i=0; i < dummy.length; i++)
									if (dummy[i].length() >= 2) {
										String type = dummy[i].substring(0,2);
										String set = dummy[i].substring(2);

										if (type.equals("00")) break;
										if (type.equals("MM") && set.equals("MTC")) ismtc = true;
										if (type.equals("24")) ;
										if (type.equals("30")) tachofromserverF1 = set;
										if (type.equals("31")) part31 = set;
										if (type.equals("32")) Constants.storedata("SELECTEDCRA4REPORTHOME", set);
									    if (type.equals("25")) {
											tmpEnterDriverName = set;
											if (tmpEnterDriverName.equals("")) tmpEnterDriverName = "0";
										}
									}

								// false when the odometer delta has to be confirmed first
								boolean checkresponse = true;
								theset =null;
								// Odometer check, only when asked for, for a valid reply with a
								// server odometer. The server value plus any confirmed delta must
								// equal the entered text exactly. Example: entered "10250", server
								// "10000" shows a difference of 250; after loginauthdelta the
								// stored 250 makes 10250 and the check passes.
								if (Constants.shouldAsk4Odometer() && ismtc && ! tachofromserverF1.equals("0")) {
									long tachofromserverF1long = 0;
									boolean showdelta = false;
									boolean introdelta = webphpLogin.contains("delta=");
									try {
										tachofromserverF1long = Integer.parseInt(tachofromserverF1);
									} catch (Exception e) {}
									if (introdelta) {
										String foreplodometer = loginDetails.getString("ITAXFREMDNUTZUNG", "0");
										try {
											tachofromserverF1long +=  Integer.parseInt(foreplodometer);
										} catch (Exception e) {}
									}

									String odometerstring =  loginDetails.getString("ENTERODOMETER_"+Constants.getChassisAtLogin(), "0");

									if (!(tachofromserverF1long + "").equals(odometerstring)) {
										String freplodometer = getString(R.string.odometerdelta) +" "+String.valueOf(tachofromserverF1)+" (" + odometerstring + "). ";
										freplodometer += getString(R.string.odometerdelta2);
										theset = freplodometer;
										leaveBreadcrumb("I=" + freplodometer);

								 		int x1 = 0;
										int x2 = 0;
										try {
											x1 = Integer.parseInt(odometerstring);
										} catch (Exception e){}
										try {
											x2 = Integer.parseInt(tachofromserverF1);
										} catch (Exception e){}
										// The difference is entered minus server. Only a positive
										// one can be confirmed, and only when plausible: with a
										// code 25 time five hours back, 250 gives 50 per hour,
										// below 150, so the button appears; without a usable time
										// it always appears. The button tag carries the difference
										// to loginauthdelta.
										long delta = (x1 - x2);
										if (delta > 0) {
											long tmpdttm = 0;
											try {
												tmpdttm = sdfNum.parse(tmpEnterDriverName).getTime() / 1000;
											} catch (Exception eee) {
												tmpdttm = 0;
											}
											if (tmpdttm != 0) {
												long nu = new Date().getTime() / 1000;
												double durationInHours = ((nu - tmpdttm) / 3600.0);
												// Keeps the division defined when both times fall in
												// the same second.
												if (durationInHours == 0) durationInHours = 0.01;

												double thevelocity = (double) delta / durationInHours;
												if (thevelocity < 150.0)
													showdelta = true;
											} else
												showdelta = true;
										}

										View b = findViewById(R.id.odometerauthdelta);
										if (b != null) {
											b.setTag(delta);
											b.setEnabled(showdelta);
											b.setVisibility((showdelta) ? View.VISIBLE : View.GONE);
										}
										// Skipping the second pass leaves ismtc false, so
										// loginnotpossible shows the odometer message held in
										// theset.
										checkresponse = false;
									} else {
										theset = null;
									}
								} else
									theset =null;

								boolean save4commit = true;
								boolean shouldLoginSessionWithThisNumber = false;
								// The V3 values are cleared before the second pass, so a reply
								// without codes V4 to V6 leaves none from an earlier login.
								editor.putBoolean("V3CDRIVEROK", false);
								editor.putString("V3URL", "");
								editor.putString("V3URLSERVICE", "");
								ismtc = false;
								if (checkresponse) {
									for (int i=0; i < dummy.length; i++)		// 2nd step
										if (dummy[i].length() >= 2) {
											String type = dummy[i].substring(0,2);
											String set = dummy[i].substring(2);
											if (type.equals("00")) break;
											if (type.equals("MM") && set.equals("MTC")) ismtc = true;

											// Code V3 carries JSON: the whole value is stored as
											// V3CDRIVERDETAILS and its message object as
											// User_Profile, from which the session ids and the
											// settings below are read. When the action flag is not
											// set and isAppUpdate is "true", showAppUpdateDialog
											// receives the server text.
											if (type.equals("V3")) {
												String tmp = Constants.getJsonValue("message", set);
												editor.putString("V3CDRIVERDETAILS", set);
												editor.putString("User_Profile", tmp);
												Constants.storedata("APP_SESSION_ID", Constants.getJsonValue("tSessionId", tmp));
												Constants.storedata(Constants.DEVICE_SESSION_ID_KEY, Constants.getJsonValue("tDeviceSessionId", tmp));
												if (Constants.checkDataAvail(CommonUtilities.action_str, set)) {
													Constants.storedata("FACEBOOK_APPID", Constants.getJsonValue("FACEBOOK_APP_ID", set));
													Constants.storedata("LINK_FORGET_PASS_PAGE_DRIVER", Constants.getJsonValue("LINK_FORGET_PASS_PAGE_DRIVER", tmp));
													Constants.storedata("LINK_SIGN_UP_PAGE_DRIVER", Constants.getJsonValue("LINK_SIGN_UP_PAGE_DRIVER", tmp));
													Constants.storedata("APP_GCM_SENDER_ID", Constants.getJsonValue("GOOGLE_SENDER_ID", tmp));
													Constants.storedata("MOBILE_VERIFICATION_ENABLE", Constants.getJsonValue("MOBILE_VERIFICATION_ENABLE", tmp));
													Constants.storedata("CURRENCYLIST", Constants.getJsonValue("LIST_CURRENCY", set));
													Constants.storedata("GOOGLE_MAP_LANG_CODE", Constants.getJsonValue("vGMapLangCode", Constants.getJsonValue("DefaultLanguageValues", set)));

													Constants.storedata("REFERRAL_SCHEME_ENABLE", Constants.getJsonValue("REFERRAL_SCHEME_ENABLE", tmp));
													Constants.storedata("SITE_TYPE", Constants.getJsonValue("SITE_TYPE", tmp));

													Constants.storedata("REFERRAL_SCHEME_ENABLE", Constants.getJsonValue("REFERRAL_SCHEME_ENABLE", tmp));
													Constants.storedata(CommonUtilities.languageLabelsKey, Constants.getJsonValue("LanguageLabels", set));
													Constants.storedata(CommonUtilities.LANGUAGE_LIST_KEY, Constants.getJsonValue("LIST_LANGUAGES", set));
													Constants.storedata(CommonUtilities.LANGUAGE_IS_RTL_KEY, Constants.getJsonValue("eType", Constants.getJsonValue("DefaultLanguageValues", set)));
													Constants.storedata(CommonUtilities.LANGUAGE_CODE_KEY, Constants.getJsonValue("vCode", Constants.getJsonValue("DefaultLanguageValues", set)));
													Constants.storedata(CommonUtilities.DEFAULT_LANGUAGE_VALUE, Constants.getJsonValue("vTitle", Constants.getJsonValue("DefaultLanguageValues", set)));

													if (Constants.retrieveValue(CommonUtilities.DEFAULT_CURRENCY_VALUE).equalsIgnoreCase("")) {
														String vName = Constants.getJsonValue("vName", Constants.getJsonValue("DefaultCurrencyValues", set));
														Constants.storedata(CommonUtilities.DEFAULT_CURRENCY_VALUE, vName);
													}
													Constants.storedata(CommonUtilities.FACEBOOK_LOGIN, Constants.getJsonValue("FACEBOOK_LOGIN", set));
													Constants.storedata(CommonUtilities.GOOGLE_LOGIN, Constants.getJsonValue("GOOGLE_LOGIN", set));
													Constants.storedata(CommonUtilities.TWITTER_LOGIN, Constants.getJsonValue("TWITTER_LOGIN", set));
													Constants.storedata(CommonUtilities.DefaultCountry, Constants.getJsonValue("vDefaultCountry", tmp));
													Constants.storedata(CommonUtilities.DefaultCountryCode, Constants.getJsonValue("vDefaultCountryCode", tmp));
													Constants.storedata(CommonUtilities.DefaultPhoneCode, Constants.getJsonValue("vDefaultPhoneCode", tmp));
													// the dispatch server takes the driver as online; SendPosition and UpdateDriverLocationService read its settings
													Constants.storedata(CommonUtilities.DRIVER_ONLINE_KEY, "true");
													Constants.storedata("DRIVER_LOC_UPDATE_TIME_INTERVAL", Constants.getJsonValue("DRIVER_LOC_UPDATE_TIME_INTERVAL", tmp));
													Constants.storedata("ENABLE_PUBNUB", Constants.getJsonValue("ENABLE_PUBNUB", tmp));
													// the event hub that the Washington build sends its positions to (SendPosition.sendLocationDFHV)
													String eventHub = Constants.getJsonValue("EventHubURL_4_Location", tmp);
													if (!eventHub.equals(""))
														PreferenceManager.getDefaultSharedPreferences(mtc).edit().putString("EventHubURL_4_Location", eventHub)
																.putString("EventHubAUTHOR_4_Location", Constants.getJsonValue("EventHubAUTHOR_4_Location", tmp)).putBoolean("EventHubFinished", true).commit();

													Constants.setAppLocal(Constants.context);

													// With maintenance switched on, the maintenance
													// screen replaces this one and the rest of the reply
													// is not applied.
													if (Constants.getJsonValue("SERVER_MAINTENANCE_ENABLE", tmp).equalsIgnoreCase("Yes")) {
														finishPd();
														StartActProcess startAct = new StartActProcess(Constants.contextMTC);
														startAct.startAct(MaintenanceActivity.class);
														finish();
														return;
													}
												} else if (!Constants.getJsonValue("isAppUpdate", set).trim().equals("") && Constants.getJsonValue("isAppUpdate", set).equals("true")) {
													final String message = Constants.retrieveLangLBl("New update is available to download. Downloading the latest update, you will get latest features, improvements and bug fixes.", Constants.getJsonValue(CommonUtilities.message_str, set));
													showAppUpdateDialog(message);
												}
												save4commit = true;
											}
											if (type.equals("V4")) {
												editor.putBoolean("V3CDRIVEROK", set.equals("1"));
												save4commit = true;
											}
											if (type.equals("V5")) {
												editor.putString("V3URL", set);
												save4commit = true;
											}
											if (type.equals("V6")) {
												editor.putString("V3URLSERVICE", set);
												save4commit = true;
											}
											// Code 65 is a server text that replaces the default
											// message of a later 01 result, so it must come before
											// 01 in the reply to take effect there.
											if (type.equals("65")) theset = set;
											// Result code 01: X, 1 and A stop with not found,
											// banned and already logged in. 0 marks the login done
											// and persists it at once; codes after it still update
											// the fields, which setLoginDetails saves again once
											// the reply proves valid.
											if (type.equals("01")) {
												if (set.equals("X")) {
													finishPd();
													if (theset != null)
														showtouser(theset);
													else
														showtouser(R.string.idpwdnotfound, Color.RED);
													return;
												}
												if(set.equals("1")) {
													finishPd();
													if (theset != null)
														showtouser(theset);
													else
														showtouser(R.string.banned, Color.RED);
													return;
												}
												else if(set.equals("A")) {
													finishPd();
													if (theset != null)
														showtouser(theset);
													else
														showtouser(R.string.alreadloggedin, Color.RED);
													return;
												}
												else if(set.equals("0")) {
													String mmm = getString(R.string.loginok1);
													boolean isdispatch = Constants.isDispatchActive();
													showtouser(mmm);

													logindone = true;
													Constants.storedata("MITAXUSERLOGGEDIN", "Y");
													loginlocal = false;
													logintime = savelogintime;
													logininPause = false;		//not in Pause
													if (save4commit)  {
														editor.commit();
														save4commit = false;
													}
													setLoginDetails();
												}
											}
											if (type.equals("03"))
												loginexpiry = set;
											if (type.equals("02")) {
												logindatabaseareas = set;
												if (Constants.loginRequired()) logindatabaseareas = set;
											}

											if (type.equals("12"))
												logindatabase = set;
											if (type.equals("04"))
												loginId = set;
											if (type.equals("05"))
												logindriverName = set;
											if (type.equals("06"))
												logindriverEmail = set;
											// The plate from code 07 is linked to the chassis
											// saved at login unless that chassis is empty or "?".
											if (type.equals("07")) {
												loginCarnumber = set;
												String mychassis = loginDetails.getString("CHASSISATLOGIN", "");
	    										if (!mychassis.equals("") && !mychassis.equals("?"))
													Constants.setCarPlateFromChassis(mychassis, set);
											}
											if (type.equals("08"))
												logindriverLicence = set;
											if (type.equals("09"))
												loginPosition = set;
											if (type.equals("10"))
												logintelephone = set;
											if (type.equals("11"))
												logincompany = set;
											if (type.equals("24"))
												logintacho = set;
											if (type.equals("26")) {
												loginShiftNumber = set;
												editor.putString("LASTVALIDSHIFTNNUMBER", loginShiftNumber);
												save4commit = true;
											}
											if (type.equals("27")) {
												editor.putString("LOGINSHIFTLAST", set);
												save4commit = true;
											}
											if (type.equals("28")) {
												editor.putString("LOGOUTSHIFTLAST", set);
												save4commit = true;
											}
											if (type.equals("29")) {
												editor.putString("A1", set);
												save4commit = true;
											}
											if (type.equals("21"))
												loginCredentials1 = set;
											if (type.equals("22"))
												loginCredentials2 = set;
											// Code 23 leads to a new session entry in the sessions
											// file once the whole reply proves valid.
											if (type.equals("23")) {
												loginSessionNumber = set;
												editor.putString("LASTVALIDSESSIONNUMBER", loginSessionNumber);
												shouldLoginSessionWithThisNumber = true;
												save4commit = true;
											}
											// Code 66 goes to message66, whose first character
											// decides whether a dialog is shown.
											if (type.equals("66"))
												message66(set);
										}
								}

								if (save4commit) editor.commit();
								leaveBreadcrumb("I=vDeviceToken->" + Constants.retrieveValue("vDeviceToken"));
								// The idle and occupied sums restart at zero with every reply, so
								// the expected odometer in ask4Odometer counts only what follows
								// this login.
								setIdleTripIs0();
								if (!ismtc) {
									loginnotpossible(theset);
								} else {
									// These stored prebooking counters are removed on every valid
									// login reply.
									Constants.removeValue("REMOVEBLINK");
									Constants.removeValue("NUMBEROFPREBOOKEDRIDES");
									Constants.removeValue("NUMBEROFPREBOOKEDRIDESURGENCY");
									Constants.removeValue("NUMBEROFPREBOOKEDRIDESOWN");
									Constants.removeValue("NUMBEROFPREBOOKEDRIDESOWNURGENCY");
									Constants.removeValue("NUMBEROFPREBOOKEDRIDESOWNCLOSEST");
									Constants.removeValue("NUMBEROFPREBOOKEDUNASSIGNEDRIDESOWNCLOSEST");
									loginusername = loginusernamePHP;		//this is how we make sure that the USER is also defined, but only by now
									if (shouldLoginSessionWithThisNumber)
										addSession2File(loginSessionNumber);
									setLoginDetails();
									try {
										mtc.setCredit(false);
									} catch (Exception e) {
										FirebaseCrashlytics.getInstance().recordException(e);
									}
									if (theset == null) {
										String mmm = getString(R.string.loginok1);
										showtouser(mmm, Color.GREEN);
									}
									else {
										showtouser(theset);
									}
									// The position service starts only when code 09 was "1".
									if (logindone && loginPosition.equals("1")) startServiceSendPosition();
								}
								setloginButtonColor();

								leaveBreadcrumb("I=CRASH?_1");
								finishPd();

								// continueProcess runs after every reply; for a valid one the
								// tariffs are loaded for the last known location, or for 0, 0 when
								// there is none or reading it fails, and the screen closes.
								mtc.continueProcess();
								if (ismtc) {
									if (Constants.lastknownloc != null) {
										try {
											leaveBreadcrumb("I=CRASH?_2");
											mtc.gettarifs(Constants.lastknownloc.getLatitude(), Constants.lastknownloc.getLongitude(), true);
										} catch (Exception e) {
											leaveBreadcrumb("I=CRASH?_3");
											mtc.gettarifs(0, 0, true);
										}
									} else {
										leaveBreadcrumb("I=CRASH?_4");
										mtc.gettarifs(0, 0, true);
									}
									leaveBreadcrumb("I=CRASH?_5");
									mtc.backSeatCheck4Start();
									finish();
								}
							}
						});
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								showtouser(R.string.badresponse, Color.RED);
							}
						});
					}
					return;
				}// while
			}
		}.start();

	}
	/**
	 * Dismisses the spinner unless the activity is finishing; errors from a dialog whose window is
	 * gone are ignored.
	 */
	private void finishPd() {
		try {
			if (!isFinishing()) {
				if (pd != null) pd.dismiss();
			}
		} catch(Exception e) {}
	}
	/**
	 * Clears the ODOMETERIDLE1 flag in the default preferences and zeroes the idle and occupied
	 * sums of the login preferences; the same key holds a boolean in one file and a float in the
	 * other.
	 */
	private void setIdleTripIs0() {
		SharedPreferences.Editor editor5 = PreferenceManager.getDefaultSharedPreferences(mtc).edit();
		editor5.putBoolean("ODOMETERIDLE1", false);
		editor5.commit();

		editor.putFloat("ODOMETERIDLE1", 0f);
		editor.putFloat("ODOMETEROCCUPIED1", 0f);
		editor.commit();
	}
	/**
	 * Handles a failed or rejected reply: a server text in theset is only shown. Otherwise an
	 * offline login is tried when the user logged in online before, offline login is allowed and
	 * the same user name was typed; the typed password must give the stored value of
	 * Constants.md5passpword.
	 */
	private void loginnotpossible(String theset) {
		try {
			if (!isFinishing()) {
				if (pd != null) pd.dismiss();
			}
		} catch(Exception e) {}

		if (theset != null) {
			showtouser(theset);
			return;
		}

		if  (	logintime != 0						// did we login at least once, if not we cannot login offline
				&& Constants.canLoginLocally()		// offline mode allowed?
				&&  !loginusernamePHP.equals("")
				&& loginusername.equals(loginusernamePHP))  	// username is the same
		{
			// check if the password is the same
			boolean hisPasswordIcright = false;
			String tmp = loginDetails.getString("loginpassword", null);
			if (tmp.equals(Constants.md5passpword(loginpasswordreadable))) hisPasswordIcright = true;
			if (hisPasswordIcright == false ) {

				TextView tv = Constants.getTextView(getString(R.string.warning_));

				AlertDialog.Builder builder = new AlertDialog.Builder(co);
				builder.setMessage(getString(R.string.wrongpassword))
						.setCustomTitle(tv)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return;
			}
			logindone = true;
			loginlocal = true;
			logininPause = false;
			setIdleTripIs0();
			// Offline session numbers extend the last server session number with a running
			// counter: "4711" with a counter of 2 gives "4711-3".
			tmp = loginDetails.getString("LASTVALIDSESSIONNUMBER", "0");
			int increm = loginDetails.getInt("LASTLOCALLOGIN", 0) + 1;
			editor.putInt("LASTLOCALLOGIN", increm);
			editor.commit();
			String sessionNum = ""+tmp +"-"+ (increm) ;
			loginSessionNumber = sessionNum;
			// local true keeps the profile fields of the last server login unchanged.
			setLoginDetails(true);
			addSession2File(sessionNum, true);
			if (logindone && loginPosition.equals("1")) startServiceSendPosition();
			setloginButtonColor();
			if (logindone && loginPosition.equals("1")) startServiceSendPosition();

			showtouser(R.string.loginofflineok, Color.YELLOW);
			TextView tv = Constants.getTextView(getString(R.string.information));
			AlertDialog.Builder builder = new AlertDialog.Builder(co);
			builder.setMessage(getString(R.string.loginofflineok))
					.setCustomTitle(tv)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.gotomainview), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							}
					);

			builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} else {
			showtouser(R.string.loginofflineerror, Color.RED);
		}
	}
	/**
	 * Starts the position service with the login data as extras, and the FareEngine service; only
	 * when logged in and Constants.iPositionrequired(). From Build.VERSION_CODES.O on both go
	 * through startForegroundService. The delays are also written to the default preferences for
	 * other starters of the service.
	 */
	private void startServiceSendPosition() {
		if (Constants.isUserLoggedIn() && Constants.iPositionrequired()) {
			if (isMyServiceRunning(SendPosition.class)) {
				return;
			}
			Intent intentaa = new Intent(mtc, SendPosition.class);
			Bundle bundle = new Bundle();
			bundle.putString("UDID", mtc.UDIDLOGIN);
			bundle.putString("ID", loginId);
			bundle.putString("DATABASE", Constants.logedinDatabase());
			bundle.putInt("GPSDelayStopped",mtc.mydriverswaitStopped());
			bundle.putInt("GPSDelayStarted",mtc.mydriverswaitRunning());
			// SendPosition reads the delays from the settings, also when Shift starts it
			PreferenceManager.getDefaultSharedPreferences(mtc).edit().putInt("GPSDELAYSTOPPED", mtc.mydriverswaitStopped())
					.putInt("GPSDELAYSTARTED", mtc.mydriverswaitRunning()).commit();
			bundle.putString("driverpositionURL", Constants.driverpositionURL());
			bundle.putString("loginusername", Constants.logedinUser());
			bundle.putString("fresh", "Y");
			intentaa.putExtras(bundle);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				startForegroundService(intentaa);
			} else {
				startService(intentaa);
			}
			leaveBreadcrumb("A=Login_SendService_Started");

			intentaa = new Intent(mtc, FareEngine.class);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				startForegroundService(intentaa);
			} else {
				startService(intentaa);
			}
		}
	}
	/**
	 * Reports whether the current session was opened offline; addSession2File sets the flag, and
	 * ask4Odometer writes it into the idle history entry and the report.
	 */
	static boolean LOCAL () {
		return local;
	}

	/**
	 * Reads the whole stream as UTF-8 in blocks of 1024 chars and closes it even when reading
	 * fails; a null stream gives an empty string, which callers treat as failure.
	 */
	public String convertStreamToString(java.io.InputStream is) throws IOException{
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;

				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 *
	 * Show the message to the user coming from server webservice Finish progress dialogue
	 */
	public void showtouser(final int showit) {
		showtouser(showit, Color.WHITE);
	}
	/**
	 * Shows a string resource in the message area with the given background and dismisses the
	 * spinner; it posts to the UI thread, so background threads may call it.
	 */
	public void showtouser(final int showit, final int colorr) {
		runOnUiThread(new Runnable() {
			public void run() {
				leaveBreadcrumb("U=loginexplain");
				TextView tv = findViewById(R.id.loginexplain);
				tv.setText(getString(showit));
				tv.setBackgroundColor(colorr);

				try {
					if (pd != null)
						if (!isFinishing()) pd.dismiss();
				} catch (Exception e){}
			}
		});
	}
	public void showtouser(final String showit, final int colorr) {
		runOnUiThread(new Runnable() {
			public void run() {
				leaveBreadcrumb("U=loginexplain");
				TextView tv = findViewById(R.id.loginexplain);
				tv.setText(showit);
				tv.setBackgroundColor(colorr);

				try {
					if (pd != null)
						if (!isFinishing()) pd.dismiss();
				} catch (Exception e){}
			}
		});
	}
	/**
	 * Text variant with a yellow background, used for server texts and offline notices.
	 */
	public void showtouser(String showit) {
		final String set = showit;
		runOnUiThread(new Runnable() {
			public void run() {
				leaveBreadcrumb("U=loginexplain");
				TextView tv = findViewById(R.id.loginexplain);
				tv.setText(set);
				tv.setBackgroundColor(Color.YELLOW);
				if (pd != null) pd.dismiss();
			}
		});
	}
	/**
	 * Restores the fields from the login preferences; loginId and loginPosition default to "0" and
	 * the rest to empty, false or 0, so a first start shows an empty, logged-out form.
	 */
	public void getLoginDetails() {
		logininPause = loginDetails.getBoolean("logininPause", false);
		loginusername = loginDetails.getString("loginusername", "");
		loginpassword = loginDetails.getString("loginpassword", "");
		loginpasswordreadable = loginDetails.getString("loginpasswordreadable", "");
		logindatabase = loginDetails.getString("logindatabase", "");
		logindatabaseareas = loginDetails.getString("logindatabaseareas", "");
		logindone = loginDetails.getBoolean("logindone", false);
		loginlocal = loginDetails.getBoolean("loginlocal", false);
		loginexpiry = loginDetails.getString("loginexpiry", "");
		logintime = loginDetails.getLong("logintime", 0);
		logouttime = loginDetails.getLong("logouttime", 0);

		loginId = loginDetails.getString("loginId", "0");
		logindriverName = loginDetails.getString("logindriverName", "");
		logindriverEmail = loginDetails.getString("logindriverEmail", "");
		loginCarnumber = loginDetails.getString("loginCarnumber", "");
		logindriverLicence = loginDetails.getString("logindriverLicence", "");
		loginPosition = loginDetails.getString("loginPosition", "0");
		loginPVIN = loginDetails.getString("loginPVIN", "");
		logintelephone 	= loginDetails.getString("logintelephone", "");
		logincompany 	= loginDetails.getString("logincompany", "");
		logintacho = loginDetails.getString("logintacho", "");
		loginCredentials1 = loginDetails.getString("loginCredentials1", "");
		loginCredentials2 = loginDetails.getString("loginCredentials2", "");
		loginSessionNumber = loginDetails.getString("LOGINSESSIONNUMBER", "");
	}
	public void setLoginDetails() {
		setLoginDetails(false);
	}
	/**
	 * With local true only the state is written (pause, login flags, times, session number) and
	 * profile and credentials keep their stored values; with false everything is written. The
	 * parameter hides the static field local. When Constants.isUserLoggedIn(), the driver data is
	 * also copied into the default preferences under other key names and passed to
	 * FareEngine.backSeatupdateDriverName.
	 */
	private void setLoginDetails(boolean local) {
		editor.putBoolean("logininPause", logininPause);
		if (!local) editor.putString("loginusername", loginusername);
		if (!local) editor.putString("loginpassword", loginpassword);
		if (!local) editor.putString("loginpasswordreadable", loginpasswordreadable);
		if (!local) editor.putString("logindatabase", logindatabase);
		if (!local) editor.putString("logindatabaseareas", logindatabaseareas);
		editor.putBoolean("logindone", logindone);
		editor.putBoolean("loginlocal", loginlocal);
		if (!local) editor.putString("loginexpiry", loginexpiry);
		editor.putLong("logintime", logintime);
		editor.putLong("logouttime", logouttime);
		if (!local) editor.putString("loginId", loginId);
		if (!local) editor.putString("logindriverName", logindriverName);
		if (!local) editor.putString("logindriverEmail", logindriverEmail);
		if (!local) editor.putString("loginCarnumber", loginCarnumber);
		if (!local) editor.putString("logindriverLicence", logindriverLicence);
		if (!local) editor.putString("loginPosition", loginPosition);
		if (!local) editor.putString("loginPVIN", loginPVIN);
		if (!local) editor.putString("logintelephone", logintelephone);
		if (!local) editor.putString("logincompany", logincompany);
		if (!local) editor.putString("logintacho", logintacho);
		if (!local) editor.putString("loginCredentials1", loginCredentials1);
		if (!local) editor.putString("loginCredentials2", loginCredentials2);
		editor.putString("LOGINSESSIONNUMBER", loginSessionNumber);
		editor.commit();
		if (Constants.isUserLoggedIn()) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mtc).edit();	//share preferences
			editor.putString("drivername", logindriverName);
			editor.putString("driveremail", logindriverEmail);
			editor.putString("carnumber", loginCarnumber);
			editor.putString("licence", logindriverLicence);
			editor.putString("logintelephone", logintelephone);
			editor.putString("taxicompanyname", logincompany);
			editor.putString("credentials1", loginCredentials1);
			editor.putString("credentials2", loginCredentials2);
			editor.commit();
			FareEngine.backSeatupdateDriverName(logindriverName, logindriverLicence, loginPVIN, loginCarnumber, null, loginpassword);
		}
	}
	/**
	 * Ends the login on the device: through logoutFromDevice when dispatch and a V3 login are
	 * active, otherwise through Constants.logOutUser. Clears the password, stores the logout time
	 * in seconds, reads the VIN again and refreshes the vehicle field; the commit in
	 * setLoginDetails also writes any puts still pending on the editor.
	 */
	public void logoutUser() {
		if (Constants.isDispatchActive() && Constants.isUserLoggedInV3C()) {
			logoutFromDevice(Constants.context, "MainAct");
		} else {
			Constants.logOutUser();
		}
		logindone = false;
		Constants.storedata("MITAXUSERLOGGEDOUT", "Y");
		loginpasswordEye.getEditText().setText("");
		logouttime = Calendar.getInstance().getTimeInMillis()/1000;
		setShiftView();
		setLoginDetails(true);
		getOBDVinagain(chassisInputText);
		showhidecarplate(false);
	}
	/**
	 * Parses the logout reply like the login reply. ismtc is set by MM=MTC and cleared by a code
	 * 01 other than "0", so the later of the two decides; a rejected reply shows the code 65 text
	 * or a generic error.
	 */
	private void logout_continue(String result) {
		boolean ismtc = false;
		String theset=null;

		String[] dummy = result.split("<");
		for (int i=0; i < dummy.length; i++)
			if (dummy[i].length() >= 2) {
				String type = dummy[i].substring(0,2);
				String set = dummy[i].substring(2);

				if (type.equals("00")) break;
				if (type.equals("MM") && set.equals("MTC")) ismtc = true;
				if (type.equals("65")) theset = set;
				if (type.equals("01") && !set.equals("0")) ismtc = false;
			}

		if (ismtc == false) {
			if (theset == null)
				showtouser(R.string.badresponse, Color.RED);
			else
				showtouser(theset);
		} else {
			// For an accepted logout: the V3 addresses of this login become the offline defaults,
			// the card reader session and the terminal are closed, a new device token is made, and
			// a thread waits for the idle trip before logout_continue_2 ends the session. These
			// editor puts are committed later by setLoginDetails inside logoutUser.
			isClosing4SendPosition = true;
			editor.putString("V3URLOFFLINE", loginDetails.getString("V3URL", ""));
			editor.putString("V3URLSERVICEOFFLINE", loginDetails.getString("V3URLSERVICE", ""));
			editor.putString("V3URL", "");

            final String usermessage = theset;

			try {
				boolean open = SumUpAPI.isLoggedIn();
				if (open) {
					SumUpAPI.logout();
					doToast(getString(R.string.sixterminalclosedok));
				}
			} catch (Exception e) {
				doToastRed(getString(R.string.sixterminalclosednotok));
			}
			try {
				if (Constants.terminalSIX != null) {
					Thread invoketerminalThread =  new Thread(new Runnable(){
						@Override
						public void run() {
							Thread.currentThread().setName("mtc_SIX_Closing");
							boolean success = false;

							try {
								Constants.terminalSIX.disconnect();
								success = true;
							} catch (Exception e){}
							if (success)
								doToast(getString(R.string.sixterminalclosedok));
							else
								doToastRed(getString(R.string.sixterminalclosednotok));
							Constants.terminalSIX = null;
						}
					});
					invoketerminalThread.start();
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						Constants.generateDeviceToken();	//new token
					}
				});
				t.start();

				Thread isClosing4SendPositionThread =  new Thread(new Runnable(){
					@Override
					public void run() {
						// Polls OPENIDLE once a second at most 11 times, so the logout waits about
						// 11 seconds at most for the idle trip to close; an interrupt stops the
						// wait.
						boolean idletripstillopen = false;
						Thread.currentThread().setName("mtc_isClosing4SendPosition");
						try {
							int c=0;
							do {
								idletripstillopen = loginDetails.getBoolean("OPENIDLE", false);
								leaveBreadcrumb("A=LOGIN_check if idle trip has already been closed->"+idletripstillopen);
								if (idletripstillopen) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {break;}
									c++;
								}
							}  while (idletripstillopen  && c < 11);
						} catch (Exception e){}
						isClosing4SendPosition = false;
						runOnUiThread(new Runnable() {
							public void run() {
								logout_continue_2 (usermessage);
							}
						});
					}
				});
				isClosing4SendPositionThread.start();
			} catch (Exception e) {
				leaveBreadcrumb("I=sessionupdatefailed");
			}
		}
		setloginButtonColor();
	}

	/**
	 * Closes the session after the server accepted the logout: an open pause ends, the calendar
	 * shift closes and the sessions file is written, then the login state is cleared. A session
	 * with an empty number is left as it is.
	 */
	private void logout_continue_2 (String theset) {
		if (Constants.session0 != null) {
			if (!Constants.session0.sessionnumber.equals("")) {
				if (logininPause) {
					Constants.setPauseOff(Constants.session0);
					logininPause = false;
				}
				try {
					GoogleCalendar myGoogleCalendar = new GoogleCalendar();
					myGoogleCalendar.closeShift(Constants.session0);
				} catch (Exception e) {
				}
				breadcrumb.updateSessionsFile(Constants.session0);
			}
		}
		logoutUser();
		mtc.setCredit(false); //we have to make this call since user has logged out
		setloginButtonColor(); //we have to make this call since user has logged out
		if (theset == null)
			showtouser(R.string.logoutsuccessful);
		else
			showtouser(theset);
	}
	/**
	 * Sends the logout request as a POST, up to two attempts; when
	 * Constants.shouldAddShiftToLogoutSession() the body is a JSON object with the totals of
	 * session0. A usable reply goes to logout_continue. When all attempts fail and offline login
	 * is allowed, the shift is closed and the user logged out locally; otherwise an error is
	 * shown.
	 */
	private void unregisterWithDb(final String webphp) {
		if (!intCheck.isNetworkConnected()) {
			if (!Constants.canLoginLocally()) {
				Constants.showGeneralMessage("", getString(R.string.nointernetconnection), MyApp.getCurrentActivity());
				finishPd();
				return;
			}
		}

		new Thread() {
			public void run() {
				InputStream is = null;
				int count = 0;
				HttpURLConnection urlConnection;
				try {
					URL u = new URL(webphp.replaceAll(" ", "%20"));

					String result = null;
					while (true) {
						result = null;
						if (++count > 2) {
							result = null;
						} else {
							try {
								urlConnection = (HttpURLConnection) u.openConnection();
								urlConnection.setDoOutput(true);
								urlConnection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
								urlConnection.setRequestProperty("Content-Type", "application/json");
								urlConnection.setRequestMethod("POST");
								urlConnection.setConnectTimeout(10000);
								urlConnection.setReadTimeout(10000);
								urlConnection.setDoInput(true);
								urlConnection.setUseCaches(false);


								// The body is written only when asked for; without session0 an
								// empty body is sent and the case logged.
								if (Constants.shouldAddShiftToLogoutSession()) {
									OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

									if (Constants.session0 != null) {
										JSONObject postDataParams = new JSONObject();
										postDataParams.put("reserve04", Constants.session0.reserve04);
										postDataParams.put("reserve05", Constants.session0.reserve05);
										postDataParams.put("reserve07", Constants.session0.reserve07);
										// The car information is URL-encoded inside its JSON
										// value.
										postDataParams.put("car", URLEncoder.encode(Constants.session0.reserve08, "UTF-8"));
										postDataParams.put("rsdouble01", Constants.session0.rsdouble01);
										postDataParams.put("rsdouble02", Constants.session0.rsdouble02);
										postDataParams.put("sessionnumber", Constants.session0.sessionnumber);
										postDataParams.put("odoatstart", Constants.session0.odoatstart);
										postDataParams.put("odoatend", Constants.session0.odoatend);
										postDataParams.put("sessionstart", Constants.session0.sessionstart);
										postDataParams.put("sessionend", Constants.session0.sessionend);
										postDataParams.put("pauses", Constants.session0.pauses);
										postDataParams.put("pausesTypes", Constants.session0.pausesTypes);
										postDataParams.put("totalfare", Constants.session0.totalfare);
										postDataParams.put("totaldist", Constants.session0.totaldist);
										postDataParams.put("totaltip", Constants.session0.totaltip);
										postDataParams.put("totaltrips", Constants.session0.totaltrips);
										postDataParams.put("totaltime", Constants.session0.totaltime);
										postDataParams.put("totaldistcancelled", Constants.session0.totaldistcancelled);
										postDataParams.put("totaltripscancelled", Constants.session0.totaltripscancelled);
										postDataParams.put("totaltimecancelled", Constants.session0.totaltimecancelled);
										postDataParams.put("totaldistidle", Constants.session0.totaldistidle);
										postDataParams.put("totaltripsidle", Constants.session0.totaltripsidle);
										postDataParams.put("totaltimeidle", Constants.session0.totaltimeidle);
										postDataParams.put("totaldistactivepause", Constants.session0.totaldistactivepause);
										postDataParams.put("totaltripsactivepause", Constants.session0.totaltripsactivepause);
										postDataParams.put("totaltimeactivepause", Constants.session0.totaltimeactivepause);
										String pays = "";
										// Payments become "key-value;" pairs in map order: cash
										// 12.50 and card 8 give "cash-12.50;card-8;".
										Iterator it = Constants.session0.payments.entrySet().iterator();
										while (it.hasNext()) {
											Map.Entry<String, String> pair = (Map.Entry) it.next();
											pays = pays + pair.getKey() + "-" + pair.getValue() + ";";
										}
										postDataParams.put("payments", pays);
										postDataParams.put("expenses", Constants.session0.reserve13);
										wr.write(postDataParams.toString());
									} else
										leaveBreadcrumb("I=cant add session2");

									wr.flush();
									wr.close();
								}
								if (urlConnection.getResponseCode() >= 400) {
									is = urlConnection.getErrorStream();
								} else is = urlConnection.getInputStream();
								BufferedInputStream in = new BufferedInputStream(is);

								result = convertStreamToString(in);
							} catch (Exception e1) {
								continue;
							}
						}
						try {
							Breadcrumb.leaveBreadcrumb("I=Logout->" + result);
							// A reply of at least 6 characters is handed to logout_continue on the
							// UI thread.
							if (result != null && !result.equals("") && result.length() >= 6 || !Constants.canLoginLocally()) {
								leaveBreadcrumb("A=" + webphp + " GOT:" + result.substring(0, Math.min(200, result.length())));
								final String rslt = result;
								runOnUiThread(new Runnable() {
									public void run() {
										logout_continue(rslt);
									}
								});
								return;
							}
						} catch (Exception e1) {
						}
						break;
					}// while
				} catch (Exception e1) {
					runOnUiThread(new Runnable() {
						public void run() {
							showtouser(R.string.badresponse, Color.RED);
						}
					});
					return;
				}
				// Offline logout: the same session closing as in logout_continue_2, then the local
				// logout and a yellow notice.
				if (Constants.canLoginLocally()) {
					leaveBreadcrumb("A=" + webphp + " failed");

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (!Constants.session0.sessionnumber.equals("")) {
									if (logininPause) {
										Constants.setPauseOff(Constants.session0);
										logininPause = false;
									}
									try {
										GoogleCalendar myGoogleCalendar = new GoogleCalendar();
										myGoogleCalendar.closeShift(Constants.session0);
									} catch (Exception e) {
									}
									breadcrumb.updateSessionsFile(Constants.session0);
								}
							} catch (Exception e) {
								leaveBreadcrumb("I=sessionupdatefailed");
							}
							logoutUser(); //we have to make this call since user has logged out
							setloginButtonColor(); //we have to make this call
							showtouser(R.string.logoutlocally, Color.YELLOW);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							showtouser(R.string.badresponse, Color.RED);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Sends the password reset URL with up to two attempts; of the reply only code 66 segments are
	 * used, shown through message66. The URL is logged with its password values masked.
	 */
	private void requestpwdchange(final String webphp) {
		new Thread() {
			public void run() {
				int count;
				InputStream is = null;

				String myurl = webphp.replaceAll(" ", "%20");
				count = 0;
				String result = null;
				while (true) {
					try {
						URL url = new URL(myurl);
						if (++count <= 2)
							try {
								HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
								urlConnection.setDoOutput(true);
								urlConnection.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
								urlConnection.setConnectTimeout(10000);
								urlConnection.setReadTimeout(10000);
								urlConnection.setDoInput(true);
								urlConnection.setUseCaches(false);

								if (urlConnection.getResponseCode() >= 400) {
									is = urlConnection.getErrorStream();
								} else is = urlConnection.getInputStream();
								BufferedInputStream in = new BufferedInputStream(is);

								result = convertStreamToString(in);
							} catch (Exception e) {
								continue;
							}
					} catch (Exception e) {
					}

					if (result != null) {
						leaveBreadcrumb("A=" + maskPasswords(myurl) + " GOT:" + result.substring(0, Math.min(200, result.length())));

						String[] dummy = result.split("<");
						for (int i = 0; i < dummy.length; i++) {
							String yuka = dummy[i];
							if (yuka.length() >= 2) {

								String type = yuka.substring(0, 2);
								String set;
								// A segment holding only a code gets an empty value.
								if (yuka.length() > 2)
									set = yuka.substring(2);
								else
									set = "";

								if (type.equals("66")) {
									final String vl = set;
									runOnUiThread(new Runnable() {
										public void run() {
											message66(vl);
										}
									});
								}
							}
						}
					} else
						leaveBreadcrumb("A=" + maskPasswords(myurl) + " failed");
					return;
				}// while
			}
		}.start();

	}// end method

	/**
	 * Replaces the values of the pwd, pwdclean and pwdv3c parameters with "***" for logging:
	 * "x.php?user=a&pwd=abc&db=5" becomes "x.php?user=a&pwd=***&db=5". Other parameters stay, and
	 * null gives null.
	 */
	private static String maskPasswords(String url) {
		if (url == null) return null;
		return url.replaceAll("([?&](pwd|pwdclean|pwdv3c)=)[^&]*", "$1***");
	}

	/**
	 * Second step of the reset: asks for the new password again and sends it with channel "M" only
	 * when both entries are equal; a mismatch shows an alert and sends nothing.
	 */
	private void getpwd2 (final String pwd1final) {
		final android.widget.EditText input = new android.widget.EditText(Constants.context);
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		input.setInputType(Constants.loginPasswordType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD));
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder.setMessage(getString(R.string.passwordchange2))
				.setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						String et = input.getText().toString();

						if (!et.equals(pwd1final)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(co);
							builder.setMessage(getString(R.string.pwdmismatch));
							builder.setTitle(getString(R.string.alert));
							builder.setCancelable(false);
							builder.setPositiveButton
									(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}
									);
						builder.show();
							return;
						}
						changepassword(pwd1final, "M");
					}
				});
		builder.setView(input);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shown when the user name field holds no "@", since the reset goes on only with an e-mail
	 * address there.
	 */
	private void alertdriverNothing() {
		TextView tv = Constants.getTextView(getString(R.string.warning_));

		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder.setMessage(getString(R.string.nophoneoremail)).setCancelable(false)
				.setCustomTitle(tv)
				.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void askdriver4Channel(final String pwd1final) {
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
		alertDialog2.setTitle(R.string.smsorphone);
		alertDialog2.setMessage("");
		alertDialog2.setCancelable(false);
		alertDialog2.setNeutralButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		alertDialog2.setNegativeButton(getString(R.string.email), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				changepassword(pwd1final, "M");
			}
		});
		alertDialog2.setPositiveButton(getString(R.string.SMS), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				changepassword(pwd1final, "P");
			}
		});

		AlertDialog alert = alertDialog2.create();
		alert.show();
	}

	/**
	 * The new password goes into the reset URL URL-encoded as pwdv3c and pwdclean and as the value
	 * of Constants.md5passpword as pwd, together with the user, the channel and the login
	 * database.
	 */
	private void changepassword(String etpwd, String channel) {
		String encryptedpassword = Constants.md5passpword(etpwd);

		String	addon= Constants.url()+mtc.getUrlPasswordReset() + "A" + "41" + ".php?user=" + urlEncode(loginusername) + "&mode=" + channel + "&pwdreset=Y&pwdv3c=" + urlEncode(etpwd) +"&pwd=" + encryptedpassword + "&pwdclean=" + urlEncode(etpwd) + "&logindb=" + logindatabase;

		requestpwdchange(addon);
	}

	/**
	 * The first character of set selects the handling, and only "0" shows the rest as an
	 * information dialog: "0Hello" shows "Hello", any other leading character shows nothing.
	 * Errors while showing, such as a window that is gone, are ignored.
	 */
	private void message66(String set) {
		leaveBreadcrumb("I=Message66Login->"+set);
		String toshowrequestnumber = set.substring(0, 1);
		String toshowrequestmessage = set.substring(1);

		if (toshowrequestnumber.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(co);
			builder.setMessage(toshowrequestmessage)
					.setCancelable(false)
					.setTitle(getString(R.string.information))
					.setNegativeButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});
			AlertDialog alertToShow = builder.create();
			try {
				alertToShow.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates breadcrumb on first use, which the other methods need for session files and dialog
	 * colours, then logs through the static Breadcrumb.leaveBreadcrumb.
	 */
	private void leaveBreadcrumb(String text) {
		if (breadcrumb == null) breadcrumb = new Breadcrumb(null, null);
		Breadcrumb.leaveBreadcrumb(text);
	}

	/**
	 * Asks for the odometer before login or logout and calls loginButtonContinue once accepted.
	 * The expected value adds the occupied and idle sums, each divided by 1000, to the odometer
	 * stored at login: "10000" with 12500 and 3000 gives 10015.5, shown as "10016". Logged out,
	 * the field starts with the last value entered for the current chassis; logged in, with the
	 * expected value.
	 */
	private void ask4Odometer() {
		View layout = LayoutInflater.from(this).inflate(R.layout.alertscrollview, null);
		String odometerstring = loginDetails.getString("ENTERODOMETER_" + Constants.getChassisAtLogin(), "0");
		leaveBreadcrumb("I=ODOMETER->" + odometerstring);
		double odocalc = 0;
		try {
			odocalc = Double.parseDouble(odometerstring);
			float occupied = loginDetails.getFloat("ODOMETEROCCUPIED1", 0f);
			leaveBreadcrumb("I=ODOMETEROCCUPIED->" + occupied);
			odocalc += (double) (occupied / 1000f);
			float idle = loginDetails.getFloat("ODOMETERIDLE1", 0f);
			leaveBreadcrumb("I=ODOMETERIDLE->" + idle);
			odocalc += (double) (idle / 1000f);
		} catch (Exception e) {
		}
		final double odocalcfinal = odocalc;
		final EditText odometerinput = (EditText) layout.findViewById(R.id.alerttextinput);
		odometerinput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		DecimalFormat df = new DecimalFormat();
		// Whole numbers without grouping; DecimalFormat rounds half to even, so 10015.5 gives
		// 10016 and 10014.5 gives 10014.
		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);
		df.setDecimalSeparatorAlwaysShown(false);
		df.setGroupingUsed(false);
		// While logged in the key uses the chassis saved at login, so login and logout odometers
		// share a key; before login it is the current chassis.
		final String chassis = Constants.isUserLoggedIn() ? Constants.getChassisAtLogin() : Constants.getChassis();
		String lastodometer = loginDetails.getString("ENTERODOMETER_" + chassis, "");
		odometerinput.setText(lastodometer);
		leaveBreadcrumb("I=ODOMETERIDLE2->" + lastodometer);
		if (Constants.isUserLoggedIn()) {
			leaveBreadcrumb("I=ODOMETERIDLE3->" + df.format(odocalcfinal));
			odometerinput.setText(df.format(odocalcfinal));
		}
		odometerinput.setSelection(odometerinput.length());
		TextView tv = Constants.getTextView(getString(R.string.loginmenu));
		AlertDialog.Builder builder = new AlertDialog.Builder(co);
		builder.setView(layout.findViewById(R.id.alertscrollview));
		builder.setCustomTitle(tv);
		String msg = getString(R.string.enterodomoter);
		msg2showwheremoved = "";
		if (Constants.isUserLoggedIn() && odocalcfinal != 0) {
			msg2showwheremoved = getString(R.string.enterodomoterexpected) + " " + df.format(odocalcfinal);
			msg += msg2showwheremoved;
		}
		((TextView) layout.findViewById(R.id.alerttextview)).setText(msg);
		builder.setCancelable(false);
		builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(odometerinput.getWindowToken(), 0);
			}
		});
		builder.setPositiveButton(getString(R.string.contnue), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String input = odometerinput.getText().toString();
				String overridehint = "";
				// Apostrophes, as in "10'016", are removed, and an empty entry counts as 0.
				String odometer = ((input == null) ? "0" : input).replaceAll("'", "").replaceAll("\\'", "");
				if (odometer.equals("")) odometer = "0";

				// Without a login or without idle trip management the entry is simply stored for
				// the chassis and as the odometer at trip start.
				if (!(Constants.isUserLoggedIn() && Constants.isIdleTripManagementActivated())) {
					editor.putString("ENTERODOMETER_" + chassis, odometer);
					editor.commit();
					float odofloat = 0f;
					try {
						odofloat = Float.parseFloat(odometer);
					} catch (Exception e) {
					}
					Breadcrumb.sharedPrefsEditor.putFloat("ODOATSTARTOFTRIP", odofloat);
					Breadcrumb.sharedPrefsEditor.commit();
				} else {
					// Differences within 1 are accepted. Otherwise the difference as a percentage
					// of the shift distance must stay below the tolerance: 30 on 200 is 15
					// percent, rejected with a tolerance of 10. With no shift distance any
					// difference is rejected when a tolerance is set; a tolerance of 0, as for the
					// long press, accepts all, with a one-time warning for zero shift distance
					// unless turned off.
					int tolerance = Constants.getPlausiBilityTolerance();
					if (itislongclick) tolerance = 0;
					double entered = 0;
					try {
						entered = Double.parseDouble(odometer);
					} catch (Exception e) {
					}
					double delta = entered - odocalcfinal;
					boolean notplausible;
					if ((delta < -1.0 || delta > 1.0) && Constants.session0 != null) {
						double shiftdistance = Constants.session0.totaldist + Constants.session0.totaldistactivepause
								+ Constants.session0.totaldistcancelled + Constants.session0.totaldistidle;
						if (shiftdistance != 0) {
							double percentage = Math.abs(delta) / shiftdistance * 100.0;
							notplausible = tolerance != 0 && percentage >= tolerance;
						} else if (tolerance != 0) {
							notplausible = true;
						} else {
							if (!itislongclick && !Constants.retrieveValue("PERCENTAGEWARNINGATENDOFTRIP").equals("Y")) {
								String warning = getString(R.string.percentagewarningatendoftrip);
								TextView tvimportant = Constants.getTextView(getString(R.string.important));
								AlertDialog.Builder builderwarning = new AlertDialog.Builder(MyApp.getCurrentActivity());
								builderwarning.setCustomTitle(tvimportant);
								builderwarning.setMessage(warning);
								builderwarning.setCancelable(true);
								builderwarning.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								builderwarning.setNegativeButton(getString(R.string.dontshowagain), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Constants.storedata("PERCENTAGEWARNINGATENDOFTRIP", "Y");
										dialog.dismiss();
									}
								});
								builderwarning.show();
							}
							notplausible = false;
						}
					} else
						notplausible = false;

					// A rejected entry stops here, so the odometer is not stored and
					// loginButtonContinue is not called.
					if (notplausible) {
						String override = Constants.canOverridePercentage()
								? " " + getString(R.string.odoinputimpossibleoverride) : overridehint;
						String errmsg = getString(R.string.odoinputimpossible) + " " + tolerance + "%." + override;
						showtouser(errmsg, Color.RED);
						leaveBreadcrumb(errmsg);
						return;
					}
					leaveBreadcrumb("A=Adjusting KM at logout->" + delta);
					String idletype;
					if (delta < 0)
						idletype = "OTH";
					else
						idletype = "MOV";
					// A positive difference is written as a one-second idle trip of type MOV:
					// session totals, reserve09 gaining for 30 the part "MOV;30.0-1000;", a
					// history file, a calendar entry and, when URLENDOFTRIP is set, a report.
					if (delta > 0 && Constants.session0 != null) {
						// the missing distance is booked as an idle trip
						Constants.session0.totaldistidle += delta;
						Constants.session0.totaltimeidle += 1000;
						Constants.session0.totaltripsidle += 1;
						Constants.session0.reserve09 += idletype + ";" + delta + "-1000;";
						breadcrumb.updateSessionsFile(Constants.session0);
						Map map = new HashMap<>();
						SharedPreferences mypref = PreferenceManager.getDefaultSharedPreferences(mtc);
						// These entries take the last trip reference with a leading minus as trip
						// number, "-1" when none is stored.
						String tripnumber = "-" + mypref.getString("LASTTRIPREFERENCE", "1");
						map.put("version", "5.2.1.2");
						map.put("tripnumber", "" + tripnumber);
						if (Constants.isUserLoggedIn() && Constants.session0 != null)
							map.put("shifttripnumberidle", "" + Constants.session0.totaltripsidle);
						Date now = new Date();
						map.put("started", sdf.format(Long.valueOf(now.getTime() - 1000)));
						map.put("shift", Constants.session0.sessionnumber);
						map.put("local", LOCAL() ? "Y" : "N");
						map.put("ended", sdf.format(Long.valueOf(now.getTime())));
						// Two decimals in the default locale, so 30 gives "30.00".
						String distance = new DecimalFormat("0.00").format(delta);
						map.put("distance", distance);
						map.put("idletype", idletype + "-" + distance + ";");
						map.put("userid", Constants.loggedinId());
						map.put("userloggedin", Constants.loggedinUser());
						String odoatlogin = loginDetails.getString("ENTERODOMETER_" + Constants.getChassisAtLogin(), "0");
						String odometerformatted;
						try {
							odometerformatted = Constants.taximeter0Formatter.format(Double.parseDouble(odoatlogin));
						} catch (Exception e) {
							odometerformatted = "";
						}
						map.put("odometer", odometerformatted);
						map.put("odometercalculated", "" + Constants.taximeter0Formatter.format(odocalcfinal + delta));
						map.put("kmmiles", mypref.getString("KMMIL", "K").equals("K") ? getString(R.string.km) : getString(R.string.ml));
						map.put("vehicleid", Constants.OBD_is_Master ? mypref.getString("OBDVIN", "") : "");
						File path = Constants.pathSetup();
						try {
							new File(path + "/" + Constants.MTCHISTORY).mkdirs();
							String filename = path + "/" + Constants.MTCHISTORY + "/Hist_" + new Date().getTime() + "C.xml";
							map.put("path", filename);
							File histfile = new File(filename);
							leaveBreadcrumb("A=Login FileCreate->" + filename);
							Constants.createPlistHistory(map, histfile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							new GoogleCalendar().addTrip(map, new Date(now.getTime() - 1000), new Date(now.getTime()), 0);
						} catch (Exception e) {
							leaveBreadcrumb("I=GoogCal_idlcrashed");
						}
						String urlendoftrip = mypref.getString("URLENDOFTRIP", null);
						if (urlendoftrip != null && urlendoftrip.length() != 0) {
							String drivername;
							try {
								drivername = URLEncoder.encode(mypref.getString("drivername", ""), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								return;
							}
							String started = sdf.format(now);
							String params = "&tripnumber=" + tripnumber;
							params += "&AR=0&AS=0&tariffend=" + getString(R.string.leerfahrt);
							params += "&shift=" + Constants.session0.sessionnumber;
							params += "&local=" + (LOCAL() ? "Y" : "N") + "&logindb=" + Constants.logedinDatabase();
							params += "&loginuser=" + urlEncode(Constants.loggedinUser());
							params += "&loginudid=" + mypref.getString("UDIDLOGIN", "");
							params += "&loginid=" + Constants.loggedinId();
							params += "&latstart=0&lonstart=0&started=" + started + "&pass=";
							params += "&companyname=" + mypref.getString("taxicompanyname", "")
									+ "&companytel=" + mypref.getString("taxicompanytel", "")
									+ "&drivername=" + drivername
									+ "&licence=" + mypref.getString("licence", "")
									+ "&carnumber=" + mypref.getString("carnumber", "")
									+ "&driversemail=" + mypref.getString("driveremail", "");
							params += "&from=";
							params += "&version=5.2.1.2&U=" + mypref.getString("UDIDLOGIN", "")
									+ "&ostreet=&ocity=&ostate=&ozip=&screenshot=N";
							new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
							Constants.feedback(urlendoftrip + "?code=2&idle=Y&idletype=" + idletype + "&distance=" + distance
									+ "&latend=0&lonend=0" + params + "&tariffend=" + getString(R.string.leerfahrt)
									+ "&odometer=" + (odocalcfinal + delta) + "&&ended=" + sdf.format(Long.valueOf(now.getTime()))
									+ "&to=&payment=&obd=" + (Constants.OBD_is_Master ? "Y" : "N")
									+ "&obdvin=" + Constants.getChassis() + "&dstreet=&dcity=&dstate=&dzip=&note=", "reportcompany");
						}
					}
					// The entered value becomes the stored odometer for the chassis whether or not
					// a trip was booked.
					editor.putString("ENTERODOMETER_" + chassis, odometer);
					editor.commit();
				}
				leaveBreadcrumb("U=enterodomoter->" + odometer + " " + logindone);
				editor.commit();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(odometerinput.getWindowToken(), 0);
				loginButtonContinue();
			}
		});
		alertOdometer = builder.create();
		alertOdometer.show();
		View alertMessage = alertOdometer.findViewById(android.R.id.message);
		if (alertMessage != null) alertMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertOdometer.setMessage(msg2showwheremoved);
			}
		});
	}

	private void addSession2File(String thisone) {
		addSession2File(thisone, false);
	}

	/**
	 * Puts a new session at the head of the sessions list, so it takes index 0, the index onResume
	 * passes to getSession. It records the odometer at login, start time, offline flag, chassis,
	 * shift number, last logout time, confirmed delta, server odometer, code 31 value and car,
	 * company and driver information. Nothing happens when the list is null.
	 */
	private void addSession2File(String thisone, boolean local) {
		ArrayList<Session> sessionList = breadcrumb.getSessionList();
		if (sessionList != null) {
			Session session = new Session();
			session.odoatstart = loginDetails.getString("ENTERODOMETER_" + Constants.getChassisAtLogin(), "0");
			session.sessionnumber = thisone;
			session.sessionstart = new Date().getTime();
			session.local = local;
			session.pauses = "";
			session.pausesTypes = "";
			session.reserve04 = Constants.getChassisAtLogin();
			session.reserve05 = loginShiftNumber;
			session.reserve06 = loginDetails.getString("LOGOUTSHIFTLAST", "0");
			session.reserve07 = loginDetails.getString("ITAXFREMDNUTZUNG", "0");
			session.reserve08 = mtc.getCarInformation(true).toString();
			session.reserve10 = tachofromserverF1;
			session.reserve14 = part31;
			session.reserve11 = mtc.getCompanyInformation(true).toString();
			session.reserve12 = mtc.getDriverInformation(true, false).toString();
			Login.local = local;
			sessionList.add(0, session);
			leaveBreadcrumb("A=LoginSessionAdded->" + thisone);
			breadcrumb.writeSession2File(sessionList);
			new GoogleCalendar().openShift(Constants.session0);
		}
	}

	/**
	 * A grant sets wehavePhone; a refusal that may still be explained offers to ask again with the
	 * same request code. A refusal without rationale, or an empty result from a cancelled request,
	 * changes nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_READ_PHONE_STATE: {
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						wehavePhone = true;
					} else if (ActivityCompat.shouldShowRequestPermissionRationale
							(this, Manifest.permission.READ_PHONE_STATE)
					) {			// user refused
						android.app.AlertDialog.Builder openAlertBoxBuilder = new android.app.AlertDialog.Builder(this);
						TextView tv = Constants.getTextView(getString(R.string.information));
						openAlertBoxBuilder .setMessage(getString(R.string.phonerejected))
								.setCancelable(true)
								.setCustomTitle(tv)
								.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.setPositiveButton(getString(R.string.askagain), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ActivityCompat.requestPermissions(thisActivity,
												new String[]{android.Manifest.permission.READ_PHONE_STATE},
												REQUEST_READ_PHONE_STATE);
									}
								});
						AlertDialog alert = openAlertBoxBuilder.create();
						alert.show();
						if (breadcrumb != null)
							this.breadcrumb.setAlertButtonColors(alert);
					}
				}
				break;
			}
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		return false;
	}

	private boolean isMyServiceRunning_old(Class<?> serviceClass) {
		if (Build.VERSION.SDK_INT >= 26) return false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back is ignored while a forced, mandatory login is still missing; otherwise the screen
	 * closes. The back icon and the header use this too.
	 */
	public void onBackPressed() {
		if (Constants.loginRequired() && !Constants.isUserLoggedIn() && Constants.isLoginScreenForced() ) {
			return;
		}
		finish();
	}

	private void setShiftView() {
	}

	/**
	 * Reads the VIN over the OBD socket while logged out, when Constants.isSuisse() or OBD is
	 * mandatory or running; the speed command runs before the VIN command after
	 * PersistentCommand.reset(). Any failure stores "?". On success dbaseold of -1 makes the next
	 * lookup fetch the vehicle list again, so it can match the new VIN.
	 */
	private void getOBDVinagain(EditText pvin) {
		if (Constants.isUserLoggedIn()) return;
		if (Constants.isSuisse() || Constants.isOBDMandatory() || Constants.isOBDupAndRunning()) {
			String vin = "?";
			boolean success;
			try {
				PersistentCommand.reset();
				Constants.OBDspeedCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
				Constants.OBDVinCommand.run(Constants.OBDsocket.getInputStream(), Constants.OBDsocket.getOutputStream());
				vin = Constants.obdVinReadableForm(Constants.OBDVinCommand.getResult());
				leaveBreadcrumb("I=OBD_again->" + vin);
				// Throwing here only routes an empty VIN into the failure branch.
				if (vin.isEmpty()) throw new ArithmeticException();
				doToast("CHASSIS:" + vin);
				success = true;
			} catch (Exception e) {
				leaveBreadcrumb("I=OBD_again crashed");
				doToast(getString(R.string.chassisretrievefailed));
				success = false;
			}
			String vinpref = Constants.setObdVinPref(vin);
			if (!getOBDFromV3c(pvin))
				setChassisInputField(pvin, vinpref, false);
			else
				setChassisInputField(pvin, getString(R.string.pleasewait), false);
			if (success) {
				dbaseold = -1;
				showhidecarplate(false);
			}
		}
	}

	private boolean getOBDFromV3c(final EditText pvin) {
		return false;
	}
	/**
	 * Handles the OBD lookup reply: on success the OBDData object is stored, its reference fills
	 * the database field when present and its plate goes into the chassis hint; an empty or failed
	 * reply clears OBDData and shows the error text.
	 */
	final void obdCheckreturned (String responseString) {
		if (responseString == null || responseString.equals("")) {
			Constants.storedata("OBDData", "");
			setChassisInputField(chassisInputText, getString(R.string.error), false);
			return;
		}
		if (Constants.checkDataAvail(CommonUtilities.action_str, responseString)) {
			JSONObject resultObj = Constants.getJsonObject(responseString);
			resultObj = Constants.getJsonObject("OBDData", resultObj);
			Constants.storedata("OBDData", resultObj.toString());
			String plate =  Constants.getJsonValueStr("vLicencePlate", resultObj);
			String dbase = Constants.getJsonValueStr("vTgpsReference", resultObj);
			if (dbase != null && !dbase.equals("")) {
				EditText tv = findViewById(R.id.logindatabase);
				tv.setText(dbase);
				tv.invalidate();
			}
			setChassisInputField(chassisInputText, plate, false);
		} else {
			Constants.storedata("OBDData", "");
			setChassisInputField(chassisInputText, getString(R.string.error), false);
		}
	}
    /**
     * Sends callOnLogout for the driver to the V3 service stored at login, on a thread;
     * Constants.logOutUser follows only when the reply's action flag is set, otherwise the reply
     * message or a general error is shown.
     */
    public void logoutFromDevice(Context mContext, String from) {
		String webphpx = "";
		String User_Profile = Constants.retrieveValue("User_Profile");
		final String baseurl = Constants.retrieveValue("V3URL") + "/" + Constants.retrieveValue("V3URLSERVICE");
		webphpx = "?type=callOnLogout";
		webphpx += "&iMemberId=" + Constants.getMemberId(null);
		webphpx += "&UserType=" + "Driver";

		webphpx += Constants.generalStuffForV3C(User_Profile);
		final String wphp = baseurl + webphpx;

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final String responseString = Constants.webservices(wphp);
				runOnUiThread(new Runnable() {
					public void run() {
							if (responseString == null || responseString.equals("")) {
								Constants.showError(Login.this);
							} else {
								if (Constants.checkDataAvail(CommonUtilities.action_str, responseString)) {
									Constants.logOutUser();

								} else {
									Constants.showGeneralMessage("", Constants.retrieveLangLBl("", Constants.getJsonValue(CommonUtilities.message_str, responseString)), Login.this);
								}
							}
					}
				});
			}
		});
		t.start();
	}
	public void showAppUpdateDialog(String message) {
	}
	/**
	 * Inflates the custom toast; color is read as a colour resource id and background as a colour
	 * value, each given as a decimal string, and a value that fails is ignored.
	 */
	private View toastView(String s, String color, String background) {
		LayoutInflater inflater = (LayoutInflater) Constants.contextMTC.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_container));
		if (s != "") {
			TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
			text.setText(s);
		}
		if (color != null)
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int co = Integer.parseInt(color);
				text.setTextColor(ResourcesCompat.getColor(getResources(), co, null));
			} catch (Exception e) {
			}
		if (background != null)
			try {
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				int co = Integer.parseInt(background);
				text.setBackgroundColor(co);
			} catch (Exception e) {
			}
		return layout;
	}

	/**
	 * Short toast at the bottom, posted to the UI thread so background threads such as the
	 * terminal closing thread can use it.
	 */
	private void doToast(final String vl) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(co, vl, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});
	}
	/**
	 * Long toast in the custom layout, used for failures.
	 */
	private void doToastRed(final String vl) {
		runOnUiThread(new Runnable() {
			public void run() {
				View view = toastView(vl, "-1", "-65536");
				Toast toast = Toast.makeText(co, "", Toast.LENGTH_LONG);
				toast.setView(view);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});
	}
	/**
	 * Debounces the vehicle lookup: each edit samples user name and database, waits 3 seconds and
	 * calls showhidecarplate(false) only if both are unchanged. Typing "1", "12", "123" quickly
	 * starts three waits, and only the last finds no change, so one lookup runs.
	 */
	private boolean showhidecarplate() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread aa = new Thread(new Runnable() {
					public void run() {
						EditText etuser = (EditText) findViewById(R.id.loginusername);
						EditText etdb = (EditText) findViewById(R.id.logindatabase);
						String user = etuser.getText().toString();
						String databas = etdb.getText().toString();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						String user1 = etuser.getText().toString();
						String databas1 = etdb.getText().toString();
						if (user.equals(user1) && databas.equals(databas1)) {
							runOnUiThread(new Runnable() {
								public void run() {
									showhidecarplate(false);
								}
							});
						}
					}
				});
				aa.start();
			}
		});
		t.start();
		return true;
	}

	/**
	 * Enables the vehicle field and fetches the vehicle list. The field is dimmed and false
	 * returned when logged in, when either input is empty or when the database is not a number of
	 * at least 100, such as "42" or "abc". No fetch runs when user and database match the last
	 * fetch, or when display is true, as for a tap. A fetch clears selection and calibrations and
	 * shows "?" until the reply arrives.
	 */
	private boolean showhidecarplate(boolean display) {
		if (snackbar != null) snackbar.dismiss();
        String user, logdb;
		EditText etuser = (EditText) findViewById(R.id.loginusername);
		EditText etdb = (EditText) findViewById(R.id.logindatabase);
		user = etuser.getText().toString();
		logdb = etdb.getText().toString();
		int dbase = 0;

		try {
			dbase = Integer.parseInt(logdb);
		} catch (Exception e) {
		}
		if (dbase == 0 || dbase < 100 || Constants.isUserLoggedIn() || user.isEmpty() || logdb.isEmpty()) {
			loginCarplateText.setAlpha(0.3f);
			loginCarplate.setAlpha(0.3f);
			return false;
		}
		loginCarplateText.setAlpha(1.0f);
		loginCarplate.setAlpha(1.0f);
		try {
			if (dbase == dbaseold && user.equals(usernameold)) return true;
			if (display) return true;
			dbaseold = dbase;
			usernameold = user;
			selectedcar4login = "";
			selectedcarisvirtual = "N";
			Constants.storedata("SELECTEDCRA4LOGIN", "");
			Constants.storedata("SELECTEDCARISVIRTUAL", selectedcarisvirtual);
			Constants.storedata("CALIBRATIONGPS", "");
			Constants.storedata("CALIBRATIONOBD", "");
			loginCarplate.setText("?");
			savelogincarplate();

			cars4login = new JSONArray();
			final String wphp = Constants.url() + "cars4login" + "A" + "41" + ".php?user=" + urlEncode(user);
			String wphp2 = wphp + "&db=" + logdb;

			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {

					final String responseString = Constants.webservices(wphp2);
					runOnUiThread(new Runnable() {
                        public void run() {
								if (responseString == null || responseString.equals(""))
									showSnackbar(findViewById(R.id.loginlogo), getString(R.string.carplatecannotbeshown), "...", true);
								else {
									if (Constants.checkDataAvail(CommonUtilities.action_str, responseString)) {
										v3c = Constants.checkDataAvail(CommonUtilities.action_v3c, responseString);
										cars4login = Constants.getJsonArray(CommonUtilities.message_str, responseString);
										if (cars4login != null) {
											String obdfromMyCPU = Constants.getObdVinPref();
											int foundobd = -1;

											// With a running OBD link and a valid VIN, the car
											// whose vOBD equals it is marked selected and every
											// other virtual car is removed; the loop runs
											// backwards so removals do not shift the positions
											// still to visit.
											boolean lookforobd = Constants.isOBDupAndRunning() && Constants.isOBDFormatOk(obdfromMyCPU);
											if (lookforobd) {
												for (int i = 0; i < cars4login.length(); i++) {
													JSONObject thiscar = Constants.getJsonObject(cars4login, i);
													String obdfromV3c = Constants.getJsonValue("vOBD", thiscar.toString());
													if (obdfromV3c != null && obdfromV3c.equals(obdfromMyCPU)) {
														try {
															thiscar.put("selected", "Y");
														} catch (JSONException e) {
														}
														foundobd = i;
														break;
													}
												}
												if (foundobd >= 0) {
													for (int i = cars4login.length() - 1; i >= 0; i--)
														if (i != foundobd) {
															JSONObject thiscar = Constants.getJsonObject(cars4login, i);
															String virtcar = Constants.getJsonValue("vVirtualCar", thiscar.toString());
															if (virtcar.equals("Yes"))
																cars4login.remove(i);
														}
												}
											}
											try {
												// Without v3c and without an OBD match, an entry for
												// an unlisted vehicle with id 0 is added and
												// selected; id 0 makes the login send an empty
												// odometer.
												if (!v3c && foundobd < 0) {
													JSONObject thiscar = new JSONObject();
													thiscar.put("vMake", getString(R.string.carnoneofthese));
													thiscar.put("vTitle", "");
													thiscar.put("vLicencePlate", "");
													thiscar.put("iDriverVehicleId", 0);
													thiscar.put("selected", "Y");
													cars4login.put(thiscar);
												}
											} catch (JSONException e) {
											}

											// The first selected entry becomes the current choice
											// with its calibrations; its label is make, title and
											// plate separated by spaces.
											for (int i = 0; i < cars4login.length(); i++) {
												JSONObject thiscar = Constants.getJsonObject(cars4login, i);
												String selected = Constants.getJsonValue("selected", thiscar.toString());
												if (selected.equals("Y")) {
													selectedcar4login = Constants.getJsonValue("iDriverVehicleId", thiscar.toString());
													selectedcarisvirtual = Constants.getJsonValue("vVirtualCar", thiscar.toString());
													String vCalibrationGPS = Constants.getJsonValue("vCalibrationGPS", thiscar.toString());
													String vCalibrationOBD = Constants.getJsonValue("vCalibrationOBD", thiscar.toString());
													Constants.storedata("CALIBRATIONGPS", vCalibrationGPS);
													Constants.storedata("CALIBRATIONOBD", vCalibrationOBD);

													String mchnam = Constants.getJsonValue("vMake", thiscar.toString()) +
															" " + Constants.getJsonValue("vTitle", thiscar.toString()) +
															" " + Constants.getJsonValue("vLicencePlate", thiscar.toString());
													loginCarplate.setText(mchnam);
													savelogincarplate();
													break;
												}
											}
										} else {
											showSnackbar(findViewById(R.id.loginlogo), getString(R.string.carplatecannotbeshown), "...", true);
										}
										Constants.storedata("SELECTEDCARISVIRTUAL", selectedcarisvirtual);
										Constants.storedata("SELECTEDCRA4LOGIN", selectedcar4login);
									} else {
										showSnackbar(findViewById(R.id.loginlogo), getString(R.string.carplatecannotbeshown), "...", true);
									}
								}
								// An empty list, also after a failed reply, shows "---" and clears
								// the calibrations.
								if (cars4login.length() == 0) {
									loginCarplate.setText("---");
									Constants.storedata("CALIBRATIONGPS", "");
									Constants.storedata("CALIBRATIONOBD", "");
									savelogincarplate();
								}
							}
					});

				}
			});
			t.start();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Opens the picker over cars4login, or only a note when the list is empty. Each row shows
	 * make, title and plate, the vOBD value in brackets when present and a Virtual line when
	 * vVirtualCar is "Y". Rows follow list order, so onItemClick can index cars4login by position.
	 */
	private void showavailablecars() {
		if (cars4login.length() == 0) {
			showSnackbar(findViewById(R.id.loginlogo), getString(R.string.carplateniente), "...", true);
			return;
		}
		try {
			snackbar.dismiss();
		} catch (Exception e) {
		}

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyApp.getCurrentActivity());
		LayoutInflater inflater = (LayoutInflater) MyApp.getCurrentActivity().getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_selectcar_view, null);
		MTextView VehiclesTitleTxt = dialogView.findViewById(R.id.VehiclesTitleTxt);
		MTextView mangeVehiclesTxt = dialogView.findViewById(R.id.mangeVehiclesTxt);
		MTextView addVehiclesTxt = dialogView.findViewById(R.id.addVehiclesTxt);
		RecyclerView vehiclesRecyclerView = dialogView.findViewById(R.id.vehiclesRecyclerView);

		vehiclesRecyclerView.addItemDecoration(new DividerItemDecoration(vehiclesRecyclerView.getContext(), LinearLayoutManager.VERTICAL));

		dialogBuilder.setView(dialogView);

		VehiclesTitleTxt.setText(getString(R.string.selectyourvehicle));
		addVehiclesTxt.setVisibility(View.GONE);

		ArrayList<HashMap<String, String>> cars = new ArrayList<HashMap<String, String>>();
		for (int iq = 0; iq < cars4login.length(); iq++) {
			JSONObject thiscar = Constants.getJsonObject(cars4login, iq);
			String obdfromV3c = Constants.getJsonValue("vOBD", thiscar.toString());

			boolean isvirtual = Constants.getJsonValue("vVirtualCar", thiscar.toString()).equals("Y");
			String virtcar = (isvirtual) ? "\n" + "Virtual" : "";

			HashMap<String, String> map = new HashMap<>();

			map.put("car", Constants.getJsonValue("vMake", thiscar.toString()) + " " + Constants.getJsonValue("vTitle", thiscar.toString()) + " " + Constants.getJsonValue("vLicencePlate", thiscar.toString()) + ((!obdfromV3c.isEmpty()) ? "\n" + "(" + obdfromV3c + ")" : "") + virtcar);
			map.put("iDriverVehicleId", Constants.getJsonValue("iDriverVehicleId", thiscar.toString()));

			cars.add(map);
		}

		ManageVehicleListAdapter manageVehicleListAdapter = new ManageVehicleListAdapter(MyApp.getCurrentActivity(), cars, selectedcar4login);
		vehiclesRecyclerView.setAdapter(manageVehicleListAdapter);
		manageVehicleListAdapter.setOnItemClickList(this);

		list_car = dialogBuilder.create();
		if (Constants.isRTLmode()) Constants.forceRTLIfSupported(list_car);

		list_car.show();
		list_car.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appThemeColor_1));
		list_car.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
		list_car.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Constants.hideKeyboard(MyApp.getCurrentActivity());
			}
		});

	}

	AlertDialog list_car;

	/**
	 * Makes the clicked car the choice: id, virtual flag and calibrations are stored and the label
	 * saved; errors are ignored.
	 */
	@Override
	public void onItemClick(int position, int viewClickId) {
		try {
			list_car.dismiss();
			JSONObject thiscar = Constants.getJsonObject(cars4login, position);

			selectedcar4login = Constants.getJsonValue("iDriverVehicleId", thiscar.toString());
			selectedcarisvirtual = Constants.getJsonValue("vVirtualCar", thiscar.toString());
			Constants.storedata("SELECTEDCRA4LOGIN", selectedcar4login);
			Constants.storedata("SELECTEDCARISVIRTUAL", selectedcarisvirtual);

			String vCalibrationGPS = Constants.getJsonValue("vCalibrationGPS", thiscar.toString());
			String vCalibrationOBD = Constants.getJsonValue("vCalibrationOBD", thiscar.toString());
			Constants.storedata("CALIBRATIONGPS", vCalibrationGPS);
			Constants.storedata("CALIBRATIONOBD", vCalibrationOBD);

			String mchnam = Constants.getJsonValue("vMake", thiscar.toString()) + " " + Constants.getJsonValue("vTitle", thiscar.toString()) + " " + Constants.getJsonValue("vLicencePlate", thiscar.toString());
			loginCarplate.setText(mchnam);
			savelogincarplate();
		} catch (Exception e) {
		}
	}

	/**
	 * The label is stored so onCreate can show it again while logged in.
	 */
	private void savelogincarplate() {
		Constants.storedata("SAVELOGINCARPLATE", loginCarplate.getText().toString());
	}
	private String getlogincarplate() {
		return Constants.retrieveValue("SAVELOGINCARPLATE");
	}

	/**
	 * Replaces any shown snackbar with an indefinite one whose text is limited to two lines; with
	 * doit the action opens a dialog with the full message.
	 */
	public void showSnackbar(View v, String message, String action, final boolean doit) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (snackbar != null) {
						snackbar.dismiss();
						snackbar = null;
					}
				}
				catch (Exception e) {}

				if (snackbar == null) {
					snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE)
							.setAction(action
									, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (doit) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MyApp.getCurrentActivity());
										builder.setMessage(message)
												.setCustomTitle(Constants.getTextView(getString(R.string.information)))
												.setCancelable(true)
												.setPositiveButton
														(
																getString(R.string.ok)
																, new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																	}
																}
														)
										;
										builder.create().show();
									}
								}
							});

					TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
					textView.setMaxLines(2);
					snackbar.setActionTextColor(Constants.context.getResources().getColor(R.color.white));
					textView.setTextColor(Color.RED);
				}

				snackbar.show();

			}
		});

	}
	/**
	 * Shows an existing snackbar again as it is and builds one from message only when none exists.
	 */
	public void showSnackbar(final View v, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (snackbar == null) snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE);
				snackbar.show();
			}
		});

	}

	/**
	 * Opens the login menu from the top-right icon; the registration entry shows only when
	 * Constants.isSuisse(), the password reset otherwise.
	 */
	public class setOnClickListLogin implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rightImgView) {
				ImageView rightBtn = findViewById(R.id.rightImgView);
				PopupMenu popupMenu = new PopupMenu(MyApp.getCurrentActivity(), rightBtn);
				popupMenu.getMenuInflater().inflate(R.menu.loginmenu, popupMenu.getMenu());

				Menu menu = popupMenu.getMenu();

				menu.findItem(R.id.register_suisse).setVisible(Constants.isSuisse());
				menu.findItem(R.id.reset_password).setVisible(!Constants.isSuisse());

				popupMenu.show();

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						return menuItemWasSelected(item);
					}
				});
			}
		}
	}

	/**
	 * The password reset needs an e-mail address in the user name field, then asks for the new
	 * password and passes it to getpwd2 for confirmation. Registration opens the sign-up page in a
	 * browser. Errors are reported to Crashlytics and the item still counts as handled.
	 */
	private boolean menuItemWasSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
				case R.id.reset_password:
					leaveBreadcrumb("U=passwordresetrequest");
					String email = ((EditText) findViewById(R.id.loginusername)).getText().toString();
					if (!email.contains("@")) {
						alertdriverNothing();
						return true;
					}

					final android.widget.EditText input = new android.widget.EditText(Constants.context);
					input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					input.setInputType(Constants.loginPasswordType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

					AlertDialog.Builder builder = new AlertDialog.Builder(co);
					builder.setMessage(getString(R.string.passwordchange1))
							.setCancelable(false)
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									String et = input.getText().toString();
									getpwd2(et);

								}
							});
					builder.setView(input);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();


					return true;
				case R.id.register_suisse:
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://register.example/sign-up"));
					startActivity(intent);
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return true;
	}
}
