package com.ralrefen.openlauncher.theme;

/**
 * How a theme draws the launcher, section by section. The values set here are the launcher's own
 * look, used when no icon pack is chosen.
 */
public class ThemeConfig {

    public DarkLight darkLight = new DarkLight();
    public Home home = new Home();

    /** Whether the theme decides the wallpaper's darkness, and if so what it is. */
    public static class DarkLight {
        public boolean dark_wallpaper = false;
        public boolean dark_wallpaper_value = false;
    }

    /** The home screen: icon label size in percent of the normal size. */
    public static class Home {
        public int text_size = 100;
    }
}
