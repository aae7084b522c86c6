/*
 * Callbacks AppsAdapter sends: a long press, a change after the app menu, and an app launch.
 */
package app.adapter;

public interface AppsActionListener {
    void onAppLongPressed();
    void onAppsChanged();
    void onAppClicked();
}
