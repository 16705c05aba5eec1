/*
 * Resource ids the find-Wi-Fi screens look up at run time: layouts to inflate, view ids to find
 * inside them, drawables, marker backgrounds, strings and a dimension. The screens read the
 * implementation from WeFiFindWifiResFactory, so the app must set it before any of them creates
 * its view.
 */
package com.bratenor.ui.common;

/**
 * The app's resource ids the find-WiFi screens use; the app module supplies them (WeFiFindWifiRes).
 */
public interface WeFiFindWifiResItf
{
	int networkIcon();
	int playSpeedTest();
	int connectButton();
	int navigationButton();
	int progress_bar();
	int download();
	int upload();
	int ping();
	int vid_score();
	int voip_score();
	int game_score();
	int scroll();
	/**
	 * Row layout of the scan tab; it must hold the networkIcon, networkNameTextView and
	 * connectButton ids.
	 */
	int wifi_scan_item_layout();
	int quality_chart_section();
	int quality_rx_card();
	int chart_quality_rx();
	int chart_quality_rx_legend();
	int quality_tx_card();
	int chart_quality_tx();
	int chart_quality_tx_legend();
	int chart_speed();
	int chart_speed_card();
	int chart_speed_metric();
	int latency_chart_card();
	int latency_chart_section();
	int chart_latency();
	int btn_chart_start();
	int btn_chart_start_label();
	int seek_mark();
	int wifi_speed_test_layout();
	int score_bg();
	int score();
	int weFiSecondaryColor();
	/**
	 * The three marker backgrounds of the map tab: red for the location itself or the no-location
	 * notice, blue for search hotspots, and green for scanned access points the search lacks.
	 */
	int red_background();
	int blue_background();
	int green_background();
	int ic_list_onboard();
	int ic_list_airport();
	int ic_list_tourist();
	int ic_list_coffee();
	int ic_list_shopping();
	int ic_list_hotel();
	int ic_list_restaurant();
	int ic_list_transportation();
	int ic_list_library();
	int ic_list_entertainment();
	int ic_list_education();
	int ic_list_biz();
	int ic_list_medical();
	int ic_list_res_share();
	int ic_list_municipal();
	int ic_list_other();
	int ic_spot_image_wifi_sign();
	int activityVerticalSpace();
	int dialogOK();
	int androidPlayStoreLintTextView();
	int findwifTurnOnLocationService();
	/**
	 * Both list tabs inflate this layout, so it must hold the searchResultsListView list.
	 */
	int wifi_map_list_layout();
	/**
	 * Hotspot row layout; bindRow fills its icon, name, address, distance and coordinate views and
	 * its navigation button.
	 */
	int wifi_map_list_item_layout();
	int wifi_map_no_navigation_application_dialog_layout();
	int wifiMapListNoHotspotsAroundYou();
	int wifiMapListTagMore();
	int networkAddressTextView();
	int networkDistanceTextView();
	int networkNameTextView();
	int searchResultsListView();
	/**
	 * Text views in the hotspot row that show each coordinate in full, beside the address line
	 * that rounds them to five decimals.
	 */
	int latitudeId();
	int longitudeId();
}
