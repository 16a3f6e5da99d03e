// Stand-in for Google Mobile Ads' AdView (com.google.android.gms:play-services-ads), not served here: a
// banner frame (inflatable from layouts) that stays empty, as no ad ever loads; its AdListener is told.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize _adSize;
    private String _adUnitId;
    private AdListener _adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        _adSize = adSize;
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
}
