/*
 * Shows an AlertDialog for one pack of a MapItem, and its button takes one of two paths. If the
 * pack's saved flag is 1 and its file exists, the file goes to another app through a FileProvider
 * URI. Otherwise the fragment marks waitingForAd and shows the rewarded ad. The reward leads to
 * the storage permission check and then a background download into filedir. When the download
 * finishes, the UI thread sets the saved flag, refreshes the pack row and shows the rate dialog.
 * initial must run before the dialog is created, because it sets activity and filedir.
 */
package com.solritix.furniture.mods.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.adapter.LoadingAdapter;
import com.solritix.furniture.mods.ads.AdmobAdsHelper;
import com.solritix.furniture.mods.items.MapItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers one pack of a MapItem: a pack not saved yet is downloaded after a rewarded ad, a saved
 * one is opened so that the game installs it. LoadingAdapter sets map, position and holder before
 * each show.
 */
public class DialogLoadAdFragment extends DialogFragment {
    /**
     * These are set from outside before each show; onCreateDialog and download both read them.
     */
    public MapItem map;
    public int position;
    public LoadingAdapter.ViewHolder holder;
    private ModOrMapDetailActivity activity;
    /**
     * The folder where packs are stored, read from the arguments in initial.
     */
    private String filedir;
    // Set while the user waits for the rewarded ad, so that a preload does not show it.
    private boolean waitingForAd;

    /**
     * filedir is kept in the arguments so it survives the fragment being recreated.
     */
    public static DialogLoadAdFragment newInstance(String filedir) {
        DialogLoadAdFragment fragment = new DialogLoadAdFragment();
        Bundle args = new Bundle();
        args.putString("filedir", filedir);
        fragment.setArguments(args);
        return fragment;
    }

    public void initial(ModOrMapDetailActivity activity) {
        this.activity = activity;
        filedir = getArguments().getString("filedir");
        // The rewarded ad is requested up front, and its callbacks drive the rest of the download
        // path.
        AdmobAdsHelper.createRewardedVideo(activity, new AdmobAdsHelper.RewardedListener() {
            @Override
            public void onLoad() {
                // The ad is shown only if the user has already tapped the button; a load that
                // arrives earlier just waits.
                if (waitingForAd) {
                    AdmobAdsHelper.showRewardedVideo(DialogLoadAdFragment.this.activity);
                }
            }

            @Override
            public void onClosed() {
                // Cleared on close, so a later load does not show the ad unasked.
                waitingForAd = false;
            }

            @Override
            public void onRewarded() {
                // The download starts only on a reward, not when the ad is merely closed.
                askPermissionAndDownload();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String namePack = map.getNamesPack()[position];
        final File file = new File(filedir + "/" + namePack);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The file check covers a flag left at 1 after its file was deleted; in that case the
        // dialog offers download again. The key joins id, pack name and _saved, for example
        // 101_cottage.zip_saved.
        final boolean saved = sharedPreferences.getInt(map.getId() + "_" + namePack + "_saved", 0) == 1 && file.exists();
        return new AlertDialog.Builder(activity)
                .setTitle(namePack)
                .setMessage(saved ? R.string.install_dialog_text : R.string.download_dialog_text)
                .setPositiveButton(saved ? R.string.install_button_text : R.string.download_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (saved) {
                                    install(file);
                                } else {
                                    // Set before the show call, so if the ad arrives later, onLoad
                                    // above shows it.
                                    waitingForAd = true;
                                    AdmobAdsHelper.showRewardedVideo(activity);
                                }
                            }
                        })
                .create();
    }

    private void askPermissionAndDownload() {
        // Registered before the request, so the activity can call it once access is granted.
        activity.permissionListener = new ModOrMapDetailActivity.PermissionListener() {
            @Override
            public void permissionResPositive() {
                download();
            }
        };
        // Only write access is checked; if it is already held, the download starts at once without
        // asking.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            // The activity's permission result receives request code 200.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }
    }

    private void download() {
        // map and position are copied to locals before the thread starts, so a later change by the
        // adapter cannot redirect this download or the row it refreshes.
        final MapItem item = map;
        final int row = position;
        final String namePack = item.getNamesPack()[row];
        // Built from the server host resource, the item id and the pack name, ending for example
        // in /ftp/addons/101/cottage.zip.
        final String url = "http://" + activity.getString(R.string.ip_server) + "/ftp/addons/" + item.getId() + "/" + namePack;
        final File file = new File(filedir + "/" + namePack);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Creates filedir if it is missing, so that FileOutputStream can create the file.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time and stops when read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.w("DialogLoadAdFragment", "download of " + url + " failed", e);
                    // Deletes the partial file so no incomplete pack stays in filedir.
                    file.delete();
                    return;
                }
                // Preferences, views and the dialog are touched on the UI thread, and only after
                // the whole file has been written.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The saved flag turns the row into its install look when it is bound again.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putInt(item.getId() + "_" + namePack + "_saved", 1).apply();
                        RecyclerView downloads = activity.findViewById(R.id.downloads_list);
                        // row is the adapter position captured when the download started.
                        downloads.getAdapter().notifyItemChanged(row);
                        activity.createRateAppDialog();
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A generic binary type leaves it to installed apps to claim the file.
        intent.setDataAndType(uri, "application/octet-stream");
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app handles the file, the tap does nothing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
