/*
 * Lazily created singleton that builds banner ads. createBannerAd reads an encrypted ad unit id
 * from PreferenceStore under the caller's key and decrypts it with CipherUtil. It adds a hidden
 * AdView to the container, starts loading, and shows the view once an ad arrives. The method
 * returns null instead of throwing when any step inside the try fails.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gn.codebase.util.CipherUtil;

public class AdManager {
    public static AdManager instance;

    private AdManager(Context context) {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null)
            instance = new AdManager(context);

        return instance;
    }

    public AdView createBannerAd(ViewGroup container, final String pref_key_ad_unit_id) {
        final AdView adView = new AdView(container.getContext());
        // The view starts as GONE, so the container reserves no space unless onAdLoaded fires.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        PreferenceStore store = ServiceLocator.instance.getPreferenceStore();
        String encryptedId = store.getString(pref_key_ad_unit_id, null);
        try {
            adView.setAdUnitId(CipherUtil.decrypt(encryptedId));
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
            return adView;
        } catch (Exception e1) {
            return null;
        }
    }
}
