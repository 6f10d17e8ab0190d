/*
 * Helpers for Google Mobile Ads: one starts loading the banner in an activity's layout, and the
 * others create interstitials using the unit id from resources.
 */
package elbenia.football.misc;

import android.app.Activity;

import elbenia.football.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdUtils {
    public static AdView loadAd(Activity act) {
        // The activity's current content view must hold a view with id adView.
        AdView mAdView = (AdView) act.findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        return mAdView;
    }

    public static InterstitialAd loadInterstitialAd(Activity act) {
        InterstitialAd mInterstitialAd;
        mInterstitialAd = new InterstitialAd(act);
        mInterstitialAd.setAdUnitId(act.getString(R.string.interstitial_ad_unit_id));
        requestNewInterstitial(mInterstitialAd);
        return mInterstitialAd;
    }

    /**
     * Loads a fresh ad into an existing interstitial and can be called again to refill the same
     * object.
     */
    public static void requestNewInterstitial(InterstitialAd ad) {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        ad.loadAd(adRequest);
    }

}
