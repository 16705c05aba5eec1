/*
 * Declares the notification operations this package uses: setting and reading back a
 * Notification's icon, ticker, title, content text and flags, attaching its delete intent, and
 * filling its latest event info.
 */
package com.bratenor.infra.os.factories;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public interface WeFiNotificationItf {
    Notification getNotification();

    void setFlags(int flags);

    void setDeleteIntent(PendingIntent intent);

    void setLatestEventInfo(boolean isNotificationStarted, Context context,
                            String titleString, String contentString, PendingIntent contentIntent, String appId, String connState);

    void setDetails(int iconId, String tickerText, long when);

    int getIconID();

    String getTitleText();

    String getPreparedContentText();

    String getTickerText();

    int getFlags();
}
