package com.alnolor.base.dao;

import android.graphics.Typeface;

import app.util.AppPrefs;

/** The font styles the user can choose for the launcher's text, and the one chosen now. */
public class BaseTypeface {

    /** A font style: the name shown for it and the font family it draws with. */
    public enum STYLE {
        Roboto("Roboto", "sans-serif"),
        Serif("Serif", "serif"),
        Monospace("Monospace", "monospace");

        private final String realName;
        private final String family;

        STYLE(String realName, String family) {
            this.realName = realName;
            this.family = family;
        }

        public String getRealName() {
            return realName;
        }

        public Typeface getRegular() {
            return Typeface.create(family, Typeface.NORMAL);
        }
    }

    /** The regular face of the style the user chose (AppPrefs.getCurrentFont), Roboto by default. */
    public static Typeface getRegular() {
        for (STYLE style : STYLE.values()) {
            if (style.name().equals(AppPrefs.getInstance().getCurrentFont())) return style.getRegular();
        }
        return STYLE.Roboto.getRegular();
    }
}
