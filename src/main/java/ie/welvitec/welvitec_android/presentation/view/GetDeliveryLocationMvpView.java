/*
 * Callbacks for the delivery-location load. OneExecutionStateStrategy makes Moxy run each command
 * once instead of replaying it to a view that attaches again.
 */
package ie.welvitec.welvitec_android.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import ie.welvitec.welvitec_android.model.net.DataDeliveryDto;
import ie.welvitec.welvitec_android.model.net.ResponseServerModel;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface GetDeliveryLocationMvpView extends MvpView {
    /**
     * The view gets the whole envelope and must check isSuccess itself.
     */
    void onDeliveryLocationLoadSuccess(ResponseServerModel<DataDeliveryDto> data);

    void onDeliveryLocationLoadFailed(Throwable e);
}
