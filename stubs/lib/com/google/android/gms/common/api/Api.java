/*
 * Stand-in for app indexing (com.google.android.gms.appindexing and common.api, not served by the
 * registry this build uses): an API a GoogleApiClient
 * is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
