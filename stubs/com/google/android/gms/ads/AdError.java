// Stand-in for the AdMob SDK's AdError (com.google.android.gms.ads), which can't be linked here: a code and a message.
package com.google.android.gms.ads;

/**
 * Why an ad could not be shown (or, as {@link LoadAdError}, loaded).
 */
public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
