/*
 * Immutable pair of a billing response code and its message. Success means exactly BillingHelper's
 * OK code, so any other code, including unavailable, counts as failure.
 */
package com.minedor.tvnet.util.cafe;

/**
 * Outcome of a billing operation: the store's response code and a message describing it.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Example: response 3 with the unavailable message prints that message followed by "(response
     * 3)".
     */
    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
