/*
 * Declares wait panel, notification and toast calls; the wait panel and notification each come
 * with and without an explicit Context.
 */
package com.telsalio.yoldas.services;

import android.content.Context;

public interface IVisualizerService {
    void showWaitPanel(Context context, String title, String message);
    void showWaitPanel(String title, String message);
    void closeWaitPanel();
    void showUserNotification(Context context, String title, String message);
    void showUserNotification(String title, String message);
    void showToastUserNotification(String title, String message);
}
