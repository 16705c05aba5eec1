/*
 * Shows a collapsible map legend: it inflates its layout, fills a fixed list of legend entries and
 * hands them to a RecyclerView through MapLegendAdapter. A toggle button flips the expanded flag
 * and pushes the list and flag to the adapter again, so each row shows or hides its description.
 * The chevron icon follows the same flag, and the legend starts collapsed.
 */
package com.bratenor.ui.maplegend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratenor.ui.maplegend.data.MapLegendData;
import com.bratenor.ui.maplegend.view.adapter.MapLegendAdapter;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

public class MapLegendView extends LinearLayout {
    private List<MapLegendData> mapLegendDataList = new ArrayList<>();
    private MapLegendAdapter mapLegendAdapter;
    private ImageView expandHideMapLegendImageView;
    /**
     * Starts false, so the first changeDataSet in setupViews shows the legend collapsed.
     */
    private boolean isMapLegendExpanded = false;


    public MapLegendView(Context context) {
        super(context);
        init();
    }

    public MapLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflation must come first so setupViews can find its child views. The data must be built
     * before setupViews, whose final changeDataSet sends the list to the adapter.
     */
    private void init() {
        inflate(getContext(), R.layout.map_legend_view, this);

        setupData();
        setupViews();

    }

    /**
     * Builds five entries in display order; SCAN_RED, MAP_RED and WAYFREE_COLOR are not among
     * them. Clearing first makes repeated calls give the same five entries rather than duplicates.
     */
    private void setupData() {
        mapLegendDataList.clear();
        mapLegendDataList.add(new MapLegendData(getResources().getString(R.string.map_legend_scan_black_description), MapLegendData.ColorMapLegend.SCAN_BLACK));
        mapLegendDataList.add(new MapLegendData(getResources().getString(R.string.map_legend_scan_blue_description), MapLegendData.ColorMapLegend.SCAN_BLUE));
        mapLegendDataList.add(new MapLegendData(getResources().getString(R.string.map_legend_scan_green_description), MapLegendData.ColorMapLegend.SCAN_GREEN));
        mapLegendDataList.add(new MapLegendData(getResources().getString(R.string.map_legend_map_blue_description), MapLegendData.ColorMapLegend.MAP_BLUE));
        mapLegendDataList.add(new MapLegendData(getResources().getString(R.string.map_legend_map_green_description), MapLegendData.ColorMapLegend.MAP_GREEN));

    }

    private void setupViews() {
        RecyclerView recyclerView = findViewById(R.id.listMapLegendRecyclerView);
        FrameLayout expandHideMapLegendFrameLayout = findViewById(R.id.expandHideMapLegendButton);
        expandHideMapLegendImageView = findViewById(R.id.expandHideMapLegendImageView);


        mapLegendAdapter = new MapLegendAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mapLegendAdapter);

        expandHideMapLegendFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isMapLegendExpanded = !isMapLegendExpanded;
                changeDataSet();
            }
        });

        changeDataSet();
    }

    /**
     * The adapter copies the entries, so later changes to mapLegendDataList show only after
     * another call. It needs setupViews to have run, because it uses the adapter and image view
     * created there. The chevron points left when expanded and right when collapsed.
     */
    public void changeDataSet() {
        mapLegendAdapter.changeDataSet(mapLegendDataList, isMapLegendExpanded);
        if (isMapLegendExpanded) {
            expandHideMapLegendImageView.setImageResource(R.drawable.ic_chevron_left_black_24dp);
        } else {
            expandHideMapLegendImageView.setImageResource(R.drawable.ic_chevron_right_black_24dp);
        }
    }


}
