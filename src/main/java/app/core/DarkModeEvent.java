package app.core;

/**
 * A message to the overlay service, through EventBus: an action, whether its panel should show,
 * and after how many milliseconds.
 */
public class DarkModeEvent {

    private final String action;
    private final boolean visible;
    private final long delay;

    /** The action with its panel shown at once. */
    public DarkModeEvent(String action) {
        this(action, true, 0);
    }

    public DarkModeEvent(String action, boolean visible, long delay) {
        this.action = action;
        this.visible = visible;
        this.delay = delay;
    }

    public String getAction() {
        return action;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getDelay() {
        return delay;
    }
}
