/*
 * Fetches delivery locations for a latitude and longitude through the ApiService from Koin and
 * reports the answer to the view state. Both dependencies are resolved when the presenter is
 * constructed, so Koin must already be started by then.
 */
package ie.welvitec.welvitec_android.presentation;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import org.koin.java.KoinJavaComponent;

import ie.welvitec.welvitec_android.common.network.ApiService;
import ie.welvitec.welvitec_android.common.network.SchedulerProvider;
import ie.welvitec.welvitec_android.presentation.view.GetDeliveryLocationMvpView;

/**
 * Loads the device's saved delivery places near a position.
 */
@InjectViewState
public class GetDeliveryLocationPresenter extends MvpPresenter<GetDeliveryLocationMvpView> {
    private final ApiService mApi = KoinJavaComponent.get(ApiService.class);
    private final SchedulerProvider mSchedulers = KoinJavaComponent.get(SchedulerProvider.class);

    public void getDeliveryLocation(double latitude, double longitude) {
        // The request runs on the io scheduler, and its result or error reaches the view's success
        // or failure method on the ui scheduler.
        mApi.getDeliveryLocations(latitude, longitude)
                .subscribeOn(mSchedulers.io())
                .observeOn(mSchedulers.ui())
                .subscribe(getViewState()::onDeliveryLocationLoadSuccess, getViewState()::onDeliveryLocationLoadFailed);
    }
}
