/*
 * Callbacks for PopupAdManager events; only onPopupClosed must be implemented.
 */
package app.popup;

public abstract class PopupListener {
    public void onSdkReady() {}
    public void onPopupLoaded() {}
    public void onPopupFailed() {}
    abstract public void onPopupClosed(Object o);
}
