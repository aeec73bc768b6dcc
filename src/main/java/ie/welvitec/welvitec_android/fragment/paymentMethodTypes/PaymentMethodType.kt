/*
 * Payment methods, each carrying a capitalized string such as "Card".
 */
package ie.welvitec.welvitec_android.fragment.paymentMethodTypes

enum class PaymentMethodType(val type: String) {
    CASH("Cash"),
    CARD("Card"),
}
