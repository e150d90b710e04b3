/*
 * Shows the detail screen for one item passed in the launching intent. It fills an image slider
 * from the server, lists downloads through LoadingAdapter, and lets the user toggle the item as a
 * favorite in the DBReader store. A one-time instruction dialog appears on the first open, and the
 * instruction image reopens it on demand. A promo button points to a random entry from
 * MainActivity's shared list. Lifecycle hooks keep AdmobAdsHelper's visible-activity count and
 * report every resume to Yandex and Firebase. Leaving shows an interstitial and, after a net
 * favorite change, sets MainActivity.vpIsUpdate.
 */
package com.solritix.furniture.mods.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.adapter.LoadingAdapter;
import com.solritix.furniture.mods.ads.AdmobAdsHelper;
import com.solritix.furniture.mods.dataBase.DBReader;
import com.solritix.furniture.mods.items.MapItem;
import com.solritix.furniture.mods.items.MoreLinkItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.SliderLayout;
import com.smarteist.autoimageslider.SliderView;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ModOrMapDetailActivity extends AppCompatActivity {

    /**
     * Used twice: as the name of the Bundle extra on the intent and as the key of the parcelable
     * inside that Bundle, so launchers must nest the item the same way.
     */
    public static final String EXTRA_MAP_DETAIL = "details_map_mod";
    SliderLayout sliderLayout;
    MapItem mapsAndMod;
    FloatingActionButton favoriteImage;
    /**
     * Flipped on each favorite tap, so it is true only after an odd number of taps; two taps
     * restore the stored state and leave it false.
     */
    boolean replaceFavorite = false;
    /**
     * Called directly when a request with code 200 is granted, so it must be assigned before such
     * a result arrives.
     */
    public PermissionListener permissionListener;
    AlertDialog rateAppDialog;
    /**
     * Shared by the first-run dialog and the one opened from the instruction image; each close
     * button dismisses whichever dialog this field holds when tapped.
     */
    AlertDialog instructionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_or_map_detail);

        // The item arrives nested: a Bundle extra that holds the parcelable, both under
        // EXTRA_MAP_DETAIL.
        Bundle bundle = getIntent().getBundleExtra(EXTRA_MAP_DETAIL);
        mapsAndMod = bundle.getParcelable(EXTRA_MAP_DETAIL);

        // Must run after mapsAndMod is read, because the slider uses its image links and id.
        sliderSetup();
        setUpAdsButton();
        createInstructionDialog();

        ImageView instructionImage = findViewById(R.id.imageInstruction);
        // Builds a fresh dialog on every tap, so the instructions stay reachable after the
        // first-run flag has been stored.
        instructionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(ModOrMapDetailActivity.this,R.style.PauseDialog);
                View view = getLayoutInflater().inflate(R.layout.dialog_instruction, null);
                ImageView btnCancel = view.findViewById(R.id.imageCloseDialog);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instructionDialog.dismiss();
                    }
                });

                builder.setView(view);
                instructionDialog = builder.create();
                instructionDialog.show();
            }
        });

        TextView textNamePack = findViewById(R.id.textNamePack);
        textNamePack.setText(mapsAndMod.getTitleName());

        TextView textLoadDescription = findViewById(R.id.textDescriptionLoad);
        textLoadDescription.setText(mapsAndMod.getTextDescription());

        RecyclerView recyclerView = findViewById(R.id.downloads_list);
        LoadingAdapter loadingAdapter = new LoadingAdapter(this, mapsAndMod);
        recyclerView.setAdapter(loadingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        favoriteImage = findViewById(R.id.floatingActionButton);
        DBReader dbReader = new DBReader(this);

        // The stored favorites come back as an array and are wrapped as a list so contains can
        // test this id; only the red heart is set here, otherwise the layout's default icon stays.
        if (Arrays.asList(dbReader.viewFavoriteModsAndMaps()).contains(mapsAndMod.getId())) {
            favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        }

        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFavorite = !replaceFavorite;
                // Membership is re-read from the database on each tap rather than cached: a
                // present id is deleted and shown with the outline heart, an absent one is added
                // and shown red.
                if (Arrays.asList(dbReader.viewFavoriteModsAndMaps()).contains(mapsAndMod.getId())) {
                    dbReader.deleteModsAndMaps(mapsAndMod.getId());
                    favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_for_floating_button));
                } else {
                    dbReader.addModsAndMaps(mapsAndMod.getId());
                    favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Shared counter of started activities; the increment here and the decrement in onStop
        // keep it balanced while this screen is visible.
        AdmobAdsHelper.countActivity++;
        super.onStart();
    }

    @Override
    protected void onStop() {
        AdmobAdsHelper.countActivity--;
        super.onStop();
    }

    private void metrica() {
        //яндекс
        SharedPreferences prefMetrica = getSharedPreferences("Metrica", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefMetrica.edit();
        // The counter lives in the "Metrica" preferences; apply updates the in-memory value at
        // once, so the reads below already see the new count, e.g. the third resume stores 3 and
        // reports "openDetail3".
        int indexLaunch = prefMetrica.getInt("openDetail", 0);
        ed.putInt("openDetail", indexLaunch + 1);
        ed.apply();
        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put("openDetail", prefMetrica.getInt("openDetail", 0));
        // Two Yandex events: a generic one carrying the count as an attribute, and one whose name
        // embeds the count.
        YandexMetrica.reportEvent("OpenActivity", eventAttributes);
        YandexMetrica.reportEvent("openDetail" + prefMetrica.getInt("openDetail", 0));
        //firebase
        Bundle bundle = new Bundle();
        bundle.putInt("count", prefMetrica.getInt("openDetail", 0));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Firebase receives the same pair: a fixed event name with the count, then a name that
        // embeds it.
        mFirebaseAnalytics.logEvent("openDetail", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("count", prefMetrica.getInt("openDetail", 0));
        mFirebaseAnalytics.logEvent("openDetail" + prefMetrica.getInt("openDetail", 0), bundle2);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including returns from the store or from other screens, not only
        // on creation.
        metrica();
        super.onResume();
    }

    private void setUpAdsButton(){
        LinearLayout buttonAds = findViewById(R.id.btnAds);

        // Get ads list from MainActivity
        if (MainActivity.appLinksForAds != null)
        {
            final ArrayList<MoreLinkItem> ourApps = MainActivity.appLinksForAds;
            TextView textView = findViewById(R.id.tvAds);
            Random rand = new Random();
            // nextInt needs a positive bound, so a non-null list must hold at least one entry.
            final int i = rand.nextInt(ourApps.size());
            textView.setText(ourApps.get(i).getText());
            final String appName = ourApps.get(i).getLink();

            // check if MyAds is able to show or not
            if (!appName.equals(getPackageName())){
                buttonAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The market scheme is tried first; if no app can handle it, the web store
                        // page opens instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                        }
                    }
                });
            // if MyAds cant show
            }else {
                buttonAds.setVisibility(View.GONE);
            }
            // if ads list = null
        } else {
            buttonAds.setVisibility(View.GONE);
        }

    }

    public void createInstructionDialog() {
        AlertDialog.Builder builder;
        // COUNT is 0 by default, meaning never shown; after showing it stores -1, so later opens
        // skip the dialog.
        SharedPreferences mSettings = getSharedPreferences("COUNT_INSTRUCTION", Context.MODE_PRIVATE);
        int count = mSettings.getInt("COUNT", 0);
        if (count == 0) {
            builder = new AlertDialog.Builder(this,R.style.PauseDialog);
            View view = getLayoutInflater().inflate(R.layout.dialog_instruction, null);
            ImageView btnCancel = view.findViewById(R.id.imageCloseDialog);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instructionDialog.dismiss();
                }
            });


            builder.setView(view);
            instructionDialog = builder.create();
            instructionDialog.show();

            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("COUNT", -1);
            editor.apply();
        }
    }

    public void createRateAppDialog() {

        AlertDialog.Builder builder;
        final SharedPreferences mSettings = getSharedPreferences("COUNT_TO_SHOW", Context.MODE_PRIVATE);
        // COUNT works as a countdown: 0 shows the dialog, a positive value is decremented on each
        // call (2 then 1 then 0, showing on the third call), and -1, stored after any star tap,
        // stops it for good.
        int count = mSettings.getInt("COUNT", 0);

        if (count == 0) {

            builder = new AlertDialog.Builder(this);
            View v = getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
            ImageView bad1 = v.findViewById(R.id.star1);
            ImageView bad2 = v.findViewById(R.id.star2);
            ImageView bad3 = v.findViewById(R.id.star3);
            ImageView bad4 = v.findViewById(R.id.star4);
            ImageView good = v.findViewById(R.id.star5);
            ImageView[] imageStarArray = {bad1, bad2, bad3, bad4, good};

            // The first four stars only close the dialog and mark it done; only the last star
            // opens the store page.
            for (int i = 0; i < imageStarArray.length; i++) {
                if (i != imageStarArray.length - 1) {

                    // BAD STAR IS PRESSED
                    imageStarArray[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateAppDialog.dismiss();
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt("COUNT", -1);
                            editor.apply();
                        }
                    });

                } else {

                    // GOOD STAR IS PRESSED
                    imageStarArray[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt("COUNT", -1);
                            editor.apply();

                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // Opens the store as a separate document and task that is not kept in
                            // history.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            // Dismissed after the store launch, on both the market and web paths.
                            rateAppDialog.dismiss();
                        }
                    });

                }
            }
            builder.setView(v);
            rateAppDialog = builder.create();
            rateAppDialog.show();

        } else if (count > 0) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("COUNT", count - 1);
            editor.apply();
        }
    }

    public void sliderSetup() {
        sliderLayout = findViewById(R.id.imageSlider);

        sliderLayout.setIndicatorAnimation(SliderLayout.Animations.SCALE); //set indicator animation
        sliderLayout.setScrollTimeInSec(2); //set scroll delay in seconds

        final ArrayList<String> sliderImageLinks = mapsAndMod.getImagesLinks();

        String urlAsset = "http://" + getString(R.string.ip_server) + "/ftp/addons/";
        for (int i = 0; i < sliderImageLinks.size(); i++) {
            String image = sliderImageLinks.get(i);

            SliderView sliderView = new SliderView(this);
            String url = urlAsset + mapsAndMod.getId() + "/" + image;
            sliderView.setImageUrl(url);
            sliderView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

            sliderLayout.addSliderView(sliderView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The flag is set before finish so MainActivity sees it when it returns to the front.
        if (replaceFavorite) {
            MainActivity.vpIsUpdate = true;
        }
        finish();
        // The interstitial is requested after finish, with this activity passed as context.
        AdmobAdsHelper.showInterstitial(this);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike up navigation, back runs the default handling first, then the ad, then the flag.
        super.onBackPressed();
        AdmobAdsHelper.showInterstitial(this);
        if (replaceFavorite) {
            // Set on back press and on up navigation. It asks the main screen to reload after the
            // favorite changed.
            MainActivity.vpIsUpdate = true;
        }
    }

    /**
     * Implemented elsewhere and notified when the permission request with code 200 is granted.
     */
    public interface PermissionListener {
        void permissionResPositive();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled; other codes do nothing.
        switch (requestCode) {
            case 200: {
                try {
                    // Android returns empty arrays when the permission request is interrupted, so
                    // nothing is done then.
                    if (permissions.length != 0) {
                        // Only the first permission's result decides the outcome.
                        boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (readPermission) {
                            permissionListener.permissionResPositive();
                        } else {
                            try {
                                // A missing string resource is caught, so the denial simply shows
                                // no toast.
                                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                            } catch (Resources.NotFoundException ignored) {

                            }
                        }
                    }
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }
    }
}
