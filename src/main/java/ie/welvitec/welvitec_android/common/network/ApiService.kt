/*
 * Declares the Retrofit endpoints, each returning a cold RxJava Single of the server's response
 * wrapper, so nothing is sent until a subscriber arrives. Paths are relative to the base URL set
 * in the injection module. Query and body keys are capitalized, and bodies are serialized by Gson.
 */
package ie.welvitec.welvitec_android.common.network

import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO
import ie.welvitec.welvitec_android.data.dto.order.OrderDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.DeliveryRestaurantDetailsDTO
import ie.welvitec.welvitec_android.data.dto.restaurant.PickupRestaurantDetailsResponseDTO
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.model.net.DataDeliveryDto
import ie.welvitec.welvitec_android.model.net.ResponseServerModel
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The white label's API; the client's interceptor adds the device and white-label parameters. */
interface ApiService {
    @GET("api/config")
    fun getConfig(): Single<ResponseServerModel<AppConfigDTO>>

    /**
     * The coordinates are sent as query parameters, e.g. ?Latitude=53.3&Longitude=-6.2.
     */
    @GET("api/deliverylocations")
    fun getDeliveryLocations(@Query("Latitude") latitude: Double, @Query("Longitude") longitude: Double): Single<ResponseServerModel<DataDeliveryDto>>

    /**
     * The address is posted as JSON under its SerializedName keys; the response data is an Int.
     */
    @POST("api/deliverylocations")
    fun addDeliveryLocation(@Body address: DeliveryAddressDto): Single<ResponseServerModel<Int>>

    @GET("api/restaurants/delivery")
    fun getDeliveryRestaurant(@Query("Latitude") latitude: Double, @Query("Longitude") longitude: Double): Single<ResponseServerModel<DeliveryRestaurantDetailsDTO>>

    @GET("api/restaurants/pickup")
    fun getPickupRestaurant(@Query("Latitude") latitude: Double, @Query("Longitude") longitude: Double): Single<ResponseServerModel<PickupRestaurantDetailsResponseDTO>>

    /**
     * The orderId fills the path segment; the map becomes a JSON object such as
     * {"PaymentMethod":"Card"}.
     */
    @POST("api/orders/{orderId}/submit")
    fun submitOrder(@Path("orderId") orderId: Long, @Body payment: Map<String, String>): Single<ResponseServerModel<OrderDTO>>

    @GET("api/orders/{orderId}")
    fun getOrder(@Path("orderId") orderId: Long): Single<ResponseServerModel<OrderDTO>>

    /**
     * The data is typed Any, so it is not parsed into a model.
     */
    @POST("api/orders/{orderId}/cancel")
    fun cancelOrder(@Path("orderId") orderId: Long): Single<ResponseServerModel<Any>>

    @POST("api/rating")
    fun rateApp(@Body rating: Map<String, Int>): Single<ResponseServerModel<Any>>
}
