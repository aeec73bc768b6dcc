package ie.welvitec.welvitec_android.view_model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The cuisine type that the restaurant list is filtered by; null for all. */
class CuisineTypeViewModel : ViewModel() {
    /**
     * Has no initial value, so value stays null, meaning all, until something is set.
     */
    val liveData = MutableLiveData<Int>()
}
