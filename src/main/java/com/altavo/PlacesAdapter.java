/*
 * Shows place suggestions as two-line rows built in code, with the main text above the secondary
 * text, from a list of string maps kept by reference. The listener registered through
 * itemRecentLocClick gets the position of the tapped row at tap time. The caller uses that
 * position as an index into its own list.
 */
package com.altavo;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/** The list of places found for a quote (keys main_text, secondary_text); a tap names its row. */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    /**
     * Receives only the position, which is an index into the list given to the constructor.
     */
    public interface setRecentLocClickList {
        void itemRecentLocClick(int position);
    }

    private final Activity activity;
    private final ArrayList<HashMap<String, String>> list;
    private setRecentLocClickList listener;

    public PlacesAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Registers the tap listener; a later call replaces the earlier one, and null turns taps off.
     */
    public void itemRecentLocClick(setRecentLocClickList listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MTextView main;
        final MTextView secondary;

        /**
         * row is the item view; main and secondary are its children, kept here so binding needs no
         * view lookup.
         */
        ViewHolder(LinearLayout row, MTextView main, MTextView secondary) {
            super(row);
            this.main = main;
            this.secondary = secondary;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels: 20 at the sides and 15 at the top and bottom.
        row.setPadding(20, 15, 20, 15);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MTextView main = new MTextView(activity);
        main.setTextColor(Color.BLACK);
        main.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        MTextView secondary = new MTextView(activity);
        secondary.setTextColor(Color.DKGRAY);
        secondary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.addView(main);
        row.addView(secondary);
        return new ViewHolder(row, main, secondary);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        // A map without these keys passes null to setText.
        holder.main.setText(item.get("main_text"));
        holder.secondary.setText(item.get("secondary_text"));
        // The listener sits on the whole row, so a tap on either text or on the padding counts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Can report NO_POSITION (-1) when the row is tapped while it is being removed.
                if (listener != null) listener.itemRecentLocClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
