/*
 * States of the order screen. The placed and cancel-started states carry the item rows. The
 * payment-action state carries only the header values and the cancel flag, and the initial state
 * carries just the cancel flag.
 */
package ie.welvitec.welvitec_android.features.submitorder.view.model

sealed class SubmitOrderViewState {
    data class InitialState(val shouldHideCancelButton: Boolean) : SubmitOrderViewState()

    data class OrderPlacedState(
        val additionalText: String?,
        val isGroupRateVisible: Boolean,
        val shouldHideCancelButton: Boolean,
        val orderItemsState: OrderItemsState,
    ) : SubmitOrderViewState()

    data class CancelOrderStarted(
        val additionalText: String?,
        val isGroupRateVisible: Boolean,
        val shouldHideCancelButton: Boolean,
        val orderItemsState: OrderItemsState,
    ) : SubmitOrderViewState()

    data class ActionRequiredForPayment(
        val additionalText: String?,
        val isGroupRateVisible: Boolean,
        val shouldHideCancelButton: Boolean,
    ) : SubmitOrderViewState()

    sealed class OrderItemsState {
        /**
         * Each fee row and the voucher row may be null, while the price row is never null.
         */
        data class OrderDisplayed(
            val deliveryType: DeliveryTypeItem,
            val products: List<ProductItem>,
            val processingFee: NotProductItem?,
            val deliveryFee: NotProductItem?,
            val tipsFee: NotProductItem?,
            val tax: NotProductItem?,
            val voucher: NotProductItem?,
            val price: NotProductItem,
        ) : OrderItemsState()
    }
}
