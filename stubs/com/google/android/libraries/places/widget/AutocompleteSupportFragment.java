/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment of the
 * Google Places SDK (see api/Places), as Quotes uses it from its layout: an androidx Fragment
 * whose view holds a plain text field (id places_autocomplete_search_input; the layout's fragment
 * id goes to the fragment's own view, the frame around it) showing the hint. Without a Places
 * server it suggests nothing and nothing delivers a Place: its listener is never called, and the
 * place fields and location bias it is given change nothing.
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

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private EditText input;
    private CharSequence hint;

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
    }

    public void setLocationBias(RectangularBounds locationBias) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
    }
}
