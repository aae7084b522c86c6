package widget;

/** Told when a tutorial hint is dismissed. */
public abstract class TutorialCallback {
    public abstract void onDismiss();
}
