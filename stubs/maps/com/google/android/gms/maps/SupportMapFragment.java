// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // A plain coloured View is returned where the SDK returns its rendered map.
        View v = new View(inflater.getContext());
        v.setBackgroundColor(0xFFB9DFA8);
        v.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        if (map != null) map.view = v;
        return v;
    }

    // One map per fragment, made on first delivery.
    public void getMapAsync(OnMapReadyCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new GoogleMap(getView());
            cb.onMapReady(map);
        });
    }
}
