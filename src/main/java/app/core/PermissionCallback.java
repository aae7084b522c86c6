package app.core;

/** Told the answer of a check: whether the thing asked about is on (or allowed). */
public interface PermissionCallback {
    void onResult(boolean enabled);
}
