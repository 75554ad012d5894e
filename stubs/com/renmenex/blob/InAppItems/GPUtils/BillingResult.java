// Stand-in for the Play in-app billing v3 helper's result (IabResult): a response code and a message.
package com.renmenex.blob.InAppItems.GPUtils;

public class BillingResult {
    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ERROR = 6;
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public boolean isSuccess() { return response == OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + message + " (response: " + response + ")"; }
}
