// Stand-in for the Play services Wear PutDataMapRequest, written for this project's build and
// tests; it is not the library's code.
package com.google.android.gms.wearable;

/**
 * Builds a data item from a path and a DataMap.
 */
public final class PutDataMapRequest {

    private final String ruta;
    private final DataMap mapa = new DataMap();

    private PutDataMapRequest(String ruta) {
        this.ruta = ruta;
    }

    /** The path must start with '/', e.g. "/PATH_GUARDAR_IMAGEN_FONDO". */
    public static PutDataMapRequest create(String ruta) {
        if (ruta == null || !ruta.startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with '/': " + ruta);
        }
        return new PutDataMapRequest(ruta);
    }

    public DataMap getDataMap() {
        return mapa;
    }

    /** A request holding the path and a copy of the map as it is now. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(ruta, mapa.copia());
    }
}
