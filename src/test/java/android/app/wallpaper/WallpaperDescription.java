package android.app.wallpaper;

/**
 * Test-side stand-in for the SDK 36 class that Robolectric's ShadowWallpaperManager names in its
 * method signatures. The SDK 35 android-all of this host lacks it, so without this class
 * WallpaperManager fails to initialise (NoClassDefFoundError) and no wallpaper can be set in a test.
 * Nothing calls it: the shadow only needs the name to resolve.
 */
public final class WallpaperDescription {
}
