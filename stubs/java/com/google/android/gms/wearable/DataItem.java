// Stand-in for the Play services Wear DataItem, written for this project's build and tests; it is
// not the library's code.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * A data item as the receiving side sees it: wear://&lt;source node&gt;/&lt;path&gt; and its
 * DataMap.
 */
public final class DataItem {

    private final Uri uri;
    private final DataMap mapa;

    DataItem(String nodoOrigen, String ruta, DataMap mapa) {
        // The path already starts with '/', so getUri().getPath() gives it back unchanged.
        this.uri = Uri.parse("wear://" + nodoOrigen + ruta);
        this.mapa = mapa;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap mapa() {
        return mapa;
    }
}
