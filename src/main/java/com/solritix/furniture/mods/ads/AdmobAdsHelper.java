/*
 * Keeps one process-wide interstitial ad and one rewarded video ad in static fields, and loads and
 * shows them on request. Nothing is loaded or shown while countActivity is zero; that counter is
 * changed by callers of this class. A failed load is retried up to three times. After that the
 * retry counter is reset, and for the interstitial, interListener.onFailed is also called. Ad
 * opens, clicks and rewards each increase a counter in the "Metrica" preferences, and both
 * AppMetrica and Firebase Analytics get the new count. The rewarded callbacks call
 * rewardedListener directly, so it has to be set before createRewardedVideo or showRewardedVideo
 * starts a load.
 */
package com.solritix.furniture.mods.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solritix.furniture.mods.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;

public class AdmobAdsHelper {

    /**
     * Counts interstitial retries after failures. It is reset to 0 when an ad loads or when the
     * retries are used up.
     */
    private static int countLoad = 0;
    private static int countLoadRewarded = 0;
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    public static RewardedListener rewardedListener;
    public static InterListener interListener;
    /**
     * Must be above zero for any ad to be loaded or shown.
     */
    public static int countActivity = 0;
    /**
     * True from a rewarded ad loading until it is closed.
     */
    public static boolean rewardIsLoad;


    public interface RewardedListener{
        void onLoad();
        void onClosed();
        void onRewarded();
    }

    public interface InterListener{
        void onLoad();
        void onFailed();
    }

    /**
     * If the ad is loaded, it is shown. If it is neither loaded nor loading, a load is started,
     * but the ad is not shown when that load ends unless this is called again. If no ad exists
     * yet, one is created.
     */
    public static void showInterstitial(Context context){
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded() && countActivity > 0) {
                interstitialAd.show();
            } else if (!interstitialAd.isLoading() && countActivity > 0) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } else {
            if (countActivity > 0) {
                createInterstitial(context);
            }
        }
    }


    /**
     * Trace: the first failure raises countLoad 0→1 and reloads, and the third raises it 2→3. The
     * fourth failure fails the < 3 test, so onFailed is called and the counter returns to 0. That
     * makes four attempts in all. When countActivity is 0, it gives up on the first failure.
     */
    private static void reloadInterstitial(){
        if (countLoad < 3 && countActivity > 0) {
            countLoad++;
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            // interListener is null once MainActivity has cleared it; then nobody waits for the ad.
            if (interListener != null) {
                interListener.onFailed();
            }
            countLoad = 0;
        }
    }



    public static void createInterstitial(final Context context){
        // Each call replaces the previous interstitial, and its listener captures this context for
        // the preference and analytics calls.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.id_admob_int));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                countLoad = 0;
                if (interListener != null) {
                    interListener.onLoad();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // apply updates the in-memory preferences at once, so the getInt reads below
                // already see the incremented count.
                SharedPreferences sharedPreferences = context.getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("InterOpen", sharedPreferences.getInt("InterOpen", 0) + 1);
                editor.apply();

                Map<String, Object> parameters = new HashMap<>();
                parameters.put("InterOpen", sharedPreferences.getInt("InterOpen", 0));
                YandexMetrica.reportEvent("OpenAds", parameters);
                // The event name carries the running count, e.g. the third opening reports
                // "InterOpen3".
                YandexMetrica.reportEvent("InterOpen" + sharedPreferences.getInt("InterOpen", 0));

                Bundle paramFB = new Bundle();
                paramFB.putInt("count", sharedPreferences.getInt("InterOpen", 0));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("InterOpen", paramFB);
                firebaseAnalytics.logEvent("InterOpen" + sharedPreferences.getInt("InterOpen", 0), paramFB);
            }

            @Override
            public void onAdClosed() {
                // Preloads the next interstitial after one closes, so the next showInterstitial
                // can show it right away.
                if (countActivity > 0) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                reloadInterstitial();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                SharedPreferences sharedPreferences = context.getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("InterClick", sharedPreferences.getInt("InterClick", 0) + 1);
                editor.apply();


                        /*
          event with parameters
         */
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("InterClick", sharedPreferences.getInt("InterClick", 0));
                YandexMetrica.reportEvent("ClickAds", parameters);
                YandexMetrica.reportEvent("InterClick" + sharedPreferences.getInt("InterClick", 0));


                Bundle paramFB = new Bundle();
                paramFB.putInt("count", sharedPreferences.getInt("InterClick", 0));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("InterClick", paramFB);
                firebaseAnalytics.logEvent("InterClick" + sharedPreferences.getInt("InterClick", 0), paramFB);
            }
        });

    }

    /**
     * An existing ad that is not loaded is reloaded, and loadRewardedVideo applies the
     * countActivity check. A missing ad is created with the listener that was last stored.
     */
    public static void showRewardedVideo(Context context){
        if (rewardedVideoAd != null) {
            if (rewardedVideoAd.isLoaded() && countActivity > 0) {
                rewardedVideoAd.show();
            } else {
                loadRewardedVideo(context);
            }
        } else {
            if (countActivity > 0) {
                createRewardedVideo(context, rewardedListener);
            }
        }
    }

    public static void createRewardedVideo(final Context context, RewardedListener listener_up){
        // Stored statically; every callback below uses this listener, not the one passed to later
        // calls.
        rewardedListener = listener_up;

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        loadRewardedVideo(context);

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                rewardedListener.onLoad();
                rewardIsLoad = true;
                countLoadRewarded = 0;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                SharedPreferences sharedPreferences = context.getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("RewardedOpen", sharedPreferences.getInt("RewardedOpen", 0)+1);
                editor.apply();


                                /*
          event with parameters
         */
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("RewardedOpen", sharedPreferences.getInt("RewardedOpen", 0));
                YandexMetrica.reportEvent("OpenAds", parameters);
                YandexMetrica.reportEvent("RewardedOpen"+sharedPreferences.getInt("RewardedOpen", 0));

                Bundle paramFB = new Bundle();
                paramFB.putInt("count", sharedPreferences.getInt("RewardedOpen", 0));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("RewardedOpen", paramFB);
                firebaseAnalytics.logEvent("RewardedOpen"+sharedPreferences.getInt("RewardedOpen", 0), paramFB);
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Cleared before notifying the listener, then a new load starts so an ad is ready
                // for the next request.
                rewardIsLoad = false;

                rewardedListener.onClosed();
                loadRewardedVideo(context);

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The listener is notified before the reward is counted and reported; the count
                // goes into the same "ClickAds" event that interstitial clicks use.
                rewardedListener.onRewarded();

                SharedPreferences sharedPreferences = context.getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("onRewarded", sharedPreferences.getInt("onRewarded", 0)+1);
                editor.apply();


                Map<String, Object> parameters = new HashMap<>();
                parameters.put("onRewarded", sharedPreferences.getInt("onRewarded", 0));
                YandexMetrica.reportEvent("ClickAds", parameters);
                YandexMetrica.reportEvent("onRewarded"+sharedPreferences.getInt("onRewarded", 0));


                Bundle paramFB = new Bundle();
                paramFB.putInt("count", sharedPreferences.getInt("onRewarded", 0));
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("onRewarded", paramFB);
                firebaseAnalytics.logEvent("onRewarded"+sharedPreferences.getInt("onRewarded", 0), paramFB);

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                reloadRewardedVideo(context);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

    }

    /**
     * Same limit of three retries as the interstitial, but giving up calls no listener. If
     * countActivity is 0, the count still rises while loadRewardedVideo does nothing.
     */
    private static void reloadRewardedVideo(Context context){
        if (countLoadRewarded < 3) {
            countLoadRewarded++;
            loadRewardedVideo(context);
        } else {
            countLoadRewarded = 0;
        }
    }


    /**
     * While countActivity is 0 no request is made, so no load or failure callback follows and any
     * retry chain stops.
     */
    private static void loadRewardedVideo(Context context){
        if (countActivity > 0) {
            rewardedVideoAd.loadAd(context.getResources().getString(R.string.id_admob_rew),
                    new AdRequest.Builder().build());
        }

    }
}
