/*
 * Places screens in one container below a shared toolbar. Location updates start at once if the
 * permission is held, or later from the permission callback. On a fresh start the config fetch
 * runs on the I/O scheduler and returns to the UI thread, where the config is stored before the
 * map is added. Other screens are pushed with openFragment, and the menu screen reads the
 * restaurant that loadRestaurantsByAddress publishes through a LiveData. Both network
 * subscriptions go into one CompositeDisposable, which is cleared when the activity is destroyed.
 */
package ie.welvitec.welvitec_android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.koin.java.KoinJavaComponent;

import ie.welvitec.welvitec_android.common.network.ApiService;
import ie.welvitec.welvitec_android.common.network.SchedulerProvider;
import ie.welvitec.welvitec_android.dao.model.RestaurantDetails;
import ie.welvitec.welvitec_android.data.mappers.restaurant.DeliveryRestaurantDetailsMapper;
import ie.welvitec.welvitec_android.data.mappers.restaurant.PickupRestaurantDetailsMapper;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;
import ie.welvitec.welvitec_android.fragment.MapFragment;
import ie.welvitec.welvitec_android.model.AppSettings;
import ie.welvitec.welvitec_android.model.LocationSingleton;
import ie.welvitec.welvitec_android.model.net.DeliveryType;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/**
 * The app's one activity: asks for the location permission, loads the white label's config and then
 * opens the map; other screens replace the content below the toolbar.
 */
public class MainActivity extends AppCompatActivity implements NavigationHandler {
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Both fields are resolved from Koin when the activity is constructed, so startKoin in App
     * must already have run.
     */
    private final ApiService mApi = KoinJavaComponent.get(ApiService.class);
    private final SchedulerProvider mSchedulers = KoinJavaComponent.get(SchedulerProvider.class);
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Null before the first lookup and again while a lookup is running; MenuFragment shows only
     * the address in that case.
     */
    private final MutableLiveData<RestaurantDetails> mRestaurantDetails = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without the permission, updates start only after the user grants it in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationSingleton.getInstance().start(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        // After a re-creation the fragment manager restores the shown screen itself, so the config
        // fetch and the map transaction run only on a fresh start.
        if (savedInstanceState == null) {
            mDisposables.add(mApi.getConfig()
                    .subscribeOn(mSchedulers.io())
                    .observeOn(mSchedulers.ui())
                    .subscribe(response -> {
                        // The config is stored before the map is added, so the map never opens
                        // without it; an error anywhere in the chain is only logged, and no screen
                        // is added.
                        AppSettings.getInstance().setAppConfig(response.requireData());
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, new MapFragment()).commit();
                    }, Timber::e));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result array is empty when the request is interrupted; only a grant of the first
        // requested permission starts updates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationSingleton.getInstance().start(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing before super disposes pending calls, so their callbacks cannot reach a
        // destroyed activity.
        mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void setToolbarMode(ToolbarMode mode) {
        View container = findViewById(R.id.container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The toolbar's layout height becomes the top margin; for example, a 56 px toolbar gives
        // NORMAL a top margin of 56 and OVERLAP a margin of 0.
        params.topMargin = mode == ToolbarMode.OVERLAP ? 0 : findViewById(R.id.toolbar).getLayoutParams().height;
        container.setLayoutParams(params);
    }

    @Override
    public void openFragment(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        // Every push resets the mode to NORMAL, so a screen that needs OVERLAP must set it again
        // after it opens.
        setToolbarMode(ToolbarMode.NORMAL);
        // addToBackStack lets Back return to the previous screen; this form lets the fragment
        // manager create the fragment with the given arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentClass, arguments).addToBackStack(null).commit();
    }

    @Override
    public void openFragment(Fragment fragment) {
        setToolbarMode(ToolbarMode.NORMAL);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Loads the restaurant for the address, pickup or delivery by its order type, for the menu.
     */
    public void loadRestaurantsByAddress(DeliveryAddressDto address) {
        double latitude = address.getCoordinates().getLatitude();
        double longitude = address.getCoordinates().getLongitude();
        // An address with no delivery location id has the pickup order type and is looked up as a
        // pickup restaurant. Each branch maps its own response type into RestaurantDetails.
        Single<RestaurantDetails> details = address.getOrderType() == DeliveryType.PICKUP_TYPE.getType()
                ? mApi.getPickupRestaurant(latitude, longitude).map(r -> new PickupRestaurantDetailsMapper().map(r.requireData()))
                : mApi.getDeliveryRestaurant(latitude, longitude).map(r -> new DeliveryRestaurantDetailsMapper().map(r.requireData()));
        // Clearing first makes observers drop the previous restaurant while the new one loads;
        // setValue must be called on the main thread.
        mRestaurantDetails.setValue(null);
        // Earlier lookups are not disposed, so when lookups overlap, the one that finishes last
        // sets the value.
        mDisposables.add(details.subscribeOn(mSchedulers.io()).observeOn(mSchedulers.ui()).subscribe(mRestaurantDetails::setValue, Timber::e));
    }

    public LiveData<RestaurantDetails> getRestaurantDetails() {
        return mRestaurantDetails;
    }
}
