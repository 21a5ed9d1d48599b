// Stand-in for the Play services Wear DataMapItem, written for this project's build and tests; it
// is not the library's code.
package com.google.android.gms.wearable;

/**
 * Gives the DataMap of a received data item.
 */
public final class DataMapItem {

    private final DataMap mapa;

    private DataMapItem(DataMap mapa) {
        this.mapa = mapa;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.mapa());
    }

    public DataMap getDataMap() {
        return mapa;
    }
}
