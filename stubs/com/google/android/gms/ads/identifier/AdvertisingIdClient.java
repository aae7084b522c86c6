// Stand-in for Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier), which can't be linked here: a random id made once per process; nothing is asked of the device.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Gives the device's advertising id.
 */
public final class AdvertisingIdClient {

    /** Made on first use and kept for the rest of the process. */
    private static volatile String processId;

    private AdvertisingIdClient() {
    }

    /**
     * Declared to throw, like the service it stands in for, so callers keep their handling; the
     * stand-in itself does not.
     */
    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        if (processId == null) {
            synchronized (AdvertisingIdClient.class) {
                if (processId == null) processId = UUID.randomUUID().toString();
            }
        }
        return new Info(processId);
    }

    /**
     * The advertising id as read once.
     */
    public static final class Info {

        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
