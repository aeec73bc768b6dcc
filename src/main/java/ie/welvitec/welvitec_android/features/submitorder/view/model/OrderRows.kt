/*
 * Display rows for the order summary: fixed rows take a string resource title and a formatted
 * price, while product titles come as text from the order.
 */
package ie.welvitec.welvitec_android.features.submitorder.view.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class DeliveryTypeItem(@StringRes val title: Int, val address: String, @DrawableRes val icon: Int)

data class NotProductItem(@StringRes val title: Int, val subtitle: String?, val price: String)

data class ProductItem(val title: String?, val subtitle: String?, val price: String)
