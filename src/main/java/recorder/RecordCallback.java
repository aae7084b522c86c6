package recorder;

/** Told whether a recording may start now (the capture consent is held). */
public interface RecordCallback {
    void onResult(boolean isAllowed);
}
