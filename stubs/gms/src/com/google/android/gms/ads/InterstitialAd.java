// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads), not served
// here: it never loads, so show() does nothing and the AdListener is told.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String _adUnitId;
    private AdListener _adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    /** Tells the listener (the one set when the answer comes, on the main thread) that no ad filled. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_adListener != null) {
                _adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
    }
}
