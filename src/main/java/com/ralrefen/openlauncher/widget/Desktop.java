/*
 * Keeps a list of CellContainer pages that an inline PagerAdapter hands to the ViewPager.
 * updatePages rebuilds that list from the database and notifies the adapter, and addItem saves an
 * item to the first free cell and then calls updatePages. Two gestures sit on top of paging: a
 * downward drag opens the home panel, and a leftward drag on the last page opens the app library.
 * downX and downY are shared by the intercept and touch paths and are reset on each ACTION_DOWN.
 */
package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.model.Item;

import java.util.ArrayList;
import java.util.List;

import app.core.AppDatabase;
import app.core.AppPreferences;
import state.ItemState;
import widget.AppItemView;

/**
 * The home screen's desktop: pages of icons (CellContainer grids) the user swipes through. It
 * shows the visible desktop items of the database.
 */
public class Desktop extends ViewPager {

    /**
     * The list index is the page number, and updatePages fills any gap with empty pages. For
     * example, an item on page 2 forces pages 0 and 1 to exist.
     */
    private final List<CellContainer> pages = new ArrayList<>();
    /**
     * When false, both touch handlers return false, so neither paging nor the pull-down reacts.
     */
    private boolean swipeEnabled = true;
    private float downX;
    private float downY;

    public Desktop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page,
                // which updatePages needs because it replaces every CellContainer object.
                return POSITION_NONE;
            }
        });
    }

    public static int getColumns() {
        return AppPreferences.getInstance().getHomeColumns();
    }

    public static int getRows(Context context) {
        return context.getResources().getInteger(R.integer.desktop_rows);
    }

    public CellContainer getCurrentPage() {
        // Clamps the pager's index to the list, so a position left past the end after pages shrank
        // still returns the last page. It returns null only when the list is empty.
        return pages.isEmpty() ? null : pages.get(Math.min(getCurrentItem(), pages.size() - 1));
    }

    /** Rebuilds the pages from the database's visible desktop items. */
    public void updatePages() {
        // Saved before clearing so the user stays on the same page, or moves to the last page if
        // fewer remain.
        int current = getCurrentItem();
        pages.clear();
        for (Item item : AppDatabase.getInstance(getContext()).getItems()) {
            if (item.getContainer() != Item.DESKTOP || item.getState() != ItemState.Visible) continue;
            while (pages.size() <= item.getPage()) pages.add(newPage());
            pages.get(item.getPage()).addCell(new AppItemView(getContext(), item), item.getX(), item.getY(), 1, 1);
        }
        // An empty desktop still gets one blank page, so the pager always has something to show.
        if (pages.isEmpty()) pages.add(newPage());
        getAdapter().notifyDataSetChanged();
        setCurrentItem(Math.min(current, pages.size() - 1), false);
    }

    private CellContainer newPage() {
        CellContainer page = new CellContainer(getContext());
        page.setGridSize(getColumns(), getRows(getContext()));
        return page;
    }

    /** Puts an item on the first free cell of the desktop, stores it and shows it. */
    public void addItem(Item item) {
        // Scans pages in order, row by row and then column by column. Beyond the last page, cells
        // is null and (0, 0) of a new page is taken, so the loop always ends. For example, with
        // one full 5x6 page the item goes to page 1 at (0, 0).
        int page = 0;
        while (true) {
            CellContainer cells = page < pages.size() ? pages.get(page) : null;
            for (int y = 0; y < getRows(getContext()); y++) {
                for (int x = 0; x < getColumns(); x++) {
                    if (cells == null || cells.isCellFree(x, y)) {
                        item.setPage(page);
                        item.setX(x);
                        item.setY(y);
                        item.setState(ItemState.Visible);
                        AppDatabase.getInstance(getContext()).saveItem(item, Item.DESKTOP);
                        // The icon appears only through this reload from the database, at the
                        // position just saved.
                        updatePages();
                        return;
                    }
                }
            }
            page++;
        }
    }

    /** Takes an item's icon off its page. */
    public void removeItem(Item item) {
        for (CellContainer page : pages) {
            for (View view : page.getAllCells()) {
                // Matches the tag by equality first, then by id for a different Item object with
                // the same id. getAllCells returns a new list, so removing views inside the loop
                // does not disturb the iteration.
                if (item.equals(view.getTag()) || (item.getId() != null && view.getTag() instanceof Item
                        && item.getId().equals(((Item) view.getTag()).getId()))) {
                    page.removeView(view);
                }
            }
        }
    }

    /** Takes a widget off its page. */
    public void removeWidget(Item item) {
        removeItem(item);
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * A pull down over the desktop opens the search panel: seen here when it starts on an icon,
     * in onTouchEvent when it starts on a free spot.
     */
    private boolean pulledDown(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > getHeight() / 8f
                && ev.getY() - downY > Math.abs(ev.getX() - downX) && Home.instance != null) {
            if (Home.instance.binding.panel.getVisibility() != VISIBLE) Home.instance.binding.panel.open();
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        // Checked before the pager's own intercept, so a vertical pull takes the gesture away from
        // horizontal paging.
        return pulledDown(ev) || super.onInterceptTouchEvent(ev);
    }

    /** A swipe to the left on the last page brings in the app library, the page after it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return false;
        if (pulledDown(ev)) return true;
        // downX was set by the ACTION_DOWN that passed through pulledDown above. The finger must
        // travel more than a quarter of the width leftward. The pager still receives the event
        // afterwards.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getCurrentItem() == pages.size() - 1
                && downX - ev.getX() > getWidth() / 4f && Home.instance != null) {
            Home.instance.showAppLibrary(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After each layout, stores the first page's cell height in pixels on the shared
        // Application instance, once measuring has given the pages a size.
        if (!pages.isEmpty()) Application.getInstance().cellHeight = pages.get(0).getCellHeight();
    }
}
