// Stand-in for the Play services Wear MessageApi, written for this project's build and tests; it is
// not the library's code. See Enlace for how messages reach the other side.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends messages to nodes. Reached through Wearable.MessageApi.
 */
public final class MessageApi {

    /**
     * Result of sendMessage.
     */
    public interface SendMessageResult extends Result {
    }

    /**
     * Receives messages from other nodes.
     */
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /** A listener with the client it was registered through. */
    private static final class Registro {
        final GoogleApiClient cliente;
        final MessageListener listener;

        Registro(GoogleApiClient cliente, MessageListener listener) {
            this.cliente = cliente;
            this.listener = listener;
        }
    }

    private final List<Registro> listeners = new CopyOnWriteArrayList<>();

    MessageApi() {
    }

    /**
     * Sends a message to a node. May be called from any thread; the work is done before it returns.
     *
     * With the client connected and nodeId the paired node's id, the message goes to every
     * WearableListenerService of the app (through startService, see Enlace), coming from the
     * paired node, and to every MessageListener added with addListener whose client is still
     * connected (posted to the main Looper; listeners of disconnected clients are dropped); the
     * status is a success. Otherwise nothing is delivered and the
     * status is a failure.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        if (client == null || !client.isConnected()) {
            return resultado(Enlace.ERROR_NO_CONECTADO);
        }
        if (!Enlace.ID_NODO_EMPAREJADO.equals(nodeId)) {
            return resultado(Enlace.ERROR_NODO_NO_CONECTADO);
        }
        final byte[] copia = data == null ? null : data.clone();

        Context contexto = client.getContext();
        Intent extras = new Intent();
        extras.putExtra(Enlace.EXTRA_TIPO, Enlace.TIPO_MENSAJE);
        extras.putExtra(Enlace.EXTRA_RUTA, path);
        extras.putExtra(Enlace.EXTRA_DATOS, copia);
        extras.putExtra(Enlace.EXTRA_NODO_ORIGEN, Enlace.ID_NODO_EMPAREJADO);
        Enlace.entregarAServicios(contexto, extras);

        Handler principal = new Handler(Looper.getMainLooper());
        for (final Registro registro : listeners) {
            if (!registro.cliente.isConnected()) {
                // As on a device, a disconnected client's listeners are gone.
                listeners.remove(registro);
                continue;
            }
            final MessageEvent evento = new MessageEvent(path,
                    copia == null ? null : copia.clone(), Enlace.ID_NODO_EMPAREJADO);
            principal.post(new Runnable() {
                @Override
                public void run() {
                    if (registro.cliente.isConnected()) {
                        registro.listener.onMessageReceived(evento);
                    }
                }
            });
        }
        return resultado(Enlace.OK);
    }

    /**
     * Adds a listener for messages; it is called on the main thread for messages sent while its
     * client is connected, and dropped once its client has disconnected.
     */
    public void addListener(GoogleApiClient client, MessageListener listener) {
        if (client == null || listener == null) {
            throw new IllegalArgumentException("client and listener are required");
        }
        // Nothing is returned, while the real addListener returns a PendingResult of Status. There
        // is no removeListener here either, so a listener goes away only once its client
        // disconnects.
        listeners.add(new Registro(client, listener));
    }

    private static PendingResult<SendMessageResult> resultado(int codigo) {
        final Status estado = new Status(codigo);
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return estado;
            }
        });
    }
}
