package ie.welvitec.welvitec_android.features.submitorder.view.model

import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto

/** The checkout's order that the order screen submits. */
data class SubmitOrderData(
    val orderId: Long,
    val paymentMethodType: String,
    val isoCurrencyCode: String,
    val deliveryAddress: DeliveryAddressDto?,
)
