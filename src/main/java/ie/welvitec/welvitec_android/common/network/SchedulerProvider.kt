/*
 * Supplies the UI and I/O schedulers through an interface; the app binds AppSchedulerProvider,
 * which uses the main thread and Rx's I/O pool.
 */
package ie.welvitec.welvitec_android.common.network

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

interface SchedulerProvider {
    fun ui(): Scheduler
    fun io(): Scheduler
}

class AppSchedulerProvider : SchedulerProvider {
    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
    override fun io(): Scheduler = Schedulers.io()
}
