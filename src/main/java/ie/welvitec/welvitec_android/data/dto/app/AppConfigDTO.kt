/*
 * Gson fills it from the config endpoint's response, and MainActivity stores it in AppSettings
 * before the map opens. The zone centre and radius are plain numbers, unlike the nullable flags.
 */
package ie.welvitec.welvitec_android.data.dto.app

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

/** The white label's settings; a null flag counts as disabled. Delivery reaches a circle around one point. */
class AppConfigDTO(
    @SerializedName("DineInEnabled") val dineInEnabled: Boolean?,
    @SerializedName("PickupEnabled") val pickupEnabled: Boolean?,
    @SerializedName("DeliveryEnabled") val deliveryEnabled: Boolean?,
    @SerializedName("DisplayDeliveryRestaurantListScreen") val displayDeliveryRestaurantListScreen: Boolean?,
    @SerializedName("DisplayPickupRestaurantListScreen") val displayPickupRestaurantListScreen: Boolean?,
    @SerializedName("DeliveryZoneLatitude") val deliveryZoneLatitude: Double,
    @SerializedName("DeliveryZoneLongitude") val deliveryZoneLongitude: Double,
    @SerializedName("DeliveryZoneRadiusMeters") val deliveryZoneRadiusMeters: Double,
) {
    fun isOutsideDeliveryZone(position: LatLng): Boolean {
        val distance = FloatArray(1)
        // distanceBetween writes the distance in metres into the first slot of the array it is
        // given.
        Location.distanceBetween(deliveryZoneLatitude, deliveryZoneLongitude, position.latitude, position.longitude, distance)
        // The test is strictly greater than: with a 1000 m radius, a point 1200 m away is outside,
        // while one exactly 1000 m away is inside.
        return distance[0] > deliveryZoneRadiusMeters
    }
}
