// Stand-in for the Play services Wear DataEventBuffer, written for this project's build and tests;
// it is not the library's code.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The data events handed to WearableListenerService.onDataChanged.
 */
public final class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> eventos;

    DataEventBuffer(List<DataEvent> eventos) {
        this.eventos = Collections.unmodifiableList(new ArrayList<>(eventos));
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return eventos.iterator();
    }
}
