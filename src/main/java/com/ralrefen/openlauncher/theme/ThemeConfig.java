package com.ralrefen.openlauncher.theme;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.ads.AdsManager;

/**
 * How a theme draws the launcher, section by section. The values set here are the launcher's own
 * look, used when no icon pack is chosen.
 */
public class ThemeConfig {

    public DarkLight darkLight = new DarkLight();
    public Home home = new Home();
    public PopupTouch popup_touch = new PopupTouch();
    public Cc cc = new Cc();
    public Notification notification = new Notification();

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

    /**
     * A panel background: its colour in light and in dark mode, its corner radius and the room it
     * leaves above its content, in dp.
     */
    public static class Bg {
        public String background_color = "#F2F7F7F7";
        public String background_color_dark = "#F2303030";
        public int background_corner = 14;
        public int padding_top = 0;

        public Bg() {
        }

        public Bg(String color, String darkColor, int corner) {
            background_color = color;
            background_color_dark = darkColor;
            background_corner = corner;
        }

        /** The corner radius in pixels. */
        public float getBackground_corner() {
            return dp(background_corner);
        }

        public int getPaddingTop() {
            return dp(padding_top);
        }
    }

    /** A picture a theme lays over a control-centre panel: above it, or under it. */
    public static class Top {
        public boolean under;
        public Drawable drawable;
        public int margin;

        public Drawable getDrawable() {
            return drawable;
        }

        public int getMargin() {
            return dp(margin);
        }
    }

    /**
     * The control centre: its icons (tinted with icon_color unless icon_style is not 0), its
     * panels' backgrounds and the media card's text.
     */
    public static class Cc {
        public int icon_style = 0;
        public int icon_style_12 = 0;
        public String icon_color = "#FFFFFFFF";
        public String icon_color_select = "#FFFFFFFF";
        public String icon_color_12 = "#FF8E8E93";
        public Bg background_network = new Bg("#99303030", "#99303030", 18);
        public Bg background_mp = new Bg("#99303030", "#99303030", 18);
        public Bg background_21 = new Bg("#99303030", "#99303030", 18);
        public Bg background_brightness = new Bg("#99303030", "#99303030", 18);
        public Bg background_volume = new Bg("#99303030", "#99303030", 18);
        public Bg background_brightness_select = new Bg("#FFFFFFFF", "#FFFFFFFF", 0);
        public Bg background_volume_select = new Bg("#FFFFFFFF", "#FFFFFFFF", 0);
        public Top top_network;
        public Top top_mp;
        public String mp_title_color = "";
        public String mp_artist_color = "";
        public String mp_title_typeface = "";
        public String mp_title_typeface_ext = "";
        public String mp_artist_typeface = "";
        public String mp_artist_typeface_ext = "";

        /** The theme's picture for one of the launcher's control-centre icons; the launcher's own. */
        public Drawable getIc(int drawableRes) {
            return ContextCompat.getDrawable(AdsManager.getAppContext(), drawableRes);
        }

        public int getIcon_color() {
            return Color.parseColor(icon_color);
        }

        public int getIcon_color_select() {
            return Color.parseColor(icon_color_select);
        }

        public int getIcon_color_12() {
            return Color.parseColor(icon_color_12);
        }

        public Bg getBackground_network() {
            return background_network;
        }

        public Bg getBackground_mp() {
            return background_mp;
        }

        public Bg getBackground_21() {
            return background_21;
        }

        public Bg getBackground_brightness() {
            return background_brightness;
        }

        public Bg getBackground_volume() {
            return background_volume;
        }

        public Bg getBackground_brightness_select() {
            return background_brightness_select;
        }

        public Bg getBackground_volume_select() {
            return background_volume_select;
        }

        public int getMpTitle_color() {
            return TextUtils.isEmpty(mp_title_color) ? Color.WHITE : Color.parseColor(mp_title_color);
        }

        public int getMpArtist_color() {
            return TextUtils.isEmpty(mp_artist_color) ? Color.LTGRAY : Color.parseColor(mp_artist_color);
        }
    }

    /** The notification centre: its quick-button icons, rows, menus and section titles. */
    public static class Notification {
        public int item_margin_top = 4;
        public int item_margin_bottom = 4;
        public String item_title_typeface = "";
        public String item_title_typeface_ext = "";
        public String item_time_typeface = "";
        public String item_time_typeface_ext = "";
        public String item_des_typeface = "";
        public String item_des_typeface_ext = "";
        public Bg background_item = new Bg("#E6F7F7F7", "#E6303030", 14);
        public Bg background_group = new Bg("#E6F7F7F7", "#E6303030", 14);
        public Bg background_menu = new Bg("#E6E5E5EA", "#E6444444", 14);
        public String title_text_color = "#FFFFFFFF";
        public String title_less_text_color = "#B3FFFFFF";
        public int title_icon_style = 0;
        public String title_icon_color = "#FFFFFFFF";

        public Drawable getIc1(int drawableRes) {
            return ContextCompat.getDrawable(AdsManager.getAppContext(), drawableRes);
        }

        public Drawable getTitleIcDelete(int drawableRes) {
            return ContextCompat.getDrawable(AdsManager.getAppContext(), drawableRes);
        }

        public int getItem_margin_top() {
            return dp(item_margin_top);
        }

        public int getItem_margin_bottom() {
            return dp(item_margin_bottom);
        }

        public Bg getBackground_item() {
            return background_item;
        }

        public Bg getBackground_group() {
            return background_group;
        }

        public Bg getBackground_Menu() {
            return background_menu;
        }

        public int getTitle_text_color() {
            return Color.parseColor(title_text_color);
        }

        public int getTitle_less_text_color() {
            return Color.parseColor(title_less_text_color);
        }

        public int getTitle_icon_color() {
            return Color.parseColor(title_icon_color);
        }
    }

    static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
