/*
 * Holds a purchase code and a message, built the same way as GooglePayResult but with its text
 * taken from BillingErrorMessages and a different toString prefix. Only code 0 counts as success.
 */
package com.dalvoza.game980xsdk.googlepay;

public class PurchaseResult {
    int response;
    String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingErrorMessages.getResponseMessage(response);
        }
        else {
            this.message = message + " (response: " + BillingErrorMessages.getResponseMessage(response) + ")";
        }
    }
    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
