package app.adapter;

/** Receives the position of the app tapped in a category's pick list. */
public interface AppSelectListener {
    void onItemSelected(int position);
}
