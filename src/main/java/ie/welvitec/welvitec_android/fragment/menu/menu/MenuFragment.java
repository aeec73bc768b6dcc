/*
 * Shows the restaurant name above the address the menu was opened with. The address arrives as a
 * Gson string under the "address" argument. The text follows MainActivity's restaurant LiveData
 * and shows only the address while that value is null, as during a lookup.
 */
package ie.welvitec.welvitec_android.fragment.menu.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.MainActivity;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;

/**
 * A restaurant's menu; beyond this part of the app, it shows the restaurant that the activity loaded
 * for the address, and the address.
 */
public class MenuFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DeliveryAddressDto address = new Gson().fromJson(requireArguments().getString("address"), DeliveryAddressDto.class);
        String addressText = address.getStreet() != null ? address.getStreet() : address.getLatLng().toString();
        TextView view = new TextView(inflater.getContext());
        ((MainActivity) requireActivity()).getRestaurantDetails().observe(getViewLifecycleOwner(), restaurant ->
                view.setText(restaurant == null ? addressText : restaurant.getName() + "\n" + addressText));
        return view;
    }
}
