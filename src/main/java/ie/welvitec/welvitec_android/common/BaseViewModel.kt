package ie.welvitec.welvitec_android.common

import androidx.lifecycle.ViewModel
import com.uber.autodispose.ScopeProvider
import ie.welvitec.welvitec_android.model.AppSettings
import io.reactivex.CompletableSource
import io.reactivex.functions.Consumer
import io.reactivex.subjects.CompletableSubject
import timber.log.Timber

/** Subscriptions bound to this view model end when it is cleared; unhandled errors are logged. */
abstract class BaseViewModel(protected val appSettings: AppSettings) : ViewModel(), ScopeProvider, Consumer<Throwable> {
    /**
     * Completes once, on clear; AutoDispose then ends every subscription scoped to this view
     * model.
     */
    private val cleared = CompletableSubject.create()

    override fun requestScope(): CompletableSource = cleared

    /**
     * Passed as the subscriptions' error handler; errors are logged only.
     */
    override fun accept(error: Throwable) {
        Timber.e(error)
    }

    override fun onCleared() {
        cleared.onComplete()
    }
}
