// Stand-in for the ironSource SDK's InitializationListener (com.ironsource.mediationsdk.sdk), which can't be linked here.
package com.ironsource.mediationsdk.sdk;

/**
 * Told once IronSource.init is done.
 */
public interface InitializationListener {
    void onInitializationComplete();
}
