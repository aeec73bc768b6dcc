/*
 * Sets up logging first, then starts Koin with the app module, once when the application is
 * created.
 */
package ie.welvitec.welvitec_android

import android.app.Application
import ie.welvitec.welvitec_android.di.appModule
import org.koin.core.context.startKoin
import timber.log.Timber

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The count check stops a second debug tree from being planted, which would log every line
        // twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        startKoin { modules(appModule(this@App)) }
    }
}
