// Stand-in for the Play services Wear DataApi, written for this project's build and tests; it is
// not the library's code. See Enlace for how data items reach the other side.
package com.google.android.gms.wearable;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Puts data items and reads assets. Reached through Wearable.DataApi.
 */
public final class DataApi {

    /**
     * Result of putDataItem.
     */
    public interface DataItemResult extends Result {
    }

    /**
     * Result of getFdForAsset.
     */
    public interface GetFdForAssetResult extends Result {
        /** The asset's bytes, or null when the call failed. */
        InputStream getInputStream();
    }

    DataApi() {
    }

    /**
     * Puts a data item. The work is done before it returns (the caller need not await): with the
     * client connected, every WearableListenerService of the app gets it as one TYPE_CHANGED
     * event coming from the paired node, and the status is a success. Without a connection
     * nothing is delivered and the status is a failure.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is required");
        }
        int codigo = Enlace.ERROR_NO_CONECTADO;
        if (client != null && client.isConnected()) {
            Intent extras = new Intent();
            extras.putExtra(Enlace.EXTRA_TIPO, Enlace.TIPO_DATOS);
            extras.putExtra(Enlace.EXTRA_RUTA, request.ruta());
            extras.putExtra(Enlace.EXTRA_MAPA, request.mapa().aBundle());
            extras.putExtra(Enlace.EXTRA_NODO_ORIGEN, Enlace.ID_NODO_EMPAREJADO);
            // Delivery to the listener services finishes through startService before the status is
            // built. The real DataApi queues the item and completes the PendingResult later.
            Enlace.entregarAServicios(client.getContext(), extras);
            codigo = Enlace.OK;
        }
        final Status estado = new Status(codigo);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public Status getStatus() {
                return estado;
            }
        });
    }

    /**
     * Opens an asset. With the client connected the stream gives the asset's bytes; otherwise the
     * stream is null and the status a failure.
     */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("asset is required");
        }
        final boolean conectado = client != null && client.isConnected();
        final Status estado = new Status(conectado ? Enlace.OK : Enlace.ERROR_NO_CONECTADO);
        final byte[] bytes = conectado ? asset.bytes() : null;
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
            @Override
            public InputStream getInputStream() {
                return bytes == null ? null : new ByteArrayInputStream(bytes);
            }

            @Override
            public Status getStatus() {
                return estado;
            }
        });
    }
}
