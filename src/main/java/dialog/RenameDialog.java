/*
 * Shows an alert dialog with a one-line field preset to the item's label; only OK with a non-blank
 * name reaches the listener.
 */
package dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.Item;

/** Asks for a new name for an item, starting from its label. */
public class RenameDialog {

    /** Told the new, non-empty name when the user confirms. */
    public interface RenameListener {
        void onRenamed(String newLabel);
    }

    public static void show(Item item, Activity activity, RenameListener listener) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.rename_hint);
        input.setText(item.getLabel());
        // Puts the cursor after the existing label so typing continues it.
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rename_title)
                .setView(input)
                .setNegativeButton(R.string.cancel2, null)
                .setPositiveButton(R.string.ok3, (dialog, which) -> {
                    // Surrounding spaces are dropped, so "  " counts as empty and the listener is
                    // not called; Cancel only dismisses.
                    String label = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(label)) listener.onRenamed(label);
                })
                .show();
    }
}
