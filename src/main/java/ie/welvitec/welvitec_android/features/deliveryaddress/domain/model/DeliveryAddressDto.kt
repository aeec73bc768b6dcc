/*
 * Serves as the JSON body posted to add a delivery location and as the address passed between
 * screens as a Gson string. Coordinates default to 0,0 and are replaced as a whole through
 * setCoordinates. location and latLng build new objects from them on each read. Whether a delivery
 * location id is present decides the order type, which MainActivity uses to pick the pickup or
 * delivery lookup.
 */
package ie.welvitec.welvitec_android.features.deliveryaddress.domain.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.model.net.DeliveryType

/** A delivery address; one without a delivery location id is a bare position to collect from. */
class DeliveryAddressDto(
    @SerializedName("DeliveryLocationId") var deliveryLocationId: Int? = null,
    @SerializedName("AddressString") var addressString: String? = null,
    @SerializedName("Building") var building: String? = null,
    @SerializedName("Street") var street: String? = null,
    @SerializedName("Town") var town: String? = null,
    @SerializedName("State") var state: String? = null,
    @SerializedName("PostCode") var postCode: String? = null,
    @SerializedName("FullAddressJson") var fullAddressJson: String? = null,
    @SerializedName("DeliveryInstructions") var deliveryInstructions: String? = null,
    @SerializedName("AutoSelectThisLocation") var autoSelectThisLocation: Boolean? = null,
    @SerializedName("Coordinates") var coordinates: Coordinates = Coordinates(),
) {
    /**
     * For example, an id of 12 gives the delivery type, and a null id gives the pickup type.
     */
    val orderType: Int
        get() = (if (deliveryLocationId == null) DeliveryType.PICKUP_TYPE else DeliveryType.DELIVERY_TYPE).type

    val location: Location
        get() = Location("").apply {
            latitude = coordinates.latitude
            longitude = coordinates.longitude
        }

    val latLng: LatLng
        get() = LatLng(coordinates.latitude, coordinates.longitude)

    /**
     * Coordinates is immutable, so moving the address swaps in a new instance.
     */
    fun setCoordinates(latitude: Double, longitude: Double) {
        coordinates = Coordinates(latitude, longitude)
    }

    class Coordinates(
        @SerializedName("Latitude") val latitude: Double = 0.0,
        @SerializedName("Longitude") val longitude: Double = 0.0,
    )
}
