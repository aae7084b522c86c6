/*
 * Draws a category as a square tile holding up to four app icons in a 2x2 grid, on top of the
 * BlurViewColor background. setupViews creates the four ImageViews and wires their handlers,
 * onMeasure sizes the tile, onLayout places the icons, and setCategoryItem fills them from an
 * AppCategory. With four apps or fewer, each icon launches its own app and a long press opens the
 * app menu. With more than four, the fourth slot shows the category's more icon and, like a tap on
 * the tile itself, asks the CategoryFolderListener to open the whole category.
 */
package com.ralrefen.openlauncher.al;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.widget.BlurViewColor;

import app.util.DimenUtils;

import app.model.AppCategory;

import app.core.AppLauncher;
import app.core.AppMenuPopup;
import app.core.AppPreferences;

public class CategoryFolder extends BlurViewColor {

    /**
     * Category shown by the tile. It is null until setCategoryItem runs, and every icon handler
     * does nothing while it is null.
     */
    private AppCategory categoryItem;

    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;
    /**
     * Side of each icon and of the gap around it, in pixels. Both are fixed in setupViews and used
     * by both onMeasure and onLayout.
     */
    private int iconSize;
    private int iconPadding;
    private CategoryFolderListener categoryListener;

    public CategoryFolder(Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    /**
     * Slots map to list indices 0 to 3, and each handler checks that the list is long enough, so
     * tapping an empty slot does nothing.
     */
    private void onFirstIconClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 0) {
            AppLauncher.launchApp(getContext(), categoryItem.getApps().get(0), firstIcon);
        }
    }

    /**
     * Shows the app menu for the first app. A shown menu consumes the long press, so lifting the
     * finger does not also open the app.
     */
    private boolean onFirstIconLongClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 0) {
            Item item = Item.newAppItem(categoryItem.getApps().get(0));
            if (Home.instance != null) {
                AppMenuPopup.show(Home.instance, firstIcon, item,
                        new AppMenuPopup.MenuListener() {

                        }, true, false);
                return true;
            }
        }
        return false;
    }

    private void onSecondIconClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 1) {
            AppLauncher.launchApp(getContext(), categoryItem.getApps().get(1), secondIcon);
        }
    }

    private boolean onSecondIconLongClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 1) {
            Item item = Item.newAppItem(categoryItem.getApps().get(1));
            if (Home.instance != null) {
                AppMenuPopup.show(Home.instance, secondIcon, item,
                        new AppMenuPopup.MenuListener() {

                        }, true, false);
                return true;
            }
        }
        return false;
    }

    private void onThirdIconClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 2) {
            AppLauncher.launchApp(getContext(), categoryItem.getApps().get(2), thirdIcon);
        }
    }

    private boolean onThirdIconLongClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 2) {
            Item item = Item.newAppItem(categoryItem.getApps().get(2));
            if (Home.instance != null) {
                AppMenuPopup.show(Home.instance, thirdIcon, item,
                        new AppMenuPopup.MenuListener() {

                        }, true, false);
                return true;
            }
        }
        return false;
    }

    /**
     * The fourth slot is an app only when the category holds exactly four. With five or more it
     * stands for the rest and opens the category instead.
     */
    private void onFourthIconClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() > 3) {
            if (categoryItem.getApps().size() == 4) {
                AppLauncher.launchApp(getContext(), categoryItem.getApps().get(3), fourthIcon);
            } else {
                if (categoryListener != null) {
                    categoryListener.onCategoryClick(this, categoryItem);
                }
            }
        }
    }

    /**
     * Only exactly four apps give a menu here. With more than four the slot is the more icon, so
     * returning false leaves the long press unhandled.
     */
    private boolean onFourthIconLongClick(View v) {
        if (categoryItem != null && categoryItem.getApps().size() == 4) {
            Item item = Item.newAppItem(categoryItem.getApps().get(3));
            if (Home.instance != null) {
                AppMenuPopup.show(Home.instance, fourthIcon, item,
                        new AppMenuPopup.MenuListener() {

                        }, true, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Taps on the tile outside the icons open the category only when it holds more than four apps;
     * smaller categories are fully shown by their icons.
     */
    private void onFolderClick(View v) {
        if (categoryItem.getApps().size() > 4) {
            if (categoryListener != null) {
                categoryListener.onCategoryClick(this, categoryItem);
            }
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();

        iconSize = AppPreferences.getInstance().computeCellSize();
        iconPadding = AppPreferences.getInstance().getSpacing();

        // Tablets use the stored cell size instead of the computed one. In special icon mode it is
        // scaled to 80 percent, so 100 px becomes 80, with a 12 dp gap instead of 20 dp.
        if (getResources().getBoolean(R.bool.isTablet)) {
            iconSize = AppPreferences.getInstance().getCellSize();
            if (AppPreferences.getInstance().isSpecialIconMode()) {
                iconSize = (int) (iconSize * 0.8f);
                iconPadding = DimenUtils.dpToPx(getContext(), 12);
            } else {
                iconPadding = DimenUtils.dpToPx(getContext(), 20);
            }
        }

        firstIcon = new ImageView(getContext());
        addView(firstIcon, new FrameLayout.LayoutParams(iconSize, iconSize));
        secondIcon = new ImageView(getContext());
        addView(secondIcon, new FrameLayout.LayoutParams(iconSize, iconSize));
        thirdIcon = new ImageView(getContext());
        addView(thirdIcon, new FrameLayout.LayoutParams(iconSize, iconSize));
        fourthIcon = new ImageView(getContext());
        addView(fourthIcon, new FrameLayout.LayoutParams(iconSize, iconSize));

        firstIcon.setOnClickListener(this::onFirstIconClick);
        firstIcon.setOnLongClickListener(this::onFirstIconLongClick);
        secondIcon.setOnClickListener(this::onSecondIconClick);
        secondIcon.setOnLongClickListener(this::onSecondIconLongClick);
        thirdIcon.setOnClickListener(this::onThirdIconClick);
        thirdIcon.setOnLongClickListener(this::onThirdIconLongClick);
        fourthIcon.setOnClickListener(this::onFourthIconClick);
        fourthIcon.setOnLongClickListener(this::onFourthIconLongClick);
        // Taps that land on an icon go to that icon's clickable view, so only the rest of the tile
        // reaches onFolderClick.
        this.setOnClickListener(this::onFolderClick);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The four icons are placed in a 2x2 grid, in the tile's own coordinates

        firstIcon.layout(iconPadding, iconPadding, iconPadding + iconSize, iconPadding + iconSize);

        // Each step across or down adds one gap and one icon. With iconSize 100 and iconPadding
        // 20, the first icon spans 20 to 120 and the second 140 to 240, leaving a 20 px gap to a
        // 260 px tile edge.
        secondIcon.layout(iconPadding + iconSize + iconPadding, iconPadding, iconPadding + iconSize + iconPadding + iconSize, iconPadding + iconSize);

        thirdIcon.layout(iconPadding, iconPadding + iconSize + iconPadding, iconPadding + iconSize, iconPadding + iconSize + iconPadding + iconSize);

        fourthIcon.layout(iconPadding + iconSize + iconPadding, iconPadding + iconSize + iconPadding, iconPadding + iconSize + iconPadding + iconSize, iconPadding + iconSize + iconPadding + iconSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Two icons and three gaps fill the tablet tile exactly, matching onLayout: 2*100 +
            // 3*20 = 260.
            int size = (iconSize * 2) + (iconPadding * 3);
            setMeasuredDimension(size, size);
        } else {
            // On phones the tile is half the screen width less three spacings, for example 1080/2
            // - 3*16 = 492. The icons keep iconSize and are not stretched to fit.
            int size = (Application.getInstance().getScreenWidth() / 2) - AppPreferences.getInstance().getSpacing() * 3;
            setMeasuredDimension(size, size);
        }

    }

    public void setCategoryItem(AppCategory item) {
        // Icons are filled by the same index rule the click handlers use. Empty slots are cleared
        // so that a reused tile shows no icon from an earlier category.
        categoryItem = item;

        if (item.getApps().size() > 0) {
            Drawable icon = item.getApps().get(0).getIcon();
            // The app's own drawable has its bounds set to a square of the computed cell size
            // before it is shown.
            icon.setBounds(0, 0, AppPreferences.getInstance().computeCellSize(), AppPreferences.getInstance().computeCellSize());
            firstIcon.setImageDrawable(icon);
        } else {
            firstIcon.setImageDrawable(null);
        }

        if (item.getApps().size() > 1) {
            Drawable icon = item.getApps().get(1).getIcon();
            icon.setBounds(0, 0, AppPreferences.getInstance().computeCellSize(), AppPreferences.getInstance().computeCellSize());
            secondIcon.setImageDrawable(icon);
        } else {
            secondIcon.setImageDrawable(null);
        }

        if (item.getApps().size() > 2) {
            Drawable icon = item.getApps().get(2).getIcon();
            icon.setBounds(0, 0, AppPreferences.getInstance().computeCellSize(), AppPreferences.getInstance().computeCellSize());
            thirdIcon.setImageDrawable(icon);
        } else {
            thirdIcon.setImageDrawable(null);
        }

        if (item.getApps().size() > 3) {
            if (item.getApps().size() == 4) {
                Drawable icon = item.getApps().get(3).getIcon();
                icon.setBounds(0, 0, AppPreferences.getInstance().computeCellSize(), AppPreferences.getInstance().computeCellSize());
                fourthIcon.setImageDrawable(icon);
            } else {
                // More than four apps: the last slot shows the category's own icon
                fourthIcon.setImageDrawable(item.getMoreIcon());
            }
        } else {
            fourthIcon.setImageDrawable(null);
        }
    }

    public void setCategoryFolderListener(CategoryFolderListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    public interface CategoryFolderListener {
        void onCategoryClick(View v, AppCategory item);
    }

}
