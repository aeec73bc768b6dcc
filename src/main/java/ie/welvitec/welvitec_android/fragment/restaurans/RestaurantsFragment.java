/*
 * Passes a delivery address into the fragment as Gson JSON in its arguments bundle, which Android
 * keeps when it recreates the fragment. onCreateView reads the address back and shows it in a
 * single TextView built in code.
 */
package ie.welvitec.welvitec_android.fragment.restaurans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;

/**
 * The restaurants for an address; beyond this part of the app, it shows the address it was opened for.
 */
public class RestaurantsFragment extends Fragment {

    /**
     * Create the fragment through this method rather than the constructor: onCreateView calls
     * requireArguments, which throws when no arguments were set.
     */
    public static RestaurantsFragment newInstance(DeliveryAddressDto address, int type) {
        Bundle arguments = new Bundle();
        arguments.putString("address", new Gson().toJson(address));
        arguments.putInt("restaurant_type", type);
        RestaurantsFragment fragment = new RestaurantsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeliveryAddressDto address = new Gson().fromJson(requireArguments().getString("address"), DeliveryAddressDto.class);
        TextView view = new TextView(inflater.getContext());
        // When the street is null, the text is the coordinate's LatLng toString, in the form
        // "lat/lng: (53.34,-6.25)".
        view.setText(address.getStreet() != null ? address.getStreet() : address.getLatLng().toString());
        return view;
    }
}
