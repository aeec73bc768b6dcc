/*
 * Drives SubmitOrderViewModel against the API server from startApi, where the order id decides the
 * answer. Order 101 is placed normally, and so is 102 paid in cash, but 102 has no cancel period.
 * Order 102 paid by card opens a payment page, and 999 is unknown. Each view model comes from Koin
 * with SubmitOrderData built from an order id, a payment method, EUR and one fixed address.
 * awaitUntil idles the main looper while io threads answer, and record collects every LiveData
 * value in order rather than only the last.
 */
package ie.welvitec.welvitec_android.features.submitorder.view

import apistub.ApiServer
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.awaitUntil
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.submitorder.view.model.DeliveryTypeItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.NotProductItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.ProductItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderData
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderViewState.ActionRequiredForPayment
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderViewState.InitialState
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderViewState.OrderItemsState.OrderDisplayed
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderViewState.OrderPlacedState
import ie.welvitec.welvitec_android.model.AppSettings.ContactForm
import ie.welvitec.welvitec_android.record
import ie.welvitec.welvitec_android.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubmitOrderViewModelTest : KoinComponent {
    private lateinit var api: ApiServer
    /**
     * The last test compares this object by identity, so the view model must hand back this same
     * instance.
     */
    private val address = DeliveryAddressDto(deliveryLocationId = 11, street = "12 Grafton Street")

    @Before
    fun setUp() {
        api = startApi()
    }

    @After
    fun tearDown() {
        stopKoin()
        api.stop()
    }

    /**
     * Payment defaults to Cash. Card makes the view model open a payment page instead of placing
     * the order.
     */
    private fun viewModel(orderId: Long, payment: String = "Cash") =
        get<SubmitOrderViewModel> { parametersOf(SubmitOrderData(orderId, payment, "EUR", address)) }

    /**
     * Waits for OrderPlacedState, so each test that uses this starts from a placed order.
     */
    private fun placed(orderId: Long = 101) = viewModel(orderId).also { vm -> awaitUntil { vm.viewState.value is OrderPlacedState } }

    @Test
    fun cashOrderIsPlacedWithItsRowsTimerAndPurchaseLog() {
        val vm = viewModel(101)
        val states = vm.viewState.record()
        // Two values are expected: the initial state, then the placed state.
        awaitUntil { states.size == 2 }

        // InitialState holds false for this cash order, against true for the card order below.
        assertEquals(InitialState(false), states[0])
        // The total follows from the rows: 18.00 + 2.50 for the products, + 0.50 processing + 2.50
        // delivery − 2.00 voucher = 21.50.
        assertEquals(OrderPlacedState("Thanks for your order!", true, false, OrderDisplayed(
            DeliveryTypeItem(R.string.Deliver_at_X, "12 Grafton Street", R.drawable.ic_delivery),
            listOf(ProductItem("2 x Margherita", "Large", "€18.00"), ProductItem("1 x Cola", null, "€2.50")),
            NotProductItem(R.string.Processing_Fee, null, "€0.50"),
            NotProductItem(R.string.Delivery_Fee, null, "€2.50"),
            null,
            null,
            NotProductItem(R.string.voucher, "WELCOME2", "-€2.00"),
            NotProductItem(R.string.order_total_no_argument, null, "€21.50"),
        )), states[1])
        // 120 is the value the view model starts its cancel timer with once the order is placed.
        assertEquals(120, vm.onStartCancelTimer.value)
        assertEquals(vm.submitOrderData, vm.onLogPurchaseSuccess.value)
    }

    @Test
    fun cardOrderOpensThePaymentPageAndUnknownOrderFails() {
        val card = viewModel(102, "Card")
        awaitUntil { card.onOpenStripeUrl.value != null }
        // The payment URL is built on the server's live port, so the expected text uses that same
        // port.
        assertEquals("http://localhost:${api.port}/pay/102", card.onOpenStripeUrl.value)
        assertEquals(InitialState(true), card.viewState.value)

        val unknown = viewModel(999)
        awaitUntil { unknown.onSubmitOrderFailed.value != null }
        assertEquals("Unknown order 999", unknown.onSubmitOrderFailed.value!!.message)
    }

    @Test
    fun cancelSucceedsOnceInsideThePeriodOnly() {
        val vm = placed()
        // onCancelOrderStarted is set at once, before the cancel request answers, which is why the
        // next line checks it without waiting.
        vm.cancelOrder()
        assertEquals(vm.submitOrderData, vm.onCancelOrderStarted.value)
        awaitUntil { vm.onCancelOrderSuccess.value != null }

        // A second cancel of the same order fails with the server's message.
        vm.cancelOrder()
        awaitUntil { vm.onCancelOrderFailed.value != null }
        assertEquals("The order was already cancelled", vm.onCancelOrderFailed.value!!.message)

        // Order 102 is placed, but its cancel period is already over.
        val noCancelWindow = placed(102)
        noCancelWindow.cancelOrder()
        awaitUntil { noCancelWindow.onCancelOrderFailed.value != null }
        assertEquals("The cancel period is over", noCancelWindow.onCancelOrderFailed.value!!.message)
    }

    @Test
    fun ratingChoosesTheDialogOrFails() {
        val vm = placed()
        // A rating of 5 opens the rate-5 dialog and leaves the low-rating one unset.
        vm.rateApp(5)
        awaitUntil { vm.showDialogAfterRate5.value != null }
        assertNull(vm.showDialogAfterRateLessThan4.value)

        // A rating of 4 also opens showDialogAfterRateLessThan4.
        vm.rateApp(4)
        awaitUntil { vm.showDialogAfterRateLessThan4.value != null }

        // 6 is outside 1 to 5 and fails with the message checked below.
        vm.rateApp(6)
        awaitUntil { vm.onRateAppFailed.value != null }
        assertEquals("A rating is from 1 to 5", vm.onRateAppFailed.value!!.message)
    }

    @Test
    fun recheckAfterPaymentPageAsksForActionUntilPaid() {
        val vm = viewModel(101, "Card")
        awaitUntil { vm.onOpenStripeUrl.value != null }
        // Recording starts after the URL has opened, so only the loader values from the recheck
        // are seen: shown, then hidden.
        val loader = vm.onShowLoader.record()

        // Before payment, the recheck ends in ActionRequiredForPayment.
        vm.checkRedirectOrderState()
        awaitUntil { vm.viewState.value is ActionRequiredForPayment }
        assertEquals(listOf(true, false), loader)

        // Once the server marks order 101 paid, the same recheck places the order and starts the
        // cancel timer.
        api.markPaid(101)
        vm.checkRedirectOrderState()
        awaitUntil { vm.viewState.value is OrderPlacedState }
        assertEquals(120, vm.onStartCancelTimer.value)
    }

    @Test
    fun lowRatingOffersTheConfiguredContact() {
        val vm = placed()
        // With NONE and a phone number, the view model starts a call to that number.
        vm.onRateLessThan4(ContactForm.NONE, "+353 1 234")
        assertEquals("+353 1 234", vm.onStartCall.value)
        // The next calls cover the other cases of each contact form with and without a number.
        vm.onRateLessThan4(ContactForm.NONE, null)
        vm.onRateLessThan4(ContactForm.EMAL, "+353 1 234")
        vm.onRateLessThan4(ContactForm.EMAL, null)
        vm.onRateLessThan4(ContactForm.INTERCOM, null)
        vm.onRateLessThan4(ContactForm.WEBVIEW, null)
        // After those calls, each of these five events holds an Event whose content is Unit.
        listOf(vm.showOnError, vm.onOpenChooseTypeOfContact, vm.onOpenMailEvent, vm.onOpenIntercom, vm.onOpenWebView)
            .forEach { assertEquals(Unit, it.value!!.content) }
    }

    @Test
    fun paymentPageReopensOrAsksForActionAndOkHandsBackTheAddress() {
        val vm = viewModel(101, "Card")
        awaitUntil { vm.onOpenStripeUrl.value != null }
        val urls = vm.onOpenStripeUrl.record()

        // record receives the current URL as soon as it starts observing, so the URL opened again
        // by this tap is the second recorded value.
        vm.onAuthorizedPaymentTapped()
        assertEquals(2, urls.size)
        // With no browser to show the page, the state turns into ActionRequiredForPayment.
        vm.onNoBrowserFound()
        assertEquals(ActionRequiredForPayment("Thanks for your order!", true, true), vm.viewState.value)
        // OK hands back the order's delivery address.
        vm.okButtonTapped()
        assertSame(address, vm.onOkButtonTapped.value)
    }
}
