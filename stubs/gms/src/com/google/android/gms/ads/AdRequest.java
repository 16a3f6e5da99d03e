// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), not served here:
// there is no ad service to ask, so every request ends in ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
