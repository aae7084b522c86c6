package keyboard;

/** Told by KeyBoardPIN when a whole PIN (4 or 6 digits, as its mode says) has been typed. */
public interface PinKeyboardListener {
    void onDone(String pin);
}
