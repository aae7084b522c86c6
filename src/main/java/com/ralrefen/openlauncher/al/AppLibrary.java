/*
 * Shows the launcher's app library: apps grouped into category folders on a grid, a flat
 * searchable list, and a folder opened as an animated overlay. loadApps builds the folders off the
 * UI thread, giving each unassigned app a category id from the category database, fixed package
 * rules or the package manager, then posts the sorted folders to the adapter; updateRecentFolder
 * patches only the recent folder between full loads. Each search edit runs filterApps on a
 * background task whose results are posted back. Touch handling slides the whole view on
 * horizontal drags and opens search on downward pulls at the grid's top. isAnimating, shared with
 * AppLibraryAnimationListener, stops folder open and close animations from overlapping.
 */
package com.ralrefen.openlauncher.al;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.Item;

import app.ads.AdsManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.util.DimenUtils;
import app.util.Logger;
import app.util.TaskRunner;

import com.ralrefen.openlauncher.databinding.AppLibraryBinding;

import app.model.AppCategory;

import screen.ScreenDimens;

import db.CategoryDb;

import app.core.AppDatabase;
import app.core.AppLauncher;
import app.core.AppPreferences;
import app.core.AppRegistry;

import widget.AppCell;
import widget.TutorialCallback;

public class AppLibrary extends FrameLayout {

    /**
     * Set in init, which the constructor calls, so the methods below use it without a null check.
     */
    private AppLibraryBinding binding;
    private AppListAdapter appAdapter;
    private CategoryFolderAdapter folderAdapter;
    /**
     * Set when each loadApps starts; updateRecentFolder compares against it to pick a patch or a
     * full rebuild. While it is still 0 the elapsed time is far above 12 hours, so the first
     * refresh always rebuilds.
     */
    private long lastLoadTime = 0;
    /**
     * Package-private so AppLibraryAnimationListener can clear it when the folder-open animation
     * ends; closeFolder clears it in its own listener.
     */
    boolean isAnimating = false;
    /**
     * Normalized text of the last non-empty search, written on the background thread in
     * filterApps; a new query that contains it only narrows the list already shown.
     */
    private String lastQuery = "";
    /**
     * Created once by showFolders and reused on every switch back to the folder grid;
     * onInterceptTouchEvent reads it to tell whether the grid is scrolled to its top.
     */
    private GridLayoutManager gridLayoutManager;

    // swipeMode: 0 = chưa xác định, 1 = vuốt ngang, 2 = vuốt xuống
    // -1 = đã mở search, bỏ qua
    private int swipeMode = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, shared by onInterceptTouchEvent and
     * onTouchEvent so both measure drags from the same point.
     */
    private float touchStartX, touchStartY;
    /**
     * Holds the down timestamp until the finger lifts, then is overwritten with the gesture's
     * length in milliseconds, the divisor for release speed.
     */
    private long touchDownTime;

    /**
     * Inflation constructor; init builds the full view tree here, before any other method can run.
     */
    public AppLibrary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Switches the recycler view to the folder grid only when it is not already the adapter, so
     * repeated calls change nothing. The grid has 4 columns on tablets and 2 on phones; the fast
     * scroll bar is hidden because scrollToLetter works only on the list.
     */
    private void showFolders() {
        if (!(binding.recyclerView.getAdapter() instanceof CategoryFolderAdapter)) {
            binding.contentLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.recyclerView.getLayoutParams();
            params.leftMargin = params.rightMargin = AppPreferences.getInstance().getSpacing();
            binding.recyclerView.setLayoutParams(params);

            if (getResources().getBoolean(R.bool.isTablet)) {
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) binding.headerLayout.getLayoutParams();
                // On tablets the header is half the recycler view's current width, the same ratio
                // updateLayoutWidth uses.
                headerParams.width = params.width / 2;
                binding.headerLayout.setLayoutParams(headerParams);
            }

            if (gridLayoutManager == null) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    gridLayoutManager = new GridLayoutManager(getContext(), 4);
                } else {
                    gridLayoutManager = new GridLayoutManager(getContext(), 2);
                }
            }
            binding.recyclerView.setLayoutManager(gridLayoutManager);
            // The grid is marked fixed-size; showApps clears this for the list.
            binding.recyclerView.setHasFixedSize(true);
            binding.recyclerView.setAdapter(folderAdapter);
            binding.fastScrollView.setVisibility(GONE);
        }
    }

    /**
     * Switches to the flat app list, again only when it is not already shown, and centers it with
     * side margins computed from the screen and content widths.
     */
    private void showApps() {
        if (!(binding.recyclerView.getAdapter() instanceof AppListAdapter)) {
            binding.contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = Application.getInstance().getScreenWidth() / 2 - AppPreferences.getInstance().getSpacing();
            int size2 = AdsManager.getInstance().getContentWidth() / 2 - AppPreferences.getInstance().getSpacing() * 3;
            // Worked example: screen 1080, content width 1000, spacing 20 give size 520, size2 440
            // and margin 20 + 80 / 2 = 60 on each side. updateAppListWidth applies the same
            // formula to the header.
            int margin = AppPreferences.getInstance().getSpacing() + (size - size2) / 2;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.recyclerView.getLayoutParams();
            params.leftMargin = margin;
            params.rightMargin = margin;
            binding.recyclerView.setLayoutParams(params);

            if (getResources().getBoolean(R.bool.isTablet)) {
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) binding.headerLayout.getLayoutParams();
                // On tablets the header takes the list's full width, not half as in folder mode.
                headerParams.width = params.width;
                binding.headerLayout.setLayoutParams(headerParams);
            }

            // A new linear manager is made on every switch, unlike the grid manager, which is
            // kept.
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.setHasFixedSize(false);
            binding.recyclerView.setAdapter(appAdapter);
            binding.fastScrollView.setVisibility(VISIBLE);
        }
    }

    /**
     * Builds the view tree once: inflates the layout, sets up both adapters, the folder overlay
     * and the search panel, and starts in folder mode.
     */
    private void init() {
        binding = AppLibraryBinding.inflate(
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(binding.getRoot(), lp);

        // Posted, so the width update runs on a later turn of the UI message loop, after
        // construction has finished.
        post(this::updateLayoutWidth);
        // Registering a click listener makes the view clickable, so super.onTouchEvent returns
        // true for ACTION_DOWN and this view keeps receiving the move and up events its swipe
        // handling needs.
        setOnClickListener(AppLibrary::onRootClick);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag of the list or grid dismisses the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AppLauncher.hideKeyboard(getContext(), binding.searchEditText);
                }
            }
        });

        // --- Folder adapter ---
        folderAdapter = new CategoryFolderAdapter(getContext());
        // Tapping a folder opens it as the overlay; showFolders makes the grid the starting mode,
        // before the list adapter exists.
        folderAdapter.setCategoryFolderListener(this::openFolder);
        showFolders();

        // --- App list adapter ---
        appAdapter = new AppListAdapter(getContext());
        // Tapping an app in the list only hides the keyboard here.
        appAdapter.setAppListener(this::hideKeyboard);
        // Letters picked on the fast scroll bar jump the list to the first matching app.
        binding.fastScrollView.setFastScrollViewListener(this::scrollToLetter);

        // --- Folder overlay ---
        binding.folderContainer.setOnClickListener(this::onFolderOverlayClick);
        binding.folderBackground.setOnClickListener(this::onFolderCloseClick);

        // --- Search panel ---
        binding.searchButton.setOnClickListener(this::onSearchClick);
        binding.clearButton.setOnClickListener(this::onClearClick);
        binding.cancelButton.setOnClickListener(this::onSearchBackClick);

        binding.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable es) {
                // Runs on every change, including the setText("") from the clear button and
                // closeSearch, so clearing the field also restores the full list.
                onSearchTextChanged(es.toString());
            }
        });

        binding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                // The Done key launches the first app in the list currently shown. With an empty
                // list get(0) throws, the catch swallows it and nothing launches; the action is
                // still reported as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppLauncher.hideKeyboard(getContext(), binding.searchEditText);
                    try {
                        AppLauncher.launchApp(getContext(), appAdapter.getApps().get(0));
                    } catch (Exception e) {
                    }
                    flag = true;
                }
                return flag;
            }
        });

        // The folder title gets twice the inner padding on both sides.
        binding.folderTitle.setPadding(
                AppPreferences.getInstance().getInnerPadding() * 2, 0,
                AppPreferences.getInstance().getInnerPadding() * 2, 0);
    }

    /**
     * Has no body; its only effect is the clickability that registering it gives the view.
     */
    private static void onRootClick(View v) {
    }

    private void onFolderOverlayClick(View v) {
        closeFolder();
    }

    private void onFolderCloseClick(View v) {
        closeFolder();
    }

    private void hideKeyboard() {
        AppLauncher.hideKeyboard(getContext(), binding.searchEditText);
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    private void onClearClick(View v) {
        binding.searchEditText.setText("");
    }

    private void onSearchBackClick(View v) {
        closeSearch();
    }

    private void onSearchTextChanged(String txt) {
        // Every edit queues its own background filter, over a copy of the list shown now, taken
        // here on the UI thread that changes it.
        List<App> shown = new ArrayList<>(appAdapter.getApps());
        TaskRunner.execute(() -> filterApps(txt, shown));
    }

    /**
     * Linear scan for the first app whose first character equals the letter; with no match nothing
     * scrolls, and in folder mode the call does nothing.
     */
    private void scrollToLetter(String letter) {
        if (binding.recyclerView.getAdapter() instanceof AppListAdapter) {
            for (int i = 0; i < appAdapter.getApps().size(); i++) {
                if (appAdapter.getApps().get(i).getFirstChar().equals(letter)) {
                    binding.recyclerView.getLayoutManager().scrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * On tablets sets a fixed recycler width and a header half that wide; on phones only the
     * header margins change.
     */
    private void updateLayoutWidth() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            int itemSizePx = AppPreferences.getInstance().getCellSize();
            int innerPaddingPx;
            if (AppPreferences.getInstance().isSpecialIconMode()) {
                // Compound assignment truncates back to int: a 101 px cell becomes 80 px, not
                // 80.8.
                itemSizePx *= 0.8f;
                innerPaddingPx = DimenUtils.dpToPx(getContext(), 12);
            } else {
                innerPaddingPx = DimenUtils.dpToPx(getContext(), 20);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.recyclerView.getLayoutParams();
            // Width is (2 * item + 4 * padding) * 4. Example with a 100 px cell and 20 dp = 40 px
            // padding: (200 + 160) * 4 = 1440 px; in special icon mode, 80 px and 12 dp = 24 px
            // give (160 + 96) * 4 = 1024 px.
            params.width = (itemSizePx * 2
                    + innerPaddingPx * 3
                    + innerPaddingPx) * 4;
            binding.recyclerView.setLayoutParams(params);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) binding.headerLayout.getLayoutParams();
            headerParams.width = params.width / 2;
            binding.headerLayout.setLayoutParams(headerParams);
        } else {
            updateAppListWidth();
        }
    }

    /**
     * Applies showApps' margin formula to the header, so the header lines up with the list's side
     * margins.
     */
    private void updateAppListWidth() {
        int size = Application.getInstance().getScreenWidth() / 2 - AppPreferences.getInstance().getSpacing();
        int size2 = AdsManager.getInstance().getContentWidth() / 2 - AppPreferences.getInstance().getSpacing() * 3;
        int margin = AppPreferences.getInstance().getSpacing() + (size - size2) / 2;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) binding.headerLayout.getLayoutParams();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        binding.headerLayout.setLayoutParams(lp);
    }

    /**
     * Locale-aware ordering from the default-locale Collator, used by reloadApps to sort the app
     * list by label.
     */
    private static int compareAppLabels(App left, App right) {
        return Collator.getInstance().compare(left.getLabel(), right.getLabel());
    }

    /**
     * Ascending by getOrder with ties equal; Collections.sort is stable, so folders with the same
     * order keep the sequence in which loadApps added them.
     */
    private static int compareCategoryOrder(AppCategory left, AppCategory right) {
        int a = left.getOrder();
        int b = right.getOrder();
        if (a == b) return 0;
        return a < b ? -1 : 1;
    }

    /**
     * Runs on the UI thread before setFolderList. Only folders with more than 4 apps have their
     * views cleared and rebuilt: one with 5 apps is rebuilt, one with 4 is left as is.
     */
    private void prepareCategories(ArrayList<AppCategory> categories) {
        for (AppCategory category : categories) {
            if (category.getApps().size() > 4) {
                category.clearViews();
                category.getViews(getContext());
            }
        }
    }

    /**
     * This runs on a TaskRunner thread. Results are applied only through post(), so the adapter
     * list changes on the UI thread; matches are shown only while the search text is still the one
     * filtered.
     */
    private void filterApps(String filter, List<App> shown) {
        String normalized = DimenUtils.normalizeText(filter, true, true);
        // A query that normalizes to nothing shows the full list again through a posted
        // setAllApps.
        if (TextUtils.isEmpty(normalized)) {
            updateAllAppsList();
            return;
        }

        // The source is a copy, so the loop never walks the adapter list that setSearchResults
        // clears on the UI thread; shown was copied there.
        List<App> source = new ArrayList<>();
        // Narrowing example: after "ca", the query "cam" contains it, so only the list shown is
        // scanned; going back to "c" does not contain "cam", so all library apps are scanned
        // again.
        if (!normalized.contains(lastQuery)) {
            source.addAll(AppDatabase.getInstance(getContext()).getLibraryApps());
        } else {
            source.addAll(shown);
        }
        lastQuery = normalized;

        ArrayList<App> result = new ArrayList<>();
        for (App app : source) {
            // Substring match against each app's precomputed search label; matches keep the order
            // of the source list.
            if (app.get_labelSearch().contains(normalized)) {
                result.add(app);
            }
        }
        post(() -> {
            // an older edit's results that come late are dropped
            if (filter.equals(binding.searchEditText.getText().toString())) setSearchResults(result);
        });
    }

    /**
     * Replaces the contents of the adapter's own list in place and redraws it all; call only on
     * the UI thread, as filterApps does through post.
     */
    private void setSearchResults(ArrayList<App> apps) {
        appAdapter.getApps().clear();
        appAdapter.getApps().addAll(apps);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Same in-place replacement for the folder list; loadApps posts it after prepareCategories.
     */
    private void setFolderList(ArrayList<AppCategory> categories) {
        folderAdapter.getFolders().clear();
        folderAdapter.getFolders().addAll(categories);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads every library app into the list and also refreshes the fast scroll letters, which
     * setSearchResults leaves untouched.
     */
    private void setAllApps() {
        appAdapter.getApps().clear();
        appAdapter.getApps().addAll(AppDatabase.getInstance(getContext()).getLibraryApps());
        appAdapter.notifyDataSetChanged();
        binding.fastScrollView.updateLetters();
    }

    /**
     * Ignored while an animation runs; otherwise sets isAnimating, which
     * AppLibraryAnimationListener clears once the open animation ends. Rows are rounded up: 7 apps
     * in 4 columns give ceil(7 / 4.0) = 2 rows.
     */
    private void openFolder(View from, AppCategory category) {
        if (isAnimating) {
            return;
        }
        isAnimating = true;

        binding.folderTitle.setText(category.getName());
        binding.folderContainer.setAlpha(0.0f);
        binding.folderContainer.setVisibility(VISIBLE);

        int columns = AppPreferences.getInstance().getHomeColumns();
        int rows = (int) Math.ceil(category.getApps().size() / (float) columns);
        binding.folderGrid.setGridSize(AppPreferences.getInstance().getHomeColumns(), rows);

        // x starts at -1 so the first cell lands at (0, 0); cells fill rows left to right, so with
        // 4 columns the fifth cell wraps to (0, 1).
        int x=-1, y=0;
        ArrayList<View> cells = new ArrayList<>(category.getViews(getContext()));
        for (View cellView : cells) {
            if (x < columns - 1) {
                x++;
            } else {
                x = 0;
                y++;
            }

            // Item tags get the same position as the grid cell, so later code such as
            // replaceAppCell can read it back.
            if (cellView.getTag() instanceof Item) {
                Item tag = (Item) cellView.getTag();
                tag.setX(x);
                tag.setY(y);
            }
            binding.folderGrid.addCell(cellView, x, y, 1, 1);
        }

        // The overlay grows from zero scale around a point three quarters across and down the
        // tapped folder, taken from its window position.
        binding.folderContainer.setScaleX(0.0f);
        binding.folderContainer.setScaleY(0.0f);

        int[] locations = new int[2];
        from.getLocationInWindow(locations);
        binding.folderContainer.setPivotX(locations[0] + from.getWidth() * 0.75f);
        binding.folderContainer.setPivotY(locations[1] + from.getHeight() * 0.75f);

        // Posted, so the animation starts on a later loop turn, after the cells and pivot set
        // above.
        binding.folderContainer.post(this::animateFolderOpen);
    }

    /**
     * Runs only when Home and its binding exist and the app-library tutorial flag is set. It
     * snapshots the first list or grid item through the drawing cache; if anything fails, such as
     * no view at position 0, the catch leaves the icon null.
     */
    private void showTutorial() {
        Home home = Home.instance;
        if (home == null || home.binding == null) return;

        if (AppPreferences.getInstance().hasNamedFlag("tutorial_id_app_library")){
            BitmapDrawable iconIcon = null;
            View firstIconView = null;
            try {
                firstIconView = binding.recyclerView.getLayoutManager().findViewByPosition(0);
                firstIconView.setDrawingCacheEnabled(true);
                iconIcon = new BitmapDrawable(getContext().getResources(),
                        Bitmap.createBitmap(firstIconView.getDrawingCache()));
            } catch (Exception ignored) {
            }

            final View _firstIconView = firstIconView;
            int[] icon_size = new int[2];
            if (iconIcon != null && _firstIconView != null) {
                icon_size[0] = _firstIconView.getWidth();
                icon_size[1] = _firstIconView.getHeight();
            } else {
                icon_size[0] = 0;
                icon_size[1] = 0;
            }

            int[] pos = new int[2];
            if (iconIcon != null && _firstIconView != null) {
                _firstIconView.getLocationOnScreen(pos);
            } else {
                // With no snapshot the tutorial points at this view's center: width 1080 and
                // height 1920 give (540, 960), truncated back to int.
                pos[0] += getWidth() / 2f;
                pos[1] += getHeight() / 2f;
            }
            Home.instance.binding.tutorialView.show(iconIcon, getContext().getString(R.string.tut_content_app_library),
                    "tutorial_id_app_library", icon_size, pos, new TutorialCallback() {
                @Override
                public void onDismiss() {
                    // Turns the drawing cache off again once the tutorial is dismissed.
                    if (_firstIconView != null) {
                        _firstIconView.setDrawingCacheEnabled(false);
                    }
                }
            });

        }
    }

    /**
     * Fades the content and shrinks it to 92% while the folder overlay fades in to full size; the
     * listener clears isAnimating at the end.
     */
    private void animateFolderOpen() {
        binding.contentLayout.animate()
                .alpha(0.0f)
                .scaleX(0.92f)
                .scaleY(0.92f)
                .start();

        binding.folderContainer.animate()
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setListener(new AppLibraryAnimationListener(this))
                .start();
    }

    /**
     * Inserts at the index equal to the folder's order, so that order must be between 0 and the
     * current folder count.
     */
    private void addFolder(AppCategory category) {
        folderAdapter.getFolders().add(category.getOrder(), category);
        folderAdapter.notifyItemInserted(category.getOrder());
    }

    /**
     * Redraws the folder at the position equal to its order, relying on the list positions
     * matching the orders.
     */
    private void notifyFolderChanged(AppCategory category) {
        folderAdapter.notifyItemChanged(category.getOrder());
    }

    /**
     * Returns true only when it starts closing a visible folder; returns false when another
     * animation is running or no folder is open, and then clears the flag it just set.
     */
    public boolean closeFolder() {
        if (isAnimating) {
            return false;
        }
        isAnimating = true;

        if (binding.folderContainer.getVisibility() == VISIBLE) {
            binding.folderContainer.animate()
                    .alpha(0.0f)
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE once the animation ends, so replaceAppCell and the
                            // downward-swipe check in onInterceptTouchEvent treat the folder as
                            // closed.
                            binding.folderContainer.setVisibility(GONE);
                            isAnimating = false;
                        }
                    })
                    .start();

            binding.contentLayout.animate()
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .start();

            return true;
        } else {
            isAnimating = false;
        }
        return false;
    }
    /**
     * Acts only while the top bar is visible, so a second call while search is open does nothing;
     * it shows the keyboard and switches to the app list.
     */
    private void openSearch() {
        if (binding.topBar.getVisibility() == VISIBLE) {
            binding.topBar.setVisibility(GONE);
            binding.searchLayout.setVisibility(VISIBLE);
            binding.cancelButton.setVisibility(VISIBLE);

            AppLauncher.showKeyboard(getContext(), binding.searchEditText);
            showApps();
        }
    }

    /**
     * Returns true only when search was open; clearing the text runs one more filter that restores
     * the full list before the grid returns.
     */
    public boolean closeSearch() {
        if (binding.searchLayout.getVisibility() == VISIBLE) {
            binding.topBar.setVisibility(VISIBLE);
            binding.searchLayout.setVisibility(GONE);
            binding.cancelButton.setVisibility(GONE);
            binding.searchEditText.setText("");
            AppLauncher.hideKeyboard(getContext(), binding.searchEditText);
            showFolders();
            return true;
        }
        return false;
    }

    /**
     * This runs on the UI thread, which owns the folder list and each folder's apps. Within 12
     * hours (43,200,000 ms) of the last full load it patches only the id-101 folder built from
     * recent apps. After that it rebuilds everything with loadApps, off the UI thread.
     */
    private void updateRecentFolder() {
        if (System.currentTimeMillis() - lastLoadTime < 60 * 60 * 12 * 1000) {
            AppCategory recentFolder = null;
            for (AppCategory category : folderAdapter.getFolders()) {
                if (category.getId() == 101) {
                    recentFolder = category;
                    break;
                }
            }
            // With no recent folder yet, one is built from at most 4 recent apps and inserted
            // through a posted addFolder; with no recent apps none is added.
            if (recentFolder == null) {
                ArrayList<App> apps = Application.getInstance().database.getRecentApps(System.currentTimeMillis(), "0");
                if (apps.size() > 0) {
                    AppCategory category = new AppCategory(101);
                    // At most the first 4: 6 recent apps give 4, 2 give both.
                    category.getApps().addAll(apps.subList(0, Math.min(4, apps.size())));
                    if (category.getApps().size() > 0) {
                        post(() -> addFolder(category));
                    }
                }
            } else {
                ArrayList<App> apps = Application.getInstance().database.getRecentApps(System.currentTimeMillis(), "0");
                ArrayList<App> newList = new ArrayList<>(apps.subList(0, Math.min(4, apps.size())));
                boolean isChanged = false;
                // Compared in order using equals; a different count or any differing app marks a
                // change, while an empty new list counts as no change, so the folder keeps its
                // apps.
                if (newList.size() > 0) {
                    if (newList.size() != recentFolder.getApps().size()) {
                        isChanged = true;
                    } else {
                        for (int i = 0; i < newList.size(); i++) {
                            if (!newList.get(i).equals(recentFolder.getApps().get(i))) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                }
                if (isChanged) {
                    recentFolder.getApps().clear();
                    recentFolder.getApps().addAll(newList.subList(0, Math.min(4, newList.size())));
                    AppCategory changedCategory = recentFolder;
                    post(() -> notifyFolderChanged(changedCategory));
                }
            }
            // The tutorial is shown only on this patch path, after the posted folder updates.
            post(this::showTutorialAfterLoad);
        } else {
            // After 12 hours the whole folder list is rebuilt on a TaskRunner thread.
            TaskRunner.execute(this::loadApps);
        }
    }

    private void showTutorialAfterLoad() {
        showTutorial();
    }

    private void updateAllAppsList() {
        post(this::setAllApps);
    }

    /**
     * Runs on a TaskRunner thread through refreshApps. When asked, it sorts the database app list
     * by label, logging any failure and carrying on, then rebuilds the folders and posts a full
     * reload of the list.
     */
    private void reloadApps(boolean shouldSort) {
        if (shouldSort) {
            try {
                List<App> apps = AppDatabase.getInstance(getContext()).getApps();
                // under the list's lock, so no copy is taken while it is sorted
                synchronized (apps) {
                    Collections.sort(apps, (left, right) -> compareAppLabels(left, right));
                }
            } catch (Exception e) {
                Logger.logException("sort app", e);
            }
        }
        loadApps();
        updateAllAppsList();
    }

    /**
     * Pushes the dark mode setting into the search button, redraws it and redraws every folder.
     */
    public void refreshTheme() {
        binding.searchButton.darkMode = AppPreferences.getInstance().isDarkMode();
        binding.searchButton.invalidate();
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the folder list off the UI thread and posts the result; both refreshApps and
     * updateRecentFolder call it on a TaskRunner thread.
     */
    public void loadApps() {
        // Stamped at the start, so updateRecentFolder's 12-hour window counts from when the load
        // began.
        lastLoadTime = System.currentTimeMillis();
        ArrayList<App> allApps = new ArrayList<>();
        try {
            // If either call throws, the list stays as far as it got; folder 9 is still created
            // below even when it ends up empty.
            allApps.addAll(AppDatabase.getInstance(getContext()).getLibraryApps());
            // the launcher's own entries have their own folder only
            allApps.removeAll(AppDatabase.getInstance(getContext()).getSpecialApps());
        } catch (Exception ignored) {
        }
        Logger.log("bắt đầu get category all app ------------- " + allApps.size());
        CategoryDb myDatabase = new CategoryDb(getContext());
        try {
            // Failure to create or open the category database is only logged; the lookups below
            // still run.
            myDatabase.create();
            myDatabase.open();
        } catch (Exception e) {
            Logger.logException("creat, open db", e);
        }

        for (App app : allApps) {
            // Only apps still at -1 get an id. The steps run in order, and the first that applies
            // wins: the category database, three fixed entries of AppRegistry.defaultPackages, on
            // Android 8 and later the manifest category when not negative, the system flag giving
            // 8, and otherwise 9.
            if (app != null && app.getCategoryId() == -1) {
                int categoryId = myDatabase.getCategory(app.getPackageName());
                if (categoryId != -1) {
                    app.setCategoryId(categoryId);
                } else {
                    try {
                        if (app.getPackageName()
                                .equals(AppRegistry.defaultPackages.get(9))) {
                            app.setCategoryId(6);
                            continue;
                        } else if (app.getPackageName()
                                .equals(AppRegistry.defaultPackages.get(7))) {
                            app.setCategoryId(3);
                            continue;
                        } else
                        if (app.getPackageName()
                                .equals(AppRegistry.defaultPackages.get(12))) {
                            app.setCategoryId(3);
                            continue;
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(app.getPackageName(), 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (appInfo.category >= 0) {
                                app.setCategoryId(appInfo.category);
                                continue;
                            }
                        }
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            app.setCategoryId(8);
                            continue;
                        }
                    } catch (Exception e) {
                        Logger.logError("get category step " + e.getMessage());
                    }
                    // Reached only when no step above continued the loop; for example, a
                    // non-system app with no database entry and an undefined manifest category
                    // gets 9.
                    app.setCategoryId(9);
                }
            }
        }

        // Groups the apps by category id, skipping nulls; each id with at least one app gets one
        // folder.
        HashMap<Integer, ArrayList<App>> categoryMap = new HashMap<>();
        for (App app : allApps) {
            if (app == null) continue;

            if (categoryMap.containsKey(app.getCategoryId())) {
                categoryMap.get(app.getCategoryId()).add(app);
            } else {
                ArrayList<App> list = new ArrayList<>();
                list.add(app);
                categoryMap.put(app.getCategoryId(), list);
            }
        }
        // Category 9 always gets a folder, even with no apps.
        if (categoryMap.get(9) == null) {
            categoryMap.put(9, new ArrayList<>());
        }
        ArrayList<AppCategory> categories = new ArrayList<>();
        // HashMap key order is unspecified here; compareCategoryOrder fixes the final order below.
        for (int categoryId : categoryMap.keySet()) {
            categories.add(new AppCategory(categoryId, categoryMap.get(categoryId)));
        }
        ArrayList<String> order = Application.getInstance().database.getAppOrder();
        for (AppCategory category : categories) {

            // Apps missing from the saved order go to the end
            Collections.sort(category.getApps(), new Comparator<App>() {
                @Override
                public int compare(App o1, App o2) {
                    // Each comparison looks up both packages in the saved order. Example: saved
                    // order [a, b] and apps c, b, a sort to a, b, c; apps missing from the order
                    // compare equal and keep their relative order.
                    long first = order.indexOf(o1.getPackageName());
                    long second = order.indexOf(o2.getPackageName());
                    if (first == second) {
                        return 0;
                    }
                    if (first == -1L) {
                        return 1;
                    }
                    if (second == -1L) {
                        return -1;
                    }
                    if (first < second) {
                        return -1;
                    }
                    return 1;
                }
            });
        }

        // Folder 100 holds the special apps removed from allApps above, so they appear only here,
        // and it is added only when non-empty.
        AppCategory categorySpecial =  new AppCategory(100, Application.getInstance().database.getSpecialApps());
        if(categorySpecial.getApps().size() > 0){
            categories.add(categorySpecial);
        }
        // Folder 101 holds up to 4 recent apps, the same rule updateRecentFolder uses.
        ArrayList<App> apps = Application.getInstance().database.getRecentApps(System.currentTimeMillis(), "0");
        if (apps.size() > 0) {
            AppCategory category = new AppCategory(101);
            category.getApps().addAll(apps.subList(0, Math.min(4, apps.size())));
            categories.add(category);
        }

        Collections.sort(categories, (left, right) -> compareCategoryOrder(left, right));

        // Posted in this order, so folder views are rebuilt on the UI thread before the adapter's
        // list is replaced.
        post(() -> prepareCategories(categories));
        Logger.log("kết thúc get category all app ------------- " + (System.currentTimeMillis() - lastLoadTime));
        post(() -> setFolderList(categories));
    }

    /**
     * Public entry point: reloads on a TaskRunner thread; isForce decides whether the app list is
     * sorted first.
     */
    public void refreshApps(boolean isForce) {
        TaskRunner.execute(() -> reloadApps(isForce));
    }

    /**
     * Posted, so updateRecentFolder always runs on the UI thread that owns the folder list.
     */
    public void refreshRecentFolder() {
        post(this::updateRecentFolder);
    }

    /**
     * Works only while a folder is open. The first cell showing the same package as the item is
     * replaced by a newly built cell at the same grid position; items that findApp cannot resolve
     * are skipped.
     */
    public void replaceAppCell(Item item) {
        if (binding.folderContainer.getVisibility() != VISIBLE) {
            return;
        }
        for (View cellView : binding.folderGrid.getAllCells()) {
            if (cellView instanceof AppCell) {
                App app = AppDatabase.getInstance(getContext()).findApp(item);
                Item appCellTag = ((AppCell) cellView).getItem();
                if (app == null || !item.getPackageName().equals(appCellTag.getPackageName())) {
                    continue;
                }

                AppCell.AppCellBuilder builder = new AppCell.AppCellBuilder(getContext());
                builder.setApp(app, appCellTag.getX(), appCellTag.getY());

                binding.folderGrid.removeView(cellView);
                binding.folderGrid.addCell(builder.getView(), appCellTag.getX(), appCellTag.getY(), 1, 1);
                break;
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (binding != null) {
            // The list keeps a 20 dp top padding and clears the bottom system inset; the folder
            // grid adds 16 dp above that inset.
            binding.recyclerView.setPadding(0, DimenUtils.dpToPx(getContext(), 20), 0, insets.getSystemWindowInsetBottom());
        }
        if (binding != null) {
            binding.folderGrid.setPadding(0, 0, 0,
                    insets.getSystemWindowInsetBottom() + DimenUtils.dpToPx(getContext(), 16));
        }
        return insets;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getRawX();
                touchStartY = ev.getRawY();
                touchDownTime = System.currentTimeMillis();
                swipeMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - touchStartX;
                float dy = ev.getRawY() - touchStartY;

                // Vuốt ngang -> chặn để AppLibrary tự xử lý
                if (Math.abs(dx) >= 36) {
                    return true;
                }

                // Vuốt xuống VÀ ở đầu danh sách -> chặn để AppLibrary tự xử lý
                if (dy >= 36 && binding.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    boolean atTop = gridLayoutManager != null &&
                            gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 &&
                            binding.folderContainer.getVisibility() != VISIBLE;
                    if (atTop) {
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                swipeMode = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = ev.getRawX();
                touchStartY = ev.getRawY();
                touchDownTime = System.currentTimeMillis();
                swipeMode = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // After a pull has opened search, the remaining moves of the gesture are ignored.
                if (swipeMode == -1) break;
                float dx = ev.getRawX() - touchStartX;
                float dy = ev.getRawY() - touchStartY;

                // Xác định hướng vuốt
                if (swipeMode == 0) {
                    // The direction is fixed once per gesture, and horizontal wins: dx 40 with dy
                    // 50 becomes a horizontal swipe.
                    if (Math.abs(dx) >= 36) swipeMode = 1;
                    else if (Math.abs(dy) >= 36) swipeMode = 2;
                }

                if (swipeMode == 1) {
                    // Vuốt ngang -> kéo AppLibrary theo ngón tay
                    ScreenDimens.translateView(this, dx);
                } else if (swipeMode == 2) {
                    if (dy < 36) {
                        // Chưa vượt threshold -> giữ nguyên
                        binding.recyclerView.setTranslationY(0);
                        binding.recyclerView.setAlpha(1f);
                    } else {
                        // The list follows at 40% of the pull beyond 36 px and fades over 180 px
                        // of that: dy 261 gives offset 90 and alpha 0.5, and dy 486 gives offset
                        // 180 and alpha 0, which opens search.
                        float listDy = (dy - 36) * 0.4f;
                        float alpha = 1f - (listDy / 180f);
                        binding.recyclerView.setTranslationY(listDy);
                        binding.recyclerView.setAlpha(alpha);
                        if (binding.recyclerView.getAlpha() <= 0f) {
                            // Thả xuống đủ xa -> mở search
                            swipeMode = -1;
                            openSearch();
                            // Posted, so the list slides and fades back after the switch to
                            // search.
                            binding.recyclerView.post(this::animateListBack);
                        }
                    }
                }
                // Moves return here, skipping the release handling below.
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDownTime = System.currentTimeMillis() - touchDownTime;
                boolean isSwipeOut = false;

                if (swipeMode == 1) {
                    // Speed in pixels per millisecond; above 1, that is over 1000 px per second,
                    // counts as a fling: 300 px in 200 ms gives 1.5.
                    float velocityX = (ev.getRawX() - touchStartX) / touchDownTime;
                    if (velocityX > 1f) {
                        isSwipeOut = true;
                    }
                } else if (swipeMode == 2) {
                    float velocityY = (ev.getRawY() - touchStartY) / touchDownTime;
                    if (velocityY > 1f) {
                        isSwipeOut = true;
                    }
                }

                // On a horizontal release, Home.instance.showAppLibrary(false) is called when the
                // view sits at or left of its rest position, or was moved under 30% of its width
                // without a fling; otherwise hideAppLibrary is called. With width 1000, a slow
                // drag to 250 gives the first call and 350 the second.
                if (swipeMode == 1) {
                    if(Home.instance != null){
                        if (getTranslationX() <= 0f) {
                            Home.instance.showAppLibrary(false);
                        } else if (Math.abs(getTranslationX()) / getWidth() < 0.3f && !isSwipeOut) {
                            Home.instance.showAppLibrary(false);
                        } else {
                            Home.instance.hideAppLibrary();
                        }
                    }

                } else if (swipeMode == 2) {
                    // A fast downward release opens search even if the fade never reached zero.
                    if (isSwipeOut) {
                        // Vuốt xuống đủ nhanh -> mở search
                        openSearch();
                        binding.recyclerView.post(this::animateListRestore);
                    } else {
                        // Không đủ -> hồi lại
                        binding.recyclerView.animate()
                                .translationY(0f)
                                .alpha(1f)
                                .setListener(null)
                                .start();
                    }
                }

                // Cleared for the next gesture, including after a pull that set -1.
                swipeMode = 0;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Clearing the listener matters because a view's property animator keeps the last one set.
     */
    private void animateListBack() {
        binding.recyclerView.animate()
                .alpha(1f)
                .translationY(0f)
                .setListener(null)
                .start();
    }

    /**
     * Same restore animation, used after a fast downward release opens search.
     */
    private void animateListRestore() {
        binding.recyclerView.animate()
                .alpha(1f)
                .translationY(0f)
                .setListener(null)
                .start();
    }
}
