/*
 * Lists one theme category in a two-column grid and filters it by a search query. The category and
 * initial query come from the arguments; onCreateView inflates the binding once and calls
 * setupList, which builds the adapter with the full list and then replays any saved query. search
 * always records the query but only acts once category and adapter exist, so a query given early
 * is applied by setupList. A non-empty query runs ThemeSearchTask in the background and its result
 * replaces the adapter's contents; an empty one restores the whole category.
 */
package app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryListener;
import app.adapter.ThemeCategoryAdapter;
import core.GridSpacingItemDecoration;

import com.ralrefen.openlauncher.theme.ThemeCategory;

import java.util.ArrayList;

import app.util.DimenUtils;
import app.util.Logger;

import com.ralrefen.openlauncher.databinding.FragmentThemeListBinding;

public class ThemeListFragment extends Fragment {
    private FrameLayout container;
    private FragmentThemeListBinding binding;

    private ThemeCategory category;
    private CategoryListener listener;
    private ThemeCategoryAdapter adapter;
    /**
     * Last query seen, kept even while the list is not built so setupList can apply it.
     */
    private String query;
    /**
     * At most one search is kept; a new search cancels the previous task first.
     */
    private ThemeSearchTask searchTask = null;

    public static ThemeListFragment newInstance(ThemeCategory category, String query) {
        Bundle args = new Bundle();
        args.putSerializable("themeCategory", category);
        args.putString("qValue", query);
        ThemeListFragment fragment = new ThemeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setupList() {
        // A failure while building the list is logged rather than thrown, and the pending query
        // below is still tried.
        try {
            adapter = new ThemeCategoryAdapter(getContext());
            adapter.setListener(listener);
            adapter.themes.clear();
            adapter.themes.addAll(category.getList_themes());
            //RecyclerView
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // Each call adds one more decoration; onCreateView calls setupList only when it first
            // creates the binding.
            binding.recyclerView.addItemDecoration(new GridSpacingItemDecoration(getContext(), 2));
            binding.recyclerView.setAdapter(adapter);

            binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only the start of a user drag tells the listener to reset; idle and settling
                    // states are ignored.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (listener != null) {
                            listener.onCategoryReset();
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        } catch (Exception e) {
            Logger.error("initView", e);
        }

        if (!TextUtils.isEmpty(query)) {
            search(query);
        }
    }

    public void search(String query) {
        this.query = query;
        // The query is already stored, so returning here just defers it until setupList runs.
        if (category == null || adapter == null) return;
        if (!TextUtils.isEmpty(query)) {
            if (searchTask != null) {
                if (!searchTask.isCancelled()) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an
                    // older, slower search cannot overwrite the newer result.
                    searchTask.cancel(true);
                }
                searchTask = null;
            }
            searchTask = new ThemeSearchTask();
            // The normalized query is the single parameter the task reads as values[0].
            searchTask.execute(DimenUtils.normalizeText(query, true, true));
        } else {
            adapter.themes.clear();
            adapter.themes.addAll(category.getList_themes());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = (ThemeCategory) getArguments().get("themeCategory");
        query = getArguments().getString("qValue");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

        this.container = new FrameLayout(getActivity());
        if (binding == null) {
            binding = FragmentThemeListBinding.inflate(inflater, container, false);
            setupList();
        }

        this.container.addView(binding.getRoot());
        return this.container;
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    class ThemeSearchTask extends AsyncTask<String, Void, ArrayList<ThemeCategory.ThemeItem>> {


        @Override
        protected ArrayList<ThemeCategory.ThemeItem> doInBackground(String... values) {
            // First pass keeps themes whose search name contains the whole query, so they come
            // first; e.g. for "dark blue" those matching the full phrase lead, then the second
            // pass appends themes containing "dark" or "blue" in category order.
            ArrayList<ThemeCategory.ThemeItem> searchList = new ArrayList<>();
            for (ThemeCategory.ThemeItem theme : category.getList_themes()) {
                if (theme.getSearchName().contains(values[0])) {
                    searchList.add(theme);
                }
            }

            try {
                String[] words = values[0].split(" ");
                for (ThemeCategory.ThemeItem theme : category.getList_themes()) {
                    for (String value : words) {
                        // The contains check on the result keeps a theme that matches several
                        // words from being listed twice.
                        if (theme.getSearchName().contains(value) && !searchList.contains(theme)) {
                            searchList.add(theme);
                        }
                    }
                }
            } catch (Exception e) {
            }

            return searchList;
        }


        @Override
        protected void onPostExecute(ArrayList<ThemeCategory.ThemeItem> list) {
            super.onPostExecute(list);

            adapter.themes.clear();
            adapter.themes.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

}
