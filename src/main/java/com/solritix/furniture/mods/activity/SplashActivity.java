/*
 * Starts the interstitial request and waits for onLoad or onFailed; either one leads to openMain,
 * which packs the promoted apps into a Bundle and replaces this screen with MainActivity.
 * AdmobAdsHelper.countActivity goes up in onStart and down in onStop, so it tracks how many of the
 * app's started screens are visible.
 */
package com.solritix.furniture.mods.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.ads.AdmobAdsHelper;
import com.solritix.furniture.mods.items.MoreLinkItem;

import java.util.ArrayList;

/**
 * The launcher: asks for the interstitial and, once it has loaded or failed, opens the main screen,
 * which shows it, with the apps to promote.
 */
public class SplashActivity extends AppCompatActivity implements AdmobAdsHelper.InterListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the request starts, so the load or failure callback reaches
        // this activity.
        AdmobAdsHelper.interListener = this;
        AdmobAdsHelper.createInterstitial(this);
    }

    @Override
    protected void onStart() {
        AdmobAdsHelper.countActivity++;
        super.onStart();
    }

    @Override
    protected void onStop() {
        AdmobAdsHelper.countActivity--;
        super.onStop();
    }

    @Override
    public void onLoad() {
        openMain();
    }

    @Override
    public void onFailed() {
        openMain();
    }

    private void openMain() {
        // Entries are paired by index, so the i-th text goes with the i-th link. ads_app_links
        // must therefore have at least as many entries as ads_app_texts.
        String[] texts = getResources().getStringArray(R.array.ads_app_texts);
        String[] links = getResources().getStringArray(R.array.ads_app_links);
        ArrayList<MoreLinkItem> appLinksForAds = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            appLinksForAds.add(new MoreLinkItem(texts[i], links[i]));
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("appLinksForAds", appLinksForAds);
        startActivity(new Intent(this, MainActivity.class).putExtra("splash", true).putExtra("args", args));
        // finish takes the splash off the back stack, so Back from the main screen does not return
        // to it.
        finish();
    }
}
