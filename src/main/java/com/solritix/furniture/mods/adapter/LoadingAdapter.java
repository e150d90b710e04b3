/*
 * Shows one row per pack name of a MapItem, with a button that looks like "download" or "install"
 * depending on a saved flag in the default SharedPreferences and on whether the pack file exists
 * under filedir. Every button, in either look, hands the map, the row's current adapter position
 * and its holder to one shared DialogLoadAdFragment and shows it. The constructor needs the
 * context to be a ModOrMapDetailActivity, because it casts it to reach the fragment manager.
 * filedir is static and each constructor overwrites it, so it holds the folder of the most
 * recently built adapter.
 */
package com.solritix.furniture.mods.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritix.furniture.mods.R;
import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.fragments.DialogLoadAdFragment;
import com.solritix.furniture.mods.items.MapItem;

import java.io.File;

public class LoadingAdapter extends RecyclerView.Adapter<LoadingAdapter.ViewHolder> {

    Context mContext;
    MapItem map;
    ModOrMapDetailActivity detailActivity;
    DialogLoadAdFragment newFragment;
    /**
     * Built as external storage root + "/" + app package name + "/maps". Read in onBindViewHolder
     * to check for pack files, and passed to the dialog fragment.
     */
    public static String filedir;

    /**
     * Caches the views of one item_download row so binding does not repeat the findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout btnDownload;
        public TextView tvDownload;
        public ImageView ivDownload;
        TextView tvFileName;

        ViewHolder(View itemView){
            super(itemView);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            tvDownload = itemView.findViewById(R.id.tvDownload);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            tvFileName = itemView.findViewById(R.id.tvFileName);

        }

    }

    public LoadingAdapter(Context context, MapItem map){
        mContext = context;
        this.map = map;
        filedir = Environment.getExternalStorageDirectory().toString()+"/"+mContext.getPackageName()+"/maps";
        // Throws ClassCastException if the context is not a ModOrMapDetailActivity.
        detailActivity = (ModOrMapDetailActivity) mContext;
        // A single fragment instance serves every row; each click only swaps its map, position and
        // holder fields before showing it.
        newFragment = DialogLoadAdFragment.newInstance(filedir);
        newFragment.initial(detailActivity);
    }

    @Override
    public LoadingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_download, parent, false);
        return new LoadingAdapter.ViewHolder(view);
    }

    private String fileExt(String url) {

        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    @Override
    public void onBindViewHolder(final LoadingAdapter.ViewHolder holder, final int position) {
        holder.tvFileName.setText(map.getNamesPack()[position]);
        // A recycled holder may still show another row's install look, so each bind starts from
        // the download look.
        holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.detail_download_button));
        holder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.download_icon));
        holder.tvDownload.setText(R.string.download_button_text);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Key is id + "_" + pack name + "_saved", e.g. id 7 and pack "castle.zip" give
        // "7_castle.zip_saved". 1 means saved; a missing key reads as 0.
        if (sharedPreferences.getInt(map.getId()+"_"+map.getNamesPack()[position]+"_saved", 0) == 1) {
            // The install look is used only when the flag is set and the file is still on disk.
            if (new File(filedir+"/"+map.getNamesPack()[position]).exists()) {
                holder.btnDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.detail_install_button));
                holder.ivDownload.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.install_icon));
                holder.tvDownload.setText(R.string.install_button_text);
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the click while the dialog is already added, so rapid taps cannot
                        // show the same fragment twice.
                        if (!newFragment.isAdded()) {
                            newFragment.map = map;
                            // Read at click time instead of the bound position, so it follows
                            // later moves; it is -1 (NO_POSITION) if the row is being removed.
                            newFragment.position = holder.getAdapterPosition();
                            newFragment.holder = holder;
                            newFragment.show(detailActivity.getSupportFragmentManager(), "dialog");
                        }
                    }
                });
            } else {
                // The flag said saved but the file is gone, so the flag is cleared and the row
                // keeps its download look.
                sharedPreferences.edit().putInt(map.getId()+"_"+map.getNamesPack()[position]+"_saved", 0).apply();
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!newFragment.isAdded()) {
                            newFragment.map = map;
                            newFragment.position = holder.getAdapterPosition();
                            newFragment.holder = holder;
                            newFragment.show(detailActivity.getSupportFragmentManager(), "dialog");
                        }
                    }
                });
            }
        } else {
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!newFragment.isAdded()) {
                        newFragment.map = map;
                        newFragment.position = holder.getAdapterPosition();
                        newFragment.holder = holder;
                        newFragment.show(detailActivity.getSupportFragmentManager(), "dialog");
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Row count is the length of the pack name array; the same array indexes the names and the
        // preference keys in onBindViewHolder.
        return map.getNamesPack().length;
    }
}
