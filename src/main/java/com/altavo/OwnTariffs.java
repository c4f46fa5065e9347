/*
 * Lists the device's own tariffs and the company access codes, and lets the user add, edit, remove
 * and validate them. onCreate takes the shared main activity from Constants.contextMTC, fixes the
 * screen orientation and calls showown, which rebuilds the whole screen from FareEngine.tarifsOWN
 * and mtc.tarifsCompany. Own tariffs are edited in TariffonDevice, started with request code
 * OWNTARIFF; onActivityResult then redraws the list. valid sends the codes to the server on a
 * background thread. getUrlTarifsThread stores the split answer in otWWW and hands control back to
 * the UI thread, and showown then shows a description under each matching code.
 */
package com.altavo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

public class OwnTariffs extends AppCompatActivity {

  ImageView backImgView;
  AltaVoActivity mtc;
  /**
   * Request code for every TariffonDevice launch; onActivityResult reacts only to this value.
   */
  static int OWNTARIFF=999;

  /**
   * Kept in a field so that, after the retry loop, the last opened connection can be disconnected;
   * it is reset to null afterwards.
   */
  HttpURLConnection connectionWWW = null;
  /**
   * Server answer split at "<". It starts empty, so no code descriptions appear until a validation
   * succeeds. For a code found at index y, showown shows element y+1 as its description.
   */
  String[] otWWW = new String[0];

  /**
   * Created on the first leaveBreadcrumb call, which onCreate makes before any dialog can open;
   * makealert and makedelete use it to colour dialog buttons.
   */
  Breadcrumb breadcrumb = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.owntariffs);
    backImgView = (ImageView) findViewById(R.id.backImgView);
    backImgView.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        onBackPressed();
      }
    });
    MTextView textView = findViewById(R.id.titleTxt);
    textView.setText(getString(R.string.company_tariffs_access_codes));
    mtc = Constants.contextMTC;
    // The screen cannot work without the main activity's data, so the whole process exits when it
    // is absent.
    if ( mtc == null ) {
      System.exit(0);
      return;
    }
    // Rotation follows the sensor only when rotation is allowed and the fare engine is stopped; in
    // every other case the orientation is locked.
    if ( !Constants.allowRotation()){
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }else{
      if ( FareEngine.stopped ) {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }else{
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
      }
    }
    leaveBreadcrumb("U=OwnTariffs selected");
    showown();
  }

  public void showown(){
    Button btn;
    TextView txt;
    LinearLayout ll = (LinearLayout) findViewById(R.id.owntariffs);
    // Every call rebuilds the layout from scratch, so clearing it first keeps repeated redraws
    // after edits from duplicating rows.
    ll.removeAllViews();
    try {

      // the tariff configurations of this device - assigned to companies
      btn = new MButton(this);
      btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      btn.setText(getString(R.string.newowntariff));
      ll.addView(btn);
      btn.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          makenewOwn();
        }
      });
      for (int i = 0;i<FareEngine.tarifsOWN.size(); i++) {
        // Each listener captures the row's position at build time; this stays correct because
        // every change to the list is followed by a full redraw.
        final int indx = i;
        tarifdata tariff = FareEngine.tarifsOWN.get(i);
        txt = new TextView(this);
        txt.setTextColor(Color.BLACK);
        txt.setBackgroundColor(Color.WHITE);
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txt.setText("");
        // Empty text views with size 6 act as vertical spacers throughout the screen.
        txt.setTextSize(6);
        ll.addView(txt);
        btn = new MButton(this);
        btn.setText(tariff.area_desc + "\n" + tariff.area_tarifuserdesc);
        ll.addView(btn);
        btn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            manageOwnTariff(indx);
          }
        });
        txt = new TextView(this);
        txt.setTextColor(Color.RED);
        txt.setBackgroundColor(Color.WHITE);
        txt.setGravity(Gravity.LEFT);
        txt.setText("Remove");
        ll.addView(txt);
        txt.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            deleteOwnTariff(indx);
          }
        });
      }
      TextView tv = new TextView(this);
      tv.setTextColor(Color.RED);
      tv.setBackgroundColor(Color.WHITE);
      tv.setGravity(Gravity.LEFT);
      tv.setText("");
      tv.setTextSize(6);
      ll.addView(tv);
    }catch(Exception e){
      ;
    }

    // the text panel with access codes
    TextView txtQuickStart = new TextView(this);
    txtQuickStart.setText(getString(R.string.quickstart));
    txtQuickStart.setTextColor(Color.BLACK);
    txtQuickStart.setBackgroundColor(Color.WHITE);
    txtQuickStart.setTextSize(18);
    txtQuickStart.setGravity(Gravity.LEFT);
    ll.addView(txtQuickStart);
    TextView space = new TextView(this);
    space.setText(" ");
    space.setTextColor(Color.BLACK);
    space.setBackgroundColor(Color.WHITE);
    space.setTextSize(6);
    space.setGravity(Gravity.LEFT);
    ll.addView(space);
    TextView text = new TextView(this);
    text.setText(getString(R.string.localtariffshelp));
    text.setTextColor(Color.BLACK);
    text.setBackgroundColor(Color.WHITE);
    text.setTextSize(18);
    text.setGravity(Gravity.LEFT);
    ll.addView(text);
    space = new TextView(this);
    space.setText(" ");
    space.setTextColor(Color.BLACK);
    space.setBackgroundColor(Color.WHITE);
    space.setTextSize(6);
    space.setGravity(Gravity.LEFT);
    ll.addView(space);

    try {
      for (int i = 0; i < mtc.tarifsCompany.size(); i++) {
        final String code = mtc.tarifsCompany.get(i);
        final int number = i;
        int ofound = -1;
        // Exact string match of this code against every element of the server answer; ofound stays
        // -1 if none matches, and no description is then shown.
        for (int y = 0; y < otWWW.length; y++) {
          if (otWWW[y].equals(mtc.tarifsCompany.get(i))) {
            ofound = y;
            break;
          }
        }
        // A spacer goes before every code except the first.
        if (i != 0) {
          TextView btnX = new TextView(this);
          btnX.setTextColor(Color.YELLOW);
          btnX.setBackgroundColor(Color.WHITE);
          btnX.setGravity(Gravity.LEFT);
          btnX.setText("");
          btnX.setTextSize(6);
          ll.addView(btnX);
        }
        TextView btnX = new TextView(this);
        btnX.setTextColor(Color.YELLOW);
        btnX.setBackgroundColor(Color.WHITE);
        btnX.setGravity(Gravity.LEFT);
        btnX.setText(code);
        btnX.setTextSize(TypedValue.COMPLEX_UNIT_PT, 16);
        ll.addView(btnX);

        // A tap lets the user edit the code and a long tap offers to delete it; both pass the code
        // and its list position.
        btnX.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            makealert( code, number );
          }
        });
        btnX.setOnLongClickListener(new View.OnLongClickListener() {
          public boolean onLongClick(View v) {
            makedelete( code, number );
            return true;
          }
        });

        if (ofound >= 0) {
          // the server answer holds the description right after the matching code
          String otext = otWWW[ofound+1];
          TextView tvX = new TextView(this);
          tvX.setTextColor(Color.LTGRAY);
          tvX.setBackgroundColor(Color.WHITE);
          tvX.setGravity(Gravity.LEFT);
          tvX.setText(otext);
          tvX.setTextSize(18);
          ll.addView(tvX);
        }
      }

      // The validity button and the "your tariffs" heading appear only when at least one access
      // code exists.
      if (mtc.tarifsCompany.size() != 0) {
        TextView tvX = new TextView(this);
        tvX.setTextColor(Color.BLACK);
        tvX.setBackgroundColor(Color.WHITE);
        tvX.setGravity(Gravity.LEFT);
        tvX.setText("");
        tvX.setTextSize(6);
        ll.addView(tvX);
        Button bX = new Button(this);
        bX.setVisibility(View.VISIBLE);
        bX.setBackgroundColor(Color.LTGRAY);
        ll.addView(bX);
        bX.setText(getString(R.string.check_validity_of_access_codes));
        // Holds the activity itself for the anonymous listener, whose own this is the listener.
        final OwnTariffs that = this;
        bX.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            that.valid();
          }
        });
        tvX.setText(getString(R.string.yourtariffs));
        tvX.setTextSize(20);
        ll.addView(tvX);
      }
    }catch(Exception e){
      ;
    }
    TextView tv = new TextView(this);
    tv.setTextColor(Color.YELLOW);
    tv.setBackgroundColor(Color.WHITE);
    tv.setGravity(Gravity.LEFT);
    tv.setText("");
    tv.setTextSize(6);
    ll.addView(tv);
    tv = new TextView(this);
    tv.setTextColor(Color.BLACK);
    tv.setBackgroundColor(Color.WHITE);
    tv.setGravity(Gravity.LEFT);
    tv.setText(getString(R.string.you_are_a_taxi_company_limousine)+"\n"+getString(R.string.please_contact_us_at_feedback_altavo_com_for_any_further_questions_));
  }

  /**
   * Opens TariffonDevice in edit mode (viewonly false) for the own tariff at indx; the result
   * comes back through onActivityResult.
   */
  private void manageOwnTariff(int indx) {
    Bundle bundle;
    Intent myIntent = new Intent(this, TariffonDevice.class);
    bundle = new Bundle();
    bundle.putBoolean("viewonly",false);
    bundle.putInt("tariff",indx);
    myIntent.putExtras(bundle);
    startActivityForResult(myIntent,OWNTARIFF);
  }

  /**
   * Asks for confirmation, showing the tariff's area and user description, before removing it.
   */
  private void deleteOwnTariff(final int indx) {
    TextView view = mtc.getTextView(getString(R.string.company_tariffs_access_codes));
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    tarifdata tariff = FareEngine.tarifsOWN.get(indx);
    String msg = getString(R.string.confirmowndel)+"\n"+tariff.area_desc+" : "+tariff.area_tarifuserdesc+" ?";
    builder.setCustomTitle(view);
    builder.setMessage(msg);
    builder.setCancelable(false);
    builder.setPositiveButton(getString(R.string.yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
            // Removing comes first so that the rebuilt tariff object and the new selection both
            // leave out the deleted tariff; the redraw comes last.
            FareEngine.tarifsOWN.remove(indx);
            mtc.createTariffOWNObject();
            selectAgain();
            showown();
          }
        }
    );
    builder.setNegativeButton(getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id)
          {
          }
        }
    );
    builder.show();
  }

  /** The tariffs at the stored position (SELECTTARIFFX1/X2) from the cache again, own ones included. */
  private void selectAgain() {
    try {
      // Starts from a fresh copy of the cached tariffs, then reselects with the two coordinates
      // stored under SELECTTARIFFX1 and SELECTTARIFFX2. Only parser-configuration and I/O errors
      // are swallowed here.
      FareEngine.tarifsfound = new ArrayList<>(FareEngine.getTarifFromCache());
      double tx1 = Double.parseDouble(Constants.retrieveValue("SELECTTARIFFX1"));
      double tx2 = Double.parseDouble(Constants.retrieveValue("SELECTTARIFFX2"));
      mtc.selectTarifs(tx1, tx2);
    } catch( ParserConfigurationException | IOException filenotfound ){
      ;
    }
  }

  /**
   * Index -1 tells TariffonDevice to create a new tariff rather than open an existing one.
   */
  private void makenewOwn() {
    Bundle bundle;
    Intent myIntent = new Intent(this, TariffonDevice.class);
    bundle = new Bundle();
    bundle.putInt("tariff",-1);
    myIntent.putExtras(bundle);
    startActivityForResult(myIntent,OWNTARIFF);
  }

  public void valid(){
    String txt = "";
    // Each code gets its own numbered parameter; for example, codes "A" and "B" give
    // "&comp0=A&comp1=B".
    for ( int i = 0; i < mtc.tarifsCompany.size(); i++ ) {
      txt += "&comp"+i+"="+mtc.tarifsCompany.get(i);
    }

    final String webphp = Constants.url()+"validA41.php"+"?UDID="+mtc.UDID+"&lang="+mtc.language+txt;
    // Old descriptions are cleared and the screen redrawn at once, so nothing stale shows while
    // the request runs.
    otWWW = new String[]{};
    showown();

    Runnable runnable = new Runnable(){
      public void run() {
        try {
          getUrlTarifsThread(webphp);
        }catch(Exception e){
          ;
        }
      }
    };
    // The request runs off the main thread, because Android does not allow network access there;
    // the result returns through runOnUiThread.
    Thread tthread = new Thread(runnable);
    tthread.start();
    return;
  }

  private void getUrlTarifsThread(String value) {
    String returnvalue = "";
    int i;
    // two attempts
    for (i = 1; i <= 2; i++) {
      try {
        connectionWWW = (HttpURLConnection) new URL(value).openConnection();
        connectionWWW.setDoOutput(true);
        connectionWWW.setDoInput(true);
        connectionWWW.setUseCaches(false);
        // Waits up to 20 seconds to connect and 50 seconds for data.
        connectionWWW.setConnectTimeout(20000);
        connectionWWW.setReadTimeout(50000);
        connectionWWW.setRequestProperty("MAKEITSAFE", Constants.MAKEITSAFE());
        InputStream inputStream;
        // A status of 400 or above is read from the error stream, so an error page still becomes
        // the result and is then judged by the checks below.
        if (connectionWWW.getResponseCode() >= 400) {
          inputStream = connectionWWW.getErrorStream();
        } else {
          inputStream = connectionWWW.getInputStream();
        }
        BufferedInputStream r = new BufferedInputStream(inputStream);
        returnvalue = mtc.convertStreamToString(r);
        break;
      } catch (Exception e) {
        ;
      }
    }
    // If disconnecting throws, an error is shown and the method returns without updating the
    // screen.
    try {
      connectionWWW.disconnect();
    }catch(Exception e){
      error("DATABASE CONNECTION FAILED");
      return;
    }
    connectionWWW = null;

    // Only the first 200 characters of the answer are logged.
    if ( returnvalue != null )
      leaveBreadcrumb("A="+value+" GOT:"+returnvalue.substring(0,Math.min(200,returnvalue.length())));
    else leaveBreadcrumb("A="+value+" failed");

    final String result = returnvalue;
    runOnUiThread(new Runnable() {
      public void run() {
        // Answers that are empty or shorter than 5 characters count as a failed connection. An
        // answer without "MMMTC" counts as invalid. Otherwise it is split at "<" for showown.
        // Every branch redraws, so the screen never stays in its cleared state.
        if (( result.equals("")) || (result.length() < 5)) {
          error(getString(R.string.can_t_connect_to_database));
          showown();
        } else if (result.indexOf("MMMTC") < 0) {
          error(getString(R.string.invalid_data_received));
          showown();
        } else {
          otWWW = result.split("<");
          showown();
          mtc.pointall();
        }
      }
    });
  }

  /**
   * Shows the code in an editable field with the cursor at the end; Change replaces the code at
   * the same position, redraws, and then saves the code list.
   */
  public void makealert( String code, final int number ){
    final EditText input = new EditText(mtc);
    input.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    input.setText(code);
    input.setTextSize(mtc.sizeEdit);
    input.setSelection(input.length());
    TextView view = mtc.getTextView(getString(R.string.prompt));
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.do_you_want_to_change_access_code_)+" "+code+" ?")
        .setCustomTitle(view)
        .setCancelable(false)
        .setView(input)
        .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
          }
        })
        .setPositiveButton(getString(R.string.change), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            mtc.tarifsCompany.set(number,input.getText().toString());
            showown();
            mtc.saveTarifsCompany();
          }
        });
    AlertDialog alert1 = builder.create();
    alert1.show();
    // Called after show, when the dialog's buttons exist.
    breadcrumb.setAlertButtonColors(alert1);
  }

  /**
   * Shows the code in a field like the edit dialog, but only the position is used: Delete removes
   * the entry at that index, redraws, and saves the list.
   */
  public void makedelete( String code, final int number ){
    final EditText input = new EditText(mtc);
    input.setInputType(EditorInfo.TYPE_CLASS_TEXT);
    input.setText(code);
    input.setTextSize(mtc.sizeEdit);
    input.setSelection(input.length());
    TextView view = mtc.getTextView(getString(R.string.prompt));
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.do_you_want_to_delete_access_code_)+code+" ?")
        .setCustomTitle(view)
        .setCancelable(false)
        .setView(input)
        .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
          }
        })
        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            mtc.tarifsCompany.remove(number);
            showown();
            mtc.saveTarifsCompany();
          }
        });
    AlertDialog alert1 = builder.create();
    alert1.show();
    breadcrumb.setAlertButtonColors(alert1);
  }

  /**
   * Shows a long toast; it is recoloured black on red only when the toast exposes a view.
   */
  final void error(String txt){
    Toast toast = Toast.makeText(this, txt, Toast.LENGTH_LONG);
    View v = toast.getView();
    // from target SDK 30 a text toast has no view of its own (the system draws its text)
    if (v != null) {
      TextView textView = (TextView) v.findViewById(android.R.id.message);
      textView.setTextColor(Color.BLACK);
      textView.setBackgroundColor(Color.RED);
    }
    toast.show();
  }

  @Override
  public void onPause(){
    super.onPause();
    // Records that the screen went to the background.
    leaveBreadcrumb("I=backgroundOwnTariffs");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // The list is refreshed whenever TariffonDevice returns, whatever its result code, because
      // the tariff may have been saved or removed there. A saved one is offered at the position
      // at once, as the remove dialog does.
      if (requestCode == OWNTARIFF) {
        showown();
        if (resultCode == RESULT_OK) selectAgain();
      }
    } catch (Exception e) {

    }
  }

  private void leaveBreadcrumb(String txt){
    // The instance is kept for the dialog button colours; the text itself is recorded through the
    // static method.
    if ( breadcrumb == null ) breadcrumb = new Breadcrumb(null,null);
    Breadcrumb.leaveBreadcrumb(txt);
  }

}
