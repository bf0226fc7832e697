/*
 * Carries a billing call's response code and message. isSuccess and isFailure both derive from the
 * code alone; the message is public and can be changed after construction.
 */
package com.mitetor.googlepay;

/**
 * Outcome of a billing call: the store's response code (0 is success) and a message.
 */
public class PayResult {
    private final int response;
    public String message;

    public PayResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only 0 succeeds, so any other code, negative ones included, counts as a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "PayResult: " + response + " " + message;
    }
}
