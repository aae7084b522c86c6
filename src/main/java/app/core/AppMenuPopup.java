/*
 * Builds, places and shows the single context menu popup for a home screen item, and carries out
 * the action picked from it. show closes any earlier popup, fills a list of rows through
 * MenuAdapter and wires a MenuCallback whose handlers rename, uninstall, hide, remove, enable,
 * disable, open app details or share the item. show then works out where the window goes and
 * stores the anchor view, mode and offsets in static fields. showAnchored reads those fields to
 * open the window, either at once or after a press animation of a temporary copy of the icon or
 * widget. The dismiss listener undoes that: it turns swipe back on, fades the copy and clears the
 * shared state.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.activity.settings.SettingsActivity;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.theme.ThemeBackground;
import com.ralrefen.openlauncher.theme.ThemeConfig;
import com.ralrefen.openlauncher.view.DockNew;
import com.ralrefen.openlauncher.widget.CellContainer;
import com.ralrefen.openlauncher.widget.SMChild;
import com.ralrefen.openlauncher.widget.WidgetContainer;
import com.alnolor.base.view.TextViewExt;
import com.ralrefen.openlauncher.R;

import dialog.RenameDialog;
import menu.MenuAdapter;
import menu.MenuCallback;
import state.ItemState;
import app.util.CommonUtils;
import app.util.DeviceInfo;
import app.util.Logger;
import widget.AppItemView;

/**
 * Static state for the single open item menu. show fills the anchor fields and showAnchored reads
 * them.
 */
public class AppMenuPopup {

    /**
     * The window now open, or null. It is set to null by dismiss() and again by the dismiss
     * listener that show attaches.
     */
    public static PopupWindow popup = null;
    /**
     * Wall-clock millis of the last time a menu closed, written only by the dismiss listener;
     * nothing in this class reads it.
     */
    public static long lastDismissTime = 0;
    /**
     * The view showAnchored positions against, and null when no menu is pending. For widgets in an
     * SMChild and for items in a CellContainer it is a whole container, not the pressed view, and
     * the offsets are absolute.
     */
    private static View anchorView = null;
    /**
     * How showAnchored places the window: 0 is a plain drop-down, 1 is showAtLocation at absolute
     * offsets, and 2 is a drop-down with offsets. show itself only ever sets 1 or 2.
     */
    private static int anchorMode = 0;
    /**
     * In mode 1 this is the screen x where the window's left edge goes; in mode 2 it is a shift
     * from the anchor's left edge, and show sets it to 0 there.
     */
    private static int offsetX = 0;
    /**
     * In mode 1 this is the screen y of the window's top; in mode 2 it is a shift from the
     * anchor's bottom, which is negative when the menu must open upward.
     */
    private static int offsetY = 0;

    /**
     * Closes the current window if there is one and always clears anchorView, so a pending
     * showAnchored call then does nothing.
     */
    public static void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
        anchorView = null;
    }

    // 0 if the popup fits on screen, otherwise which third of the popup the anchor's center falls in
    private static int computeSide(int sideArrow, int anchorWidth, int popWidth) {
        // For example, with a 1080 px screen and a 400 px popup, an anchor at x 600 gives 600 +
        // 400 = 1000, which fits, so the result is 0.
        if (sideArrow + popWidth <= Application.getInstance().getScreenWidth()) {
            return 0;
        } else {
            // delta is the left x of a popup pushed flush against the right screen edge. delta1 is
            // a third of the popup's width. For example, with screen 1080, popup 400, x 800 and
            // anchor width 200, delta is 680 and delta1 is 133, and the anchor center is 900.
            // Since 900 lies between 813 and 946, the result is 1.
            int delta = Application.getInstance().getScreenWidth() - popWidth;
            int delta1 = popWidth / 3;
            int anchorRight = sideArrow + anchorWidth / 2;
            if (anchorRight <= delta + delta1) {
                return 0;
            } else if (anchorRight > delta + delta1 * 2) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Opens the window with the stored anchor fields. A non-null argument is the original anchor
     * view that show hid; in that case the overlay fades in first and the view is made visible
     * again when the fade ends.
     */
    private static void showAnchored(View icTmp) {
        // show clears anchorView through dismiss() and sets it again only in the placement
        // branches, so an item that matched no branch is never shown.
        if (anchorView == null || popup == null) return;
        if (icTmp != null) {
            // Clears the old listener before cancelling, so a stale end callback from an earlier
            // fade cannot show a view that belongs to another menu.
            Home.instance.binding.overlay.animate().setListener(null).cancel();
            Home.instance.binding.overlay.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Home.instance.binding.overlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    icTmp.setVisibility(View.VISIBLE);
                }
            }).start();
        }
        // Any anchorMode other than 0, 1 or 2 falls through the switch and opens nothing.
        switch (anchorMode) {
            case 0:
                popup.showAsDropDown(anchorView);
                break;
            case 1:
                popup.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
                break;
            case 2:
                popup.showAsDropDown(anchorView, offsetX, offsetY);
                break;
        }
    }

    /**
     * Opens the menu for item at anchor. isShortcut makes the window focusable. showIconTmp turns
     * on the press animation with a temporary copy, the three-choice dialog in uninstall, and the
     * onMenuClosed callback on close. menuListener may be null.
     */
    public static void show(Activity activity, View anchor, Item item, MenuListener menuListener, boolean isShortcut, boolean showIconTmp) {
        if (Home.instance != null) {
            Home.instance.closeOverlays();
        }
        // Closing the previous menu first keeps one window open at a time. It also resets
        // anchorView, so each placement branch below must set it again.
        dismiss();
        popup = new PopupWindow(activity);
        View contentView = activity.getLayoutInflater().inflate(R.layout.popup_menu_drag2, null);
        popup.setContentView(contentView);
        // Outside touches close the window. The background drawable set below is what lets
        // PopupWindow receive those touches on older platform releases.
        popup.setOutsideTouchable(true);
        // Only shortcut menus take key focus; other menus leave key input with the activity
        // underneath.
        if (isShortcut) popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout box = contentView.findViewById(R.id.box);
        // Only the right side gets padding, twice the side padding preference, which leaves room
        // at the window's right edge.
        box.setPadding(0, 0, AppPreferences.getInstance().getSidePadding() * 2, 0);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The theme's touch-popup padding replaces the list padding only when a custom icon pack
        // is active.
        if (IconPackManager.get().customIconPack()) {
            ThemeConfig.Padding padding = IconPackManager.get().themeConfig.popup_touch.getPadding();
            recyclerView.setPadding(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
        }

        // Each handler closes the window through the static popup field and then tells
        // menuListener, when one was given, what happened.
        MenuCallback menuCallback = new MenuCallback() {
            @Override
            public void onClose() {
                // Home hears about the close only when a temporary icon copy was used.
                if (showIconTmp) {
                    if (Home.instance != null)
                        Home.instance.onMenuClosed();
                }
                popup.dismiss();
            }

            @Override
            public void onRename() {
                // APP and SHORTCUT items are renamed by Home itself. GROUP and WIDGET items get a
                // RenameDialog. Any other type just closes the menu and notifies the listener.
                if (item.getType() != Item.Type.APP && item.getType() != Item.Type.SHORTCUT) {
                    if (item.getType() == Item.Type.GROUP) {
                        RenameDialog.show(item, activity, newLabel -> {
                            item.setLabel(newLabel);
                            // The item is saved back into the container it already has, so
                            // renaming never moves it; Home then redraws it.
                            Application.getInstance().database.saveItem(item, item.getContainer());
                            if (Home.instance != null) {
                                Home.instance.updateItem(item);
                            }
                        });
                    } else if (item.getType() == Item.Type.WIDGET) {
                        RenameDialog.show(item, activity, newLabel -> {
                            item.setLabel(newLabel);
                            Application.getInstance().database.saveItem(item, item.getContainer());
                            if (Home.instance != null) {
                                Home.instance.updateItem(item);
                            }
                        });
                    }
                } else {
                    if (Home.instance != null) {
                        Home.instance.renameItem(item);
                    }
                }
                // The menu closes, and the listener is told of the rename, as soon as the dialog
                // opens, before the user enters or confirms a new label.
                popup.dismiss();
                if (menuListener != null) {
                    menuListener.onRename(item);
                    menuListener.onItemAction(item);
                }
            }

            @Override
            public void onUninstall() {
                try {
                    // Only APP items with a package name can be uninstalled. SHORTCUT and ACTION
                    // items are deleted from the launcher, and WIDGET items are removed; other
                    // types do nothing here.
                    if (item.getType() == Item.Type.APP && !TextUtils.isEmpty(item.getPackageName())) {
                        // With the temporary icon in use, a dialog lets the user choose uninstall,
                        // hide or cancel instead of uninstalling at once.
                        if (showIconTmp) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_hide, null);
                            builder.setView(dialogView);

                            if (AppPreferences.getInstance().isDarkMode()) {
                                dialogView.findViewById(R.id.rlHideApp).setBackgroundResource(R.drawable.bg_popup_menu_dark);
                                ((TextViewExt) dialogView.findViewById(R.id.titleDialog)).setTextColor(ContextCompat.getColor(activity, R.color.white));
                                ((TextViewExt) dialogView.findViewById(R.id.tvHideApp)).setTextColor(ContextCompat.getColor(activity, R.color.white));
                            }

                            final AlertDialog dialog = builder.create();
                            // A transparent window background leaves only the layout's own
                            // background visible around the dialog.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            TextViewExt titleDialog = dialogView.findViewById(R.id.titleDialog);
                            titleDialog.setText(activity.getString(R.string.area105).replace("xxxxxx", item.getLabel()));

                            dialogView.findViewById(R.id.radioUninstall).setOnClickListener(v -> {
                                try {
                                    // If the package is no longer installed, getApplicationInfo
                                    // throws. The catch below logs it, and the dialog still
                                    // closes.
                                    ApplicationInfo systemPkgInfo = activity.getPackageManager().getApplicationInfo(item.getPackageName(), 0);
                                    // System apps cannot be removed by the user, so a toast is
                                    // shown instead of the uninstall screen.
                                    if ((systemPkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                        Toast.makeText(activity, activity.getString(R.string.uninstall_app_toast), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The launcher's own package is uninstalled only through
                                        // an entry whose class is SettingsActivity; other entries
                                        // of its own package get the toast.
                                        if ((!item.getPackageName().equals(activity.getPackageName()) || item.getClassName().equals(SettingsActivity.class.getName()))) {
                                            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                                            // ACTION_DELETE with a package: URI asks the system to
                                            // show its uninstall confirmation. NEW_TASK lets it
                                            // start outside the activity's task.
                                            uninstallIntent.setData(Uri.parse("package:" + item.getPackageName()));
                                            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(uninstallIntent);
                                        } else {
                                            Toast.makeText(activity, activity.getString(R.string.uninstall_app_toast), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error("ivDelete", e);
                                }
                                dialog.dismiss();
                            });

                            dialogView.findViewById(R.id.radioHide).setOnClickListener(v -> {
                                // Hiding marks the item Delete in the database and then removes
                                // its views from the current desktop page and the current dock
                                // page. Other pages are refreshed only through updatePages.
                                Application.getInstance().database.setItemState(item, ItemState.Delete);
                                if (Home.instance != null) {
                                    for (View view : Home.instance.binding.desktop.getCurrentPage().getAllCells()) {
                                        // Views are matched by the id of the Item in their tag, so
                                        // every copy of the app on the current page is removed.
                                        if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                                            Home.instance.binding.desktop.getCurrentPage().removeView(view);
                                        }
                                    }
                                    // The page is refreshed before updatePages, so the page count
                                    // reflects the removed views.
                                    Home.instance.binding.desktop.getCurrentPage().refreshPage(Home.instance.binding.desktop.getCurrentItem());
                                    Home.instance.binding.desktop.updatePages();

                                    for (View view : Home.instance.binding.dock.getCurrentPage().getAllCells()) {
                                        if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                                            Home.instance.binding.dock.getCurrentPage().removeView(view);
                                        }
                                    }
                                    Home.instance.binding.dock.refresh();
                                }
                                dialog.dismiss();
                            });

                            dialogView.findViewById(R.id.radioCancel).setOnClickListener(v -> dialog.dismiss());
                        } else {
                            // Without the dialog, the same system-app and own-package checks
                            // apply, but the uninstall screen opens at once.
                            ApplicationInfo systemPkgInfo = activity.getPackageManager().getApplicationInfo(item.getPackageName(), 0);
                            if ((systemPkgInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                Toast.makeText(activity, activity.getString(R.string.uninstall_app_toast), Toast.LENGTH_SHORT).show();
                            } else {
                                if ((!item.getPackageName().equals(activity.getPackageName()) || item.getClassName().equals(SettingsActivity.class.getName()))) {
                                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                                    uninstallIntent.setData(Uri.parse("package:" + item.getPackageName()));
                                    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(uninstallIntent);
                                    // The panel closes and the drawer reloads right after the
                                    // uninstall screen starts, before the user has confirmed it.
                                    if (Home.instance.binding.panel.getVisibility() == View.VISIBLE) {
                                        Home.instance.binding.panel.close();
                                    }
                                    Home.instance.binding.appDrawer.refreshApps(true);
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.uninstall_app_toast), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else if (item.getType() == Item.Type.SHORTCUT || item.getType() == Item.Type.ACTION) {
                        // Shortcuts and actions belong only to the launcher, so they are dropped
                        // from the desktop, the dock and the database instead of uninstalled.
                        Toast.makeText(activity, R.string.uninstall_desktop_shortcut_toast, Toast.LENGTH_SHORT).show();
                        if (Home.instance != null) {
                            if (Home.instance.binding != null) {
                                Home.instance.binding.desktop.removeItem(item);
                                Home.instance.binding.desktop.updatePages();
                            }
                            if (Home.instance.binding != null) {
                                Home.instance.binding.dock.removeItem(item);
                                Home.instance.binding.dock.refresh();
                            }
                        }
                        Application.getInstance().database.deleteItem(item, false);
                        if (Home.instance.binding.panel.getVisibility() == View.VISIBLE) {
                            Home.instance.binding.panel.close();
                        }
                    } else if (item.getType() == Item.Type.WIDGET) {
                        Toast.makeText(activity, R.string.uninstall_desktop_widget_toast, Toast.LENGTH_SHORT).show();
                        if (Home.instance != null) {
                            // A widget inside an SMChild is removed from the smContainer's child,
                            // and any other widget from the desktop. Both paths release the widget
                            // by its intValue.
                            if (anchor.getParent() instanceof SMChild) {
                                if (Home.instance.binding != null) {
                                    Home.instance.binding.smContainer.getSmChild().removeWidget(item);
                                }
                                Home.instance.removeWidget(item.intValue);
                            } else {
                                if (Home.instance.binding != null) {
                                    Home.instance.binding.desktop.removeWidget(item);
                                }
                                Home.instance.removeWidget(item.intValue);
                            }
                        }
                        Application.getInstance().database.deleteItem(item, false);
                    }
                } catch (Exception e) {
                    // Any failure in the branches above is only logged; the menu still closes and
                    // the listener is still notified below.
                    Logger.error("onClickUninstall", e);
                }
                popup.dismiss();
                if (menuListener != null) {
                    // The listener gets onUninstall and then onRemoved whatever branch ran,
                    // including when only the choice dialog was opened or the uninstall was
                    // refused.
                    menuListener.onUninstall();
                    menuListener.onRemoved();
                }
            }

            @Override
            public void onHide() { //Hide without confirm
                popup.dismiss();
                // Does the same as the dialog's hide choice, but without asking, and reports
                // onItemAction instead of onRemoved.
                Application.getInstance().database.setItemState(item, ItemState.Delete);
                if (Home.instance != null) {
                    for (View view : Home.instance.binding.desktop.getCurrentPage().getAllCells()) {
                        if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                            Home.instance.binding.desktop.getCurrentPage().removeView(view);
                        }
                    }
                    Home.instance.binding.desktop.getCurrentPage().refreshPage(Home.instance.binding.desktop.getCurrentItem());
                    Home.instance.binding.desktop.updatePages();

                    for (View view : Home.instance.binding.dock.getCurrentPage().getAllCells()) {
                        if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                            Home.instance.binding.dock.getCurrentPage().removeView(view);
                        }
                    }
                    Home.instance.binding.dock.refresh();
                }
                if (menuListener != null) menuListener.onItemAction(item);
            }

            @Override
            public void onRemove() {
                popup.dismiss();
                // Removal goes through Home by intValue; this handler itself writes nothing to the
                // database.
                if (Home.instance != null)
                    Home.instance.removeItem(item.intValue);
                if (menuListener != null) menuListener.onRemoved();
            }

            @Override
            public void onDismiss() {
                popup.dismiss();
            }

            @Override
            public void onAppInfo() { //App details settings
                // Only APP or SHORTCUT items with a package name open app details. resolveActivity
                // avoids starting an intent that no activity can handle.
                if ((item.getType() == Item.Type.APP || item.getType() == Item.Type.SHORTCUT)
                        && !TextUtils.isEmpty(item.getPackageName())) {
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", item.getPackageName(), null));
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (settingsIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(settingsIntent);
                    }
                }
                popup.dismiss();
                if (menuListener != null) menuListener.onAppInfo();
            }

            @Override
            public void onIconPack() {
                popup.dismiss();
                if (menuListener != null) menuListener.onIconPack(item);
            }

            @Override/* Enable Item */
            public void onEnable() {
                popup.dismiss();
                // Enabling sets the item Visible and adds it back to the desktop. A toast confirms
                // it even when Home is not available.
                Application.getInstance().database.setItemState(item, ItemState.Visible);
                if (Home.instance != null) {
                    if (Home.instance.binding != null) {
                        Home.instance.binding.desktop.addItem(item);
                    }
                }
                Toast.makeText(activity, R.string.enable_app_dscr, Toast.LENGTH_SHORT).show();
                if (menuListener != null) menuListener.onItemAction(item);
            }

            @Override/* Disable Item */
            public void onDisable() {
                // The menu closes before the confirmation dialog, and cancelling that dialog
                // changes nothing.
                popup.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.disable_app_dscr_title);
                builder.setMessage(activity.getString(R.string.disable_app_dscr).replace("xxxxxx", item.getLabel()));
                builder.setNegativeButton(R.string.cancel2, (dialog, which) -> {
                });
                builder.setPositiveButton(R.string.ok3, (dialog, which) -> {
                    // Confirming sets the item Gone, removes its views as hide does, then reloads
                    // the database, the drawer and Home's app list.
                    Application.getInstance().database.setItemState(item, ItemState.Gone);
                    if (Home.instance != null) {
                        for (View view : Home.instance.binding.desktop.getCurrentPage().getAllCells()) {
                            if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                                Home.instance.binding.desktop.getCurrentPage().removeView(view);
                            }
                        }
                        Home.instance.binding.desktop.getCurrentPage().refreshPage(Home.instance.binding.desktop.getCurrentItem());
                        Home.instance.binding.desktop.updatePages();

                        for (View view : Home.instance.binding.dock.getCurrentPage().getAllCells()) {
                            if (view instanceof AppItemView && view.getTag() != null && view.getTag() instanceof Item && item.getId().equals(((Item) view.getTag()).getId())) {
                                Home.instance.binding.dock.getCurrentPage().removeView(view);
                            }
                        }
                        Home.instance.binding.dock.refresh();
                        // The toast text is built from the launcher's own app_name, not from the
                        // item's label.
                        Toast.makeText(Home.instance,
                                Home.instance.getString(R.string.disable_app_toast)
                                        .replace("xxxxxx", Home.instance.getString(R.string.app_name)),
                                Toast.LENGTH_SHORT).show();
                        Application.getInstance().database.refresh();
                        if (Home.instance.binding != null) {
                            Home.instance.binding.appDrawer.refreshApps(false);
                        }
                        Home.instance.refreshApps();
                    }
                    // The listener hears about the disable only after confirmation and only after
                    // the reload above.
                    if (menuListener != null) {
                        menuListener.onItemAction(item);
                        menuListener.onRefresh();
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }

            @Override
            public void onShare() { //share
                if ((item.getType() == Item.Type.APP || item.getType() == Item.Type.SHORTCUT)
                        && !TextUtils.isEmpty(item.getPackageName())) {
                    // The shared text is a store listing link built from the package name; items
                    // without one share nothing.
                    String storeLink = "https://play.google.com/store/apps/details?id=" + item.getPackageName();
                    CommonUtils.shareText(activity, storeLink, "", "Choosen Application");
                }
                popup.dismiss();
                if (menuListener != null) menuListener.onShare();
            }
        };

        // The adapter decides which rows appear from the item and from showIconTmp. Its row count
        // and total height drive the sizing below.
        MenuAdapter adapter = new MenuAdapter(activity, item, menuCallback, showIconTmp);
        recyclerView.setAdapter(adapter);
        ThemeBackground background = contentView.findViewById(R.id.iv_bg);
        // The theme supplies a background sized for the number of rows.
        background.setBg(IconPackManager.get().themeConfig.popup_touch.getBackground(adapter.getItemCount()));
        // totalHeight decides below whether the menu opens under the anchor or above it.
        int totalHeight = adapter.getTotalHeight();

        try {
            // There are three placement cases: widgets inside an SMChild, items in a CellContainer
            // (desktop or dock grid), and all other anchors as a plain drop-down.
            if (anchor.getParent() instanceof SMChild) {
                // Only widgets are placed in this branch; for any other item here anchorView stays
                // null from dismiss(), so showAnchored shows nothing.
                if (item.getType() == Item.Type.WIDGET) {
                    int[] pos = new int[2];
                    anchor.getLocationOnScreen(pos);
                    offsetX = pos[0] + Application.getInstance().leftInset;
                    // The popup width is taken as the dp175 dimension, both here and in the
                    // CellContainer branch.
                    int side = computeSide(offsetX, anchor.getWidth(), activity.getResources().getDimensionPixelSize(R.dimen.dp175));
                    // For example, an anchor at y 1500 with height 300 and a 400 px menu needs
                    // 2200. If the container is 2000 tall, the menu goes above at 1500 - 400 +
                    // topInset - 5dp. Above the anchor, the styles ending in _bottom are used;
                    // below it, the styles ending in _top.
                    if (pos[1] + anchor.getHeight() + totalHeight > Home.instance.binding.smContainer.getHeight()) {
                        offsetY = pos[1] - totalHeight + Application.getInstance().topInset;
                        offsetY -= CommonUtils.dpToPx(activity, 5);
                        switch (side) {
                            case 0:
                                popup.setAnimationStyle(R.style.bounce_sm_right_bottom);
                                break;
                            case 1:
                                popup.setAnimationStyle(R.style.bounce_sm_center_bottom);
                                break;
                            case 2:
                                popup.setAnimationStyle(R.style.bounce_sm_left_bottom);
                                break;
                            default:
                                popup.setAnimationStyle(R.style.bounce_sm_center_bottom);
                                break;
                        }
                    } else {
                        offsetY = pos[1] + anchor.getHeight();
                        switch (side) {
                            case 0:
                                popup.setAnimationStyle(R.style.bounce_sm_right_top);
                                break;
                            case 1:
                                popup.setAnimationStyle(R.style.bounce_sm_center_top);
                                break;
                            case 2:
                                popup.setAnimationStyle(R.style.bounce_sm_left_top);
                                break;
                            default:
                                popup.setAnimationStyle(R.style.bounce_sm_center_top);
                                break;
                        }
                    }
                    // The container serves as the anchor only for its window token, because
                    // showAtLocation uses the absolute offsets computed above.
                    anchorMode = 1;
                    anchorView = Home.instance.binding.smContainer;
                }
            } else if (anchor.getParent() instanceof CellContainer) {
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                offsetX = pos[0] + Application.getInstance().leftInset;
                // Moves left by 4% of the anchor width. A 200 px anchor gives 8.000004, so an
                // offsetX of 500 becomes 491.999996, and the compound assignment truncates it to
                // 491.
                offsetX -= anchor.getWidth() * 0.08000004f / 2;
                int side = computeSide(offsetX, anchor.getWidth(), activity.getResources().getDimensionPixelSize(R.dimen.dp175));
                // Unlike the SMChild branch, this test uses >=, so a menu that exactly reaches the
                // layout bottom still opens above.
                if (pos[1] + anchor.getHeight() + totalHeight >= Home.instance.binding.desktopLayout.getHeight()) {
                    offsetY = pos[1] - totalHeight + Application.getInstance().topInset;
                    offsetY -= anchor.getHeight() * 0.08000004f / 2;
                    offsetY -= CommonUtils.dpToPx(activity, 5);
                    switch (side) {
                        case 0:
                            popup.setAnimationStyle(R.style.bounce_sm_right_bottom);
                            break;
                        case 1:
                            popup.setAnimationStyle(R.style.bounce_sm_center_bottom);
                            break;
                        case 2:
                            popup.setAnimationStyle(R.style.bounce_sm_left_bottom);
                            break;
                        default:
                            popup.setAnimationStyle(R.style.bounce_sm_center_bottom);
                            break;
                    }
                } else {
                    offsetY = pos[1] + anchor.getHeight();
                    offsetY += anchor.getHeight() * 0.08000004f / 2;
                    // For APP items the y moves up by iconPaddingTop and then down 5dp.
                    if (item.getType() == Item.Type.APP) {
                        offsetY -= Application.getInstance().iconPaddingTop;
                        offsetY += CommonUtils.dpToPx(activity, 5);
                    }
                    switch (side) {
                        case 0:
                            popup.setAnimationStyle(R.style.bounce_sm_right_top);
                            break;
                        case 1:
                            popup.setAnimationStyle(R.style.bounce_sm_center_top);
                            break;
                        case 2:
                            popup.setAnimationStyle(R.style.bounce_sm_left_top);
                            break;
                        default:
                            popup.setAnimationStyle(R.style.bounce_sm_center_top);
                            break;
                    }
                }
                anchorMode = 1;
                anchorView = Home.instance.binding.desktopLayout;
            } else {
                // Other parents use a drop-down. It stays below when it ends above the navigation
                // bar; otherwise, for example, an anchor 150 tall and a menu 400 tall give -550,
                // which puts the menu's bottom at the anchor's top.
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                anchorMode = 2;
                anchorView = anchor;
                offsetX = 0;
                if (pos[1] + anchor.getHeight() + totalHeight <= Application.getInstance().getScreenHeight() - DeviceInfo.getInstance().getNavigationBarHeight()) {
                    offsetY = 0;
                } else {
                    offsetY = -anchor.getHeight() - totalHeight;
                }
            }

            if (Home.instance != null) {
                if (Home.instance.binding != null) {
                    // Desktop paging is off while the menu is open; the dismiss listener turns it
                    // back on.
                    Home.instance.binding.desktop.setSwipeEnable(false);
                }

                if (showIconTmp) {
                    try {
                        if (anchor instanceof AppItemView) {
                            AppItemView itemView = (AppItemView) anchor;

                            Home.instance.binding.icTmp.setAppItemView(itemView);
                            // The anchor's grandparent tells a dock icon from a desktop icon,
                            // since each needs its container's offsets added.
                            if (!(anchor.getParent().getParent() instanceof DockNew)) {
                                // The copy is one cell wide, so it is centered in the item's width
                                // by half the difference.
                                Home.instance.binding.icTmp.setX(anchor.getX() + ((itemView.getWidth() - AppPreferences.getInstance().getCellSize()) / 2) + Home.instance.binding.desktop.getX());
                                Home.instance.binding.icTmp.setY(anchor.getY() + AppItemView.topOffset + Home.instance.binding.desktopLayout.getY());
                            } else {
                                Home.instance.binding.icTmp.setX(anchor.getX() + ((itemView.getWidth() - AppPreferences.getInstance().getCellSize()) / 2) + Home.instance.binding.dock.getX());
                                // A two-row dock uses half the small dock height instead of
                                // AppItemView.topOffset for the vertical offset.
                                if (activity.getResources().getBoolean(R.bool.two_row_dock)) {
                                    Home.instance.binding.icTmp.setY(anchor.getY()
                                            + Home.instance.binding.desktopLayout.getY()
                                            + Home.instance.binding.dock.getY()
                                            + activity.getResources().getDimensionPixelSize(R.dimen.dock_height_small_half));
                                } else {
                                    Home.instance.binding.icTmp.setY(anchor.getY()
                                            + AppItemView.topOffset
                                            + Home.instance.binding.desktopLayout.getY()
                                            + Home.instance.binding.dock.getY());
                                }
                            }
                            Home.instance.binding.icTmp.setAlpha(1f);
                            Home.instance.binding.icTmp.setVisibility(View.VISIBLE);
                            // The real icon is hidden so only the copy animates. It is shown again
                            // when the overlay fade in showAnchored ends, or when the menu closes.
                            anchor.setVisibility(View.GONE);

                            // The press effect shrinks the copy to 0.94 over 120 ms and then grows
                            // it to 1.08 over 160 ms. The menu opens as the growth starts.
                            Home.instance.binding.icTmp.animate()
                                    .scaleX(0.94f).scaleY(0.94f)
                                    .setDuration(120)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            Home.instance.binding.icTmp.animate()
                                                    .scaleX(1.08f).scaleY(1.08f)
                                                    .setDuration(160)
                                                    .setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {
                                                            super.onAnimationStart(animation);
                                                            animateShow(anchor);
                                                        }
                                                    })
                                                    .start();
                                        }
                                    }).start();
                        } else if (anchor instanceof WidgetContainer) {
                            // Widgets inside an SMChild get no snapshot animation; the menu opens
                            // directly.
                            if (anchor.getParent() instanceof SMChild) {
                                showAnchored(null);
                            } else {
                                try {
                                    // The snapshot is taken from the drawing cache, which is
                                    // turned off again right after the copy is made.
                                    anchor.setDrawingCacheEnabled(true);
                                    Bitmap bitmap = Bitmap.createBitmap(anchor.getDrawingCache());
                                    anchor.setDrawingCacheEnabled(false);

                                    Home.instance.binding.ivWidgetTmp.setImageBitmap(bitmap);
                                    Home.instance.binding.ivWidgetTmp.setX(anchor.getX() + Home.instance.binding.desktop.getX());
                                    Home.instance.binding.ivWidgetTmp.setY(anchor.getY() + Home.instance.binding.desktopLayout.getY());
                                    Home.instance.binding.ivWidgetTmp.setAlpha(1f);
                                    Home.instance.binding.ivWidgetTmp.setVisibility(View.VISIBLE);
                                    anchor.setVisibility(View.GONE);

                                    Home.instance.binding.ivWidgetTmp.animate()
                                            .scaleX(0.94f).scaleY(0.94f)
                                            .setDuration(120)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    Home.instance.binding.ivWidgetTmp.animate()
                                                            .scaleX(1.08f).scaleY(1.08f)
                                                            .setDuration(160)
                                                            .setListener(new AnimatorListenerAdapter() {
                                                                @Override
                                                                public void onAnimationStart(Animator animation) {
                                                                    super.onAnimationStart(animation);
                                                                    animateShow(anchor);
                                                                }
                                                            })
                                                            .start();
                                                }
                                            }).start();
                                } catch (Throwable t) {
                                    // If the snapshot fails, the stale image is cleared and the
                                    // menu opens without animation.
                                    Logger.warn("show widgetivTmp", t);
                                    Home.instance.binding.ivWidgetTmp.setImageDrawable(null);
                                    showAnchored(null);
                                }
                            }
                        } else showAnchored(null);
                    } catch (Exception e) {
                        Logger.log("hiện icTmp " + e.getMessage());
                        // Any failure while preparing the copy still opens the menu without
                        // animation.
                        showAnchored(null);
                    }
                } else showAnchored(null);
            }
        } catch (Exception e) {
            // An error while placing the menu is logged. The window may then never show, but the
            // dismiss listener below is still attached.
            Logger.error("show popup window", e);
        }
        // Runs on every close, whether it came from a handler, an outside touch or dismiss(), and
        // undoes what show set up.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lastDismissTime = System.currentTimeMillis();
                if (menuListener != null) menuListener.onDismissed();
                // Clearing both fields makes a later showAnchored call a no-op until show runs
                // again.
                if (popup != null) popup = null;
                anchorView = null;
                if (Home.instance != null) {
                    if (Home.instance.binding != null) {
                        Home.instance.binding.desktop.setSwipeEnable(true);
                    }
                    if (showIconTmp) {
                        // Each visible temporary copy fades out and returns to normal scale. The
                        // real view is shown as the fade starts, and the copy is removed and Home
                        // told when it ends.
                        if (Home.instance.binding.icTmp.getVisibility() == View.VISIBLE) {
                            Home.instance.binding.icTmp.animate()
                                    .alpha(0f)
                                    .scaleX(1f).scaleY(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);

                                            anchor.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Home.instance.binding.icTmp.setVisibility(View.GONE);
                                            Home.instance.onIconTmpHidden();
                                        }
                                    }).start();
                        }
                        if (Home.instance.binding.ivWidgetTmp.getVisibility() == View.VISIBLE) {
                            Home.instance.binding.ivWidgetTmp.animate()
                                    .alpha(0f)
                                    .scaleX(1f).scaleY(1f)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);

                                            anchor.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            Home.instance.binding.ivWidgetTmp.setVisibility(View.GONE);
                                            Home.instance.onIconTmpHidden();
                                        }
                                    }).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the start of the grow animation with the original anchor, so that view reappears
     * once the overlay fade finishes.
     */
    static void animateShow(View icTmp) {
        showAnchored(icTmp);
    }

    /**
     * Callbacks for callers of show, with empty defaults so a subclass overrides only what it
     * needs.
     */
    public abstract static class MenuListener {
        /**
         * Called as the rename starts, before any new label is saved.
         */
        public void onRename(Item item) {

        }

        /**
         * Called after app details open, and also when the item has no package and nothing opened.
         */
        public void onAppInfo() {

        }

        /**
         * The menu does not change icons itself; handling the icon pack choice is left entirely to
         * this callback.
         */
        public void onIconPack(Item item) {

        }

        /**
         * Called after the share sheet opens, or right away when the item has nothing to share.
         */
        public void onShare() {

        }

        /**
         * Called before onRemoved on every uninstall choice, whether or not anything was actually
         * removed.
         */
        public void onUninstall() {

        }

        /** After an action changed the item (renamed, hidden, enabled, disabled). */
        public void onItemAction(Item item) {

        }

        /** After the apps were reloaded. */
        public void onRefresh() {

        }

        /** When the menu closes, whatever closed it. */
        public void onDismissed() {

        }

        /** After the item was uninstalled or removed. */
        public void onRemoved() {

        }
    }
}
