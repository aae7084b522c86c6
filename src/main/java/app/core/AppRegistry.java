package app.core;


import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.ralrefen.openlauncher.R;

import java.util.AbstractList;
import java.util.List;

import app.ads.AdsManager;

/** Fixed tables the launcher's parts share. */
public class AppRegistry {

    /**
     * The package of the app that serves a role, by index: 7 camera, 9 maps, 11 calculator, 12
     * photos; the user's choice (AppPreferences.getDefaultPackage) first, else the system's; ""
     * when no installed app serves it (or the index names no role). Read anew each time.
     */
    public static final List<String> defaultPackages = new AbstractList<String>() {
        @Override
        public String get(int index) {
            String chosen = AppPreferences.getInstance().getDefaultPackage(index);
            if (!chosen.isEmpty()) return chosen;
            Intent intent;
            switch (index) {
                case 7:
                    intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    break;
                case 9:
                    intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MAPS);
                    break;
                case 11:
                    intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                    break;
                case 12:
                    intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
                    break;
                default:
                    return "";
            }
            Context context = AdsManager.getAppContext();
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
        }

        @Override
        public int size() {
            return 13;
        }
    };

    /**
     * The page transitions the user can choose for the home pages, the default first. The stored
     * choice (AppPreferences.getPageTransition) is an index into this array.
     */
    public static final PageTransition[] pageTransformers = {
            new PageTransition(R.string.transition_default, (page, position) -> {
                page.setAlpha(1f);
                page.setTranslationX(0f);
                page.setScaleX(1f);
                page.setScaleY(1f);
                page.setRotationY(0f);
            }),
            new PageTransition(R.string.transition_fade, (page, position) -> {
                // The page stays in place and fades out while the next one fades in above it.
                page.setTranslationX(-position * page.getWidth());
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            }),
            new PageTransition(R.string.transition_zoom_out, (page, position) -> {
                float scale = Math.max(0.85f, 1f - Math.abs(position) * 0.15f);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(Math.max(0.5f, 1f - Math.abs(position) * 0.5f));
            }),
            new PageTransition(R.string.transition_depth, (page, position) -> {
                if (position <= 0f) {
                    page.setAlpha(1f);
                    page.setTranslationX(0f);
                    page.setScaleX(1f);
                    page.setScaleY(1f);
                } else if (position <= 1f) {
                    // The incoming page rises from behind the current one.
                    float scale = 0.75f + 0.25f * (1f - position);
                    page.setAlpha(1f - position);
                    page.setTranslationX(page.getWidth() * -position);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            }),
            new PageTransition(R.string.transition_cube, (page, position) -> {
                page.setPivotX(position < 0f ? page.getWidth() : 0f);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(90f * position);
            }),
    };

    /** One page transition: the name shown in the settings and the transformer it applies. */
    public static class PageTransition {

        private final int nameRes;
        private final ViewPager.PageTransformer transformer;

        PageTransition(int nameRes, ViewPager.PageTransformer transformer) {
            this.nameRes = nameRes;
            this.transformer = transformer;
        }

        public String getName() {
            return AdsManager.getInstance().getString(nameRes);
        }

        @NonNull
        public ViewPager.PageTransformer getTransformer() {
            return transformer;
        }
    }
}
