// Stand-in for the Play services Status, written for this project's build and tests; it is not the
// library's code.
package com.google.android.gms.common.api;

/**
 * Status of an API call: code 0 is success, any other code a failure.
 */
public final class Status {

    private final int codigo;

    public Status(int codigo) {
        this.codigo = codigo;
    }

    public boolean isSuccess() {
        return codigo == 0;
    }

    @Override
    public String toString() {
        return "Status{codigo=" + codigo + "}";
    }
}
