package adsprovider

import com.google.android.gms.ads.AdView
import kotlinx.coroutines.flow.StateFlow

/**
 * Banner ads: once initialised, [adViewFlow] holds the loaded banner to show, or null for none.
 */
interface BannerAdsProvider {
    /** The banner width in dp. */
    var adWidth: Int
    val adViewFlow: StateFlow<AdView?>
    fun initBannerAdsProvider()
}
