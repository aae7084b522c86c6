/*
 * Callbacks from the app list for a chosen app and a finished launch.
 */
package app.adapter;

import com.ralrefen.openlauncher.model.App;

public interface AppListener {
    void onAppSelected(App app);

    void onAppLaunched();
}
