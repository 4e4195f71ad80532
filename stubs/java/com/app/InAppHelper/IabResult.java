// Stand-in for the in-app billing helper's IabResult: a response code (0 = success) and a message.
package com.app.InAppHelper;

public class IabResult {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;

    private final int response;
    private final String message;

    /**
     * Keeps the message as given in this stub, unlike the billing helper's IabResult, which
     * appends the response code's description to it.
     */
    IabResult(int response, String message) {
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
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
