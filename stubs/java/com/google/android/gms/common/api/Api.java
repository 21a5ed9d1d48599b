// Stand-in for the Play services Api token, written for this project's build and tests; it is not
// the library's code. It only names an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

/**
 * Names an API a client asks for (for example Wearable.API).
 */
public final class Api {

    private final String nombre;

    public Api(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
