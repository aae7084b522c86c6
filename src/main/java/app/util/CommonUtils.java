package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Helpers of the app menu: sizes and sharing text through the system chooser. */
public class CommonUtils {

    public static int dpToPx(Context context, int dp) {
        return DimenUtils.dpToPx(context, dp);
    }

    public static void shareText(Activity activity, String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
