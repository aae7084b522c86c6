// Stand-in for the ironSource SDK's AdInfo (com.ironsource.mediationsdk.adunit.adapter.utility), which can't be linked here: only the type handed to listeners.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * An ad's info as its listener sees it. The app only receives it, so it carries nothing.
 */
public class AdInfo {
}
