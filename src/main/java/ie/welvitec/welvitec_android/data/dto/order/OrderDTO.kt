/*
 * Carries an order as the order endpoints return it; Gson fills it by the SerializedName keys, and
 * OrderMapper turns it into the domain Order. DeliveryType is the raw integer code compared with
 * the pickup type, and Items may be null.
 */
package ie.welvitec.welvitec_android.data.dto.order

import com.google.gson.annotations.SerializedName
import ie.welvitec.welvitec_android.features.submitorder.domain.model.Fees
import ie.welvitec.welvitec_android.features.submitorder.domain.model.OrderItem

class OrderDTO(
    @SerializedName("OrderId") val orderId: Long,
    @SerializedName("AdditionalText") val additionalText: String?,
    @SerializedName("IsGroupRateVisible") val isGroupRateVisible: Boolean,
    @SerializedName("CancelOrderPeriodSeconds") val cancelOrderPeriodSeconds: Int,
    @SerializedName("RedirectUri") val redirectUri: String?,
    @SerializedName("DeliveryType") val deliveryType: Int,
    @SerializedName("Address") val address: String?,
    @SerializedName("Items") val items: List<OrderItem>?,
    @SerializedName("Fees") val fees: Fees,
    @SerializedName("Voucher") val voucher: OrderItem?,
    @SerializedName("Total") val total: Double,
)
