// Stand-in for Google's native-templates style class (com.google.android.ads.nativetemplates), which can't be linked here: it only holds the background colour.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * How a TemplateView is styled. Made only through {@link Builder}.
 */
public class NativeTemplateStyle {

    private final ColorDrawable background;

    private NativeTemplateStyle(ColorDrawable background) {
        this.background = background;
    }

    public static class Builder {

        private ColorDrawable background;

        public Builder withMainBackgroundColor(ColorDrawable background) {
            this.background = background;
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle(background);
        }
    }
}
