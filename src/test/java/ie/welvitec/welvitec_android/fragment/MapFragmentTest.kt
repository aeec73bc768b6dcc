/*
 * Robolectric tests that drive MainActivity's map screen against a local ApiServer. setUp takes
 * the server from startApi, and tearDown stops Koin and then that server. Each case calls open to
 * set the white label, the fix and the geocoder reply and to launch the map. It then uses the
 * MainActivity extension helpers to read views and marker snippets, tap markers and buttons, move
 * the camera and wait for the next fragment to appear in R.id.container. Assertions cover the
 * camera, the address label, the two action buttons and the arguments passed to the next screen.
 */
package ie.welvitec.welvitec_android.fragment

import android.graphics.Rect
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import apistub.ApiServer
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import ie.welvitec.welvitec_android.MainActivity
import ie.welvitec.welvitec_android.R
import ie.welvitec.welvitec_android.awaitUntil
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto
import ie.welvitec.welvitec_android.features.deliveryaddress.view.DeliveryAddressFragment
import ie.welvitec.welvitec_android.fragment.menu.menu.MenuFragment
import ie.welvitec.welvitec_android.fragment.restaurans.RestaurantsFragment
import ie.welvitec.welvitec_android.geocoderAnswers
import ie.welvitec.welvitec_android.googleMap
import ie.welvitec.welvitec_android.launchMap
import ie.welvitec.welvitec_android.mapFragment
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.model.net.DeliveryType
import ie.welvitec.welvitec_android.simulateFix
import ie.welvitec.welvitec_android.startApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MapFragmentTest {
    /**
     * Replaced in every setUp. Tests that open the map twice share this one server, so state it
     * keeps, such as the next location id, carries over to the second launch.
     */
    private lateinit var api: ApiServer
    /**
     * Default fix that open simulates. Camera targets are compared to it with LatLng.equals, which
     * needs exactly the same doubles.
     */
    private val fix = LatLng(53.3437, -6.2594)
    /**
     * About 0.26° north and 0.34° west of fix. Tests move the camera here when they expect "Cannot
     * deliver".
     */
    private val far = LatLng(53.6, -6.6)

    @Before
    fun setUp() {
        api = startApi()
    }

    @After
    fun tearDown() {
        // Clears Koin's global context before the next test launches the activity, because Koin
        // will not start while a context is still active.
        stopKoin()
        api.stop()
    }

    /**
     * Defaults are white label 1 and a fix at fix, and passing at = null skips the fix. The white
     * label, fix and geocoder reply are all set before launchMap runs.
     */
    private fun open(wlid: Int = 1, at: LatLng? = fix): ActivityController<MainActivity> {
        AppSettings.getInstance().whiteLabelId = wlid
        at?.let { simulateFix(it.latitude, it.longitude) }
        geocoderAnswers("30", "Grafton Street")
        // Returns only once the label holds text, so callers can assert on the first address at
        // once, though markers still need their own wait.
        return launchMap().also { controller -> awaitUntil { controller.get().label().isNotEmpty() } }
    }

    private fun MainActivity.view(id: Int): View = findViewById(id)!!
    private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun MainActivity.label() = text(R.id.addressTextView)
    /**
     * Snippets are sorted, so a comparison ignores the order in which markers were added. A
     * snippet matches a deliveryLocationId: tapping "11" gives id 11, whose label reads "12
     * Grafton Street".
     */
    private fun MainActivity.markers() = googleMap(this).markers.map { it.snippet }.sorted()
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)!!
    private fun MainActivity.click(id: Int) = view(id).performClick()
    private fun MainActivity.tapMarker(id: String) = googleMap(this).run { clickMarker(markers.first { it.snippet == id }) }
    /**
     * newLatLng keeps the current zoom. The target changes at once, but the camera listener runs
     * from a later main-thread post, so callers wait with awaitUntil before reading the label.
     */
    private fun MainActivity.moveMapTo(position: LatLng) = googleMap(this).moveCamera(CameraUpdateFactory.newLatLng(position))
    private fun MainActivity.screenText() = (screen().view as TextView).text.toString()
    /**
     * The "address" argument is a JSON string read back into a DeliveryAddressDto.
     * requireArguments throws if the screen has no arguments.
     */
    private fun MainActivity.openedAddress() = Gson().fromJson(screen().requireArguments().getString("address"), DeliveryAddressDto::class.java)
    /**
     * Waits for the view as well as the fragment type, because screenText casts screen().view.
     */
    private fun MainActivity.awaitScreen(type: Class<*>) = awaitUntil { type.isInstance(screen()) && screen().view != null }

    @Test
    fun openCentresOnTheFixAndShowsSavedAddresses() {
        val activity = open().get()
        awaitUntil { activity.markers() == listOf("11", "12") }

        assertEquals(fix, googleMap(activity).cameraPosition.target)
        assertEquals("30 Grafton Street", activity.label())
        assertEquals("Collect", activity.text(R.id.pickupHereButton))
        assertEquals(View.VISIBLE, activity.view(R.id.deliverHereButton).visibility)
        for (id in listOf(R.id.deliverHereButton, R.id.pickupHereButton, R.id.addressTextView)) {
            assertTrue(activity.view(id).getGlobalVisibleRect(Rect()))
        }
        // getLocationInWindow fills [x, y]. In a window 800 pixels high, the panel's top must lie
        // below y = 400.
        val panel = IntArray(2).also { activity.view(R.id.labelLayout).getLocationInWindow(it) }
        assertTrue(panel[1] > activity.window.decorView.height / 2)
    }

    @Test
    fun collectButtonFollowsTheConfigAndDisabledButtonsHide() {
        // Each white label opens a new activity. Label 2 expects a visible "Collect & Dine In"
        // button, and label 3 expects "Dine In" with both buttons GONE.
        for ((wlid, text, shown) in listOf(Triple(2, "Collect & Dine In", View.VISIBLE), Triple(3, "Dine In", View.GONE))) {
            val activity = open(wlid).get()
            assertEquals(text, activity.text(R.id.pickupHereButton))
            assertEquals(shown, activity.view(R.id.pickupHereButton).visibility)
            assertEquals(shown, activity.view(R.id.deliverHereButton).visibility)
        }
    }

    @Test
    fun withoutFixTheMapCentresOnTheLastLocationUntilTheFirstFix() {
        AppSettings.getInstance().lastLocation = LatLng(53.30, -6.30)
        val activity = open(at = null).get()

        assertEquals(LatLng(53.30, -6.30), googleMap(activity).cameraPosition.target)
        assertFalse(activity.view(R.id.myPosition).isEnabled)

        simulateFix(fix.latitude, fix.longitude)
        awaitUntil { activity.markers().size == 2 }
        assertEquals(fix, googleMap(activity).cameraPosition.target)
        assertTrue(activity.view(R.id.myPosition).isEnabled)
    }

    @Test
    fun autoSelectAddressCentresTheMapWhenItOpensAgain() {
        // ApiServer keys saved locations by the DeviceId query value. Under this ANDROID_ID the
        // test expects another saved list, with the single marker "21".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-2")
        val controller = open()
        awaitUntil { controller.get().markers() == listOf("21") }

        val activity = controller.recreate().get()
        awaitUntil { mapFragment(activity) != null && activity.label() == "3 Main Street" }
        assertEquals(LatLng(53.4597, -6.2181), googleMap(activity).cameraPosition.target)
    }

    @Test
    fun reloadFindsTheCurrentAddressAgainById() {
        val controller = open()
        val activity = controller.get()
        awaitUntil { activity.markers().size == 2 }
        activity.tapMarker("11")
        val selected = mapFragment(activity)!!.mCurrentExistingDeliveryAddress

        controller.pause().resume()
        // The comparison uses identity, not equality, so the wait ends only when a new object has
        // replaced the selected one. The next line checks that it is still address 11.
        awaitUntil { mapFragment(activity)!!.mCurrentExistingDeliveryAddress !== selected }
        assertEquals(11, mapFragment(activity)!!.mCurrentExistingDeliveryAddress.deliveryLocationId)
        assertEquals("12 Grafton Street", activity.label())
        // The selected address's own marker is left off the map.
        assertEquals(listOf("12"), activity.markers())
    }

    @Test
    fun settledMapShowsTheAddressUnderThePinOrUnknownPlaceAndTheZone() {
        val activity = open().get()
        assertEquals("Deliver here", activity.text(R.id.deliverHereButton))

        // With no number or street from the geocoder, the label should read "Unknown place".
        geocoderAnswers(null, null)
        activity.moveMapTo(far)
        awaitUntil { activity.label() == "Unknown place" }
        assertEquals("Cannot deliver", activity.text(R.id.deliverHereButton))
    }

    @Test
    fun deliverHereToSavedAddressOpensTheRestaurantsOrTheMenu() {
        val list = open(1).get()
        awaitUntil { list.markers().size == 2 }
        list.tapMarker("11")
        list.click(R.id.deliverHereButton)
        list.awaitScreen(RestaurantsFragment::class.java)
        assertEquals(11, list.openedAddress().deliveryLocationId)
        assertEquals(DeliveryType.DELIVERY_TYPE.type, list.screen().requireArguments().getInt("restaurant_type"))

        // White label 2 is expected to open the menu instead of the restaurant list.
        val menu = open(2).get()
        awaitUntil { menu.markers().size == 2 }
        menu.tapMarker("11")
        menu.click(R.id.deliverHereButton)
        menu.awaitScreen(MenuFragment::class.java)
        awaitUntil { menu.screenText() == "Noodle House\n12 Grafton Street" }
    }

    @Test
    fun deliverHereToANewPlaceOpensTheAddressForm() {
        val activity = open().get()
        activity.click(R.id.deliverHereButton)
        activity.awaitScreen(DeliveryAddressFragment::class.java)
        assertEquals("30 Grafton Street", activity.screenText())
    }

    @Test
    fun deliverOutsideTheZoneSavesTheAddressWithBlanksThenOpensRestaurants() {
        val activity = open().get()
        activity.moveMapTo(far)
        awaitUntil { activity.text(R.id.deliverHereButton) == "Cannot deliver" }

        activity.click(R.id.deliverHereButton)
        activity.awaitScreen(RestaurantsFragment::class.java)
        val saved = activity.openedAddress()
        // ApiServer pre-increments a counter that starts at 1000. The first saved location gets
        // 1001, and the second save later in this test gets 1002.
        assertEquals(1001, saved.deliveryLocationId)
        assertEquals(listOf("30 Grafton Street", "-", "-", "-", "-"), listOf(saved.street, saved.town, saved.building, saved.postCode, saved.deliveryInstructions))
        // The saved position is the fix, even though the camera was moved to far.
        assertEquals(fix, saved.latLng)

        val moved = open().get()
        moved.moveMapTo(far)
        awaitUntil { moved.text(R.id.deliverHereButton) == "Cannot deliver" }
        moved.click(R.id.deliverHereButton)
        moved.click(R.id.myPosition)
        moved.awaitScreen(RestaurantsFragment::class.java)
        assertEquals(1002, moved.openedAddress().deliveryLocationId)
    }

    @Test
    fun pickUpOpensThePickupRestaurantsOrTheMenu() {
        val list = open(1).get()
        list.click(R.id.pickupHereButton)
        list.awaitScreen(RestaurantsFragment::class.java)
        assertEquals(DeliveryType.PICKUP_TYPE.type, list.screen().requireArguments().getInt("restaurant_type"))

        val menu = open(2).get()
        menu.click(R.id.pickupHereButton)
        menu.awaitScreen(MenuFragment::class.java)
        // $fix uses LatLng.toString, so the expected text ends with "lat/lng: (53.3437,-6.2594)".
        awaitUntil { menu.screenText() == "Noodle House Dine In\n$fix" }
    }

    @Test
    fun editOpensTheAddressFormForTheNewOrSavedPlace() {
        val newPlace = open().get()
        newPlace.click(R.id.emptyViewEditAddress)
        newPlace.awaitScreen(DeliveryAddressFragment::class.java)
        assertEquals("30 Grafton Street", newPlace.screenText())

        val saved = open().get()
        awaitUntil { saved.markers().size == 2 }
        saved.tapMarker("12")
        saved.click(R.id.editDeliveryAddress)
        saved.awaitScreen(DeliveryAddressFragment::class.java)
        // Marker "12" is the saved address labelled "5 Phibsborough Road".
        assertEquals("5 Phibsborough Road", saved.screenText())
    }

    @Test
    fun myPositionZoomsToTheFixAndSelectsASavedAddressWithin100m() {
        // This fix is 0.0005° of latitude, about 56 m, north of the saved address at 53.3420,
        // -6.2597, so it is within 100 m.
        val activity = open(at = LatLng(53.3425, -6.2597)).get()
        awaitUntil { activity.markers().size == 2 }
        activity.click(R.id.myPosition)

        awaitUntil { activity.label() == "12 Grafton Street" }
        assertEquals(LatLng(53.3420, -6.2597), googleMap(activity).cameraPosition.target)
        assertEquals(18f, googleMap(activity).cameraPosition.zoom)
        assertEquals(View.VISIBLE, activity.view(R.id.imgIsSavedDelivery).visibility)
    }

    @Test
    fun markerTapSelectsTheAddressAndADragAwayDropsIt() {
        val activity = open().get()
        awaitUntil { activity.markers().size == 2 }
        activity.tapMarker("11")
        assertEquals("12 Grafton Street", activity.label())
        assertEquals(listOf("12"), activity.markers())

        val wrapper = activity.view(R.id.mapTouchWrapper)
        // A DOWN and an UP on the touch wrapper bracket the camera move, so the move arrives
        // inside a touch, as a drag by hand would.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        activity.moveMapTo(LatLng(53.3480, -6.2597))
        wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 90f, 0))
        // After the drag, the label falls back to the geocoder reply, both markers return and the
        // saved-address icon hides.
        awaitUntil { activity.label() == "30 Grafton Street" }
        assertEquals(listOf("11", "12"), activity.markers())
        assertEquals(View.INVISIBLE, activity.view(R.id.imgIsSavedDelivery).visibility)
    }

    @Test
    fun recreationKeepsTheCurrentAddress() {
        val controller = open()
        awaitUntil { controller.get().markers().size == 2 }
        controller.get().tapMarker("12")

        val activity = controller.recreate().get()
        awaitUntil { mapFragment(activity) != null && activity.label() == "5 Phibsborough Road" }
        assertEquals(12, mapFragment(activity)!!.mCurrentExistingDeliveryAddress.deliveryLocationId)
    }
}
