/*
 * Loads every item of one tab from DBReader when the view is created. It shows their titles in a
 * RecyclerView built in code with the platform's one-line row layout. A tap wraps the MapItem in a
 * Bundle and starts ModOrMapDetailActivity with it. The list is not reloaded while the view lives,
 * so a changed favorite appears only when the view is created again.
 */
package com.solritix.furniture.mods.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritix.furniture.mods.activity.ModOrMapDetailActivity;
import com.solritix.furniture.mods.dataBase.DBReader;
import com.solritix.furniture.mods.items.MapItem;

import java.util.ArrayList;

/**
 * One tab of the main screen. The "name" argument names what it lists: "mapDetails" (maps),
 * "mapDetails2" (mods) or "favorite". A tap on a row opens that item's detail screen.
 */
public class ModsMapsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "name" argument must be set, because it becomes the table name in the query; the
        // read runs on the main thread.
        final ArrayList<MapItem> items = new DBReader(getContext()).viewModsAndMaps(getArguments().getString("name"));
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position).getTitleName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen reads the item from a Bundle, both under one key.
                        Bundle bundle = new Bundle();
                        // getAdapterPosition is read at tap time rather than at binding, so the
                        // right item opens even if rows have moved since.
                        bundle.putParcelable(ModOrMapDetailActivity.EXTRA_MAP_DETAIL, items.get(holder.getAdapterPosition()));
                        Intent intent = new Intent(getContext(), ModOrMapDetailActivity.class);
                        intent.putExtra(ModOrMapDetailActivity.EXTRA_MAP_DETAIL, bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        return recyclerView;
    }
}
