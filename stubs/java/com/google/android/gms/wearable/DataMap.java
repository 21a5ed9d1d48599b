// Stand-in for the Play services Wear DataMap, written for this project's build and tests; it is
// not the library's code. It holds assets only, the one kind of value the project stores.
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a data item.
 */
public final class DataMap {

    private final Map<String, Asset> assets = new LinkedHashMap<>();

    DataMap() {
    }

    public void putAsset(String clave, Asset asset) {
        assets.put(clave, asset);
    }

    /** The asset stored under the key, or null. */
    public Asset getAsset(String clave) {
        return assets.get(clave);
    }

    /** Copy of this map. */
    DataMap copia() {
        DataMap copia = new DataMap();
        copia.assets.putAll(assets);
        return copia;
    }

    /** The contents as a Bundle, each asset a Parcelable under its key. */
    Bundle aBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Asset> entrada : assets.entrySet()) {
            bundle.putParcelable(entrada.getKey(), entrada.getValue());
        }
        return bundle;
    }

    /** Rebuilds a map from aBundle()'s output. */
    @SuppressWarnings("deprecation")
    static DataMap deBundle(Bundle bundle) {
        DataMap mapa = new DataMap();
        if (bundle != null) {
            bundle.setClassLoader(Asset.class.getClassLoader());
            for (String clave : bundle.keySet()) {
                Object valor = bundle.get(clave);
                if (valor == null || valor instanceof Asset) {
                    mapa.assets.put(clave, (Asset) valor);
                }
            }
        }
        return mapa;
    }
}
