package com.ralrefen.openlauncher.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.dao.BaseTypeface;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.databinding.ActivitySettingsListBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.AlSelectItem;
import com.ralrefen.openlauncher.model.AppDefaultItem;
import com.ralrefen.openlauncher.model.AppLockItem;
import com.ralrefen.openlauncher.model.ControlCenterItem;
import com.ralrefen.openlauncher.model.CustomActionItem;
import com.ralrefen.openlauncher.model.HideAppItem;
import com.ralrefen.openlauncher.model.Item;
import com.ralrefen.openlauncher.service.OverlayService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import app.adapter.AppAdapter;
import app.adapter.AppDefaultAdapter;
import app.adapter.AppLockAdapter;
import app.adapter.AppSearchAdapter;
import app.adapter.AppSelectAdapter;
import app.adapter.ControlCenterAdapter;
import app.adapter.ControlCenterListener;
import app.adapter.CustomActionAdapter;
import app.adapter.HiddenAppAdapter;
import app.adapter.OptionAdapter;
import app.adapter.ReorderListener;
import app.adapter.ReorderableItemAdapter;
import app.adapter.StyleAdapter;
import app.core.AppDatabase;
import app.core.AppPreferences;
import app.model.AppCategory;
import app.util.AppPrefs;

/**
 * One settings list, chosen by the int extra EXTRA_LIST (one of the LIST_ constants). Each list
 * loads what is stored and its adapter stores what the user changes.
 */
public class SettingsListActivity extends AppCompatActivity {

    public static final String EXTRA_LIST = "list";
    /** The apps, with a tick on those hidden from the desktop, dock and app library. */
    public static final int LIST_HIDDEN_APPS = 0;
    /** The action a touch-button gesture runs; EXTRA_GESTURE says which gesture. */
    public static final int LIST_GESTURE_ACTION = 1;
    /** With LIST_GESTURE_ACTION: 0 single tap, 1 double tap, 2 long press. */
    public static final String EXTRA_GESTURE = "gesture";
    /** The transition of the home pages, applied to Home's desktop pager at once. */
    public static final int LIST_PAGE_TRANSITION = 2;
    /** The apps, each with a toggle that locks it. */
    public static final int LIST_APP_LOCK = 3;
    /** The apps chosen for the camera, maps, calculator and photos roles; a tap picks another. */
    public static final int LIST_DEFAULT_APPS = 4;
    /** The control centre's slot actions: those shown, in their order, then the others to add. */
    public static final int LIST_CONTROL_CENTER = 5;
    /** The app library's categories in their order; a category lists its apps, and more can be added. */
    public static final int LIST_CATEGORIES = 6;
    /** The font styles: the one picked draws the launcher's texts; a star marks a favourite. */
    public static final int LIST_FONTS = 7;

    /** The actions a gesture can run, in the order of the stored values (see getGestureActionLabel). */
    private static final int[] GESTURE_ACTIONS = {R.string.gesture_none, R.string.gesture_touch_panel,
            R.string.gesture_home, R.string.gesture_back, R.string.gesture_recents,
            R.string.gesture_notifications, R.string.gesture_control_center, R.string.gesture_power_menu,
            R.string.gesture_record_screen, R.string.gesture_lock_screen};
    private static final int[] GESTURE_TITLES = {R.string.settings_list_gesture_single,
            R.string.settings_list_gesture_double, R.string.settings_list_gesture_long};

    ActivitySettingsListBinding binding;
    /** Which list this screen shows. */
    private int list;
    /** Moves a row that is dragged by its handle, in lists that can be reordered. */
    ItemTouchHelper.Callback dragCallback;
    private ItemTouchHelper dragHelper;
    /** Where back goes from a list shown inside this screen; null leaves the screen. */
    private Runnable back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySettingsListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        list = getIntent().getIntExtra(EXTRA_LIST, LIST_HIDDEN_APPS);
        switch (list) {
            case LIST_GESTURE_ACTION:
                int gesture = getIntent().getIntExtra(EXTRA_GESTURE, 0);
                binding.title.setText(GESTURE_TITLES[gesture]);
                ArrayList<CustomActionItem> actions = new ArrayList<>();
                for (int action : GESTURE_ACTIONS) actions.add(new CustomActionItem(getString(action)));
                CustomActionAdapter actionAdapter = new CustomActionAdapter(this, actions, gesture);
                actionAdapter.setListener(position -> {
                    AppPreferences.getInstance().setGestureAction(gesture, position);
                    actionAdapter.notifyDataSetChanged();
                });
                binding.list.setAdapter(actionAdapter);
                break;
            case LIST_APP_LOCK:
                binding.title.setText(R.string.settings_list_app_lock);
                ArrayList<AppLockItem> locks = new ArrayList<>();
                for (App app : AppDatabase.getInstance(this).getApps()) locks.add(new AppLockItem(app));
                AppLockAdapter lockAdapter = new AppLockAdapter(this, locks);
                // a first locked app asks for the app-lock password, set up as the lock screen's type is
                lockAdapter.setListener(() -> {
                    if (locks.stream().noneMatch(AppLockItem::isStatus)
                            || !AppPreferences.getInstance().getCategoryPassword().isEmpty()) return;
                    boolean pin = AppPreferences.getInstance().getLockType() == 0;
                    startActivity(new Intent(this, pin ? SettingsPINActivity.class : SettingsPatternActivity.class)
                            .putExtra("categoryId", 1));
                });
                binding.list.setAdapter(lockAdapter);
                break;
            case LIST_DEFAULT_APPS:
                showDefaultApps();
                break;
            case LIST_CONTROL_CENTER:
                showControlCenterItems();
                break;
            case LIST_CATEGORIES:
                showCategories();
                break;
            case LIST_FONTS:
                binding.title.setText(R.string.settings_list_fonts);
                binding.list.setAdapter(new StyleAdapter(this, new ArrayList<>(Arrays.asList(BaseTypeface.STYLE.values())), style -> {
                    AppPrefs.getInstance().setCurrentFont(style.name());
                    binding.list.getAdapter().notifyDataSetChanged();
                }));
                break;
            case LIST_PAGE_TRANSITION:
                binding.title.setText(R.string.settings_list_page_transition);
                binding.list.setAdapter(new OptionAdapter(this, transformer -> {
                    if (Home.instance != null) Home.instance.binding.desktop.setPageTransformer(false, transformer);
                }));
                break;
            default:
                binding.title.setText(R.string.settings_list_hidden_apps);
                binding.list.setAdapter(new HiddenAppAdapter(this, hideAppItems()));
                break;
        }
    }

    /** The roles of AppRegistry.defaultPackages; a tap lists the apps, and the one picked is stored. */
    private void showDefaultApps() {
        binding.title.setText(R.string.settings_list_default_apps);
        back = null;
        ArrayList<AppDefaultItem> roles = new ArrayList<>();
        roles.add(new AppDefaultItem(7, R.string.default_app_camera));
        roles.add(new AppDefaultItem(9, R.string.default_app_maps));
        roles.add(new AppDefaultItem(11, R.string.default_app_calculator));
        roles.add(new AppDefaultItem(12, R.string.default_app_photos));
        AppDefaultAdapter adapter = new AppDefaultAdapter(this, roles);
        adapter.setListener(position -> {
            binding.title.setText(roles.get(position).getName(this));
            back = this::showDefaultApps;
            binding.list.setAdapter(new AppAdapter(this, app -> {
                AppPreferences.getInstance().setDefaultPackage(roles.get(position).getIndex(), app.getPackageName());
                showDefaultApps();
            }, new ArrayList<>(AppDatabase.getInstance(this).getApps())));
        });
        binding.list.setAdapter(adapter);
    }

    /**
     * The shown slot actions (drag to reorder, tap to remove) above the others (tap to add, up to
     * the centre's 12 slots); every change is stored at once.
     */
    private void showControlCenterItems() {
        binding.title.setText(R.string.settings_list_control_center);
        AppDatabase database = AppDatabase.getInstance(this);
        ArrayList<ControlCenterItem> shown = database.getControlCenterItems();
        ArrayList<ControlCenterItem> others = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.control_center_items);
        for (int id = 1; id <= names.length; id++) {
            boolean isShown = false;
            for (ControlCenterItem item : shown) isShown |= item.getId() == id;
            if (!isShown) others.add(new ControlCenterItem(id, names[id - 1]));
        }
        ControlCenterAdapter shownAdapter = new ControlCenterAdapter(this, shown, true);
        ControlCenterAdapter othersAdapter = new ControlCenterAdapter(this, others, false);
        ItemTouchHelper touchHelper = dragByHandle((from, to) -> {
            if (from.getBindingAdapter() != shownAdapter || to.getBindingAdapter() != shownAdapter) return false;
            shownAdapter.moveItem(from, to);
            database.setControlCenterItems(shown);
            return true;
        });
        ControlCenterListener listener = new ControlCenterListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                if (holder.getBindingAdapter() == shownAdapter) touchHelper.startDrag(holder);
            }

            @Override
            public void onItemClick(ControlCenterItem item) {
                if (shown.remove(item)) {
                    others.add(item);
                    others.sort((a, b) -> a.getId() - b.getId());
                } else if (shown.size() < 12) {
                    others.remove(item);
                    shown.add(item);
                }
                database.setControlCenterItems(shown);
                shownAdapter.notifyDataSetChanged();
                othersAdapter.notifyDataSetChanged();
            }
        };
        shownAdapter.setListener(listener);
        othersAdapter.setListener(listener);
        binding.list.setAdapter(new ConcatAdapter(shownAdapter, othersAdapter));
    }

    /**
     * Lets the list's rows be dragged up and down once their handle asks for it (startDrag on the
     * returned helper); move runs for each step and answers whether the row went there.
     */
    private ItemTouchHelper dragByHandle(BiPredicate<RecyclerView.ViewHolder, RecyclerView.ViewHolder> move) {
        dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                return move.test(from, to);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };
        if (dragHelper != null) dragHelper.attachToRecyclerView(null);
        dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(binding.list);
        return dragHelper;
    }

    /** The categories in their stored order; a drag by the handle stores the new order. */
    private void showCategories() {
        binding.title.setText(R.string.settings_list_categories);
        back = null;
        ArrayList<AppCategory> categories = new ArrayList<>();
        for (int id : AppPreferences.getInstance().getCategoryOrder()) categories.add(new AppCategory(id));
        ReorderableItemAdapter adapter = new ReorderableItemAdapter(this, categories);
        ItemTouchHelper touchHelper = dragByHandle((from, to) -> {
            adapter.onItemMove(from, to);
            AppPreferences.getInstance().setCategoryOrder(categories);
            return true;
        });
        adapter.setListener(new ReorderListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }

            @Override
            public void onActionClicked(AppCategory category) {
                selectCategoryApps(category);
            }

            @Override
            public void onItemClicked(AppCategory category) {
                showCategoryApps(category);
            }
        });
        binding.list.setAdapter(adapter);
    }

    /** The apps of one category, then the "add app" row. */
    private void showCategoryApps(AppCategory category) {
        binding.title.setText(category.getName());
        back = this::showCategories;
        ArrayList<App> apps = new ArrayList<>();
        for (App app : AppDatabase.getInstance(this).getApps()) {
            if (app.getCategoryId() == category.getId()) apps.add(app);
        }
        binding.list.setAdapter(new AppSearchAdapter(this, apps, () -> selectCategoryApps(category)));
    }

    /**
     * Every app, checked when it is in the category. A tap moves an app into the category, or a
     * checked one out to the other apps (9); the change is stored.
     */
    private void selectCategoryApps(AppCategory category) {
        binding.title.setText(category.getName());
        back = () -> showCategoryApps(category);
        ArrayList<AlSelectItem> items = new ArrayList<>();
        for (App app : AppDatabase.getInstance(this).getApps()) items.add(new AlSelectItem(app));
        AppSelectAdapter adapter = new AppSelectAdapter(items, category.getId());
        adapter.setListener(position -> {
            App app = items.get(position).getApp();
            app.setCategoryId(app.getCategoryId() == category.getId() ? 9 : category.getId());
            AppDatabase.getInstance(this).updateApps(List.of(app));
            adapter.notifyItemChanged(position);
        });
        binding.list.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (back != null) {
            back.run();
        } else {
            super.onBackPressed();
        }
    }

    /** Every app, as its stored home-screen item when it has one (that item holds its state). */
    private ArrayList<HideAppItem> hideAppItems() {
        AppDatabase database = AppDatabase.getInstance(this);
        List<Item> placed = database.getItems();
        ArrayList<HideAppItem> items = new ArrayList<>();
        for (App app : database.getApps()) {
            Item item = Item.newAppItem(app);
            for (Item stored : placed) {
                if (stored.getType() == Item.Type.APP && app.getPackageName().equals(stored.getPackageName())
                        && app.getClassName().equals(stored.getClassName())) {
                    item = stored;
                }
            }
            items.add(new HideAppItem(item));
        }
        return items;
    }

    /** Home, and the control centre after its list, show the changes when the user leaves the list. */
    @Override
    protected void onPause() {
        super.onPause();
        if (list == LIST_CONTROL_CENTER) {
            OverlayService.startServiceExt(this, OverlayService.ACION_DRAW_CENTER);
        }
        if (Home.instance != null) {
            Home.instance.refreshApps();
        }
    }
}
