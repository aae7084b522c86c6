package state;

/**
 * Where an item's app may show: Visible everywhere, Delete when the user took its icon off the
 * home screen (the app stays in the library), Gone when the app is hidden from the launcher.
 */
public enum ItemState {
    Delete,
    Visible,
    Gone
}
