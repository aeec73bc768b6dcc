package ie.welvitec.welvitec_android.features.deliveryaddress.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

/** The delivery address form; beyond this part of the app, it shows the address it was opened with. */
class DeliveryAddressFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments must hold the address as Gson JSON under deliveryAddress; requireArguments
        // throws when none were given.
        val address = Gson().fromJson(requireArguments().getString("deliveryAddress"), DeliveryAddressDto::class.java)
        // Falls back to the position when no street is set.
        return TextView(inflater.context).apply { text = address.street ?: address.latLng.toString() }
    }
}
