package com.ralrefen.openlauncher.theme;

import android.content.res.Resources;

/**
 * How a theme draws the launcher, section by section. The values set here are the launcher's own
 * look, used when no icon pack is chosen.
 */
public class ThemeConfig {

    public DarkLight darkLight = new DarkLight();
    public Home home = new Home();
    public PopupTouch popup_touch = new PopupTouch();

    /** Whether the theme decides the wallpaper's darkness, and if so what it is. */
    public static class DarkLight {
        public boolean dark_wallpaper = false;
        public boolean dark_wallpaper_value = false;
    }

    /** The home screen: icon label size in percent of the normal size. */
    public static class Home {
        public int text_size = 100;
    }

    /** The long-press menu: the padding of its list and its background. */
    public static class PopupTouch {
        public Padding padding = new Padding();
        public Bg background = new Bg();

        public Padding getPadding() {
            return padding;
        }

        /** The background for a menu of count rows; the launcher's own theme has one for all. */
        public Bg getBackground(int count) {
            return background;
        }
    }

    /** Padding in dp. */
    public static class Padding {
        public int left = 0;
        public int top = 8;
        public int right = 0;
        public int bottom = 8;

        public int getLeft() {
            return dp(left);
        }

        public int getTop() {
            return dp(top);
        }

        public int getRight() {
            return dp(right);
        }

        public int getBottom() {
            return dp(bottom);
        }
    }

    /** A panel background: its colour in light and in dark mode, and its corner radius in dp. */
    public static class Bg {
        public String background_color = "#F2F7F7F7";
        public String background_color_dark = "#F2303030";
        public int background_corner = 14;

        /** The corner radius in pixels. */
        public float getBackground_corner() {
            return dp(background_corner);
        }
    }

    static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
