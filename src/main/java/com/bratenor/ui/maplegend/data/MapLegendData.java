/*
 * Read-only pair of a legend description and the color key that MapLegendItemView turns into an
 * icon.
 */
package com.bratenor.ui.maplegend.data;

public class MapLegendData {
    private String description;
    private ColorMapLegend colorMapLegend;


    public MapLegendData(String description, ColorMapLegend colorMapLegend) {
        this.description = description;
        this.colorMapLegend = colorMapLegend;
    }

    public String getDescription() {
        return description;
    }

    public ColorMapLegend getColorMapLegend() {
        return colorMapLegend;
    }

    /**
     * Color keys of legend rows; MapLegendItemView.setup maps each constant to one drawable.
     */
    public enum ColorMapLegend {
        SCAN_BLACK,
        SCAN_BLUE,
        SCAN_GREEN,
        SCAN_RED,
        MAP_BLUE,
        MAP_GREEN,
        MAP_RED,
        WAYFREE_COLOR
    }

}
