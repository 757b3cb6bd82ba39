package com.minedor.tvnet.network;

import java.io.IOException;

/**
 * The server could not be reached or its answer could not be read; unlike FilmNetException it
 * carries no server error.
 */
public class ConnectionException extends RuntimeException {

    /**
     * Unchecked, so it passes through loaders that declare only FilmNetException.
     */
    public ConnectionException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
