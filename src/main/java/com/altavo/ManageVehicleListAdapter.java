/*
 * Shows each vehicle of a list of string maps as one tappable text row and highlights the row
 * whose iDriverVehicleId equals the id given to the constructor. The list is kept by reference,
 * and getItemCount reads its size on every call. Rows are MTextViews built in code with no layout
 * resource. A tap reaches the listener set through setOnItemClickList with the row's current
 * adapter position and the id of the tapped view.
 */
package com.altavo;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/** The cars offered at login (keys car, iDriverVehicleId); the selected car is highlighted. */
public class ManageVehicleListAdapter extends RecyclerView.Adapter<ManageVehicleListAdapter.ViewHolder> {

    public interface OnItemClickList {
        void onItemClick(int position, int viewClickId);
    }

    private final Activity activity;
    private final ArrayList<HashMap<String, String>> list;
    private final String selectedId;
    /**
     * Stays null until setOnItemClickList is called; taps before that are ignored.
     */
    private OnItemClickList listener;

    public ManageVehicleListAdapter(Activity activity, ArrayList<HashMap<String, String>> list, String selectedId) {
        this.activity = activity;
        this.list = list;
        this.selectedId = selectedId;
    }

    public void setOnItemClickList(OnItemClickList listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MTextView car;

        ViewHolder(MTextView car) {
            super(car);
            this.car = car;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MTextView car = new MTextView(activity);
        car.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // setPadding takes pixels, so the gap looks smaller on denser screens.
        car.setPadding(20, 20, 20, 20);
        car.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(car);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        HashMap<String, String> item = list.get(position);
        holder.car.setText(item.get("car"));
        // A null selectedId highlights no row, and a map without iDriverVehicleId never matches a
        // non-null id.
        boolean selected = selectedId != null && selectedId.equals(item.get("iDriverVehicleId"));
        holder.car.setTextColor(selected ? Color.WHITE : Color.BLACK);
        // Both colours are set on every bind because a recycled row still carries the colours of
        // the item it showed before.
        holder.car.setBackgroundColor(selected ? activity.getColor(R.color.darkgreen) : Color.WHITE);
        holder.car.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read when the tap happens, not at bind time, so it follows later
                // moves; it can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (listener != null) listener.onItemClick(holder.getAdapterPosition(), v.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
