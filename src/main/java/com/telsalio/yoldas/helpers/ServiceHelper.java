/*
 * Returns the service URL from AppConstants. When the URL is missing, it first shows a
 * configuration error through the IVisualizerService given to the constructor.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;

import com.telsalio.yoldas.services.IVisualizerService;

public class ServiceHelper {

    private Context _context = null;

    IVisualizerService _visualizerService = null;

    public ServiceHelper(Context context, IVisualizerService service) {
        _context = context;

        _visualizerService = service;
    }

    /**
     * The value is returned even when it is null or empty, after the notification has been shown.
     */
    public String GetServiceUrl() {

        if (AppConstants.SERVICE_URL == null || AppConstants.SERVICE_URL.isEmpty()) {

            _visualizerService.showUserNotification("Config Error", "Servis Url Bilgilerini Girmelisiniz!");
        }

        return AppConstants.SERVICE_URL;
    }
}
