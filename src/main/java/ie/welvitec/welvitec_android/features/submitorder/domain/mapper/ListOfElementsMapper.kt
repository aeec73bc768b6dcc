package ie.welvitec.welvitec_android.features.submitorder.domain.mapper

import ie.welvitec.welvitec_android.data.mappers.Mapper
import ie.welvitec.welvitec_android.features.submitorder.domain.model.OrderItem
import ie.welvitec.welvitec_android.features.submitorder.view.model.ProductItem
import java.text.NumberFormat

/** Turns the purchased items into product rows, prices in the given currency format. */
class ListOfElementsMapper(private val priceFormat: NumberFormat) : Mapper<List<OrderItem>, List<ProductItem>> {
    /**
     * One row per item, in the same order. With a euro currency format, price 12.5 shows as
     * €12.50.
     */
    override fun map(input: List<OrderItem>) = input.map { ProductItem(it.title, it.subtitle, priceFormat.format(it.price)) }
}
