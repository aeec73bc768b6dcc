/*
 * Wraps the order endpoints as invokable use cases that Koin supplies to the order view model.
 * Each call only builds the request; nothing is sent until the returned Single is subscribed.
 * Submitting and fetching unwrap the response and map it to an Order, while cancelling and rating
 * return the raw response.
 */
package ie.welvitec.welvitec_android.features.submitorder.domain.usecases

import ie.welvitec.welvitec_android.common.network.ApiService
import ie.welvitec.welvitec_android.features.submitorder.domain.mapper.OrderMapper
import ie.welvitec.welvitec_android.features.submitorder.domain.model.Order
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderData
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import io.reactivex.Single

class SubmitOrderUseCase(private val api: ApiService) {
    operator fun invoke(data: SubmitOrderData): Single<Order> =
        api.submitOrder(data.orderId, mapOf("PaymentMethod" to data.paymentMethodType)).map { OrderMapper().map(it.requireData()) }
}

class GetPreviousOrderUseCase(private val api: ApiService) {
    operator fun invoke(orderId: Long): Single<Order> = api.getOrder(orderId).map { OrderMapper().map(it.requireData()) }
}

class CancelOrderUseCase(private val api: ApiService) {
    operator fun invoke(orderId: Long): Single<ResponseServerModel<Any>> = api.cancelOrder(orderId)
}

class RateAppUseCase(private val api: ApiService) {
    /**
     * For example, a rating of 4 is sent as {"Rating":4}.
     */
    operator fun invoke(rating: Int): Single<ResponseServerModel<Any>> = api.rateApp(mapOf("Rating" to rating))
}
