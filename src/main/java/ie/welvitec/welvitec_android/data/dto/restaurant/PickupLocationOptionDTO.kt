/*
 * One pickup location option as Gson reads it: an integer type code and an optional name.
 */
package ie.welvitec.welvitec_android.data.dto.restaurant

import com.google.gson.annotations.SerializedName

data class PickupLocationOptionDTO(
    @SerializedName("PickupLocationType") val pickupLocationType: Int,
    @SerializedName("Name") val name: String?,
)
