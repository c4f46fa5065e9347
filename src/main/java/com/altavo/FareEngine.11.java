package com.altavo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FareEngine extends Service{

    static ArrayList<tarifdata> tariffsUsed                 = new ArrayList<tarifdata>();
    static ArrayList<Date> tariffsUsedDate                  = new ArrayList<Date>();

    static tarifdata tarifread;
    static String passengerReceiptPhone                     = "";
    static String passengerRating                           = "";
    static String passengerRatingText                       = "";
    static String passengerPaymentmethod                    = "";
    static String feedC4                                    = "";
    static boolean obdWasAvailableAtStartOfTrip             = false;
    static ArrayList<String> closestOptional                = new ArrayList<String>();
    static String closestDefault                            = "";
    static String noteonTrip                                = "";
    static String tripType                                  = "";
    static String tripOrderType                             = "";
    static String tripNumberGlobal                          = "";
    static String tripReference                             = "";
    static String tripBitly                                 = "";
    static WindowManager wm                                 = null;
    static View inflatedViewWidget                          = null;
    static ImageView widgeticon                             = null;
    static TextView widgetfare                              = null;
    static View widgetdispatch                              = null;
    static TextView widgetnexttrip                          = null;
    static TextView widgetunassignedtrip                    = null;
    static TextView widgettripstatus                        = null;
    static TextToSpeech text2Speech                         = null;
    static boolean voiceAnnounc                             = false;
    static double fareAnnouncedAmount                       = 0.0;

    static SharedPreferences.Editor editor4later;
    static Locale locale;
    static SharedPreferences loginDetails                   = null;

    public static class GetbackValues {
        double limitstart                       = 0.00;
        double limitend                         = 0.00;
        boolean limitadded                      = false;
        String stauwartezeit                    = "";
        int limitfirstentry                     = -1;
        int limitlastentry                      = -1;
    }

    static float time2waitGPSFromThePast=Float.MAX_VALUE;



    private void createInflatedWidget() {
        LayoutInflater inflater = (LayoutInflater) Constants.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflatedViewWidget = inflater.inflate(R.layout.mtc_appwidget, null);
        int layoutFlag;

        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Restore the last stored widget position, if any
        try{
            // A missing or non-numeric stored position throws, and the widget then keeps the
            // default position.
            String Xpos                                 = Constants.retrieveValue("WIDGET_X") ;
            String Ypos                                 = Constants.retrieveValue("WIDGET_Y") ;
            int X                                       = Integer.parseInt(Xpos);
            int Y                                       = Integer.parseInt(Ypos);
            params.x                                    = X;
            params.y                                    = Y;
        }catch(Exception e){

        }

        try{
            wm       = (WindowManager) Constants.context.getSystemService(Context.WINDOW_SERVICE);
            boolean isVisible = Constants.displayWidget();
            // The view is inflated and wired even when hidden, so the static widget fields are
            // never left null by this method.
            if (isVisible) {
                wm.addView(inflatedViewWidget, params);
            }
        } catch (Exception e){
            Log.e("MTC", "Widget error");
        }

        widgeticon          = (ImageView) inflatedViewWidget.findViewById(R.id.widgeticon);
        widgetfare          = (TextView) inflatedViewWidget.findViewById(R.id.widgetfare);
        widgettripstatus    = (TextView) inflatedViewWidget.findViewById(R.id.widgettripstatus);
        widgetnexttrip      = (TextView) inflatedViewWidget.findViewById(R.id.widgetnexttrip);
        widgetunassignedtrip= (TextView) inflatedViewWidget.findViewById(R.id.widgetunassignedtrip);
        widgetdispatch      = (View) inflatedViewWidget.findViewById(R.id.widgetdispatch);



        inflatedViewWidget.setOnTouchListener(new View.OnTouchListener() {


            int moved=0;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ttt=event.getAction();
                Breadcrumb.leaveBreadcrumb("I=FareEngine_Widge_Action->"+ttt);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning false on down lets a tap still reach other handlers, while the
                        // offsets saved here drive the drag.
                        return false;
                    case MotionEvent.ACTION_UP:
                        Breadcrumb.leaveBreadcrumb("I=FareEngine_Widget_ActionUp->"+moved);
                        // A drag ends here; only a tap brings the app to the front
                        if (moved>10)
                        {
                            moved=0;
                            return true;
                        }
                        moved=0;
                        // The activity is started only when the app is in the background; a tap
                        // while it is in front does nothing more.
                        if (MyApp.isMyAppInBackGround()) {
                            Breadcrumb.leaveBreadcrumb("I=FareEngine_Widget_ActionUp_StartingNew");
                            Intent myIntent = new Intent(Constants.context, AltaVoActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);
                        }
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        return false;
                    case MotionEvent.ACTION_MOVE:

                        // The new position is the start position plus the finger travel in raw
                        // screen pixels, e.g. start 100 and a 30 px move give 130.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (wm != null) {
                            wm.updateViewLayout(inflatedViewWidget, params);
                        }
                        // The position is stored on every move, so the last spot survives a
                        // restart even if the drag never ends cleanly.
                        Constants.storedata("WIDGET_X",params.x+"");
                        Constants.storedata("WIDGET_Y",params.y+"");
                        moved++;
                        return true;
                }
                return true;
            }
        });

    }



    /**
     * Writes the current trip state to editor4later so it can be read back later; synchronized so
     * two writers cannot interleave on the shared editor.
     */
    static synchronized void writeInterrupted(boolean isZoom) {
        // Clearing first drops every stored trip value, so feedC4 is written again right after to
        // keep it across the clear.
        if (isZoom) {
            editor4later.clear();
            editor4later.putString("feedC4", feedC4);
            Breadcrumb.leaveBreadcrumb("I=I=zoom_cleared");
        }
        editor4later.putBoolean("obdWasAvailableAtStartOfTrip", obdWasAvailableAtStartOfTrip);


        // Entries are stored as closestOptional1..n, and key n+1 is written as null so a reader
        // can stop at the first missing key.
        int count=0;
        for (String element:closestOptional)
        {
            count++;
            editor4later.putString("closestOptional"+count,element);
        }
        count++;
        editor4later.putString("closestOptional"+count,null);


        // count here is one past the last list entry, so the default key carries that number, e.g.
        // closestDefault3 for two entries.
        editor4later.putString("closestDefault"+count,closestDefault);

        editor4later.putBoolean("OBD_is_Master",Constants.OBD_is_Master);
        editor4later.putString("NOTEONTRIP", noteonTrip);
        editor4later.putString("tRIPTYPE", tripType);
        editor4later.putString("tRIPORDERTYPE", tripOrderType);
        // Without a current tariff both area keys are stored as 0.
        editor4later.putInt("area1", tarifread != null ? tarifread.area_ref : 0);
        editor4later.putInt("area2", tarifread != null ? tarifread.area_seq : 0);
        editor4later.putFloat("time2waitGPSFromThePast",time2waitGPSFromThePast);
        editor4later.putString("tripNumberGlobal", tripNumberGlobal);
        editor4later.putString("tripReference", tripReference);
        editor4later.putString("tripBitly", tripBitly);
        editor4later.putString("passengerReceiptPhone", passengerReceiptPhone);
        editor4later.putString("passengerRating", passengerRating);
        editor4later.putString("passengerRatingText", passengerRatingText);
        editor4later.putString("passengerPaymentmethod", passengerPaymentmethod);
        // commit writes synchronously; apply then queues the same state again in the background.
        editor4later.commit();
        editor4later.apply();

    }


    public static void announcedNewFareUpdate(){


        try{
            // The stored price may use a comma as decimal separator, so it is turned into a dot
            // before parsing; a missing or unparsable value lands in the catch and nothing is
            // spoken.
            String pricex                   = loginDetails.getString("PRICEACCRUEDWITHEXTRAS", "").replaceAll(",", ".");
            Double priceNow                 = Double.parseDouble(pricex);
            Double fareAnnouncerIncreaseAmount= Constants.getFareAnnouncerIncreaseAmount();
            // A new fare is spoken only once it has risen by at least the configured step since
            // the last announcement, e.g. step 5.00 after 10.00 speaks again at 15.00 or more.
            if (fareAnnouncedAmount+fareAnnouncerIncreaseAmount<=priceNow){
                fareAnnouncedAmount=priceNow;
                FareEngine.talk(pricex);

            }
        }catch(Exception e){
            Breadcrumb.leaveBreadcrumb("I=FareAnnounceCrash->%@"+e.getMessage());
        }

    }

    public static void talk(String sayit, float XpeedRate){talk(sayit,XpeedRate,false);}
    public static void talk(String sayit){talk(sayit,(float) 1,false);}
    /**
     * With override set the voice setting is ignored, but nothing is spoken while the
     * text-to-speech engine is still null.
     */
    public static void talk(String sayit, float XpeedRate,boolean override) {
        if (!override&&!voiceAnnounc)
        {
            Breadcrumb.leaveBreadcrumb("I=Voice is off->"+sayit);
            return;
        }
        if (FareEngine.text2Speech==null){
            return;
        }

        FareEngine.text2Speech.setSpeechRate(XpeedRate);
        Breadcrumb.leaveBreadcrumb("I=Saying->%@"+sayit);
        // Queue mode 0 flushes anything still being spoken, so the newest text replaces the old.
        FareEngine.text2Speech.speak(sayit, 0, null,null);

    }

    public static ArrayList<SpannableString> preparegetback(){
        return preparegetback_switch();

    }
    public static ArrayList<SpannableString> preparegetback_switch(){
        ArrayList<SpannableString> alphaItem                            = new ArrayList<SpannableString>();

        SimpleDateFormat sdf                                            = new SimpleDateFormat("HH:mm", FareEngine.locale);
        GetbackValues  gbv                                              = new GetbackValues();
        // Whether the next price tier is shown; only a tier with a limit opens the following one
        boolean priceRepsOK                                             = false;

        for(int y=0;y<tariffsUsed.size();y++){
            tarifdata singlett                                          = tariffsUsed.get(y);
            // tariffsUsedDate is read by the same index, so both lists must hold one entry per
            // tariff in the same order.
            if (y!=0){
                alphaItem.add(new SpannableString(MyApp.getContext().getString(R.string.started4receipt)+" "+(sdf.format(tariffsUsedDate.get(y)))));
            }


            SpannableString profileCaption=new SpannableString(singlett.area_desc+":"+(singlett.area_tarifuserdesc));
            profileCaption.setSpan(new StyleSpan(Typeface.BOLD), 0, profileCaption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            alphaItem.add(profileCaption);


            gbv.limitend= singlett.area_startingcharge_includes;
            String unit=(singlett.area_meas_unit.equals("K"))?MyApp.getContext().getString(R.string.km):MyApp.getContext().getString(R.string.ml);
            DecimalFormat df                                            = new DecimalFormat("###0.00##");

            if (singlett.area_startingcharge!=0) {
                boolean badLog                                          = false;
                String start_with = MyApp.getContext().getString(R.string.initial_charge_flagfall_) + Constants.ccyFormatter.format(singlett.area_startingcharge) + " " + singlett.area_ccy;
                // An included amount above 200 is treated as a flat fare, so no included distance
                // is named after the price.
                if ((singlett.area_startingcharge_includes)>200){
                    start_with=MyApp.getContext().getString(R.string.flat)+" "+Constants.ccyFormatter.format(singlett.area_startingcharge)+" "+singlett.area_ccy;
                    badLog=true;
                } else if ((singlett.area_startingcharge_includes) !=0) {
                    badLog=true;
                    start_with = start_with + (MyApp.getContext().getString(R.string._which_includes_first_)) + (df.format(singlett.area_startingcharge_includes)) + " " + unit;
                }
                // The included seconds read "or first" when a distance was already named and
                // "which includes first" otherwise.
                if ((singlett.area_startingcharge_includes_type) !=0) {
                    DecimalFormat dforiginal                                    = new DecimalFormat("###0.##");
                    String toSay                                                = dforiginal.format(singlett.area_startingcharge_includes_type);
                    if (badLog){
                        start_with = start_with + " " + MyApp.getContext().getString(R.string.or_first) + " " + toSay + " " + MyApp.getContext().getString(R.string.seconds);
                    }else {
                        start_with = start_with + MyApp.getContext().getString(R.string._which_includes_first_)+" " + toSay + " " + MyApp.getContext().getString(R.string.seconds);
                    }
                }
                // The starting charge line is listed only for the first tariff of the trip; later
                // tariffs show just their start time and heading.
                if (y == 0) {
                    alphaItem.add(new SpannableString(start_with));
                }
            }

            if (singlett.area_unit_dist1!=0 || singlett.area_price1!=0 || (singlett.area_unit_time1!=0 )){
                // Each tier is shown only when the tier before it has a non-zero limit, so a tier
                // with limit 0 ends the chain for this tariff.
                priceRepsOK=(singlett.area_limit1!=0);
                String mystring=""+ youpay1kmwithlimit(singlett.area_unit_dist1, singlett.area_price1, singlett.area_unit_time1,unit,singlett.area_limit1,singlett.area_unit_limit_type1, gbv);
                alphaItem.add(new SpannableString(mystring));

                if (singlett.area_limit1!=0){
                    gbv.limitfirstentry                                 = alphaItem.size() - 1;
                }
                if (singlett.area_limit1!=0){
                    gbv.limitlastentry                                  = alphaItem.size() - 1;
                }
            }

            // The flag is updated before the tier is checked for content, so an empty tier with a
            // limit still opens the next one.
            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit2!=0);

                if (singlett.area_unit_dist2!=0 || singlett.area_price2!=0 || (singlett.area_unit_time2!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist2, singlett.area_price2, singlett.area_unit_time2,unit, singlett.area_limit2,singlett.area_unit_limit_type2,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit2!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit3!=0);

                if (singlett.area_unit_dist3!=0 || singlett.area_price3!=0 || (singlett.area_unit_time3!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist3, singlett.area_price3, singlett.area_unit_time3,unit, singlett.area_limit3,singlett.area_unit_limit_type3,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit3!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            if (priceRepsOK){
                priceRepsOK=(singlett.area_limit4!=0);

                if (singlett.area_unit_dist4!=0 || singlett.area_price4!=0 || (singlett.area_unit_time4!=0 )){
                    String mystring=youpay1kmwithlimit(singlett.area_unit_dist4, singlett.area_price4, singlett.area_unit_time4,unit, singlett.area_limit4,singlett.area_unit_limit_type4,gbv);
                    alphaItem.add(new SpannableString(mystring));
                    if (singlett.area_limit4!=0){
                        gbv.limitlastentry                              = alphaItem.size() - 1;
                    }
                }
            }

            // The fifth tier has no limit of its own, so a limit of 0 is passed and the limit type
            // of the fourth tier is reused.
            if (priceRepsOK && (singlett.area_unit_dist5!=0 || singlett.area_price5!=0 || (singlett.area_unit_time5!=0 ))){
                String mystring=youpay1kmwithlimit(singlett.area_unit_dist5, singlett.area_price5, singlett.area_unit_time5,unit, 0,singlett.area_unit_limit_type4,gbv);
                alphaItem.add(new SpannableString(mystring));
                gbv.limitlastentry                                      = alphaItem.size() - 1;
            }

            // The slow-traffic surcharge is listed only when the first tier has no time unit.
            if (singlett.area_slow_surch!=0 && singlett.area_unit_time1==0 && singlett.area_slow_seconds!=0.0){
                DecimalFormat df2                                       = new DecimalFormat("##0");
                String he=MyApp.getContext().getString(R.string.slow_traffic_or_time_surcharge_)+Constants.ccyFormatter.format(singlett.area_slow_surch)+" "+singlett.area_ccy+ MyApp.getContext().getString(R.string._every_)+ df2.format(singlett.area_slow_seconds)+ MyApp.getContext().getString(R.string._seconds);
                // A slow speed of 1 means standstill and 999 means any speed; other values print
                // one below the stored limit, e.g. 21 prints 20.
                if (singlett.area_slow_speed==1){
                    he=he+ MyApp.getContext().getString(R.string._at_standstill);
                } else if (singlett.area_slow_speed!=999) {
                    he=he+ MyApp.getContext().getString(R.string._when_speed_lower_or_equal_than_)+(singlett.area_slow_speed-1);
                }
                alphaItem.add(new SpannableString(he));
            }

            if (singlett.area_mincharge!=0){
                String min                                              = MyApp.getContext().getString(R.string.minimum_charge_).replaceAll("\n"," ")+": "+Constants.ccyFormatter.format(singlett.area_mincharge)+" "+singlett.area_ccy;
                alphaItem.add(new SpannableString(min));
            }
            if (singlett.area_wait_price != 0 && singlett.area_wait_min!=0){
                double wait                                             = (60.0/singlett.area_wait_min)*(singlett.area_wait_price);
                // The hourly rate is the charge per area_wait_min minutes scaled to 60, e.g. 0.50
                // every 2 minutes gives (60/2)*0.50 = 15.00 shown per hour.
                String wa                                               = MyApp.getContext().getString(R.string.waiting_fee_);
                DecimalFormat df2                                       = new DecimalFormat("###0.##");
                wa                                                      = wa+" "+Constants.ccyFormatter.format(wait)+" "+singlett.area_ccy;
                if (singlett.area_wait_after!=0){
                    wa                                                  = wa+ MyApp.getContext().getString(R.string._after_a_delay_of_)+ df2.format(singlett.area_wait_after)+ MyApp.getContext().getString(R.string._seconds);
                }
                alphaItem.add(new SpannableString(wa));
            }
            // When every limited tier line ends with the same text, move that text to the first line once
            if (gbv.limitadded && !gbv.stauwartezeit.isEmpty()){
                boolean allcontain                                      = true;
                for (int x                                              = gbv.limitfirstentry; x <= gbv.limitlastentry; x++) {
                    if (!alphaItem.get(x).toString().contains(gbv.stauwartezeit)) {
                        allcontain                                      = false;
                    }
                }
                if (allcontain) {
                    for (int x                                          = gbv.limitfirstentry; x <= gbv.limitlastentry; x++) {
                        SpannableString removeit                        = alphaItem.get(x);
                        // Every line in the range contains stauwartezeit here, so indexOf never
                        // returns -1 and substring keeps only the text before that shared suffix.
                        int endme                                       = removeit.toString().indexOf(gbv.stauwartezeit);
                        removeit                                        = new SpannableString(removeit.toString().substring(0, endme));
                        alphaItem.set(x, removeit);
                    }
                    // The shared suffix is appended to alphaItem index 0, which is the heading of
                    // the first tariff, not of the current one.
                    String newstart                                     = (alphaItem.get(0)).toString() + " " + gbv.stauwartezeit;
                    alphaItem.set(0, new SpannableString(newstart));
                }
            }
        }
        return  alphaItem;

    }


}
