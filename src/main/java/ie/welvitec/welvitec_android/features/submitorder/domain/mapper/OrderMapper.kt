/*
 * Builds the domain Order from an OrderDTO. Only the pickup code maps to Collect; any other code,
 * unknown ones included, becomes Delivery, paired with the address text. Null items become an
 * empty list, and the total is wrapped as an OrderItem that has only a price.
 */
package ie.welvitec.welvitec_android.features.submitorder.domain.mapper

import ie.welvitec.welvitec_android.data.dto.order.OrderDTO
import ie.welvitec.welvitec_android.data.mappers.Mapper
import ie.welvitec.welvitec_android.features.submitorder.domain.model.DeliveryType
import ie.welvitec.welvitec_android.features.submitorder.domain.model.Order
import ie.welvitec.welvitec_android.features.submitorder.domain.model.OrderItem
import ie.welvitec.welvitec_android.model.net.DeliveryType as OrderType

class OrderMapper : Mapper<OrderDTO, Order> {
    override fun map(input: OrderDTO) = Order(
        input.additionalText,
        input.isGroupRateVisible,
        input.cancelOrderPeriodSeconds,
        input.redirectUri,
        Pair(if (input.deliveryType == OrderType.PICKUP_TYPE.type) DeliveryType.Collect else DeliveryType.Delivery, input.address),
        input.items.orEmpty(),
        input.fees,
        input.voucher,
        OrderItem(null, null, input.total),
    )
}
