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
        public HttpDataSourceException(String message) {
            super(message);
        }
    }

    /**
     * The server answered with a status other than 2xx.
     */
    class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }

    /**
     * The server answered with a content type that is not a media type.
     */
    class InvalidContentTypeException extends HttpDataSourceException {
        public final String contentType;

        public InvalidContentTypeException(String contentType) {
            super("Invalid content type: " + contentType);
            this.contentType = contentType;
        }
    }
}
