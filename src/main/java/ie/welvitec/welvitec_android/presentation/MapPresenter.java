/*
 * Turns a coordinate into one Address with the Geocoder from Koin, and posts new delivery
 * addresses to the API, reporting both results to MapMvpView. Only the latest address lookup is
 * held in mAddressRequest. Each new lookup disposes the one before it, so an answer for an old pin
 * position is not delivered after a newer lookup starts. The save request is not held anywhere and
 * cannot be cancelled from here.
 */
package ie.welvitec.welvitec_android.presentation;

import android.location.Address;
import android.location.Geocoder;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import org.koin.java.KoinJavaComponent;

import java.io.IOException;
import java.util.List;

import ie.welvitec.welvitec_android.common.network.ApiService;
import ie.welvitec.welvitec_android.common.network.SchedulerProvider;
import ie.welvitec.welvitec_android.features.deliveryaddress.domain.model.DeliveryAddressDto;
import ie.welvitec.welvitec_android.presentation.view.MapMvpView;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * Looks up the street under the map's pin with the device's geocoder, and saves new delivery places.
 */
@InjectViewState
public class MapPresenter extends MvpPresenter<MapMvpView> {
    private final ApiService mApi = KoinJavaComponent.get(ApiService.class);
    private final Geocoder mGeocoder = KoinJavaComponent.get(Geocoder.class);
    private final SchedulerProvider mSchedulers = KoinJavaComponent.get(SchedulerProvider.class);
    private Disposable mAddressRequest;

    public void getAddressFromCoordinate(double latitude, double longitude) {
        cancelUpdateAddress();
        // getFromLocation blocks, so it runs inside fromCallable on the io scheduler rather than
        // on the UI thread.
        mAddressRequest = Single.fromCallable(() -> {
                    List<Address> found = mGeocoder.getFromLocation(latitude, longitude, 1);
                    // A null or empty result becomes an IOException, so the view gets
                    // onLoadAddressFailed instead of a missing address.
                    if (found == null || found.isEmpty()) {
                        throw new IOException("No address at " + latitude + "," + longitude);
                    }
                    return found.get(0);
                })
                .subscribeOn(mSchedulers.io())
                .observeOn(mSchedulers.ui())
                .subscribe(getViewState()::onLoadAddressSuccess, getViewState()::onLoadAddressFailed);
    }

    /**
     * With no request yet this does nothing, and disposing a request that has already finished has
     * no effect.
     */
    public void cancelUpdateAddress() {
        if (mAddressRequest != null) {
            mAddressRequest.dispose();
        }
    }

    public void addDeliveryLocation(DeliveryAddressDto address) {
        mApi.addDeliveryLocation(address)
                .subscribeOn(mSchedulers.io())
                .observeOn(mSchedulers.ui())
                .subscribe(getViewState()::onDeliveryAddressAddSuccess, getViewState()::onDeliveryAddressAddFailed);
    }
}
