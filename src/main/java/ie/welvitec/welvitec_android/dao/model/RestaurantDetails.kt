/*
 * Holds one restaurant as mutable properties. The pickup and delivery mappers produce it, and
 * MenuFragment reads it through MainActivity's LiveData. Numbers and flags default to zero or
 * false and text defaults to null, so a field that is never set reads as those values instead of
 * failing.
 */
package ie.welvitec.welvitec_android.dao.model

/** One restaurant's details as the app keeps them; list fields are JSON strings. */
class RestaurantDetails {
    var id: Long = 0
    var virtualRestaurantId: Long = 0
    var physicalRestaurantId: Long = 0
    var physicalAddress: String? = null
    var name: String? = null
    var minOrder: Double = 0.0
    var deliveryType: Int = 0
    var deliveryFee: Double = 0.0
    var deliveryFeeTaxAmount: Double = 0.0
    var phoneNumber: String? = null
    var displayPhoneNumber: String? = null
    var isOpen: Boolean = false
    /**
     * The opening time is split into hour and minute; when neither is set, both are zero, which
     * reads the same as midnight.
     */
    var openTimeHour: Int = 0
    var openTimeMinute: Int = 0
    var openTimeMessage: String? = null
    var acceptCardOrders: Boolean = false
    var acceptCashOrders: Boolean = false
    var menuMessage: String? = null
    var pppImageUrl: String? = null
    var chefNote: String? = null
    var allowChefNotes: Boolean = false
    var allowVouchers: Boolean = false
    var percentVat: Double = 0.0
    var fixedVat: Double = 0.0
    var percentVatCash: Double = 0.0
    var fixedVatCash: Double = 0.0
    var locationServicePercentFeeCard: Double = 0.0
    var locationServiceFixedFeeCard: Double = 0.0
    var locationServicePercentFeeCash: Double = 0.0
    var locationServiceFixedFeeCash: Double = 0.0
    /**
     * These two are nullable, unlike the other numbers, so an unknown countdown is told apart from
     * zero seconds.
     */
    var secondsUntilRestaurantOpens: Long? = null
    var secondsUntilRestaurantCloses: Long? = null
    var preorderTimes: String? = null
    var preorderTimesRequireExplicitSelect: Boolean = false
    var allowPreOrdersAndTableService: Boolean? = null
    var pickupLocationType: String? = null
    var pickupLocationOptions: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var tableServiceCategory: Int = 0
    var displayTax: Boolean = false
    var taxType: Int = 0
    var tipTaxRate: Double = 0.0
    var timeZoneInfoId: String? = null
}
