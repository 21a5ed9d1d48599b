// Stand-in for the Play services Wear Node, written for this project's build and tests; it is not
// the library's code.
package com.google.android.gms.wearable;

/**
 * A device on the Wear network, known by its id.
 */
public final class Node {

    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
