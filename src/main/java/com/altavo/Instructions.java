/*
 * Builds a scrollable help screen entirely in code. onCreate wires the back arrow and the title,
 * checks that Constants.contextMTC is set, fixes the screen orientation, takes the country list
 * from that shared activity and calls showitall. showitall empties the ScrollView and refills it
 * with TextViews. Which blocks appear depends on Constants flags: newsletter links, instruction
 * paragraphs, an FAQ link and, for users not logged in, a coverage summary followed by countries
 * sorted by name with their cities. Tapping either instruction heading calls
 * Constants.shoulddisplayInstructions(true) and rebuilds the whole list. User actions are recorded
 * through leaveBreadcrumb, which creates one Breadcrumb on first use.
 */
package com.altavo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Instructions extends AppCompatActivity {

    /**
     * Created on the first leaveBreadcrumb call and kept, so later calls skip the construction.
     */
    Breadcrumb breadcrumb = null;
    ImageView backImgView;
    /**
     * Copied from Constants.contextMTC in onCreate; showitall reads its country list through
     * countriesfound.
     */
    AltaVoActivity mtc;
    /**
     * Starts empty so showitall can still run if reading mtc.countriesfound fails. After onCreate
     * it usually refers to that same list object, so the sort in showitall reorders the shared
     * list in place.
     */
    ArrayList<Object> countriesfound = new ArrayList<Object>();
    boolean first = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions);
        backImgView = (ImageView) findViewById(R.id.backImgView);
        backImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the arrow acts like the system
                // back key and bypasses any override in this class.
                Instructions.super.onBackPressed();
            }
        });
        MTextView titleTxt = (MTextView) findViewById(R.id.titleTxt);
        titleTxt.setText(getString(R.string.instructions));

        // The screen depends on this shared activity; when it is null the whole process exits
        // instead of showing a half-built page.
        mtc = Constants.contextMTC;
        if (mtc == null)
        {
            System.exit(0);
            return;
        }

        // Rotation follows the sensor only when rotation is allowed and FareEngine.stopped is
        // true; every other case locks the current orientation.
        if (Constants.allowRotation() == false)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        else
        {
            if (FareEngine.stopped)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }


        leaveBreadcrumb("U=Instructions");

        // Any exception here leaves countriesfound as the empty list created with the field, and
        // the listing then shows no countries.
        try {
            countriesfound = mtc.countriesfound;
        } catch (Exception ex) {

        }
        // Must run after countriesfound is set, because the coverage listing is built from it.
        showitall();

    }



    private void privacyPolicy()
    {
        // Opens the page with any app that handles ACTION_VIEW. A failure, such as no app to
        // handle it, is ignored without feedback.
        try {
            leaveBreadcrumb("U=Privacy Policy");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
            startActivity(intent);
        } catch (Exception ex) {

        }
    }

    private void faq()
    {
        try {
            leaveBreadcrumb("U=faq");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/faq/"));
            startActivity(intent);
        } catch (Exception ex) {
            // When no viewer can be started, the toast shows the address so the user can open it
            // by hand.
            Toast.makeText(getApplicationContext(), getString(R.string.faqcantopen) + " https://docs.example/faq/", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Takes a View, the signature a layout onClick attribute requires. Unlike faq there is no try
     * block, so a failure to start the viewer propagates to the caller.
     */
    public void youtube(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://video.example/channel"));
        startActivity(intent);
    }


    /**
     * Rebuilds the page from scratch on every call, so it can run again after a flag changes.
     * Views are added in a fixed order: title, newsletter links, instruction paragraphs, FAQ link,
     * then the coverage heading, the summary line and the country groups. Each block is gated by
     * its own Constants check.
     */
    public void showitall()
    {
        String buf = "";
        ScrollView sv = (ScrollView)findViewById(R.id.instructions);
        LinearLayout svf = new LinearLayout(this);
        svf.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView may hold only one direct child, so it is cleared before the new column is
        // added; a second call therefore replaces the old content instead of failing.
        sv.removeAllViews();
        sv.addView(svf);

        svf.removeAllViews();

        TextView tv = new TextView(this);
        tv.setText(getString(R.string.instructions));
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        tv.setGravity(Gravity.CENTER);
        // Tapping the large title closes the screen.
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Instructions.this.finish();
            }
        });
        svf.addView(tv);

        // Adds three underlined newsletter entries. Each opens its own page and leaves a numbered
        // breadcrumb, and exceptions from starting the viewer are swallowed.
        if (Constants.shoulddisplayInstructionsWhiteLabel())
        {

            buf = "";
            buf = getString(R.string.newsletterlocalmode);
            TextView tv1a = new TextView(this);
            SpannableString spanString = new SpannableString(buf);
            // The span covers the whole string, so the entire entry reads as a link.
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv1a.setText(spanString);
            tv1a.setTextColor(Color.BLACK);
            tv1a.setBackgroundColor(Color.WHITE);
            tv1a.setGravity(Gravity.CENTER);
            // The one-argument setTextSize uses sp, the same unit the title sets explicitly.
            tv1a.setTextSize(20);
            tv1a.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        leaveBreadcrumb("U=newsletter 1");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newsletter.example/issue-1"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            svf.addView(tv1a);

            buf = "";
            buf = getString(R.string.newsletterloginmode);
            TextView tv2 = new TextView(this);
            spanString = new SpannableString(buf);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv2.setText(spanString);
            tv2.setTextColor(Color.BLACK);
            tv2.setBackgroundColor(Color.WHITE);
            tv2.setGravity(Gravity.CENTER);
            tv2.setTextSize(20);
            tv2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        leaveBreadcrumb("U=newsletter 2");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newsletter.example/issue-2"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            svf.addView(tv2);

            buf = "";
            buf = getString(R.string.newsletterdispatchingmode);
            TextView tv3 = new TextView(this);
            spanString = new SpannableString(buf);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv3.setText(spanString);
            tv3.setTextColor(Color.BLACK);
            tv3.setBackgroundColor(Color.WHITE);
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextSize(20);
            tv3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        leaveBreadcrumb("U=newsletter 3");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://newsletter.example/issue-3"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
            svf.addView(tv3);
        }

        // Passing false only asks whether the instruction paragraphs are shown;
        // showHideInstructions passes true before it rebuilds the page.
        if (Constants.shoulddisplayInstructions(false))
        {
            TextView tvx = new TextView(this);
            buf = "";
            buf = getString(R.string.instructionsgreatapp);
            tvx.setText(buf);
            tvx.setTextColor(Color.BLACK);
            tvx.setBackgroundColor(Color.WHITE);
            tvx.setTextSize(18);
            tvx.setGravity(Gravity.LEFT);
            svf.addView(tvx);

            TextView tvq = new TextView(this);
            buf = "";
            buf = getString(R.string.quickstart);
            tvq.setText(buf);
            tvq.setTextColor(Color.BLACK);
            tvq.setBackgroundColor(Color.WHITE);
            tvq.setTextSize(18);
            tvq.setGravity(Gravity.LEFT);
            svf.addView(tvq);

            // A single space at size 6 acts as a small vertical gap between paragraphs; the same
            // pattern repeats below.
            TextView tv0 = new TextView(this);
            buf = "";
            tv0.setText(" ");
            tv0.setTextColor(Color.BLACK);
            tv0.setBackgroundColor(Color.WHITE);
            tv0.setTextSize(6);
            tv0.setGravity(Gravity.LEFT);
            svf.addView(tv0);

            TextView tv0a = new TextView(this);
            buf = "";
            buf = getString(R.string.quickstartdetails);
            tv0a.setText(buf);
            tv0a.setTextColor(Color.BLACK);
            tv0a.setBackgroundColor(Color.WHITE);
            tv0a.setTextSize(18);
            tv0a.setGravity(Gravity.LEFT);
            svf.addView(tv0a);

            TextView tv0b = new TextView(this);
            buf = "";
            tv0b.setText(" ");
            tv0b.setTextColor(Color.BLACK);
            tv0b.setBackgroundColor(Color.WHITE);
            tv0b.setTextSize(6);
            tv0b.setGravity(Gravity.LEFT);
            svf.addView(tv0b);

            TextView tv3 = new TextView(this);
            buf = "";
            buf = getString(R.string.professionalusage);
            tv3.setText(buf);
            tv3.setTextColor(Color.BLACK);
            tv3.setBackgroundColor(Color.WHITE);
            tv3.setTextSize(18);
            tv3.setGravity(Gravity.LEFT);
            // Tapping this heading, or the white label heading, goes through showHideInstructions,
            // which passes true to Constants.shoulddisplayInstructions and redraws everything.
            tv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHideInstructions();
                }
            });
            svf.addView(tv3);

            TextView tv3a = new TextView(this);
            buf = "";
            tv3a.setText(" ");
            tv3a.setTextColor(Color.BLACK);
            tv3a.setBackgroundColor(Color.WHITE);
            tv3a.setTextSize(6);
            tv3a.setGravity(Gravity.LEFT);
            svf.addView(tv3a);

            TextView tv4 = new TextView(this);
            buf = "";
            buf = getString(R.string.professionalusagedetails);
            tv4.setText(buf);
            tv4.setTextColor(Color.BLACK);
            tv4.setBackgroundColor(Color.WHITE);
            tv4.setTextSize(18);
            tv4.setGravity(Gravity.LEFT);
            svf.addView(tv4);

            TextView tvb = new TextView(this);
            buf = "";
            buf = " ";
            tvb.setText(buf);
            tvb.setTextColor(Color.BLACK);
            tvb.setBackgroundColor(Color.WHITE);
            tvb.setTextSize(6);
            tvb.setGravity(Gravity.LEFT);
            svf.addView(tvb);

            TextView tv5 = new TextView(this);
            buf = "";
            buf = getString(R.string.whitelabel);
            tv5.setText(buf);
            tv5.setTextColor(Color.BLACK);
            tv5.setBackgroundColor(Color.WHITE);
            tv5.setTextSize(18);
            tv5.setGravity(Gravity.LEFT);
            tv5.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showHideInstructions();
                }
            });
            svf.addView(tv5);

            TextView tv5a = new TextView(this);
            buf = "";
            tv5a.setText(" ");
            tv5a.setTextColor(Color.BLACK);
            tv5a.setBackgroundColor(Color.WHITE);
            tv5a.setTextSize(6);
            tv5a.setGravity(Gravity.LEFT);
            svf.addView(tv5a);

            TextView tv6 = new TextView(this);
            buf = "";
            buf = getString(R.string.whitelabeldetails);
            tv6.setText(buf);
            tv6.setTextColor(Color.BLACK);
            tv6.setBackgroundColor(Color.WHITE);
            tv6.setTextSize(18);
            tv6.setGravity(Gravity.LEFT);
            svf.addView(tv6);

            TextView tv6a = new TextView(this);
            buf = "";
            tv6a.setText(" ");
            tv6a.setTextColor(Color.BLACK);
            tv6a.setBackgroundColor(Color.WHITE);
            tv6a.setTextSize(6);
            tv6a.setGravity(Gravity.LEFT);
            svf.addView(tv6a);
        }
            // The FAQ entry and its spacer appear whenever isWashington is false, independent of
            // the instruction flag above.
            if (Constants.isWashington() == false)
            {
                TextView tv3a = new TextView(this);
                buf = "";
                buf = getString(R.string.loadfaq);
                tv3a.setText(buf);
                tv3a.setGravity(Gravity.LEFT);
                tv3a.setTextColor(Color.BLACK);
                tv3a.setBackgroundColor(Color.WHITE);
                tv3a.setGravity(Gravity.LEFT);
                tv3a.setTextSize(26);
                tv3a.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        faq();
                    }
                });

                svf.addView(tv3a);

                TextView tv3b = new TextView(this);
                buf = "";
                buf = " ";
                tv3b.setText(buf);
                tv3b.setTextColor(Color.BLACK);
                tv3b.setBackgroundColor(Color.WHITE);
                tv3b.setTextSize(6);
                tv3b.setGravity(Gravity.LEFT);
                svf.addView(tv3b);
            }


        // Declared outside the block so that the summary line created below can get its final text
        // at the end of the listing.
        TextView tv3 = null;
        if (Constants.isUserLoggedIn() == false)
        {
            tv3 = new TextView(this);
            buf = "";
            buf = getString(R.string.coverage_);
            tv3.setText(buf);
            tv3.setTextColor(Color.BLACK);
            tv3.setBackgroundColor(Color.WHITE);
            tv3.setTextSize(26);
            tv3.setGravity(Gravity.LEFT);

                svf.addView(tv3);

            tv3 = new TextView(this);
            buf = "";
            // This text is replaced before the method returns by the summary computed from
            // countriesfound, through the same tv3 reference.
            buf = getString(R.string.currently_installed_on_this_device_) + "999  " + getString(R.string.cities_in) + " 99 " + getString(R.string.countries_) + " ";
            tv3.setText(buf);
            tv3.setTextSize(18);
            tv3.setTextColor(Color.BLACK);
            tv3.setBackgroundColor(Color.WHITE);
            tv3.setGravity(Gravity.LEFT);
                svf.addView(tv3);

        }

        // Repeats the logged-out check, so tv3 here is the summary line assigned in the block
        // above.
        if (Constants.isUserLoggedIn() == false) {

            buf = "";
            int count = 0;
            String prevcountry = "";
            String prevcountry1 = "";
            String prevcountry2 = "";
            // The loop below is an exchange sort. Position i ends up holding the smallest country
            // name, by String.compareTo, among entries i onward, which places equal countries next
            // to each other; the grouping pass relies on that. Every element is cast to country,
            // the shared list is sorted in place, and the work grows with the square of the list
            // size.
            country c = new country();
            // sort the entries by country name
            for (int i = 0; i < countriesfound.size() - 1; i++) {
                c = (country) countriesfound.get(i);
                prevcountry1 = c.country;
                for (int j = i + 1; j < countriesfound.size(); j++) {
                    c = (country) countriesfound.get(j);
                    prevcountry2 = c.country;
                    // After a swap, prevcountry1 is refreshed so that later j values are compared
                    // against the new smallest name at i.
                    if (prevcountry1.compareTo(prevcountry2) > 0) {
                        country ci = (country) countriesfound.get(i);
                        countriesfound.set(i , (country) (countriesfound.get(j) ));
                        countriesfound.set(j , ci);
                        c = (country) countriesfound.get(i);
                        prevcountry1 = c.country;
                    }
                }
            }

            int cities = 0;
            int countries = 0;
            String prevcity = "";

            count = 0;
            buf = "";
            // Emits a bold header at each new country and gathers its distinct adjacent cities
            // into buf, each indented by three spaces. Example: sorted entries (A,x), (B,y), (B,z)
            // give header A, line "   x", header B, line "   y   z", leaving countries at 2 and
            // count at 3.
            for (int i = 0; i < countriesfound.size(); i++) {
                c = (country) countriesfound.get(i);
                if (!prevcountry.equals(c.country)) {

                    countries++;
                    // cities is nonzero only after a previous country has collected at least one
                    // city, so nothing is flushed before the first header.
                    if (cities != 0) {
                        tv = new TextView(this);
                        tv.setText(buf);
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setTextSize(14);
                        tv.setGravity(Gravity.LEFT);
                            svf.addView(tv);
                    }

                    tv = new TextView(this);
                    tv.setText(c.country);
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextSize(14);
                    tv.setGravity(Gravity.LEFT);
                    tv.setTypeface(null, Typeface.BOLD);
                    svf.addView(tv);

                    prevcountry = c.country;
                    buf = "";
                    prevcity = "";
                    cities = 0;

                }

                // A city is counted only when it differs from the entry just before it within the
                // same country; prevcity is reset at each country change.
                if (!prevcity.equals(c.city)) {
                    cities++;
                    count++;
                    buf += "   " + c.city;
                }


                prevcity = c.city;
            }


            // The last country's cities have no following header to trigger a flush, so they are
            // written here.
            if (!buf.equals("")) {
                tv = new TextView(this);
                tv.setText(buf);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(Color.WHITE);
                tv.setTextSize(14);
                tv.setGravity(Gravity.LEFT);

                    svf.addView(tv);
            }

            // count totals the distinct adjacent cities across all countries, and countries counts
            // country changes.
            String temp = getString(R.string.currently_installed_on_this_device_) + " " + count + " " + getString(R.string.cities_in) + " " + countries + " " + getString(R.string.countries_);
            if (count == 0)
                temp = getString(R.string._tariffs_database_has_not_been_loaded_yet_);
            // While a location is known, the text stays as chosen above. Otherwise an empty count
            // gets the message asking the user to retry after the first GPS fix, in place of the
            // not-loaded one.
            if ((mtc != null) && (FareEngine.myLocation != null))
            {

            }
            else
            {
                if (count == 0) // no location yet and no tariffs found
                {
                    temp = getString(R.string._tariffs_havent_been_extracted_yet_please_retry_when_first_gps_signal_has_been_received_);
                }
            }
            // Overwrites the summary line added earlier, which still sits above the country
            // groups.
            tv3.setText(temp);
        }

    }

    private void showHideInstructions()
    {
        // The return value is ignored; the call is made with true before showitall rebuilds the
        // page.
        Constants.shoulddisplayInstructions(true);
        showitall();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records a breadcrumb each time the screen leaves the foreground.
        leaveBreadcrumb("I=backgroundInstructions");
    }

    private void leaveBreadcrumb(String name) {
        // Constructs one Breadcrumb before the first record; the record itself goes through the
        // static Breadcrumb.leaveBreadcrumb.
        if (breadcrumb == null)
            breadcrumb = new Breadcrumb(null, null);

        Breadcrumb.leaveBreadcrumb(name);
    }

}
