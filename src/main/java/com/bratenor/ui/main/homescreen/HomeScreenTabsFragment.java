/*
 * Hosts four tabs (map, list, scan and speed test) in a FragmentTabHost, keeps the tab titles and
 * the host activity's no-connection message in step with the selected tab, and passes SDK
 * callbacks on to the tab fragments. Scan results, location fixes and map lists go to the map,
 * list and scan tabs, which are found by their tab tags and skipped when the tab host has not
 * created them yet. Speed-test results go only to the speed-test tab. Each scan update also stores
 * the connected BSSID in a static field that getCurrentBssid returns. The tab host exists only
 * between onCreateView and onDestroyView, so setCurrentTab and getCurrentTab work only in that
 * span.
 */
package com.bratenor.ui.main.homescreen;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.types.Bssid;
import com.bratenor.ui.WefiSpeedTest;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.findwifi.WeFiFindWiFiBaseFragment;
import com.bratenor.ui.findwifi.WeFiFindWifiListFragment;
import com.bratenor.ui.findwifi.WeFiFindWifiMapFragment;
import com.bratenor.ui.findwifi.WeFiFindWifiMgr;
import com.bratenor.ui.findwifi.WeFiScanListFragment;
import com.bratenor.ui.findwifi.WeFiSpeedTestFragment;
import com.bratenor.ui.main.findwifi.WeFiNetworksInfoActivity;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenTabsFragment extends HomeScreenFragment implements WeFiFindWiFiBaseFragment, WefiSpeedTest {

    /**
     * Tab tags are also the fragment tags FragmentTabHost gives each tab's fragment, which is how
     * findFragmentByTag finds them later.
     */
    private static final String MAP_TAB_TAG = "mapTabTag";
    private static final String LIST_TAB_TAG = "listTabTag";
    private static final String SPEED_TEST_TAB_TAG = "speedTestTab";

    // This list holds the tabs that appear in the main screen, as the tab host has created them
    // so far (null for a tab not yet shown); getSubFragments fills it.
    // Every tab in the list should implemented the WeFiFindWiFiBaseFragment.
    private List<WeFiFindWiFiBaseFragment> m_subFragments = new ArrayList<>();
    /**
     * Created in onCreateView and cleared in onDestroyView.
     */
    private FragmentTabHost m_tabHost;
    private static final String SCAN_TAB_TAG = "scanTabTag";
    /**
     * Static, so it is shared by every instance. It is empty while no connected BSSID is reported.
     */
    static String s_connectedBssid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // Tab indexes follow the addTab order below: map 0, list 1, scan 2, speed test 3.
        m_tabHost = new FragmentTabHost(activity);
        m_tabHost.setup(activity, getFragmentManager(), R.id.tabcontent);
        final FragmentManager fm = activity.getSupportFragmentManager();
        final Resources res = getResources();
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                setCurrentTabInfo(tabId, fm, res);
                // A missing location only brings up a toast; the tab switch still goes ahead.
                if (WeFiFindWifiMgr.getInstance().getLocation() == null)
                    Toast.makeText(activity, R.string.findwifTurnOnLocationService, Toast.LENGTH_LONG).show();
            }
        });
        addTab(MAP_TAB_TAG, R.string.wifiMapMap, getResources().getDrawable(
                R.drawable.ic_menu_mapmode), WeFiFindWifiMapFragment.class);
        addTab(LIST_TAB_TAG, R.string.wifiMapList, getResources().getDrawable(
                R.drawable.ic_menu_mapmode), WeFiFindWifiListFragment.class);
        addTab(SCAN_TAB_TAG, R.string.scanList, getResources().getDrawable(
                R.drawable.ic_menu_mapmode), WeFiScanListFragment.class);
        addTab(SPEED_TEST_TAB_TAG, R.string.speedTestTitle, getResources().getDrawable(
                R.drawable.ic_menu_mapmode), WeFiSpeedTestFragment.class);
        // The map tab opens first when the activity still needs location permission, otherwise the
        // scan tab (index 2); setCurrentTabInfo is called directly so the titles and message are
        // set on creation whether or not the change listener fires.
        if (((HomeScreenActivity) getActivity()).getIsLocationPermissionNeeded()) {
            m_tabHost.setCurrentTab(0);
            setCurrentTabInfo(MAP_TAB_TAG, fm, res);
        } else {
            m_tabHost.setCurrentTab(2);
            setCurrentTabInfo(SCAN_TAB_TAG, fm, res);
        }
        return m_tabHost;
    }


    private void setCurrentTabInfo(String currentTab, FragmentManager fm, Resources res) {
        // Every tab indicator is given zero height and the secondary title color, and then the
        // selected tab's title is recolored.
        for (int i = 0; i < m_tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = m_tabHost.getTabWidget().getChildAt(i);
            m_tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;
            TextView tv = tabView.findViewById(android.R.id.title);
            tv.setTextColor(res.getColor(R.color.weFiMinorColor));
        }

        TextView tv = m_tabHost.getTabWidget().getChildAt(m_tabHost.getCurrentTab()).findViewById(android.R.id.title);
        tv.setTextColor(res.getColor(R.color.wefiPrimaryColor));
        tv.getText();
        String message = getString(R.string.findwifiMapNoConnection);
        // The host activity must be a WeFiNetworksInfoActivity, or this cast throws.
        WeFiNetworksInfoActivity weFiNetworksInfoActivity = (WeFiNetworksInfoActivity) getActivity();
        boolean hasData = false;

        // The index is read from the tab host, not from currentTab. Only on the map tab (0) does
        // the message switch to the list wording, with hasData true when the map network list has
        // entries; on the other tabs hasData stays false. For example, three map networks on tab 0
        // give hasData true.
        if (getCurrentTab() == 0) {
            message = getString(R.string.findwifiListNoConnection);
            List<WeANDSFSearchResponse> wifiMapNetworksList = WeFiFindWifiMgr.getInstance().getWifiMapNetworksList();
            boolean empty = (wifiMapNetworksList == null) || wifiMapNetworksList.isEmpty();
            hasData = !empty;
        }
        weFiNetworksInfoActivity.setNoConnectionMessage(message, hasData);

    }

    /**
     * Only the label text is used for the indicator. The tab host builds an instance of clazz the
     * first time the tab is shown.
     */
    private void addTab(String tag, int label, Drawable icon, Class<?> clazz) {
        TabHost.TabSpec spec = m_tabHost.newTabSpec(tag);
        spec.setIndicator(getString(label));
        m_tabHost.addTab(spec, clazz, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_tabHost = null;
    }

    public void onSearchResponse(List<WeANDSFSearchResponse> arrayList) {
    }


    @Override
    public void updateWifiMap(List<WeANDSFSearchResponse> arrayList) {
        // Entries are null for tabs not yet created; these are logged and skipped.
        for (WeFiFindWiFiBaseFragment fragment : getSubFragments()) {

            if (fragment != null) {
                fragment.updateWifiMap(arrayList);
            } else {
                LOG.w("updateWifiMap: Fragment is null");
            }
        }

    }

    @Override
    public void updateWifiMapByScan(WeFiExtendedState weFiState) {
        // The BSSID is refreshed even when weFiState is null, before the null check.
        setCurrentBssid();
        if (weFiState != null) {
            FragmentManager fragmentManager = getFragmentManager();
            WeFiFindWifiMapFragment mapFragment = (WeFiFindWifiMapFragment) fragmentManager.findFragmentByTag(MAP_TAB_TAG);
            if (mapFragment != null) {
                mapFragment.updateWifiMapByScan(weFiState);
            }
            WeFiFindWifiListFragment listFragment = (WeFiFindWifiListFragment) fragmentManager.findFragmentByTag(LIST_TAB_TAG);
            if (listFragment != null) {
                listFragment.updateWifiMapByScan(weFiState);
            }
            WeFiScanListFragment scanFragment = (WeFiScanListFragment) fragmentManager.findFragmentByTag(SCAN_TAB_TAG);
            if (scanFragment != null) {
                scanFragment.updateWifiMapByScan(weFiState);
            }
        }
    }

    public boolean existLocation() {
        return false;
    }

    @Override
    public void onLocationDetected(WeFiLocation location) {
        for (WeFiFindWiFiBaseFragment fragment : getSubFragments()) {

            if (fragment != null) {
                fragment.onLocationDetected(location);
            } else {
                LOG.w("onLocationDetected: Fragment is null");
            }
        }
    }

    // The map, list and scan tabs, looked up by tag like updateWifiMapByScan does, since the tab
    // host creates each only when it is first shown.
    private List<WeFiFindWiFiBaseFragment> getSubFragments() {
        // The same list instance is cleared and refilled on every call, so it always holds three
        // entries in map, list, scan order, and a caller must not keep it across calls.
        FragmentManager fragmentManager = getFragmentManager();
        m_subFragments.clear();
        for (String tag : new String[] {MAP_TAB_TAG, LIST_TAB_TAG, SCAN_TAB_TAG}) {
            m_subFragments.add((WeFiFindWiFiBaseFragment) fragmentManager.findFragmentByTag(tag));
        }
        return m_subFragments;
    }

    @Override
    void initFragment(WeFiExtendedState weFiState) {
        // Initialising and updating both run the same scan update.
        updateWifiMapByScan(weFiState);

    }

    @Override
    void updateFragment(WeFiExtendedState weFiState) {
        updateWifiMapByScan(weFiState);

    }

    public void openAvailableNetworksActivity() {
    }

    public void setCurrentTab(int tab)
    {
        m_tabHost.setCurrentTab(tab);
    }

    public int getCurrentTab()
    {
        return m_tabHost.getCurrentTab();
    }
    private void setCurrentBssid()
    {
        // Reads the BSSID of the currently connected network from the app's Wi-Fi commands.
        Bssid bssid = GuiSingleWefiApp.getInstance().WiFiCmds().getConnectedBSSID();
        // A null BSSID (not connected) clears the previous value.
        s_connectedBssid = bssid != null ? bssid.toString() : "";
    }

    /**
     * Returns the value saved by the most recent scan update from any instance, or empty before
     * one is saved.
     */
    public static String getCurrentBssid()
    {
        return s_connectedBssid;
    }

    @Override
    public void OnResults(SpeedTestData speedTestData)
    {
        FragmentManager fragmentManager = getFragmentManager();
        // The result is dropped when the speed-test tab has not been created yet.
        WeFiSpeedTestFragment speedTestFragment = (WeFiSpeedTestFragment)fragmentManager.findFragmentByTag(SPEED_TEST_TAB_TAG);
        if (speedTestFragment != null) {
            speedTestFragment.OnResults(speedTestData);
        }
    }
}
