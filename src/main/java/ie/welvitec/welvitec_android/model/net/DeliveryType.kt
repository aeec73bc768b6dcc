/*
 * Pairs each order type with the integer code it carries: 1 for delivery and 2 for pickup.
 */
package ie.welvitec.welvitec_android.model.net

enum class DeliveryType(val type: Int) {
    DELIVERY_TYPE(1),
    PICKUP_TYPE(2),
}
