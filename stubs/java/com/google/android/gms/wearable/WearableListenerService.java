// Stand-in for the Play services WearableListenerService, written for this project's build and
// tests; it is not the library's code. The stand-in link (see Enlace) starts it with an explicit
// Intent carrying one message or one data item in extras.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Collections;

/**
 * Base of the services that receive messages and data items from the paired node. Declare the
 * subclass in the manifest with the intent-filter action
 * "com.google.android.gms.wearable.BIND_LISTENER".
 *
 * onStartCommand hands a delivered message to onMessageReceived, or a delivered data item to
 * onDataChanged as a buffer with one TYPE_CHANGED event, on the calling (main) thread, and
 * returns START_NOT_STICKY. Other intents are ignored.
 */
public class WearableListenerService extends Service implements MessageApi.MessageListener {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null, so a bound client receives nothing. The real service returns the
        // binder through which Play services hand it events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            extras.setClassLoader(Asset.class.getClassLoader());
            String tipo = extras.getString(Enlace.EXTRA_TIPO);
            String ruta = extras.getString(Enlace.EXTRA_RUTA);
            String nodo = extras.getString(Enlace.EXTRA_NODO_ORIGEN);
            if (Enlace.TIPO_MENSAJE.equals(tipo)) {
                onMessageReceived(new MessageEvent(ruta, extras.getByteArray(Enlace.EXTRA_DATOS), nodo));
            } else if (Enlace.TIPO_DATOS.equals(tipo)) {
                DataMap mapa = DataMap.deBundle(extras.getBundle(Enlace.EXTRA_MAPA));
                DataEvent evento = new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(nodo, ruta, mapa));
                onDataChanged(new DataEventBuffer(Collections.singletonList(evento)));
            }
        }
        // Both callbacks run on the main thread inside onStartCommand. The real service calls them
        // on a worker thread.
        return START_NOT_STICKY;
    }

    /** Called with received data item changes; does nothing unless overridden. */
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** Called with a received message; does nothing unless overridden. */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
