package app.adapter;

/** Receives a tap on the "add app" row after a category's apps. */
public interface AppSearchListener {
    void onAddAppClicked();
}
