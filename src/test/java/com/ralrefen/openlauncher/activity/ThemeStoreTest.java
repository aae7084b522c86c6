package com.ralrefen.openlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.Singletons;
import com.ralrefen.openlauncher.theme.ThemeCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.adapter.ThemeCategoryAdapter;
import catalogue.ThemeCatalogueServer;

/** The theme store against the stand-in catalogue server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private ThemeCatalogueServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = new ThemeCatalogueServer(Path.of("stubs/catalogue/themes.json"));
        server.start(0);
        System.setProperty("openlauncher.catalogue", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("openlauncher.catalogue");
    }

    /** Runs the main looper until the condition holds: the store loads on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> names(ThemeActivity store) {
        RecyclerView list = store.binding.viewPager.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (ThemeCategory.ThemeItem theme : ((ThemeCategoryAdapter) list.getAdapter()).themes) names.add(theme.getName());
        return names;
    }

    private ThemeActivity openStore() throws InterruptedException {
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        waitFor(() -> store.binding.loadingView.getVisibility() == View.GONE);
        return store;
    }

    @Test
    public void theStoreShowsTheServedCategoriesAsTabsAndTheirThemes() throws Exception {
        ThemeActivity store = openStore();
        assertEquals(2, store.binding.tabLayout.getTabCount());
        assertEquals("Minimal", store.binding.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Colourful", store.binding.tabLayout.getTabAt(1).getText().toString());
        assertEquals(List.of("Mono Line", "Paper White", "Café Noir"), names(store));
        assertEquals(View.GONE, store.binding.retryView.getVisibility());
    }

    @Test
    public void aSearchKeepsTheMatchingThemesAndAnEmptyOneRestoresThem() throws Exception {
        ThemeActivity store = openStore();
        store.binding.searchButton.performClick();
        // accents and case do not matter
        store.binding.searchEdit.setText("CAFE");
        waitFor(() -> names(store).equals(List.of("Café Noir")));
        store.binding.searchEdit.setText("");
        waitFor(() -> names(store).size() == 3);
    }

    @Test
    public void withTheServerDownTheRetryViewShows() throws Exception {
        server.stop();
        ThemeActivity store = openStore();
        assertEquals(View.VISIBLE, store.binding.retryView.getVisibility());
        assertEquals(0, store.binding.tabLayout.getTabCount());
        assertEquals(store.getString(R.string.theme_store_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
