// Stand-in for com.google.android.gms.ads.AdRequest (Mobile Ads, play-services-ads 19): a request
// for an ad. No ad server can be reached here, so every request ends in ERROR_CODE_NO_FILL.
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
