/*
 * Formats prices in the device's default locale with the currency given by ISO code. For example,
 * 2.5 with EUR gives €2.50 in an English locale.
 */
package ie.welvitec.welvitec_android.util

import java.text.NumberFormat
import java.util.Currency

object CurrencyUtil {
    object Formatter {
        /**
         * Currency.getInstance throws IllegalArgumentException for an unknown code.
         */
        fun priceForCode(isoCurrencyCode: String): NumberFormat =
            NumberFormat.getCurrencyInstance().apply { currency = Currency.getInstance(isoCurrencyCode) }

        fun getPriceFormatted(price: Double, isoCurrencyCode: String): String = priceForCode(isoCurrencyCode).format(price)
    }
}
