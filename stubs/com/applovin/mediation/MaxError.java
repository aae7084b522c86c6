// Stand-in for the AppLovin MAX SDK's MaxError (com.applovin.mediation), which can't be linked here: a message.
package com.applovin.mediation;

/**
 * Why a MAX ad could not be loaded or shown.
 */
public class MaxError {

    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
