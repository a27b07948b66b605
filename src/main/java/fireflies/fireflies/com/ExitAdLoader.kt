package fireflies.fireflies.com

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Shows the interstitial of [adUnit] when ads are enabled and calls onClosed when it closes or
 * fails to load; with ads disabled, calls it at once.
 */
open class ExitAdLoader(private val activity: Activity, private val adUnit: Int) {

    fun show(onClosed: () -> Unit) {
        if (!AppPrefs.getInstance(activity).adSettings.adsEnabled) {
            onClosed()
            return
        }
        val ad = InterstitialAd(activity)
        ad.adUnitId = activity.getString(adUnit)
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() = ad.show()
            override fun onAdFailedToLoad(errorCode: Int) = onClosed()
            override fun onAdClosed() = onClosed()
        }
        ad.loadAd(AdRequest.Builder().build())
    }
}

class FirstExitAdLoader(activity: Activity) : ExitAdLoader(activity, R.string.first_exit_ad_unit)

class SecondExitAdLoader(activity: Activity) : ExitAdLoader(activity, R.string.second_exit_ad_unit)
