/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment of the
 * Google Places SDK (see api/Places), as Quotes uses it from its layout: an androidx Fragment
 * whose view holds a plain text field (id places_autocomplete_search_input; the layout's fragment
 * id goes to the fragment's own view, the frame around it) showing the hint and the
 * name of the picked place. Without a Places server it suggests nothing: its listener gets a
 * place only through selectPlace, called by the program or a test.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private EditText input;
    private CharSequence hint;
    private List<Place.Field> placeFields = new ArrayList<>();
    private RectangularBounds locationBias;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setId(R.id.places_autocomplete_search_input);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(hint);
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(input);
        return frame;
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

    public List<Place.Field> getPlaceFields() {
        return placeFields;
    }

    public void setLocationBias(RectangularBounds locationBias) {
        this.locationBias = locationBias;
    }

    public RectangularBounds getLocationBias() {
        return locationBias;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** The place picked: its name goes into the text field and the place to the listener. */
    public void selectPlace(Place place) {
        if (input != null) {
            input.setText(place.getName());
        }
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
