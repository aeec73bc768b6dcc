/*
 * Keeps one LocationManager subscription to GPS updates and passes each update on to the
 * registered FlipLocationListener objects. start gets the service from the application context,
 * seeds mLocation with the last known GPS fix, and registers this object for updates delivered on
 * the main looper. Calling start again first removes the earlier registration. Each callback
 * notifies a copy of the listener list, and getLocation falls back to the default Location in
 * AppSettings until a fix exists.
 */
package ie.welvitec.welvitec_android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's GPS fixes, from LocationManager, handed on to the app's listeners.
 */
public class LocationSingleton implements LocationListener {
    private static LocationSingleton sInstance;
    /**
     * addLocationListener keeps this list free of duplicates, and listeners are notified in the
     * order they were added.
     */
    private final List<FlipLocationListener> mListeners = new ArrayList<>();
    private LocationManager mLocationManager;
    private Location mLocation;

    public enum Error {
        PROVIDER_DISABLED
    }

    public interface FlipLocationListener {
        void onLocationConnectFailed(Error error);

        void onLocationConnectResumed();

        void onLocationChanged(Location location);
    }

    public static synchronized LocationSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new LocationSingleton();
        }
        return sInstance;
    }

    /**
     * Starts GPS updates; the caller holds the fine-location permission.
     */
    @SuppressLint("MissingPermission")
    public void start(Context context) {
        // Unregisters from the old manager, so a repeated start does not leave two registrations
        // each delivering every fix.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        // Uses the application context, so the service is not tied to whichever context the caller
        // passed in.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A minimum time of 0 ms and a minimum distance of 0 m ask for every fix the GPS provider
        // produces. The main looper makes the callbacks below run on the UI thread.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    public boolean isGPSLocationExist() {
        return mLocation != null;
    }

    /**
     * The last fix, or the Dublin default before any came.
     */
    public Location getLocation() {
        return mLocation != null ? mLocation : AppSettings.DUBLIN_LOCATION_STUB;
    }

    public LatLng getLocationInLatLng() {
        return new LatLng(getLocation().getLatitude(), getLocation().getLongitude());
    }

    public void addLocationListener(FlipLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void deleteListener(FlipLocationListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        mLocation = location;
        // The loop runs over a copy, so a listener that adds or removes listeners from its own
        // callback does not cause a ConcurrentModificationException.
        for (FlipLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        for (FlipLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationConnectFailed(Error.PROVIDER_DISABLED);
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        for (FlipLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onLocationConnectResumed();
        }
    }
}
