package base;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppPreferences;

/**
 * The screens' common base: once the content is set, the screen takes the launcher's light or dark
 * look through {@link #applyTheme()}, which a screen overrides to colour its own cards.
 */
public class BaseActivity extends AppCompatActivity {

    /** Told when a screen has loaded what it shows; none unless one is set. */
    public interface LoadListener {
        void onLoaded();
    }

    protected LoadListener loadListener;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyTheme();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyTheme();
    }

    /** Dark mode darkens the window behind the content. */
    public void applyTheme() {
        if (AppPreferences.getInstance().isDarkMode()) {
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }
    }

    /** The colour of a card: dark grey in dark mode, white otherwise. */
    public int getCardBackgroundColor() {
        return AppPreferences.getInstance().isDarkMode() ? Color.rgb(28, 28, 30) : Color.WHITE;
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }
}
