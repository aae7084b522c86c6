package app.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;
import java.util.Collection;

import app.ads.AdsManager;
import app.core.AppPreferences;
import widget.AppCell;

/**
 * A folder of the app library: the apps of one category. Ids 0 to 7 are Android's app categories
 * (ApplicationInfo.CATEGORY_*), 8 system apps, 9 other apps, 100 the launcher's own entries and
 * 101 the recently used apps.
 */
public class AppCategory {

    private static final int[] NAMES = {R.string.category_games, R.string.category_audio, R.string.category_video,
            R.string.category_images, R.string.category_social, R.string.category_news, R.string.category_maps,
            R.string.category_productivity, R.string.category_system, R.string.category_other};
    private static final int[] ICONS = {R.drawable.ic_category_games, R.drawable.ic_category_audio,
            R.drawable.ic_category_video, R.drawable.ic_category_images, R.drawable.ic_category_social,
            R.drawable.ic_category_news, R.drawable.ic_category_maps, R.drawable.ic_category_productivity,
            R.drawable.ic_category_system, R.drawable.ic_category_other};

    private final int id;
    private final ArrayList<App> apps;
    private ArrayList<View> views;

    public AppCategory(int id) {
        this(id, new ArrayList<>());
    }

    public AppCategory(int id, ArrayList<App> apps) {
        this.id = id;
        this.apps = apps;
    }

    public int getId() {
        return id;
    }

    public ArrayList<App> getApps() {
        return apps;
    }

    /** The folder's place in the library: the launcher's and the recent apps first, then the stored order. */
    public int getOrder() {
        if (id == 100) return 0;
        if (id == 101) return 1;
        int index = AppPreferences.getInstance().getCategoryOrder().indexOf(id);
        return index < 0 ? 2 + NAMES.length : 2 + index;
    }

    /** The category's icon in the settings list. */
    public int getIconRes() {
        return ICONS[id >= 0 && id < ICONS.length ? id : ICONS.length - 1];
    }

    public String getName() {
        Context context = AdsManager.getAppContext();
        if (id == 100) return context.getString(R.string.category_launcher);
        if (id == 101) return context.getString(R.string.category_recent);
        return context.getString(id >= 0 && id < NAMES.length ? NAMES[id] : R.string.category_other);
    }

    /** The cells of the opened folder, one per app, each tagged with its Item; made once. */
    public Collection<View> getViews(Context context) {
        if (views == null) {
            views = new ArrayList<>();
            for (App app : apps) views.add(new AppCell.AppCellBuilder(context).setApp(app, 0, 0).getView());
        }
        return views;
    }

    public void clearViews() {
        views = null;
    }

    /** The fourth tile of a folder with more apps than fit: the next apps' icons, small, 2 x 2. */
    public Drawable getMoreIcon() {
        int count = Math.min(4, Math.max(0, apps.size() - 3));
        Drawable[] icons = new Drawable[count];
        for (int i = 0; i < count; i++) icons[i] = apps.get(3 + i).getIcon().getConstantState().newDrawable().mutate();
        LayerDrawable more = new LayerDrawable(icons);
        for (int i = 0; i < count; i++) {
            int size = 48;
            int left = i % 2 * size;
            int top = i / 2 * size;
            more.setLayerInset(i, left, top, size - left, size - top);
        }
        return more;
    }
}
