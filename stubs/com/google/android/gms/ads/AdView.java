/*
 * Stand-in for the ad SDK's banner view, written for this project: there is no ad network, so
 * loadAd marks the banner loaded at once and tells the listener; the view is a plain grey strip
 * of the banner's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private AdListener adListener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The SDK throws if the size or unit ID is unset, but this stub checks neither.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightDp = adSize == null ? 0 : adSize.heightDp;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (heightDp * getResources().getDisplayMetrics().density));
    }
}
