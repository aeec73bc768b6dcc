/*
 * Parses JSON with Gson into the pickup and delivery details DTOs and checks what each mapper
 * produces. The shared common fragment holds the fields both kinds have, and each test adds its
 * own. The expected values show the mapping: pickup uses the physical restaurant id as its id and
 * an empty open-time message. Delivery keeps both ids in their own fields and leaves id at 0.
 * Arrays such as the pre-order times come out as JSON text.
 */
package ie.welvitec.welvitec_android.data.mappers.restaurant

import com.google.gson.Gson
import ie.welvitec.welvitec_android.data.dto.restaurant.DeliveryRestaurantDetailsDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.PickupRestaurantDetailsResponseDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RestaurantDetailsMapperTest {
    /**
     * The fragment has no outer braces, so each test can splice it into its own object, adding
     * more fields after a comma.
     */
    private val common = """"VirtualRestaurantId":7,"PhysicalRestaurantId":3,"RestaurantName":"Luigi's","IsOpen":true,
        "OpenTimeHour":11,"OpenTimeMinute":30,"FixedFeeCardOrdersChargedToCustomerIncludingVat":0.5,
        "FixedFeeCashOrdersChargedToCustomerIncludingVat":0.25,"SecondsUntilRestaurantCloses":3600,
        "PreOrderOptions":{"PreOrderTimes":[1,2],"IsPreOrderTimesDisplayRequired":true},"TimeZoneInfoId":"GMT Standard Time""""

    @Test
    fun pickupDetailsBecomeRestaurantDetails() {
        val json = """{$common,"PhysicalRestaurantAddress":"1 Main St","PercentFeeCardOrdersChargedToCustomerIncludingVat":2.5,
            "PickupLocationTypes":[0,2],"PickupLocationOptions":[{"PickupLocationType":2,"Name":"Table"}]}"""
        val details = PickupRestaurantDetailsMapper().map(Gson().fromJson(json, PickupRestaurantDetailsResponseDTO::class.java))

        assertEquals(3L, details.id)
        assertEquals("Luigi's", details.name)
        assertEquals("1 Main St", details.physicalAddress)
        // Pickup gives an empty message even though the JSON carries OpenTimeHour and
        // OpenTimeMinute.
        assertEquals("", details.openTimeMessage)
        assertEquals(2.5, details.percentVat, 0.0)
        assertEquals(0.5, details.fixedVat, 0.0)
        // The PreOrderTimes array [1,2] comes back as its JSON text, not as a list.
        assertEquals("[1,2]", details.preorderTimes)
        assertEquals(true, details.preorderTimesRequireExplicitSelect)
        assertEquals("[0,2]", details.pickupLocationType)
        assertEquals("""[{"PickupLocationType":2,"Name":"Table"}]""", details.pickupLocationOptions)
        assertEquals(3600L, details.secondsUntilRestaurantCloses)
    }

    @Test
    fun pickupWithoutLocationOptionsKeepsThemNull() {
        val details = PickupRestaurantDetailsMapper().map(Gson().fromJson("{$common}", PickupRestaurantDetailsResponseDTO::class.java))

        assertNull(details.pickupLocationOptions)
        // A missing PickupLocationTypes gives the four-letter string null, while missing
        // PickupLocationOptions stay a real null.
        assertEquals("null", details.pickupLocationType)
    }

    @Test
    fun deliveryDetailsBecomeRestaurantDetails() {
        val json = """{$common,"DeliveryFee":2.0,"DeliveryFeeTaxRate":0.135,"OpenTimeMessage":"Opens at 11:30"}"""
        val details = DeliveryRestaurantDetailsMapper().map(Gson().fromJson(json, DeliveryRestaurantDetailsDTO::class.java))

        // Delivery leaves id at 0, and the ids 3 and 7 go to the physical and virtual fields
        // instead.
        assertEquals(0L, details.id)
        assertEquals(3L, details.physicalRestaurantId)
        assertEquals(7L, details.virtualRestaurantId)
        assertEquals("Luigi's", details.name)
        assertEquals(11, details.openTimeHour)
        assertEquals("Opens at 11:30", details.openTimeMessage)
        assertEquals(2.0, details.deliveryFee, 0.0)
        // The 0.135 from DeliveryFeeTaxRate lands unchanged in deliveryFeeTaxAmount.
        assertEquals(0.135, details.deliveryFeeTaxAmount, 0.0)
        assertEquals(0.5, details.fixedVat, 0.0)
        assertEquals(0.25, details.fixedVatCash, 0.0)
        assertEquals("[1,2]", details.preorderTimes)
        assertEquals("GMT Standard Time", details.timeZoneInfoId)
    }
}
