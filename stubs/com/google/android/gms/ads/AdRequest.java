// Stand-in for the AdMob SDK's AdRequest (com.google.android.gms.ads), which can't be linked here: an empty request; nothing is fetched.
package com.google.android.gms.ads;

/**
 * A request for an ad. Made only through {@link Builder}; it carries no options.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
