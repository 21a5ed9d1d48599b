// Stand-in for the Play services Wear MessageEvent, written for this project's build and tests; it
// is not the library's code.
package com.google.android.gms.wearable;

/**
 * A message received from another node: its path, its bytes and the node that sent it.
 */
public final class MessageEvent {

    private final String ruta;
    private final byte[] datos;
    private final String nodoOrigen;

    MessageEvent(String ruta, byte[] datos, String nodoOrigen) {
        this.ruta = ruta;
        this.datos = datos;
        this.nodoOrigen = nodoOrigen;
    }

    public String getPath() {
        return ruta;
    }

    /** The bytes as sent (may be null if the sender sent null). */
    public byte[] getData() {
        return datos;
    }

    public String getSourceNodeId() {
        return nodoOrigen;
    }
}
