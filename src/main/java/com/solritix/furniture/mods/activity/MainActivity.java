/*
 * Hosts the main screen: a banner ad, a three-tab ViewPager of ModsMapsFragment pages, and a
 * toolbar menu with a rating dialog and app sharing. onCreate wires the banner, tabs and toolbar,
 * schedules a daily 19:00 alarm broadcast, and stores the app link list from the "args" bundle in
 * a static field. Ad opens, ad clicks and each resume bump counters in the "Metrica" preferences
 * and report them to AppMetrica and Firebase. Sharing goes through getPermission, which on API 23+
 * may wait until onRequestPermissionsResult arrives with request code 200. The static vpIsUpdate
 * flag, checked in onResume, triggers a refresh of the tab pages.
 */
package com.solritix.furniture.mods.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.ads.AdmobAdsHelper;
import com.solritix.furniture.mods.fragments.ModsMapsFragment;
import com.solritix.furniture.mods.items.MoreLinkItem;
import com.solritix.furniture.mods.receivers.NotificationReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Callback that holds the share action so it can run either at once or later, after the
     * storage permission request completes.
     */
    public interface sharingInterfaceListener {
        void onClickShare(Context context);
    }

    /**
     * Last listener passed to getPermission; onRequestPermissionsResult invokes it once the
     * permission is granted.
     */
    sharingInterfaceListener sharingListener;
    /**
     * Kept as a field so the star click listeners, built before the dialog exists, can dismiss it.
     */
    AlertDialog dialogRateApp;
    private AdView mAdBanner;
    /**
     * Both are requested together; onRequestPermissionsResult checks only the first result, which
     * is the read permission.
     */
    public String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Filled in onCreate from the launching intent; static, so other classes can read it without a
     * reference to this activity.
     */
    public static ArrayList<MoreLinkItem> appLinksForAds;
    /**
     * Static flag consumed in onResume: when true it is reset and the tab pages are refreshed.
     */
    public static boolean vpIsUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only launches carrying the "splash" extra show an interstitial, and the helper's static
        // listener is cleared before it is shown.
        if (getIntent().getBooleanExtra("splash", false)) {
            AdmobAdsHelper.interListener = null;
            AdmobAdsHelper.showInterstitial(this);
        }
        setContentView(R.layout.activity_main);
        //Banner
        mAdBanner = findViewById(R.id.adView);
        mAdBanner.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Read, increment and write of the open counter; apply updates the in-memory
                // preferences at once, so the getInt calls below already see the new value. For
                // example, a first open stores 1 and reports "OpenAds" with attribute 1, plus
                // events named "BannerMainOpen1" to AppMetrica and Firebase.
                SharedPreferences sharedPreferences = getSharedPreferences("Metrica", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("BannerMainOpen", sharedPreferences.getInt("BannerMainOpen", 0) + 1);
                editor.apply();
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("BannerMainOpen", sharedPreferences.getInt("BannerMainOpen", 0));
                YandexMetrica.reportEvent("OpenAds", eventAttributes);
                YandexMetrica.reportEvent("BannerMainOpen" + sharedPreferences.getInt("BannerMainOpen", 0));
                FirebaseAnalytics mFirebaseAnalytics;
                Bundle bundle = new Bundle();
                bundle.putInt("count", sharedPreferences.getInt("BannerMainOpen", 0));
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                mFirebaseAnalytics.logEvent("BannerMainOpen", bundle);

                Bundle bundle2 = new Bundle();
                bundle2.putInt("count", sharedPreferences.getInt("BannerMainOpen", 0));
                mFirebaseAnalytics.logEvent("BannerMainOpen" + sharedPreferences.getInt("BannerMainOpen", 0), bundle2);
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                // Same counting and reporting scheme as onAdOpened, under the "BannerMainClick"
                // key and the "ClickAds" event.
                SharedPreferences sharedPreferences = getSharedPreferences("Metrica", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("BannerMainClick", sharedPreferences.getInt("BannerMainClick", 0) + 1);
                editor.apply();
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("BannerMainClick", sharedPreferences.getInt("BannerMainClick", 0));
                YandexMetrica.reportEvent("ClickAds", eventAttributes);
                YandexMetrica.reportEvent("BannerMainClick" + sharedPreferences.getInt("BannerMainClick", 0));
                FirebaseAnalytics mFirebaseAnalytics;
                Bundle bundle = new Bundle();
                bundle.putInt("count", sharedPreferences.getInt("BannerMainClick", 0));
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                mFirebaseAnalytics.logEvent("BannerMainClick", bundle);

                Bundle bundle2 = new Bundle();
                bundle2.putInt("count", sharedPreferences.getInt("BannerMainClick", 0));
                mFirebaseAnalytics.logEvent("BannerMainClick" + sharedPreferences.getInt("BannerMainClick", 0), bundle2);
                super.onAdClicked();
            }
        });
        // The listener is attached before loadAd, so callbacks for this request reach it.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdBanner.loadAd(adRequest);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which takes the tab titles from the
        // adapter's getPageTitle.
        setupFragmentsInVP(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        //отображение title
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Runs on every creation; the pending intent flag replaces the earlier alarm instead of
        // adding a second one.
        runNotify();
        //извлекаем подсписок приложений для ссылок в наших же приложениях
        appLinksForAds = getIntent().getBundleExtra("args").getParcelableArrayList("appLinksForAds");

    }

    /**
     * Counts each resume of this activity under "openMainMenu" and reports it like the banner
     * events: one attributed AppMetrica event, an AppMetrica event and a Firebase event whose
     * names end in the count, and one plain Firebase event.
     */
    private void metrica() {

        //***********METRICA************
        //проверяем активити которое было открыто
        SharedPreferences sharedPreferences;
        sharedPreferences = this.getSharedPreferences("Metrica", MODE_PRIVATE);
        //помечаем что открыли
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("openMainMenu", sharedPreferences.getInt("openMainMenu", 0) + 1);
        editor.apply();
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("openMainMenu", sharedPreferences.getInt("openMainMenu", 0));
        YandexMetrica.reportEvent("OpenActivity", eventAttributes);
        YandexMetrica.reportEvent("openMainMenu" + sharedPreferences.getInt("openMainMenu", 0));
        //FireBase
        FirebaseAnalytics mFirebaseAnalytics;
        Bundle bundle = new Bundle();
        bundle.putInt("count", sharedPreferences.getInt("openMainMenu", 0));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("openMainMenu", bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("count", sharedPreferences.getInt("openMainMenu", 0));
        mFirebaseAnalytics.logEvent("openMainMenu" + sharedPreferences.getInt("openMainMenu", 0), bundle2);
    }

    // Called when the activity is becoming visible to the user.
    @Override
    protected void onStart() {
        // Static counter of started activities; onStop undoes the increment, so the pair has to
        // stay balanced.
        AdmobAdsHelper.countActivity++;
        super.onStart();
    }

    // Called when the activity is no longer visible to the user.
    @Override
    protected void onStop() {
        AdmobAdsHelper.countActivity--;
        super.onStop();
    }

    //Действие при нажатии на кнопки в меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_rate_app) {
            //Show Rate Dialog
            final SharedPreferences mSettings = getSharedPreferences("COUNT_TO_SHOW", MODE_PRIVATE);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_app, null);

            ImageView[] stars = {dialogView.findViewById(R.id.star1),
                    dialogView.findViewById(R.id.star2),
                    dialogView.findViewById(R.id.star3),
                    dialogView.findViewById(R.id.star4),
                    dialogView.findViewById(R.id.star5)};
            // Stars one to four only close the dialog; the fifth (last index) also opens the store
            // listing.
            for (int j = 0; j < stars.length; j++) {
                if (j != stars.length - 1) {
                    stars[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogRateApp.dismiss();
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt("COUNT", -1);
                            editor.apply();
                        }
                    });

                } else {
                    stars[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putInt("COUNT", -1);
                            editor.apply();
                            // Tries the market: scheme first; if no app handles it,
                            // ActivityNotFoundException falls back to the web listing URL.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags open the store in its own document task and keep it out
                            // of this task's history.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            dialogRateApp.dismiss(); // dismiss the dialog
                        }
                    });
                }
            }

            dialogBuilder.setView(dialogView);
            // The dialog is created after the listeners are set but before any click can happen,
            // so dialogRateApp is assigned by the time they run.
            dialogRateApp = dialogBuilder.create();
            dialogRateApp.show();

            return true;
        }

        if (id == R.id.action_share) {
            //поделиться
            try {
                // The share action is passed as a callback because the permission request may
                // postpone it.
                getPermission(new sharingInterfaceListener() {
                    @Override
                    public void onClickShare(Context context) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The text is description1, the app name in guillemets, description2, and
                        // then the package name.
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.app_share_description1) + "\u00ab" +
                                        context.getResources().getString(R.string.app_name) +
                                        "\u00bb. " + getString(R.string.app_share_description2) +
                                        context.getPackageName()); //ссылка на приложение в маркете
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                    }
                });
            } catch (android.content.ActivityNotFoundException ex) {
            }
        }

        // Reached for the share item as well as for items not handled above.
        return super.onOptionsItemSelected(item);
    }

    private void runNotify() {
        //PUT DATA TO NOTIFY
        final SharedPreferences myPreferences = getSharedPreferences("myNotify", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPreferences.edit();
        editor.putString("title_notify", getResources().getString(R.string.notification_head_text));
        editor.putString("description_notify", getResources().getString(R.string.notification_body_text));
        editor.apply();


        //SETING ALARMMAnAGER
        Calendar calendar = Calendar.getInstance();

        // Today at 19:00:00; the milliseconds keep their current value.
        Calendar setcalendar = Calendar.getInstance();
        setcalendar.set(Calendar.HOUR_OF_DAY, 19);
        setcalendar.set(Calendar.MINUTE, 00);
        setcalendar.set(Calendar.SECOND, 00);
        // Example: at 20:15 the target moves to 19:00 tomorrow; at 10:00 it stays today.
        if (calendar.after(setcalendar)) { // compare current time with set time
            setcalendar.add(Calendar.DAY_OF_MONTH, 1); // if the set time has already passed then trigger next day
        }

        // creating pending intent
        Intent intent = new Intent(this, NotificationReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any existing pending intent for this
        // receiver and builds a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // set alarm
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps, and repeats at
        // INTERVAL_DAY, one day, after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 200 is the request code that checkStoragePermission uses.
            case 200:
                try {
                    // An empty array means the request was interrupted; then neither the share nor
                    // the toast happens.
                    if (permissions.length != 0) {
                        // Index 0 is the read permission, the first entry of PERMISSIONS_STORAGE.
                        boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        if (readAccepted) {
                            if (sharingListener != null) {
                                sharingListener.onClickShare(this);
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Resources.NotFoundException ignore) {

                }
                break;
        }
    }

    /**
     * Holds fragments and titles in two parallel lists; index i in both lists describes the same
     * tab.
     */
    static class MyCustomVPAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mStrText = new ArrayList<>();

        public MyCustomVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mStrText.get(position);
        }

        public void addNewFrag(Fragment fragment, String text) {
            mFragments.add(fragment);
            mStrText.add(text);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /**
         * POSITION_NONE makes the ViewPager drop and re-add each ModsMapsFragment page on
         * notifyDataSetChanged, so their views are rebuilt; other fragment types keep their pages.
         */
        @Override
        public int getItemPosition(Object object) {

            if (object instanceof ModsMapsFragment) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }

    private void setupFragmentsInVP(ViewPager viewPager) {

        // All three tabs use one fragment class and differ only in the "name" argument:
        // mapDetails, mapDetails2 and favorite.
        ModsMapsFragment modsMapsFragment1 = new ModsMapsFragment();
        Bundle arguments1 = new Bundle();
        arguments1.putString("name", "mapDetails");
        modsMapsFragment1.setArguments(arguments1);

        ModsMapsFragment modsMapsFragment2 = new ModsMapsFragment();
        Bundle arguments2 = new Bundle();
        arguments2.putString("name", "mapDetails2");
        modsMapsFragment2.setArguments(arguments2);

        ModsMapsFragment modsMapsFragment3 = new ModsMapsFragment();
        Bundle arguments3 = new Bundle();
        arguments3.putString("name", "favorite");
        modsMapsFragment3.setArguments(arguments3);


        MyCustomVPAdapter adapter = new MyCustomVPAdapter(getSupportFragmentManager());
        // The order of insertion fixes the tab order: maps, mods, favorite.
        adapter.addNewFrag(modsMapsFragment1, getString(R.string.tab_name_maps));
        adapter.addNewFrag(modsMapsFragment2, getString(R.string.tab_name_mods));
        adapter.addNewFrag(modsMapsFragment3, getString(R.string.tab_name_favorite));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count includes returns from other screens, not only the
        // first launch.
        metrica();
        if (vpIsUpdate) {
            vpIsUpdate = false;
            updateFragmentsInVPAdapter();
        }
    }

    public void getPermission(sharingInterfaceListener sharingListener) {
        this.sharingListener = sharingListener;
        // Below API 23 permissions are granted at install time, so sharing runs at once.
        if (!sdkVerHigh22()) {
            this.sharingListener.onClickShare(this);
        } else {
            // When the permission is missing, checkStoragePermission starts the request and
            // returns false; sharing then continues only from onRequestPermissionsResult with
            // request code 200.
            if (checkStoragePermission(this)) {
                this.sharingListener.onClickShare(this);
            }
        }
    }

    // проверяем, что версия API выше 22
    public boolean sdkVerHigh22() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23, where runtime permissions begin.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    //нужно проверить дал ли пользователи разрешения на запись
    public boolean checkStoragePermission(Activity activity) {
        // Only the write permission is checked, though both are requested; the request is
        // asynchronous and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    200
            );
        }
        return false;
    }

    public void updateFragmentsInVPAdapter() {
        // Looks up the pager each time rather than keeping a field; its adapter is the one set in
        // setupFragmentsInVP.
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Notify the adapter in order to reload the views.
        viewPager.getAdapter().notifyDataSetChanged();

    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu whose rate and share items onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }
}
