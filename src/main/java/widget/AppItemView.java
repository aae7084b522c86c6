/*
 * Draws an item as its icon, with a notification badge and a centred label, sizing everything from
 * the view's own width and height on each draw. The Item is kept as the view's tag, which getItem
 * reads back, so the click and long-click handlers act on whatever item the tag holds when they
 * run. Each draw also writes its computed top offset to a static field and to the Application, and
 * all icons share both.
 */
package widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alnolor.base.dao.BaseTypeface;
import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.activity.settings.SettingsOthers;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;

/**
 * An icon on the home screen: the item's app icon with its label below. It carries its Item as
 * its tag, and a tap opens the item's app.
 */
public class AppItemView extends View {

    /** How far the icon sits below the view's top, in pixels (the same for every icon). */
    public static int topOffset;

    /**
     * Centre alignment is set in the constructor, so the x passed to drawText is the label's
     * middle.
     */
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AppItemView(Context context, Item item) {
        super(context);
        setTag(item);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setShadowLayer(3f, 0f, 1f, Color.argb(160, 0, 0, 0));
        setContentDescription(item.getLabel());
        // A tap does nothing when the database finds no app for the item.
        setOnClickListener(v -> {
            App app = AppDatabase.getInstance(getContext()).findApp(getItem());
            if (app != null) AppLauncher.launchApp(getContext(), app, this);
        });
        // the icon's menu; an icon of the home screen is lifted while it is open, and its icon-pack
        // row opens the launcher's icon-pack choice
        setOnLongClickListener(v -> {
            // Without an Activity context no menu shows, but the long press is still consumed.
            if (getContext() instanceof Activity) {
                AppMenuPopup.show((Activity) getContext(), this, getItem(), new AppMenuPopup.MenuListener() {
                    @Override
                    public void onIconPack(Item item) {
                        getContext().startActivity(new Intent(getContext(), SettingsOthers.class)
                                .putExtra(SettingsOthers.EXTRA_ICON_PACK, true));
                    }
                }, false, getItem().getId() != null);
            }
            // Returning true marks the long press as handled, so the click listener does not fire
            // as well.
            return true;
        });
    }

    public Item getItem() {
        return (Item) getTag();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Item item = getItem();
        // Text size and typeface are read again on each draw, so a settings change shows at the
        // next redraw.
        labelPaint.setTextSize(AppPreferences.getInstance().getIconTextSize());
        labelPaint.setTypeface(BaseTypeface.getRegular());
        float labelHeight = labelPaint.getFontSpacing();
        // Example: a 200 × 240 view with a 40 px label height gives an icon of min(120, 180) =
        // 120, a topOffset of (240 − 120 − 48) / 2 = 36 and a left of 40.
        int iconSize = (int) Math.min(getWidth() * 0.6f, getHeight() - labelHeight * 1.5f);
        // In a view too short for the label, iconSize comes out at zero or below, and nothing is
        // drawn, label included.
        if (iconSize <= 0) return;
        // Each icon's draw overwrites this static and the Application's copy, so both hold the
        // value from whichever icon drew last.
        topOffset = (int) ((getHeight() - iconSize - labelHeight * 1.2f) / 2);
        Application.getInstance().iconPaddingTop = topOffset;
        int left = (getWidth() - iconSize) / 2;
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon.setBounds(left, topOffset, left + iconSize, topOffset + iconSize);
            icon.draw(canvas);
        }
        // the count of the app's notifications, kept by the notification listener
        NotificationServiceCustom listener = NotificationServiceCustom.myService;
        // The count is null when no listener is running, when the item has no package name, or
        // when the map has no entry for it; only a positive count draws a badge.
        Integer count = listener == null || item.getPackageName() == null ? null
                : listener.getHashMapNotification().get(item.getPackageName());
        if (count != null && count > 0) {
            // With a 120 px icon the radius is 21.6, and the centre sits 12.96 px in from the
            // icon's top-right corner, so the badge overhangs that corner.
            float radius = iconSize * 0.18f;
            float cx = left + iconSize - radius * 0.6f;
            float cy = topOffset + radius * 0.6f;
            badgePaint.setColor(Color.rgb(255, 59, 48));
            canvas.drawCircle(cx, cy, radius, badgePaint);
            badgePaint.setColor(Color.WHITE);
            // The text is 1.2 radii high with its baseline 0.4 radii below the centre, which
            // roughly centres the digits in the circle.
            badgePaint.setTextSize(radius * 1.2f);
            canvas.drawText(String.valueOf(count), cx, cy + radius * 0.4f, badgePaint);
        }
        // A null label is drawn as empty text; a long one is cut with an ellipsis at 95% of the
        // view's width.
        CharSequence label = TextUtils.ellipsize(item.getLabel() == null ? "" : item.getLabel(), labelPaint,
                getWidth() * 0.95f, TextUtils.TruncateAt.END);
        // The baseline sits one label height below the icon's bottom: 36 + 120 + 40 = 196 in the
        // example above.
        canvas.drawText(label, 0, label.length(), getWidth() / 2f, topOffset + iconSize + labelHeight, labelPaint);
    }
}
