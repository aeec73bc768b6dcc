/*
 * Runs the order-submission screen: constructing it submits the order right away, and each outcome
 * goes out through a LiveData stream that the screen observes. The submit response is stored in
 * `order` and either sends the user to a payment URL or shows the placed order with a cancel
 * countdown. Cancelling, rating, the redirect re-check and the no-browser fallback all read that
 * stored order, and each checks that it is initialized first. Every use case runs on the io
 * scheduler, delivers on the ui scheduler and is tied to this view model's lifetime through
 * `autoDisposable`.
 */
package ie.welvitec.welvitec_android.features.submitorder.view

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.uber.autodispose.autoDisposable

import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.common.BaseViewModel
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.submitorder.domain.mapper.ListOfElementsMapper
import ie.welvitec.welvitec_android.features.submitorder.domain.model.DeliveryType
import ie.welvitec.welvitec_android.features.submitorder.domain.model.Order
import ie.welvitec.welvitec_android.features.submitorder.domain.model.OrderItem
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.CancelOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.GetPreviousOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.RateAppUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.SubmitOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.view.model.DeliveryTypeItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.NotProductItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderData
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderViewState
import ie.welvitec.welvitec_android.fragment.paymentMethodTypes.PaymentMethodType
import ie.welvitec.welvitec_android.livedata.Event
import ie.welvitec.welvitec_android.livedata.toEvent
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.util.CurrencyUtil

import timber.log.Timber

/**
 * The view model is passed as the error consumer of every subscription, so errors reach it after
 * the matching `doOnError` has set a failure stream.
 */
class SubmitOrderViewModel(
    internal val submitOrderData: SubmitOrderData,
    private val submitOrderUseCase: SubmitOrderUseCase,
    private val getPreviousOrderUseCase: GetPreviousOrderUseCase,
    private val cancelOrderUseCase: CancelOrderUseCase,
    private val rateAppUseCase: RateAppUseCase,
    private val schedulerProvider: SchedulerProvider,
    appSettings: AppSettings
) : BaseViewModel(appSettings) {

    /**
     * Set only in `handleOrderPlacedResponse`. Readers must check `isInitialized` because
     * submission may still be running or may have failed.
     */
    private lateinit var order: Order

    private val _viewState = MutableLiveData<SubmitOrderViewState>()
    val viewState: LiveData<SubmitOrderViewState>
        get() = _viewState

    /**
     * Carries the order's `cancelOrderPeriodSeconds`, the number of seconds the screen counts down
     * for cancelling.
     */
    private val _onStartCancelTimer = MutableLiveData<Int>()
    val onStartCancelTimer: LiveData<Int>
        get() = _onStartCancelTimer

    /**
     * Emitted only when an order is placed without a redirect. The redirect path does not emit it.
     */
    private val _onLogPurchaseSuccess = MutableLiveData<SubmitOrderData>()
    val onLogPurchaseSuccess: LiveData<SubmitOrderData>
        get() = _onLogPurchaseSuccess

    private val _onSubmitOrderFailed = MutableLiveData<Throwable>()
    val onSubmitOrderFailed: LiveData<Throwable>
        get() = _onSubmitOrderFailed

    private val _onCancelOrderSuccess = MutableLiveData<Event<Unit>>()
    val onCancelOrderSuccess: LiveData<Event<Unit>>
        get() = _onCancelOrderSuccess

    private val _onCancelOrderFailed = MutableLiveData<Throwable>()
    val onCancelOrderFailed: LiveData<Throwable>
        get() = _onCancelOrderFailed

    private val _showDialogAfterRate5 = MutableLiveData<Event<Unit>>()
    val showDialogAfterRate5: LiveData<Event<Unit>>
        get() = _showDialogAfterRate5

    private val _showDialogAfterRateLessThan4 = MutableLiveData<Event<Unit>>()
    val showDialogAfterRateLessThan4: LiveData<Event<Unit>>
        get() = _showDialogAfterRateLessThan4

    private val _onRateAppFailed = MutableLiveData<Throwable>()
    val onRateAppFailed: LiveData<Throwable>
        get() = _onRateAppFailed

    private val _onShowLoader = MutableLiveData<Boolean>()
    val onShowLoader: LiveData<Boolean>
        get() = _onShowLoader

    /**
     * Carries the delivery address from the submit data, not from the server response.
     */
    private val _onOkButtonTapped = MutableLiveData<DeliveryAddressDto>()
    val onOkButtonTapped: LiveData<DeliveryAddressDto>
        get() = _onOkButtonTapped

    private val _onCancelOrderStarted = MutableLiveData<SubmitOrderData>()
    val onCancelOrderStarted: LiveData<SubmitOrderData>
        get() = _onCancelOrderStarted

    private val _onStartCall = MutableLiveData<String>()
    val onStartCall: LiveData<String>
        get() = _onStartCall

    private val _showOnError = MutableLiveData<Event<Unit>>()
    val showOnError: LiveData<Event<Unit>>
        get() = _showOnError

    private val _onOpenChooseTypeOfContact = MutableLiveData<Event<Unit>>()
    val onOpenChooseTypeOfContact: LiveData<Event<Unit>>
        get() = _onOpenChooseTypeOfContact

    private val _onOpenMailEvent = MutableLiveData<Event<Unit>>()
    val onOpenMailEvent: LiveData<Event<Unit>>
        get() = _onOpenMailEvent

    private val _onOpenIntercom = MutableLiveData<Event<Unit>>()
    val onOpenIntercom: LiveData<Event<Unit>>
        get() = _onOpenIntercom

    private val _onOpenWebView = MutableLiveData<Event<Unit>>()
    val onOpenWebView: LiveData<Event<Unit>>
        get() = _onOpenWebView

    /**
     * Fed both by a fresh response that has a redirect URI and by a later tap on authorized
     * payment.
     */
    private val _onOpenStripeUrl = MutableLiveData<String>()
    val onOpenStripeUrl: LiveData<String>
        get() = _onOpenStripeUrl

    init {
        // Runs once per view model instance, so recreating the view model submits the order again.
        submitOrder()
    }

    private fun submitOrder() {
        // Sets a state before the network call, so the screen has a state to render while waiting.
        _viewState.value = SubmitOrderViewState.InitialState(shouldHideCancelButton(submitOrderData.paymentMethodType))
        // Work runs on io and results arrive on ui, which the `.value` assignments below need
        // because LiveData's setValue must run on the main thread.
        submitOrderUseCase(submitOrderData)
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .doOnError {
                // Exposes the error to the screen. The same error still reaches this view model as
                // the error consumer.
                _onSubmitOrderFailed.value = it
            }
            .autoDisposable(this)
            .subscribe({
                handleOrderPlacedResponse(it)
            }, this)
    }

    internal fun handleOrderPlacedResponse(order: Order) {
        this.order = order
        // On a redirect only the order and URL are stored. The placed state, the timer and the
        // purchase log are skipped on this path.
        if (order.hasRedirectUri()) {
            Timber.d("Redirecting user to url with response ${Gson().toJson(order)}")
            _onOpenStripeUrl.value = order.redirectUri
        } else {
            Timber.d("Order submitted with response ${Gson().toJson(order)}")
            // Builds the full placed state, with hidden text, group-rate flag, cancel-button flag
            // and mapped items, from the stored order.
            _viewState.value = SubmitOrderViewState.OrderPlacedState(
                order.additionalText, order.isGroupRateVisible,
                shouldHideCancelButton(submitOrderData.paymentMethodType),
                mapOrderState(order)
            )
            _onStartCancelTimer.value = order.cancelOrderPeriodSeconds
            _onLogPurchaseSuccess.value = submitOrderData
        }
    }

    /**
     * Emits the start event and then calls the cancel use case by order id even if no order
     * response has arrived yet. Only the view-state change needs `order`.
     */
    fun cancelOrder() {
        _onCancelOrderStarted.value = submitOrderData
        if (::order.isInitialized) {
            _viewState.value = SubmitOrderViewState.CancelOrderStarted(
                order.additionalText, order.isGroupRateVisible,
                shouldHideCancelButton(submitOrderData.paymentMethodType),
                mapOrderState(order)
            )
        }

        cancelOrderUseCase(submitOrderData.orderId)
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .doOnError {
                _onCancelOrderFailed.value = it
            }
            .autoDisposable(this)
            .subscribe({
                // A completed call can still report failure. Its `userMessage` is then wrapped in
                // a Throwable so both failure kinds share one stream.
                if (it.isSuccess) {
                    _onCancelOrderSuccess.value = Unit.toEvent()
                } else {
                    _onCancelOrderFailed.value = Throwable(it.userMessage)
                }
            }, this)
    }

    fun rateApp(rating: Int) {
        rateAppUseCase(rating)
            .observeOn(schedulerProvider.ui())
            .subscribeOn(schedulerProvider.io())
            .doOnError {
                _onRateAppFailed.value = it
            }
            .autoDisposable(this)
            .subscribe({
                if (it.isSuccess) {
                    // Any successful rating below 5, such as 4 or 1, goes to the less-than-4
                    // dialog. Only 5 and above open the other one.
                    if (rating >= 5) {
                        _showDialogAfterRate5.value = Unit.toEvent()
                    } else {
                        _showDialogAfterRateLessThan4.value = Unit.toEvent()
                    }
                } else {
                    _onRateAppFailed.value = Throwable(it.userMessage)
                }
            }, this)
    }

    fun checkRedirectOrderState() {
        // Acts only after a response that had a non-empty redirect URI. An order placed directly,
        // or no order yet, makes this a no-op.
        if (::order.isInitialized && !order.redirectUri.isNullOrEmpty()) {
            getPreviousOrderUseCase(submitOrderData.orderId)
                .observeOn(schedulerProvider.ui())
                .subscribeOn(schedulerProvider.io())
                .doOnSubscribe {
                    // The loader is shown on subscribe and hidden in `doFinally`, so it clears on
                    // both success and error.
                    _onShowLoader.value = true
                }
                .doOnError {
                    _onSubmitOrderFailed.value = it
                }
                .doFinally {
                    _onShowLoader.value = false
                }
                .autoDisposable(this)
                .subscribe(CheckRedirectOrderStateHandler(order, this), this)
        }
    }

    /**
     * Chooses a contact route from the contact form and phone. For example, EMAL with a phone
     * opens the contact-type chooser, EMAL without a phone opens mail, and NONE without a phone
     * shows an error.
     */
    fun onRateLessThan4(contactForm: AppSettings.ContactForm, phoneNumber: String?) {
        when (contactForm) {
            AppSettings.ContactForm.NONE -> {
                if (phoneNumber != null) {
                    _onStartCall.value = phoneNumber
                } else {
                    _showOnError.value = Unit.toEvent()
                }
            }
            AppSettings.ContactForm.EMAL -> {
                if (phoneNumber != null) {
                    _onOpenChooseTypeOfContact.value = Unit.toEvent()
                } else {
                    _onOpenMailEvent.value = Unit.toEvent()
                }
            }
            AppSettings.ContactForm.INTERCOM -> {
                _onOpenIntercom.value = Unit.toEvent()
            }
            AppSettings.ContactForm.WEBVIEW -> {
                _onOpenWebView.value = Unit.toEvent()
            }
        }
    }

    fun onAuthorizedPaymentTapped() {
        // Unlike `checkRedirectOrderState`, this checks only for null, so an empty URI would still
        // be emitted.
        if (::order.isInitialized && order.redirectUri != null) {
            _onOpenStripeUrl.value = order.redirectUri
        }
    }

    fun okButtonTapped() {
        _onOkButtonTapped.value = submitOrderData.deliveryAddress
    }

    fun onNoBrowserFound() {
        // Swaps to a payment-action state that carries no order items. It is ignored if no order
        // has arrived yet.
        if (::order.isInitialized) {
            _viewState.value = SubmitOrderViewState.ActionRequiredForPayment(
                order.additionalText, order.isGroupRateVisible,
                shouldHideCancelButton(submitOrderData.paymentMethodType)
            )
        }
    }

    /**
     * Maps the order's delivery type and address to a label resource, the address text and an
     * icon. For example, Delivery with address "Main St" gives `Deliver_at_X`, "Main St" and
     * `ic_delivery`.
     */
    fun mapDeliveryType(item: Pair<DeliveryType, String?>): DeliveryTypeItem =
        when (item.first) {
            is DeliveryType.Collect -> {
                // A missing address becomes an empty string.
                DeliveryTypeItem(R.string.Collect_at_X, item.second ?: "", R.drawable.ic_collect)
            }
            is DeliveryType.Delivery -> {
                DeliveryTypeItem(R.string.Deliver_at_X, item.second ?: "", R.drawable.ic_delivery)
            }
        }

    /**
     * Returns null for a fee of exactly 0.0, so a zero fee is left off the list. For example, a
     * deliveryFee of 0.0 gives null, while 2.5 gives an item whose price is formatted in the
     * order's currency.
     */
    private fun mapFee(@StringRes title: Int, processingFee: Double): NotProductItem? =
        if (processingFee != 0.0) {
            NotProductItem(
                title,
                null,
                CurrencyUtil.Formatter.getPriceFormatted(processingFee, submitOrderData.isoCurrencyCode)
            )
        } else {
            null
        }

    /**
     * Null when the order has no voucher. Otherwise the voucher's subtitle and formatted price are
     * shown.
     */
    fun mapVoucher(voucher: OrderItem?) = voucher?.let {
        NotProductItem(
            R.string.voucher,
            it.subtitle,
            CurrencyUtil.Formatter.getPriceFormatted(it.price, submitOrderData.isoCurrencyCode)
        )
    }

    /**
     * Unlike the fees and the voucher, the total line is built for every order.
     */
    private fun mapTotalPrice(price: OrderItem) =
        NotProductItem(
            R.string.order_total_no_argument,
            price.subtitle,
            CurrencyUtil.Formatter.getPriceFormatted(price.price, submitOrderData.isoCurrencyCode)
        )

    /**
     * Each fee goes through `mapFee`, so only non-zero fees appear. Products are formatted by a
     * mapper built with the price formatter for the order's currency code.
     */
    internal fun mapOrderState(order: Order): SubmitOrderViewState.OrderItemsState = SubmitOrderViewState.OrderItemsState.OrderDisplayed(
        deliveryType = mapDeliveryType(order.address),
        products = ListOfElementsMapper(
            CurrencyUtil.Formatter.priceForCode(submitOrderData.isoCurrencyCode)
        ).map(order.purchasedItems),
        processingFee = mapFee(R.string.Processing_Fee, order.fees.processingFee),
        deliveryFee = mapFee(R.string.Delivery_Fee, order.fees.deliveryFee),
        tipsFee = mapFee(R.string.Tip, order.fees.tip),
        tax = mapFee(R.string.Tax, order.fees.taxes),
        voucher = mapVoucher(order.voucher),
        price = mapTotalPrice(order.price)
    )

    /**
     * True for every payment type except cash. For example, the cash type gives false, so the
     * cancel button is shown.
     */
    fun shouldHideCancelButton(paymentMethodType: String) =
        PaymentMethodType.CASH.type != paymentMethodType
}
