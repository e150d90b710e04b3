/*
 * Robolectric tests of the main screen: launch through the interstitial, the rate dialog, sharing
 * with its storage permission, and the usage counters in the Metrica preferences. metrica reads
 * one counter, which is 0 when never set.
 */
package com.solritix.furniture.mods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.material.tabs.TabLayout;
import com.solritix.furniture.mods.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static int metrica(Context context, String key) {
        return context.getSharedPreferences("Metrica", Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void launcherShowsInterstitialOnceThenMainScreen() {
        MainActivity main = Phone.start().get();
        Phone.idle();
        // Idling lets the interstitial flow finish, and InterOpen then counts one show for the
        // launch.
        assertEquals(1, metrica(main, "InterOpen"));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Maps", tabs.getTabAt(0).getText());
        assertEquals("Mods", tabs.getTabAt(1).getText());
        assertEquals("Favorite", tabs.getTabAt(2).getText());
        assertNotNull(main.getSupportActionBar());
        assertNotNull(main.findViewById(R.id.adView));
        // Both promoted apps from the resource arrays arrive through the splash's Bundle.
        assertEquals(2, MainActivity.appLinksForAds.size());
    }

    @Test
    public void rateDialogLowStarClosesAndStarFiveOpensStore() {
        MainActivity main = Phone.start().get();
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A low star closes the dialog and stores -1 under COUNT, and no store page opens.
        dialog.findViewById(R.id.star2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(-1, main.getSharedPreferences("COUNT_TO_SHOW", Context.MODE_PRIVATE).getInt("COUNT", 0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        // Star five opens the store page for this package.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.star5).performClick();
        assertEquals("market://details?id=com.solritix.furniture.mods",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAsksStoragePermissionThenOpensChooser() {
        ActivityController<MainActivity> controller = Phone.start();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_share);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Denying both permissions shows the permission_denied toast. Clearing the started
        // activities keeps the later check from seeing anything left over from this attempt.
        main.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clearNextStartedActivities();

        // Once write permission is granted, share goes straight to a chooser whose text names the
        // app in guillemets.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\u00abMaps and Mods\u00bb"));
    }

    @Test
    public void countersCountResumesAndBannerClicks() {
        ActivityController<MainActivity> controller = Phone.start();
        MainActivity main = controller.get();
        assertEquals(1, metrica(main, "openMainMenu"));
        // Every resume adds to openMainMenu, not just creation: it reads 1 after start and 2 after
        // pause and resume.
        controller.pause().resume();
        assertEquals(2, metrica(main, "openMainMenu"));
        // A click on the banner view counts under BannerMainClick.
        main.findViewById(R.id.adView).performClick();
        assertEquals(1, metrica(main, "BannerMainClick"));
    }
}
