/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: just the members that the app
 * calls. There is no ad network here, so every load reports a failure to load.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    fun initialize(context: Context, appId: String) = Unit
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

abstract class AdListener {
    open fun onAdLoaded() = Unit
    open fun onAdFailedToLoad(errorCode: Int) = Unit
    open fun onAdClosed() = Unit
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener: AdListener? = null

    /** Reports the failure on the main thread, where the SDK calls its listener. */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR) }
    }

    fun show() = Unit
}
