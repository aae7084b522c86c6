package app.adapter;

/** Receives the position of the app icon that was tapped. */
public interface AppIconListener {
    void onIconClick(int position);
}
