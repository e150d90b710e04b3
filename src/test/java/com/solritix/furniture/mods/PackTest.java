/*
 * Robolectric tests of a pack row's paths: rewarded ad then download, denied permission, install
 * of a saved pack, a saved flag with no file, rebinding, and the rate dialog countdown. Packs are
 * saved under external storage in com.solritix.furniture.mods/maps. The saved flag is a
 * default-preferences key made of item id, pack name and _saved. tapPack taps the first pack row
 * and then the dialog's positive button.
 */
package com.solritix.furniture.mods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.adapter.LoadingAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackTest {
    /**
     * The expected file of pack cottage.zip of item 101, the first map.
     */
    private final File cottage = new File(Environment.getExternalStorageDirectory(), "com.solritix.furniture.mods/maps/cottage.zip");
    private SharedPreferences saved;

    @Before
    public void fileServer() throws Exception {
        Phone.startFileServer();
        saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static LoadingAdapter.ViewHolder row(ModOrMapDetailActivity detail) {
        // Row 0 is the first pack; findViewHolderForAdapterPosition returns null unless that row
        // is laid out.
        return (LoadingAdapter.ViewHolder) ((RecyclerView) detail.findViewById(R.id.downloads_list)).findViewHolderForAdapterPosition(0);
    }

    /** Taps the first pack row and the dialog's button. */
    private static void tapPack(ModOrMapDetailActivity detail) {
        row(detail).btnDownload.performClick();
        // Idling between taps lets the dialog fragment attach before its button is looked up, and
        // lets the click's work finish.
        Phone.idle();
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    private static int metrica(Context context, String key) {
        return context.getSharedPreferences("Metrica", Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void rewardedAdThenDownloadSavesPackAndShowsInstall() throws Exception {
        // Write permission is granted first, so the reward leads straight to the download with no
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 0).get();
        assertEquals("Download", row(detail).tvDownload.getText().toString());
        tapPack(detail);
        // The download runs on its own thread, so the test waits for the flag the UI thread sets
        // after the last byte.
        Phone.idleUntil(() -> saved.getInt("101_cottage.zip_saved", 0) == 1);
        // The saved file must match the stub served at addons/101/cottage.zip byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/ftp/addons/101/cottage.zip").toPath()), Files.readAllBytes(cottage.toPath()));
        // A further idle lets the row rebind to its Install look.
        Phone.idle();
        assertEquals("Install", row(detail).tvDownload.getText().toString());
        assertEquals(1, metrica(detail, "RewardedOpen"));
        assertEquals(1, metrica(detail, "onRewarded"));
        // A successful download ends in the rate dialog, whose star views must be present.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.star5));
    }

    @Test
    public void deniedPermissionToastsAndSavesNothing() {
        ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 0).get();
        // Without permission the reward leads to a request. Denying it shows the toast, and
        // neither a file nor a flag appears.
        tapPack(detail);
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        detail.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(cottage.exists());
        assertEquals(0, saved.getInt("101_cottage.zip_saved", 0));
    }

    @Test
    public void savedPackOpensForInstallAndMissingFileFallsBackToDownload() throws Exception {
        cottage.getParentFile().mkdirs();
        Files.write(cottage.toPath(), new byte[]{1, 2, 3});
        // Both flags are 1, but only cottage.zip has a file.
        saved.edit().putInt("101_cottage.zip_saved", 1).putInt("102_castle.zip_saved", 1).apply();
        ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 0).get();
        assertEquals("Install", row(detail).tvDownload.getText().toString());
        tapPack(detail);
        // Install passes the three-byte file to a viewer through a content URI ending in the
        // pack's path.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/maps/cottage.zip"));
        assertEquals(3, detail.getContentResolver().openInputStream(view.getData()).available());

        ModOrMapDetailActivity castle = Phone.open(Phone.start().get(), 0, 1).get();
        // castle.zip has its flag at 1 but no file, so the row shows Download. The read with
        // default 1 returning 0 proves the flag was reset to 0.
        assertEquals("Download", row(castle).tvDownload.getText().toString());
        assertEquals(0, saved.getInt("102_castle.zip_saved", 1));
    }

    @Test
    public void recycledInstallRowReboundToMissingPackShowsDownload() throws Exception {
        File castle = new File(cottage.getParentFile(), "castle.zip");
        castle.getParentFile().mkdirs();
        Files.write(castle.toPath(), new byte[]{1});
        saved.edit().putInt("102_castle.zip_saved", 1).apply();
        ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 1).get();
        LoadingAdapter.ViewHolder holder = row(detail);
        assertEquals("Install", holder.tvDownload.getText().toString());
        ((LoadingAdapter) ((RecyclerView) detail.findViewById(R.id.downloads_list)).getAdapter()).onBindViewHolder(holder, 1);
        assertEquals("Download", holder.tvDownload.getText().toString());
    }

    @Test
    public void rateDialogCountsDownShowsAtZeroAndNeverAtMinusOne() {
        ModOrMapDetailActivity detail = Phone.open(Phone.start().get(), 0, 0).get();
        SharedPreferences count = detail.getSharedPreferences("COUNT_TO_SHOW", Context.MODE_PRIVATE);
        Dialog before = ShadowDialog.getLatestDialog();
        count.edit().putInt("COUNT", 2).apply();
        // COUNT 2 drops to 1 without showing a dialog.
        detail.createRateAppDialog();
        assertEquals(1, count.getInt("COUNT", 0));
        count.edit().putInt("COUNT", -1).apply();
        detail.createRateAppDialog();
        // COUNT -1 stays -1 and no dialog appears, so the latest dialog is still the one from
        // before.
        assertEquals(-1, count.getInt("COUNT", 0));
        assertSame(before, ShadowDialog.getLatestDialog());
        count.edit().putInt("COUNT", 0).apply();
        // At 0 the rate dialog shows, with its star views.
        detail.createRateAppDialog();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.star1));
    }
}
