/*
 * Builds and places ads. The create methods make a medium-rectangle, banner or interstitial ad and
 * start loading it at once with the shared request; the banner and rectangle views are returned
 * hidden. The show methods move an already created ad view into a container.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.weather.forecast.mhdapps.meteo.R;

public class AdHelper {

    /**
     * One request object, built once and reused by every load in this class.
     */
    public final static AdRequest adRequest = new AdRequest.Builder()
            .build();

    public static void showNativeAd(ViewGroup container, NativeExpressAdView nativeAd) {
        if (nativeAd != null) {
            try {
                // A view that has a parent cannot be added elsewhere, so the old parent is emptied
                // first; this removes all of that parent's children, not only the ad.
                if(nativeAd.getParent() != null) {
                    ((ViewGroup) nativeAd.getParent()).removeAllViews();
                }
                // Any exception while moving the view is swallowed, leaving the container in
                // whatever state it had reached.
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(nativeAd);
            } catch (Exception e) {
            }
        }
    }

    public static AdView createMediumRectangleAd(Context context, AdListener listener) {
        // Uses the application context for the ad view and takes the unit id from the
        // medium_banner_exit_app string resource.
        return createMediumRectangleAdWithUnit(context.getApplicationContext(),
                context.getString(R.string.medium_banner_exit_app), listener);
    }

    public static AdView createMediumRectangleAdWithUnit(Context context, String adUnit, AdListener listener) {
        AdView mMediumRectangleAd = new AdView(context);
        mMediumRectangleAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mMediumRectangleAd.setAdUnitId(adUnit);
        mMediumRectangleAd.loadAd(adRequest);
        if (listener != null) {
            mMediumRectangleAd.setAdListener(listener);
        }
        // The view starts GONE and stays that way until a caller changes its visibility.
        mMediumRectangleAd.setVisibility(View.GONE);
        return mMediumRectangleAd;
    }

    public static void showBannerAd(ViewGroup viewGroup, AdView adView) {
        if (adView != null) {
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                // Only the container is made visible; an ad from a create method stays GONE until
                // something sets it visible.
                viewGroup.setVisibility(View.VISIBLE);
                viewGroup.removeAllViews();
                viewGroup.addView(adView);
            } catch (Exception e) {
            }
        }
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_ads));
        // Unlike the medium rectangle, the listener here is set without a null check and before
        // loading starts.
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        adView.setVisibility(View.GONE);
        return adView;
    }

    public static InterstitialAd createInterstitialAd(Context context) {
        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_gift));
        mInterstitialAd.loadAd(adRequest);
        return mInterstitialAd;
    }

    public static void setAdLayoutVisible(LinearLayout adLayout, boolean visible) {
        if (visible) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }
}
