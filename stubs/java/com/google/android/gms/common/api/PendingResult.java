// Stand-in for the Play services PendingResult, written for this project's build and tests; it is
// not the library's code. The stand-in link does its work when the call is made, so the result is
// already there and await() returns it at once.
package com.google.android.gms.common.api;

/**
 * The result of an API call.
 */
public final class PendingResult<R extends Result> {

    private final R resultado;

    public PendingResult(R resultado) {
        this.resultado = resultado;
    }

    /** Returns the result; it never blocks. */
    public R await() {
        return resultado;
    }
}
