/*
 * Holds one legend row and forwards each bind to the MapLegendItemView found by id inside it; the
 * row layout must contain that view for the cast to succeed.
 */
package com.bratenor.ui.maplegend.view.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenor.ui.maplegend.data.MapLegendData;
import com.bratenor.ui.maplegend.view.item.MapLegendItemView;
import com.wefiuilibs.R;

public class MapLegendViewHolder extends RecyclerView.ViewHolder {
    public MapLegendViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setup(MapLegendData mapLegendData, boolean isMapLegendExpanded) {
        ((MapLegendItemView) itemView.findViewById(R.id.mapLegendItemView)).setup(mapLegendData, isMapLegendExpanded);
    }
}
