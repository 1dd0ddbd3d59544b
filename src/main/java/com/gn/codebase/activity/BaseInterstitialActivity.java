/*
 * Shows an interstitial ad at most once per eight hours, and only from the third creation of such
 * an activity onward. onCreate counts entries in the preference store and sets the ad unit id from
 * an encrypted preference. onResume then either starts a load or shows an ad that is already
 * loaded, and records the show time under the subclass's key. The adShown flag links those steps:
 * true means the next eligible resume must load a fresh ad, and false means a loaded ad is waiting
 * to be shown.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.codebase.core.PreferenceStore;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.CipherUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class BaseInterstitialActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private boolean adShown;

    /**
     * Preference key holding the time in milliseconds of the last shown ad; the eight-hour gap is
     * measured from it.
     */
    protected abstract String getLastShownPrefKey();

    /**
     * Preference key of the encrypted ad unit id; returning null turns ads off for the subclass.
     */
    protected abstract String getAdUnitPrefKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int enterCount = ServiceLocator.instance.getPreferenceStore().getInt("ENTER_COUNT", 0);
        PreferenceStore preferenceStore = ServiceLocator.instance.getPreferenceStore();
        // The pre-increment makes the stored count include this entry. On the first launch 0
        // becomes 1 and is saved, so only the third creation goes past the return.
        preferenceStore.putInt("ENTER_COUNT", ++enterCount);
        if (enterCount < 3 || getAdUnitPrefKey() == null) return;

        interstitialAd = new InterstitialAd(getApplicationContext());
        String encryptedAdUnitId = ServiceLocator.instance.getPreferenceStore().getString(getAdUnitPrefKey(), null);
        if (encryptedAdUnitId != null) {
            try {
                // Set before decryption so the first eligible onResume takes the load path rather
                // than the show path.
                adShown = true;
                interstitialAd.setAdUnitId(CipherUtil.decrypt(encryptedAdUnitId));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    protected void onPause() {
        if (interstitialAd != null && getAdUnitPrefKey() != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });
            interstitialAd.setAdListener(null);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set again on each resume, so an ad whose load finishes while the
        // activity is in front is shown at once and its time is stored.
        if (interstitialAd != null && getAdUnitPrefKey() != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                    adShown = true;
                    ServiceLocator.instance.getPreferenceStore().putLong(getLastShownPrefKey(), System.currentTimeMillis());
                }
            });

            // A load already in flight will reach the listener above, so nothing else is started.
            if (interstitialAd.isLoading()) return;

            long adLastShown = ServiceLocator.instance.getPreferenceStore().getLong(getLastShownPrefKey(), 0L);
            // 8 * 3600 * 1000 is 28,800,000 ms, eight hours, which fits in an int. A stored 0
            // means no ad has been shown yet, so the gap always exceeds it.
            if (System.currentTimeMillis() - adLastShown > 8 * 3600 * 1000) {
                // Clearing adShown before loadAd matters if the load completes while onPause has
                // cleared the listener: a later resume then takes the isLoaded branch and shows
                // it.
                if (adShown) {
                    adShown = false;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                } else if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    adShown = true;
                    ServiceLocator.instance.getPreferenceStore().putLong(getLastShownPrefKey(), System.currentTimeMillis());
                }
            }
        }
    }
}
