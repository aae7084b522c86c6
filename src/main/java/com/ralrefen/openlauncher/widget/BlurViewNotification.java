package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralrefen.openlauncher.theme.ThemeConfig;

import app.core.AppPreferences;

/**
 * The background of a notification card or menu button: the theme's rounded colour, over the
 * blurred wallpaper when the panel has one.
 */
public class BlurViewNotification extends FrameLayout {

    private ThemeConfig.Bg bg = new ThemeConfig.Bg();
    private Bitmap blur;
    private boolean dark;

    public BlurViewNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBg(null);
    }

    /**
     * The theme's background for this card; the launcher's own when null. It is light or dark as
     * the notifications' text is (isLightNotification), so the text stays readable.
     */
    public void setBg(ThemeConfig.Bg bg) {
        this.bg = bg == null ? new ThemeConfig.Bg() : bg;
        dark = !AppPreferences.getInstance().isLightNotification();
        draw(blur);
    }

    /** Shows the card over the blurred wallpaper (or without it), light or dark. */
    public void updateBlur(boolean dark, Bitmap blurBitmap) {
        this.dark = dark;
        blur = blurBitmap;
        draw(blurBitmap);
    }

    private void draw(Bitmap blurBitmap) {
        GradientDrawable colour = new GradientDrawable();
        colour.setColor(Color.parseColor(dark ? bg.background_color_dark : bg.background_color));
        colour.setCornerRadius(bg.getBackground_corner());
        if (blurBitmap == null || blurBitmap.isRecycled()) {
            setBackground(colour);
        } else {
            setBackground(new LayerDrawable(new Drawable[]{
                    new BitmapDrawable(getResources(), blurBitmap), colour}));
        }
    }
}
