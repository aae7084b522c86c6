package com.ralrefen.openlauncher.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One page of the theme picker: a built-in theme ("0", "1") or an installed theme pack (its
 * package name as id), with its previews and font. A pack gives only one preview, which then
 * stands for all four.
 */
public class SelectThemeItem {

    private final String id;
    private final String label;
    private final Drawable preview;
    private final Drawable previewSelected;
    private final Drawable previewFullScreen;
    private final Drawable previewSelectedFullScreen;
    private final Typeface typeface;

    public SelectThemeItem(String id, String label, Drawable preview, Drawable previewSelected,
                           Drawable previewFullScreen, Drawable previewSelectedFullScreen, Typeface typeface) {
        this.id = id;
        this.label = label;
        this.preview = preview;
        this.previewSelected = previewSelected;
        this.previewFullScreen = previewFullScreen;
        this.previewSelectedFullScreen = previewSelectedFullScreen;
        this.typeface = typeface;
    }

    public String getId() {
        return id;
    }

    /** The built-in theme's number, or -1 when the id is a theme pack's package name. */
    public int getIdInt() {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getLabel() {
        return label;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public Drawable getPreview() {
        return preview;
    }

    public Drawable getPreviewSelected() {
        return previewSelected != null ? previewSelected : preview;
    }

    public Drawable getPreviewFullScreen() {
        return previewFullScreen != null ? previewFullScreen : preview;
    }

    public Drawable getPreviewSelectedFullScreen() {
        return previewSelectedFullScreen != null ? previewSelectedFullScreen : getPreviewSelected();
    }
}
