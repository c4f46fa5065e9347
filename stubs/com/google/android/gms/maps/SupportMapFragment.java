/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of play-services-maps (left out of
 * this build; see GoogleMap): an androidx Fragment whose view is an empty View that draws
 * nothing, and which hands its GoogleMap to getMapAsync's callbacks on the main thread once the
 * view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        deliver();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null) {
            deliver();
        }
    }

    private void deliver() {
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : waiting) {
            main.post(() -> callback.onMapReady(ready));
        }
        waiting.clear();
    }
}
