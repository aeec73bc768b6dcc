/*
 * Converts the pickup restaurant-details response DTO into the same RestaurantDetails model that
 * the delivery mapper fills, all in one map call. Beyond the shared fields, it sets pickup-only
 * ones: the address, pickup location types and options, the table-service category and the
 * pre-order/table-service switch. List-valued inputs are stored as JSON strings built by private
 * helpers, each of which creates its own Gson instance.
 */
package ie.welvitec.welvitec_android.data.mappers.restaurant

import com.google.gson.Gson
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails
import ie.welvitec.welvitec_android.data.dto.restaurant.PickupLocationOptionDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.PickupRestaurantDetailsResponseDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.PreOrderOptionsDTO
import ie.welvitec.welvitec_android.data.mappers.Mapper

class PickupRestaurantDetailsMapper: Mapper<PickupRestaurantDetailsResponseDTO, RestaurantDetails> {
    override fun map(input: PickupRestaurantDetailsResponseDTO): RestaurantDetails {
        return RestaurantDetails().apply {
            // Both id and physicalRestaurantId take the physical restaurant ID, so for pickup
            // details the model's id equals the physical one.
            id = input.physicalRestaurantId
            minOrder = input.minimumOrder
            name = input.restaurantName
            openTimeHour = input.openingHour
            openTimeMinute = input.openingMinute
            isOpen = input.isOpen
            acceptCashOrders = input.acceptCashPayments
            acceptCardOrders = input.acceptCardPayments
            chefNote = input.chefNote
            allowChefNotes = input.areChefNotesAllowed
            allowVouchers = input.areVouchersAllowed
            deliveryType = input.deliveryType
            phoneNumber = input.phoneNumber
            displayPhoneNumber = input.displayPhoneNumber
            menuMessage = input.messageForMenu
            // This is always blank for pickup details; unlike the delivery mapper, no open-time
            // message is copied from the DTO.
            openTimeMessage = ""
            physicalRestaurantId = input.physicalRestaurantId
            pppImageUrl = input.imageUrl
            virtualRestaurantId = input.virtualRestaurantId
            physicalAddress = input.restaurantAddress
            // Unlike the delivery mapper, the card percentage fee is set here too. Card fees go to
            // percentVat/fixedVat and cash fees to the *Cash fields.
            percentVat = input.cardPaymentCustomerFeePercentage
            percentVatCash = input.cashPaymentCustomerFeePercentage
            fixedVat = input.cardPaymentFixedCustomerFee
            fixedVatCash = input.cashPaymentCustomerFeeFixed
            secondsUntilRestaurantOpens = input.timeUntilRestaurantOpensInSeconds
            secondsUntilRestaurantCloses = input.timeUntilRestaurantClosesInSeconds
            preorderTimes = preOrderTimesToStringJson(input.preOrderOptions)
            pickupLocationType = pickupLocationTypesToStringJson(input.pickupLocationTypes)
            // The flag is read inline from preOrderOptions rather than through a helper, with the
            // same result as in the delivery mapper.
            preorderTimesRequireExplicitSelect = input.preOrderOptions.isPreOrderTimesDisplayRequired
            allowPreOrdersAndTableService = input.shouldAllowPreOrderAndTableService
            latitude = input.latitude
            longitude = input.longitude
            displayTax = input.shouldDisplayTax
            taxType = input.taxType
            tipTaxRate = input.tipTaxRate
            tableServiceCategory = input.tableServiceCategory
            // This stays null when the DTO has no options list, so readers of
            // pickupLocationOptions must handle null.
            pickupLocationOptions = pickupLocationOptionsJson(input.pickupLocationOptions)
            locationServicePercentFeeCard = input.locationBasedCardPaymentCustomerFeePercentage
            locationServicePercentFeeCash = input.locationBasedCashPaymentCustomerFeePercentage
            locationServiceFixedFeeCard = input.locationBasedCardPaymentCustomerFeeFixed
            locationServiceFixedFeeCash = input.locationBasedCashPaymentCustomerFeeFixed
            timeZoneInfoId = input.timeZoneInfoId
        }
    }

    /**
     * This is the same serialization as in the delivery mapper: a fresh Gson per call that writes
     * only preOrderTimes as a JSON string.
     */
    private fun preOrderTimesToStringJson(preOrderOptions: PreOrderOptionsDTO): String {
        val gson = Gson()
        return gson.toJson(preOrderOptions.preOrderTimes)
    }

    /**
     * Returns null for a null list instead of letting Gson write "null". A non-null list becomes
     * its JSON array text, and an empty list gives "[]".
     */
    private fun pickupLocationOptionsJson(pickupLocationOptions: List<PickupLocationOptionDTO>?): String? {
        return if (pickupLocationOptions != null) {
            val gson = Gson()
            gson.toJson(pickupLocationOptions)
        }
        else null
    }

    /**
     * Gson writes a null list as the string "null", unlike
     * pickupLocationOptionsJson, which returns null; a list like [0,2] becomes "[0,2]".
     */
    private fun pickupLocationTypesToStringJson(pickupLocationTypes: List<Int>?): String {
        val gson = Gson()
        return gson.toJson(pickupLocationTypes)
    }

}
