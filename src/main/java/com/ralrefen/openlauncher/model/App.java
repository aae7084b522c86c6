package com.ralrefen.openlauncher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Objects;

import app.ads.AdsManager;
import app.util.DimenUtils;

/** An installed app's launchable activity: its label, component and icon. */
public class App {

    private final String label;
    private final String packageName;
    private final String className;
    private final String labelSearch;
    private int categoryId;
    private Drawable icon;

    public App(String label, String packageName, String className, int categoryId) {
        this.label = label;
        this.packageName = packageName;
        this.className = className;
        this.categoryId = categoryId;
        this.labelSearch = DimenUtils.normalizeText(label, true, true);
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /** The label as searches compare it: lower case, without accents. */
    public String get_labelSearch() {
        return labelSearch;
    }

    /** The label's first letter in upper case, "#" when it does not start with a letter. */
    public String getFirstChar() {
        if (label == null || label.isEmpty() || !Character.isLetter(label.charAt(0))) return "#";
        return DimenUtils.normalizeText(label.substring(0, 1), false, true).toUpperCase(Locale.ROOT);
    }

    /** The app-library category (see AppCategory), -1 while unknown. */
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The activity's icon, loaded from the package manager on first use. Each call gives its own
     * drawable (sharing the image), since a drawable's bounds belong to the one view showing it.
     */
    public Drawable getIcon() {
        Drawable loaded = loadIcon();
        return loaded.getConstantState() != null ? loaded.getConstantState().newDrawable() : loaded;
    }

    private synchronized Drawable loadIcon() {
        if (icon == null) {
            Context context = AdsManager.getAppContext();
            PackageManager pm = context.getPackageManager();
            try {
                icon = pm.getActivityIcon(new ComponentName(packageName, className));
            } catch (PackageManager.NameNotFoundException e) {
                icon = pm.getDefaultActivityIcon();
            }
        }
        return icon;
    }

    public void loadIconApp(ImageView imageView) {
        imageView.setImageDrawable(getIcon());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof App)) return false;
        App app = (App) o;
        return packageName.equals(app.packageName) && className.equals(app.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, className);
    }
}
