// Stand-in for the Play services Result, written for this project's build and tests; it is not the
// library's code.
package com.google.android.gms.common.api;

/**
 * The answer of an API call, which always carries a status.
 */
public interface Result {
    Status getStatus();
}
