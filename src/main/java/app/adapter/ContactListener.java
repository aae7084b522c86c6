package app.adapter;

/** Told after a contact row, or its call or message button, was tapped. */
public interface ContactListener {
    void onContactClicked();
}
