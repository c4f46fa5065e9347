/*
 * Lists ButtonData items in Android's one-line list layout, with each item's name as its text.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvevo.merchant.serverdriven.model.ButtonData;

import java.util.List;

/**
 * The card's applications to choose from, one row each with its name.
 */
public class ApplicationAdapter extends ArrayAdapter<ButtonData> {

    public ApplicationAdapter(Context context, List<ButtonData> applications) {
        // The same row layout goes to the superclass, so its own views match the ones getView
        // builds.
        super(context, android.R.layout.simple_list_item_1, applications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; both ways give simple_list_item_1, whose
        // text1 view takes the name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
