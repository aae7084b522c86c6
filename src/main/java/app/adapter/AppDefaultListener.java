package app.adapter;

/**
 * Receives the position of the default-app row that was tapped. AppDefaultAdapter only calls it
 * for a row within its list.
 */
public interface AppDefaultListener {
    void onAppSelected(int position);
}
