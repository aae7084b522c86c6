/*
 * Callback fired after a row's lock status is toggled.
 */
package app.adapter;

public interface AppLockChangeListener {
    void onChanged();
}
