/* Stand-in for the Google Mobile Ads SDK, which Maven Central does not serve: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that loads a blank ad and so draws nothing. */
public class AdView extends FrameLayout {
    private AdListener listener;
    AdSize adSize;
    String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.deliver(getContext(), listener, null);
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Does nothing; the SDK's destroy frees the ad.
     */
    public void destroy() {
    }
}
