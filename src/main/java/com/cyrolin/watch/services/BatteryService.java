/*
 * Keeps the watch's settings and weather refresh going in the background as a started, unbound
 * service. On each battery-change broadcast it serializes the settings built from the preferences
 * to JSON and sends them on path "PATH_AJUSTES" to every connected Wearable node. The Google API
 * client is created on the first such broadcast, and that first send comes from its onConnected
 * callback. On each minute tick it updates a stored minutes-without-update counter and starts
 * UpdateWeatherService once the refresh interval is reached. Receivers live from onCreate to
 * onDestroy.
 */
package com.cyrolin.watch.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.cyrolin.watch.data.Ajustes;
import com.cyrolin.watch.data.Preferencias;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

public class BatteryService extends Service {
    /**
     * Stays null until the first battery broadcast; refrescarBateria treats null as the cue to
     * build and connect the client.
     */
    private GoogleApiClient googleClient = null;

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refrescarBateria();
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver receiverTimeChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gestionarActualizacionTiempo();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Battery-changed is a sticky broadcast, so the receiver can fire right after
            // registration with the current state.
            registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Time ticks arrive once per minute and can only be received by a receiver registered
            // in code like this one.
            registerReceiver(receiverTimeChanged, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int idArranque) {
        // START_STICKY lets the system recreate the service after killing it, which re-runs
        // onCreate and registers both receivers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(this.mBatInfoReceiver);
            unregisterReceiver(receiverTimeChanged);
        } catch (Exception e) {
        }
        // The client exists only if a battery broadcast has already arrived.
        if (googleClient != null) {
            googleClient.disconnect();
        }
    }

    private void instanciarGoogleClient(){
        try {
            googleClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            enviarMensajeReloj();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .build();
        } catch (Exception e) {
        }
    }

    private void refrescarBateria() {
        try {
            // The first time the client is created and the message is sent once it connects
            if (googleClient == null) {
                this.instanciarGoogleClient();
                // connect is asynchronous, so the first message goes out from onConnected rather
                // than here.
                googleClient.connect();
            }
            else {
                // Later broadcasts send directly; the background task itself waits up to five
                // seconds for a connection.
                enviarMensajeReloj();
            }
        } catch (Exception e) {
        }
    }

    public void enviarMensajeReloj() {
        try {
            Preferencias preferencias = new Preferencias(this);
            Ajustes ajustes = new Ajustes(preferencias);
            Gson gson = new Gson();
            // The settings are rebuilt from preferences on every send, so each message carries
            // current values; getBytes uses the platform default charset.
            byte[] mensaje = gson.toJson(ajustes).getBytes();

            AsyncTask<byte[], String, String> asyncTask = new AsyncTask<byte[], String, String>() {
                String s_result = "";

                @Override
                protected String doInBackground(byte[]... params) {
                    try {
                        // blockingConnect and await block, so they run in doInBackground off the
                        // main thread.
                        googleClient.blockingConnect(5, TimeUnit.SECONDS);
                        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleClient).await();
                        for (Node node : nodes.getNodes()) {
                            // One message goes to each connected node; with no nodes nothing is
                            // sent.
                            Wearable.MessageApi.sendMessage(googleClient, node.getId(), "PATH_AJUSTES", mensaje).await();
                        }
                    } catch (Exception e) {
                    }
                    return s_result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                }
            };
            asyncTask.execute(mensaje);
        } catch (Exception ex) {
        }
    }

    private void gestionarActualizacionTiempo(){
        try {
            Preferencias preferencias = new Preferencias(this);
            preferencias.guardarMinutosSinActualizar();

            int minutosSinActualizar = preferencias.obtenerMinutosSinActualizar();

            // With an interval of 30 and a counter reading 30, the test passes, the weather
            // service starts and the counter is reset; at 29 nothing happens.
            if (minutosSinActualizar >= preferencias.obtenerIntervaloRefresco()) {
                Intent i = new Intent(this, UpdateWeatherService.class);
                startService(i);

                preferencias.reiniciarMinutosSinActualizar();
            }

        } catch (Exception e) {
        }
    }
}
