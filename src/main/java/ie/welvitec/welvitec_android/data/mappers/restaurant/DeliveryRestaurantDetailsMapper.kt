/*
 * Converts the delivery restaurant-details response DTO into the RestaurantDetails model in one
 * pass through map. Most fields are copied across unchanged under new names. The pre-order options
 * object is split into a JSON string of its times and a boolean flag by two private helpers. Model
 * fields not assigned here keep whatever RestaurantDetails() set them to, because apply only
 * assigns the fields listed.
 */
package ie.welvitec.welvitec_android.data.mappers.restaurant

import com.google.gson.Gson
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails
import ie.welvitec.welvitec_android.data.dto.restaurant.DeliveryRestaurantDetailsDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.PreOrderOptionsDTO
import ie.welvitec.welvitec_android.data.mappers.Mapper

class DeliveryRestaurantDetailsMapper: Mapper<DeliveryRestaurantDetailsDTO, RestaurantDetails> {
    override fun map(input: DeliveryRestaurantDetailsDTO): RestaurantDetails {
        return RestaurantDetails().apply {
            minOrder = input.minimumOrder
            name = input.restaurantName
            openTimeHour = input.openingHour
            isOpen = input.isOpen
            acceptCardOrders = input.acceptCardPayments
            acceptCashOrders = input.acceptCashPayments
            chefNote = input.chefNote
            allowChefNotes = input.areChefNotesAllowed
            allowVouchers = input.areVouchersAllowed
            deliveryType = input.deliveryType
            displayPhoneNumber = input.displayPhoneNumber
            menuMessage = input.messageForMenu
            openTimeMessage = input.openTimeMessage
            openTimeMinute = input.openingMinute
            phoneNumber = input.phoneNumber
            physicalRestaurantId = input.physicalRestaurantId
            pppImageUrl = input.imageUrl
            virtualRestaurantId = input.virtualRestaurantId
            deliveryFee = input.deliveryFee
            // Card fees go to fixedVat and cash fees to fixedVatCash/percentVatCash. percentVat,
            // id and physicalAddress are not assigned here, unlike in the pickup mapper.
            fixedVat = input.cardPaymentFixedCustomerFee
            secondsUntilRestaurantCloses = input.timeUntilRestaurantClosesInSeconds
            secondsUntilRestaurantOpens = input.timeUntilRestaurantOpensInSeconds
            preorderTimes = getPreOrderTimes(input.preOrderOptions)
            fixedVatCash = input.cashPaymentCustomerFeeFixed
            percentVatCash = input.cashPaymentCustomerFeePercentage
            preorderTimesRequireExplicitSelect = getShouldDisplayPreOrderTimeSelect(input.preOrderOptions)
            latitude = input.latitude
            longitude = input.longitude
            displayTax = input.shouldDisplayTax
            taxType = input.taxType
            // deliveryFeeTaxAmount receives the DTO's rate value as it is; no conversion happens
            // here.
            deliveryFeeTaxAmount = input.deliveryFeeTaxRate
            tipTaxRate = input.tipTaxRate
            locationServiceFixedFeeCard = input.locationBasedCardPaymentCustomerFeeFixed
            locationServicePercentFeeCard = input.locationBasedCardPaymentCustomerFeePercentage
            locationServiceFixedFeeCash = input.locationBasedCashPaymentCustomerFeeFixed
            locationServicePercentFeeCash = input.locationBasedCashPaymentCustomerFeePercentage
            timeZoneInfoId = input.timeZoneInfoId
        }
    }
    /**
     * Builds a new Gson on each call and serializes only preOrderTimes, so the model stores the
     * times as a JSON string. A null preOrderTimes would become the text "null", not null.
     */
    private fun getPreOrderTimes(preOrderOptions: PreOrderOptionsDTO): String {
        val gson = Gson()
        return gson.toJson(preOrderOptions.preOrderTimes)
    }

    /**
     * The parameter is non-null, so map passes input.preOrderOptions without any null check.
     */
    private fun getShouldDisplayPreOrderTimeSelect(preOrderOptions: PreOrderOptionsDTO): Boolean {
        return preOrderOptions.isPreOrderTimesDisplayRequired
    }

}
