// Stand-in for the ironSource SDK's IntegrationHelper (com.ironsource.mediationsdk.integration), which can't be linked here: there is no integration to check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Checks how the SDK is set up in the app.
 */
public final class IntegrationHelper {

    private IntegrationHelper() {
    }

    /** Only logs that there is nothing to check. */
    public static void validateIntegration(Activity activity) {
        Log.d("IntegrationHelper", "ironSource stand-in: nothing to validate");
    }
}
