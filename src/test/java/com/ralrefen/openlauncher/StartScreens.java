package com.ralrefen.openlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start command (README): runs the app in Robolectric, its host here, from the manifest's
 * MAIN/LAUNCHER activity with the real Application, and saves each screen it shows as a PNG under
 * target/screens/. The host starts each activity the app asks for and presses nothing; last, as
 * the system does on the home key, it starts the HOME activity and the services that it starts,
 * and draws their overlay windows over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, firstLauncherActivity(pkg));
        File dir = new File("target/screens");
        dir.mkdirs();
        int screen = 1;
        for (; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.isFinishing()) save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(pkg);
        String homeClass = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo.name;
        Class<? extends Activity> type = Class.forName(homeClass).asSubclass(Activity.class);
        // the user allowed drawing over other apps on the permission screen
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(type, home).setup().get();
        // the host runs the services the home screen starts (the overlays)
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
    }

    /** The first activity the manifest declares with MAIN and LAUNCHER: the app's own entry. */
    private static String firstLauncherActivity(String pkg) throws Exception {
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element filter = (Element) filters.item(i);
            String names = attributes(filter);
            if (names.contains("android.intent.action.MAIN") && names.contains("android.intent.category.LAUNCHER")) {
                String name = ((Element) filter.getParentNode()).getAttribute("android:name");
                return name.startsWith(".") ? pkg + name : name;
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity");
    }

    private static String attributes(Element filter) {
        StringBuilder names = new StringBuilder();
        NodeList children = filter.getElementsByTagName("*");
        for (int i = 0; i < children.getLength(); i++) {
            names.append(((Element) children.item(i)).getAttribute("android:name")).append(' ');
        }
        return names.toString();
    }

    /**
     * The activity's window with the overlay windows shown over it, each where it stands on screen;
     * behind a window that shows the wallpaper, the system's current wallpaper, as a device draws it.
     */
    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            WallpaperManager manager = WallpaperManager.getInstance(activity);
            Drawable wallpaper = manager.getDrawable();
            // the host's wallpaper service gives no wallpaper: the system's default one, which a
            // device shows until the user sets another (the start command presses nothing)
            if (wallpaper == null) wallpaper = manager.getBuiltInDrawable(WallpaperManager.FLAG_SYSTEM);
            // it fills the screen, centred, as the system scales it
            float scale = Math.max((float) bitmap.getWidth() / wallpaper.getIntrinsicWidth(),
                    (float) bitmap.getHeight() / wallpaper.getIntrinsicHeight());
            int width = Math.round(wallpaper.getIntrinsicWidth() * scale);
            int height = Math.round(wallpaper.getIntrinsicHeight() * scale);
            wallpaper.setBounds((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    (bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
            wallpaper.draw(canvas);
        }
        root.draw(canvas);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View overlay : windows.getViews()) {
            // other activities' windows stay behind; only the overlays (system window types) show
            if (!(overlay.getLayoutParams() instanceof WindowManager.LayoutParams)
                    || ((WindowManager.LayoutParams) overlay.getLayoutParams()).type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    || overlay.getVisibility() != View.VISIBLE || overlay.getWidth() == 0) continue;
            int[] at = new int[2];
            overlay.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            overlay.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
