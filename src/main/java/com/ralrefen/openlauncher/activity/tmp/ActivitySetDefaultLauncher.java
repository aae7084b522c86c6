/*
 * Has no layout of its own. It asks NetworkChecker.checkDefaultLauncher for a result and passes
 * true to setDefaultLauncher for 1 or false for 2.
 */
package com.ralrefen.openlauncher.activity.tmp;

import android.app.Activity;
import android.os.Bundle;

import app.core.NetworkChecker;

public class ActivitySetDefaultLauncher extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        NetworkChecker.checkDefaultLauncher(this, new NetworkChecker.Callback() {
            @Override
            public void onResult(int result) {
                if (result == 1)
                NetworkChecker.setDefaultLauncher(ActivitySetDefaultLauncher.this, true);
                else if (result == 2)
                NetworkChecker.setDefaultLauncher(ActivitySetDefaultLauncher.this, false);

                // Any other result skips the setter, but the activity still finishes once the
                // callback runs.
                finish();

            }
        });

    }
}
