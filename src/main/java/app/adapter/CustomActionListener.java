package app.adapter;

/** Told which row of the CustomActionAdapter list the user chose. */
public interface CustomActionListener {
    void onCustomActionSelected(int position);
}
