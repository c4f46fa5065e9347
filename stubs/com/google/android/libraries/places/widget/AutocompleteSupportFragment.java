/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment of the
 * Google Places SDK (see api/Places), as Quotes uses it from its layout: an androidx Fragment
 * whose view holds a plain text field (id places_autocomplete_search_input; the layout's fragment
 * id goes to the fragment's own view, the frame around it) showing the hint, and below it the
 * places suggested for the text typed. Google's place data can't be had here: the suggestions come
 * from the place list of this machine that the HERE search stand-in searches too
 * (com.altavo.standin.PlaceList), nearest the centre of the location bias first. A tap on one
 * puts its name in the field and gives the listener the place with the fields asked for; when
 * the list can't be read the listener gets a network error.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altavo.standin.PlaceList;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    /** The most places suggested at once. */
    private static final int MAX_SUGGESTIONS = 5;

    private EditText input;
    private LinearLayout suggestions;
    private CharSequence hint;
    private List<Place.Field> placeFields = new ArrayList<>();
    private RectangularBounds locationBias;
    private PlaceSelectionListener listener;
    /** Set while the name of the place picked goes into the field, which suggests nothing then. */
    private boolean picking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes typing directly in the field, where the Places SDK fragment opens its own
        // autocomplete screen when the field is tapped.
        input = new EditText(inflater.getContext());
        input.setId(R.id.places_autocomplete_search_input);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(hint);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (!picking) suggest(s.toString());
            }
        });
        suggestions = new LinearLayout(inflater.getContext());
        suggestions.setOrientation(LinearLayout.VERTICAL);
        LinearLayout frame = new LinearLayout(inflater.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.addView(input);
        frame.addView(suggestions);
        return frame;
    }

    private void suggest(String text) {
        suggestions.removeAllViews();
        double lat = Double.NaN, lng = Double.NaN; // without a bias, in the list's order
        if (locationBias != null) {
            lat = (locationBias.getSouthwest().latitude + locationBias.getNortheast().latitude) / 2;
            lng = (locationBias.getSouthwest().longitude + locationBias.getNortheast().longitude) / 2;
        }
        try {
            for (PlaceList.Place p : PlaceList.find(text, lat, lng, MAX_SUGGESTIONS)) {
                TextView row = new TextView(input.getContext());
                row.setText(p.name + "\n" + p.street + " " + p.city);
                row.setPadding(20, 15, 20, 15);
                row.setOnClickListener(v -> pick(p));
                suggestions.addView(row);
            }
        } catch (IOException e) {
            if (listener != null) listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }

    private void pick(PlaceList.Place p) {
        suggestions.removeAllViews();
        picking = true;
        input.setText(p.name);
        picking = false;
        if (listener == null) return;
        final String name = placeFields.contains(Place.Field.NAME) ? p.name : null;
        final LatLng position = placeFields.contains(Place.Field.LAT_LNG) ? new LatLng(p.latitude, p.longitude) : null;
        listener.onPlaceSelected(new Place() {
            public String getName() {
                return name;
            }

            public LatLng getLatLng() {
                return position;
            }
        });
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setLocationBias(RectangularBounds locationBias) {
        this.locationBias = locationBias;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
