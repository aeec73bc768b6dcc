/*
 * Checks, under Robolectric, what the HTTP stack from Koin adds to outgoing requests, capturing
 * them with MockWebServer. The first test sends an API call and checks its query and its
 * Content-Type, User-Agent, Cookie and language headers. The second test sends a maps request
 * through the same client, with the server acting as an HTTP proxy, and checks that the query is
 * kept while the shared headers are still added. tearDown stops Koin and shuts down the server
 * after each test.
 */
package ie.welvitec.welvitec_android

import android.os.Build
import android.provider.Settings
import ie.welvitec.welvitec_android.common.network.ApiService
import ie.welvitec.welvitec_android.model.AppSettings
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.net.Proxy

@RunWith(RobolectricTestRunner::class)
class MainInterceptorTest : KoinComponent {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        stopKoin()
        server.shutdown()
    }

    @Test
    fun apiRequestCarriesDeviceWhiteLabelAndHeaders() {
        // Fixes the ANDROID_ID that the DeviceId parameter is expected to carry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        server.enqueue(MockResponse().setBody("""{"Success":true,"Data":{"DeliveryLocations":[]}}"""))
        // Points the shared API base URL at the mock server, where the test expects the request to
        // arrive.
        AppSettings.getInstance().apiBaseUrl = server.url("/").toString()

        get<ApiService>().getDeliveryLocations(53.5, -6.5).blockingGet()

        val request = server.takeRequest()
        // Expects DeviceId and wlid to be appended after the call's own Latitude and Longitude
        // parameters.
        assertEquals("/api/deliverylocations?Latitude=53.5&Longitude=-6.5&DeviceId=device-1&wlid=${AppSettings.getInstance().whiteLabelId}", request.path)
        assertEquals("application/json", request.getHeader("Content-Type"))
        assertEquals("welvitec-android/1.6.9 (ie.welvitec.welvitec_android; Android ${Build.VERSION.RELEASE})", request.getHeader("User-Agent"))
        assertEquals("", request.getHeader("Cookie"))
        // Matches the language that LanguageSelectHelper reads under Robolectric's default English
        // locale.
        assertEquals("en", request.getHeader("Welvitec-Language"))
    }

    @Test
    fun mapsRequestKeepsItsQueryAndGetsTheHeaders() {
        server.enqueue(MockResponse())
        // Routing through the mock server as a proxy captures a request for another host without
        // network access, and the request line then holds the full URL.
        val viaLocalProxy = get<OkHttpClient>().newBuilder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(server.hostName, server.port))).build()

        viaLocalProxy.newCall(Request.Builder().url("http://maps.googleapis.com/maps/api/geocode/json?latlng=1,2").build()).execute().close()

        val request = server.takeRequest()
        assertEquals("GET http://maps.googleapis.com/maps/api/geocode/json?latlng=1,2 HTTP/1.1", request.requestLine)
        assertEquals("application/json", request.getHeader("Content-Type"))
        assertEquals("en", request.getHeader("Welvitec-Language"))
    }
}
