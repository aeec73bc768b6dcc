/*
 * getInstance creates one AppSettings per process, lazily and under a lock. Its fields hold the
 * API base URL, the white-label id, the cookie, the loaded app config, the chosen delivery
 * address, the last map position and the map zoom, and screens read and write them through its
 * accessors. The static block sets up a default Location that LocationSingleton returns until a
 * fix arrives, and lastLocation starts from the same point. All of this lives in memory only, so
 * it returns to these initial values whenever the process restarts.
 */
package ie.welvitec.welvitec_android.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import ie.welvitec.welvitec_android.data.dto.app.AppConfigDTO;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;

/**
 * The app's settings and its shared state, kept in memory.
 */
public class AppSettings {
    public static final Location DUBLIN_LOCATION_STUB = new Location("");

    static {
        // The coordinates are set here at class load, before any instance exists, so lastLocation
        // below already sees them.
        DUBLIN_LOCATION_STUB.setLatitude(53.3498);
        DUBLIN_LOCATION_STUB.setLongitude(-6.2603);
    }

    private static AppSettings sInstance;

    private String apiBaseUrl = "http://localhost:8080/";
    private int whiteLabelId = 1;
    private final String cookie = "";
    private AppConfigDTO appConfig;
    private DeliveryAddressDto currentAddress;
    /**
     * Copies the default's coordinates into a LatLng, so the map has a position before
     * setLastLocation is ever called.
     */
    private LatLng lastLocation = new LatLng(DUBLIN_LOCATION_STUB.getLatitude(), DUBLIN_LOCATION_STUB.getLongitude());
    private float mCurrentZoomMap = 14f;

    public enum ContactForm {
        NONE, EMAL, INTERCOM, WEBVIEW
    }

    /**
     * Because this method is synchronized, two threads asking at the same moment cannot create two
     * instances.
     */
    public static synchronized AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings();
        }
        return sInstance;
    }

    /**
     * True inside a fixed box around Ireland, the app's home.
     */
    public static boolean IsWithinAppBoundary(LatLng position) {
        // All four bounds are inclusive. For example, (53.35, -6.26) passes, while (50.0, -6.0)
        // fails on latitude.
        return position.latitude >= 51.2 && position.latitude <= 55.5
                && position.longitude >= -10.7 && position.longitude <= -5.3;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public int getWhiteLabelId() {
        return whiteLabelId;
    }

    public void setWhiteLabelId(int whiteLabelId) {
        this.whiteLabelId = whiteLabelId;
    }

    public String getCookie() {
        return cookie;
    }

    public AppConfigDTO getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigDTO appConfig) {
        this.appConfig = appConfig;
    }

    public void setCurrentAddress(DeliveryAddressDto currentAddress) {
        this.currentAddress = currentAddress;
    }

    public LatLng getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LatLng lastLocation) {
        this.lastLocation = lastLocation;
    }

    public float getmCurrentZoomMap() {
        return mCurrentZoomMap;
    }

    public void setCurrentZoomMap(float zoom) {
        mCurrentZoomMap = zoom;
    }
}
