package ie.welvitec.welvitec_android

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.util.LanguageSelectHelper
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Adds device, white-label and language data to every request, plus JSON, user agent and cookie
 * headers; Google Maps calls keep their URL unchanged but still get the headers.
 */
class MainInterceptor(val context: Context) : Interceptor, KoinComponent {
    private val HEADER_COOKIE = "Cookie"
    private val HEADER_USER_AGENT = "User-Agent"
    private val HEADER_ACCEPT_JSON = "application/json"
    private val HEADER_CONTENT_TYPE = "Content-Type"
    private val QUERY_DEVICE_ID = "DeviceId"
    private val WELVITEC_LANGUAGE = "Welvitec-Language"
    private val WLID = "wlid"
    private val languageSelectHelper: LanguageSelectHelper by inject()

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val originalHttpUrl = original.url()

        val urlBuilder = originalHttpUrl.newBuilder()

        //Add custom parameters to the url for all api requests
        //don't modify parameter for map request
        if (originalHttpUrl.host() != "maps.googleapis.com") {
            // The Maps host is skipped so its query string carries no extra parameters; all other
            // hosts get DeviceId and wlid appended, even if already present.
            urlBuilder.addQueryParameter(QUERY_DEVICE_ID, deviceId)
            urlBuilder.addQueryParameter(WLID, AppSettings.getInstance().whiteLabelId.toString())
        }
        // The rebuilt URL must be set on the request builder below, otherwise the added query
        // parameters are lost.
        val url = urlBuilder.build()


        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .removeHeader(HEADER_CONTENT_TYPE)
            .addHeader(HEADER_CONTENT_TYPE, HEADER_ACCEPT_JSON)
            .removeHeader(HEADER_USER_AGENT)
            .addHeader(HEADER_USER_AGENT, generateUserAgent())
            .addHeader(HEADER_COOKIE, AppSettings.getInstance().cookie)
            .addHeader(WELVITEC_LANGUAGE, currentLocale)

        // Content-Type and User-Agent are removed before adding so each appears once; Cookie and
        // Welvitec-Language are only added, so any existing values remain alongside.
        val request = requestBuilder.url(url)
            .build()

        return chain.proceed(request)
    }

    // Format comes from User_Agent_Android in strings
    private fun generateUserAgent(): String {
        val appName: String = "welvitec-android"
        val appPackageName: String = context.packageName
        val appVersion: String = "1.6.9"
        val appAndroidVersion: String = Build.VERSION.RELEASE

        // The string resource takes four format arguments in this order: app name, package name,
        // version, Android release.
        val userAgentString = context.resources.getString(R.string.User_Agent_Android,
                appName,
                appPackageName,
                appVersion,
                appAndroidVersion)
        // Trimmed so surrounding whitespace in the resource never reaches the header.
        return userAgentString.trim()
    }

    // Get Language, as the user has it set up in the application
    private val currentLocale: String
        @SuppressLint("DefaultLocale")
        get() = languageSelectHelper.getLanguageHeader()

    // Get Device ID
    private val deviceId: String
        /**
         * Read on every request rather than cached.
         */
        @SuppressLint("HardwareIds")
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
