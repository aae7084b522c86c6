/*
 * Callback that receives the App of the row tapped in AppAdapter.
 */
package app.adapter;

import com.ralrefen.openlauncher.model.App;

public interface AppClickListener {
    void onAppSelected(App app);
}
