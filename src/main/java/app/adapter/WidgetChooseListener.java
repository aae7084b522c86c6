/*
 * Callbacks for picking a widget group and for the header's three buttons.
 */
package app.adapter;

import com.ralrefen.openlauncher.model.WidgetChooseItem;

public interface WidgetChooseListener {
    void onWidgetSelected(WidgetChooseItem item);

    void onAppsRequested();

    void onShortcutsRequested();

    void onMoreRequested();
}
