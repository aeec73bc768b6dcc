package ie.welvitec.welvitec_android.features.submitorder.view

import ie.welvitec.welvitec_android.features.submitorder.domain.model.Order
import io.reactivex.functions.Consumer

/**
 * Takes the order fetched again after the payment page: without a redirect it is paid and placed;
 * still with one, the user has to act on the payment of the [order] shown so far.
 */
class CheckRedirectOrderStateHandler(
    private val order: Order,
    private val viewModel: SubmitOrderViewModel,
) : Consumer<Order> {
    /**
     * A redirect URI still present means the payment isn't finished, so the order goes to
     * onNoBrowserFound instead of the placed path.
     */
    override fun accept(fetchedOrder: Order) {
        if (fetchedOrder.hasRedirectUri()) {
            viewModel.onNoBrowserFound()
        } else {
            viewModel.handleOrderPlacedResponse(fetchedOrder)
        }
    }
}
