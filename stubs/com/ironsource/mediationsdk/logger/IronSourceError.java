// Stand-in for the ironSource SDK's IronSourceError (com.ironsource.mediationsdk.logger), which can't be linked here: a code and a message.
package com.ironsource.mediationsdk.logger;

/**
 * Why an interstitial could not be loaded or shown.
 */
public class IronSourceError {

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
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
