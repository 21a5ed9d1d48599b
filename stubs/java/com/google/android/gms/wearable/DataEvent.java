// Stand-in for the Play services Wear DataEvent, written for this project's build and tests; it is
// not the library's code.
package com.google.android.gms.wearable;

/**
 * A change of a data item.
 */
public final class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int tipo;
    private final DataItem item;

    DataEvent(int tipo, DataItem item) {
        this.tipo = tipo;
        this.item = item;
    }

    /** TYPE_CHANGED or TYPE_DELETED. */
    public int getType() {
        return tipo;
    }

    public DataItem getDataItem() {
        return item;
    }
}
