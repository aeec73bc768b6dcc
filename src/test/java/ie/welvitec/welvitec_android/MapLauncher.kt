package ie.welvitec.welvitec_android

import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The start: runs the app in its host, Robolectric, against the API stand-in, on a device with a GPS fix
 * and a geocoder answer, and prints what the map screen shows. `mvn -B test -Dtest=MapLauncher`
 */
@RunWith(RobolectricTestRunner::class)
class MapLauncher {
    @Test
    fun start() {
        val api = startApi()
        // The same point as the geocoder's answer, so the fix and the looked-up address agree.
        simulateFix(53.3437, -6.2594)
        geocoderAnswers("30", "Grafton Street")
        val activity = launchMap().get()
        val map = googleMap(activity)
        // Markers appear after background work, so printing any earlier could show a partial map.
        awaitUntil { map.markers.size == 2 }

        println("Map screen: " + screenTexts(activity.window.decorView))
        println("Camera: " + map.cameraPosition.let { "${it.target} zoom ${it.zoom}" })
        map.markers.forEach { println("Marker ${it.snippet} at ${it.position}") }
        stopKoin()
        api.stop()
    }
}
