/*
 * Registers as a notification listener service but ignores everything it receives: the connect,
 * posted and removed callbacks all have empty bodies.
 */
package com.syneno.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public final class MyNotificationListenerService extends NotificationListenerService {
    @Override
    public void onListenerConnected() {
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
    }
}
