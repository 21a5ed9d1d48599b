/*
 * Receives Wearable data-layer events and turns them into stored preferences and local broadcasts
 * for the watch face. A changed data item on the background-image path is forwarded as an Asset
 * inside a local broadcast. Messages carrying JSON for current weather, forecast, combined weather
 * or settings are parsed with Gson and written through Preferencias. For each recognised message
 * the values are stored first and only then the refresh broadcast is sent, so a receiver reading
 * Preferencias on that broadcast sees the new values. Messages on other paths go to the
 * superclass.
 */
package com.cyrolin.watch;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrolin.watch.data.Ajustes;
import com.cyrolin.watch.data.InformacionClima;
import com.cyrolin.watch.data.InformacionClimaYForecast;
import com.cyrolin.watch.data.InformacionForecastClima;
import com.cyrolin.watch.data.Preferencias;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;

/**
 * Has no fields, so each handler call builds its own Preferencias and Gson.
 */
public class ListenerService extends WearableListenerService {


    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only TYPE_CHANGED items on the exact path "/PATH_GUARDAR_IMAGEN_FONDO" are handled.
        // Deleted items and other paths are skipped silently, and each matching item in the buffer
        // sends its own broadcast.
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                if (path.equals("/PATH_GUARDAR_IMAGEN_FONDO")) {

                    gestionarCambioImagenFondo(DataMapItem.fromDataItem(event.getDataItem()));
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Paths are compared with equals, so a message path must match exactly. Unlike the
        // data-item path, these literals have no leading slash.
        if (messageEvent.getPath().equals("PATH_MSG_TIEMPO")) {
            // The refresh broadcast is sent even when the handler caught and ignored a parse
            // error, so the face redraws from whatever was stored before.
            gestionarActualizacionTiempo(messageEvent);
            actualizarInterfazReloj();
        } else if (messageEvent.getPath().equals("PATH_MSG_TIEMPO_FORECAST")) {
            gestionarActualizacionTiempoForecast(messageEvent);
            actualizarInterfazReloj();
        } else if (messageEvent.getPath().equals("PATH_MSG_TIEMPO_ACTUAL_Y_FORECAST")) {
            gestionarTiempoActualYForecast(messageEvent);
            actualizarInterfazReloj();
        } else if (messageEvent.getPath().equals("PATH_AJUSTES")) {
            gestionarNuevosAjustes(messageEvent);
            actualizarInterfazReloj();
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * The intent carries only the action and no extras, so receivers must reread Preferencias to
     * see changes. LocalBroadcastManager delivers it only within this app's process.
     */
    private void actualizarInterfazReloj() {
        Intent messageIntent = new Intent();
        messageIntent.setAction("KEY_BROADCAST_LOCAL_ACTUALIZAR_INTERFAZ_RELOJ");
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
    }

    private void gestionarNuevosAjustes(MessageEvent messageEvent) {
        // Bytes are decoded with the platform default charset. Unlike the weather handlers this
        // method has no try block, so a Gson parse failure propagates out of onMessageReceived and
        // the refresh broadcast after it is not sent.
        String json = new String(messageEvent.getData());
        Ajustes aj = new Gson().fromJson(json, Ajustes.class);
        Preferencias preferencias = new Preferencias(getApplicationContext());

        // Copies each parsed setting into its own preference. Most come from ajustesGenerales, the
        // icon theme and the max/min flag come from ajustesClima, and the card settings and phone
        // battery are stored as whole objects.
        preferencias.guardarColorTexto(aj.ajustesGenerales.color);
        preferencias.guardarTipoLetra(aj.ajustesGenerales.tipoLetra);
        preferencias.guardaTamHora(aj.ajustesGenerales.tamTextoHora);
        preferencias.guardaTamTemperatura(aj.ajustesGenerales.tamTextoTemperatura);
        preferencias.guardaTamDiaTexto(aj.ajustesGenerales.tamTextoDiaSemana);
        preferencias.guardaTamNumeroDia(aj.ajustesGenerales.tamTextoDiaNumerico);
        preferencias.guardaTamNivelBateria(aj.ajustesGenerales.tamTextoNivelBateria);
        preferencias.guardaTamImagenClima(aj.ajustesGenerales.tamTextoImagenClima);
        preferencias.guardarMostrarSombreado(aj.ajustesGenerales.isSombreado);
        preferencias.guardarSombraHora(aj.ajustesGenerales.sombraHora);
        preferencias.guardarSombraClima(aj.ajustesGenerales.sombraClima);
        preferencias.guardarSombraFechaBateria(aj.ajustesGenerales.sombraFechaBateria);
        preferencias.guardarSombraRedonda(aj.ajustesGenerales.isSombraRedonda);
        preferencias.guardarSombraSoloTexto(aj.ajustesGenerales.isSombraSoloTexto);
        preferencias.guardarMostrarIconoBateriaReloj(aj.ajustesGenerales.mostrarIconoBateria);
        preferencias.guardarFormatoFechaTexto(aj.ajustesGenerales.isFormatoFechaTexto);
        preferencias.guardarAbreviarFecha(aj.ajustesGenerales.mostrarFechaAbreviada);
        preferencias.guardarFormatoFechaNumerico(aj.ajustesGenerales.formatoFechaNumerico);
        preferencias.guardarFormatoHora(aj.ajustesGenerales.formatoHora);
        preferencias.guardarMostrarHoraEnSleep(aj.ajustesGenerales.mostrarHoraEnSleep);
        preferencias.guardarMostrarFechaEnSleep(aj.ajustesGenerales.mostrarFechaEnSleep);
        preferencias.guardarMostrarBateriaEnSleep(aj.ajustesGenerales.mostrarBateriaEnSleep);
        preferencias.guardarMostrarClimaEnSleep(aj.ajustesGenerales.mostrarClimaEnSleep);
        preferencias.guardarMostrarClimaEnColorEnSleep(aj.ajustesGenerales.mostrarClimaEnColorEnSleep);
        preferencias.guardarPosicionReloj(aj.ajustesGenerales.posicionReloj);
        preferencias.guardarFondoDinamico(aj.ajustesGenerales.mostrarFondoDinamico);
        preferencias.guardarTemaIconos(aj.ajustesClima.temaIconos);
        preferencias.guardarMostrarMaxMin(aj.ajustesClima.mostrarMaxMin);
        preferencias.guardaTamImagenForecast(aj.ajustesGenerales.tamImagenForecast);
        preferencias.guardaTamTextoForecast(aj.ajustesGenerales.tamTextoForecast);
        preferencias.guardarAjustesTarjetas(aj.ajustesTarjetas);
        preferencias.guardarBateriaMovil(aj.bateriaMovil);

    }

    private void gestionarCambioImagenFondo(DataMapItem dataMapItem) {
        try {
            // The Asset is passed on without being resolved into image bytes; that is left to
            // whoever receives KEY_BROADCAST_LOCAL_GUARDAR_IMAGEN_FONDO. Any exception here means
            // no broadcast is sent.
            Asset profileAsset = dataMapItem.getDataMap().getAsset("imagenFondo");
            Intent messageIntent = new Intent();
            messageIntent.setAction("KEY_BROADCAST_LOCAL_GUARDAR_IMAGEN_FONDO");
            messageIntent.putExtra("imagen", profileAsset);
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
        } catch (Exception e) {
            // Errors are ignored; the background image is left unchanged
        }
    }

    private void gestionarActualizacionTiempoForecast(MessageEvent messageEvent) {
        try {
            Preferencias preferencias = new Preferencias(this);
            String json = new String(messageEvent.getData());
            // Parsing happens before anything is saved, so a malformed payload leaves both the
            // stored forecast and the show flag untouched.
            InformacionForecastClima infoForecastClima = new Gson().fromJson(json, InformacionForecastClima.class);
            preferencias.guardarInformacionForecast(infoForecastClima);
            // This sets the flag to true, while the current-weather handler sets it to false, so
            // the flag reflects which of the two message types was stored last.
            preferencias.guardarMostrarForecastClima(true);
        } catch (Exception e) {
            // Malformed data is ignored
        }
    }

    private void gestionarActualizacionTiempo(MessageEvent messageEvent) {
        try {
            Preferencias preferencias = new Preferencias(this);
            String json = new String(messageEvent.getData());
            // Same parse-then-store order as the forecast handler: a Gson failure skips both
            // writes.
            InformacionClima infoClima = new Gson().fromJson(json, InformacionClima.class);
            preferencias.guardarInformacionClimaActual(infoClima);
            // Clearing the forecast flag here is the counterpart of the forecast handler setting
            // it.
            preferencias.guardarMostrarForecastClima(false);
        } catch (Exception e) {
            // Malformed data is ignored
        }
    }

    private void gestionarTiempoActualYForecast(MessageEvent messageEvent) {
        try {
            Preferencias preferencias = new Preferencias(this);
            String json = new String(messageEvent.getData());
            // If parsing or the first save throws, guardarMostrarForecastYClima is not called and
            // the previous mode stays in effect.
            InformacionClimaYForecast infoClimaYForecast = new Gson().fromJson(json, InformacionClimaYForecast.class);
            preferencias.guardarInformacionClimaYForecast(infoClimaYForecast);
            // The combined message sets the show mode to both, on the same key as the other two
            // handlers.
            preferencias.guardarMostrarForecastYClima(true);
        } catch (Exception e) {
            // Malformed data is ignored
        }
    }
}
