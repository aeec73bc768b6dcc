package ie.welvitec.welvitec_android

import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.LiveData
import apistub.ApiServer
import ie.welvitec.welvitec_android.model.AppSettings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the API stand-in on a free port, points the app's API setting at it and gives the device its id. */
fun startApi(deviceId: String = "device-1"): ApiServer {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    return ApiServer(0).also { AppSettings.getInstance().apiBaseUrl = "http://localhost:${it.port}/" }
}

/** Runs the main looper until the condition holds, while the io threads answer. */
fun awaitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(10)
    }
}

fun <T> LiveData<T>.record(): MutableList<T> = mutableListOf<T>().also { values -> observeForever { values.add(it) } }
