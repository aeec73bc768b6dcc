/*
 * Callbacks for MapPresenter's address lookup and address save. Each runs once under
 * OneExecutionStateStrategy and is not replayed to a reattached view.
 */
package ie.welvitec.welvitec_android.presentation.view;

import android.location.Address;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import ie.welvitec.welvitec_android.model.net.ResponseServerModel;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface MapMvpView extends MvpView {
    void onLoadAddressSuccess(Address data);

    /**
     * The error can be the IOException MapPresenter raises when the geocoder finds no address.
     */
    void onLoadAddressFailed(Throwable e);

    void onDeliveryAddressAddSuccess(ResponseServerModel<Integer> data);

    void onDeliveryAddressAddFailed(Throwable e);
}
