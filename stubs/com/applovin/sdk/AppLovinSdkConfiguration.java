// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (com.applovin.sdk), which can't be linked here: an empty configuration handed to the init listener.
package com.applovin.sdk;

/**
 * What AppLovinSdk.initializeSdk reports on completion. The app only receives it, so it carries
 * nothing.
 */
public class AppLovinSdkConfiguration {
}
