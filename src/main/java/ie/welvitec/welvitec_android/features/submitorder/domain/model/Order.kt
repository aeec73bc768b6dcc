/*
 * Domain models for a placed order as OrderMapper builds them: the order, its item and fee rows,
 * and whether it is collected or delivered. OrderItem and Fees keep SerializedName keys because
 * Gson reads them straight from the order JSON.
 */
package ie.welvitec.welvitec_android.features.submitorder.domain.model

import com.google.gson.annotations.SerializedName

/** A placed order; a redirect URI means its card payment still waits on the payment page. */
class Order(
    val additionalText: String?,
    val isGroupRateVisible: Boolean,
    val cancelOrderPeriodSeconds: Int,
    val redirectUri: String?,
    val address: Pair<DeliveryType, String?>,
    val purchasedItems: List<OrderItem>,
    val fees: Fees,
    val voucher: OrderItem?,
    val price: OrderItem,
) {
    /**
     * A null and an empty redirect URI both count as no redirect.
     */
    fun hasRedirectUri() = !redirectUri.isNullOrEmpty()
}

data class OrderItem(
    @SerializedName("Title") val title: String?,
    @SerializedName("Subtitle") val subtitle: String?,
    @SerializedName("Price") val price: Double,
)

data class Fees(
    @SerializedName("ProcessingFee") val processingFee: Double,
    @SerializedName("DeliveryFee") val deliveryFee: Double,
    @SerializedName("Tip") val tip: Double,
    @SerializedName("Taxes") val taxes: Double,
)

sealed class DeliveryType {
    object Collect : DeliveryType()
    object Delivery : DeliveryType()
}
