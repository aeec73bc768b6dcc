/*
 * Keeps the address list in a private MutableLiveData that starts empty. Screens read it through
 * addressList, replace it with setList and watch it through observe.
 */
package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

/** The saved delivery addresses, shared by the activity's screens. */
class DeliveryAddressViewModel : ViewModel() {
    private val addresses = MutableLiveData<List<DeliveryAddressDto>>(emptyList())

    val addressList: List<DeliveryAddressDto>
        get() = addresses.value.orEmpty()

    fun setList(list: List<DeliveryAddressDto>) {
        // Setting value directly means setList must be called on the main thread.
        addresses.value = list
    }

    fun isEmpty() = addressList.isEmpty()

    fun observe(owner: LifecycleOwner, observer: Observer<List<DeliveryAddressDto>>) = addresses.observe(owner, observer)
}
