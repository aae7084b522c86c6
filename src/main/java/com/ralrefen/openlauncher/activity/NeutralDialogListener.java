package com.ralrefen.openlauncher.activity;

import android.content.DialogInterface;

/**
 * The reset dialog's neutral button: closes the dialog and leaves the theme as it is.
 */
class NeutralDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    NeutralDialogListener(ThemeDetailActivity themeDetailActivity) {
    }
}
