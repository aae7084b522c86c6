package app.core;

import com.ralrefen.openlauncher.theme.IconPackManager;

/**
 * Resets what the running process holds of the launcher's look before the home screen opens, so
 * that it starts from the stored settings.
 */
public class ProcessManager {

    private static ProcessManager instance;

    public static synchronized ProcessManager getInstance() {
        if (instance == null) instance = new ProcessManager();
        return instance;
    }

    /** Before the home screen opens after the first run. */
    public void reload() {
        reset();
    }

    /** Before the home screen restarts with a new theme: the loaded theme is dropped. */
    public void reset() {
        IconPackManager.release(true);
    }
}
