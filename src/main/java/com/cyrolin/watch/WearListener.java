/*
 * Runs as a Wearable listener service and starts UpdateWeatherService whenever the watch sends a
 * message on the path "PATH_UPDATE_WEATHER_REQUEST". Messages on any other path go to the base
 * handler a second time, and exceptions are dropped.
 */
package com.cyrolin.watch;

import android.content.Intent;

import com.cyrolin.watch.services.UpdateWeatherService;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Listener para escuchar al reloj inteligente
 */
public class WearListener extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        try {
            if (messageEvent.getPath().equals("PATH_UPDATE_WEATHER_REQUEST")) {
                // iniciar servicio para actualizar weather
                startService(new Intent(this, UpdateWeatherService.class));
            } else {
                super.onMessageReceived(messageEvent);
            }
        } catch (Exception ex) {
        }
    }

}
