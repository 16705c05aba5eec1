/*
 * One legend row: an icon chosen from the entry's color key, and a description shown only when the
 * legend is expanded. setup runs on each bind and sets both views every time, so recycled rows
 * never keep an earlier entry's text or icon.
 */
package com.bratenor.ui.maplegend.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenor.ui.maplegend.data.MapLegendData;
import com.wefiuilibs.R;

public class MapLegendItemView extends LinearLayout {
    private ImageView colorMapLegendImageView;
    private TextView descriptionMapLegendTextView;


    public MapLegendItemView(Context context) {
        super(context);
        init();
    }

    public MapLegendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapLegendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the row content into this view and keeps the icon and text views for setup.
     */
    private void init() {
        inflate(getContext(), R.layout.map_legend_item_view, this);
        colorMapLegendImageView = findViewById(R.id.colorMapLegendImageView);
        descriptionMapLegendTextView = findViewById(R.id.descriptionMapLegendTextView);
    }


    /**
     * Collapsed rows get an empty text rather than a hidden view, which leaves only the icon. Each
     * of the eight ColorMapLegend constants maps to its own drawable, and a null color key throws
     * NullPointerException at the switch.
     */
    public void setup(MapLegendData mapLegendData, boolean isMapLegendExpanded) {
        if (isMapLegendExpanded) {
            descriptionMapLegendTextView.setText(mapLegendData.getDescription());
        } else {
            descriptionMapLegendTextView.setText("");
        }

        switch (mapLegendData.getColorMapLegend()) {
            case SCAN_BLACK: {
                colorMapLegendImageView.setImageResource(R.drawable.connected_scanned_wifi_icon);
                break;
            }
            case SCAN_BLUE: {
                colorMapLegendImageView.setImageResource(R.drawable.open_scanned_wifi_icon);
                break;
            }
            case SCAN_GREEN: {
                colorMapLegendImageView.setImageResource(R.drawable.free_scanned_wifi_icon);
                break;
            }
            case SCAN_RED: {
                colorMapLegendImageView.setImageResource(R.drawable.secured_scanned_wifi_icon);
                break;
            }
            case MAP_BLUE: {
                colorMapLegendImageView.setImageResource(R.drawable.open);
                break;
            }
            case MAP_GREEN: {
                colorMapLegendImageView.setImageResource(R.drawable.free);
                break;
            }
            case MAP_RED: {
                colorMapLegendImageView.setImageResource(R.drawable.secured);
                break;
            }
            case WAYFREE_COLOR: {
                colorMapLegendImageView.setImageResource(R.drawable.wayfree);
                break;
            }
        }
    }
}
