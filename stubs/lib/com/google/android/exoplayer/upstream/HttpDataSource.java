/*
 * Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by the registry this build
 * uses): only the HTTP error types VideoPlayerView checks with instanceof.
 */
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface HttpDataSource {

    /**
     * Reading the stream over HTTP failed.
     */
    class HttpDataSourceException extends IOException {
    }

    /**
     * The server answered with a status other than 2xx.
     */
    class InvalidResponseCodeException extends HttpDataSourceException {
    }

    /**
     * The server answered with a content type that is not a media type.
     */
    class InvalidContentTypeException extends HttpDataSourceException {
    }
}
