package ie.welvitec.welvitec_android

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LiveData
import apistub.ApiServer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import ie.welvitec.welvitec_android.fragment.MapFragment
import ie.welvitec.welvitec_android.model.AppSettings
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale

/** Starts the API stand-in on a free port, points the app's API setting at it and gives the device its id. */
fun startApi(deviceId: String = "device-1"): ApiServer {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, deviceId)
    return ApiServer(0).also { AppSettings.getInstance().apiBaseUrl = "http://localhost:${it.port}/" }
}

/** Runs the main looper until the condition holds, while the io threads answer. */
fun awaitUntil(condition: () -> Boolean) {
    // Gives up after ten seconds with the IllegalStateException from check.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs queued main-thread work, such as results on the ui scheduler, before each test of
        // the condition.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        // A short sleep lets background threads progress between rounds.
        Thread.sleep(10)
    }
}

/**
 * The observer is never removed. The list gets the current value, if one is set, then every later
 * one.
 */
fun <T> LiveData<T>.record(): MutableList<T> = mutableListOf<T>().also { values -> observeForever { values.add(it) } }

/** Gives the device a GPS fix, as LocationManager reports it. */
fun simulateFix(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
    })
}

/** Sets what the device's geocoder answers: one address with that street (on Grafton Street), or none. */
fun geocoderAnswers(number: String?, street: String?) {
    val address = Address(Locale.ENGLISH).apply {
        subThoroughfare = number
        thoroughfare = street
        latitude = 53.3437
        longitude = -6.2594
    }
    // Both null gives an empty answer, which MapPresenter turns into a failure. This is the same
    // Geocoder that Koin gives MapPresenter.
    shadowOf(GlobalContext.get().get<Geocoder>()).setFromLocation(if (street == null && number == null) emptyList() else listOf(address))
}

/** Starts the app as a user does, with the location permission granted, and waits for the map. */
fun launchMap(): ActivityController<MainActivity> {
    // Granted before setup, so the permission check passes on the first start.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    awaitUntil { mapFragment(controller.get()) != null }
    // Called only to wait until the map is ready.
    googleMap(controller.get())
    return controller
}

fun mapFragment(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.container) as? MapFragment

/** The map screen's map, once it is ready. */
fun googleMap(activity: MainActivity): GoogleMap {
    var map: GoogleMap? = null
    (mapFragment(activity)!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
    awaitUntil { map != null }
    return map!!
}

/** The visible texts of the screen, buttons in brackets. */
fun screenTexts(view: View): List<String> = when {
    // A view that isn't shown hides its whole subtree.
    !view.isShown -> emptyList()
    // Button is checked before TextView, because a Button is a TextView.
    view is Button -> listOf("[${view.text}]")
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}
