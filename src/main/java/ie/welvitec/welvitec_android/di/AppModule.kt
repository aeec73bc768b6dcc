/*
 * Builds the Koin graph that App starts. Plain single entries are built once on first request and
 * shared. Factory entries build a new use case or view model on each request, all on the same
 * ApiService. The order view model takes its SubmitOrderData as an injection parameter and gets
 * the rest from the graph.
 */
package ie.welvitec.welvitec_android.di

import android.content.Context
import android.location.Geocoder
import ie.welvitec.welvitec_android.MainInterceptor
import ie.welvitec.welvitec_android.common.network.ApiService
import ie.welvitec.welvitec_android.common.network.AppSchedulerProvider
import ie.welvitec.welvitec_android.common.network.SchedulerProvider
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.CancelOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.GetPreviousOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.RateAppUseCase
import ie.welvitec.welvitec_android.features.submitorder.domain.usecases.SubmitOrderUseCase
import ie.welvitec.welvitec_android.features.submitorder.view.SubmitOrderViewModel
import ie.welvitec.welvitec_android.features.submitorder.view.model.SubmitOrderData
import ie.welvitec.welvitec_android.model.AppSettings
import ie.welvitec.welvitec_android.util.LanguageSelectHelper
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/** The app's shared objects; the API client reads the base URL setting when first used. */
fun appModule(context: Context) = module {
    // Wraps the existing AppSettings singleton, so Koin users and getInstance callers share one
    // object.
    single { AppSettings.getInstance() }
    single { LanguageSelectHelper(context) }
    single<SchedulerProvider> { AppSchedulerProvider() }
    // Locale.ENGLISH sets the language of geocoded results, whatever the device locale.
    single { Geocoder(context, Locale.ENGLISH) }
    // Every ApiService call goes through this client, so MainInterceptor sees each request.
    single { OkHttpClient.Builder().addInterceptor(MainInterceptor(context)).build() }
    single<ApiService> {
        Retrofit.Builder()
            .baseUrl(get<AppSettings>().apiBaseUrl)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
    factory { SubmitOrderUseCase(get()) }
    factory { GetPreviousOrderUseCase(get()) }
    factory { CancelOrderUseCase(get()) }
    factory { RateAppUseCase(get()) }
    // Called with parametersOf(data); each get() is resolved by the type of the matching
    // constructor parameter.
    factory { (data: SubmitOrderData) -> SubmitOrderViewModel(data, get(), get(), get(), get(), get(), get()) }
}
