/*
 * Pairs a billing code with a message. A null or blank caller message is replaced by the code's
 * standard text, while a non-blank one is kept with that text appended in parentheses. Only code 0
 * counts as success.
 */
package com.dalvoza.game980xsdk.googlepay;

public class GooglePayResult {
    int response;
    String message;

    public GooglePayResult(int response) {
        this(response, "");
    }
    public GooglePayResult(int response, String message) {
        this.response = response;
        // For example, (1, "  ") yields "1:User Canceled".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingResponseCodes.getResponseMessage(response);
        }
        else {
            this.message = message + " (response: " + BillingResponseCodes.getResponseMessage(response) + ")";
        }
    }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
    public boolean isFailure() { return !isSuccess(); }
    public boolean isSuccess() { return response == BillingResponseCodes.RESPONSE_OK; }

    @Override
    public String toString() { return "GooglePayResult: " + getMessage(); }
}
