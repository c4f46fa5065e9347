/*
 * Builds the whole form in code from the tariff that the intent extras pick, and on save writes
 * the entered values back into that same tarifdata object. An existing tariff is edited in place
 * inside FareEngine.tarifsOWN, while a new one is added to the list only when saved. The five
 * bands are reached by reflection through field names, so tarifdata's band fields must keep the
 * pattern prefix + band number + suffix. viewonly must be known before any field is built, because
 * field() reads it.
 */
package com.altavo;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits one own tariff of the device (FareEngine.tarifsOWN): extras "tariff" = its index, -1 for
 * a new one; "viewonly" shows it without saving. Its five bands are edited as tarifdata takes them
 * as inputs (setInputValues): each band's fare per unit and crossover speed, and where the band
 * ends. Saving writes the own tariffs (createTariffOWNObject) and returns to OwnTariffs.
 */
public class TariffonDevice extends AppCompatActivity {

    /**
     * When editing, this is the very object held in FareEngine.tarifsOWN.
     */
    tarifdata tariff;
    /**
     * -1 for a new tariff; an out-of-range extra is also turned into -1.
     */
    int index;
    boolean viewonly;
    EditText city, name, currency, start, waitPerMinute, minimum, unit;
    /** Of each band: the fare per unit, the crossover speed (km/h) and, but for the last, where it ends (km). */
    EditText[] perUnit = new EditText[5], speed = new EditText[5], upTo = new EditText[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // No extras means a new tariff that can be saved.
        index = b == null ? -1 : b.getInt("tariff", -1);
        viewonly = b != null && b.getBoolean("viewonly", false);
        // An out-of-range index falls back to a new tariff instead of failing.
        if (index >= 0 && index < FareEngine.tarifsOWN.size()) {
            tariff = FareEngine.tarifsOWN.get(index);
            // Runs before the form reads the _input band fields.
            tariff.setInputValues();
        } else {
            index = -1;
            tariff = new tarifdata();
            tariff.cleantarifreadOwn("", "");
        }

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);
        ll.setPadding(20, 20, 20, 20);
        TextView title = new TextView(this);
        title.setText(getString(R.string.newowntariff));
        title.setTextColor(Color.BLACK);
        title.setTextSize(24);
        ll.addView(title);
        city = field(ll, getString(R.string.cities_in), tariff.area_desc, false);
        name = field(ll, getString(R.string.yourtariffs), tariff.area_tarifuserdesc, false);
        currency = field(ll, "CCY", tariff.area_ccy, false);
        unit = field(ll, getString(R.string.km) + " / " + getString(R.string.ml) + " (K/M)", tariff.area_meas_unit, false);
        start = field(ll, getString(R.string.initial_charge_flagfall_), Constants.ccyFormatter.format(tariff.area_startingcharge), true);
        for (int i = 0; i < 5; i++) {
            String n = (i + 1) + ". ";
            perUnit[i] = field(ll, n + getString(R.string.fare_per_) + " " + getString(R.string.km),
                    Constants.ccyFormatter.format((double) band("area_price", i, "_input")), true);
            int kmh = (int) band("area_unit_speed", i, "_input");
            // A speed of 0 shows as an empty field, e.g. 0 gives "" and 30 gives "30".
            speed[i] = field(ll, n + getString(R.string.crossoverspeed) + " (" + getString(R.string.km) + "/h)", kmh == 0 ? "" : "" + kmh, true);
            if (i < 4) {
                double end = (double) band("area_limit", i, "");
                // A band end of 0 shows as empty.
                upTo[i] = field(ll, n + getString(R.string.owntariffbandend), end == 0 ? "" : "" + end, true);
            }
        }
        // Turns the stored price per area_wait_min into a per-minute price, with 60 meaning one
        // minute, e.g. 0.50 per 30 gives 1.00; an area_wait_min of 0 shows 0 so there is no
        // division by zero.
        waitPerMinute = field(ll, getString(R.string.priceperminute), Constants.ccyFormatter.format(tariff.area_wait_min == 0 ? 0 : tariff.area_wait_price * 60 / tariff.area_wait_min), true);
        minimum = field(ll, getString(R.string.minimum_charge_), Constants.ccyFormatter.format(tariff.area_mincharge), true);
        // In view-only mode there is no save button, and field() disables every input.
        if (!viewonly) {
            MButton save = new MButton(this);
            save.setText(getString(R.string.save));
            save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    save();
                }
            });
            ll.addView(save);
        }
        ScrollView sv = new ScrollView(this);
        sv.addView(ll);
        setContentView(sv);
    }

    /**
     * Adds a grey label with an input under it to ll and returns the input. A null value shows
     * empty, and number fields accept decimals but no minus sign.
     */
    private EditText field(LinearLayout ll, String label, String value, boolean number) {
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextColor(Color.DKGRAY);
        ll.addView(tv);
        EditText et = new EditText(this);
        et.setText(value == null ? "" : value);
        et.setTextColor(Color.BLACK);
        if (number) et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setEnabled(!viewonly);
        ll.addView(et);
        return et;
    }

    private static double number(EditText et) {
        // Commas become dots so that a decimal comma can be typed, e.g. "2,50" is read as 2.5.
        return Constants.parseDoubleValue(0, et.getText().toString().replace(',', '.'));
    }

    /** The field prefix + (band + 1) + suffix of the tariff, e.g. area_price2_input of band 1. */
    private Object band(String prefix, int band, String suffix) {
        try {
            return tarifdata.class.getDeclaredField(prefix + (band + 1) + suffix).get(tariff);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value is unboxed and may be widened to the field's primitive type; a type that cannot be
     * converted raises IllegalArgumentException, which this catch does not cover.
     */
    private void band(String prefix, int band, String suffix, Object value) {
        try {
            tarifdata.class.getDeclaredField(prefix + (band + 1) + suffix).set(tariff, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the entered values into the tariff. In each band each step of increment costs the
     * price per unit (a band without a price charges nothing), below the crossover speed by time
     * (the time that the step takes at that speed); the band ends at its distance, the last one
     * never. Waiting is charged per minute.
     */
    void save() {
        tariff.area_desc = city.getText().toString();
        tariff.area_tarifuserdesc = name.getText().toString();
        tariff.area_ccy = currency.getText().toString();
        // Any text other than M or m is stored as K.
        tariff.area_meas_unit = unit.getText().toString().equalsIgnoreCase("M") ? "M" : "K";
        tariff.area_startingcharge = number(start);
        tariff.area_mincharge = number(minimum);
        // FareEngine caps the fare at the maximum charge; an own tariff has none
        if (tariff.area_maxcharge == 0) tariff.area_maxcharge = 99999999;
        // The increment is the amount charged per step; 0.1 is used when none is set.
        if (tariff.increment == 0) tariff.increment = 0.1;
        for (int b = 0; b < 5; b++) {
            double price = number(perUnit[b]);
            int kmh = (int) number(speed[b]);
            // The distance one step buys, e.g. an increment of 0.1 at 2.00 per km gives 0.05 km; a
            // price of 0 gives 0 and avoids a division by zero.
            double dist = price == 0 ? 0 : tariff.increment / price;
            band("area_price", b, "_input", price);
            band("area_unit_speed", b, "_input", kmh);
            // Each step of the band costs the increment, or nothing when the band has no price.
            band("area_price", b, "", price == 0 ? 0 : tariff.increment);
            band("area_unit_dist", b, "", dist);
            // Seconds per step at the crossover speed, e.g. 3600 × 0.05 / 30 = 6 s for 0.05 km at
            // 30 km/h; a speed of 0 gives 0.
            band("area_unit_time", b, "", kmh == 0 ? 0 : 3600 * dist / kmh);
            if (b < 4) {
                band("area_limit", b, "", number(upTo[b]));
                // Every band end is marked as a distance ("D").
                band("area_unit_limit_type", b, "", "D");
            }
        }
        // Fixed at 60 so that the entered per-minute price is stored unchanged, matching how the
        // form converts it for display.
        tariff.area_wait_min = 60;
        tariff.area_wait_price = number(waitPerMinute);
        if (tariff.vectices.isEmpty()) {
            // The area is centred on the last good location, or else the last known one, or else
            // an empty Location("none").
            Location loc = Constants.lastknownlocGood != null ? Constants.lastknownlocGood : Constants.lastknownloc;
            if (loc == null) loc = new Location("none");
            tariff.setCenterPointAndMap(loc, null);
        }
        // Only a new tariff is added; an edited one is already in the list and has been changed in
        // place.
        if (index < 0) FareEngine.tarifsOWN.add(tariff);
        // Needs Constants.contextMTC to be set, or this line throws before the screen closes.
        Constants.contextMTC.createTariffOWNObject();
        setResult(RESULT_OK);
        finish();
    }
}
