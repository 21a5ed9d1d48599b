// Stand-in for the Play services Wear NodeApi, written for this project's build and tests; it is
// not the library's code.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Lists the connected nodes. Reached through Wearable.NodeApi.
 */
public final class NodeApi {

    /**
     * Result of getConnectedNodes.
     */
    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    NodeApi() {
    }

    /**
     * With the client connected: one node, the paired side, and a success status. Otherwise no
     * nodes and a failure status.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final boolean conectado = client != null && client.isConnected();
        final Status estado = new Status(conectado ? Enlace.OK : Enlace.ERROR_NO_CONECTADO);
        // While connected, the list always holds just the one paired node, whatever devices exist.
        // The real NodeApi reports the nodes that can actually be reached.
        final List<Node> nodos = conectado
                ? Collections.singletonList(new Node(Enlace.ID_NODO_EMPAREJADO))
                : Collections.<Node>emptyList();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodos;
            }

            @Override
            public Status getStatus() {
                return estado;
            }
        });
    }
}
