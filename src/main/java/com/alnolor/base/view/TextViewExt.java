package com.alnolor.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alnolor.base.dao.BaseTypeface;

import java.io.File;

/** A TextView drawn in the launcher's chosen font, which a theme can replace with its own. */
public class TextViewExt extends AppCompatTextView {

    public TextViewExt(Context context) {
        this(context, null);
    }

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) setTypeface(BaseTypeface.getRegular(), getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
    }

    /**
     * Applies a theme's font: the file files/fonts/typeface.typeface_ext, where a theme's fonts are
     * copied, or else the system font family of that name. An empty name keeps the current font.
     */
    public void applyTypeface(String typeface, String typeface_ext) {
        if (TextUtils.isEmpty(typeface)) return;
        File file = new File(getContext().getFilesDir(), "fonts/" + typeface
                + (TextUtils.isEmpty(typeface_ext) ? "" : "." + typeface_ext));
        if (file.isFile()) {
            try {
                setTypeface(Typeface.createFromFile(file));
                return;
            } catch (RuntimeException ignored) {
                // not a font file: fall back to the family of that name
            }
        }
        setTypeface(Typeface.create(typeface, Typeface.NORMAL));
    }
}
