// Stand-in for the AdMob SDK's LoadAdError (com.google.android.gms.ads), which can't be linked here: a code and a message.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load. The stand-in loads always succeed, so none is made by them.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + getCode() + ", message=" + getMessage() + "}";
    }
}
