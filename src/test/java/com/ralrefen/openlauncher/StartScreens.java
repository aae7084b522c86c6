package com.ralrefen.openlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start command (README): runs the app in Robolectric, its host here, from the manifest's
 * MAIN/LAUNCHER activity with the real Application, and saves each screen it shows as a PNG under
 * target/screens/. The host starts each activity the app asks for and presses nothing; last, as
 * the system does on the home key, it starts the HOME activity.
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
        Activity activity = Robolectric.buildActivity(type, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
