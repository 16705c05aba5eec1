/*
 * Binds legend entries to rows, each inflated from the item holder layout. MapLegendViewHolder
 * fills each row with its entry and a single expanded flag that applies to every row.
 */
package com.bratenor.ui.maplegend.view.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenor.ui.maplegend.data.MapLegendData;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

public class MapLegendAdapter extends RecyclerView.Adapter<MapLegendViewHolder> {

    private List<MapLegendData> mapLegendDataList = new ArrayList<>();
    /**
     * The default true is replaced by the caller's flag on the first changeDataSet.
     */
    private boolean isMapLegendExpanded = true;


    public MapLegendAdapter() {

    }

    @NonNull
    @Override
    public MapLegendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MapLegendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_legend_item_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MapLegendViewHolder holder, int position) {
        holder.setup(mapLegendDataList.get(position), isMapLegendExpanded);
    }

    @Override
    public int getItemCount() {
        return mapLegendDataList.size();
    }

    /**
     * Copies the given entries into its own list and rebinds every row, because a change of the
     * flag alters all rows at once.
     */
    public void changeDataSet(List<MapLegendData> mapLegendDataList, boolean isMapLegendExpanded) {
        this.isMapLegendExpanded = isMapLegendExpanded;
        this.mapLegendDataList.clear();
        this.mapLegendDataList.addAll(mapLegendDataList);
        notifyDataSetChanged();
    }

}
