package app.core;

import com.ralrefen.openlauncher.R;

/** The wallpapers the launcher ships, offered on the splash screen and in the settings. */
public class Wallpapers {

    public static int[] images = {
            R.drawable.wallpaper_1,
            R.drawable.wallpaper_2,
            R.drawable.wallpaper_3,
            R.drawable.wallpaper_4,
    };
}
