// Stand-in for the AppLovin SDK's AppLovinSdk (com.applovin.sdk), which can't be linked here: it keeps its settings and reports initialization; nothing is contacted.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK, one instance per process.
 */
public final class AppLovinSdk {

    private static AppLovinSdk instance;

    private final Settings settings = new Settings();
    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /**
     * Reports completion to the listener later on the main looper, never inside this call.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Told once the SDK is initialized.
     */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /**
     * The SDK's settings.
     */
    public static final class Settings {

        private List<String> testDeviceAdvertisingIds = Collections.emptyList();

        private Settings() {
        }

        public void setTestDeviceAdvertisingIds(List<String> ids) {
            testDeviceAdvertisingIds = ids == null
                    ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(ids));
        }
    }
}
