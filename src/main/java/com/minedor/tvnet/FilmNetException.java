package com.minedor.tvnet;

/**
 * Error reported by the server: the error code and message of the response envelope (401 for a
 * missing or invalid key).
 */
public class FilmNetException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public FilmNetException(int errorCode, String errorMessage) {
        // The message is also the exception's own message, so getMessage returns the same text.
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
