/*
 * Static helpers for the Wi-Fi map: one formats a distance in meters for display using the unit
 * preference, and one builds the vicinity search filter around a point, with optional
 * comma-separated free text and a language taken from the device locale.
 */
package com.bratenor.ui.findwifi;

import android.content.Context;
import android.text.TextUtils;

import com.bratenor.sdk.common.WeANDSFLanguage;
import com.bratenor.sdk.common.WeANDSFLocation;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * WeFi WiFi Map general utilities and operations
 */
public class WeFiWiFiMapGeneral {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);


    public static String getDistanceString(Context context, double distanceInMeters) {
        String distance = null;

        // A unit value other than US or METRIC leaves distance null.
        switch (GuiPrefs.getInstance().getDistanceUnits()) {
            case US: final double feetPerMeter = 3.28084;
                final double feetPerMile = 5280;
                // Meters to feet to miles: 1609 m gives 5278.9 ft, shown as "1.00" miles.
                final double miles = distanceInMeters * feetPerMeter / feetPerMile;

                distance = new DecimalFormat("0.00").format(miles) + context.getString(R.string.mile);
                break;
            case METRIC:
                // Above 1000 m shows kilometers with at most one decimal, e.g. 1234 m gives "1.2".
                if (distanceInMeters > 1E3) {
                    double kilometers = distanceInMeters/1E3;

                    distance = new DecimalFormat("#.#").format(kilometers) + context.getString(R.string.kilometer);
                } else {
                    final int meters = (int) Math.round(distanceInMeters);
                    final String number;

                    // Under 100 m is exact; from 100 m it rounds to the nearest ten with 5
                    // rounding up: 234 gives 230, 235 gives 240, 995 gives 1000.
                    if (meters < 100) {
                        number = String.valueOf(meters);
                    } else {
                        final boolean downRound = ((meters % 10) < 5);

                        if (downRound) {
                            number = String.valueOf((meters / 10) * 10);
                        } else {
                            number = String.valueOf(((meters / 10) + 1) * 10);
                        }
                    }

                    distance = number + context.getString(R.string.meter);
                }
                break;
        }

        LOG.d("WeFiwifiMapActivity.getDistanceString, distance = ", distance);

        return distance;
    }

    public static WeANDSFSearchFilter getSearchFilter(final double latitude, final double longitude, String aFreeTextMatch) {
        final WeANDSFSearchFilter filter = new WeANDSFSearchFilter();

        // Radius, result cap and inclusion of captive and secure networks are fixed for every
        // search.
        filter.setSearchRadius(50000);
        filter.setMaxResults(200);
        filter.setIncludeCaptive(true);
        filter.setIncludeSecure(true);
        final WeANDSFLocation location = new WeANDSFLocation();

        location.setLatitude(latitude);
        location.setLongitude(longitude);

        filter.setFocusLocation(location);
        filter.setLanguage(getDeviceLanguage());

        if (!TextUtils.isEmpty(aFreeTextMatch)) {
            // Splits on commas and trims each term; the "%...%" text from getSearchQuery "%a, b%"
            // becomes "%a" and "b%".
            StringTokenizer tok = new StringTokenizer(aFreeTextMatch, ",");
            String[] freeText = new String[tok.countTokens()];
            int index = 0;

            while (tok.hasMoreTokens()) {
                freeText[index] = tok.nextToken().trim();

                ++index;
            }

            filter.setFreeTextMatch(freeText);
        }

        LOG.d("WeFiWiFiMapActivity.getSearchFilter, filter = ", filter);

        return filter;
    }

    private static WeANDSFLanguage getDeviceLanguage() {
        WeANDSFLanguage language = WeANDSFLanguage.ENGLISH;

        String deviceIsoLang = Locale.getDefault().getISO3Language();
        // Only the ISO 639-2 code "tha" selects THAI; every other language stays ENGLISH.
        if (deviceIsoLang != null && deviceIsoLang.equals("tha")) {
            language = WeANDSFLanguage.THAI;
        }

        LOG.d("Device display language = ", deviceIsoLang);

        return language;
    }
}
