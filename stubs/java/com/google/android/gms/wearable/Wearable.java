// Stand-in for the Play services Wearable entry point, written for this project's build and tests;
// it is not the library's code.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * The Wearable API and its parts.
 */
public final class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final MessageApi MessageApi = new MessageApi();

    public static final NodeApi NodeApi = new NodeApi();

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
