/*
 * Stand-in for Google Play's in-app billing result, which is not rebuilt here: a response code and
 * a message.
 */
package com.android.vending.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Unlike the real class, appended even to an empty message.
        this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
