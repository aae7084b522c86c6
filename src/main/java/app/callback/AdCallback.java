package app.callback;

/** Told when an ad has loaded. */
public interface AdCallback {
    void onAdLoaded();
}
