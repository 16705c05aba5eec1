/*
 * Gives the find-wifi UI code this app's resource ids: each WeFiFindWifiResItf method returns one
 * fixed R constant, covering view ids, layouts, drawables, a color, a dimension and strings.
 * WeFiGuiInitListener hands an instance to WeFiFindWifiMgr.init, which is how this mapping reaches
 * the shared UI code.
 */
package com.bratenor.wefi;

import com.bratenor.dish.R;
import com.bratenor.ui.common.WeFiFindWifiResItf;

/**
 * Package-private, so only code in this package, such as WeFiGuiInitListener, can construct it.
 */
class WeFiFindWifiRes implements WeFiFindWifiResItf {
    @Override
    public int networkIcon() {
        // Methods returning R.id values give view ids; the caller still has to find the views in
        // an inflated layout.
        return R.id.networkIcon;
    }

    @Override
    public int playSpeedTest() {
        // The method name and resource name differ here: playSpeedTest maps to start_test_btn.
        return R.id.start_test_btn;
    }

    @Override
    public int connectButton() {
        return R.id.btnConnect;
    }

    @Override
    public int navigationButton(){
        return R.id.navigationButton;
    }

    @Override
    public int progress_bar() {
        return R.id.progress_bar;
    }
    @Override
    public int download() {
        return R.id.download;
    }

    @Override
    public int upload() {
        return R.id.upload;
    }

    @Override
    public int ping() {
        return R.id.ping;
    }

    /**
     * Method and resource names differ here: vid_score maps to video, voip_score to voip, and
     * game_score to gameing.
     */
    @Override
    public int vid_score() {
        return R.id.video;
    }

    @Override
    public int voip_score() {
        return R.id.voip;
    }

    @Override
    public int game_score() {
        return R.id.gameing;
    }

    @Override
    public int scroll() {
        return R.id.scroll;
    }


    @Override
    public int wifi_scan_item_layout() {
        // Returns a layout resource, not a view id, so its value suits inflation rather than a
        // view lookup.
        return R.layout.fw_scan_item_layout;
    }

    @Override
    public int quality_chart_section() {
        // The chart accessors form card, chart and legend groups for rx and tx quality, plus speed
        // and latency groups; all of them return view ids.
        return R.id.quality_chart_section;
    }

    @Override
    public int quality_rx_card() {
        return R.id.quality_rx_card;
    }

    @Override
    public int chart_quality_rx() {
        return R.id.chart_quality_rx;
    }

    @Override
    public int chart_quality_rx_legend() {
        return R.id.chart_quality_rx_legend;
    }

    @Override
    public int quality_tx_card() {
        return R.id.quality_tx_card;
    }

    @Override
    public int chart_quality_tx() {
        return R.id.chart_quality_tx;
    }

    @Override
    public int chart_quality_tx_legend() {
        return R.id.chart_quality_tx_legend;
    }

    @Override
    public int chart_speed() {
        return R.id.chart_speed;
    }

    @Override
    public int chart_speed_card() {
        return R.id.chart_speed_card;
    }

    @Override
    public int chart_speed_metric() {
        return R.id.chart_speed_metric;
    }

    @Override
    public int latency_chart_card() {
        return R.id.latency_chart_card;
    }

    @Override
    public int latency_chart_section() {
        return R.id.latency_chart_section;
    }

    @Override
    public int chart_latency() {
        return R.id.chart_latency;
    }

    @Override
    public int btn_chart_start() {
        return R.id.btn_chart_start;
    }

    @Override
    public int btn_chart_start_label() {
        return R.id.btn_chart_start_label;
    }

    @Override
    public int seek_mark() {
        return R.id.seek_mark;
    }

    @Override
    public int wifi_speed_test_layout() {
        // A layout resource id, not a view id.
        return R.layout.fw_wifi_speed_test_layout;
    }

    @Override
    public int score_bg() {
        return R.id.score_bg;
    }

    @Override
    public int score() {
        return R.id.score;
    }

    @Override
    public int weFiSecondaryColor() {
        // Returns a color resource id, not a color value; it must be resolved through Resources,
        // e.g. with ContextCompat.getColor, before it is applied.
        return R.color.fw_weFiSecondaryColor;
    }

    @Override
    public int red_background() {
        // The red, blue and green backgrounds are drawable ids; choosing among them is left to the
        // caller.
        return R.drawable.fw_red_background;
    }

    @Override
    public int blue_background() {
        return R.drawable.fw_blue_background;
    }

    @Override
    public int green_background() {
        return R.drawable.fw_green_background;
    }

    @Override
    public int ic_list_onboard() {
        // Each ic_list_* method returns its own drawable; no two of them share a resource.
        return R.drawable.fw_ic_list_onboard;
    }

    @Override
    public int ic_list_airport() {
        return R.drawable.fw_ic_list_airport;
    }

    @Override
    public int ic_list_tourist() {
        return R.drawable.fw_ic_list_tourist;
    }

    @Override
    public int ic_list_coffee() {
        return R.drawable.fw_ic_list_coffee;
    }

    @Override
    public int ic_list_shopping() {
        return R.drawable.fw_ic_list_shopping;
    }

    @Override
    public int ic_list_hotel() {
        return R.drawable.fw_ic_list_hotel;
    }

    @Override
    public int ic_list_restaurant() {
        return R.drawable.fw_ic_list_restaurant;
    }

    @Override
    public int ic_list_transportation() {
        return R.drawable.fw_ic_list_transportation;
    }

    @Override
    public int ic_list_library() {
        return R.drawable.fw_ic_list_library;
    }

    @Override
    public int ic_list_entertainment() {
        return R.drawable.fw_ic_list_entertainment;
    }

    @Override
    public int ic_list_education() {
        return R.drawable.fw_ic_list_education;
    }

    @Override
    public int ic_list_biz() {
        return R.drawable.fw_ic_list_biz;
    }

    @Override
    public int ic_list_medical() {
        return R.drawable.fw_ic_list_medical;
    }

    @Override
    public int ic_list_res_share() {
        return R.drawable.fw_ic_list_res_share;
    }

    @Override
    public int ic_list_municipal() {
        return R.drawable.fw_ic_list_municipal;
    }

    @Override
    public int ic_list_other() {
        return R.drawable.fw_ic_list_other;
    }

    @Override
    public int ic_spot_image_wifi_sign() {
        return R.drawable.fw_ic_spot_image_wifi_sign;
    }

    @Override
    public int activityVerticalSpace() {
        // Returns a dimension resource id, not a pixel size; convert it with
        // Resources.getDimensionPixelSize or a similar call before using it in layout arithmetic.
        return R.dimen.fw_activityVerticalSpace;
    }

    @Override
    public int dialogOK() {
        // From here on, string ids are mixed with view ids and layouts, so the int return type
        // alone does not show which kind of resource an accessor yields.
        return R.string.fw_dialogOK;
    }

    @Override
    public int androidPlayStoreLintTextView() {
        return R.id.androidPlayStoreLintTextView;
    }

    @Override
    public int findwifTurnOnLocationService() {
        return R.string.fw_findwifTurnOnLocationService;
    }

    @Override
    public int wifi_map_list_layout() {
        // Layout resource ids for the map list, its item and a dialog; like the other layout
        // accessors, they return R.layout values.
        return R.layout.fw_wifi_map_list_layout;
    }

    @Override
    public int wifi_map_list_item_layout() {
        return R.layout.fw_wifi_map_list_item_layout;
    }

    @Override
    public int wifi_map_no_navigation_application_dialog_layout() {
        return R.layout.fw_wifi_map_no_navigation_application_dialog_layout;
    }

    @Override
    public int wifiMapListNoHotspotsAroundYou() {
        return R.string.fw_wifiMapListNoHotspotsAroundYou;
    }

    @Override
    public int wifiMapListTagMore() {
        return R.string.fw_wifiMapListTagMore;
    }

    @Override
    public int networkAddressTextView() {
        return R.id.networkAddressTextView;
    }

    @Override
    public int networkDistanceTextView() {
        return R.id.networkDistanceTextView;
    }

    @Override
    public int networkNameTextView() {
        return R.id.networkNameTextView;
    }

    @Override
    public int searchResultsListView() {
        return R.id.searchResultsListView;
    }

    @Override
    public int latitudeId() {
        // latitudeId and longitudeId return view ids, not coordinate values.
        return R.id.latitudeId;
    }

    @Override
    public int longitudeId() {
        return R.id.longitudeId;
    }


}
