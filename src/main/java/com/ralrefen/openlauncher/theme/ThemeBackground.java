package com.ralrefen.openlauncher.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.AppPreferences;

/** A panel whose background a theme draws: a rounded rectangle in the theme's colour. */
public class ThemeBackground extends FrameLayout {

    public ThemeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws the background in the colour of the current light or dark mode. */
    public void setBg(ThemeConfig.Bg bg) {
        setBg(bg, AppPreferences.getInstance().isDarkMode());
    }

    public void setBg(ThemeConfig.Bg bg, boolean dark) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(dark ? bg.background_color_dark : bg.background_color));
        drawable.setCornerRadius(bg.getBackground_corner());
        setBackground(drawable);
    }
}
