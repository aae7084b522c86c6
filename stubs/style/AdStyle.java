// Stand-in for Google's native-templates style class, which the app imports as style.AdStyle and which can't be linked here: it only holds the background colour.
package style;

import android.graphics.drawable.ColorDrawable;

/**
 * How a TemplateView is styled. Made only through {@link AdStyleBuilder}.
 */
public class AdStyle {

    private final ColorDrawable background;

    private AdStyle(ColorDrawable background) {
        this.background = background;
    }

    public static class AdStyleBuilder {

        private ColorDrawable background;

        public AdStyleBuilder withBackground(ColorDrawable background) {
            this.background = background;
            return this;
        }

        public AdStyle build() {
            return new AdStyle(background);
        }
    }
}
