// Stand-in for the Play services ConnectionResult, written for this project's build and tests; it
// is not the library's code. The stand-in link (GoogleApiClient) always connects, so the only
// result it hands out is SUCCESS.
package com.google.android.gms.common;

/**
 * Outcome of a connection attempt.
 */
public final class ConnectionResult {

    /** Code of a connection that succeeded. */
    public static final int SUCCESS = 0;

    private final int codigo;

    public ConnectionResult(int codigo) {
        this.codigo = codigo;
    }

    /** True when the connection succeeded. */
    public boolean isSuccess() {
        return codigo == SUCCESS;
    }
}
