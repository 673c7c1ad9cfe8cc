package purchases

import ads.AdsConfigProvider
import adsprovider.AdsLocalDataStorageProvider
import adsprovider.AdsProvider
import app.config.AdsConfigurationProvider
import app.purchases.PurchasesViewModel
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdUnitsConfig
import com.alrofen.ads.lib.dependencies.AdmobAppOpenAdsProvider
import com.alrofen.ads.lib.dependencies.AdmobBannerAdUnitsConfig
import com.alrofen.ads.lib.dependencies.AdmobBannerAdsProvider
import com.google.android.gms.ads.MobileAds
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import adsprovider.BannerAdsProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Definitions of the premium purchases and of the ads shown to users without premium. The ads
 * start with the app: the app-open ad (on each foreground) and the banner feed.
 */
object PurchasesModule {

    /** Placeholder of the app's RevenueCat public SDK key, to be replaced with the app's own key. */
    private const val REVENUECAT_API_KEY = "goog_app_revenuecat_public_sdk_key"

    fun koinModule() = module {
        single { Purchases.configure(PurchasesConfiguration.Builder(androidContext(), REVENUECAT_API_KEY).build()) }
        single<PurchasesProvider> { RevenueCatPurchasesProvider(get()) }
        factory { PurchasesViewModel(get(), get()) }
        single<AdsConfigProvider> { AdsConfigurationProvider(get(), get(), get()) }
        single { AdsLocalDataStorageProvider(androidContext()) }
        single<AdsProvider>(createdAtStart = true) {
            MobileAds.initialize(androidContext())
            AdmobAppOpenAdsProvider(androidApplication(), get(), get(), get(), AdmobAppOpenAdUnitsConfig())
                .apply { initialize() }
        }
        single<BannerAdsProvider>(createdAtStart = true) {
            AdmobBannerAdsProvider(androidApplication(), get(), AdmobBannerAdUnitsConfig()).apply { initBannerAdsProvider() }
        }
    }
}
