// Stand-in for the Play services Wear PutDataRequest, written for this project's build and tests;
// it is not the library's code.
package com.google.android.gms.wearable;

/**
 * A data item ready to be put: its path and a snapshot of its DataMap.
 */
public final class PutDataRequest {

    private final String ruta;
    private final DataMap mapa;

    PutDataRequest(String ruta, DataMap mapa) {
        this.ruta = ruta;
        this.mapa = mapa;
    }

    String ruta() {
        return ruta;
    }

    DataMap mapa() {
        return mapa;
    }
}
