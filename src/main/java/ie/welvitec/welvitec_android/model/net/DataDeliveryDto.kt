/*
 * Gson maps the server's DeliveryLocations array onto this list of delivery addresses.
 */
package ie.welvitec.welvitec_android.model.net

import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

class DataDeliveryDto(@SerializedName("DeliveryLocations") val deliveryLocations: List<DeliveryAddressDto>)
