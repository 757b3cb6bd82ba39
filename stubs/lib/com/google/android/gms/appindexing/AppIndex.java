/*
 * Stand-in for app indexing (com.google.android.gms.appindexing and common.api, not served by the
 * registry this build uses): the entry point: the
 * API to add to a client and the indexing calls.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
