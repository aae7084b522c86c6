package listener;

/** Told when the lock screen was unlocked. */
public interface UnlockListener {
    void unLock();
}
