/*
 * Stand-in for app indexing (com.google.android.gms.appindexing and common.api, not served by the
 * registry this build uses): the start and end of a
 * user's view of an indexed page. Accepts them and drops them.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
